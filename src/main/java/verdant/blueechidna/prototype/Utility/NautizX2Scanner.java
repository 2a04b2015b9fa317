/*
 * Opens a built-in scanner through ScannerInterface, receives its results as broadcasts, and
 * passes each scanned value to a listener. The listener lives in a static field that the static
 * receiver reads, so the listener from the most recently built instance gets every scan.
 */
package verdant.blueechidna.prototype.Utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class NautizX2Scanner {
    ScannerInterface mScanner;
    private final static String RES_ACTION = "android.intent.action.SCANRESULT";
    IntentFilter intentFilter;
    BroadcastReceiver scanReceiver;
    private static OnBluetoothDataRecvdListener mOnBluetoothDataRecvdListener;
    Context mContext;

    public NautizX2Scanner(OnBluetoothDataRecvdListener onBluetoothDataRecvdListener, Context context) {
        mContext = context;
        initScanner();
        mOnBluetoothDataRecvdListener = onBluetoothDataRecvdListener;
    }

    public interface OnBluetoothDataRecvdListener {
        void OnBluetoothDataRecvd(String barcode);
    }

    private void initScanner(){
        mScanner =new ScannerInterface(mContext);
        mScanner.open();
        mScanner.setOutputMode(1);

        intentFilter = new IntentFilter(RES_ACTION);
        scanReceiver = new ScannerResultReceiver();
        CommonUtils.registerExportedReceiver(mContext, scanReceiver, intentFilter);
    }

    public static class ScannerResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(RES_ACTION)) {
                String barcode = intent.getStringExtra("value");
                // Runs on the main thread, as broadcast receivers do. The barcode is null when the
                // broadcast has no "value" extra, and it is passed on unchanged.
                mOnBluetoothDataRecvdListener.OnBluetoothDataRecvd(barcode);
            }
        }
    }
}
