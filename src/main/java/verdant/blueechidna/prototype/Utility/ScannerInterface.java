package verdant.blueechidna.prototype.Utility;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Talks to the Nautiz X2 scan service by broadcast intents. Each command is an action that carries
 * its value in an extra of the same name. With output mode 1 the service broadcasts every scan as
 * android.intent.action.SCANRESULT (extra "value"), which NautizX2Scanner receives.
 */
public class ScannerInterface {
    private static final String KEY_BARCODE_ENABLESCANNER_ACTION = "android.intent.action.BARCODESCAN";
    private static final String KEY_OUTPUT_ACTION = "android.intent.action.BARCODEOUTPUT";
    /** The scan service's own settings app. */
    private static final String SCANNER_SETTINGS_PACKAGE = "com.android.auto.iscan";

    private final Context mContext;

    public ScannerInterface(Context context) {
        mContext = context;
    }

    /** Switches the scanner on. */
    public void open() {
        Intent intent = new Intent(KEY_BARCODE_ENABLESCANNER_ACTION);
        intent.putExtra(KEY_BARCODE_ENABLESCANNER_ACTION, true);
        mContext.sendBroadcast(intent);
    }

    /** 0 types scans into the focused field; 1 broadcasts them. */
    public void setOutputMode(int mode) {
        Intent intent = new Intent(KEY_OUTPUT_ACTION);
        intent.putExtra(KEY_OUTPUT_ACTION, mode);
        mContext.sendBroadcast(intent);
    }

    /** Opens the scan service's settings screen. */
    public void ShowUI() {
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(SCANNER_SETTINGS_PACKAGE);
        if (intent == null) {
            Toast.makeText(mContext, "The scanner settings are not available on this device.", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
