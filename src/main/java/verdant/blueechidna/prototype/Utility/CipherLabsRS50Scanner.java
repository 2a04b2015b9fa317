/*
 * Receives barcodes from a CipherLab scanner service and forwards each one to a listener. The
 * listener doubles as the Android Context: the reader manager is initialised with it, and a
 * broadcast receiver is registered on it for the service's connected and data actions.
 */
package verdant.blueechidna.prototype.Utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cipherlab.barcode.ReaderManager;

public class CipherLabsRS50Scanner
{
    ReaderManager mReaderManager = null;

    // callback interface...
    private OnBluetoothDataRecvdListener mOnBluetoothDataRecvdListener;

    public CipherLabsRS50Scanner(OnBluetoothDataRecvdListener dataRecvdListener)
    {
        // Each instance delivers to its own listener.
        mOnBluetoothDataRecvdListener = dataRecvdListener;

        try{
            // initScanner casts the listener to Context, so a listener that is not a Context
            // throws here; the catch only shows an error and leaves the scanner unregistered.
            initScanner();
        } catch(Exception e)
        {
            CommonUtils.displayErrorMsg("There was an error configuring the app with the scanner.");
        }
    }

    private final BroadcastReceiver myDataReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both filters deliver to this single receiver; SERVICE_CONNECTED intents arrive too
            // but are ignored, and only PASS_DATA_2_APP carries a barcode.
            if(intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP"))
            {
                String barcode = intent.getStringExtra("Decoder_Data");
                mOnBluetoothDataRecvdListener.OnBluetoothDataRecvd(barcode);
            }
        }
    };


    private void initScanner() {

        //========== Create IntentFilter object to insert the action SERVICE_CONNECTED.
        mReaderManager = ReaderManager.InitInstance((Context) mOnBluetoothDataRecvdListener);

        //====== Register the filter action SERVICE_CONNECTED and PASS_DATA_2_APP
        IntentFilter intentFilterSvcConnected = new IntentFilter();
        IntentFilter intentFilterPassData2App = new IntentFilter();

        intentFilterSvcConnected.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED");
        intentFilterPassData2App.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");

        // Registering the same receiver with two filters means either action invokes onReceive.
        CommonUtils.registerExportedReceiver((Context) mOnBluetoothDataRecvdListener, myDataReceiver, intentFilterSvcConnected);
        CommonUtils.registerExportedReceiver((Context) mOnBluetoothDataRecvdListener, myDataReceiver, intentFilterPassData2App);
    }


    public interface OnBluetoothDataRecvdListener
    {
        void OnBluetoothDataRecvd(String barcode);
    }
}
