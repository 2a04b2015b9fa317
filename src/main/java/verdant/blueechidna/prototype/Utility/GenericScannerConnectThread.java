/*
 * Connects to a paired Bluetooth barcode scanner over RFCOMM on a background thread and forwards
 * each text line the scanner sends to a listener. The constructor finds the device by its exact
 * bonded-device name. run then connects, enters a blocking read loop, and on exit shows a status
 * message and updates the connected icon. An application-wide connected flag is raised when run
 * starts and cleared when it ends, whatever the outcome. cancel may be called from another thread
 * to close the socket, which ends the read loop.
 */
package verdant.blueechidna.prototype.Utility;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

public class GenericScannerConnectThread extends Thread {
    private BluetoothSocket mSocket;
    private InputStream mInputStream;
    private BluetoothDevice mDevice;
    private BluetoothAdapter mBluetoothAdapter;
    private String mDeviceName;

    public interface OnBluetoothDataRecvdListener {
        void OnBluetoothDataRecvd(String barcode);
    }

    private GenericScannerConnectThread.OnBluetoothDataRecvdListener mOnBluetoothDataRecvdListener;

    public GenericScannerConnectThread(OnBluetoothDataRecvdListener onBluetoothDataRecvdListener, String deviceName) {
        mOnBluetoothDataRecvdListener = onBluetoothDataRecvdListener;
        mDeviceName = deviceName;

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Null when there is no Bluetooth adapter or no bonded device has exactly this name.
        // isDevicePaired reports this, and in that case run only sets and clears the connected
        // flag.
        mDevice = getPairedDevice(deviceName);
    }

    public boolean isDevicePaired() { return (mDevice != null); }

    @Override
    public void run() {
        // Set before pairing is checked, so the flag is briefly true even when no connection is
        // attempted; the last statement of run always clears it again.
        ScannerSettingsApplication.getInstance().setDefaultScannerConnected(true);

        if (isDevicePaired()) {
            Log.d("GenericScanner", "Device is paired, connect to scanner");

            connectToScanner();

            if (mSocket != null) {
                Log.d("GenericScanner", "Scanner connected, start managed loop");
                CommonUtils.displayErrorMsg("Scanner connected");
                CommonUtils.setScannerConnectedIcon(true);

                // Blocks until the stream ends or a read fails, so the lost-connection message
                // below appears only after the scanner disconnects or cancel closes the socket.
                manageConnectedSocket();

                CommonUtils.displayErrorMsg("Connection to scanner lost");
                CommonUtils.setScannerConnectedIcon(false);
            } else {
                CommonUtils.displayErrorMsg("Could not connect to scanner");
                CommonUtils.setScannerConnectedIcon(false);
            }
        }

        ScannerSettingsApplication.getInstance().setDefaultScannerConnected(false);
    }

    private void connectToScanner() {
        // A socket that is already connected is kept, and no new connection is made.
        if (mSocket != null && mSocket.isConnected()) {
            return;
        }

        // A socket left over from an earlier attempt is closed before a new one is created.
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (mDevice != null) {
            try {
                // Get a BluetoothSocket to connect with the given BluetoothDevice
                // using the Serial Port Profile UUID.
                UUID SerialPortServiceUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                ScannerSettingsApplication.getInstance().getAppContext();
                // The socket made here is closed and replaced below; it only decides whether the
                // reflective connect step runs at all.
                mSocket = mDevice.createRfcommSocketToServiceRecord(SerialPortServiceUUID);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Cancel discovery before connecting
        mBluetoothAdapter.cancelDiscovery();

        if (mSocket != null) {
            try {
                // Looks up the device's createRfcommSocket(int) method by reflection and opens an
                // RFCOMM socket directly on channel 1, instead of using the socket built from the
                // service UUID.
                Method m = mDevice.getClass().getMethod("createRfcommSocket", int.class);
                mSocket.close();
                mSocket = (BluetoothSocket) m.invoke(mDevice, 1);
                // connect blocks until the link is up or fails. A failure in the lookup, the
                // invoke or the connect lands in the catch, which closes and nulls the socket, so
                // run reports that it could not connect.
                mSocket.connect();
            } catch (Exception e) {
                e.printStackTrace();

                try {
                    mSocket.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }

                mSocket = null;
            }
        }
    }

    private void manageConnectedSocket() {
        byte[] buffer = new byte[1024];

        try {
            // If the stream cannot be obtained, the method returns at once and run reports the
            // connection as lost.
            mInputStream = mSocket.getInputStream();
        } catch (IOException e) {
            mInputStream = null;
            e.printStackTrace();
        }

        if (mInputStream == null) {
            return;
        }

        InputStreamReader inputStreamReader = new InputStreamReader(mInputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        String readMessage;

        try {
            // readLine strips the line terminator, so each newline-ended scan arrives as one
            // string; null means the remote side closed the stream.
            while((readMessage = bufferedReader.readLine()) != null) {
                // The listener is invoked on this background thread, not on the UI thread.
                mOnBluetoothDataRecvdListener.OnBluetoothDataRecvd(readMessage);
                Arrays.fill(buffer,(byte)0);
            }
            bufferedReader.close();
            mSocket.close();
        } catch (IOException e) {
            try {
                bufferedReader.close();
                inputStreamReader.close();
                mInputStream.close();
            } catch (IOException closeException) {
                e.printStackTrace();
                return;
            }

            e.printStackTrace();
        }
    }

    public void cancel() {
        // Copied to a local so the null check and the close act on the same object, even if the
        // connecting thread replaces or nulls mSocket in the meantime.
        BluetoothSocket socket = mSocket;
        if (socket == null) {
            return;
        }
        try {
            // Closing the socket makes a blocked readLine throw, which ends manageConnectedSocket
            // and lets run finish.
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private BluetoothDevice getPairedDevice(String deviceName) {
        BluetoothDevice pairedDevice = null;

        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            // The first bonded device whose name matches exactly, case-sensitively, wins; a null
            // deviceName throws as soon as one bonded device is checked.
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
