/*
 * Base for screens that receive barcode scans. While in the foreground, it listens for the scanner
 * application's broadcasts about decoded data, a newly found scanner and error messages. Filters
 * are built in onCreate, and the receiver is registered in onResume and removed in onPause. A view
 * count in ScannerSettingsApplication is raised and lowered at the same points. Decoded characters
 * are passed to the subclass's doScannedData.
 */
package verdant.blueechidna.prototype;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import verdant.blueechidna.prototype.Utility.DeviceInfo;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public abstract class BaseScanningFragmentActivity extends BaseFragmentActivity {
	
	protected IntentFilter mFilterDataArrival;
	protected IntentFilter mFilterScannerArrival;
	protected IntentFilter mFilterErrorArrival;
	
    @Override
    protected void onResume(){
        super.onResume();
        // From API 33 a receiver registered at runtime needs an export flag, and
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app. The same receiver object is
        // registered under all three filters.
        if (Build.VERSION.SDK_INT >= 33) 
        {
            registerReceiver(newItemsReceiver, mFilterDataArrival, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(newItemsReceiver, mFilterScannerArrival, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(newItemsReceiver, mFilterErrorArrival, Context.RECEIVER_NOT_EXPORTED);
        } 
        else
        {
           registerReceiver(newItemsReceiver, mFilterDataArrival);
           registerReceiver(newItemsReceiver, mFilterScannerArrival);
           registerReceiver(newItemsReceiver, mFilterErrorArrival);
        }
        
        ScannerSettingsApplication.getInstance().increaseViewCount();

    }    
	
    @Override
    protected void onPause() {
        super.onPause();
        // One unregister call removes all three filter registrations, because they share one
        // receiver. The view count decrease pairs with the increase in onResume.
        this.unregisterReceiver(newItemsReceiver);
        ScannerSettingsApplication.getInstance().decreaseViewCount();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    mFilterDataArrival = new IntentFilter(ScannerSettingsApplication.NOTIFY_DATA_ARRIVAL);
	    mFilterScannerArrival = new IntentFilter(ScannerSettingsApplication.NOTIFY_SCANNER_ARRIVAL);
	    mFilterErrorArrival = new IntentFilter(ScannerSettingsApplication.NOTIFY_ERROR_MESSAGE);	  
	}
	
	protected abstract boolean doScannedData(char[] bArry);
		
	protected final BroadcastReceiver newItemsReceiver = new BroadcastReceiver() { 
        @Override 
        public void onReceive(Context context, Intent intent) {
        	if(intent.getAction().equalsIgnoreCase(ScannerSettingsApplication.NOTIFY_SCANNER_ARRIVAL)){                 	
	        	// select the first available scanner device
	        	ScannerSettingsApplication instance = ScannerSettingsApplication.getInstance();
            	// Takes the first entry of the device list, so the list must hold at least one
            	// device when this broadcast arrives.
            	instance.setCurrentSelectedDevice(instance.getDevicesList().get(0));
        	} else if (intent.getAction().equalsIgnoreCase(ScannerSettingsApplication.NOTIFY_ERROR_MESSAGE)) {
        		String error_message = intent.getStringExtra(ScannerSettingsApplication.EXTRA_ERROR_MESSAGE);
        		showAlert(error_message);        		
            } 
        	else if (intent.getAction().equalsIgnoreCase(ScannerSettingsApplication.NOTIFY_DATA_ARRIVAL))
        	{ 
        		char[] data = intent.getCharArrayExtra(ScannerSettingsApplication.EXTRA_DECODEDDATA);        	
        		
        		// Null or empty data is dropped, and the boolean that doScannedData returns is not
        		// used here.
        		if(data != null && data.length > 0)
        		{
        			doScannedData(data);
        		}
            }             
        }
    };    
}
