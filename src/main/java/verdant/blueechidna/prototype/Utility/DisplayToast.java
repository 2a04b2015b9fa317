package verdant.blueechidna.prototype.Utility;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short Toast; posted to the main looper so that other threads can use it.
 */
public class DisplayToast implements Runnable {
    private final Context mContext;
    private final String mText;

    public DisplayToast(Context context, String text) {
        mContext = context;
        mText = text;
    }

    @Override
    public void run() {
        Toast.makeText(mContext, mText, Toast.LENGTH_SHORT).show();
    }
}
