// Stand-in for the Urovo platform class android.device.ScanManager: no scan engine here.
package android.device;

public class ScanManager {

    public boolean openScanner() {
        return true;
    }

    /** 0 = results broadcast as android.intent.ACTION_DECODE_DATA, 1 = typed into the focused view. */
    public boolean switchOutputMode(int mode) {
        return true;
    }
}
