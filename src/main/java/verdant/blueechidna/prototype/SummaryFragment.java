/*
 * Shows the summary tab for one picking order. It lists the order's out-of-stock, substituted and
 * kit lines, its totals and its location summaries. Configuration flags decide whether the
 * short-pick code, courier, freight, con note and weight fields appear, and the order status and
 * user role decide which submit buttons are enabled. refreshData rebuilds every view from mOrder
 * and does nothing until an order is set through setOrder, populateOrderList or the order spinner.
 * Spinner and editor listeners write choices straight into mOrder, and canSubmit copies the text
 * fields in before a submit goes to SubmitDialogFragment or to the host activity's preSubmit, so
 * the host must be a PickingSystemPickingActivity.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.Kit;
import verdant.blueechidna.prototype.DataModels.LocationOrderInfo;
import verdant.blueechidna.prototype.DataModels.Order;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PickingSummaryExtraFields;
import verdant.blueechidna.prototype.DataModels.ShortPickedCode;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.MilsonsBoxPacking.MilsonsBoxPackingBoxSelectionActivity;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.ListViewUtility;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.SortedArrayList;
import verdant.blueechidna.prototype.Views.SubmitDialogFragment;

public class SummaryFragment extends Fragment implements OnItemSelectedListener {
	/**
	 * Shared settings singleton; KitsAdapter uses its decimal format to print each kit item's
	 * picked quantity.
	 */
	private static ApplicationSettings as = ApplicationSettings.Instance();

	/**
	 * Never assigned in this class, so a caller must set it before refreshData runs with an order,
	 * because the button logic reads its UserRole flags; it is also passed to the scan-pack
	 * activity.
	 */
	protected User mUser;
	/**
	 * The order currently shown. While it is null, refreshData returns without touching any view.
	 * It is replaced by populateOrderList, setOrder and the order spinner's listener.
	 */
	private Order mOrder;
	/**
	 * Back-end ids as strings, backing the order spinner's adapter; populateOrderList refills this
	 * same list so the existing adapter shows the new ids after notifyDataSetChanged.
	 */
	private ArrayList<String> mOrderNumbers;
	private ArrayAdapter<String> mOrderNumbersAdapter;
	private OutOfStockAdapter mOutOfStockAdapter;
	private SubstituteAdapter mSubstituteAdapter;
	private KitsAdapter mKitAdapter;
	private ArrayAdapter<String> mShortPickedCodesAdapter;
	private ArrayAdapter<String> mCouriersAdapter;
	private ArrayAdapter<String> mFreightAdapter;
	/**
	 * Static, so it is shared by every instance. It is non-null while a row's action mode is open,
	 * which stops a second long press from starting another, and onDestroyActionMode sets it back
	 * to null.
	 */
	private static ActionMode mActionMode;
	private ListView mListOutOfStocks = null;
	private ListView mListSubstitutes = null;
	private ListView mListKits = null;
	private Spinner mSpinnerShortPickedCodes = null;
	private Spinner mSpinnerCouriers = null;
	private Spinner mSpinnerFreight = null;
	private Spinner mSpinnerOrderNumbers = null;
	private TextView mShortpickLabel = null;
	private TextView mCouriersLabel = null;
	private TextView mFreightLabel = null;
	private TextView mFreightRuleLabel = null;
	private TextView mFreightRuleValue = null;
	private TextView mFreightPriceLabel = null;
	private EditText mFreightPriceValue = null;
	private TextView mConNoteLabel = null;
	private EditText mConNoteEditText = null;
	private TextView mWeightDimsLabel = null;
	private EditText mWeightDimsEditText = null;
	private EditText mPickingSummaryExtraFieldWeightsEditText = null;
	private EditText mPickingSummaryExtraFieldCartonsEditText = null;
	private EditText mPickingSummaryExtraFieldPalletsEditText = null;
	private EditText mPickingSummaryExtraFieldCubeEditText = null;
	/**
	 * Position in the short-picked code spinner, not the code itself; it is passed on unchanged to
	 * the submit dialog or preSubmit, and falls back to 0 when nothing is selected.
	 */
	private int mSelectedShortPickedcode = 0;
	/**
	 * Set just before a submit: the check button copies checkingButtonSubmitType (0 or 1) and the
	 * invoice button uses 2.
	 */
	private int submitType = 0;
	/**
	 * Reset to 0 on every refresh and raised to 1 only where the check button is relabelled as the
	 * bulk-pick submit.
	 */
	private int checkingButtonSubmitType = 0;
	/**
	 * When true, the next freight spinner selection keeps the order's stored price instead of
	 * loading the stock code's default price; any selection other than N/A clears it again.
	 */
	private boolean mFreightSpinnerFlag = false;
	/**
	 * Set in onActivityCreated; the freight spinner listener reads prices from it.
	 */
	ApplicationData mAppData;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View root = inflater.inflate(R.layout.summary_fragment, container, false);
	    
		return root;
	}
    
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Marks the fragment as visible to the user each time its state is saved.
		this.setUserVisibleHint(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // Fetched before the first refreshData so that the freight listener it installs has price
	    // data to read.
	    mAppData = ((ScannerSettingsApplication) getActivity().getApplicationContext()).getAppData();
	    refreshData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the tab each time the fragment comes back to the front, so changes made to
		// mOrder while it was away are shown.
		refreshData();
	}

	/**
	 * Needs at least one order, because get(0) throws IndexOutOfBoundsException on an empty list.
	 * The first order becomes current, and since refreshData then runs with mOrder set, the order
	 * spinner is found and bound before setSelection(0) picks the first id.
	 */
	public void populateOrderList(ArrayList<Order> orderList){
		mOrder = orderList.get(0);
		
		if(mOrderNumbers == null){
			mOrderNumbers = new ArrayList<String>();
		}
		else{
			// Cleared in place rather than replaced, because the adapter wraps this list object
			// and must see the new ids.
			mOrderNumbers.clear();
		}
		
		for(Order o : orderList){
			// The int id is turned into text here, and the order spinner's listener parses it back
			// with Integer.parseInt.
			mOrderNumbers.add(""+o.getBackEndId());
		}
		
		refreshData();
		
		mSpinnerOrderNumbers.setSelection(0);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		// This fragment is registered as the listener of the short-picked code spinner only, so
		// the position always refers to that spinner.
		mSelectedShortPickedcode = position;
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		mSelectedShortPickedcode = 0;
	}
	
	/**
	 * Rebuilds the whole tab from mOrder: it looks up the views, shows or hides sections by
	 * configuration, makes new adapters from the order's lists, installs listeners and sets the
	 * button states. It needs getView() to be non-null, so it only works after onCreateView.
	 * Because every call recreates the adapters, any row marked expanded in the old adapters is
	 * dropped.
	 */
	public void refreshData(){
		if(mOrder != null){
			mListOutOfStocks = (ListView)getView().findViewById(R.id.list_out_of_stock);
			mListSubstitutes = (ListView)getView().findViewById(R.id.list_substitute);
			mListKits = (ListView)getView().findViewById(R.id.list_kit);
			mSpinnerShortPickedCodes = (Spinner)getView().findViewById(R.id.summary_fragment_sendback_code_spinner);
			mSpinnerCouriers = (Spinner) getView().findViewById(R.id.summary_fragment_courier_spinner);
			mSpinnerFreight = (Spinner) getView().findViewById(R.id.summary_fragment_freight_spinner);
			mShortpickLabel = (TextView)getView().findViewById(R.id.summary_fragment_sendback_list_label);
			mCouriersLabel = (TextView)getView().findViewById(R.id.summary_fragment_courier_label);
			mFreightLabel = (TextView)getView().findViewById(R.id.summary_fragment_freight_label);
			mFreightRuleLabel = (TextView)getView().findViewById(R.id.summary_fragment_freight_rule_label);
			mFreightRuleValue = (TextView)getView().findViewById(R.id.summary_fragment_freight_rule_value);
			mFreightPriceLabel = (TextView)getView().findViewById(R.id.summary_fragment_freight_price_label);
			mFreightPriceValue = (EditText)getView().findViewById(R.id.summary_fragment_freight_price_value);
			mConNoteLabel = (TextView)getView().findViewById(R.id.summary_fragment_con_note_label);
			mConNoteEditText = (EditText)getView().findViewById(R.id.summary_fragment_con_note);
			mWeightDimsLabel = (TextView)getView().findViewById(R.id.summary_fragment_weights_dims_label);
			mWeightDimsEditText = (EditText)getView().findViewById(R.id.summary_fragment_weights_dims);
			
			LinearLayout llPickingSummaryExtraFieldWeights = (LinearLayout)getView().findViewById(R.id.picking_summary_extra_field_weight_ll);
			LinearLayout llPickingSummaryExtraFieldCartons = (LinearLayout)getView().findViewById(R.id.picking_summary_extra_field_carton_ll);
			LinearLayout llPickingSummaryExtraFieldPallets = (LinearLayout)getView().findViewById(R.id.picking_summary_extra_field_pallets_ll);
			LinearLayout llPickingSummaryExtraFieldCube = (LinearLayout)getView().findViewById(R.id.picking_summary_extra_field_cube_ll);
			
			// These rows are only ever switched to visible here; a disabled field keeps whatever
			// visibility the layout gives it.
			if(ConfigSettingsManager.getInstance().enablePickingSummaryExtraFieldWeight()) {
				llPickingSummaryExtraFieldWeights.setVisibility(View.VISIBLE);
			}
			
			if(ConfigSettingsManager.getInstance().enablePickingSummaryExtraFieldCartons()) {
				llPickingSummaryExtraFieldCartons.setVisibility(View.VISIBLE);
			}
			
			if(ConfigSettingsManager.getInstance().enablePickingSummaryExtraFieldPallets()) {
				llPickingSummaryExtraFieldPallets.setVisibility(View.VISIBLE);
			}
			
			if(ConfigSettingsManager.getInstance().enablePickingSummaryExtraFieldCube()) {
				llPickingSummaryExtraFieldCube.setVisibility(View.VISIBLE);
			}
			
			mPickingSummaryExtraFieldWeightsEditText = (EditText)getView().findViewById(R.id.summary_fragment_extra_field_weight);
			mPickingSummaryExtraFieldCartonsEditText = (EditText)getView().findViewById(R.id.summary_fragment_extra_field_cartons);
			mPickingSummaryExtraFieldPalletsEditText = (EditText)getView().findViewById(R.id.summary_fragment_extra_field_pallets);
			mPickingSummaryExtraFieldCubeEditText = (EditText)getView().findViewById(R.id.summary_fragment_extra_field_cube);
			LinearLayout llOrderNote = (LinearLayout)getView().findViewById(R.id.ll_order_note);
			
			if(ConfigSettingsManager.getInstance().enablePickingShowOrderNoteOnSummaryTab()){
				// The note row is shown only for a non-empty note; otherwise, or when the setting
				// is off, it is removed from the layout.
				if(mOrder.getNotes() != null && mOrder.getNotes() != null && mOrder.getNotes().length() > 0){
					llOrderNote.setVisibility(View.VISIBLE);
					TextView txtOrderNote = (TextView) getView().findViewById(R.id.order_note);
					txtOrderNote.setText(mOrder.getNotes());
				}
				else{
					llOrderNote.setVisibility(View.GONE);
				}
			}
			else{
				llOrderNote.setVisibility(View.GONE);
			}
			// The order spinner is looked up and wired only on the first refresh that has an
			// order; later refreshes only notify the existing adapter, which wraps mOrderNumbers.
			if(mSpinnerOrderNumbers == null){
				mSpinnerOrderNumbers = (Spinner)getView().findViewById(R.id.summary_fragment_order_spinner);
				if(mSpinnerOrderNumbers != null){						
					if(mOrderNumbers != null){
						mOrderNumbersAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mOrderNumbers);
						mOrderNumbersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						mSpinnerOrderNumbers.setAdapter(mOrderNumbersAdapter);
						mSpinnerOrderNumbers.setVisibility(View.VISIBLE);
						mSpinnerOrderNumbers.setSelection(0);
						mOrderNumbersAdapter.notifyDataSetChanged();
					}
					mSpinnerOrderNumbers.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							
							// The chosen id text is parsed back to an int and the activity's order
							// with that id replaces mOrder. The activity is told about the choice
							// only when that order is found. If getOrder returns null, the
							// refreshData call below does nothing.
							String orderNoStr = mSpinnerOrderNumbers.getSelectedItem().toString();
							int orderNo = Integer.parseInt(orderNoStr);
							mOrder = ((PickingSystemPickingActivity) getActivity()).getOrder(orderNo);
							
							if(mOrder != null){
								((PickingSystemPickingActivity) getActivity()).setSelectedOrder(mOrder.getBackEndId());
							}
							
							refreshData(); 
						}
						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
				}  
			}
			else{
				if(mOrderNumbersAdapter != null){
					mOrderNumbersAdapter.notifyDataSetChanged();
				}
			}

			SortedArrayList<OrderItem> outOfStockItems = new SortedArrayList<OrderItem>();
			if(mOrder != null) {
				outOfStockItems = mOrder.getOutOfStockItems();
			}
				
			SortedArrayList<OrderItem> substitutedItems = new SortedArrayList<OrderItem>();
			if(mOrder != null) {
				substitutedItems = mOrder.getSubstitutedItems();
			}
				
			ArrayList<Kit> kits = new ArrayList<Kit>();
			if(mOrder != null) {
				kits = mOrder.getKitItems();
			}

			SortedArrayList<String> shortPickedCodeItems = new SortedArrayList<String>();
			if(mOrder != null) {
				// Only each code's display text goes into the spinner, and the choice is later
				// sent on as a position, not as a ShortPickedCode.
				SortedArrayList<ShortPickedCode> codes = mOrder.getSentbackCodeItems();
				if(codes != null) {
					for(ShortPickedCode code : codes){
						shortPickedCodeItems.add(code.DropdownText);
					}
				}
			}

			// New adapters are made on every refresh, replacing the ones returned by
			// getOutOfStockAdapter and getSubstituteAdapter and used by the add and remove
			// methods.
			mKitAdapter = new KitsAdapter(getActivity(), R.layout.kit_list_item, kits);
			mListKits.setAdapter(mKitAdapter);
			mOutOfStockAdapter = new OutOfStockAdapter(getActivity(), R.layout.out_of_stock_list_item, outOfStockItems);
			mListOutOfStocks.setAdapter(mOutOfStockAdapter);
			mSubstituteAdapter = new SubstituteAdapter(getActivity(), R.layout.out_of_stock_list_item, substitutedItems);
			mListSubstitutes.setAdapter(mSubstituteAdapter);
			
			//Short picked codes
			if(ConfigSettingsManager.getInstance().getShortPickedCodesEnabled() && (outOfStockItems.size() > 0)){
				// Shown only when the feature is on and the order has at least one out-of-stock
				// line. When hidden, mSelectedShortPickedcode keeps its last value.
				mShortPickedCodesAdapter = new ArrayAdapter<String>(getActivity(),
						R.layout.spinner_item, shortPickedCodeItems);
			    mSpinnerShortPickedCodes.setAdapter(mShortPickedCodesAdapter);
			    mSpinnerShortPickedCodes.setOnItemSelectedListener(this);		    
			    mSpinnerShortPickedCodes.setVisibility(View.VISIBLE);
			    mShortpickLabel.setVisibility(View.VISIBLE);
			}
			else{
				mSpinnerShortPickedCodes.setVisibility(View.GONE);
				mShortpickLabel.setVisibility(View.GONE);
			}

			// Couriers
			if(ConfigSettingsManager.getInstance().getCourierForPickingEnabled()) {
				// The courier names come from the application data, and getCourierPosition maps a
				// stored courier back to its spinner index.
				ApplicationData appData = ((ScannerSettingsApplication) getActivity().getApplicationContext()).getAppData();
				mCouriersAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, appData.getCouriers());
				mSpinnerCouriers.setAdapter(mCouriersAdapter);
				mSpinnerCouriers.setVisibility(View.VISIBLE);
				mCouriersLabel.setVisibility(View.VISIBLE);
				
				// Installed only inside the courier branch, although it edits the freight price.
				// On Done, empty text sets the price to 0.00; any other text is parsed as a
				// double, which throws NumberFormatException on non-numeric input. The keyboard is
				// then hidden, and returning true marks the action as consumed.
				mFreightPriceValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			        @Override
			        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			            boolean handled = false;
			            if (actionId == EditorInfo.IME_ACTION_DONE) {
			            	String freightPrice = mFreightPriceValue.getText().toString();
			            	if(freightPrice.length() == 0)
			            	{
			            		mOrder.setFreightPrice(0.00);
			            	}
			            	else
			            	{
				            	double price = Double.parseDouble(freightPrice);
				            	mOrder.setFreightPrice(price);
			            	}
			            	
			            	InputMethodManager inputManager = (InputMethodManager)((PickingSystemPickingActivity) getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
			            	inputManager.hideSoftInputFromWindow(((PickingSystemPickingActivity) getActivity()).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			                handled = true;
			            }
			            return handled;
			        }
			    });
				
				mSpinnerCouriers.setOnItemSelectedListener(
						  new AdapterView.OnItemSelectedListener() {
						    @Override
						    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						    	// A null entry or the "N/A" entry clears the courier to "" and
						    	// leaves the dispatch info alone. Any other name is written as
						    	// both courier and dispatch info.
						    	String courier=(String)parent.getItemAtPosition(position);
								if (courier == null || courier.equals("N/A"))
								{
									mOrder.setCourier("");
								} else {
									mOrder.setCourier(courier);
									mOrder.setDispatchInfo(courier);
								}
						    }
						    @Override
						    public void onNothingSelected(AdapterView<?> parent) {
						    }
				});

				// A stored dispatch info is copied into the courier and the spinner is moved to
				// that name, so the listener above writes the same name back.
				if (mOrder.getDispatchInfo() != null && mOrder.getDispatchInfo().length() > 0) {
					mOrder.setCourier(mOrder.getDispatchInfo());
					mSpinnerCouriers.setSelection(appData.getCourierPosition(mOrder.getCourier()),true);
				}
			}
			else{
				mSpinnerCouriers.setVisibility(View.GONE);
				mCouriersLabel.setVisibility(View.GONE);
			}
			
			// Freight Rule
			if(ConfigSettingsManager.getInstance().getShowFreightRuleEnabled()) {
				// The freight rule is shown as read-only text and is never written back to the
				// order.
				mFreightRuleValue.setText(mOrder.getFreightRule());
				mFreightRuleLabel.setVisibility(View.VISIBLE);
				mFreightRuleValue.setVisibility(View.VISIBLE);
			}
			else{
				mFreightRuleLabel.setVisibility(View.GONE);
				mFreightRuleValue.setVisibility(View.GONE);
			}
			
			// Freight
			if(ConfigSettingsManager.getInstance().getFreightForPickingEnabled()) {
				ApplicationData appData = ((ScannerSettingsApplication) getActivity().getApplicationContext()).getAppData();
				
				mFreightAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, 
						appData.getFreightChargesStockcodeList());
				mSpinnerFreight.setAdapter(mFreightAdapter);
				mSpinnerFreight.setVisibility(View.VISIBLE);
				mFreightLabel.setVisibility(View.VISIBLE);
				
				mSpinnerFreight.setOnItemSelectedListener(
						  new AdapterView.OnItemSelectedListener() {
						    @Override
						    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						    	// A null entry or the N/A entry clears the stock code and the
						    	// price and disables the price field. For any other code, unless
						    	// mFreightSpinnerFlag is set, the default price is loaded, and -1
						    	// means the code has no price. For example, a code priced 12.5
						    	// shows "12.5" and sets the order price to 12.5, while a code
						    	// returning -1 leaves the field blank and the price at 0.00.
						    	String freightStockcode=(String)parent.getItemAtPosition(position);
								if (freightStockcode == null || freightStockcode.equals("N/A"))
								{
									mOrder.setFreightStockcode("");
							    	mFreightPriceValue.setText("");
							    	mOrder.setFreightPrice(0.00);
							    	mFreightPriceValue.setEnabled(false);
								} else {
									mOrder.setFreightStockcode(freightStockcode);
									
									if(!mFreightSpinnerFlag) {
										if (mAppData.getFreightStockcodePrice(freightStockcode) != -1){
											mFreightPriceValue.setText(mAppData.getFreightStockcodePrice(freightStockcode)+"");
											mOrder.setFreightPrice(mAppData.getFreightStockcodePrice(freightStockcode));
										}
										else{
											mFreightPriceValue.setText("");
											mOrder.setFreightPrice(0.00);
										}
									}
									
									mFreightSpinnerFlag = false;
									mFreightPriceValue.setEnabled(true);
								}
						    }
						    @Override
						    public void onNothingSelected(AdapterView<?> parent) {
						    }
				});

				// A stored code other than N/A is selected again and the stored price is written
				// into the field directly, so the field shows it whether or not the listener has
				// run yet. With no stored code, the price field is emptied and disabled.
				String orderFreightStockcode = mOrder.getFreightStockcode();
				if (orderFreightStockcode != null && orderFreightStockcode.length() > 0 && !orderFreightStockcode.equals("N/A")) {
					// Keep the order's stored price when the spinner selection is restored
					mFreightSpinnerFlag = true;
					mSpinnerFreight.setSelection(appData.getFreightStockcodePosition(orderFreightStockcode),true);
					mFreightPriceValue.setText(mOrder.getFreightPrice()+"");
					mFreightPriceValue.setEnabled(true);
				}
				else{
					mFreightPriceValue.setText("");
					mFreightPriceValue.setEnabled(false);
				}
						
			}
			else{
				// With freight off, the price label and price field are hidden as well, and
				// canSubmit skips the freight check.
				mSpinnerFreight.setVisibility(View.GONE);
				mFreightLabel.setVisibility(View.GONE);
				mFreightPriceLabel.setVisibility(View.GONE);
				mFreightPriceValue.setVisibility(View.GONE);
			}
			
			
			// Con Note
			if(ConfigSettingsManager.getInstance().getConNoteForPickingEnabled()) {
				// The con note and net weight fields are only filled from the order here;
				// canSubmit copies the edited text back.
				mConNoteEditText.setText(mOrder.getConNote());
				mConNoteEditText.setVisibility(View.VISIBLE);
				mConNoteLabel.setVisibility(View.VISIBLE);
			}
			else{
				mConNoteEditText.setVisibility(View.GONE);
				mConNoteLabel.setVisibility(View.GONE);
			}

			// Order W/D's (Weights / Dimensions)
			if(ConfigSettingsManager.getInstance().getNetWeightForPickingEnabled()) {
				mWeightDimsEditText.setText(mOrder.getNetWeight());
				mWeightDimsEditText.setVisibility(View.VISIBLE);
				mWeightDimsLabel.setVisibility(View.VISIBLE);
			}
			else{
				mWeightDimsEditText.setVisibility(View.GONE);
				mWeightDimsLabel.setVisibility(View.GONE);
			}
			
			TextView orderNumber = (TextView)getView().findViewById(R.id.order_number);
			TextView customerName = (TextView)getView().findViewById(R.id.customer_name);
			TextView deliveryAddress = (TextView)getView().findViewById(R.id.delivery_address);
			TextView shipViaAddressLabel = (TextView)getView().findViewById(R.id.ship_via_address_label);
			TextView shipViaAddress = (TextView)getView().findViewById(R.id.ship_via_address);
			TextView status = (TextView)getView().findViewById(R.id.status);
			TextView trolleysLabel = (TextView)getView().findViewById(R.id.trolleys_label);
			TextView trolleys = (TextView)getView().findViewById(R.id.trolleys);
			TextView totalOutOfStocked = (TextView)getView().findViewById(R.id.total_out_of_stock);
			TextView totalSubstituted = (TextView)getView().findViewById(R.id.total_substituted);
			TextView totalPicked = (TextView)getView().findViewById(R.id.total_picked);
			TextView totalOrdered = (TextView)getView().findViewById(R.id.total_ordered);
			TextView unpickedLocationsSummary = (TextView)getView().findViewById(R.id.picking_summary_unpicked_locations_txt);
			TextView pickedLocationsSummary = (TextView)getView().findViewById(R.id.picking_summary_picked_locations_txt);
			
			// Each location is appended as "location: n item(s)" straight after the previous one.
			// For example, A with 3 unpicked and B with 1 gives "...locations: A: 3 item(s)B: 1
			// item(s)".
			if (mOrder.getUnpickedLocationsList().size() == 0)
				unpickedLocationsSummary.setVisibility(View.GONE);
			else
			{
				unpickedLocationsSummary.setVisibility(View.VISIBLE);

				String sOtherLocations = "Unpicked item(s) for this order were found in different locations: ";
				for (LocationOrderInfo loi : mOrder.getUnpickedLocationsList())
				{
					sOtherLocations += loi.Location.toString() + ": " + loi.LocationOrderUnpickedItems + " item(s)";
				}
				unpickedLocationsSummary.setText(sOtherLocations);
			}
			
			if (mOrder.getPickedLocationsList().size() == 0) {
				pickedLocationsSummary.setVisibility(View.GONE);
			} else {
				pickedLocationsSummary.setVisibility(View.VISIBLE);
				String sOtherLocations = "Picked item(s) for this order were found in different locations: ";
				// The picked count per location is the total minus the unpicked count, so a
				// location with 5 items and 2 unpicked shows "3 item(s)".
				for (LocationOrderInfo loi : mOrder.getPickedLocationsList()) {
					sOtherLocations += loi.Location.toString() + ": "
							+ (loi.LocationOrderNumOfItems - loi.LocationOrderUnpickedItems) + " item(s)";
				}
				pickedLocationsSummary.setText(sOtherLocations);
			}

			orderNumber.setText(Integer.toString(mOrder.getBackEndId()));
			customerName.setText(mOrder.getCustomer().getName());
			deliveryAddress.setText(mOrder.getDeliveryAddress());
			status.setText(mOrder.getStatus().toString());
			// Hidden first, then shown only when ship-via is enabled, so each refresh starts from
			// the hidden state.
			shipViaAddress.setVisibility(View.GONE);
			shipViaAddressLabel.setVisibility(View.GONE);
			if (ConfigSettingsManager.getInstance().getEnabledShipViaAddress()) {
				shipViaAddress.setVisibility(View.VISIBLE);
				shipViaAddressLabel.setVisibility(View.VISIBLE);
				shipViaAddress.setText(mOrder.getShipViaAddress());
			}

			// A value of 1 hides the trolley count.
			if (ConfigSettingsManager.getInstance().getPickingDisableTrolleyScreen() == 1) {
				trolleysLabel.setVisibility(View.GONE);
				trolleys.setVisibility(View.GONE);
			} else {
				trolleys.setText(String.valueOf(mOrder.getTrolleys()));
			}

			totalOutOfStocked.setText(mOrder.getTotalOutOfStocked());
			totalSubstituted.setText(mOrder.getTotalSubstituted());
			totalPicked.setText(mOrder.getTotalPicked());
			totalOrdered.setText(mOrder.getTotalOrdered());
			
			TextView outOfStockHeader = (TextView)getView().findViewById(R.id.list_out_of_stock_header);
			// The out-of-stock and substitute headers become INVISIBLE and keep their space when
			// empty, while the kits header is GONE and takes none.
			if (mOutOfStockAdapter.getCount() > 0){
				outOfStockHeader.setVisibility(View.VISIBLE);
			}
			else{
				outOfStockHeader.setVisibility(View.INVISIBLE);
			}
			
			TextView substituteHeader = (TextView)getView().findViewById(R.id.list_substitute_header);
			if(mSubstituteAdapter.getCount() > 0){
				substituteHeader.setVisibility(View.VISIBLE);
			}
			else{
				substituteHeader.setVisibility(View.INVISIBLE);
			}

			TextView kitsHeader = (TextView)getView().findViewById(R.id.list_kit_header);
			if(mKitAdapter.getCount() > 0){
				kitsHeader.setVisibility(View.VISIBLE);
			}
			else{
				kitsHeader.setVisibility(View.GONE);
			}
			
			ListViewUtility.setListViewHeightBasedOnChildren(mListOutOfStocks);
			ListViewUtility.setListViewHeightBasedOnChildren(mListSubstitutes);
			ListViewUtility.setListViewHeightBasedOnChildren(mListKits);
			
			
			Button submitForCheckButton = (Button)getView().findViewById(R.id.submit_for_check_button);
			Button submitForInvoiceButton = (Button)getView().findViewById(R.id.submit_for_invoice_button);
			Button addFreightButton = (Button)getView().findViewById(R.id.add_freight_button);
			
			// Hidden unless scan-pack is enabled; nothing here shows it again.
			if(!ConfigSettingsManager.getInstance().getMilsonsScanPackEnabled()) { 
				addFreightButton.setVisibility(View.GONE); 
			}

			// Both submit buttons start visible, disabled, with the default check label and type
			// 0, and the decision tree below enables them. For example: all lines actioned, no
			// unpicked locations, status PICKING, checking not disabled and a user with only
			// CanPick enables the check button while invoice stays disabled.
			submitForCheckButton.setVisibility(View.VISIBLE);
			submitForInvoiceButton.setVisibility(View.VISIBLE);
			submitForCheckButton.setEnabled(false);
			submitForInvoiceButton.setEnabled(false);
			submitForCheckButton.setText(getResources().getString(R.string.submit_for_check_button));
			checkingButtonSubmitType = 0;
			
			// checkingButtonSubmitType is read at click time, so the type comes from the most
			// recent refresh.
			submitForCheckButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					submitType = checkingButtonSubmitType;
					doSubmitForCheckButton();
				}
			});
						
			addFreightButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					doAddFreightButton();
				}
			});
			
			submitForInvoiceButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The order id comes from the spinner's current text rather than from mOrder,
					// and the activity is told about it before the submit; this needs the spinner
					// to have a selection.
					String orderNoStr = mSpinnerOrderNumbers.getSelectedItem().toString();
					int orderNo = Integer.parseInt(orderNoStr);					
					((PickingSystemPickingActivity) getActivity()).setSelectedOrder(orderNo);
					submitType = 2;
					doSubmitForInvoiceButton();
				}
			});
			
			// Nothing is enabled until every line is actioned. With no unpicked locations, the
			// usual check or invoice submit applies. With unpicked locations, the check button
			// turns into the bulk-pick submit (type 1), and invoice also needs the
			// submit-location-for-invoice setting.
			if(mOrder.getAllActioned()){
				if(mOrder.getUnpickedLocationsList().size() == 0){
					if(mOrder.getStatus().equals(Order.PickingStatusEnum.PICKING)){
						// A value of 1 disables checking, so a picking order goes straight to
						// invoice.
						if(ConfigSettingsManager.getInstance().getPickingDisableChecking() == 1){
							submitForInvoiceButton.setEnabled(true);
						}
						else{
							if(mUser.UserRole.CanPick || mUser.UserRole.CanPickAndCheck){
								submitForCheckButton.setText(getResources().getString(R.string.submit_for_check_button));
								submitForCheckButton.setEnabled(true);
							}
							if(mUser.UserRole.CanPickAndCheck){
								submitForInvoiceButton.setEnabled(true);
							}
						}
					}
					else{
						// Any status other than PICKING, with nothing unpicked, can only be sent
						// to invoice, and only by a user who can check.
						if(mUser.UserRole.CanCheck || mUser.UserRole.CanPickAndCheck){
							submitForInvoiceButton.setEnabled(true);
						}
					}
				}
				else{
					// Some items are still unpicked in other locations.
					if(mOrder.getStatus().equals(Order.PickingStatusEnum.PICKING)){
						if(ConfigSettingsManager.getInstance().getPickingDisableChecking() == 1){
							submitForCheckButton.setText(getResources().getString(R.string.submit_for_bulkpick_button));
							submitForCheckButton.setEnabled(true);
							checkingButtonSubmitType = 1;
							
							if(ConfigSettingsManager.getInstance().getEnablePickingSubmitLocationForInvoice()){
								submitForInvoiceButton.setEnabled(true);
							}
						}
						else{
							if(mUser.UserRole.CanPick || mUser.UserRole.CanPickAndCheck){
								submitForCheckButton.setText(getResources().getString(R.string.submit_for_check_button));
								submitForCheckButton.setEnabled(true);
							}
							
							if(mUser.UserRole.CanPickAndCheck){
								if(ConfigSettingsManager.getInstance().getEnablePickingSubmitLocationForInvoice()){
									submitForInvoiceButton.setEnabled(true);
								}
							}
						}
					}
					else{
						if(mUser.UserRole.CanCheck || mUser.UserRole.CanPickAndCheck){
							submitForCheckButton.setText(getResources().getString(R.string.submit_for_bulkpick_button));
							submitForCheckButton.setEnabled(true);
							checkingButtonSubmitType = 1;
							
							if(ConfigSettingsManager.getInstance().getEnablePickingSubmitLocationForInvoice()){
								submitForInvoiceButton.setEnabled(true);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Each row shows the original quantity and description struck through, followed by the
	 * substitute. With multibin on, the substitute is a separate OrderItem; otherwise it is read
	 * from the original line's substitute item and formatted substitute quantity. A long press
	 * starts the reset action mode.
	 */
	public class SubstituteAdapter extends PickingSystemPickingArrayAdapter{
		public SubstituteAdapter(Context context, int textViewResourceId, SortedArrayList<OrderItem> items) {
			super(context, textViewResourceId, items);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = null;
			// A new row is inflated on every call and convertView is never reused.
			v = inflater.inflate(R.layout.substitute_list_item, null);
			v.setOnLongClickListener(new OnItemLongClickListener(position));
			OrderItem orderItem = mItems.get(position);
			if(orderItem != null){
				TextView originalQty = (TextView)(v.findViewById(R.id.substitute_list_original_qty));
				TextView originalDescription = (TextView)(v.findViewById(R.id.substitute_list_original_description));
				TextView substituteQty = (TextView)(v.findViewById(R.id.substitute_list_substitute_qty));
				TextView substituteDescription = (TextView)(v.findViewById(R.id.substitute_list_substitute_description));
				
				if(originalQty != null){
					originalQty.setText(orderItem.getFormattedOrderedQty());
					originalQty.setPaintFlags(originalQty.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}
				if(originalDescription != null){
					originalDescription.setText(orderItem.getItem().getDescription());
					originalDescription.setPaintFlags(originalDescription.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}
				
				if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
					if(substituteQty != null){
						substituteQty.setText(orderItem.getSubstituteOrderItem().getFormattedOrderedQty());
					}
					if(substituteDescription != null){
						substituteDescription.setText(orderItem.getSubstituteOrderItem().getItem().getDescription());
					}
				} else {
					if(substituteQty != null){
						substituteQty.setText(orderItem.getFormattedSubsituteQty());
					}
					if(substituteDescription != null){
						substituteDescription.setText(orderItem.getSubstituteItem().getDescription());
					}
				}
			}
			
		    return v;
		}
		

		/**
		 * Holds the position captured when the row was built. It marks that position through
		 * setExpanded, which the reset action reads back with getExpanded, and starts the action
		 * mode only when none is open. Returning true consumes the long press.
		 */
		private class OnItemLongClickListener implements View.OnLongClickListener{
			private int mPosition;
			
			OnItemLongClickListener(int position){
				mPosition = position;
			}
			
			@Override
			public boolean onLongClick(View v) {
				boolean retval = false;

				if(mActionMode == null){
					setExpanded(mPosition, false);
					mListSubstitutes.setSelection(mPosition);
					mActionMode = getActivity().startActionMode(mActionModeCallback);
					retval = true;
				}

				return retval;
			}
		}
	}
	
	/**
	 * Shows each out-of-stock line's formatted quantity and description. It inflates a new row per
	 * call and uses the same long-press flow as SubstituteAdapter for the reset action.
	 */
	public class OutOfStockAdapter extends PickingSystemPickingArrayAdapter{
		
		public OutOfStockAdapter(Context context, int textViewResourceId, SortedArrayList<OrderItem> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = null;
				v = inflater.inflate(R.layout.out_of_stock_list_item, null);
				v.setOnLongClickListener(new OnItemLongClickListener(position));

				OrderItem orderItem = mItems.get(position);
				if(orderItem != null){
					TextView outOfStockQty = (TextView)(v.findViewById(R.id.list_out_of_stock_qty));
					TextView outOfStockDescription = (TextView)(v.findViewById(R.id.list_out_of_stock_description));
					
					if(outOfStockQty != null){
						outOfStockQty.setText(orderItem.getFormattedOutOfStockQty());
					}
					if(outOfStockDescription != null){
						outOfStockDescription.setText(orderItem.getItem().getDescription());
					}
				}
		    return v;
		}

		/**
		 * Same behaviour as the substitute listener, but it selects the row in the out-of-stock
		 * list.
		 */
		private class OnItemLongClickListener implements View.OnLongClickListener{
			private int mPosition;
			
			OnItemLongClickListener(int position){
				mPosition = position;
			}
			
			@Override
			public boolean onLongClick(View v) {
				boolean retval = false;

				if(mActionMode == null){
					setExpanded(mPosition, false);
					mListOutOfStocks.setSelection(mPosition);
					mActionMode = getActivity().startActionMode(mActionModeCallback);
					retval = true;
				}

				return retval;
			}
		}

	}
	
	/**
	 * Each row shows a header with the kit code taken from the kit's first item, then one line per
	 * kit item with its description and formatted picked quantity. A kit with no items makes
	 * get(0) throw.
	 */
	public class KitsAdapter extends ArrayAdapter<Kit>{
		
		public KitsAdapter(Context context, int textViewResourceId,
				ArrayList<Kit> items) {
			super(context, textViewResourceId, items);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated only when no view is passed in. Either way it is filled
				// with this position's kit.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.kit_list_item, parent, false);
			}
				Kit item = getItem(position);
				if (item != null) {
					LinearLayout list = (LinearLayout) convertView.findViewById(R.id.list_kit_ll);
					// A recycled row still holds the previous kit's lines, so they are removed
					// before new ones are added.
					list.removeAllViews();
					LinearLayout llHeader = (LinearLayout) LayoutInflater.from(getContext())
							.inflate(R.layout.kit_list_item_header, list, false);
					TextView txtKitCode = (TextView) llHeader.findViewById(R.id.list_kit_kit_code);
					txtKitCode.setText(item.getKitItems().get(0).getKitCode());
					TextView txtKitQty = (TextView) llHeader.findViewById(R.id.list_kit_kit_qty);
					list.addView(llHeader);
					for (OrderItem kitItem : item.getKitItems()) {
						LinearLayout llItem = (LinearLayout) LayoutInflater.from(getContext())
								.inflate(R.layout.kit_list_item_item, list, false);
						TextView txtDescription = (TextView) llItem.findViewById(R.id.list_kit_item_description);
						txtDescription.setText(kitItem.getItem().getDescription());
						TextView txtQty = (TextView) llItem.findViewById(R.id.list_kit_item_qty);
						txtQty.setText(as.getDecimalFormat().format(kitItem.getPickedQty()));
						list.addView(llItem);
					}
				}
			return convertView;
		}
		
	}

	/**
	 * Callback for the long-press action mode. It inflates summary_menu, handles the reset item,
	 * and when the mode ends it clears the row state and rebuilds the tab.
	 */
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.summary_menu, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false leaves the menu unchanged.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean isHandled = false;
			OrderItem itemSelected = null;

			switch (item.getItemId()) {
			case R.id.action_summary_reset_item:
				// The out-of-stock adapter is checked first, and the substitute adapter only when
				// it has no expanded item, so one click resets at most one line through the
				// activity.
				itemSelected = mOutOfStockAdapter.getExpanded();
				if(itemSelected != null){
					((PickingSystemPickingActivity) getActivity()).unOutOfStockItem(itemSelected);
				}
				else{
					itemSelected = mSubstituteAdapter.getExpanded();
					if(itemSelected != null){
						((PickingSystemPickingActivity) getActivity()).unSubstituteItem(itemSelected);
					}
				}
				mode.finish();
				isHandled = true;
				break;
			default:
				break;
			}
			return isHandled;
		}
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clears the static handle so the next long press can start a mode, and drops the row
			// expansion and list choices before the rebuild.
			mActionMode = null;
			mOutOfStockAdapter.clearExpanded();
			mSubstituteAdapter.clearExpanded();
			mListOutOfStocks.clearChoices();
			mListSubstitutes.clearChoices();
			refreshData();
		}
	};
	
	private void doAddFreightButton(){
		ApplicationData appData = ((ScannerSettingsApplication)getActivity().getApplicationContext()).getAppData();
		// The title is the application title with " -SCANPACK-" added.
		String title = appData.getTitleStr() + " -SCANPACK-";
		
		// Opens the box-selection screen, passing the user, the title and the current order's
		// back-end id as an int extra.
		Intent intent = new Intent((ScannerSettingsApplication)getActivity().getApplicationContext(), MilsonsBoxPackingBoxSelectionActivity.class);
		intent.putExtra("user", mUser);
		intent.putExtra("title", title);
		intent.putExtra("order", mOrder.getBackEndId());
		startActivity(intent);
		
	}
	
	private void doSubmitForCheckButton() {
		if (canSubmit()) {
			// A value of 0 shows the trolley dialog. Otherwise preSubmit is called at once, with 0
			// for its first four arguments and no extra fields.
			if (ConfigSettingsManager.getInstance().getPickingDisableTrolleyScreen() == 0) {
			    // Create and show the dialog.
			    DialogFragment newFragment = SubmitDialogFragment.newInstance(
			    		mOrder.getStatus(), submitType, mSelectedShortPickedcode, null);
			    newFragment.show(getActivity().getSupportFragmentManager(), "numberDialog");
			} else {
				((PickingSystemPickingActivity) getActivity()).preSubmit(0, 0, 0, 0, submitType, mSelectedShortPickedcode, null);
			}
		}
	}
	
	/**
	 * Each blank field becomes -1. Weight and cube are parsed as BigDecimal and cartons and
	 * pallets as int, and non-numeric text throws NumberFormatException. For example, weight
	 * "12.5" with blank cartons gives weight 12.5 and cartons -1. The fields are read even when
	 * their rows are hidden.
	 */
	public PickingSummaryExtraFields getPickingSummaryExtraFields() {
		BigDecimal totalWeight = BigDecimal.valueOf(-1);
		String weights = mPickingSummaryExtraFieldWeightsEditText.getText().toString();
		if(weights != null && weights.length() > 0) {
			totalWeight = new BigDecimal(weights);
		}
		
		BigDecimal totalCube = BigDecimal.valueOf(-1);
		String cubes = mPickingSummaryExtraFieldCubeEditText.getText().toString();
		if(cubes != null && cubes.length() > 0) {
			totalCube = new BigDecimal(cubes);
		}
		
		int numberOfCartons = -1;
		String cartons = mPickingSummaryExtraFieldCartonsEditText.getText().toString();
		if(cartons != null && cartons.length() > 0) {
			numberOfCartons = Integer.parseInt(cartons);
		}
		
		int numberOfPallets = -1;
		String pallets = mPickingSummaryExtraFieldPalletsEditText.getText().toString();
		if(pallets != null && pallets.length() > 0) {
			 numberOfPallets = Integer.parseInt(pallets);
		}
		
		return new PickingSummaryExtraFields(totalWeight, totalCube, numberOfCartons, numberOfPallets);
	}
	
	private void doSubmitForInvoiceButton() {
		if(canSubmit()){
			// Same shape as the check submit, but gated by the skids-screen setting, and it always
			// sends the extra fields read from the form.
			if(ConfigSettingsManager.getInstance().getPickingDisableSkidsScreen() == 0){
			    // Create and show the dialog.
			    DialogFragment newFragment = SubmitDialogFragment.newInstance(
			    		mOrder.getStatus(), submitType, mSelectedShortPickedcode, getPickingSummaryExtraFields());
			    newFragment.show(getActivity().getSupportFragmentManager(), "numberDialog");
			}
			else{
				((PickingSystemPickingActivity) getActivity()).preSubmit(0, 0, 0, 0, submitType, mSelectedShortPickedcode, getPickingSummaryExtraFields());
			}
		}
	}

	/**
	 * Checks run in order and each later check is skipped once one fails, so only the first
	 * problem is shown. Passing checks write courier, con note, net weight and freight price into the order, even
	 * if a later check then fails.
	 */
	private boolean canSubmit() {
		boolean result = true;
		String warning = "";
		
		// A courier is required only when the courier feature is on and the spinner has more than
		// one entry, so a list with a single entry never blocks submit.
		if(mSpinnerCouriers != null && mSpinnerCouriers.getAdapter() != null){
			int count = mSpinnerCouriers.getAdapter().getCount();
			if((count > 1) && (ConfigSettingsManager.getInstance().getCourierForPickingEnabled())){
				if (mSpinnerCouriers.getSelectedItem() == null) {
					warning = "You must select a courier.";
					result = false;
				} else {
					String courier = mSpinnerCouriers.getSelectedItem().toString();
					if(courier.length() != 0 && ! courier.equals("N/A")){
						mOrder.setCourier(courier);
					}
					else{
						warning = "You must select a courier.";
						result = false;
					}
				}
			}
		}
		
		// Each later check runs only while result is still true.
		if (result && ConfigSettingsManager.getInstance().getConNoteForPickingEnabled()) {
			String conNote = mConNoteEditText.getText().toString();
			if(conNote.length() == 0){
				warning = "You must enter a Con Note #.";
				result = false;
			}
			else{
				mOrder.setConNote(conNote);
			}
		}
		
		if (result && ConfigSettingsManager.getInstance().getNetWeightForPickingEnabled()) {
			String netWeight = mWeightDimsEditText.getText().toString();
			if(netWeight.length() == 0){
				warning = "You must enter Order W/D's (Weights / Dimensions).";
				result = false;
			}
			else{
				mOrder.setNetWeight(netWeight);
			}
		}
		
		// A blank price is rejected only when a freight stock code is chosen; with no code, a
		// blank price passes and the stored price is kept. Non-numeric text throws from
		// parseDouble.
		if (result && ConfigSettingsManager.getInstance().getFreightForPickingEnabled()) {
			String freightStockcode = mOrder.getFreightStockcode();
			String freightPrice = mFreightPriceValue.getText().toString();
			
			if(freightPrice.length() == 0 && freightStockcode.length() > 0) {
				warning = "You must enter a value for Freight Price.";
				result = false;
			}
			else if(freightPrice.length() > 0) {
				mOrder.setFreightPrice(Double.parseDouble(freightPrice));
			}
		}
		
		// One alert shows the single warning collected above.
		if (result == false) {
			CommonUtils.getInstance().showAlert(getActivity(), warning);
		}
		
		return result;
	}

	/**
	 * Returns the adapter made by the latest refresh, or null before the first refresh with an
	 * order.
	 */
	public OutOfStockAdapter getOutOfStockAdapter(){
		return mOutOfStockAdapter;
	}

	public SubstituteAdapter getSubstituteAdapter(){
		return mSubstituteAdapter;
	}

	/**
	 * Does not redraw; the new order appears at the next refreshData, for example on resume.
	 */
	public void setOrder(Order order){
		mOrder = order;
	}

	/**
	 * Inserts the item at its sorted place in the adapter's list and redraws. It does nothing
	 * before the first refresh creates the adapter.
	 */
	public void addOutOfStockItem(OrderItem item){
		if(mOutOfStockAdapter != null){
			mOutOfStockAdapter.getItems().insertSorted(item);
			mOutOfStockAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Removal uses the list's remove, so an item not in the list leaves it unchanged.
	 */
	public void removeOutOfStockItem(OrderItem item){
		if(mOutOfStockAdapter != null){
			mOutOfStockAdapter.getItems().remove(item);
			mOutOfStockAdapter.notifyDataSetChanged();
		}
	}

	public void addSubstituteItem(OrderItem item){
		if(mSubstituteAdapter != null){
			mSubstituteAdapter.getItems().insertSorted(item);
			mSubstituteAdapter.notifyDataSetChanged();
		}
	}

	public void removeSubstituteItem(OrderItem item){
		if(mSubstituteAdapter != null){
			mSubstituteAdapter.getItems().remove(item);
			mSubstituteAdapter.notifyDataSetChanged();
		}
	}
}
