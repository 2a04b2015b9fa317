/*
 * Builds and maintains the summary tab of a picking session: order totals, out-of-stock,
 * substitute, kit and spare lists, plus optional courier, service, freight, con note, note, weight
 * and printer inputs, each shown or hidden by ConfigSettingsManager flags and by whether the host
 * activity is in picking or transfer mode. refreshData is the single rebuild path: it re-reads the
 * current order and settings, replaces the list adapters and rewires the listeners. It runs on
 * activity creation, on resume, after populateOrderList, after an order is picked in the order
 * spinner and after the contextual action bar closes. Most listeners write user edits straight
 * into mOrder. The submit buttons run canSubmit, which validates the inputs and copies them into
 * the order, then hand off to PickingSystemPickingActivity (preSubmit, a PackingDetailsDialog, or
 * the transfer submit). setParent must be called before the first refresh, because several steps
 * dereference the parent activity.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.IBinder;
import android.view.ActionMode;
import android.view.ActionMode.Callback;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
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
import android.widget.TextView.OnEditorActionListener;

import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.Customer;
import verdant.blueechidna.prototype.DataModels.Kit;
import verdant.blueechidna.prototype.DataModels.Location;
import verdant.blueechidna.prototype.DataModels.LocationOrderInfo;
import verdant.blueechidna.prototype.DataModels.LocationPrinter;
import verdant.blueechidna.prototype.DataModels.Order;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PickingSummaryExtraFields;
import verdant.blueechidna.prototype.DataModels.ScanPackService;
import verdant.blueechidna.prototype.DataModels.ShortPickedCode;
import verdant.blueechidna.prototype.DataModels.Spare;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.MilsonsBoxPacking.MilsonsBoxPackingBoxSelectionActivity;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.ListViewUtility;
import verdant.blueechidna.prototype.Utility.PrintingUtil;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.SortedArrayList;
import verdant.blueechidna.prototype.Views.PackingDetailsDialog;

/****************************************************************************************
* This class represents the view belonging to a picking summary.
* It allows order statistics to be viewed.
****************************************************************************************/
public class PickingSystemSummaryFragment extends Fragment implements OnItemSelectedListener {

  private static ApplicationSettings as = ApplicationSettings.Instance();

  /**
   * Its UserRole flags (CanPick, CanCheck, CanPickAndCheck) decide whether the freight dropdown is
   * offered and which submit buttons refreshData enables.
   */
  protected User mUser;

  /**
   * Compared against the value returned by the host activity's getModuleMode. Transfer mode hides
   * most picking-only inputs and replaces the check and invoice buttons with a single transfer
   * submit button.
   */
  final int iMODE_PICKING_MODULE = 0;
  final int iMODE_TRANSFER_MODULE = 1;
  /**
   * Re-read from the activity at the start of every refreshData, so a mode change takes effect on
   * the next refresh.
   */
  private int mMode;

  /**
   * The order being summarised. Spinner, editor and focus listeners write user choices straight
   * into this object, so they act on whichever order is current when they fire, not the order that
   * was current when they were attached.
   */
  private Order mOrder;

  private ArrayAdapter<String> mFreightAdapter;
  private ArrayAdapter<String> mCouriersAdapter;

  private ArrayAdapter<String> mCourierServiceAdapter;
  public ScanPackService mDefaultService;


  private ListView mListOutOfStocks = null;
  private ListView mListSubstitutes = null;
  private ListView mListKits = null;
  private ListView mListSpares = null;
  private Spinner mSpinnerShortPickedCodes = null;
  private Spinner mSpinnerCouriers = null;
  private Button mAddCourierPackagingButton = null;
  private Spinner mSpinnerCourierService = null;
  private Spinner mSpinnerFreight = null;
  private Spinner mLocationSpinner = null;
  private Spinner mSpinnerOrderNumbers = null;

  private TextView mShortpickLabel = null;
  private TextView mCouriersLabel = null;
  private TextView mFreightLabel = null;
  private TextView mFreightRuleLabel = null;
  private TextView mFreightRuleValue = null;
  private TextView mFreightPriceValue = null;
  private TextView mFreightPriceMultiplier = null;
  private TextView mConNoteLabel = null;
  private EditText mConNoteEditText = null;
  private TextView mWeightDimsLabel = null;
  private EditText mWeightDimsEditText = null;
  private TextView mNotesLabel = null;
  private EditText mNotesEditText = null;
  private EditText mPickingSummaryExtraFieldCartonsEditText = null;
  private EditText mPickingSummaryExtraFieldPalletsEditText = null;
  private EditText mPickingSummaryExtraFieldCubeEditText = null;

  /**
   * Holds the spinner position, not a code object. It indexes the dropdown texts in the order
   * returned by getSentbackCodeItems, is passed unchanged to preSubmit and PackingDetailsDialog,
   * and falls back to 0 in onNothingSelected.
   */
  private int mSelectedShortPickedcode = 0;

  private OutOfStockAdapter mOutOfStockAdapter;
  private SubstituteAdapter mSubstituteAdapter;
  private KitsAdapter mKitAdapter;
  private SparesAdapter mSparesAdapter;
  private ArrayAdapter<String> mShortPickedCodesAdapter;
  private ArrayAdapter<String> mDestinationLocationAdapter;
  private ArrayAdapter<String> mOrderNumbersAdapter;
  /**
   * Backing list of the order-number spinner adapter. populateOrderList clears and refills this
   * same list object instead of replacing it, so an adapter built on it earlier shows the new
   * numbers after notifyDataSetChanged.
   */
  private ArrayList<String> mOrderNumbers;
  private ArrayList<Location> mLocations;
  ApplicationData mAppData;
  /**
   * Set by a button click just before the matching submit handler runs, and forwarded to preSubmit
   * or PackingDetailsDialog. Its values are the constants declared near canSubmit.
   */
  private int submitType = 0;
  /**
   * Chosen by refreshData: FOR_CHECK by default, or BULKPICK when unpicked items remain in other
   * locations and the rules allow a bulk-pick submit. The check button copies it into submitType
   * when clicked.
   */
  private int checkingButtonSubmitType = 0;
  private PickingSystemPickingActivity mParent;

  /**
   * Static, so it is shared by every instance of this fragment. While it is non-null a contextual
   * action bar is open and long clicks are ignored; onDestroyActionMode sets it back to null.
   */
  private static ActionMode mActionMode;

  private EditText mTxtTotalWeight;

  /**
   * Request code for CourierPackingDetails. The activity, not this fragment, starts it for a
   * result, so the result reaches the host activity's onActivityResult.
   */
  final int ADD_PACKAGING_RESULT = 112;

  /**
   * Set to true just before refreshData restores a stored freight stockcode, so the next freight
   * selection keeps the order's saved price instead of replacing it with the stockcode's default
   * price. The freight listener clears it again after any non-"N/A" selection.
   */
  private boolean mFreightSpinnerFlag = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.summary_fragment, container, false);

    return view;
  }

  public void onSaveInstanceState(Bundle savedInstanceState) {
	  super.onSaveInstanceState(savedInstanceState);
	  // Marks the fragment as visible to the user again after its state has been saved.
	  this.setUserVisibleHint(true);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Fetched before refreshData because the freight spinner listener reads stockcode prices
    // through mAppData.
    mAppData = ((ScannerSettingsApplication) getActivity().getApplicationContext()).getAppData();
    // Does nothing until an order has been supplied through setOrder or populateOrderList, because
    // refreshData returns early while mOrder is null.
    refreshData();
  }

  @Override
  public void onResume() {

    super.onResume();

    // Rebuilds everything on each resume, for example after returning from CourierPackingDetails,
    // so the views reflect any order changes made elsewhere.
    refreshData();

    // The courier spinner is only looked up inside refreshData, so it stays null until a refresh
    // has run with an order and a host activity.
    if (mSpinnerCouriers != null) {

      SharedPreferences preferences = this.getActivity().getSharedPreferences("CourierInfo", Context.MODE_PRIVATE);

      // The position comes from the "CourierInfo" preferences and defaults to 0. Because this runs
      // after refreshData, it overrides the position refreshData restored from the order's
      // dispatch info.
      int selectedItem = preferences.getInt("courierspinnerposition", 0);

      mSpinnerCouriers.setSelection(selectedItem);
    }
  }

  /**
  * Set the parent activity
  */
  public void setParent(PickingSystemPickingActivity parent) {
    this.mParent = parent;
  }

  /**
  * Get the parent activity
  */
  public PickingSystemPickingActivity getParent() {
    return this.mParent;
  }


  /**
  * Populate a list of all the order numbers in an order group
  *
  * @param orderGroup The grouping of the orders when blendedOrderSelected is true
  */
  public void populateOrderList(ArrayList<Order> orderGroup) {

    // The first order of the group becomes the current order, so orderGroup must hold at least one
    // order; an empty list makes get(0) throw IndexOutOfBoundsException.
    this.mOrder = orderGroup.get(0);

    if(mOrderNumbers == null) {  // Initialise the array if it says null
      mOrderNumbers = new ArrayList<String>();
    } else { // Else clear the old contents of the array
      mOrderNumbers.clear();
    }

    for (Order order : orderGroup) {
      // Back-end ids are stored as text. The order spinner listener and both submit buttons parse
      // them back with Integer.parseInt.
      mOrderNumbers.add(order.getBackEndId() + "");
    }

    // On the first successful refresh this also creates mSpinnerOrderNumbers, which the next line
    // needs. Selecting position 0 keeps the spinner in step with mOrder, which is
    // orderGroup.get(0).
    refreshData();
    mSpinnerOrderNumbers.setSelection(0);

  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {

      // Called for the short-picked codes spinner, because refreshData registers this fragment as
      // that spinner's listener.
      mSelectedShortPickedcode = position;

  }

  /**
  * Refresh the data displayed in the picking summary by getting it from the order
  */
  public void refreshData() {

    // Nothing can be shown without an order, and every view lookup and cast below needs an
    // attached activity.
    if (mOrder == null || getActivity() == null) {
      return;
    }

    // The host activity must be a PickingSystemPickingActivity; this cast and many later ones
    // depend on it.
    mMode = ((PickingSystemPickingActivity) getActivity()).getModuleMode();

    // Printer and service dropdowns are handled by their own helpers. Both hide their layout and
    // return early when their feature is off.
    refreshPrintersData(getView());

    mListOutOfStocks = (ListView) getView().findViewById(R.id.list_out_of_stock);
    mListSubstitutes = (ListView) getView().findViewById(R.id.list_substitute);
    mListKits = (ListView) getView().findViewById(R.id.list_kit);
    mListSpares = (ListView) getView().findViewById(R.id.list_spares);
    mSpinnerShortPickedCodes = (Spinner) getView().findViewById(R.id.summary_fragment_sendback_code_spinner);
    mSpinnerCouriers = (Spinner) getView().findViewById(R.id.summary_fragment_courier_spinner);
    mAddCourierPackagingButton = (Button) getView().findViewById(R.id.summary_fragment_courier_add_packaging);
    mSpinnerFreight = (Spinner) getView().findViewById(R.id.summary_fragment_freight_spinner);
    mShortpickLabel = (TextView) getView().findViewById(R.id.summary_fragment_sendback_list_label);
    mCouriersLabel = (TextView) getView().findViewById(R.id.summary_fragment_courier_label);
    mFreightLabel = (TextView) getView().findViewById(R.id.summary_fragment_freight_label);
    mConNoteLabel = (TextView) getView().findViewById(R.id.summary_fragment_con_note_label);
    mConNoteEditText = (EditText) getView().findViewById(R.id.summary_fragment_con_note);

    mWeightDimsLabel = (TextView) getView().findViewById(R.id.summary_fragment_weights_dims_label);
    mWeightDimsEditText = (EditText) getView().findViewById(R.id.summary_fragment_weights_dims);
    mNotesLabel = (TextView) getView().findViewById(R.id.summary_fragment_note_label);
    mNotesEditText = (EditText) getView().findViewById(R.id.summary_fragment_note);
    mSalesPersonContainer = (LinearLayout) getView().findViewById(R.id.picking_summary_sales_person_container);
    LinearLayout piskingSummaryExtraFieldCartonsLayout = (LinearLayout) getView().findViewById(R.id.picking_summary_extra_field_carton_ll);
    LinearLayout piskingSummaryExtraFieldPalletsLayout = (LinearLayout) getView().findViewById(R.id.picking_summary_extra_field_pallets_ll);
    LinearLayout piskingSummaryExtraFieldCubeLayout = (LinearLayout) getView().findViewById(R.id.picking_summary_extra_field_cube_ll);

    // Reads mParent.mBlendedOrderSelected, so setParent must have been called before the first
    // refresh.
    refreshServicesData(getView());

    // The extra-field rows are only made visible in picking mode; otherwise they keep the
    // visibility defined in the layout. getPickingSummaryExtraFields reads their edit texts either
    // way.
    if (mMode == iMODE_PICKING_MODULE) {
    	
    	if (ConfigSettingsManager.getInstance().enablePickingSummaryExtraFieldCartons()) 
    		piskingSummaryExtraFieldCartonsLayout.setVisibility(View.VISIBLE);
    	
    	if (ConfigSettingsManager.getInstance().enablePickingSummaryExtraFieldPallets()) 
    		piskingSummaryExtraFieldPalletsLayout.setVisibility(View.VISIBLE);

    	if (ConfigSettingsManager.getInstance().enablePickingSummaryExtraFieldCube()) 
    		piskingSummaryExtraFieldCubeLayout.setVisibility(View.VISIBLE);

      // There is no branch that shows the container again, so once hidden it stays hidden across
      // later refreshes of the same view.
      if (ConfigSettingsManager.getInstance().getHidePickingSummarySalesPerson()) {
    	  mSalesPersonContainer.setVisibility(View.GONE);
      }
    }
    
    mPickingSummaryExtraFieldCartonsEditText = (EditText) getView().findViewById(R.id.summary_fragment_extra_field_cartons);
    mPickingSummaryExtraFieldPalletsEditText = (EditText) getView().findViewById(R.id.summary_fragment_extra_field_pallets);
    mPickingSummaryExtraFieldCubeEditText = (EditText) getView().findViewById(R.id.summary_fragment_extra_field_cube);

    // Set up not delivered
    if (!ConfigSettingsManager.getInstance().getEnablePickingNotDelivered()) {
    	LinearLayout totalNotDeliveredLayout = (LinearLayout) getView().findViewById(R.id.total_not_delivered_layout);
    	totalNotDeliveredLayout.setVisibility(LinearLayout.GONE);
    }
    else {
    	TextView totalNotDelivered = (TextView) getView().findViewById(R.id.total_not_delivered);
    	// The order supplies the not-delivered total as display text.
    	totalNotDelivered.setText(mOrder.getTotalNotDelivered());
    }

    LinearLayout orderNoteLayout = (LinearLayout) getView().findViewById(R.id.ll_order_note);
    // Requires the setting plus notes that are non-null and non-empty; an empty note string keeps
    // the layout hidden.
    if ((ConfigSettingsManager.getInstance().enablePickingShowOrderNoteOnSummaryTab() && mOrder.getNotes()!= null) && (mOrder.getNotes()!=null && mOrder.getNotes().length() > 0)) {
    	orderNoteLayout.setVisibility(LinearLayout.VISIBLE);
    	TextView orderNote = (TextView) getView().findViewById(R.id.order_note);
    	orderNote.setText(mOrder.getNotes());
    } else {
    	orderNoteLayout.setVisibility(LinearLayout.GONE);
    }

    // Checks whether there is a spinner for order number selection
    if (mSpinnerOrderNumbers == null) {
      mSpinnerOrderNumbers = (Spinner) getView().findViewById(R.id.summary_fragment_order_spinner);
      if (mSpinnerOrderNumbers != null) {
        if (mOrderNumbers != null) {
          mOrderNumbersAdapter = new ArrayAdapter<String>(getActivity(),
                           android.R.layout.simple_spinner_item, mOrderNumbers);
          mOrderNumbersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
          mSpinnerOrderNumbers.setAdapter(mOrderNumbersAdapter);
          mSpinnerOrderNumbers.setVisibility(View.VISIBLE);
          mSpinnerOrderNumbers.setSelection(0);
          mOrderNumbersAdapter.notifyDataSetChanged();
        }
        mSpinnerOrderNumbers.setOnItemSelectedListener(new OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

              // Converts the selected text back to a back-end id, fetches that order from the
              // activity and marks it selected, then rebuilds the summary for it. Example:
              // choosing "1042" makes getOrder(1042) the current mOrder. When getOrder returns
              // null, refreshData returns at its guard and the summary keeps the previous content.
              int orderNo = Integer.parseInt(mSpinnerOrderNumbers.getSelectedItem().toString());
              mOrder = ((PickingSystemPickingActivity) getActivity()).getOrder(orderNo);
              if (mOrder != null) {
                ((PickingSystemPickingActivity) getActivity()).setSelectedOrder(mOrder.getBackEndId());
              }
              refreshData();

          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {
          // do nothing

          }
        });

      }
    } else if (mOrderNumbersAdapter != null) {
      mOrderNumbersAdapter.notifyDataSetChanged(); // update all possible order numbers in the dropdown
    }

    // These defaults are always replaced, because the guard at the top of refreshData has already
    // returned when mOrder is null.
    SortedArrayList<OrderItem> outOfStockItems = new SortedArrayList<OrderItem>();
    if (null != mOrder) {
      outOfStockItems = mOrder.getOutOfStockItems();
    }

    SortedArrayList<OrderItem> substitutedItems = new SortedArrayList<OrderItem>();
    if (null != mOrder) {
      substitutedItems = mOrder.getSubstitutedItems();
    }

    ArrayList<Kit> kitItems = new ArrayList<Kit>();
    if (null != mOrder) {
      kitItems = mOrder.getKitItems();
    }

    ArrayList<Spare> spareItems = new ArrayList<Spare>();
    if (null != mOrder) {
      spareItems = mOrder.getSpareItems();
    }

    // Collects the dropdown texts in the order of getSentbackCodeItems, so a spinner position maps
    // back to the same index in that list. A null code list leaves the spinner empty.
    SortedArrayList<String> shortPickedcodes = new SortedArrayList<String>();
    if (null != mOrder) {

        SortedArrayList<ShortPickedCode> shortPickedCodeItems = mOrder.getSentbackCodeItems();

        if (shortPickedCodeItems != null) {
            for (ShortPickedCode shortPickedCode : shortPickedCodeItems) {
                shortPickedcodes.add(shortPickedCode.DropdownText);
            }
        }
    }

    // New adapters are built on every refresh and the old ones are dropped. addOutOfStockItem,
    // removeSubstituteItem and the other item methods therefore always act on the most recent
    // lists.
    mKitAdapter = new KitsAdapter(getActivity(), R.layout.kit_list_item, kitItems);
    mListKits.setAdapter(mKitAdapter);

    mSparesAdapter = new SparesAdapter(getActivity(), R.layout.spare_list_item, spareItems);
    mListSpares.setAdapter(mSparesAdapter);
    
    if (ConfigSettingsManager.getInstance().getPickingSummarySparesEnabled()) {
    	mListSpares.setVisibility(View.VISIBLE);
    }
    else {
    	mListSpares.setVisibility(View.GONE);
    }

    // Both adapters receive the parent activity's selected order as their parent order, which may
    // differ from mOrder until the order spinner listener has updated the selection.
    mOutOfStockAdapter = new OutOfStockAdapter(getActivity(), R.layout.out_of_stock_list_item, outOfStockItems,getParent().getSelectedOrder());
    mListOutOfStocks.setAdapter(mOutOfStockAdapter);

    mSubstituteAdapter = new SubstituteAdapter(getActivity(), R.layout.out_of_stock_list_item, substitutedItems,getParent().getSelectedOrder());
    mListSubstitutes.setAdapter(mSubstituteAdapter);

    // Shown only when the setting is on, at least one item is out of stock, and the fragment is in
    // picking mode. In every other case the previously chosen position remains in
    // mSelectedShortPickedcode.
    if (ConfigSettingsManager.getInstance().getShortPickedCodesEnabled() && outOfStockItems.size() > 0 && mMode == iMODE_PICKING_MODULE) {
        mShortPickedCodesAdapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item,shortPickedcodes);
        mSpinnerShortPickedCodes.setAdapter(mShortPickedCodesAdapter);
        mSpinnerShortPickedCodes.setOnItemSelectedListener(this);
        mSpinnerShortPickedCodes.setVisibility(View.VISIBLE);
        mShortpickLabel.setVisibility(View.VISIBLE);
    } else {
        mSpinnerShortPickedCodes.setVisibility(View.GONE);
        mShortpickLabel.setVisibility(View.GONE);
    }

    if (ConfigSettingsManager.getInstance().getCourierForPickingEnabled() && mMode == iMODE_PICKING_MODULE) {

        final ApplicationData appData = (((ScannerSettingsApplication) getActivity().getApplicationContext()).getAppData());
        mCouriersAdapter = new ArrayAdapter<String>(this.getActivity(),
                         android.R.layout.simple_spinner_item, appData.getCouriers());
        mSpinnerCouriers.setAdapter(mCouriersAdapter);
        mSpinnerCouriers.setVisibility(View.VISIBLE);
        mCouriersLabel.setVisibility(View.VISIBLE);

        mAddCourierPackagingButton.setVisibility(View.VISIBLE);
        // The button always opens the packaging screen (forceOpen true), even if packaging was
        // already marked as entered.
        mAddCourierPackagingButton.setOnClickListener(new OnClickListener() {

          public void onClick(View v) {
            openCourierPackingDetailsActivity(true);
          }
        });

        // A selection sets the order's courier and dispatch info to the same text. When that
        // courier requires packaging, the packaging button is shown and the packaging screen is
        // opened, but only if the preferences do not already mark packaging as entered; otherwise
        // the button is hidden.
        mSpinnerCouriers.setOnItemSelectedListener(new OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position,
                         long id) {

             String item = (String)parent.getItemAtPosition(position);

             if (item != null) {

                mOrder.setCourier(item);
                mOrder.setDispatchInfo(item);

                boolean courierRequirePackaging = appData.getCourrierRequirePacking(item);

                if (courierRequirePackaging) {
                  mAddCourierPackagingButton.setVisibility(View.VISIBLE);
                  openCourierPackingDetailsActivity(false);
                } else {
                  mAddCourierPackagingButton.setVisibility(View.GONE);
                }

              } else {
                mOrder.setCourier("");
              }

          }

          @Override
          public void onNothingSelected( AdapterView<?> arg0) {
          }
        });

        // Restores a courier previously stored on the order by copying dispatch info into courier
        // and selecting its position. The selection call can fire the listener above, which writes
        // the same text back.
        if (mOrder.getDispatchInfo() != null && mOrder.getDispatchInfo().length() >0) {
          mOrder.setCourier(mOrder.getDispatchInfo());
          int courierPosition = appData.getCourierPosition(mOrder.getCourier());
          mSpinnerCouriers.setSelection(courierPosition, true);
        }

    } else {
        mSpinnerCouriers.setVisibility(View.GONE);
        mCouriersLabel.setVisibility(View.GONE);
        mAddCourierPackagingButton.setVisibility(View.GONE);
    }

    // Setup the courier service dropdown
    mSpinnerCourierService = (Spinner) getView().findViewById(R.id.summary_fragment_courier_service_spinner);
    if (ConfigSettingsManager.getInstance().getCourierServiceForPickingEnabled() && mMode == iMODE_PICKING_MODULE) {
        LinearLayout courierServiceLayout = (LinearLayout) getView().findViewById(R.id.summary_fragment_courier_service_layout);
        courierServiceLayout.setVisibility(View.VISIBLE);

        final ApplicationData appData = (((ScannerSettingsApplication) getActivity().getApplicationContext()).getAppData());
        mCourierServiceAdapter = new ArrayAdapter<String>(this.getActivity(),
                         android.R.layout.simple_spinner_item, appData.getCourierServices());
        mSpinnerCourierService.setAdapter(mCourierServiceAdapter);
        mSpinnerCourierService.setOnItemSelectedListener(new OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position,
                         long id) {

            String item = (String)parent.getItemAtPosition(position);

            // The "N/A" entry and a null item both leave the order with an empty courier service.
            if (item != null && !item.equals("N/A")) {
                mOrder.setCourierService(item);
            }
            else {
                 mOrder.setCourierService("");
            }
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {
              // do nothing
          }
        });

        // Only a non-empty stored service is restored; otherwise the spinner keeps whatever
        // selection its adapter gives it.
        String courierService = mOrder.getCourierService();
        if (courierService != null && courierService.length() > 0) {

            int position = appData.getCourierServicePosition(courierService);
            mSpinnerCourierService.setSelection(position, true);
        }
    }
    else {
        LinearLayout courierServiceLayout = (LinearLayout) getView().findViewById(R.id.summary_fragment_courier_service_layout);
        courierServiceLayout.setVisibility(View.GONE);
    }

    // Show the freight rule
    mFreightRuleLabel = (TextView) getView().findViewById(R.id.summary_fragment_freight_rule_label);
    mFreightRuleValue = (TextView) getView().findViewById(R.id.summary_fragment_freight_rule_value);
    if (ConfigSettingsManager.getInstance().getShowFreightRuleEnabled() && mMode == iMODE_PICKING_MODULE) {

        // The freight rule is display-only; nothing on this screen writes it back to the order.
        mFreightRuleValue.setText(mOrder.getFreightRule());
        mFreightRuleLabel.setVisibility(View.VISIBLE);
        mFreightRuleValue.setVisibility(View.VISIBLE);
    }
    else {
        mFreightRuleLabel.setVisibility(View.GONE);
        mFreightRuleValue.setVisibility(View.GONE);
    }

    TextView freightPriceLabel = (TextView) getView().findViewById(R.id.summary_fragment_freight_price_label);
    mFreightPriceValue = (EditText) getView().findViewById(R.id.summary_fragment_freight_price_value);
    // On the Done action, an empty field stores 0.0 and any other text goes through
    // Double.parseDouble. Example: "12.50" stores 12.5. The soft keyboard is then hidden, and
    // returning true consumes the action. Other actions return false and are handled by default
    // processing.
    mFreightPriceValue.setOnEditorActionListener(new OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId,
          KeyEvent event) {
          if (actionId == EditorInfo.IME_ACTION_DONE) {

            String value = mFreightPriceValue.getText().toString();
            if (value.length() == 0) {
              mOrder.setFreightPrice(0.0);
            }
            else {
              double price = Double.parseDouble(value);
              mOrder.setFreightPrice(price);
            }

            InputMethodManager inputManager =
                  (InputMethodManager) getActivity().
                  getSystemService(Context.INPUT_METHOD_SERVICE);

            View view = getActivity().getCurrentFocus();
            if (view != null) {
              IBinder binder = view.getWindowToken();
              if (binder != null) {
                inputManager.hideSoftInputFromWindow(binder,
                InputMethodManager.HIDE_NOT_ALWAYS);
              }
            }

            return true;
          }

          return false;
        }


    });

    // Losing focus saves the price the same way, so the value reaches the order even if the user
    // never presses Done.
    mFreightPriceValue.setOnFocusChangeListener(new OnFocusChangeListener()
    {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          String value = mFreightPriceValue.getText().toString();

          if (value.length() == 0) {
              mOrder.setFreightPrice(0.0);
          }
          else {
            double price = Double.parseDouble(value);
            mOrder.setFreightPrice(price);
          }

        }
      }

    });

    TextView freightPriceMultiplierLabel = (TextView) getView().findViewById(R.id.summary_fragment_freight_multiplier_label);
    mFreightPriceMultiplier = (EditText) getView().findViewById(R.id.summary_fragment_freight_multiplier_value);
    
    if (ConfigSettingsManager.getInstance().getShowFreightMultiplier() && mMode == iMODE_PICKING_MODULE) {

      freightPriceMultiplierLabel.setVisibility(View.VISIBLE);
      mFreightPriceMultiplier.setVisibility(View.VISIBLE);
      // Prefills the multiplier from the order. Edits are saved on Done or Next and on focus loss;
      // an empty field means 1, and anything else goes through Integer.parseInt.
      mFreightPriceMultiplier.setText(String.valueOf(mOrder.getFreightMultiplier()));

      mFreightPriceMultiplier.setOnEditorActionListener(new OnEditorActionListener() {  
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
              // Hide keyboard
              InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
              View view = getActivity().getCurrentFocus();
              if (view != null) {
                IBinder binder = view.getWindowToken();
                if (binder != null) {
                  inputManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
                }
              }
              
              // Read after the keyboard is hidden, so the stored multiplier is the text as it
              // stands when the action fires.
              String value = mFreightPriceMultiplier.getText().toString();

              if (value.length() == 0) {
                mOrder.setFreightMultiplier(1);
              }
              else {
                int price = Integer.parseInt(value);
                mOrder.setFreightMultiplier(price);
              }

              return true;
            }

            return false;
          }


      });

      mFreightPriceMultiplier.setOnFocusChangeListener(new OnFocusChangeListener()
      {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if (!hasFocus) {
                String value = mFreightPriceMultiplier.getText().toString();

                if (value.length() == 0) {
                   mOrder.setFreightMultiplier(1);
                }
                else {
                   int price = Integer.parseInt(value);
                  mOrder.setFreightMultiplier(price);
                }
            }
         }

      });
    }
    else {
    	
      freightPriceMultiplierLabel.setVisibility(View.GONE);
      mFreightPriceMultiplier.setVisibility(View.GONE);
      
      // Set Freight Multiplier to default - 1
      mOrder.setFreightMultiplier(1);
    }

    // Can we add the freight dropdown?
    if (ConfigSettingsManager.getInstance().getFreightForPickingEnabled() && mMode == iMODE_PICKING_MODULE && this.userCanAddFreight()) {

      final ApplicationData appData = (((ScannerSettingsApplication) getActivity().getApplicationContext()).getAppData());
      mFreightAdapter = new ArrayAdapter<String>(this.getActivity(), R.layout.spinner_item, appData.getFreightChargesStockcodeList());
      mSpinnerFreight.setAdapter(mFreightAdapter);
      mSpinnerFreight.setVisibility(View.VISIBLE);
      mFreightLabel.setVisibility(View.VISIBLE);

      mSpinnerFreight.setOnItemSelectedListener(new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

           String item = (String)parent.getItemAtPosition(position);

           if (item != null && !item.equals("N/A")) {
        	   
               // Spinner entries are formatted strings, so the stockcode is extracted from the
               // text before being stored on the order.
               String stockcode = appData.getFreightStockcodeFromFormattedString(item);
               mOrder.setFreightStockcode(stockcode);
               // if not initializing or come back from CourierPackingDetail activity
               if (mFreightSpinnerFlag == false) {
               if (mAppData.getFreightStockcodePrice(stockcode) != -1)
               {
                 mFreightPriceValue.setText(mAppData.getFreightStockcodePrice(stockcode) + "");
                 mOrder.setFreightPrice(mAppData.getFreightStockcodePrice(stockcode));
               }
               else
               {
                 mFreightPriceValue.setText("");
             mOrder.setFreightPrice(0.0);  
               }
               }

               // Cleared after any real stockcode selection, so only the first selection following
               // a restore keeps the saved price.
               mFreightSpinnerFlag = false;

               mFreightPriceValue.setEnabled(true);
            }
            else {
               // "N/A" or no item clears the stockcode and price and disables manual price entry.
               mOrder.setFreightStockcode("");
               mFreightPriceValue.setText("");
               mOrder.setFreightPrice(0.0);  
               mFreightPriceValue.setEnabled(false);
            }
        }

        @Override
        public void onNothingSelected( AdapterView<?> arg0) {
        }
      });

      String freightStockcode = mOrder.getFreightStockcode();

      // A stored stockcode other than "N/A" is re-selected, and the order's saved price is
      // displayed. The flag stops the selection callback from replacing that price.
      if (freightStockcode != null && freightStockcode.length() >0 && !freightStockcode.equals("N/A")) {

        // activity navigate to this tab again and selection won't change
        // do not modify freight price
       mFreightSpinnerFlag = true;

        int freightStockcodePosition = appData.getFreightStockcodePosition(freightStockcode);
        mSpinnerFreight.setSelection(freightStockcodePosition, true);

        mFreightPriceValue.setText(mOrder.getFreightPrice() + "");
        mFreightPriceValue.setEnabled(true);
      }
      else {
        mFreightPriceValue.setText("");
        mFreightPriceValue.setEnabled(false);
      }
    } else {
      // The price label and field are hidden together with the dropdown. The freight check in
      // canSubmit still runs when the freight setting is on.
      mSpinnerFreight.setVisibility(View.GONE);
      mFreightLabel.setVisibility(View.GONE);
      freightPriceLabel.setVisibility(View.GONE);
      mFreightPriceValue.setVisibility(View.GONE);
    }

    if (ConfigSettingsManager.getInstance().getConNoteForPickingEnabled() && mMode == iMODE_PICKING_MODULE) {

        // The con note, note and net weight fields are prefilled from the order. Their edited
        // values are copied back into the order by canSubmit, and the note also through its editor
        // listener.
        mConNoteEditText.setText(mOrder.getConNote());
        mConNoteEditText.setVisibility(View.VISIBLE);
        mConNoteLabel.setVisibility(View.VISIBLE);
    } else {
        mConNoteEditText.setVisibility(View.GONE);
        mConNoteLabel.setVisibility(View.GONE);
    }

    if (ConfigSettingsManager.getInstance().getNoteForPickingEnabled() && mMode == iMODE_PICKING_MODULE) {

        mNotesEditText.setText(mOrder.getNote());
        mNotesEditText.setVisibility(View.VISIBLE);
        mNotesLabel.setVisibility(View.VISIBLE);
    } else {
        mNotesEditText.setVisibility(View.GONE);
        mNotesLabel.setVisibility(View.GONE);
    }

    if (ConfigSettingsManager.getInstance().getNetWeightForPickingEnabled() && mMode == iMODE_PICKING_MODULE) {

        mWeightDimsEditText.setText(mOrder.getNetWeight());
        mWeightDimsEditText.setVisibility(View.VISIBLE);
        mWeightDimsLabel.setVisibility(View.VISIBLE);
    } else {
        mWeightDimsEditText.setVisibility(View.GONE);
        mWeightDimsLabel.setVisibility(View.GONE);
    }

    // References to all other text views
    TextView orderNumber = (TextView) getView().findViewById(R.id.order_number);
    TextView deliveryAddress = (TextView) getView().findViewById(R.id.delivery_address);
    TextView shipViaAddressLabel = (TextView) getView().findViewById(R.id.ship_via_address_label);
    TextView shipViaAddress= (TextView) getView().findViewById(R.id.ship_via_address);
    TextView status = (TextView) getView().findViewById(R.id.status);
    TextView totalOutOfStock  = (TextView) getView().findViewById(R.id.total_out_of_stock);
    TextView totalSubstituted  = (TextView) getView().findViewById(R.id.total_substituted);
    TextView totalPicked  = (TextView) getView().findViewById(R.id.total_picked);
    TextView totalOrdered = (TextView) getView().findViewById(R.id.total_ordered);

    TextView unPickedLocation = (TextView) getView().findViewById(R.id.picking_summary_unpicked_locations_txt);
    TextView pickedLocation = (TextView)getView().findViewById(R.id.picking_summary_picked_locations_txt);

    // Lists unpicked items held in other locations; this is skipped in transfer mode. Example: two
    // entries with 3 and 1 unpicked items produce the heading followed by two lines, each reading
    // the location's text, then ": 3 item(s)" and ": 1 item(s)".
    if (mOrder.getUnpickedLocationsList().size() != 0 && mMode !=iMODE_TRANSFER_MODULE){

        unPickedLocation.setVisibility(View.VISIBLE);

        String theText = "Unpicked item(s) for this order were found in different locations: ";

        for(LocationOrderInfo info: mOrder.getUnpickedLocationsList())
        {
            theText = theText + "\n" + info.Location.toString() + ": " + info.LocationOrderUnpickedItems + " item(s)";
        }

        unPickedLocation.setText(theText);

    } else
        unPickedLocation.setVisibility(View.GONE);

    if (mOrder.getPickedLocationsList().size() != 0 && mMode !=iMODE_TRANSFER_MODULE){

        pickedLocation.setVisibility(View.VISIBLE);

        String theText = "Picked item(s) for this order were found in different locations: ";

        for(LocationOrderInfo info: mOrder.getPickedLocationsList())
        {
            // The picked count is derived as total items minus unpicked items for that location.
            // Example: 10 items with 4 still unpicked shows "6 item(s)".
            theText = theText + "\n" + info.Location.toString() + ": " + (info.LocationOrderNumOfItems - info.LocationOrderUnpickedItems) + " item(s)";
        }

        pickedLocation.setText(theText);
    } else
        pickedLocation.setVisibility(View.GONE);

    orderNumber.setText(Integer.toString(mOrder.getBackEndId()));

    TextView customerNumber = (TextView) getView().findViewById(R.id.customer_name);
    if (customerNumber != null) {
      Customer customer = mOrder.getCustomer();
      if (customer != null) {
          // Shown as the customer's back-end id, a dot and the name. It is skipped when the layout
          // has no such view or the order has no customer.
          customerNumber.setText(customer.getBackEndId() + ". " + customer.getName());
      }
    }

    TextView salesPerson = (TextView) getView().findViewById(R.id.picking_sales_person);
    if (salesPerson != null) {
       salesPerson.setText(mOrder.SalesPerson);
    }

    // Each of the three custom fields works the same way. A non-empty configured label is shown
    // with a trailing colon next to the order's matching custom value; a missing or empty label
    // hides that row's layout.
    String summaryLabel = ConfigSettingsManager.getInstance().getStringSetting("PICKING_SUMMARY_CUSTOM_FIELD_LABEL");

    if (summaryLabel!=null && summaryLabel.length() > 0){

        TextView summaryLabelView = (TextView) getView().findViewById(R.id.picking_summary_custom_label);
        if (summaryLabelView != null)
            summaryLabelView.setText(summaryLabel + ":");


        TextView summaryLabelField = (TextView) getView().findViewById(R.id.picking_summary_custom_field);
        if (summaryLabelField!=null)
            summaryLabelField.setText(mOrder.getSummaryCustomField());
    } else{

        LinearLayout customLayout = (LinearLayout) getView().findViewById(R.id.picking_summary_custom_layout);
        if (customLayout!=null)
            customLayout.setVisibility(View.GONE);

    }

    String summaryLabel2 = ConfigSettingsManager.getInstance().getStringSetting("PICKING_SUMMARY_CUSTOM_FIELD_2_LABEL");

    if (summaryLabel2!=null && summaryLabel2.length() > 0){

        TextView summaryLabelView = (TextView) getView().findViewById(R.id.picking_summary_custom__2_label);
        if (summaryLabelView != null)
            summaryLabelView.setText(summaryLabel2 + ":");

        TextView summaryLabelField = (TextView) getView().findViewById(R.id.picking_summary_custom_2_field);
        if (summaryLabelField!=null)
            summaryLabelField.setText(mOrder.getSummaryCustomField2());
    } else{

        LinearLayout customLayout = (LinearLayout) getView().findViewById(R.id.picking_summary_custom_2_layout);
        if (customLayout!=null)
            customLayout.setVisibility(View.GONE);
    }

    String summaryLabel3 = ConfigSettingsManager.getInstance().getStringSetting("PICKING_SUMMARY_CUSTOM_FIELD_3_LABEL");

    if (summaryLabel3!=null && summaryLabel3.length() > 0){

        TextView summaryLabelView = (TextView) getView().findViewById(R.id.picking_summary_custom__3_label);
        if (summaryLabelView != null)
            summaryLabelView.setText(summaryLabel3 + ":");

        TextView summaryLabelField = (TextView) getView().findViewById(R.id.picking_summary_custom_3_field);
        if (summaryLabelField!=null)
            summaryLabelField.setText(mOrder.getSummaryCustomField3());
    } else{

        LinearLayout customLayout = (LinearLayout) getView().findViewById(R.id.picking_summary_custom_3_layout);
        if (customLayout!=null)
            customLayout.setVisibility(View.GONE);
    }

    // The delivery address is only shown in picking mode; in transfer mode its view is hidden.
    if (mMode == iMODE_PICKING_MODULE) {
      deliveryAddress.setText(mOrder.getDeliveryAddress());
    } else {
      deliveryAddress.setVisibility(View.GONE);
    }

    String statusStr = mOrder.getStatus().toString();
    // Back orders get " (Back Order)" appended to the status text.
    if (mOrder.isBackOrder()) {
      statusStr += " (Back Order)";
    }

    status.setText(statusStr);

    // Hidden first and shown again only when the setting is on in picking mode, so a refresh after
    // the setting turns off hides the address.
    shipViaAddress.setVisibility(View.GONE);
    shipViaAddressLabel.setVisibility(View.GONE);

    if (ConfigSettingsManager.getInstance().getEnabledShipViaAddress() && mMode == iMODE_PICKING_MODULE) {
      shipViaAddress.setVisibility(View.VISIBLE);
      shipViaAddressLabel.setVisibility(View.VISIBLE);
      shipViaAddress.setText(mOrder.getShipViaAddress());
    }

    totalOutOfStock.setText(mOrder.getTotalOutOfStocked());
    totalSubstituted.setText(mOrder.getTotalSubstituted());
    totalPicked.setText(mOrder.getTotalPicked());
    totalOrdered.setText(mOrder.getTotalOrdered());

    TextView outOfStockHeader = (TextView) getView().findViewById(R.id.list_out_of_stock_header);

    // The out-of-stock and substitute headers become INVISIBLE and keep their space when empty,
    // while the kit and spares headers below become GONE and collapse.
    if (mOutOfStockAdapter.getCount() > 0) {
       outOfStockHeader.setVisibility(View.VISIBLE);
    } else {
       outOfStockHeader.setVisibility(View.INVISIBLE);
    }

    TextView substituteHeader = (TextView) getView().findViewById(R.id.list_substitute_header);

    if (mSubstituteAdapter.getCount() > 0 && mMode == iMODE_PICKING_MODULE) {
       substituteHeader.setVisibility(View.VISIBLE);
    } else {
       substituteHeader.setVisibility(View.INVISIBLE);
    }

    TextView kitHeader = (TextView) getView().findViewById(R.id.list_kit_header);
    if (mKitAdapter.getCount() > 0) {
      kitHeader.setVisibility(View.VISIBLE);
    } else {
      kitHeader.setVisibility(View.GONE);
    }

    TextView sparesHeader = (TextView) getView().findViewById(R.id.list_spares_header);
    if (mSparesAdapter.getCount() > 0 && ConfigSettingsManager.getInstance().getPickingSummarySparesEnabled()) {
    	sparesHeader.setVisibility(View.VISIBLE);
    } else {
    	sparesHeader.setVisibility(View.GONE);
    }

    mTxtTotalWeight = (EditText) getView().findViewById(R.id.total_weight);

    if (mTxtTotalWeight != null) {
      // The weight setting is an option value. In checkTotalWeight, 1 means a weight is required,
      // 2 means it is optional, and any value above 0 shows the field.
      if (ConfigSettingsManager.getInstance().getPickingSummaryExtraFieldWeightEnabled() > 0) {
        LinearLayout totalWeightLayout = (LinearLayout) getView().findViewById(R.id.total_weight_layout);
        if (totalWeightLayout != null) {
          totalWeightLayout.setVisibility(View.VISIBLE);
        }

        mTxtTotalWeight.setVisibility(View.VISIBLE);

        // A total is derived from picked item weights only when the order has none yet and its
        // picked items carry weights. Once set, it is never recomputed here, so later picks do not
        // change it.
        if (mOrder.getTotalWeight() == null && mOrder.isPickedItemsHaveWeights() == true) {
          double total = mOrder.getPickedItemsWeight();
          mOrder.setTotalWeight(total);
        }

        Double totalWeight = mOrder.getTotalWeight();
        if (totalWeight != null) {
          mTxtTotalWeight.setText(totalWeight.toString());
        }
        else {
          mTxtTotalWeight.setText("");
        }

        mTxtTotalWeight.setOnEditorActionListener(new OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView v, int actionId,
              KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {

              // On Done the typed weight is stored through updateTotalWeight, which ignores empty
              // and negative entries.
              updateTotalWeight();

              InputMethodManager inputManager =
                      (InputMethodManager) getActivity().
                      getSystemService(Context.INPUT_METHOD_SERVICE);

              View view = getActivity().getCurrentFocus();
              if (view != null) {
                IBinder binder = view.getWindowToken();
                if (binder != null) {
                  inputManager.hideSoftInputFromWindow(binder,
                  InputMethodManager.HIDE_NOT_ALWAYS);
                }
              }

              return true;
            }

            return false;
          }
        });
      }
      else {
        LinearLayout totalWeightLayout = (LinearLayout) getView().findViewById(R.id.total_weight_layout);
        if (totalWeightLayout != null) {
          totalWeightLayout.setVisibility(View.GONE);
        }

        mTxtTotalWeight.setVisibility(View.GONE);
      }
    }

    // Called after all four adapters are attached, so it works on the lists' current rows.
    ListViewUtility.setListViewHeightBasedOnChildren(mListOutOfStocks);
    ListViewUtility.setListViewHeightBasedOnChildren(mListSubstitutes);
    ListViewUtility.setListViewHeightBasedOnChildren(mListKits);
    ListViewUtility.setListViewHeightBasedOnChildren(mListSpares);

    final Button submitForCheckButton = (Button) getView().findViewById(R.id.submit_for_check_button);
    final Button submitForInvoiceButton = (Button) getView().findViewById(R.id.submit_for_invoice_button);
    final Button addFreightButton  = (Button) getView().findViewById(R.id.add_freight_button);

    TextView lblLocationSpinner = (TextView) getView().findViewById(R.id.summary_fragment_location_spinner_label);
    mLocationSpinner = (Spinner) getView().findViewById(R.id.summary_fragment_location_spinner);

    // Check enabled / mode for add freight button
    if (!ConfigSettingsManager.getInstance().getMilsonsScanPackEnabled() || mMode == iMODE_TRANSFER_MODULE) {
      addFreightButton.setVisibility(View.GONE);
    }

    if (mMode == iMODE_TRANSFER_MODULE) {
      // Builds the destination choices: "N/A" first, then every configured location except the
      // current rack location. Example: locations with ids 1, 2 and 3 and a rack id of 2 give
      // "N/A" plus the texts of locations 1 and 3.
      SortedArrayList<String> destinationLoactions = new SortedArrayList<String>();
      mLocations = ConfigSettingsManager.getInstance().getLocations();

      int rackLocationId = ((PickingSystemPickingActivity) getActivity()).getLocationId();

      destinationLoactions.add("N/A");

      for(Location location: mLocations) {
        if (location.Id != rackLocationId) {
          destinationLoactions.add(location.toString());
        }
      }

      lblLocationSpinner.setVisibility(View.VISIBLE);
      mLocationSpinner.setVisibility(View.VISIBLE);

      mDestinationLocationAdapter = new ArrayAdapter<String>(this.getActivity(), R.layout.spinner_item, destinationLoactions);
      mLocationSpinner.setAdapter(mDestinationLocationAdapter);

      mLocationSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                            long id) {

          // Maps the chosen text back to the first location whose text matches. Choosing "N/A"
          // matches nothing and leaves the destination unchanged; canSubmit then rejects it.
          String selectedLocation = mLocationSpinner.getSelectedItem().toString();

          for (int i = 0; i < mLocations.size(); i++) {
              if (mLocations.get(i).toString().equals(selectedLocation)) {
                mOrder.setDestinationLocation(mLocations.get(i).Id);
                break;
              }
          }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
      });

      // Copy the destination location from the Order
      if (mOrder.getDestinationLocation() > 0) {
        for (int i = 0; i < mLocations.size(); i++ ) {
          if (mLocations.get(i).Id == mOrder.getDestinationLocation()) {
            // The spinner list starts with "N/A" and skips the current location
            int position = mDestinationLocationAdapter.getPosition(mLocations.get(i).toString());
            if (position >= 0) {
              mLocationSpinner.setSelection(position, true);
            }
            break;
          }
        }
      }

      // Ensure the correct button is enabled
      submitForCheckButton.setVisibility(View.GONE);
      submitForInvoiceButton.setVisibility(View.VISIBLE);
      submitForInvoiceButton.setText("SUBMIT TRANSFER");
      submitForInvoiceButton.setEnabled(true);

      submitForInvoiceButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          // The order to submit is taken from the order spinner's text, not from mOrder. It is
          // made the activity's selected order before the transfer submit.
          int orderId = Integer.parseInt(mSpinnerOrderNumbers.getSelectedItem().toString());
          ((PickingSystemPickingActivity) getActivity()).setSelectedOrder(orderId);
          doSubmitForSalesOrderTransfer();
        }
      });
    }
    else {
      // Ensure the correct button is enabled
      submitForCheckButton.setVisibility(View.VISIBLE);
      submitForInvoiceButton.setVisibility(View.VISIBLE);
      // Both buttons start disabled on every refresh. The role and status rules below then enable
      // them.
      submitForCheckButton.setEnabled(false);
      submitForInvoiceButton.setEnabled(false);

      submitForCheckButton.setText(getResources().getString(R.string.submit_for_check_button));
      checkingButtonSubmitType = CHECKING_BUTTON_SUBMIT_TYPE_FOR_CHECK;

      submitForCheckButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          submitType = checkingButtonSubmitType;
          doSubmitForCheckButton();
        }
      });

      addFreightButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          doAddFreightButton();
        }
      });

      submitForInvoiceButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          int orderId = Integer.parseInt(mSpinnerOrderNumbers.getSelectedItem().toString());
          ((PickingSystemPickingActivity) getActivity()).setSelectedOrder(orderId);
          submitType = SUBMIT_FOR_INVOICE;
          doSubmitForInvoiceButton();
        }
      });

      // With this setting, the invoice button is enabled only when every line in the to-pick list
      // has picked quantity at least equal to ordered quantity. Example: ordered 5 and picked 3
      // disables it. A null item list enables it. The block that follows can still enable it.
      if (ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled()) {

        // Only allow submitting for invoice once all items are picked
        SortedArrayList<OrderItem> orderItems = ((PickingSystemPickingActivity) getActivity()).getToPickFragment().getAdapter().getItems();
        Boolean allItemsPicked = true;

        if (null != orderItems) {

          for (OrderItem tmpItem : orderItems) {
            // check against ordered qty
            if (tmpItem.getPickedQty() < tmpItem.getOrderedQty()) {
              allItemsPicked = false;
              break;
            }
          }

          submitForInvoiceButton.setEnabled(allItemsPicked);

        }
        else {
          submitForInvoiceButton.setEnabled(true);
        }
      }

      // Ensure the correct button is enabled if there are no items in the "to pick" queue
      if (((PickingSystemPickingActivity) getActivity()).getToPickFragment().getLineCount() == 0) {
        // No unpicked items remain in other locations. A PICKING order either goes straight to
        // invoice when checking is disabled (setting value 1), or is offered for check to pickers,
        // with invoice also allowed for users who can pick and check. Any other status lets
        // checkers submit for invoice.
        if (mOrder.getUnpickedLocationsList().size() == 0) {
          if (mOrder.getStatus().equals(Order.PickingStatusEnum.PICKING)) {
            if (ConfigSettingsManager.getInstance().getPickingDisableChecking() == 1) {
              submitForInvoiceButton.setEnabled(true);
            }
            else {
              if (mUser.UserRole.CanPick || mUser.UserRole.CanPickAndCheck) {
                submitForCheckButton.setText(getResources().getString(R.string.submit_for_check_button));
                submitForCheckButton.setEnabled(true);
              }

              if (mUser.UserRole.CanPickAndCheck) {
                submitForInvoiceButton.setEnabled(true);
              }
            }
          }
          else {
            if (mUser.UserRole.CanCheck || mUser.UserRole.CanPickAndCheck) {
              submitForInvoiceButton.setEnabled(true);
            }
          }
        }
        else {
          // Unpicked items still sit in other locations. The check button may become a bulk-pick
          // submit, and invoice is allowed only when the location-submit-for-invoice setting is
          // on.
          if (mOrder.getStatus().equals(Order.PickingStatusEnum.PICKING)) {
            if (ConfigSettingsManager.getInstance().getPickingDisableChecking() == 1) {
              submitForCheckButton.setText(getResources().getString(R.string.submit_for_bulkpick_button));
              submitForCheckButton.setEnabled(true);
              checkingButtonSubmitType= CHECKING_BUTTON_SUBMIT_TYPE_BULKPICK; // will be BULKPICK

              if (ConfigSettingsManager.getInstance().getEnablePickingSubmitLocationForInvoice()) {
                submitForInvoiceButton.setEnabled(true);
              }
            }
            else {
              if (mUser.UserRole.CanPick || mUser.UserRole.CanPickAndCheck) {
                submitForCheckButton.setText(getResources().getString(R.string.submit_for_check_button));
                submitForCheckButton.setEnabled(true);
              }

              if (mUser.UserRole.CanPickAndCheck) {
                if (ConfigSettingsManager.getInstance().getEnablePickingSubmitLocationForInvoice()) {
                  submitForInvoiceButton.setEnabled(true);
                }
              }
            }
          }
          else {
            if (mUser.UserRole.CanCheck || mUser.UserRole.CanPickAndCheck) {
              submitForCheckButton.setText(getResources().getString(R.string.submit_for_bulkpick_button));
              submitForCheckButton.setEnabled(true);
              checkingButtonSubmitType = CHECKING_BUTTON_SUBMIT_TYPE_BULKPICK;
              if (ConfigSettingsManager.getInstance().getEnablePickingSubmitLocationForInvoice()) {
                submitForInvoiceButton.setEnabled(true);
              }
            }
          }
        }
      }
    }

    // Show the order narrative at the relevant time
    if (ConfigSettingsManager.getInstance().salesOrderSummaryNarrativesEnabled()
      && ((PickingSystemPickingActivity) getActivity()).isSummaryTabShown()) {
      ((PickingSystemPickingActivity) getActivity()).showOrderNarrativesDialog(mOrder, false);
    }
  }

  /**
   * Fills the blended-picking printer dropdown and keeps mSelectedPrinter and the saved default
   * printer in step with it.
   */
  private void refreshPrintersData(View view) {
    LinearLayout blendedPickingPrinterLayout = (LinearLayout) view.findViewById(R.id.blended_picking_printer_spinner_layout);
    final Spinner spnPrinters = (Spinner) view.findViewById(R.id.blended_picking_printer_spinner);

    if (!ConfigSettingsManager.getInstance().getBlendedPickingPrinterDropdownEnabled()) {
      blendedPickingPrinterLayout.setVisibility(View.GONE);
      return;
    }

    mSelectedPrinter = CommonUtils.getBlendedPickingDefaultPrinter(getActivity());

    int pos = 0, selectedPrinterPos = 0;

    List<String> printerNames = new ArrayList<String>();
    // "Not Selected" sits at position 0, so printer i in the list appears at spinner position i +
    // 1. Example: if the saved default is the second printer, the selection is position 2; with no
    // match it stays at 0.
    printerNames.add("Not Selected");
    pos = 1;

    ArrayList<LocationPrinter> locationPrinters = PrintingUtil.getNormalPrinters(getActivity());
    for (LocationPrinter printer : locationPrinters) {
      printerNames.add(printer.PrinterName);

      if (printer.PrinterName.equals(mSelectedPrinter)) {
        selectedPrinterPos = pos;
      }

      pos++;
    }

    ArrayAdapter<String> printerAdapter = new ArrayAdapter<String>(mParent, R.layout.spinner_item_large , printerNames);
    printerAdapter.setDropDownViewResource(R.layout.spinner_item_large);
    // The adapter is built on the parent activity, so setParent must have run before this point.
    spnPrinters.setAdapter(printerAdapter);
    spnPrinters.setSelection(selectedPrinterPos);

    // Save the selected printer as the default
    spnPrinters.setOnItemSelectedListener(new OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent, View view,
        int position, long id) {

        // Every selection is saved as the new default, including "Not Selected". That text matches
        // no printer, so getSelectedPrinterID then returns -1.
        mSelectedPrinter = (String) spnPrinters.getSelectedItem();
        CommonUtils.saveBlendedPickingDefaultPrinter(getActivity(), mSelectedPrinter);
      }

      @Override
      public void onNothingSelected(AdapterView<?> arg0) {
        // Nothing
      }
    });
  }

  /**
   * Looks up the ID of the printer whose name equals mSelectedPrinter among the current normal
   * printers. It returns -1 when no printer name matches, including when no printer is selected.
   */
  public int getSelectedPrinterID() {
    int printerID = -1;
    ArrayList<LocationPrinter> locationPrinters = PrintingUtil.getNormalPrinters(getActivity());
    for (LocationPrinter printer : locationPrinters) {
      if (printer.PrinterName.equals(mSelectedPrinter)) {
        printerID = printer.ID;
        break;
      }
    }
    return printerID;
  }

  /**
  * Determines whether or not the logged in user can add freight to the order.
  * @return True if the user can add a freight charge.
  */
  private boolean userCanAddFreight() {
    // Setting 1 limits freight to users who can pick, and 2 to users who can check. Any other
    // value allows every user.
    int mAddFreightUserRole = ConfigSettingsManager.getInstance().getFreightForPickingUserRole();

    // Role Id
    // 1 = Picking
    // 2 = Checking
    // else = any user

    switch (mAddFreightUserRole)
    {
      case 1:
        return mUser.UserRole.CanPick;
      case 2:
        return mUser.UserRole.CanCheck;
      default:
        return true;
    }
  }

  /** Handler for add freight button. */
  private void doAddFreightButton()
  {
    // Opens the box-selection screen with the user, a title built from the app title plus "
    // -SCANPACK-", and the order's back-end id.
    String scannerWelcomeMessage = ((ScannerSettingsApplication) getActivity().getApplicationContext()).getAppData().getTitleStr() + " -SCANPACK-";
    Intent intent = new Intent(((ScannerSettingsApplication) getActivity().getApplicationContext()), MilsonsBoxPackingBoxSelectionActivity.class);
    intent.putExtra("user", mUser);
    intent.putExtra("title", scannerWelcomeMessage);
    intent.putExtra("order", mOrder.getBackEndId());
    this.startActivity(intent);
  }

  /** Handler for submitForCheckButton. */
  private void doSubmitForCheckButton()
  {
    if (!this.canSubmit())
    {
      return;
    }

    // Commit the order
    ((PickingSystemPickingActivity) getActivity()).preSubmit(0, 0, 0, 0, submitType, mSelectedShortPickedcode, null);
  }

  /**
  * Reads the order extra picking fields as a PickingSummaryExtraFields object.
  * @return Packaging information entered by the user (cartons, pallets, cube)
  */
  public PickingSummaryExtraFields getPickingSummaryExtraFields() {

    // Be sure to set the values if extra fields have unsubmitted changes
    updateTotalWeight();

    // Get the cube from the UI
    BigDecimal nCube = BigDecimal.valueOf(-1);
    String strCube = mPickingSummaryExtraFieldCubeEditText.getText().toString();
    if ((strCube != null) && (strCube.length() > 0)) {
      nCube = new BigDecimal(strCube);
    }

    // Get the carton count from the UI
    int nNewCartons = -1;
    String cartons = mPickingSummaryExtraFieldCartonsEditText.getText().toString();
    if ((cartons != null) && (cartons.length() > 0)) {
      nNewCartons = Integer.parseInt(cartons);
    }

    // Get the pallet count from the UI
    int nNewPallets = -1;
    String pallets = mPickingSummaryExtraFieldPalletsEditText.getText().toString();
    if ((pallets != null) && (pallets.length() > 0)) {
      nNewPallets = Integer.parseInt(pallets);
    }

    // Send back a value that holds all 3 values
    return new PickingSummaryExtraFields(nCube, nNewCartons, nNewPallets);
  }

  /** Handler for submitForInvoiceButton. */
  private void doSubmitForInvoiceButton()
  {
    if (!this.canSubmit())
    {
      return;
    }

    // Commit the order differently, depending on whether configured to show the packing details dialog
    if (ConfigSettingsManager.getInstance().getPickingShowPackingDetailsDialog())
    {
      PackingDetailsDialog nPackingDetails = PackingDetailsDialog.newInstance(mOrder.getStatus(), submitType, mSelectedShortPickedcode, getPickingSummaryExtraFields());
      nPackingDetails.show(getActivity().getSupportFragmentManager(), "numberDialog");
    }
    else
    {
      ((PickingSystemPickingActivity) getActivity()).preSubmit(0, 0, 0, 0, submitType, mSelectedShortPickedcode, this.getPickingSummaryExtraFields());
    }
  }

  /** Handler for submitForInvoiceButton for sales order transfer. */
  private void doSubmitForSalesOrderTransfer()
  {
    if (!this.canSubmit())
    {
      return;
    }
    ((PickingSystemPickingActivity) getActivity()).doSubmitForSalesOrderTransfer();
  }

  /**
   * Validates in order: courier, con note, note, net weight, freight price, transfer destination
   * and blended containers. It copies each accepted value into the order as a side effect. Most
   * checks run only while ok is still true, so usually the first failure's message is shown. The
   * courier checks and the container check can overwrite an earlier message. The weight check runs
   * last regardless and shows its own alert.
   */
  private boolean canSubmit() {
    boolean ok = true;

    String errorMessage = "";

    // The courier check is skipped when the spinner has one entry or none, so a lone entry never
    // has to be chosen.
    if ((mSpinnerCouriers != null) && (mSpinnerCouriers.getAdapter() != null) && (mSpinnerCouriers.getAdapter().getCount() > 1) && ConfigSettingsManager.getInstance().getCourierForPickingEnabled()) {
      Object couriersSpinnerSelectedItem = mSpinnerCouriers.getSelectedItem();

      if (couriersSpinnerSelectedItem != null) {

        String courier = couriersSpinnerSelectedItem.toString();
        // A visible packaging button with no packing details entered fails validation. A missing
        // courier is checked next and replaces this message.
        if (mAddCourierPackagingButton.getVisibility() == View.VISIBLE && ((PickingSystemPickingActivity) getActivity()).getCourierPackingDetails().size() == 0) {
          errorMessage = "You must enter packaging for this courier";
          ok = false;
        }

        if (courier.length() == 0 || courier.equals("N/A")) {
          ok = false;
          errorMessage = "You must select a courier.";
        } else {
            mOrder.setCourier(courier);
        }
      } else {
        ok = false;
        errorMessage = "You must select a courier.";
      }
    }

    // Show a con note warning
    if (ok && ConfigSettingsManager.getInstance().getConNoteForPickingEnabled()) {

      String conNote = mConNoteEditText.getText().toString();
      // An empty con note fails unless the con note is configured as optional. In that case the
      // empty text is stored on the order.
      if (conNote.length() == 0 && !ConfigSettingsManager.getInstance().getConNoteForPickingOptionalEnabled()) {
        ok = false;
        errorMessage = "You must enter a Con Note #.";
      }
      else {
        mOrder.setConNote(conNote);
      }
    }

    if (ok && ConfigSettingsManager.getInstance().getNoteForPickingEnabled()) {
      // The note itself never blocks submission; it is just copied into the order.
      mOrder.setNote(mNotesEditText.getText().toString());
    }

    // Need if the user press done directly to set note
    mNotesEditText.setOnEditorActionListener(new OnEditorActionListener() {
      // Registered again on every validation, replacing the previous listener. The note also reaches
      // the order through this listener, on Done, Search or Enter; Shift+Enter returns false
      // so the key goes through as normal input.
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent key) {
        if(actionId == EditorInfo.IME_ACTION_SEARCH ||
                  actionId == EditorInfo.IME_ACTION_DONE ||
                  (key != null && key.getAction() == KeyEvent.ACTION_DOWN &&
                  key.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

          if(key!=null && key.isShiftPressed()) {
              return false;
          }else {

            mOrder.setNote(mNotesEditText.getText().toString());
            return true;
          }
          }
        return false;
      }
    });

    // Show a warning if order w/ds not filled
    if (ok && ConfigSettingsManager.getInstance().getNetWeightForPickingEnabled()) {
      String netWeight = mWeightDimsEditText.getText().toString();
      // An empty weights/dimensions field fails only when the setting that enforces it is on;
      // otherwise the empty text is stored.
      if (netWeight.length() == 0 && ConfigSettingsManager.getInstance().getPickingEnforceNetweightFilled()) {
        ok = false;
        errorMessage = "You must enter Order W/D's (Weights / Dimensions).";
      }
      else {
        mOrder.setNetWeight(netWeight);
      }
    }

    // Show a freight warning if applicable
    if (ok && ConfigSettingsManager.getInstance().getFreightForPickingEnabled()) {

      String freightCode = mOrder.getFreightStockcode();

      // A chosen freight stockcode needs a non-empty price field. With no stockcode the price is
      // not checked.
      if (mFreightPriceValue.getText().toString().length() == 0 && freightCode.length() > 0) {
        ok = false;
        errorMessage = "You must enter a value for Freight Price.";
      }
    }

    // Transfers need a real destination. The chosen text is mapped back to a location id the same
    // way the spinner listener does it.
    if (ok && mMode == iMODE_TRANSFER_MODULE) {
      // Check for destination selected
      Object item = mLocationSpinner.getSelectedItem();
      if (item != null) {
        String destination = item.toString();

        if (destination.length() == 0 || destination.equals("N/A")) {
          ok = false;
          errorMessage = "You must select a destination.";
        } else {
          ArrayList<Location> locations = ConfigSettingsManager.getInstance().getLocations();
          for (Location tmpLocation : locations) {
            if (tmpLocation.toString().equals(destination)){
              mOrder.setDestinationLocation(tmpLocation.Id);
              break;
            }
          }
        }
      } else {
        ok = false;
        errorMessage = "You must select a destination.";
      }
    }

    // For blended orders, every container must be closed. This check runs even after an earlier
    // failure and then replaces that failure's message.
    if (((PickingSystemPickingActivity) getActivity()).mBlendedOrderSelected) {
    	if(!((PickingSystemPickingActivity) getActivity()).areAllContainersClosed()) {
    	  ok = false;
          errorMessage = "You must close all containers added to the order.";
        }
      }

    // A single alert is shown for all the checks above.
    if (!ok) {
        CommonUtils.getInstance().showAlert(this.getActivity(), errorMessage);
    }

    // Fail if total weight is invalid
    if (!checkTotalWeight()) {
        ok = false;
    }

    return ok;
  }

  /**
   * Values for submitType and checkingButtonSubmitType: the two checking-button variants and the
   * invoice submit.
   */
  private static final int CHECKING_BUTTON_SUBMIT_TYPE_FOR_CHECK = 0,
                           CHECKING_BUTTON_SUBMIT_TYPE_BULKPICK = 1,
                           SUBMIT_FOR_INVOICE = 2;

  public OutOfStockAdapter getOutOfStockAdapter() {
    return mOutOfStockAdapter;
  }

  public SubstituteAdapter getSubstituteAdapter() {
    return mSubstituteAdapter;
  }

  public void setOrder(Order order) {
    this.mOrder = order;
  }

  public void addOutOfStockItem(OrderItem orderItem) {

    // Before the first refresh there is no adapter and the call does nothing. insertSorted keeps
    // the list in the order that SortedArrayList defines.
    if (mOutOfStockAdapter != null) {
      mOutOfStockAdapter.getItems().insertSorted(orderItem);
      mOutOfStockAdapter.notifyDataSetChanged();
    }
  }

  public void removeOutOfStockItem(OrderItem orderItem) {

    if (mOutOfStockAdapter != null) {
      // Removal goes through the adapter's item list, followed by a notify so the list view
      // redraws.
      mOutOfStockAdapter.getItems().remove(orderItem);
      mOutOfStockAdapter.notifyDataSetChanged();
    }
  }

  public void addSubstituteItem(OrderItem orderItem) {

    if (mSubstituteAdapter != null) {
      mSubstituteAdapter.getItems().insertSorted(orderItem);
      mSubstituteAdapter.notifyDataSetChanged();
    }
  }

  public void removeSubstituteItem(OrderItem orderItem) {

    if (mSubstituteAdapter != null) {
      mSubstituteAdapter.getItems().remove(orderItem);
      mSubstituteAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> arg0) {
    // Position 0 becomes the default when the short-picked spinner loses its selection.
    mSelectedShortPickedcode=0;
  }

  /**
   * Shows out-of-stock lines of the order. A long press on a row starts the contextual action bar,
   * whose reset action moves the item back into picking.
   */
  public class OutOfStockAdapter extends PickingSystemPickingArrayAdapter {

    public OutOfStockAdapter(Context context, int textViewResourceId,
              SortedArrayList<OrderItem> objects, Order parentOrder) {

        super(context, textViewResourceId, objects, parentOrder);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // A new row is inflated on every call and convertView is ignored, so rows are never
      // recycled.
      View v = inflater.inflate(R.layout.out_of_stock_list_item, null);

      v.setOnLongClickListener(new OnItemLongClickListener(position));

      OrderItem order = mItems.get(position);

      // The row keeps its inflated placeholder text when the line or its item is null.
      if (order != null && order.getItem() != null) {

        TextView stockCode = (TextView) v.findViewById(R.id.list_out_of_stock_stockcode);
        TextView qty = (TextView) v.findViewById(R.id.list_out_of_stock_qty);
        TextView description = (TextView) v.findViewById(R.id.list_out_of_stock_description);

        if (stockCode != null) {
           stockCode.setText(order.getItem().getBackEndId());
        }

        if (qty != null) {
          qty.setText(order.getFormattedOutOfStockQty());
        }

        if (description != null) {
          description.setText(order.getItem().getDescription());
        }
      }

      return v;
    }

    /****************************************************************************************
    * This class allows a long click on an order item to be handled.
    * It will highlight the items contents and place the entry into context-menu mode.
    ****************************************************************************************/
    private class OnItemLongClickListener implements OnLongClickListener {

        private int mPosition;

        /**
         * @param position The position of the item.
         */
        OnItemLongClickListener(int position) {
            super();
            mPosition = position;
        }

        @Override
        public boolean onLongClick(View view) {

            // Only one action mode can run at a time across all instances, because mActionMode is
            // static.
            if (mActionMode != null) {
                return false;
            }

            // Marks this row as the expanded item, which the action-mode callback later retrieves
            // through getExpanded.
            setExpanded(mPosition, false);

            mListOutOfStocks.setSelection(mPosition);

            // Start the CAB using the fragment's ActionMode.Callback
            mActionMode = getActivity().startActionMode(mActionModeCallback);

            return true;
        }
    }
  }

  public class SubstituteAdapter extends PickingSystemPickingArrayAdapter {

    public SubstituteAdapter(Context context, int textViewResourceId,
              SortedArrayList<OrderItem> objects, Order parentOrder) {
        super(context, textViewResourceId, objects, parentOrder);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View v = inflater.inflate(R.layout.substitute_list_item, null);

      v.setOnLongClickListener(new OnItemLongClickListener(position));

      OrderItem order = mItems.get(position);

      if (order != null) {

        TextView originalQty = (TextView) v.findViewById(R.id.substitute_list_original_qty);
        TextView originalDescription = (TextView) v.findViewById(R.id.substitute_list_original_description);
        TextView substituteQty = (TextView) v.findViewById(R.id.substitute_list_substitute_qty);
        TextView substituteDescription = (TextView) v.findViewById(R.id.substitute_list_substitute_description);

        if (originalQty != null) {
          originalQty.setText(order.getFormattedOrderedQty());
          // The original quantity and description are struck through so the substitute below reads
          // as their replacement.
          originalQty.setPaintFlags(originalQty.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        if (originalDescription != null) {
           originalDescription.setText(order.getItem().getDescription());
          originalDescription.setPaintFlags(originalDescription.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // In multibin mode the substitute is a separate order line, and its quantity and
        // description are shown only when that line and its item exist. Otherwise the substitute
        // quantity and item are read from the original line.
        if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
          
          if (order.getSubstituteOrderItem() != null &&
              order.getSubstituteOrderItem().getItem() != null) {
          if (substituteQty != null) {
            substituteQty.setText(order.getSubstituteOrderItem().getFormattedOrderedQty());
          }

          if (substituteDescription != null) {
            substituteDescription.setText(order.getSubstituteOrderItem().getItem().getDescription());
          }
          }
        }
        else {
          if (substituteQty != null) {
            substituteQty.setText(order.getFormattedSubsituteQty());
          }

          if (substituteDescription != null) {
            substituteDescription.setText(order.getSubstituteItem().getDescription());
          }
        }
      }

      return v;
    }

    /****************************************************************************************
    * This class allows a long click on an order item to be handled.
    * It will highlight the items contents and place the entry into context-menu mode.
    ****************************************************************************************/
    private class OnItemLongClickListener implements OnLongClickListener {

        private int mPosition;

        /**
         * @param position The position of the item.
         */
        OnItemLongClickListener(int position) {
            super();
            mPosition = position;
        }

        @Override
        public boolean onLongClick(View view) {

            // Same rule as the out-of-stock rows: one action mode at a time.
            if (mActionMode != null) {
                return false;
            }

            setExpanded(mPosition, false);

            mListSubstitutes.setSelection(mPosition);

            // Start the CAB using the fragment's ActionMode.Callback
            mActionMode = getActivity().startActionMode(mActionModeCallback);

            return true;
        }
    }
  }

  /****************************************************************************************
  * This adapter is used to populate the kits list.
  * Each item represents a Kit from a picking list.
  ****************************************************************************************/
  public class KitsAdapter extends ArrayAdapter<Kit> {

    public KitsAdapter(Context context, int resource, ArrayList<Kit> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      
      // Rows are recycled when possible. The container is emptied before refilling, so a recycled
      // row does not keep a previous kit's children.
      if (convertView == null) {
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.kit_list_item, parent, false);
      }
        Kit kit = getItem(position);

        if (kit != null) {

          // Add a layout to hold the header and the items
          LinearLayout kitLayout = (LinearLayout) convertView.findViewById(R.id.list_kit_ll);

          // Remove existing items
          kitLayout.removeAllViews();

          // Add the header to this kit
          LinearLayout kitHeader = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.kit_list_item_header, kitLayout, false);
          TextView kitCode = (TextView) kitHeader.findViewById(R.id.list_kit_kit_code);
          // The kit code comes from the first kit item, so every Kit must hold at least one item.
          kitCode.setText(kit.getKitItems().get(0).getKitCode());
          kitLayout.addView(kitHeader);

          // Add all kit items now
          for (OrderItem item : kit.getKitItems()) {

            LinearLayout kitItem = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.kit_list_item_item, kitLayout, false);
            TextView stockcode = (TextView) kitItem.findViewById(R.id.list_kit_item_stockcode);
            stockcode.setText(item.getItem().getStockCode());

            TextView description = (TextView) kitItem.findViewById(R.id.list_kit_item_description);
            description.setText(item.getItem().getDescription());

            TextView quantity = (TextView) kitItem.findViewById(R.id.list_kit_item_qty);
            // The quantity shown is the picked quantity, not the ordered quantity, formatted with
            // the shared decimal format.
            DecimalFormat decimalFormat = as.getDecimalFormat();
            String formattedQty = decimalFormat.format(item.getPickedQty());
            quantity.setText(formattedQty);
            kitLayout.addView(kitItem);
          }
        }

      return convertView;
    }
  }
  
  /****************************************************************************************
  * This adapter is used to populate the spares list.
  * Each item represents a Spare from a picking list.
  ****************************************************************************************/
  public class SparesAdapter extends ArrayAdapter<Spare> {

    public SparesAdapter(Context context, int resource, ArrayList<Spare> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      
      // Works like the kits adapter without the header: the recycled row is emptied, then one
      // child is added per spare item.
      if (convertView == null) {
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.spare_list_item, parent, false);
      }
        Spare spare = getItem(position);

        if (spare != null) {

          // The layout that holds the items
          LinearLayout sparesLayout = (LinearLayout) convertView.findViewById(R.id.spare_list_ll);

          // Remove existing items
          sparesLayout.removeAllViews();

          // Add all spare items now
          for (OrderItem item : spare.getSpareItems()) {

        	  LinearLayout sparesItem = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.spare_list_item_item, sparesLayout, false);
        	  
            TextView stockcode = (TextView) sparesItem.findViewById(R.id.list_spare_item_stockcode);
            stockcode.setText(item.getItem().getStockCode());

            TextView description = (TextView) sparesItem.findViewById(R.id.list_spare_item_description);
            description.setText(item.getItem().getDescription());

            TextView quantity = (TextView) sparesItem.findViewById(R.id.list_spare_item_qty);
            DecimalFormat decimalFormat = as.getDecimalFormat();
            // As with kits, the quantity shown is the picked quantity.
            String formattedQty = decimalFormat.format(item.getPickedQty());
            quantity.setText(formattedQty);
            
            sparesLayout.addView(sparesItem);
          }
        }

      return convertView;
    }
  }

  /**
   * Assigned in refreshData and hidden there when the sales-person setting asks for it.
   */
  private LinearLayout mSalesPersonContainer;

  /**
   * Copies the typed weight into the order only when the weight option is above 0 and the field is
   * visible. Empty text and negative numbers are ignored. Example: "3.5" stores 3.5, "-2" leaves
   * the stored weight unchanged.
   */
  public void updateTotalWeight() {
    if (ConfigSettingsManager.getInstance().getPickingSummaryExtraFieldWeightEnabled() > 0) {

      if (mTxtTotalWeight != null && mTxtTotalWeight.getVisibility() == View.VISIBLE) {
        String s = mTxtTotalWeight.getText().toString();

        if (s != null && s.length() != 0) {
          Double totalWeight = Double.valueOf(s);
          if (totalWeight != null && !(totalWeight < 0)) {
            mOrder.setTotalWeight(totalWeight);
          }
        }
      }
    }
  }

  /**
   * Option 1 requires a non-negative weight. Option 2 stores a weight only if one is entered and
   * non-negative. Other options pass without storing anything. Example: option 1 with an empty
   * field shows the "enter a value" alert and returns false.
   */
  public boolean checkTotalWeight() {
    boolean isValid = true;
    int option = ConfigSettingsManager.getInstance().getPickingSummaryExtraFieldWeightEnabled();
    String s = "";
    Double totalWeight = 0.0;

    // 1 when a weight has been entered in the visible field
    int visible = 0;

    if (mTxtTotalWeight != null && mTxtTotalWeight.getVisibility() == View.VISIBLE) {
      s = mTxtTotalWeight.getText().toString();
      if (s != null && s.length() > 0) {
        totalWeight = Double.valueOf(s);
        visible = 1;
      }
    }

    // condition must be valid before can submit
    switch (option) {
      case 1:
        // weight is required
        if (visible == 0) {
          CommonUtils.getInstance().showAlert(this.getActivity(), "Please enter a value for the order weight.");
          isValid = false;
        } else if (totalWeight == null || totalWeight < 0) {
          CommonUtils.getInstance().showAlert(this.getActivity(), "Please enter a positive value for the order weight.");
          isValid = false;
        }

        // Under option 1 this is stored even when validation failed, so a blank field leaves 0.0
        // on the order and a negative entry is stored as typed.
        mOrder.setTotalWeight(totalWeight);
        break;
      case 2:
        // weight is optional, only store a valid entry
        if (visible == 1 && totalWeight != null && totalWeight >= 0)
          mOrder.setTotalWeight(totalWeight);
    }

    return isValid;
  }

  /**
   * Opens the packaging screen unless the "CourierInfo" preferences mark packaging as already
   * entered; forceOpen opens it regardless.
   */
  public void openCourierPackingDetailsActivity(boolean forceOpen) {

    SharedPreferences preferences = getActivity().getSharedPreferences("CourierInfo", Context.MODE_PRIVATE);

    boolean courierEntered = preferences.getBoolean("iscouriersentered", false);

    if (!courierEntered || forceOpen) {

      Intent in = new Intent(getActivity(), CourierPackingDetails.class);
      // Passes the courier spinner's position under the "freightSpinnerPosition" key, together
      // with the activity's current packing details list.
      in.putExtra("freightSpinnerPosition",mSpinnerCouriers.getSelectedItemPosition());
      in.putExtra("courierPackingList", ((PickingSystemPickingActivity) getActivity()).getCourierPackingDetails());
      getActivity().startActivityForResult(in,ADD_PACKAGING_RESULT);
    }
  }

  /**
   * Drives the contextual action bar started by a long press on an out-of-stock or substitute row.
   * Its only action resets the expanded item.
   */
  private Callback mActionModeCallback = new Callback() {

    // Called when the action mode is created, startActionMode() was called
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        // We will populate the menu with the context menu
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.summary_menu, menu);
        return true;
    }

    // Called each time ActionMode.invalidate() is called.
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      // Returning false tells the framework the menu was not changed.
      return false;
    }

    // Handle click events for list item editing
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

      if (item.getItemId() == R.id.action_summary_reset_item) {

        // The out-of-stock list is checked first, so if both lists have an expanded item, only the
        // out-of-stock item is reset.
        OrderItem orderItem = mOutOfStockAdapter.getExpanded();

        if (orderItem != null) {
          ((PickingSystemPickingActivity) getActivity()).unOutOfStockItem(orderItem);
        }
        else {
          orderItem = mSubstituteAdapter.getExpanded();
          if (orderItem != null) {
            ((PickingSystemPickingActivity) getActivity()).unSubstituteItem(orderItem);
          }
        }

        // Finishing the mode leads to onDestroyActionMode, which clears the state and rebuilds the
        // summary.
        mode.finish();
        return true;
      }

      return false;
    }

    // Called when the action mode is finished
    @Override
    public void onDestroyActionMode(ActionMode mode) {
      // Clearing the static reference lets long presses start a new action mode again.
      mActionMode = null;
      mOutOfStockAdapter.clearExpanded();
      mSubstituteAdapter.clearExpanded();
      mListOutOfStocks.clearChoices();
      mListSubstitutes.clearChoices();

      // Refresh list view since substituted item has been moved back to 'to pick' fragment
      refreshData();
    }
  };

  /**
   * Fills the scan-pack service dropdown, shown only when the setting is on and a blended order is
   * selected. With an empty service list it returns early and leaves the spinner unpopulated.
   */
  private void refreshServicesData(View view) {
    LinearLayout serviceSpinnerLayout = (LinearLayout) view.findViewById(R.id.summary_fragment_service_spinner_layout);
    final Spinner spnServices = (Spinner) view.findViewById(R.id.summary_fragment_service_spinner);

    if (!ConfigSettingsManager.getInstance().getScanPackServiceDropdownEnabled() || !mParent.mBlendedOrderSelected) {
      serviceSpinnerLayout.setVisibility(View.GONE);
      return;
    }

    if (getParent().getServiceList().size() == 0) {
      return;
    }

    int pos = 0, selectedServicePos = 0;

    List<String> serviceNames = new ArrayList<String>();
    // As with printers, "Not Selected" takes position 0, so service i appears at position i + 1. A
    // previous mSelectedService restores its position, and no match gives 0.
    serviceNames.add("Not Selected");
    pos = 1;

    for (ScanPackService service : getParent().getServiceList()) {
      serviceNames.add(service.Service);

      if (service.Service.equals(mSelectedService)) {
        selectedServicePos = pos;
      }

      pos++;
    }

    ArrayAdapter<String> serviceAdapter = new ArrayAdapter<String>(mParent, R.layout.spinner_item_large, serviceNames);
    serviceAdapter.setDropDownViewResource(R.layout.spinner_item_large);
    spnServices.setAdapter(serviceAdapter);
    spnServices.setSelection(selectedServicePos);

    spnServices.setOnItemSelectedListener(new OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selecting "Not Selected" stores that text, which matches no service, so
        // getSelectedServiceNo then returns 0.
        mSelectedService = (String) spnServices.getSelectedItem();
      }
      @Override
      public void onNothingSelected(AdapterView<?> arg0) {
        // Do nothing
      }
    });
  }

  /**
   * Returns the Seqno of the service whose name equals mSelectedService, or 0 when no service is
   * selected or none matches.
   */
  public int getSelectedServiceNo() {
    int serviceNo = 0;

    for (ScanPackService service : getParent().getServiceList()) {
      if (service.Service.equals(mSelectedService)) {
        serviceNo = service.Seqno;
        break;
      }
    }

    return serviceNo;
  }

  /**
   * Name of the chosen service. It keeps its value across refreshes, so refreshServicesData can
   * restore the selection.
   */
  public String mSelectedService = null;

  /**
   * Name of the chosen printer. refreshPrintersData sets it from the saved default, and selecting
   * in the spinner updates it.
   */
  private String mSelectedPrinter = null;

}
