/*
 * Builds a KOAMTAC KDC reader for a bonded Bluetooth scanner chosen by name and sets how it
 * formats synchronized data. The constructor only stores the six listeners and looks up the
 * device. run creates the KDCReader with those listeners, takes the reader's own device object,
 * applies the attach and delimiter options, and then returns. The class offers no other path for
 * scan, GPS, MSR, NFC or connection events than those listeners.
 */
package verdant.blueechidna.prototype.Utility;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.util.Set;

import koamtac.kdc.sdk.KDCBarcodeDataReceivedListener;
import koamtac.kdc.sdk.KDCConnectionListener;
import koamtac.kdc.sdk.KDCConstants;
import koamtac.kdc.sdk.KDCDataReceivedListener;
import koamtac.kdc.sdk.KDCGPSDataReceivedListener;
import koamtac.kdc.sdk.KDCMSRDataReceivedListener;
import koamtac.kdc.sdk.KDCNFCDataReceivedListener;
import koamtac.kdc.sdk.KDCReader;

public class KdcScannerConnectThread extends Thread{
    private BluetoothSocket mSocket;
    private InputStream mInputStream;
    private BluetoothDevice mDevice;
    private String mDeviceName;
    private BluetoothAdapter mBluetoothAdapter;
    private KDCReader mKdcReader;

    public interface OnBluetoothDataRecvdListener {
        void OnBluetoothDataRecvd(String barcode);
    }

    private KDCDataReceivedListener mKDCDataReceivedListener;
    private KDCBarcodeDataReceivedListener mKDCBarcodeDataReceivedListener;
    private KDCConnectionListener mKDCConnectionListener;
    private KDCGPSDataReceivedListener mKDCGPSDataReceivedListener;
    private KDCMSRDataReceivedListener mKDCMSRDataReceivedListener;
    private KDCNFCDataReceivedListener mKDCNFCDataReceivedListener;

    public KdcScannerConnectThread(KDCDataReceivedListener kdcDataReceivedListener,
                                   KDCBarcodeDataReceivedListener kdcBarcodeDataReceivedListener,
                                   KDCGPSDataReceivedListener kdcgpsDataReceivedListener,
                                   KDCMSRDataReceivedListener kdcmsrDataReceivedListener,
                                   KDCNFCDataReceivedListener kdcnfcDataReceivedListener,
                                   KDCConnectionListener kdcConnectionListener,
                                   String deviceName) {
        mKDCDataReceivedListener = kdcDataReceivedListener;
        mKDCBarcodeDataReceivedListener = kdcBarcodeDataReceivedListener;
        mKDCGPSDataReceivedListener = kdcgpsDataReceivedListener;
        mKDCMSRDataReceivedListener = kdcmsrDataReceivedListener;
        mKDCNFCDataReceivedListener = kdcnfcDataReceivedListener;
        mKDCConnectionListener = kdcConnectionListener;
        mDeviceName = deviceName;

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Null when there is no adapter or no bonded device has exactly this name. isDevicePaired
        // reports this, but run does not check it and passes the value straight to KDCReader.
        mDevice = getPairedDevice(deviceName);
    }

    public boolean isDevicePaired() { return (mDevice != null); }

    @Override
    public void run() {
        //Create the reader for the selected bluetooth device
        mKdcReader = new KDCReader(mDevice,
                mKDCDataReceivedListener,
                mKDCBarcodeDataReceivedListener,
                mKDCGPSDataReceivedListener,
                mKDCMSRDataReceivedListener,
                mKDCNFCDataReceivedListener,
                mKDCConnectionListener, false);

        // Replaces the device found by name with the one the reader reports, so mDevice now refers
        // to the reader's device.
        mDevice = mKdcReader.GetBluetoothDevice();

        //configure the sync options
        ConfigureSyncOptions();

        // Both results are discarded; these calls only query the reader.
        mKdcReader.GetBluetoothName();
        mKdcReader.GetBluetoothAddress();
    }


    /**
     * Needs mKdcReader to be set, which holds because it is called only from run after the reader
     * is created. Records then carry type, serial number, timestamp and location fields, with
     * fields separated by semicolons and records ended by CR LF.
     */
    private void ConfigureSyncOptions() {
        //enable all attach options
        mKdcReader.EnableAttachType(true);
        mKdcReader.EnableAttachSerialNumber(true);
        mKdcReader.EnableAttachTimestamp(true);
        mKdcReader.EnableAttachLocation(true);

        //set data and record delimiters
        mKdcReader.SetDataDelimiter(KDCConstants.DataDelimiter.SEMICOLON);
        mKdcReader.SetRecordDelimiter(KDCConstants.RecordDelimiter.CRnLF);
    }


    private BluetoothDevice getPairedDevice(String deviceName) {
        BluetoothDevice pairedDevice = null;

        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            // The first exact, case-sensitive name match wins; a null deviceName throws as soon as
            // one bonded device is checked.
            if (pairedDevices != null && pairedDevices.size() > 0) {
                for(BluetoothDevice device : pairedDevices) {
                    if (deviceName.equals(device.getName())) {
                        pairedDevice = device;
                        break;
                    }
                }
            }
        }

        return pairedDevice;
    }
}
