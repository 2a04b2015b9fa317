// Stand-in for the KOAMTAC KDC SDK's KDCReader: no KDC reader is reachable here, so none is listed or connected; it keeps the options it is given.
package koamtac.kdc.sdk;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

public class KDCReader {
    private final BluetoothDevice mDevice;
    private final KDCDataReceivedListener mDataListener;
    private final KDCBarcodeDataReceivedListener mBarcodeListener;
    private final KDCGPSDataReceivedListener mGPSListener;
    private final KDCMSRDataReceivedListener mMSRListener;
    private final KDCNFCDataReceivedListener mNFCListener;
    private final KDCConnectionListener mConnectionListener;

    private boolean mAttachType;
    private boolean mAttachSerialNumber;
    private boolean mAttachTimestamp;
    private boolean mAttachLocation;
    private KDCConstants.DataDelimiter mDataDelimiter = KDCConstants.DataDelimiter.NONE;
    private KDCConstants.RecordDelimiter mRecordDelimiter = KDCConstants.RecordDelimiter.NONE;

    public KDCReader(BluetoothDevice device,
                     KDCDataReceivedListener dataListener,
                     KDCBarcodeDataReceivedListener barcodeListener,
                     KDCGPSDataReceivedListener gpsListener,
                     KDCMSRDataReceivedListener msrListener,
                     KDCNFCDataReceivedListener nfcListener,
                     KDCConnectionListener connectionListener,
                     boolean secureConnection) {
        mDevice = device;
        mDataListener = dataListener;
        mBarcodeListener = barcodeListener;
        mGPSListener = gpsListener;
        mMSRListener = msrListener;
        mNFCListener = nfcListener;
        mConnectionListener = connectionListener;
    }

    /** The KDC readers in range; there are none here. */
    public static ArrayList<BluetoothDevice> GetAvailableDeviceList() {
        return new ArrayList<BluetoothDevice>();
    }

    public BluetoothDevice GetBluetoothDevice() {
        return mDevice;
    }

    public String GetBluetoothName() {
        return mDevice != null ? mDevice.getName() : "";
    }

    public String GetBluetoothAddress() {
        return mDevice != null ? mDevice.getAddress() : "";
    }

    public void EnableAttachType(boolean enable) {
        mAttachType = enable;
    }

    public void EnableAttachSerialNumber(boolean enable) {
        mAttachSerialNumber = enable;
    }

    public void EnableAttachTimestamp(boolean enable) {
        mAttachTimestamp = enable;
    }

    public void EnableAttachLocation(boolean enable) {
        mAttachLocation = enable;
    }

    public void SetDataDelimiter(KDCConstants.DataDelimiter delimiter) {
        mDataDelimiter = delimiter;
    }

    public void SetRecordDelimiter(KDCConstants.RecordDelimiter delimiter) {
        mRecordDelimiter = delimiter;
    }
}
