// Stand-in for the Urovo platform class android.device.ScanManager: no scan engine here; it keeps the state it is given.
package android.device;

public class ScanManager {
    private boolean mOpened;
    private int mOutputMode;

    public boolean openScanner() {
        mOpened = true;
        return true;
    }

    /** 0 = results broadcast as android.intent.ACTION_DECODE_DATA, 1 = typed into the focused view. */
    public boolean switchOutputMode(int mode) {
        mOutputMode = mode;
        return true;
    }
}
