/*
 * Lists the sales orders available for box packing at the current location and opens the chosen
 * one in MilsonsBoxPackingBoxSelectionActivity. Each resume fetches the orders from the server
 * into both mAvailableOrders and mFilteredOrders. The adapter is bound to mFilteredOrders, so
 * filtering edits that list in place and then notifies the adapter. An order opens when its row is
 * tapped or its number is scanned, while typing in the order field and pressing Enter filters the
 * list. An open progress dialog marks a fetch in flight and blocks both new fetches and scans.
 */
package verdant.blueechidna.prototype.MilsonsBoxPacking;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.ApplicationSettings;
import verdant.blueechidna.prototype.BaseScanningFragmentActivity;
import verdant.blueechidna.prototype.ConfigSettingsManager;
import verdant.blueechidna.prototype.DataModels.SalesOrderForBoxPacking;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.R;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SalesOrderForBoxPackingRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SalesOrderForBoxPackingResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class MilsonsBoxPackingAvailableOrdersActivity extends BaseScanningFragmentActivity {
	private DefaultHttpClient hc;
	private EditText mOrderNumberField = null;
	private ListView mAvailableOrdersListView;
	private MilsonsBoxPackingAvailableOrderAdapter mAvailableOrderAdapter;
	/**
	 * Full server result; mFilteredOrders is the subset shown, and both are refilled together when
	 * a successful reply arrives.
	 */
	private ArrayList<SalesOrderForBoxPacking> mAvailableOrders = new ArrayList<SalesOrderForBoxPacking>();
	/**
	 * This is the adapter's backing list, so it must be changed in place and never reassigned for
	 * notifyDataSetChanged to show the changes.
	 */
	private ArrayList<SalesOrderForBoxPacking> mFilteredOrders = new ArrayList<SalesOrderForBoxPacking>();
	private BaseRequestDataModel mBaseRequestDataModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		this.setContentView(R.layout.scan_pack_available_orders);
		
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The "user" extra is required, since mUser is dereferenced on the next line.
        mUser = (User) extras.getSerializable("user");
        
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(this.getApplicationContext()));
        
		
		mOrderNumberField = (EditText) findViewById(R.id.landing_screen_order_number);
		
        TextView.OnEditorActionListener userFieldListener = new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key-down or the Done and Next actions run the filter; returning
                // true consumes every editor action.
                if (((actionId == EditorInfo.IME_NULL) && (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) ||
                      (actionId == EditorInfo.IME_ACTION_DONE) ||
                      (actionId == EditorInfo.IME_ACTION_NEXT)) {
                	doSelectButtonOnClick();
                }
                return(true);
            }
        };
		
        mOrderNumberField.setOnEditorActionListener(userFieldListener);
        
		mAvailableOrdersListView = (ListView) findViewById(R.id.available_orders_list);
		
		if (mAvailableOrdersListView != null) {
			// The adapter is given mFilteredOrders itself, not a copy, so later edits to that list
			// reach the screen after notifyDataSetChanged.
			mAvailableOrderAdapter = new MilsonsBoxPackingAvailableOrderAdapter(this, R.layout.milsons_box_packing_available_orders_list_item, mFilteredOrders);
			mAvailableOrdersListView.setAdapter(mAvailableOrderAdapter);
	        
	        View headerView = View.inflate(this, R.layout.milsons_box_packing_available_orders_list_header, null);
	        mAvailableOrdersListView.addHeaderView(headerView);
	        
			// Defining Listener
	        mAvailableOrdersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, final View view,
	                                    int position, long id) {
	            	// Position 0 is the header row, so only positions from 1 up map to orders.
	            	if (position > 0) {
		                final SalesOrderForBoxPacking item = (SalesOrderForBoxPacking) parent.getItemAtPosition(position);
		            	openOrder(item.Seqno);
	            	}
	            }
	        });
		}
	}

	/**
	 * Starts box selection for one order, passing the user, this screen's title and the order
	 * number as the extras "user", "title" and "order"; this activity is not finished, so it stays
	 * on the back stack.
	 */
	private void openOrder(int orderNumber) {
		Intent scanPackBoxSelectionIntent = new Intent(this, MilsonsBoxPackingBoxSelectionActivity.class);
		scanPackBoxSelectionIntent.putExtra("user", mUser);
    	scanPackBoxSelectionIntent.putExtra("title", this.getTitle());
    	scanPackBoxSelectionIntent.putExtra("order", orderNumber);
        startActivity(scanPackBoxSelectionIntent);				
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // The title is rebuilt each time the screen returns, from the app-wide title string plus a
	    // fixed suffix.
	    this.setTitle(((ScannerSettingsApplication) this.getApplicationContext()).getAppData().getTitleStr() + " -SCANPACK-");
	    // Orders are fetched again on every resume, and a successful reply resets any filter.
	    getAvailableOrders();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}

	@Override
	protected boolean doScannedData(char[] data) {
		// Scans are refused with false while a fetch is running.
		if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
			// There is already a progress dialog displayed, return immediately
			return false;
		}
		
		// Scanned text goes into the order field and, if it parses as an int, opens that order
		// directly; text such as "A12" throws and is ignored, leaving only the text in the field.
		String s = CommonUtils.stripLineFeeds(new String(data));
		if (s != null) {
			mOrderNumberField.setText(s);
	        try {
	        	openOrder(Integer.parseInt(s));
	        }
	        catch (Exception e) {
	        	
	        }
		}
		else {
			showAlert("Error scanning order number");
		}

		return true;
	}

	private void doSelectButtonOnClick() {
		// Hide the keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View v = this.getCurrentFocus();
		
		if (v != null) {
			IBinder b = v.getWindowToken();
			
			if (b != null) {
				imm.hideSoftInputFromWindow(b, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		
		// Rebuilds the filtered list from the full list. With more than one character typed, an
		// order matches when its Seqno in decimal contains the text, for example "12" matches 1203
		// and 412 but not 1320. With zero or one character, every order is shown.
		mFilteredOrders.clear();
		if (mOrderNumberField.getText().toString().length() > 1) {
			for (SalesOrderForBoxPacking order : mAvailableOrders) {
				if (String.valueOf(order.Seqno).contains(mOrderNumberField.getText().toString())) {
					mFilteredOrders.add(order);
				}
			}
		}
		else {
			mFilteredOrders.addAll(mAvailableOrders);
		}
		mAvailableOrderAdapter.notifyDataSetChanged();
	}
	
	public void getAvailableOrders() {
		if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
			// There is already a progress dialog displayed, return immediately
			return;
		}
		
		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching available orders ...", true);
		
		// The request holds only the user and installation id from onCreate and the current
		// location id; the reply is handled by AvailableOrderRequestResponseListener.
		SalesOrderForBoxPackingRequestDataModel requestDataModel = new SalesOrderForBoxPackingRequestDataModel(mBaseRequestDataModel, ApplicationSettings.Instance().getLocationId(this));
		
		String jsonString = gson.toJson(requestDataModel);

		hc = ((ScannerSettingsApplication) this.getApplicationContext()).getAppData().getHTTPClient();
		
		BasicHttpContext localContext = new BasicHttpContext();

		String url = ApplicationSettings.Instance().getServerString() + "RequestSalesOrdersForBoxPacking/";
		
		AvailableOrderRequestResponseListener availableOrderRequestResponseListener = new AvailableOrderRequestResponseListener();
		NetworkComm mNetworkComm = new NetworkComm(hc, localContext, availableOrderRequestResponseListener, 0, jsonString, url, "");
		mNetworkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}
	
	/**
	 * Applies the order list reply; unparseable text and non-success statuses each end in an
	 * alert.
	 */
	public class AvailableOrderRequestResponseListener implements NetworkComm.TaskResponseListener {
		@Override
		public void onTaskResponse(int responseCode, String responseString, Object extraData) {
			SalesOrderForBoxPackingResponseDataModel availableOrdersResponse = null;
			
			try {
				availableOrdersResponse = gson.fromJson(responseString, SalesOrderForBoxPackingResponseDataModel.class);
			} catch (Exception e) {
				
			}
			
		    mProgressDialog.dismiss();
			if (availableOrdersResponse == null) {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
			else {
				if (availableOrdersResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					// On success both lists are cleared and refilled with the reply's orders in
					// the order received, so any typed filter is dropped; a null SalesOrders
					// leaves both lists empty.
					mAvailableOrders.clear();
					mFilteredOrders.clear();
					if (availableOrdersResponse.SalesOrders != null) {
						for (SalesOrderForBoxPacking order : availableOrdersResponse.SalesOrders) {
							mAvailableOrders.add(order);
							mFilteredOrders.add(order);
						}
					}
					mAvailableOrderAdapter.notifyDataSetChanged();
				}
				else {
					// On failure both lists keep their previous contents and the server's
					// StatusMessage is shown.
					showAlert(availableOrdersResponse.StatusMessage);
				}
			}
		}
	}
}
