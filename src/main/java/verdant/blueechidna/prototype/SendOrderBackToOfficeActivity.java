/*
 * Lets a user send an order back to the office by typing or scanning its number. The typed or
 * scanned text goes to tryAndSendOrderBackToOffice, which parses the number and asks for
 * confirmation. The base class's doDialogPositiveClick then calls doConfirmSendBackToOffice, which
 * posts the request. OrderRequestResponseListener reports the outcome and closes the screen on
 * success. Scanner broadcasts are received only between onResume and onPause, and mOrderNumber
 * carries the parsed number from the confirmation step through to the response.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OrderRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OrderResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.DeviceInfo;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Views.ConfirmDialogFragment;

public class SendOrderBackToOfficeActivity extends PickingSystemPickingFragmentActivity {
	
	private User mUser;
	/**
	 * Built once in onCreate from the user and installation id, and wrapped into every send-back
	 * request.
	 */
	private BaseRequestDataModel mBaseRequestDataModel;
	private EditText mOrderNumberField;
	private DefaultHttpClient hc;
	/**
	 * Set by tryAndSendOrderBackToOffice and read later by doConfirmSendBackToOffice and the
	 * response listener, so the confirmed number is the one sent and reported.
	 */
	private int mOrderNumber;
	private boolean mRegisterScanner = false;

	
	@Override
    protected void onPause() {
		// One unregisterReceiver call removes the receiver for all three filters registered in
		// onResume. Registration must stay paired across onResume and onPause, because
		// unregistering a receiver that isn't registered throws.
		super.onPause();
		unregisterReceiver(newItemsReceiver);
		
		// Modifies the local variable to indicate that this application is not visible
		ScannerSettingsApplication.getInstance().decreaseViewCount();
	}
	
	@Override
    protected void onResume() {
	    super.onResume();		    
	    // Register for the particular broadcast based on ACTION string
	    registerReceiver(newItemsReceiver, mFilterDataArrival);
	    registerReceiver(newItemsReceiver, mFilterScannerArrival);
	    registerReceiver(newItemsReceiver, mFilterErrorArrival);

		// Paired with decreaseViewCount in onPause.
		ScannerSettingsApplication.getInstance().increaseViewCount();

    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.send_order_back_to_office_screen);

        // Expects the "user" extra set by sendOrderBackToOffice. If the activity is started
        // without extras, getExtras returns null and this line throws.
        mUser = (User)getIntent().getExtras().getSerializable("user");        

        mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));
        
        mOrderNumberField = (EditText)findViewById(R.id.send_order_back_to_office_order_number);

        Button buttonGetOrder = (Button)findViewById(R.id.send_order_back_to_office_button_ok);
        buttonGetOrder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               
            	// An empty field only shows an alert. Any other text, numeric or not, is checked
            	// by tryAndSendOrderBackToOffice.
            	if(mOrderNumberField.getText().toString().length() < 1){
            		showAlert("Please enter an order number.");
            	} else{
            		tryAndSendOrderBackToOffice(mOrderNumberField.getText().toString());
            	}
            }
        });
    }
	
	/**
	 * newItemsReceiver handles the scanner arrival, error message and scanned data
	 * broadcasts sent by the scanner service.
	 */
	
	protected final BroadcastReceiver newItemsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Action names are compared ignoring case.
			if (intent.getAction().equalsIgnoreCase(ScannerSettingsApplication.NOTIFY_SCANNER_ARRIVAL)){
				
				ScannerSettingsApplication thisApp = ScannerSettingsApplication.getInstance();		
				// Selects the first device in the list, so at least one device is expected when
				// the arrival broadcast fires.
				DeviceInfo device = thisApp.getDevicesList().get(0);
				thisApp.setCurrentSelectedDevice(device);								
				
			} else if(intent.getAction().equalsIgnoreCase(ScannerSettingsApplication.NOTIFY_ERROR_MESSAGE)){
				String text = intent.getStringExtra(ScannerSettingsApplication.EXTRA_ERROR_MESSAGE);
			    showAlert(text);				
				
			} else if (intent.getAction().equalsIgnoreCase(ScannerSettingsApplication.NOTIFY_DATA_ARRIVAL)) {
				
				char[] data = intent.getCharArrayExtra(ScannerSettingsApplication.EXTRA_DECODEDDATA);
				DoScannedData(data);
			}
		}
	};
	
	protected void DoScannedData(char[] data)
    {
		String orderNo;
		
	    // Null or empty scans are ignored without a message.
	    if((data != null) && (data.length > 0)) {       

	        orderNo = new String(data);
	        
	        // Remove line feeds from the scanned value
	        orderNo = CommonUtils.stripLineFeeds(orderNo);

	        // The scanned number is shown in the field before it is checked, so a failed parse
	        // then clears it.
	        mOrderNumberField.setText(orderNo);

	        if(orderNo != null) {
	        	tryAndSendOrderBackToOffice(orderNo);
	        } else{
	        	showAlert("Error reading barcode");
	        }
	    }
    }
	
	 /**
	  * For example, "00123" parses to 123 and the prompt says order 123. "12A", a number with
	  * spaces around it, or a value beyond int range fails to parse, which clears the field and
	  * shows an alert.
	  */
	 public void tryAndSendOrderBackToOffice(String orderNumber){
	    	//See if there's a valid order number here.
	    	
	    	try{
				mOrderNumber = Integer.parseInt(orderNumber);
			} catch(NumberFormatException ex){
				// Dismisses any progress dialog left from a pending request before reporting the
				// invalid number.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				mOrderNumberField.setText("");
				showAlert("Not a valid order number.");
				return;
			}
	    	
	    	String message = "Are you sure you want to send order " + String.valueOf(mOrderNumber) + " back to the office?";

	    	// Nothing is sent here. The order goes out only after the user confirms, in
	    	// doConfirmSendBackToOffice.
	    	DialogFragment newFragment = ConfirmDialogFragment.newInstance(
	                BaseFragmentActivity.DialogEnum.CONFIRM_SEND_ORDER_BACK_TO_OFFICE, message);
	    	newFragment.show(getSupportFragmentManager(), "dialog");
	 }

	 @Override
	public void doConfirmSendBackToOffice() {
	    	
	    	// Ignored while the shared progress dialog is showing, so repeated confirms don't send
	    	// the same order twice.
	    	if ((mProgressDialog == null) || (!mProgressDialog.isShowing())) 
			{
	    	
	    	mProgressDialog = ProgressDialog.show(this, "Please wait...", "Checking order details ...",
					true);
			
			// The order request combines the base user and installation data with mOrderNumber and
			// -1.
			OrderRequestDataModel data = new OrderRequestDataModel(mBaseRequestDataModel, mOrderNumber, -1);
			String message = gson.toJson(data);
			
			hc = ((ScannerSettingsApplication)SendOrderBackToOfficeActivity.this.getApplicationContext()).getAppData().getHTTPClient();
			BasicHttpContext localContext= new BasicHttpContext();
			// Uses the server string already set in ApplicationSettings. Unlike logout, it doesn't
			// reload preferences first.
			String url = ApplicationSettings.Instance().getServerString() + "RequestSendBackToOffice/";		
			OrderRequestResponseListener listener = new OrderRequestResponseListener();
			NetworkComm task= new NetworkComm(hc, localContext, listener, 0, message, url, "");
			
			int timeout = ConfigSettingsManager.getInstance().getServerResponseTimeout();
			task.startWithTimeLimit(timeout);
	    	
	    	}
	}	
	  
	 public class OrderRequestResponseListener implements NetworkComm.TaskResponseListener
	 {

		@Override
		public void onTaskResponse(int type, String response, Object object) {
			
			// Parse errors leave responseObject null, and they are reported as the connection
			// error.
			OrderResponseDataModel responseObject = null;
			try{
				responseObject = gson.fromJson(response, OrderResponseDataModel.class);
				
			} catch(Exception e) {
				//Do nothing
			}
			 
			mProgressDialog.dismiss();
			
			if(responseObject != null) { 
				
				// On success the screen closes after the alert. Any other status shows the
				// server's StatusMessage and leaves the screen open for another number.
				if (responseObject.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) { 
					
					showAlert("Order " + String.valueOf(mOrderNumber) + " successfully sent back to office.  " +
							"Remember to inform front office about this order!");
					
					SendOrderBackToOfficeActivity.this.finish();
					
					} else {
					  
					showAlert(responseObject.StatusMessage);					
				}
					
			} else {
			  
				showAlert(connError);
			}
		}
	
	 }



	}
