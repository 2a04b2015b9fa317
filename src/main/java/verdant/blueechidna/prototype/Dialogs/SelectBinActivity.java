/*
 * Lets the user pick a bin at the current location and returns its code to the activity that
 * launched it. Typed searches, barcode scans and each resume all go through getBinList, which
 * shows a progress dialog and posts a JSON request to the server. BinListRequestResponseListener
 * then dismisses that dialog, sorts the returned bins and rebuilds the list adapter. The open
 * progress dialog doubles as a busy flag, so a second search is dropped while one is in flight.
 * Tapping a bin puts its code into the launching intent under "bin" and finishes with RESULT_OK.
 */
package verdant.blueechidna.prototype.Dialogs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.ApplicationSettings;
import verdant.blueechidna.prototype.BaseScanningFragmentActivity;
import verdant.blueechidna.prototype.BinStocktakeBinListAdapter;
import verdant.blueechidna.prototype.ConfigSettingsManager;
import verdant.blueechidna.prototype.DataModels.Bin;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.R;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferBinListRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferBinListResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class SelectBinActivity extends BaseScanningFragmentActivity  {
	private BaseRequestDataModel mBaseRequestDataModel;
	private BinStocktakeBinListAdapter mAdapter;
	private ListView mStockTransferBinListView;
	private DefaultHttpClient hc;
	/**
	 * Rebuilt as a fresh list on every successful reply and handed to a new adapter, so it holds
	 * only the latest search result.
	 */
	private ArrayList<Bin> mBins;
	private TextView mBinListText;
	private Button mSearchButton;
	private EditText mSearchEdit;
	private String mTitle;
	private StockItemSummary mStockItem;
	
	@Override
	protected boolean doScannedData(char[] data) {
		// Scanned text has its line feeds removed and is sent with the full-match and barcode
		// flags set, while typed searches send both flags false; returning true reports the scan
		// as handled.
		if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
			String barcode = CommonUtils.stripLineFeeds(String.valueOf(data));
			getBinList(barcode, true, true);
		}
		else {
			String barcode = CommonUtils.stripLineFeeds(String.valueOf(data));
			getBinList(barcode, true, true);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.multibin_stock_transfer_bin_list);
        
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		// The launching intent must carry the "user" and "title" extras, because mUser is
		// dereferenced below; "stockitem" is optional.
		mUser = (User) extras.getSerializable("user");
		mTitle = (String) extras.getSerializable("title");
		if (extras.containsKey("stockitem")) {
			mStockItem = (StockItemSummary) extras.getSerializable("stockitem");
		}
		
		this.setTitle(mTitle);
		
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(this.getApplicationContext()));
				
        mStockTransferBinListView = (ListView) findViewById(R.id.multibin_stock_transfer_bin_list);
        
        View headerView = View.inflate(this, R.layout.bin_stocktake_bin_list_header, null);
        // The header takes list position 0 and carries null data, so a tap on it reaches
        // doScanClick with null and is ignored.
        mStockTransferBinListView.addHeaderView(headerView);
        
		// Defining Listener
        mStockTransferBinListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                final Bin item = (Bin) mStockTransferBinListView.getItemAtPosition(position);
                doScanClick(item);
            }
        }); 
        
        mSearchButton = (Button) findViewById(R.id.multibin_stock_transfer_select_bin_ok_button);
        
        mSearchEdit = (EditText) findViewById(R.id.multibin_stock_transfer_select_bin_edit);
        
        TextView.OnEditorActionListener userFieldListener = new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs on a hardware Enter key-down (IME_NULL with a non-null event) or on the
                // Done and Next keyboard actions; returning true consumes the event even when no
                // search runs.
                if (((actionId == EditorInfo.IME_NULL) && (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) ||
                      (actionId == EditorInfo.IME_ACTION_DONE) ||
                      (actionId == EditorInfo.IME_ACTION_NEXT)) {
                	doSearchButtonOnClick(mSearchEdit.getText().toString(), false);
                }
                return(true);
            }
        };
        
        mSearchEdit.setOnEditorActionListener(userFieldListener);
        
        // The button is wired only if the layout provides it.
        if (mSearchButton != null) {
            mSearchButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                	doSearchButtonOnClick(mSearchEdit.getText().toString(), false);
                }
            });
        }
        
        mBinListText = (TextView) findViewById(R.id.multibin_stock_transfer_select_bin_label2);
        mBinListText.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    
	    // Refreshes the list with whatever text is in the search field; if the field is empty,
	    // getBinList sends nothing and the list stays blank until a search or scan.
	    getBinList(mSearchEdit.getText().toString(), false, false);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}	
	
	private void doSearchButtonOnClick(String searchStr, boolean findFullMatchOnly) {
		// Hide the keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden through the focused view's window token, so nothing happens when
		// no view has focus or the view has no token.
		View v = this.getCurrentFocus();
		
		if (v != null) {
			IBinder b = v.getWindowToken();
			
			if (b != null) {
				imm.hideSoftInputFromWindow(b, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	
		// An empty field shows an alert instead of sending a request; the request re-reads the
		// edit text, which is the same text callers pass as searchStr.
		if (searchStr.length() < 1) {
			showAlert("Please enter a bin name.");
		}
		else{
			getBinList(mSearchEdit.getText().toString(), findFullMatchOnly, false);
		}
	}
	
	private void doScanClick(Bin selectedBin) {
		if (selectedBin != null) {
			// The launching intent is reused as the result, so the caller gets its own extras back
			// plus the chosen bin code under "bin".
			Intent returnIntent = getIntent();
			returnIntent.putExtra("bin", selectedBin.BinCode);
			setResult(RESULT_OK, returnIntent);		
			finish();
		}
		return;
	}
	
	public void getBinList(String searchStr, boolean findFullMatchOnly, boolean searchByBarcode) {
		// Null or empty search text does nothing: no dialog is shown and no request is sent.
		if ((searchStr != null) && (searchStr.length() != 0)) {
			// The dialog is dismissed only in the response listener, so while a request is pending
			// every further call returns here.
			if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
				// There is already a progress dialog displayed, return immediately
				return;
			}
			
			mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching bins ...", true);
			
			// The request combines the user and installation id from onCreate with the current
			// location id and the search text.
			StockTransferBinListRequestDataModel requestDataModel = new StockTransferBinListRequestDataModel(mBaseRequestDataModel, ApplicationSettings.Instance().getLocationId(this), searchStr);
			requestDataModel.FindFullMatchOnly = findFullMatchOnly;
			requestDataModel.SearchByBarcode = searchByBarcode;

			String jsonString = gson.toJson(requestDataModel);

			hc = ((ScannerSettingsApplication) this.getApplicationContext()).getAppData().getHTTPClient();
			
			BasicHttpContext localContext = new BasicHttpContext();

			String url = ApplicationSettings.Instance().getServerString() + "RequestStockTransferBinList/";
			
			BinListRequestResponseListener binListRequestResponseListener = new BinListRequestResponseListener(findFullMatchOnly);
			NetworkComm mNetworkComm = new NetworkComm(hc, localContext, binListRequestResponseListener, 0, jsonString, url, "");
			// The reply, or a failure within the configured server response time limit, is
			// delivered to the listener's onTaskResponse.
			mNetworkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
		}	
	}
	
	/**
	 * Handles the reply to one bin list request; findFullMatchOnly records the flag that request
	 * was sent with.
	 */
	public class BinListRequestResponseListener implements NetworkComm.TaskResponseListener {
		private boolean findFullMatchOnly = false;
		
		public BinListRequestResponseListener(boolean findFullMatchOnly) {
			this.findFullMatchOnly = findFullMatchOnly;
		}
		
		@Override
		public void onTaskResponse(int responseCode, String responseString, Object extraData) {
			StockTransferBinListResponseDataModel binListResponse = null;
			
			// The dialog is dismissed before the finishing check, so it is not left showing over a
			// closing activity.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			
			if (isFinishing()) {
				return;
			}
			
			// Any parse failure leaves binListResponse null, which is reported the same way as a
			// lost connection.
			try {
				binListResponse = gson.fromJson(responseString, StockTransferBinListResponseDataModel.class);
			} catch (Exception e) {
				
			}
			
			if (binListResponse == null) {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
			else {
				if (binListResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					// A fresh list and adapter replace the old ones, so a reply with no bins shows
					// the alert and also clears the previous results.
					mBins = new ArrayList<Bin>();

					if ((binListResponse.Bins != null) && (binListResponse.Bins.size() > 0)) {
						mBins.addAll(binListResponse.Bins);
						// Sort the bins
						Collections.sort(mBins, new Comparator<Bin>(){

							@Override
							public int compare(Bin l, Bin r) {
								// Case-insensitive lexicographic order: "b10", "A2", "a1" become
								// "a1", "A2", "b10", and "B10" sorts before "B2".
								return l.BinCode.compareToIgnoreCase(r.BinCode);
							}
							
						});
					}
					else {
						showAlert("No bins found.");
					}
					
					if (mStockTransferBinListView != null) {
						// Create the list adapter
						mAdapter = new BinStocktakeBinListAdapter(SelectBinActivity.this, R.layout.bin_stocktake_bin_list_item, mBins);
						mStockTransferBinListView.setAdapter(mAdapter);
					}
				}
				else {
					// A non-success status shows the server's StatusMessage and leaves the current
					// list as it was.
					showAlert(binListResponse.StatusMessage);
				}
			}
		}
	}
}
