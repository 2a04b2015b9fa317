/*
 * Drives the Urovo device scanner. It opens the scanner, switches its output to intents and
 * registers one shared broadcast receiver that turns each decode broadcast into a string for a
 * listener. The listener and receiver are static, so every instance shares them and the listener
 * from the most recent constructor receives all scans. handleDecodeData does the work and can also
 * be called directly with a received intent.
 */
package verdant.blueechidna.prototype.Utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;

public class UrovoScanner {

    private static final String DECODE_CAPTURE_IMAGE_SHOW = "scan_capture_image";
    private static final String ACTION_CAPTURE_IMAGE = "scanner_capture_image_result";
    private static final String ACTION_DECODE_IMAGE_REQUEST = "action.scanner_capture_image";
    private static final String DECODE_CAPTURE_IMAGE_KEY = "bitmapBytes";
    private static final String DECODE_OUTPUT_MODE = "decode_output_mode";
    private static final String DECODE_TRIGGER_MODE = "decode_trigger_mode";
    private static final String DECODE_TRIGGER_MODE_HOST = "HOST";
    private static final String DECODE_TRIGGER_MODE_CONTINUOUS = "CONTINUOUS";
    private static final String DECODE_TRIGGER_MODE_PAUSE = "PAUSE";
    private static final String DECODE_ENABLE = "decode_enable";
    private static int DECODE_OUTPUT_MODE_CURRENT = 1;
    private static final int DECODE_OUTPUT_MODE_INTENT = 0;
    private static final int DECODE_OUTPUT_MODE_FOCUS = 1;
    private static String DECODE_TRIGGER_MODE_CURRENT = DECODE_TRIGGER_MODE_HOST;

    private static final boolean DEBUG = true;
    private static final String TAG = "ScanManagerDemo";

    private final static String DECODE_DATA_TAG = "barcode";
    private final static String BARCODE_LENGTH_TAG = "length";
    /**
     * The action the receiver's filter uses; handleDecodeData checks it again before reading
     * extras.
     */
    private static String ourIntentAction = "android.intent.ACTION_DECODE_DATA";

    /**
     * A static nested class, so it can be created without an UrovoScanner; it relies only on
     * static state.
     */
    public static class ScanResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleDecodeData(intent);
        }
    }

    private static OnBluetoothDataRecvdListener mOnBluetoothDataRecvdListener;
    private ScanManager mScanManager = null;
    private Context mContext = null;
    private static ScanResultReceiver sScanResultReceiver;


    public interface OnBluetoothDataRecvdListener {
        void OnBluetoothDataRecvd(String scannedItem);
    }

    public UrovoScanner(OnBluetoothDataRecvdListener listener, Context contextActivity) {
        mContext = contextActivity;
        initScanner();
        // Replaces the listener for all instances, since the field is static.
        mOnBluetoothDataRecvdListener = listener;
    }

    private void initScanner() {
        mScanManager = new ScanManager();
        mScanManager.openScanner();

        // Selects the intent output mode so that decodes arrive as broadcasts for the receiver
        // registered below.
        mScanManager.switchOutputMode(DECODE_OUTPUT_MODE_INTENT);

        IntentFilter filter = new IntentFilter(ourIntentAction);
        // A single receiver is registered once, on the application context, and shared by all
        // UrovoScanner instances.
        if (sScanResultReceiver == null) {
            sScanResultReceiver = new ScanResultReceiver();
            CommonUtils.registerExportedReceiver(mContext.getApplicationContext(), sScanResultReceiver, filter);
        }
    }

    public static void handleDecodeData(Intent intent) {
        if (ourIntentAction.equals(intent.getAction())) {
            byte[] barcode = intent.getByteArrayExtra(DECODE_DATA_TAG);
            // A broadcast with no barcode bytes is dropped without notifying the listener.
            if (barcode == null) {
                return;
            }
            // The length extra defaults to 0, so a missing extra yields an empty string. A
            // negative or too-large length falls back to the whole array; for example, 12 for a
            // 10-byte array becomes 10.
            int barcodeLen = intent.getIntExtra(BARCODE_LENGTH_TAG, 0);
            if (barcodeLen < 0 || barcodeLen > barcode.length) {
                barcodeLen = barcode.length;
            }

            // Decodes the bytes with the platform default charset.
            String scannedValue = new String(barcode, 0, barcodeLen);
            if(mOnBluetoothDataRecvdListener != null) {
                mOnBluetoothDataRecvdListener.OnBluetoothDataRecvd(scannedValue);
            }
        }

    }

}
