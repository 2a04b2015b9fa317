/*
 * Sets up the barcode scanner chosen in the preferences and passes its scans to the screens.
 * onCreate either starts Socket Mobile ScanAPI or builds one other scanner kind through
 * onCreateNonSocketScanners. Barcodes arrive through OnBluetoothDataRecvd, BarcodeDataReceived or
 * ScanAPI decoded-data events, and all of them go through sendDecodedData, which broadcasts them
 * within this package. ScanAPI is opened on its own thread, and then a daemon thread loops over
 * scan objects. On each device arrival it opens the device and adds it to mDevicesList; on each
 * removal it closes and removes it. The connected flag and icon are set by built-in scanner setup,
 * by KDC connection callbacks and by Socket arrivals and removals.
 */
package verdant.blueechidna.prototype.Utility;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.SocketMobile.ScanAPI.ISktScanApi;
import com.SocketMobile.ScanAPI.ISktScanDevice;
import com.SocketMobile.ScanAPI.ISktScanEvent;
import com.SocketMobile.ScanAPI.ISktScanMsg;
import com.SocketMobile.ScanAPI.ISktScanObject;
import com.SocketMobile.ScanAPI.SktClassFactory;
import com.SocketMobile.ScanAPI.SktScanErrors;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import koamtac.kdc.sdk.KDCBarcodeDataReceivedListener;
import koamtac.kdc.sdk.KDCConnectionListener;
import koamtac.kdc.sdk.KDCConstants;
import koamtac.kdc.sdk.KDCData;
import koamtac.kdc.sdk.KDCDataReceivedListener;
import koamtac.kdc.sdk.KDCGPSDataReceivedListener;
import koamtac.kdc.sdk.KDCMSRDataReceivedListener;
import koamtac.kdc.sdk.KDCNFCDataReceivedListener;
import verdant.blueechidna.prototype.DataModels.ApplicationData;

/**
 * The application: holds the one ApplicationData and the scanner chosen in the preferences. Every
 * barcode the scanner reads is rebroadcast inside this package as NOTIFY_DATA_ARRIVAL with the
 * barcode's characters in EXTRA_DECODEDDATA, for the scanning screen in front.
 */
public class ScannerSettingsApplication extends Application implements
        GenericScannerConnectThread.OnBluetoothDataRecvdListener,
        KdcScannerConnectThread.OnBluetoothDataRecvdListener,
        PM60Scanner.OnBluetoothDataRecvdListener,
        PM80Scanner.OnBluetoothDataRecvdListener,
        ZebraScanner.OnBluetoothDataRecvdListener,
        UrovoScanner.OnBluetoothDataRecvdListener,
        CipherLabsRS50Scanner.OnBluetoothDataRecvdListener,
        NautizX2Scanner.OnBluetoothDataRecvdListener,
        KDCDataReceivedListener,
        KDCBarcodeDataReceivedListener,
        KDCGPSDataReceivedListener,
        KDCMSRDataReceivedListener,
        KDCNFCDataReceivedListener,
        KDCConnectionListener {

    public static final String NOTIFY_DATA_ARRIVAL = "verdant.blueechidna.prototype.NOTIFY_DATA_ARRIVAL";
    public static final String NOTIFY_SCANNER_ARRIVAL = "verdant.blueechidna.prototype.NOTIFY_SCANNER_ARRIVAL";
    public static final String NOTIFY_ERROR_MESSAGE = "verdant.blueechidna.prototype.NOTIFY_ERROR_MESSAGE";
    /** char[] */
    public static final String EXTRA_DECODEDDATA = "verdant.blueechidna.prototype.EXTRA_DECODEDDATA";
    /** String */
    public static final String EXTRA_ERROR_MESSAGE = "verdant.blueechidna.prototype.EXTRA_ERROR_MESSAGE";

    /** What the DataWedge profile broadcasts each scan as (ZebraScanner's action). */
    private static final String ZEBRA_SCAN_ACTION = "com.verdant.blueechidna.emdk.scanner.RECVR";
    /** What the Point Mobile scan service broadcasts after each decode: PM60 (device.scanner), PM80 (device.common). */
    private static final String PM60_SCAN_ACTION = "device.scanner.USERMSG";
    private static final String PM80_SCAN_ACTION = "device.common.USERMSG";
    /**
     * Bounds how long each WaitForScanObject call blocks; after a timeout the loop simply waits
     * again.
     */
    private static final long SCAN_OBJECT_WAIT_MS = 500;

    /**
     * Assigned in onCreate, so getInstance and getContext return null until then.
     */
    private static ScannerSettingsApplication sInstance;

    private final ApplicationData mAppData = new ApplicationData();
    /**
     * Volatile because the ScanAPI consumer thread writes it while other threads read it.
     */
    private volatile boolean mDefaultScannerConnected = false;
    /** Scanning screens showing; normally 0 or 1. */
    private volatile int mViewCount = 0;

    /** Keeps the built-in scanner's wrapper for the life of the app. */
    private Object mBuiltInScanner;
    private BroadcastReceiver mScanResultReceiver;

    private ISktScanApi mScanApi;
    /**
     * A copy-on-write list lets handleScanObject remove entries while iterating without a
     * ConcurrentModificationException, and lets readers on other threads walk a stable snapshot.
     */
    private final List<DeviceInfo> mDevicesList = new CopyOnWriteArrayList<DeviceInfo>();
    /**
     * Set through setCurrentSelectedDevice; here it is cleared only when its device is removed.
     */
    private DeviceInfo mCurrentSelectedDevice;

    public static ScannerSettingsApplication getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any scanner setup, so getInstance and getContext already return this
        // application while scanners are built.
        sInstance = this;

        // The Socket preference selects ScanAPI; onCreateNonSocketScanners checks that preference
        // again and returns early when it is set.
        if (CommonUtils.getIsSocketScannerPreference(this)) {
            initSocketScanApi();
        } else {
            onCreateNonSocketScanners();
        }
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    public ApplicationData getAppData() {
        return mAppData;
    }

    public boolean getDefaultScannerConnected() {
        return mDefaultScannerConnected;
    }

    public void setDefaultScannerConnected(boolean connected) {
        mDefaultScannerConnected = connected;
    }

    public void increaseViewCount() {
        mViewCount++;
    }

    public void decreaseViewCount() {
        // The guard keeps the count at 0 or above when decrease calls outnumber increase calls.
        if (mViewCount > 0) {
            mViewCount--;
        }
    }

    public List<DeviceInfo> getDevicesList() {
        return mDevicesList;
    }

    public void setCurrentSelectedDevice(DeviceInfo device) {
        mCurrentSelectedDevice = device;
    }

    /**
     * Builds the scanner chosen in the preferences, unless that is a Socket scanner (ScanAPI,
     * started in onCreate). Also called to reconnect a scanner that is not connected.
     */
    public void onCreateNonSocketScanners() {
        // Only the KDC and generic Bluetooth branches use this value; when it is null, neither
        // starts a connection thread.
        String bluetoothScanner = CommonUtils.getBluetoothScannerPreference(this);

        // Preferences are tested in this order and the first true one wins. For example, if both
        // Zebra and Urovo are set, only the Zebra scanner is built.
        if (CommonUtils.getIsSocketScannerPreference(this)) {
            return;
        } else if (CommonUtils.getIsCipherLabRS50ScannerPreference(this)) {
            mBuiltInScanner = new CipherLabsRS50Scanner(this);
        } else if (CommonUtils.getIsKDCScannerPreference(this)) {
            if (bluetoothScanner != null) {
                // This branch returns before the connected flag is set below; for KDC the flag is
                // changed in ConnectionChanged.
                new KdcScannerConnectThread(this, this, this, this, this, this, bluetoothScanner).start();
            }
            return;
        } else if (CommonUtils.getIsPM60ScannerPreference(this)) {
            mBuiltInScanner = new PM60Scanner(this);
            // PM60, PM80 and Zebra scans arrive as broadcasts with the given action, so a receiver
            // is registered for them. The Nautiz X2, Urovo and CipherLab branches only construct
            // their wrapper.
            registerScanResultReceiver(new PM60Scanner.ScanResultReceiver(), PM60_SCAN_ACTION);
        } else if (CommonUtils.getIsPM80ScannerPreference(this)) {
            mBuiltInScanner = new PM80Scanner(this);
            registerScanResultReceiver(new PM80Scanner.ScanResultReceiver(), PM80_SCAN_ACTION);
        } else if (CommonUtils.getIsZebraScannerPreference(this)) {
            mBuiltInScanner = new ZebraScanner(this);
            registerScanResultReceiver(new ZebraScanner.ScanResultReceiver(), ZEBRA_SCAN_ACTION);
        } else if (CommonUtils.getIsNautizX2ScannerPreference(this)) {
            mBuiltInScanner = new NautizX2Scanner(this, this);
        } else if (CommonUtils.getIsUrovoScannerPreference(this)) {
            mBuiltInScanner = new UrovoScanner(this, this);
        } else {
            // Generic Bluetooth scanner: the thread sets the connected flag itself.
            if (bluetoothScanner != null) {
                // This branch also returns before the flag below, leaving the connection state to
                // the thread.
                new GenericScannerConnectThread(this, bluetoothScanner).start();
            }
            return;
        }

        // A built-in scanner is part of the device, so it counts as connected once set up.
        setDefaultScannerConnected(true);
        CommonUtils.setScannerConnectedIcon(true);
    }

    private void registerScanResultReceiver(BroadcastReceiver receiver, String action) {
        // Only the first receiver is kept. A later call, for example on reconnect, registers
        // nothing more, so a scan is not delivered twice.
        if (mScanResultReceiver != null) {
            return;
        }
        mScanResultReceiver = receiver;
        // The receiver is registered on the application and is never unregistered here, so it
        // lasts as long as the process.
        CommonUtils.registerExportedReceiver(this, receiver, new IntentFilter(action));
    }

    @Override
    public void OnBluetoothDataRecvd(String barcode) {
        // A null barcode is dropped here; an empty one is dropped in sendDecodedData.
        if (barcode != null) {
            sendDecodedData(barcode.toCharArray());
        }
    }

    private void sendDecodedData(char[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        // The broadcast is still sent when no scanning screen is showing; the count only triggers
        // this warning.
        if (mViewCount == 0) {
            Debug.MSG(Debug.kLevelWarning, "Scan received while no scanning screen is showing");
        }
        Intent intent = new Intent(NOTIFY_DATA_ARRIVAL);
        // The extra is a char array, so receivers must read it with getCharArrayExtra.
        intent.putExtra(EXTRA_DECODEDDATA, data);
        // Setting the package limits delivery to this app's own receivers.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void sendErrorMessage(String message) {
        // Each error is both logged and broadcast for whichever screen is listening.
        Debug.MSG(Debug.kLevelError, message);
        Intent intent = new Intent(NOTIFY_ERROR_MESSAGE);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    // KDC reader callbacks. Every record also reaches DataReceived; barcodes are taken from
    // BarcodeDataReceived only, and GPS, magnetic stripe and NFC records are not scans.

    @Override
    public void DataReceived(KDCData data) {
    }

    @Override
    public void BarcodeDataReceived(KDCData data) {
        if (data != null) {
            OnBluetoothDataRecvd(data.GetData());
        }
    }

    @Override
    public void GPSDataReceived(KDCData data) {
    }

    @Override
    public void MSRDataReceived(KDCData data) {
    }

    @Override
    public void NFCDataReceived(KDCData data) {
    }

    @Override
    public void ConnectionChanged(BluetoothDevice device, int state) {
        // Any other state value leaves the flag and icon unchanged.
        switch (state) {
            case KDCConstants.CONNECTION_STATE_CONNECTED:
                setDefaultScannerConnected(true);
                CommonUtils.displayErrorMsg("Scanner connected");
                CommonUtils.setScannerConnectedIcon(true);
                break;
            case KDCConstants.CONNECTION_STATE_LOST:
                setDefaultScannerConnected(false);
                CommonUtils.displayErrorMsg("Connection to scanner lost");
                CommonUtils.setScannerConnectedIcon(false);
                break;
            case KDCConstants.CONNECTION_STATE_FAILED:
                setDefaultScannerConnected(false);
                CommonUtils.displayErrorMsg("Could not connect to scanner");
                CommonUtils.setScannerConnectedIcon(false);
                break;
        }
    }

    // Socket Mobile ScanAPI: opened on its own thread, then polled on another for device arrivals,
    // removals and decoded data.

    private void initSocketScanApi() {
        mScanApi = SktClassFactory.createScanApiInstance();
        // The callback runs once the open attempt finishes; the consumer thread starts only when
        // that attempt succeeds.
        new ScanAPIInitialization(mScanApi, new ScanAPIInitialization.ICallback() {
            @Override
            public void completed(long result) {
                if (!SktScanErrors.SKTSUCCESS(result)) {
                    sendErrorMessage("Unable to start the Socket scanner service (error " + result + ").");
                    // After a failure no consumer thread runs, so no Socket scanner can arrive
                    // until the app restarts.
                    return;
                }
                Debug.MSG(Debug.kLevelTrace, "ScanAPI opened");
                Thread consumer = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        consumeScanObjects();
                    }
                }, "ScanAPI");
                // A daemon thread, so this endless loop does not keep the process from exiting.
                consumer.setDaemon(true);
                consumer.start();
            }
        }).start();
    }

    private void consumeScanObjects() {
        // A one-element array that WaitForScanObject fills as an out parameter.
        ISktScanObject[] scanObject = new ISktScanObject[1];
        while (true) {
            long result = mScanApi.WaitForScanObject(scanObject, SCAN_OBJECT_WAIT_MS);
            // Any failure code ends the loop for good. The timeout result is told apart on the
            // next check, so each timeout just waits again.
            if (!SktScanErrors.SKTSUCCESS(result)) {
                sendErrorMessage("The Socket scanner service stopped (error " + result + ").");
                return;
            }
            if (result != SktScanErrors.ESKT_WAITTIMEOUT && scanObject[0] != null) {
                handleScanObject(scanObject[0].Msg());
                // Each object is released after it is handled, so ScanAPI can free it.
                mScanApi.ReleaseScanObject(scanObject[0]);
            }
        }
    }

    private void handleScanObject(ISktScanMsg msg) {
        switch (msg.MsgID()) {
            case ISktScanMsg.kSktScanMsgIdDeviceArrival:
                // Each arrival gets a new device instance, opened with the GUID carried in the
                // message.
                ISktScanDevice device = SktClassFactory.createDeviceInstance(mScanApi);
                long result = device.Open(msg.DeviceGuid());
                if (!SktScanErrors.SKTSUCCESS(result)) {
                    // When opening fails, the instance is not added to the list and the connected
                    // flag is left as it was.
                    sendErrorMessage("Unable to open the scanner " + msg.DeviceName() + " (error " + result + ").");
                    break;
                }
                Debug.MSG(Debug.kLevelTrace, "Scanner arrived: " + msg.DeviceName());
                mDevicesList.add(new DeviceInfo(msg.DeviceName(), device));
                setDefaultScannerConnected(true);
                CommonUtils.setScannerConnectedIcon(true);
                // The arrival broadcast carries no extras; receivers read mDevicesList to find the
                // new device.
                Intent intent = new Intent(NOTIFY_SCANNER_ARRIVAL);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                break;

            case ISktScanMsg.kSktScanMsgIdDeviceRemoval:
                for (DeviceInfo info : mDevicesList) {
                    // Matches by object identity between the stored device and the handle in the
                    // removal message.
                    if (info.getSktScanDevice() == msg.hDevice()) {
                        Debug.MSG(Debug.kLevelTrace, "Scanner removed: " + info.getName());
                        mDevicesList.remove(info);
                        info.getSktScanDevice().Close();
                        if (info == mCurrentSelectedDevice) {
                            mCurrentSelectedDevice = null;
                        }
                    }
                }
                // The flag is cleared only when no Socket device remains. For example, after two
                // arrivals and one removal, it stays connected.
                if (mDevicesList.isEmpty()) {
                    setDefaultScannerConnected(false);
                    CommonUtils.setScannerConnectedIcon(false);
                }
                break;

            case ISktScanMsg.kSktScanMsgEvent:
                ISktScanEvent event = msg.Event();
                // Other event IDs are ignored.
                if (event.ID() == ISktScanEvent.kSktScanEventDecodedData) {
                    sendDecodedData(event.getDataDecodedData().getData());
                }
                break;
        }
    }
}
