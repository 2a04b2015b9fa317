/*
 * Binds to the device's ScannerService system service, enables decoding, and forwards each decode
 * result to a listener when the scan broadcast arrives. The service handle, the result object and
 * the listener are static, so the receiver uses whatever the latest instance set up, and cleanUp
 * turns it off for all instances.
 */
package verdant.blueechidna.prototype.Utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.ServiceManager;

import device.scanner.DecodeResult;
import device.scanner.IScannerService;

public class PM60Scanner{
    private static IScannerService iScanner;
    private static DecodeResult mDecodeResult = new DecodeResult();
    private static OnBluetoothDataRecvdListener mOnBluetoothDataRecvdListener;

    public PM60Scanner(OnBluetoothDataRecvdListener onBluetoothDataRecvdListener) {
        mOnBluetoothDataRecvdListener = onBluetoothDataRecvdListener;
        try {
            initScanner();
        } catch(Exception e) {
            // Setup failures are shown to the user and swallowed, leaving iScanner null or only
            // partly initialised; the receiver ignores broadcasts only in the null case.
            CommonUtils.displayErrorMsg("There was an error configuring the app with the scanner.");
        }
    }

    public interface OnBluetoothDataRecvdListener {
        void OnBluetoothDataRecvd(String barcode);
    }

    private void initScanner() throws Exception {
        iScanner = IScannerService.Stub.asInterface(ServiceManager.getService("ScannerService"));
        if (iScanner == null) {
            throw new Exception("iScanner is null.");
        }

        iScanner.aDecodeAPIInit();

        try {
            // Waits 500 ms between the API init and the enable call; an interrupt cuts the wait
            // short and setup continues.
            Thread.sleep(500);
        } catch (InterruptedException e) {}

        iScanner.aDecodeSetDecodeEnable(1);
        iScanner.aDecodeSetResultType(0);
    }

    public void cleanUp() {
        if (iScanner != null) {
            try {
                iScanner.aDecodeAPIDeinit();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        iScanner = null;
    }

    public static class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (iScanner != null) {
                try {
                    // The shared DecodeResult is reset and refilled on each broadcast, and its
                    // toString is passed on as the barcode.
                    mDecodeResult.recycle();
                    iScanner.aDecodeGetResult(mDecodeResult);
                    mOnBluetoothDataRecvdListener.OnBluetoothDataRecvd(mDecodeResult.toString());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
