/*
 * Shows the sales orders available for box packing and opens the box selection screen for one
 * chosen order. The full list comes from the server on every resume into mAvailableOrders, and
 * mFilteredOrders, which backs the adapter, is rebuilt from it when the user confirms a typed
 * order number. An order is opened by tapping a row or by scanning a barcode that parses as a
 * number. Scanner broadcasts are received only between onResume and onPause. While the fetch's
 * progress dialog is showing, new fetches and scans are ignored.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.SalesOrderForBoxPacking;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SalesOrderForBoxPackingRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SalesOrderForBoxPackingResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.DeviceInfo;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class BoxPackingAvailableOrdersActivity extends PickingSystemPickingFragmentActivity {
	private BoxPackingAvailableOrderAdapter mAvailableOrderAdapter;
	private ListView mAvailableOrdersListView;
	private EditText mOrderNumberField;
	/**
	 * Holds every order from the last successful fetch; filtering reads from it and never changes
	 * it.
	 */
	private ArrayList<SalesOrderForBoxPacking> mAvailableOrders = new ArrayList<SalesOrderForBoxPacking>();
	/**
	 * The adapter holds this list object, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<SalesOrderForBoxPacking> mFilteredOrders = new ArrayList<SalesOrderForBoxPacking>();
	/**
	 * Built once in onCreate from the user id and installation id, then wrapped into each order
	 * request.
	 */
	private BaseRequestDataModel mBaseRequestDataModel;
	private DefaultHttpClient hc;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.setContentView(R.layout.scan_pack_available_orders);
		// The launching intent must carry a serialized User under "user"; with no extras,
		// getExtras() returns null and this line throws.
		mUser = (User) this.getIntent().getExtras().getSerializable("user");
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(this.getApplicationContext()));
		mOrderNumberField = (EditText) this.findViewById(R.id.landing_screen_order_number);
		
		TextView.OnEditorActionListener orderNumberListener = new TextView.OnEditorActionListener() {  
		    @Override  
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
		        // IME_NULL is a hardware Enter; checking ACTION_DOWN runs the filter once per
		        // press, not on both down and up.
		        if ((actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN) //Enter key pressed
		                || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT //Done or Next button pressed
		        		) {
		        	BoxPackingAvailableOrdersActivity.this.doSelectButtonOnClick();
		        }  
		        // Returns true for every action, so the field consumes even the actions that do
		        // not run the filter.
		        return true;  
		    }  
		};
		mOrderNumberField.setOnEditorActionListener(orderNumberListener);
		mAvailableOrdersListView = (ListView) this.findViewById(R.id.available_orders_list);
		if (mAvailableOrdersListView != null) {
			// The adapter shows mFilteredOrders, so a filter changes what the list displays.
			mAvailableOrderAdapter = new BoxPackingAvailableOrderAdapter(this, R.layout.box_packing_available_orders_list_item, mFilteredOrders);
			mAvailableOrdersListView.setAdapter(mAvailableOrderAdapter);
			View vwHeader = View.inflate(this, R.layout.box_packing_available_orders_list_header, null);
			// The header occupies list position 0, which shifts every order row down by one.
			mAvailableOrdersListView.addHeaderView(vwHeader);
			mAvailableOrdersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					// Position 0 is the header. With a header, getItemAtPosition accounts for the
					// offset, so tapping position 1 yields index 0 of mFilteredOrders.
					if (position > 0) {
						SalesOrderForBoxPacking summary = (SalesOrderForBoxPacking) parent.getItemAtPosition(position);
						BoxPackingAvailableOrdersActivity.this.openOrder(summary.Seqno);
					}
				}

			});
		}
	}
	
	/**
	 * Starts box selection for one order, passing the user, this screen's title and the order
	 * number as an int under "order".
	 */
	private void openOrder(int orderNo) {
		Intent intent = new Intent(this, BoxPackingBoxSelectionActivity.class);
		intent.putExtra("user", mUser); //Pass user object
		intent.putExtra("title", this.getTitle());
		intent.putExtra("order", orderNo); //Pass selected order number
		this.startActivity(intent);
	}
	
	// Register scan receivers.
	@Override
	protected void onResume() {
		super.onResume();		
		
		// scan data, connection, and error
		registerReceiver(this.newItemsReceiver, mFilterDataArrival);
		// All three filters use the same receiver, which branches on the intent action.
		registerReceiver(this.newItemsReceiver, mFilterScannerArrival);
		registerReceiver(this.newItemsReceiver, mFilterErrorArrival);
		
		// Paired with decreaseViewCount in onPause.
		ScannerSettingsApplication.getInstance().increaseViewCount();
		ApplicationData appData = ((ScannerSettingsApplication)getApplicationContext()).getAppData();
		this.setTitle(appData.getTitleStr() + " -SCANPACK-");
		// Refetches on each resume, so coming back from box selection reloads the list from the
		// server.
		getAvailableOrders();
	}

	
	@Override
	protected void onPause() {
		super.onPause();

		// Unregister scan receivers.
		unregisterReceiver(this.newItemsReceiver);
		ScannerSettingsApplication.getInstance().decreaseViewCount();
	}
	
	/*
	 * BroadcastReceiver that receives the scanned data, scanner connection state, and scanner errors
	 */
	protected final BroadcastReceiver newItemsReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(
	           Context context,
	           Intent intent ) {
	           
	           //Check action to identify what type of broadcast it is
	           if (intent.getAction().equalsIgnoreCase(ScannerSettingsApplication.NOTIFY_SCANNER_ARRIVAL)) {
	                  // Scanner Arrived. Get the scanner info object and set it as the current selected device.
	                  ScannerSettingsApplication thisApp = (ScannerSettingsApplication)ScannerSettingsApplication.getInstance();
	                  // The first entry of the device list becomes the current device.
	                  DeviceInfo device = (DeviceInfo) thisApp.getDevicesList().get(0);       
	                  thisApp.setCurrentSelectedDevice(device);
	           } else if (intent.getAction().equalsIgnoreCase(ScannerSettingsApplication.NOTIFY_ERROR_MESSAGE)) {
	                  //An error from the scanner was detected
	                  //Get the error message
	                  String text = intent.getStringExtra(ScannerSettingsApplication.EXTRA_ERROR_MESSAGE);
	                  //Display the error
	                  showAlert(text);
	                  
	           } else if (intent.getAction().equalsIgnoreCase(ScannerSettingsApplication.NOTIFY_DATA_ARRIVAL)) {
	                  //A label has been decoded by the scanner. Get the decoded data.
	                  char[] data = intent.getCharArrayExtra(ScannerSettingsApplication.EXTRA_DECODEDDATA);

	                  //Perform additional work to the decoded data
	                  doScannedData(data);
	           }
	    }
	};
	
	/**
	 * Ignores a scan while the progress dialog is showing or when the data is empty. Otherwise the
	 * text from stripLineFeeds goes into the order field and, if it parses as an int, that order
	 * opens at once without checking the available list. For example, "1042" opens order 1042,
	 * while "A1042" only fills the field because parseInt throws and the exception is ignored.
	 */
	protected void doScannedData(char[] data) {
		if((mProgressDialog == null || mProgressDialog.isShowing() == false) &&
				data != null && data.length > 0) {
			String orderNo = new String(data);
			orderNo = CommonUtils.stripLineFeeds(orderNo);
			if (orderNo != null) {
				mOrderNumberField.setText(orderNo);
				try {
					int nOrderNo = Integer.parseInt(orderNo);
					openOrder(nOrderNo);
				} catch (Exception e) {
					//Do nothing
				}
			} else {
				// Reached only when stripLineFeeds returns null.
				showAlert("Error scanning order number");
			}
		}
	}
	
	/**
	 * Rebuilds mFilteredOrders from mAvailableOrders. With two or more characters typed, it keeps
	 * the orders whose Seqno contains the text anywhere; with zero or one character, it keeps all
	 * of them. For example, "42" keeps 1042 and 4200 but drops 1024, while "4" shows every order.
	 */
	private void doSelectButtonOnClick(){
		InputMethodManager inputManager = (InputMethodManager)
				this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		// Cleared first so that matches replace the previous result instead of being added to it.
		mFilteredOrders.clear();
		if (mOrderNumberField.getText().toString().length() > 1) {
			for (SalesOrderForBoxPacking order : mAvailableOrders) {
				if (String.valueOf(order.Seqno).contains(mOrderNumberField.getText().toString())) {
					mFilteredOrders.add(order);
				}
			}
		} else {
			mFilteredOrders.addAll(mAvailableOrders);
		}
		mAvailableOrderAdapter.notifyDataSetChanged();
	}
	
	public void getAvailableOrders() {
		// Allows one request at a time; the listener dismisses the dialog when the response
		// arrives.
		if((mProgressDialog == null || mProgressDialog.isShowing() == false)) {
			mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching available orders ...", true);
			SalesOrderForBoxPackingRequestDataModel data = new SalesOrderForBoxPackingRequestDataModel(mBaseRequestDataModel);
			// The request carries only the base data model built in onCreate.
			String message = gson.toJson(data);

			hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
			BasicHttpContext localContext = new BasicHttpContext();
			String url = ApplicationSettings.Instance().getServerString() + "RequestSalesOrdersForBoxPacking/";
			AvailableOrderRequestResponseListener listener = new AvailableOrderRequestResponseListener();
			// The request id is 0, and the listener does not read it.
			NetworkComm task = new NetworkComm(hc, localContext, listener, 0, message, url, "");
			// The time limit comes from the configured server response timeout.
			int timeout = ConfigSettingsManager.getInstance().getServerResponseTimeout();
			task.startWithTimeLimit(timeout);
		}
	}
	
	/**
	 * Parses the server's JSON reply. On success it refills both lists; otherwise it shows an
	 * alert and keeps the lists as they were.
	 */
	public class AvailableOrderRequestResponseListener implements NetworkComm.TaskResponseListener {
		@Override
		public void onTaskResponse(int id, String message, Object extra) {
			SalesOrderForBoxPackingResponseDataModel availableOrderResponse = null;
			try {
				// A parse failure, or a message that gson maps to null, leaves the response null,
				// and that is reported below as a missing Wi-Fi connection.
				availableOrderResponse = (SalesOrderForBoxPackingResponseDataModel) gson.fromJson(message,
						SalesOrderForBoxPackingResponseDataModel.class);
			} catch (Exception exception) {
				//Ignore
			}
				// Dismissed before the result is checked, so every reply, good or bad, lets scans
				// and new fetches through again.
				mProgressDialog.dismiss();
				if (availableOrderResponse != null) {
					if (availableOrderResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
						mAvailableOrders.clear();
						// Both lists are refilled together, so any earlier filter is dropped and
						// the full list is shown.
						mFilteredOrders.clear();
						// A null order list leaves both lists empty.
						if (availableOrderResponse.SalesOrders != null) {
							for (SalesOrderForBoxPacking orderSummary : availableOrderResponse.SalesOrders) {
								mAvailableOrders.add(orderSummary);
								mFilteredOrders.add(orderSummary);
							} 
						}
						mAvailableOrderAdapter.notifyDataSetChanged();
					} else {
						// For any status other than SUCCESS, the server's StatusMessage is shown
						// and the lists stay unchanged.
						showAlert(availableOrderResponse.StatusMessage);
					}
				} else {
						showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
				}
			}
	}
}
