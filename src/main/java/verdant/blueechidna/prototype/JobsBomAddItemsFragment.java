/*
 * Lets a user add stock items to a job, either from a bill of materials or from a product search,
 * and hands each chosen item to the owning JobsBomMainActivity to pick. A checkbox switches
 * between the two modes. In BOM mode, a spinner filled from the headers request made in onResume
 * selects a BOM; its lines are then fetched and listed with a per-BOM quantity. In search mode,
 * typed text of three or more characters fetches matching stock items. Each server call runs
 * through NetworkComm and lands in an inner listener, which parses the JSON, refills mStockItems
 * and asks the activity to bring pending pick quantities back. setParent must be called before
 * onCreate and onCreateView, and one static progress dialog lets only one request run at a time.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.BaseFragmentActivity.SoundEnum;
import verdant.blueechidna.prototype.DataModels.BOMLine;
import verdant.blueechidna.prototype.DataModels.BillofMaterialsHeader;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel.OrderResponseStatusEnum;
import verdant.blueechidna.prototype.RequestResponseDataModels.JobsGetBOMHeadersResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.JobsGetBOMItemsRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.JobsGetBOMItemsResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.RollingStockItemsRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockItemsResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.NetworkComm.TaskResponseListener;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class JobsBomAddItemsFragment extends Fragment {

	/**
	 * BOM headers from the server. The spinner lists their Billcodes after a "No selection" entry,
	 * so spinner position n matches index n-1 here.
	 */
	private ArrayList<BillofMaterialsHeader> mBOMs = new ArrayList<BillofMaterialsHeader>();
	/**
	 * Raw lines of the BOM currently chosen; replaced by each successful BOM items response and
	 * cleared whenever the mode checkbox changes.
	 */
	private ArrayList<BOMLine> mBOMLines = new ArrayList<BOMLine>();
	/**
	 * Rows shown in the list. After the adapter is built with this list, it is only cleared and
	 * refilled, never reassigned, and changes are followed by notifyDataSetChanged.
	 */
	private ArrayList<StockItemSummary> mStockItems;
	private DefaultHttpClient hc;
	private ApplicationSettings as = ApplicationSettings.Instance();
	private BaseRequestDataModel mBaseRequestDataModel;
	/**
	 * Static, so it is shared by every instance. Each fetch method refuses to start while it is
	 * showing, which makes it a busy flag as well as a dialog.
	 */
	private static ProgressDialog mProgressDialog;
	private BaseFragmentActivity mParent;
	private ListView mListView;
	private JobsBomAddItemsListAdapter mAdapter;
	private CheckBox mBomCheckBox;
	private Spinner mBomSpinner;
	private TextView mBomLabel;
	private TextView mProductLabel;
	private  EditText mProductEditText;
	private  EditText mBomQtyEditText;
	private  TextView mBomQtyLabel;
	private  TextView mQtyLabel;
	private  Button mSearchButton;
	private JobsBomMainActivity mJobsBomMainActivity;
	/**
	 * Remembers the last quantity entered for each BOM name, so choosing a BOM again restores it.
	 * An entry is created with quantity 1 the first time a BOM is selected.
	 */
	public ArrayList<BomQuantity> mBomQuantityList = new  ArrayList<BomQuantity>();

	public class BomQuantity {
		public String BomName;
		public int BomQty;

		public BomQuantity(String _bomName, int _bomQty) {
			BomName = _bomName;
			BomQty = _bomQty;
		}
	}

	/**
	 * Linear search by exact name that returns the first match, or null. The spinner handler adds
	 * an entry only after a null result, which keeps names unique.
	 */
	public BomQuantity getBomByName(String bomName){
		for (final BomQuantity bomqty : mBomQuantityList){
			if (bomqty.BomName.equals(bomName)){
				return bomqty;
			}
		}
		return null;
	}

	
	/**
	 * The parent is also cast to JobsBomMainActivity, so any other activity type throws
	 * ClassCastException here.
	 */
	public void setParent(BaseFragmentActivity parent) {
		mParent = parent;
		mJobsBomMainActivity = ((JobsBomMainActivity) parent);
	}
	
	
	public ArrayList<StockItemSummary> getStockItems() {
		return mStockItems;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mStockItems = new ArrayList<StockItemSummary>();
		
		// With no parent set beforehand, the request model stays null, and every later server call
		// serialises this model.
		if (mParent != null) {

			mBaseRequestDataModel = new BaseRequestDataModel(
					mParent.mUser.UserId,
					Installation.id(mParent.getApplicationContext()));
		}
	}

	@Override
	public void onResume() {
		
		super.onResume();
		
		// Headers are fetched only while the list is empty. A failed or empty response leaves it
		// empty, so the next resume tries again.
		if (mBOMs.size() == 0) {
			getBOMsFromServer();
		}
	}
	
	/**
	 * Returns 0 when the field is empty or not a whole number; for example, both "" and "2.5" give
	 * 0.
	 */
	public int getBomQuantity() {
		
		int bomQty = 0;
		
		try {
			bomQty = Integer.parseInt(mBomQtyEditText.getText().toString());
		} catch (Exception e) {
		
		}
		
		return bomQty;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.jobs_bom_add_items_fragment, container,
				false);

		// Without a parent, the layout is returned with no listeners or adapter attached.
		if (mParent != null) {
			
		
			mProductLabel = (TextView)layout.findViewById(R.id.jobs_bom_add_items_product_label);
			mProductEditText = (EditText)layout.findViewById(R.id.jobs_bom_add_items_product);
			mBomLabel = (TextView)layout.findViewById(R.id.jobs_bom_add_items_bom_label);
			mBomSpinner = (Spinner)layout.findViewById(R.id.jobs_bom_add_items_bom);
			mBomQtyLabel = (TextView)layout.findViewById(R.id.jobs_bom_add_items_bom_qty_label);
			mBomQtyEditText = (EditText) layout.findViewById(R.id.jobs_bom_add_items_bom_qty);
			mBomCheckBox = (CheckBox)layout.findViewById(R.id.jobs_bom_add_items_bom_checkbox);
			mSearchButton = (Button)layout.findViewById(R.id.jobs_bom_add_items_search_button);
			mListView = (ListView)layout.findViewById(R.id.jobs_bom_add_items_list);
			mQtyLabel = (TextView)layout.findViewById(R.id.jobs_bom_add_items_list_header_qty);

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// deal with the user clicking on a stock item picked from the list by the user
					StockItemSummary selectedItem = (StockItemSummary) parent.getItemAtPosition(position);

					// Items picked outside BOM mode are tagged with the activity's non-BOM name
					// rather than a Billcode.
					final String noBomName = mJobsBomMainActivity.mBomNameForNonBomItem;
					String bomCode = noBomName;

					// The list only holds BOM lines after a real BOM is chosen, because choosing
					// position 0 or toggling the mode clears it.
					if (mBomCheckBox.isChecked() &&  mBomSpinner.getSelectedItem() != null){
						bomCode = mBomSpinner.getSelectedItem().toString();
					}

					((JobsBomMainActivity) mParent).doManualPick(selectedItem, bomCode);
				}
				
			});
			
			mAdapter = new JobsBomAddItemsListAdapter(mParent,
						R.layout.multibin_stocktake_select_stock_item, mStockItems);
			mListView.setAdapter(mAdapter);

			mBomCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					// Checking shows the BOM controls and hides product search. The quantity box
					// stays disabled until a real BOM is selected, and the spinner goes back to
					// "No selection".
					if (isChecked) {
			
						mProductLabel.setVisibility(View.GONE);
						mProductEditText.setVisibility(View.GONE);
						mBomLabel.setVisibility(View.VISIBLE);
						mBomSpinner.setVisibility(View.VISIBLE);
						mBomQtyLabel.setVisibility(View.VISIBLE);
						mBomQtyEditText.setVisibility(View.VISIBLE);
						mBomQtyEditText.setEnabled(false);
						mSearchButton.setVisibility(View.INVISIBLE);
						mBomSpinner.setSelection(0);
						mBomQtyEditText.setText("");
					}
					else {
						
						mProductLabel.setVisibility(View.VISIBLE);
						mProductEditText.setVisibility(View.VISIBLE);
						mBomLabel.setVisibility(View.GONE);
						mBomSpinner.setVisibility(View.GONE);
						mBomQtyLabel.setVisibility(View.GONE);
						mBomQtyEditText.setVisibility(View.GONE);
						mSearchButton.setVisibility(View.VISIBLE);		
					}				
					
					// Both modes start from an empty search box and an empty list, so rows from
					// one mode never stay visible in the other.
					mProductEditText.setText("");
					mStockItems.clear();
					mBOMLines.clear();		
					mAdapter.notifyDataSetChanged();
				}
			});
			
			// Setting true and then false makes the listener's last call run the unchecked branch
			// whatever the layout's initial state is, because setting a CheckBox to the value it
			// already has does not call the listener. The fragment therefore opens in search mode.
			mBomCheckBox.setChecked(true);
			mBomCheckBox.setChecked(false);

			mProductEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView store_search_text, int actionId, KeyEvent event) {
		            // Runs a search on a hardware Enter key-down (IME_NULL with a key event) or on
		            // the keyboard's Done or Next action.
		            if ((actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN)
		                || (actionId == EditorInfo.IME_ACTION_DONE)
				        || (actionId == EditorInfo.IME_ACTION_NEXT)) {
		            
		            	InputMethodManager imm = (InputMethodManager) mParent.getSystemService(Context.INPUT_METHOD_SERVICE);
		        		
		        		View v = mParent.getCurrentFocus();
		        		
		        		if (v != null) {
		        			
		        			IBinder ib = v.getWindowToken();
		        			if (ib != null) {
		        				imm.hideSoftInputFromWindow(ib, InputMethodManager.HIDE_NOT_ALWAYS);
		        			}
		        		}
		        		
		        		doSearchButtonOnClick();
		            }
		            // Returns true for every action, so the editor consumes even the ones that
		            // don't search.
		            return true;
		        }
		    });
			
			mBomSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
										
					// ArrayAdapter item ids equal positions, so id 0 is the "No selection" entry
					// and only real BOMs pass.
					if (mBomSpinner.getSelectedItemId() > 0) {
						mBomQtyEditText.setEnabled(true);
                        String bomName = mBomSpinner.getSelectedItem().toString();
                        int defaultBomQty = 1;

						BomQuantity bomQuantityObj = getBomByName(bomName);

                        // First selection of a BOM records it with quantity 1; a later selection
                        // reuses the stored quantity, e.g. 3 entered earlier shows 3 again.
                        if (bomQuantityObj == null){
							bomQuantityObj = new BomQuantity(bomName, defaultBomQty);
							mBomQuantityList.add(bomQuantityObj);
						}
                        else{
							defaultBomQty = bomQuantityObj.BomQty;
						}
						mBomQtyEditText.setText("" + defaultBomQty);

						// Finds the header whose Billcode matches the spinner text and requests
						// its lines. The adapter receives the quantity straight away, before the
						// lines arrive.
						for (BillofMaterialsHeader h: mBOMs) {
							if (h.Billcode.equals(bomName)) {
								
								getBOMLines(h);
                                mAdapter.setBomQty(defaultBomQty);
								break;
							}
						}
					}
					else {

						// "No selection" clears the list and disables the quantity box.
						mBomQtyEditText.setText("");
						mBomQtyEditText.setEnabled(false);
						mStockItems.clear();
						mAdapter.notifyDataSetChanged();
                    }
				}

	            public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			mBomQtyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView store_search_text, int actionId, KeyEvent event) {

		        	try {

		        		// Parsing a non-number, or having no spinner item, throws. The catch below
		        		// then returns false and the keyboard stays open.
		        		int bomQty = Integer.parseInt(mBomQtyEditText.getText().toString());

		        		// Negative values are ignored, e.g. "-1" leaves the stored and displayed
		        		// quantity unchanged, but the keyboard is still hidden and true returned.
		        		if (bomQty >= 0) {
							String bomName = mBomSpinner.getSelectedItem().toString();
							// Only updates an existing entry; entries are created when a BOM is
							// selected, not here.
							for (final BomQuantity bqty : mBomQuantityList){
								if (bqty.BomName.equals(bomName)){
									bqty.BomQty = bomQty;
									break;
								}
							}
							mAdapter.setBomQty(bomQty);
                        }
	            
		            	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		        		
		        		View v = getActivity().getCurrentFocus();
		        		
		        		if (v != null) {
		        			
		        			IBinder ib = v.getWindowToken();
		        			if (ib != null) {
		        				imm.hideSoftInputFromWindow(ib, InputMethodManager.HIDE_NOT_ALWAYS);
		        			}
		        		}
		        		
		            	return true;
		        	} catch (Exception e) {
		        		return false;
		        	}
		        }
		    });

			if (mSearchButton != null) {
				mSearchButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						doSearchButtonOnClick();
					}
				});
			}
		}

		return layout;
	}

	protected JobsBomAddItemsListAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Hides the keyboard first so the alert or progress dialog is not covered.
	 */
	private void doSearchButtonOnClick() {
		InputMethodManager imm = (InputMethodManager) mParent
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		View v = mParent.getCurrentFocus();

		if (v != null) {

			IBinder ib = v.getWindowToken();
			if (ib != null) {
				imm.hideSoftInputFromWindow(ib,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		// Short input is rejected before any request, e.g. "ab" only shows the alert.
		if (mProductEditText.getText().toString().length() < 3) {
			mParent.showAlert("Please enter at least 3 characters of a stock code or item description.");
		}
		else {
			// Text searches pass false, so the listener lists every returned item rather than
			// picking by barcode.
			getNonMultibinStockItems(mProductEditText.getText().toString(), ApplicationSettings.Instance().getLocationId(mParent), false);
		}
	}
	
	public void getBOMsFromServer() {

		// A showing dialog means a request is in flight, so this call returns silently and nothing
		// is fetched.
		if (mProgressDialog == null
				|| mProgressDialog.isShowing() == false) {

			mProgressDialog = ProgressDialog.show(
					mParent, "Please wait...",
					"Fetching bill of materials...", true);

		}
		else {
			return;
		}

		String jsonRequestString = mParent.gson.toJson(this.mBaseRequestDataModel);
		hc = ((ScannerSettingsApplication) mParent
				.getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext bhc = new BasicHttpContext();
		String url = ApplicationSettings.Instance().getServerString() + "RequestBillomatHeadersForJobs/";
		JobsBOMListRequestResponseListener responseListener = new JobsBOMListRequestResponseListener();
		NetworkComm commTask = new NetworkComm(hc, bhc,
				responseListener,  0,
				jsonRequestString, url, "");
		// The call is asynchronous; JobsBOMListRequestResponseListener receives the reply and
		// dismisses the dialog.
		commTask.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}
	
	/**
	 * When fetchOnlyBarcodeMatches is true, the listener treats productStr as a scanned barcode
	 * and picks the match instead of just listing it.
	 */
	public void getNonMultibinStockItems(String productStr, int locationId, boolean fetchOnlyBarcodeMatches) {

		// Same busy check as getBOMsFromServer: a second fetch while one is running is dropped.
		if (mProgressDialog == null
				|| mProgressDialog.isShowing() == false) {

			mProgressDialog = ProgressDialog.show(
					mParent, "Please wait...",
					"Fetching stock items ...", true);

		}
		else {
			return;
		}
		
		RollingStockItemsRequestDataModel rsirdm = new RollingStockItemsRequestDataModel(
				mBaseRequestDataModel, -1, locationId, productStr);

		// Sets FetchLookupItems to true on every stock item request.
		rsirdm.FetchLookupItems = true;

		String jsonRequestString = mParent.gson.toJson(rsirdm);
		hc = ((ScannerSettingsApplication) getActivity()
				.getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext bhc = new BasicHttpContext();
		String url = ApplicationSettings.Instance().getServerString() + "RequestStockItems/";
		NonMultibinStockListRequestResponseListener responseListener = new NonMultibinStockListRequestResponseListener(productStr, fetchOnlyBarcodeMatches);
		NetworkComm commTask = new NetworkComm(hc, bhc,
				responseListener,  0,
				jsonRequestString, url, "");
		
		commTask.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}
	
	/**
	 * Does nothing until onCreateView has created the list. Afterwards, the activity is asked to
	 * push pending quantities back into this fragment.
	 */
	public void populateList() {
				
		if (mListView != null) {
			mJobsBomMainActivity.updateAddItemsFragmentFromPending();
		}
	}
	
	public void getBOMLines(BillofMaterialsHeader bomHeader) {

		// A null header does nothing. A header fetched while another request runs is dropped, and
		// the list keeps the previous rows.
		if (bomHeader != null) {
			if (mProgressDialog == null
					|| mProgressDialog.isShowing() == false) {

				mProgressDialog = ProgressDialog.show(
						mParent, "Please wait...",
						"Fetching bill of materials...", true);

			}
			else {
				return;
			}

			JobsGetBOMItemsRequestDataModel gbirdm = new JobsGetBOMItemsRequestDataModel(
					mBaseRequestDataModel, bomHeader.Billcode, ApplicationSettings.Instance().getLocationId(mParent));

			String jsonRequestString = mParent.gson.toJson(gbirdm);
			hc = ((ScannerSettingsApplication) mParent
					.getApplicationContext()).getAppData().getHTTPClient();
			BasicHttpContext bhc = new BasicHttpContext();
			String url = ApplicationSettings.Instance().getServerString() + "RequestBillomatItemsForJobs/";
			BOMItemsRequestResponseListener responseListener = new BOMItemsRequestResponseListener(bomHeader);
			NetworkComm commTask = new NetworkComm(hc, bhc,
					responseListener,  0,
					jsonRequestString, url, "");
			commTask.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
		}
	}

	/**
	 * Sets each listed row's NewQty from the pending pick with the same StockCode and BomName, or
	 * to 0 if none matches. The same stock code in two BOMs therefore keeps separate quantities,
	 * and a null argument leaves the rows untouched.
	 */
	protected void updateItemsFromPending(ArrayList<StockItemSummary> pendingStockItems) {
		
		if (pendingStockItems != null) {
		
			for (StockItemSummary addItemStockItem : mStockItems) {
				
				Boolean pickedItemFound = false;
				
				for (StockItemSummary pendingStockItem : pendingStockItems) {
					if (addItemStockItem.StockCode.equals(pendingStockItem.StockCode) && addItemStockItem.BomName.equals(pendingStockItem.BomName)) {
						addItemStockItem.NewQty = pendingStockItem.NewQty;				
						pickedItemFound = true;					
						break;
					}
				}
				
				if (pickedItemFound == false) {
					addItemStockItem.NewQty = 0;
				}	
			}
			
			mAdapter.notifyDataSetChanged();
		}		
	}
	
	/**
	 * Scrolls the list to the row for the given item, using the adapter's position lookup.
	 */
	protected void setSelectedStockItem(StockItemSummary selectedStockItem) {
		
		int pos = mAdapter.getPosition(selectedStockItem);
		mListView.setSelection(pos);		
	}
	
	/**
	 * Keeps the header that was requested, so every line built from the reply is tagged with that
	 * header's Billcode as its BomName.
	 */
	public class BOMItemsRequestResponseListener implements TaskResponseListener {

		private BillofMaterialsHeader mBomHeader;
		
		public BOMItemsRequestResponseListener(BillofMaterialsHeader bomHeader) {
			
			mBomHeader = bomHeader;
		}
		
		@Override
		public void onTaskResponse(int responseCode, String jsonResponseString,
				Object argument) {
			
			// With no response text there is nothing to parse, so the dialog is dismissed and the
			// method returns.
			if (jsonResponseString == null) {
				mProgressDialog.dismiss();
				return;
			}
			
			  // This server error text means the result was too large to serialise, so the user is
			  // asked to narrow the query and nothing is parsed.
			  if (jsonResponseString.contains("The length of the string exceeds the value set on the maxJsonLength property")) {          
			    	mProgressDialog.dismiss();          
			    	mParent.showAlert("Too many results found - please narrow the query in EXO");          
			    	return;
			   }
			   
			JobsGetBOMItemsResponseDataModel response = null;
			
			// A parse failure is swallowed and leaves response null, which falls through to the
			// Wi-Fi alert below.
			try {
			
				response = mParent.gson.fromJson(jsonResponseString,
					JobsGetBOMItemsResponseDataModel.class);				
			}
			catch (Exception ex) {
				
			}			
			
			// The dialog is dismissed before any alert, which also frees the busy check for the
			// next request.
			mProgressDialog.dismiss();
			
			if (response != null) {
				
				if (response.Status == OrderResponseStatusEnum.SUCCESS) {
					
					// Both lists are cleared on success before refilling, so a successful reply
					// with no lines leaves them empty.
					mBOMLines.clear();
					mStockItems.clear();
					
					if (response.BOMLines != null) {
						
						mBOMLines.addAll(response.BOMLines);
						
						StockItemSummary si;
						
						// Each BOM line becomes a list row with Qty and NewQty at 0; NewQty is
						// then filled from pending picks by the call after the loop.
						for (BOMLine bomLine : mBOMLines) {
							si = new StockItemSummary();

							si.BOMSeqno = bomLine.Seqno;
							si.StockCode = bomLine.Stockcode;
							si.Qty = 0;
							si.NewQty = 0;
							si.Billcode = bomLine.Billcode;
							si.Status = bomLine.Status;
							si.setDescription( bomLine.Description);
							si.Pack = bomLine.Pack;
							si.BomName = mBomHeader.Billcode;
							si.BinCode = bomLine.Bincode;
							si.BomLineQty = bomLine.Quantity;
							mStockItems.add(si);
						}

						mJobsBomMainActivity.updateAddItemsFragmentFromPending();
					}																
				}
				else {
					
					mParent.showAlert(response.StatusMessage);
				}
			}
			else {		
				mParent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}	
		}
	}

	/**
	 * Handles the BOM headers reply by rebuilding mBOMs and the spinner.
	 */
	public class JobsBOMListRequestResponseListener implements TaskResponseListener {

		@Override
		public void onTaskResponse(int responseCode, String jsonResponseString,
								   Object argument) {


			// Unlike the BOM items listener, this checks for null first. Gson returns null for
			// null input, so a missing reply reaches the Wi-Fi alert.
			if (jsonResponseString != null && jsonResponseString.contains("The length of the string exceeds the value set on the maxJsonLength property")) {
				mProgressDialog.dismiss();
				mParent.showAlert("Too many results found - please narrow the system stocktake query in EXO");
				return;
			}

			JobsGetBOMHeadersResponseDataModel response = null;

			try {

				response = mParent.gson.fromJson(jsonResponseString,
						JobsGetBOMHeadersResponseDataModel.class);
			}
			catch (Exception ex) {

			}

			mProgressDialog.dismiss();

			if (response != null) {

				if (response.Status == OrderResponseStatusEnum.SUCCESS) {

					mBOMs.clear();

					if (response.BOMHeaders != null) {

						mBOMs.addAll(response.BOMHeaders);
					}

					// Position 0 is always the placeholder, e.g. headers A and B give ["No
					// selection", "A", "B"].
					List<String> spinnerArray =  new ArrayList<String>();

					spinnerArray.add("No selection");

					for (BillofMaterialsHeader h : mBOMs) {
						spinnerArray.add(h.Billcode);
					}

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							mParent, android.R.layout.simple_list_item_1, spinnerArray);

					// Replacing the adapter resets the spinner to its first entry, the
					// placeholder.
					mBomSpinner.setAdapter(adapter);
				}
				else {

					mParent.showAlert(response.StatusMessage);
				}
			}
			else {
				mParent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}


/**
 * Handles stock item replies for both text searches and barcode lookups; the search text and mode
 * travel with the listener because the reply does not carry them.
 */
public class NonMultibinStockListRequestResponseListener implements TaskResponseListener {

	private String searchString;
	private boolean onlyFetchBarcode;

	public NonMultibinStockListRequestResponseListener(String searchString,
													   boolean onlyFetchBarcode) {
		this.searchString = searchString;
		this.onlyFetchBarcode = onlyFetchBarcode;
	}


	@Override
	public void onTaskResponse(int responseCode, String jsonResponseString,
							   Object argument) {

		// There is no null or size-error check here, so a missing or unparseable reply leaves
		// response null and reaches the Wi-Fi alert.
		StockItemsResponseDataModel response = null;

		try {

			response = mParent.gson.fromJson(jsonResponseString,
					StockItemsResponseDataModel.class);				
		}
		catch (Exception ex) {

		}			

		mProgressDialog.dismiss();

		if (response != null) {

			if (response.Status == OrderResponseStatusEnum.SUCCESS) {

				// A barcode scan in BOM mode picks against the BOM lines already listed rather
				// than replacing them.
				if (mBomCheckBox.isChecked() && onlyFetchBarcode) {

					if (response.StockItems != null && response.StockItems.size() > 0) {
						// Only the first returned item is considered. Its StockCode must match a
						// listed line, and the scan quantity comes from the barcode.
						StockItemSummary item = response.StockItems.get(0);
						if (item.BomName == null) {
							item.BomName = "";
						}

						for (StockItemSummary summaryItem : mStockItems){
							if (summaryItem.StockCode.equals(item.StockCode)){
								final String noBomName = mJobsBomMainActivity.mBomNameForNonBomItem;

								String bomName = noBomName;

								if (mBomSpinner.getSelectedItem() != null) {
									bomName = mBomSpinner.getSelectedItem().toString();
								}

								double qtyToPick = item.getQuantityToPickFromBarcode(searchString);
								((JobsBomMainActivity) mParent).doScanPick(summaryItem, bomName, qtyToPick);
								mJobsBomMainActivity.playSound(SoundEnum.PICK_SUCCESS);
								return;
							}
						}
					}

					// Plays when nothing was returned or the item is not a line of the chosen BOM;
					// the list is left as it was.
					mJobsBomMainActivity.playSound(SoundEnum.PICK_ERROR);

				}
				else {

					// Every other reply replaces the list. An empty result alerts and plays the
					// error sound, and the list stays empty.
					mStockItems.clear();

					if (response.StockItems != null) {

						if (response.StockItems.size() == 0) {

							mJobsBomMainActivity.showAlert("No stock items found with barcode: " + searchString + ".");
							mJobsBomMainActivity.playSound(SoundEnum.PICK_ERROR);

						}
						else {

							for (StockItemSummary si : response.StockItems) {
								// Items with no BOM are tagged with the activity's non-BOM name,
								// so updateItemsFromPending can compare BomName values.
								if (si.BomName == null){
									si.BomName = mJobsBomMainActivity.mBomNameForNonBomItem;
								}
								// In barcode mode only items whose barcode matches the scanned
								// text are listed, and each one is picked at once under the
								// non-BOM name.
								if (onlyFetchBarcode) {
									boolean isBarcode = si.isBarcode(searchString);

									if (isBarcode) {
										mStockItems.add(si);
										double qtyToPick = si.getQuantityToPickFromBarcode(searchString);
										((JobsBomMainActivity) mParent).doScanPick(si, mJobsBomMainActivity.mBomNameForNonBomItem, qtyToPick);
									}
								} else {
									mStockItems.add(si);
								}
							}
						}
					}
					// Runs even after an empty result, so pending quantities are reapplied to
					// whatever the list now holds.
					populateList();
				}
			}
			else {

				// A non-success status shows the server's own message.
				mParent.showAlert(response.StatusMessage);
			}
		}
		else {		
			mParent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
		}

	}
}

}
