// Stand-in for the KOAMTAC KDC SDK's KDCConnectionListener (told when the link to a reader changes state).
package koamtac.kdc.sdk;

import android.bluetooth.BluetoothDevice;

public interface KDCConnectionListener {
    /** state is one of KDCConstants.CONNECTION_STATE_*. */
    void ConnectionChanged(BluetoothDevice device, int state);
}
