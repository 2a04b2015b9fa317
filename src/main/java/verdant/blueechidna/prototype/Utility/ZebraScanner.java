/*
 * Receives barcode scans broadcast by the Zebra DataWedge service and forwards the decoded text to
 * a single listener. The broadcast receiver, the listener field and the handler are all static. A
 * scan reaching ScanResultReceiver therefore goes to whichever listener the most recently
 * constructed ZebraScanner stored, and nothing is forwarded before one is constructed. The string
 * constants name the intent action and the DataWedge extras.
 */
package verdant.blueechidna.prototype.Utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Zebra EMDK Scanner

public class ZebraScanner {

    private static final String TAG = "ZebraScanner";

    /**
     * Passes every received intent straight to handleDecodeData and keeps no state of its own, so
     * it can act without a ZebraScanner instance.
     */
    public static  class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleDecodeData(intent);
        }
    }
    private static OnBluetoothDataRecvdListener mOnBluetoothDataRecvdListener;
    public ZebraScanner(OnBluetoothDataRecvdListener onBluetoothDataRecvdListener)
    {
        // Overwrites the static listener, so creating a second scanner redirects all later scans
        // away from the first one's listener.
        mOnBluetoothDataRecvdListener = onBluetoothDataRecvdListener;
    }

    /**
     * The intent action that scan results are broadcast with.
     */
    private static String ourIntentAction = "com.verdant.blueechidna.emdk.scanner.RECVR";

    public interface OnBluetoothDataRecvdListener{
        void OnBluetoothDataRecvd(String barcode);
    }

    // Passes the scanned data of a matching intent on to the registered listener
    public static void handleDecodeData(Intent intent) {

        //Check the intent is for us
        if(intent.getAction().contentEquals(ourIntentAction)) {
            // Only the decoded data string is forwarded; the source value is not passed to the
            // listener.
            String source = intent.getStringExtra(SOURCE_TAG);
            String decodedData = intent.getStringExtra(DATA_STRING_TAG);
            // If no scanner has been constructed yet, the scan is dropped silently.
            if(mOnBluetoothDataRecvdListener != null)
            {
                mOnBluetoothDataRecvdListener.OnBluetoothDataRecvd(decodedData);
            }

        }
    }

    private static final String EXTRA_PARAM = "com.motorolasolutions.emdk.datawedge.api.EXTRA_PARAMETER";
    private static final String DWAPI_TOGGLE_SCANNING = "TOGGLE_SCANNING";
    private static final String DWAPI_START_SCANNING = "START_SCANNING";
    private static final String DWAPI_STOP_SCANNING = "STOP_SCANNING";

    /**
     * Extra keys under which DataWedge puts the scan source, label type, decoded string and raw
     * decode data in the broadcast.
     */
    private static final String SOURCE_TAG = "com.motorolasolutions.emdk.datawedge.source";
    private static final String LABEL_TYPE_TAG = "com.motorolasolutions.emdk.datawedge.label_type";
    private static final String DATA_STRING_TAG = "com.motorolasolutions.emdk.datawedge.data_string";
    private static final String DECODE_DATA_TAG = "com.motorolasolutions.emdk.datawedge.decode_data";

    // DataWedge magnetic stripe reader data keys
    private static final String MSR_DATA_TAG = "com.motorolasolutions.emdk.datawedge.msr_data";
    private static final String MSR_TRACK1_TAG = "com.motorolasolutions.emdk.datawedge.msr_track1";
    private static final String MSR_TRACK1_HASHED_TAG = "com.motorolasolutions.emdk.datawedge.msr_track1_hashed";
    private static final String MSR_TRACK1_STATUS_TAG = "com.motorolasolutions.emdk.datawedge.msr_track1_status";
    private static final String MSR_TRACK1_ENCRYPTED_TAG = "com.motorolasolutions.emdk.datawedge.msr_track1_encrypted";
    private static final String MSR_TRACK2_TAG = "com.motorolasolutions.emdk.datawedge.msr_track2";
    private static final String MSR_TRACK2_HASHED_TAG = "com.motorolasolutions.emdk.datawedge.msr_track2_hashed";
    private static final String MSR_TRACK2_STATUS_TAG = "com.motorolasolutions.emdk.datawedge.msr_track2_status";
    private static final String MSR_TRACK2_ENCRYPTED_TAG = "com.motorolasolutions.emdk.datawedge.msr_track2_encrypted";
    private static final String MSR_TRACK3_TAG = "com.motorolasolutions.emdk.datawedge.msr_track3";
    private static final String MSR_TRACK3_HASHED_TAG = "com.motorolasolutions.emdk.datawedge.msr_track3_hashed";
    private static final String MSR_TRACK3_STATUS_TAG = "com.motorolasolutions.emdk.datawedge.msr_track3_status";
    private static final String MSR_TRACK3_ENCRYPTED_TAG = "com.motorolasolutions.emdk.datawedge.msr_track3_encrypted";

}
