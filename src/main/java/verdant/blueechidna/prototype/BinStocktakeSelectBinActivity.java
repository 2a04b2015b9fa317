/*
 * Lets a user choose a bin for a stocktake. Typed searches, the editor action key, the search
 * button, scanned barcodes, onResume and a returning bin stocktake all ask the server for the bins
 * at the current location, and the reply fills a list sorted by bin code. Picking a bin does one
 * of two things. In bin stocktake it opens the stock screen for that bin. In rolling, single item
 * and system stocktake it attaches the bin to the passed stock item and hands it to the inherited
 * stock-adjust flow. A new request is skipped while the shared progress dialog is showing.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData.UsageType;
import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.Bin;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel.OrderResponseStatusEnum;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockAdjustResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferBinListRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferBinListResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.WebServiceAPI;

public class BinStocktakeSelectBinActivity extends StocktakeSelectStockBaseFragmentActivity  {

	/**
	 * Fetched from the application data on each bin list request and kept here only for that call.
	 */
	private DefaultHttpClient hc;

	private EditText mSearchEdit;
	
	private Button mSearchButton;
	
	/**
	 * Holds the user id and installation id. It is built in onCreate and reused by every request,
	 * so onCreate must run before any search.
	 */
	private BaseRequestDataModel mBaseRequestDataModel; 
	/**
	 * Bins from the last successful reply, sorted by code. Adapter positions and barcode lookups
	 * index into this list.
	 */
	private ArrayList<Bin> mBins;
	
	private BinStocktakeBinListAdapter mAdapter;
	
	private ListView mStockTransferBinListView;
	
	private TextView mBinListText;
	
	private String mTitle;
	
	/**
	 * Item being stocktaked in the item-centred usage types. doScanClick rewrites its bin fields
	 * in place.
	 */
	private StockItemSummary mStockItem;

	/**
	 * Stock rows for bins that already hold the item. Their bin codes are dropped from search
	 * results in the item-centred modes.
	 */
	private ArrayList<StockItemSummary> mExistingBins;
	
	@Override
	protected boolean getDirectUpdate() {
		// True only for system stocktake, which sends adjustments to the server through
		// sendDirectUpdate.
		if (getUsageType() == UsageType.SystemStocktake) {
			return true;
		}
		return false;
	}
	
	@Override
	protected boolean doScannedData(char[] aBarcode) {

		// The base class gets the first chance at a scan, and anything it leaves is treated as a
		// bin code.
		boolean handled = super.doScannedData(aBarcode);
		
		if (handled) {
			return true;
		}
		
		if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
			// Both branches search with full match and barcode flags set, so a single exact hit
			// opens that bin straight away.
			getStockTransferBinList(CommonUtils.stripLineFeeds(String.valueOf(aBarcode)), true, true);
			
		} else {
			getStockTransferBinList(CommonUtils.stripLineFeeds(String.valueOf(aBarcode)), true, true);

		}
		// Reported as handled at once, even though the bin list arrives later through the
		// listener.
		return true;
	}
	
	private void getBinFromBarcode(char[] aBarcode) {
		// A position of -1 means no match. The size check keeps the index inside mBins.
		int pos = mAdapter.findItemPosByBarcode(aBarcode);
		if (pos > -1 && pos < mBins.size()) {
			doScanClick(mBins.get(pos));
		} else {
			showAlert("Selected bin not in list, please search again");
			mSearchEdit.setText("");
	        // Hides the soft keyboard after clearing the box so the alert is not covered.
	        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        View view = getCurrentFocus();
	        if (view != null) { 
	        	IBinder binder = view.getWindowToken();
	        	if (binder != null) {
	        		imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
	        	}
	        }
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the current search. On first launch the box is empty, so getStockTransferBinList
		// makes no request.
		getStockTransferBinList(mSearchEdit.getText().toString(), false, false);
	}

	@Override
	protected void onPause() {
		super.onPause();	
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.multibin_stock_transfer_bin_list);
		
		Bundle extras = getIntent().getExtras();
		// Assumes the extras are present and hold a user, because mUser.UserId is read below.
		mUser = (User) extras.getSerializable("user");
		mTitle = (String) extras.getSerializable("title");	
		
		if (extras.containsKey("usagetype")) {
			setUsageType((UsageType) extras.getSerializable("usagetype"));
		}

		if (extras.containsKey("stockitem")) {
			mStockItem = (StockItemSummary) extras.getSerializable("stockitem");
		}	
		
		if (extras.containsKey("existingbins")) {
			mExistingBins = (ArrayList<StockItemSummary>) extras.getSerializable("existingbins");
		}	
	
		setTitle(mTitle);
		
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));
		
		mStockTransferBinListView = (ListView) findViewById(R.id.multibin_stock_transfer_bin_list);
		
		// The header takes list position 0, so the click handler uses getItemAtPosition rather
		// than indexing mBins directly.
		View vv = View.inflate(this, R.layout.bin_stocktake_bin_list_header, null);
		mStockTransferBinListView.addHeaderView(vv);
		
		mStockTransferBinListView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,
					long id) {
				
				Bin bin = (Bin) mStockTransferBinListView.getItemAtPosition(pos);
				
				doScanClick(bin);
			}
		});
		
		mSearchButton = (Button)findViewById(R.id.multibin_stock_transfer_select_bin_ok_button);
		mSearchEdit = (EditText)findViewById(R.id.multibin_stock_transfer_select_bin_edit);
		
		TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
								
				// A hardware Enter key arrives as IME_NULL with a key event. Only its ACTION_DOWN
				// half searches, so one press sends one request. Returning true consumes every
				// action, including ones that do not search.
				if (
					(actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN) ||
					(actionId == EditorInfo.IME_ACTION_DONE) ||
					(actionId == EditorInfo.IME_ACTION_NEXT)
					) {
					
					doSearchButtonOnClick(mSearchEdit.getText().toString(), false);
				}
				
				return true;
			}};
					
		mSearchEdit.setOnEditorActionListener(editorActionListener);

		// The button may be absent from the layout, so it is wired only when found.
		if (mSearchButton != null) {
			mSearchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					doSearchButtonOnClick(mSearchEdit.getText().toString(), false);				
				}
			});
		}
		
		mBinListText = (TextView) findViewById(R.id.multibin_stock_transfer_select_bin_label2);
		mBinListText.setVisibility(View.GONE);

	}
	
	/**
	 * Request code for the bin stock screen. A RESULT_OK return refreshes the list so it reflects
	 * the finished stocktake.
	 */
	public static int BIN_STOCKTAKE_STOCK_ACTIVITY_REQUEST_CODE = 1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Check which request we're responding to
	    if (requestCode == BIN_STOCKTAKE_STOCK_ACTIVITY_REQUEST_CODE) {
	        // Make sure the request was successful
	        if (resultCode == RESULT_OK) {
	        	// Refresh the bin list after the stocktake of a bin
	        	getStockTransferBinList(mSearchEdit.getText().toString(), false, false);
	        }
	    }
	}
	
	private void doScanClick(Bin bin) {
		if (bin != null) {
			if (getUsageType() == UsageType.BinStocktake) {
				// The user has selected their bin, now show the stock items in the selected bin
				
				Intent selectStockIntent = new Intent(this, BinStocktakeSelectStockActivity.class);
				selectStockIntent.putExtra("user", mUser);
				selectStockIntent.putExtra("title", getTitle());
				selectStockIntent.putExtra("bin", bin);
				selectStockIntent.putExtra("usagetype", getUsageType());
				startActivityForResult(selectStockIntent, BIN_STOCKTAKE_STOCK_ACTIVITY_REQUEST_CODE);

			} else if (getUsageType() == UsageType.RollingStocktake || getUsageType() == UsageType.SingleItemStocktake || getUsageType() == UsageType.SystemStocktake) {
				// Choosing a different bin resets quantity, batches and tracking flags so nothing
				// counted against the old bin carries over. Reselecting the same bin keeps them.
				// For example, an item in bin A with Qty 5 moved to bin B becomes Qty 0 in B.
				if (mStockItem.Bin == null || mStockItem.Bin.BinCode.equals(bin.BinCode) == false) {
					mStockItem.Qty = 0;
					mStockItem.Bin = bin;
					mStockItem.BinCode = bin.BinCode;
					mStockItem.Batches = null;
					mStockItem.BatchTrackingChecked = false;
					mStockItem.SerialTrackingChecked = false;
				}
				// Inherited flow. In system stocktake it leads to sendDirectUpdate.
				handleStockAdjust(mStockItem, mBaseRequestDataModel);
			} else {
				showAlert("Error: Usage Type not handled");
			}
		}
	}
	private void doSearchButtonOnClick(String barcode, boolean findFullMatchOnly) {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) { 
        	IBinder binder = view.getWindowToken();
        	if (binder != null) {
        		imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
        	}
        }

		// Both callers pass the edit box text, so this check and the query below see the same
		// string.
		if (barcode.length() < 1) {
			showAlert("Please enter a bin name.");
		} else {	
			// Typed searches are partial, not by barcode, and never auto-select a bin.
			getStockTransferBinList(mSearchEdit.getText().toString(), findFullMatchOnly, false);
		}
	}
	
	
	@Override
	protected void updateItemNewQty(StockItemSummary summary, Batch batch) {
		// Returns the adjusted summary and batch to the caller and closes this screen.
		Intent updatedIntent = new Intent();
		updatedIntent.putExtra("summary", summary);
		updatedIntent.putExtra("batch", batch);
		setResult(RESULT_OK, updatedIntent);
		finish();
	}
	
	public void getStockTransferBinList(String barcode, boolean findFullMatchOnly, boolean searchByBarcode) {
		
		// Null or empty input sends nothing and shows nothing.
		if (barcode == null || barcode.length() == 0) {
		
		} else {
			
			// While another request is in flight the call is dropped, not queued.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				
			}
			else {
				mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching bins ...", true);
				
				StockTransferBinListRequestDataModel model = 
						new StockTransferBinListRequestDataModel(mBaseRequestDataModel, 
								ApplicationSettings.Instance().getLocationId(this),
								barcode);
				model.FindFullMatchOnly = findFullMatchOnly;
				model.SearchByBarcode = searchByBarcode;

				String json = gson.toJson(model);
			
				hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
				BasicHttpContext httpContext = new BasicHttpContext();
				String url = ApplicationSettings.Instance().getServerString() + "RequestStockTransferBinList/";
								
				// The listener carries findFullMatchOnly into the reply handler so it can
				// auto-select a single exact hit. The time limit comes from the config settings.
				NetworkComm postComm = new NetworkComm(hc, httpContext, new StockTransferBinListRequestResponseListener(findFullMatchOnly), 0, json, url, "");
				postComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());			
			}
		}
	}
	
	@Override
	public void sendDirectUpdate(StockItemSummary aStockItemSummary) {
		// Ignored while another request is showing the dialog.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return;
		}
		
		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Sending update...", true);

		ArrayList<StockItemSummary> summaries = new ArrayList<StockItemSummary>();
		summaries.add(aStockItemSummary);
		
		// Sends a one-item list against the SeqNo of the bin set in doScanClick.
		new WebServiceAPI(mUser, gson).RequestStockAdjust(summaries, aStockItemSummary.Bin.SeqNo, false, false, false, false, new StockAdjustRequestResponseListener(aStockItemSummary));
	}
		
	public class StockAdjustRequestResponseListener implements NetworkComm.TaskResponseListener {
	
		private StockItemSummary itemToUpdate;

		public StockAdjustRequestResponseListener(StockItemSummary summary) {
			itemToUpdate = summary;
		}

		@Override
		public void onTaskResponse(int aId, String aResponse, Object aTag) {
			
			
			StockAdjustResponseDataModel model = null;
			try {
				// A parse failure leaves model null, which is reported the same way as a missing
				// response.
				model = gson.fromJson(aResponse, StockAdjustResponseDataModel.class);
			} catch (Exception e) {
			}
			
			// Dismissed before the result is checked, so every reply clears the busy state.
			mProgressDialog.dismiss();

			if (model != null) {
				// Status is the server's request outcome; Success is the outcome of the adjustment
				// itself.
				if (model.Status == OrderResponseStatusEnum.SUCCESS) {

					if (model.Success) {
						showAlert("Success!");
												
						if (getUsageType() == UsageType.SingleItemStocktake || getUsageType() == UsageType.RollingStocktake || getUsageType() == UsageType.SystemStocktake) {
							// Quantity is zeroed before the item goes back to the caller under
							// "updated-item".
							itemToUpdate.Qty = 0;
							ArrayList<StockItemSummary> items = new ArrayList<StockItemSummary>();
							items.add(itemToUpdate);
							Intent updatedItemIntent = new Intent();
							updatedItemIntent.putExtra("updated-item", itemToUpdate);
							setResult(RESULT_OK, updatedItemIntent);
						}
						// Finishes after any successful adjustment, but sets a result only for the
						// three item modes.
						finish();

					} else {
						showAlert("Error syncing device with database");	
					}
				} else {
					showAlert(model.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
			
		}
			
	}

	public class StockTransferBinListRequestResponseListener implements NetworkComm.TaskResponseListener {
		
		private boolean findFullMatchOnly;
		
		public StockTransferBinListRequestResponseListener(boolean findFullMatchOnly) {
			this.findFullMatchOnly = findFullMatchOnly;
		}
		
		@Override
		public void onTaskResponse(int aURLid, String aResponse, Object aTag) {
			
			StockTransferBinListResponseDataModel model = null;
			try {
				model = gson.fromJson(aResponse, StockTransferBinListResponseDataModel.class);
			} catch (Exception e) {
			}
			
			mProgressDialog.dismiss();

			if (model != null) {
			
				if (model.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
				
					// Replaced even when Bins is null, so a successful empty reply clears the
					// list.
					mBins = new ArrayList<Bin>();
					if (model.Bins != null) {
						
						boolean found = false;
						for (Bin bin : model.Bins) {
							if (getUsageType() == UsageType.RollingStocktake || getUsageType() == UsageType.SingleItemStocktake || getUsageType() == UsageType.SystemStocktake) {
								// A matching bin code stops the scan and leaves the bin out. Each
								// existing row checked before a match sets ItemCount to 0. For
								// example, with existing bins A and C, reply bin B gets ItemCount
								// 0 and is kept, while reply bin C is zeroed while checking A,
								// then matches and is dropped.
								for (StockItemSummary stock : mExistingBins) {
									if (stock.BinCode.equals(bin.BinCode)) {
										found = true;
										break;
									} else {
										bin.ItemCount = 0;
									}
								}
								if (!found) {
									mBins.add(bin); //add bins that don't already have the item
								}
								// Reset for the next reply bin.
								found = false;
							} else if (getUsageType() == UsageType.BinStocktake) {
								mBins.add(bin);
							} else {
								// An unhandled usage type stops the whole reply, leaving mBins
								// partly filled and the adapter unchanged.
								showAlert("Usage Type not handled");
								return;
							}
 						}
					
						// Case-insensitive ordering, so "a2" sorts before "B1".
						Collections.sort(mBins, new java.util.Comparator<Bin>() {
						    public int compare(Bin o1, Bin o2) {
						        return o1.BinCode.compareToIgnoreCase(o2.BinCode);
						    }
						});
					}
				
					if (mStockTransferBinListView != null) {
						// A fresh adapter over the new list is set on every successful reply.
						mAdapter = new BinStocktakeBinListAdapter(BinStocktakeSelectBinActivity.this, R.layout.bin_stocktake_bin_list_item, mBins);
						mStockTransferBinListView.setAdapter(mAdapter);						
					}

					//If we get only one on a full match then proceed to selection page
					if (mBins.size() == 1 && findFullMatchOnly) {
						doScanClick(mBins.get(0));
					}
					
				} else {
					
					showAlert(model.StatusMessage);
				}
				
			} else {
				
				// Also shown when the reply could not be parsed.
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");

			}
			
				
		}
		
	}
}
