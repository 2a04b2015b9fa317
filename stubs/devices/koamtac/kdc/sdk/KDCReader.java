// Stand-in for the KOAMTAC KDC SDK's KDCReader: no KDC reader is reachable here, so none is listed or connected.
package koamtac.kdc.sdk;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

public class KDCReader {
    private final BluetoothDevice mDevice;

    /**
     * Only stores the device; the listeners and the secure flag are ignored and nothing connects,
     * unlike the SDK, whose constructor connects and calls these listeners with received data.
     */
    public KDCReader(BluetoothDevice device,
                     KDCDataReceivedListener dataListener,
                     KDCBarcodeDataReceivedListener barcodeListener,
                     KDCGPSDataReceivedListener gpsListener,
                     KDCMSRDataReceivedListener msrListener,
                     KDCNFCDataReceivedListener nfcListener,
                     KDCConnectionListener connectionListener,
                     boolean secureConnection) {
        mDevice = device;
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
    }

    public void EnableAttachSerialNumber(boolean enable) {
    }

    public void EnableAttachTimestamp(boolean enable) {
    }

    public void EnableAttachLocation(boolean enable) {
    }

    public void SetDataDelimiter(KDCConstants.DataDelimiter delimiter) {
    }

    public void SetRecordDelimiter(KDCConstants.RecordDelimiter delimiter) {
    }
}
