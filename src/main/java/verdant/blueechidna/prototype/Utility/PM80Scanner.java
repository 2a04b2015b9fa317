/*
 * Reads barcode decode results from the device scanner SDK and forwards each one as text to a
 * listener. The scanner, the reusable decode result and the listener are static, so the most
 * recently constructed PM80Scanner sets them for every ScanResultReceiver broadcast. A constructor
 * must run before any broadcast is handled, or the null check in onReceive drops it.
 */
package verdant.blueechidna.prototype.Utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import device.common.DecodeResult;
import device.sdk.ScanManager;

public class PM80Scanner {

private static ScanManager mScanner;
private static DecodeResult mDecodeResult;
private static OnBluetoothDataRecvdListener mOnBluetoothDataRecvdListener;

    public interface OnBluetoothDataRecvdListener{
        void OnBluetoothDataRecvd(String scannedItem);
    }

    private void initScanner() throws Exception {
        mScanner = new ScanManager();
        mDecodeResult = new DecodeResult();

        if(mScanner != null) {
            // The result type is set only when the SDK reports decoding enabled (value 1);
            // otherwise an error is shown and the scanner is left as created.
            if(mScanner.aDecodeGetDecodeEnable() != 1) {
                CommonUtils.displayErrorMsg(	"Scanner not enabled.  Please enable in ScanSettings." );
            }
            else {
                mScanner.aDecodeSetResultType(0);
            }
        }
    }

    public PM80Scanner(OnBluetoothDataRecvdListener listener) {
        mOnBluetoothDataRecvdListener = listener;
        try {
            initScanner();
        }
        catch(Exception exception) {
            CommonUtils.displayErrorMsg("There was an error configuring the app with the scanner.");
        }
    }

    public static class ScanResultReceiver extends BroadcastReceiver {


            @Override
            public void onReceive(Context context, Intent intent) {

                if (mScanner != null) {
                    // Reads into the single shared DecodeResult, so its text is taken right away
                    // and passed to whichever listener the last constructor stored.
                    mScanner.aDecodeGetResult(mDecodeResult.recycle());
                    mOnBluetoothDataRecvdListener.OnBluetoothDataRecvd(mDecodeResult.toString());
                }
            }
    }
    }
