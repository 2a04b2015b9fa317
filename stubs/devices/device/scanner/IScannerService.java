// Stand-in for the Point Mobile PM60 SDK's device.scanner.IScannerService: the AIDL interface of the device's "ScannerService".
package device.scanner;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IScannerService extends IInterface {
    void aDecodeAPIInit() throws RemoteException;

    void aDecodeAPIDeinit() throws RemoteException;

    void aDecodeSetDecodeEnable(int enable) throws RemoteException;

    void aDecodeSetResultType(int resultType) throws RemoteException;

    void aDecodeGetResult(DecodeResult result) throws RemoteException;

    abstract class Stub {
        static final String DESCRIPTOR = "device.scanner.IScannerService";

        /** The service behind the binder, or null when there is none (no PM60 scan service here). */
        public static IScannerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return (local instanceof IScannerService) ? (IScannerService) local : null;
        }
    }
}
