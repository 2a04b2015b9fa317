package verdant.blueechidna.prototype.Utility;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

/**
 * A DialogFragment that tells a listener when it is dismissed, so the screen that opened it can
 * read its result.
 */
public class DismissDialogFragment extends DialogFragment {

    private DismissDialogListener mDismissListener;

    public void setOnDismissListener(DismissDialogListener listener) {
        mDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mDismissListener != null) {
            mDismissListener.onDismissDialog(this);
        }
    }
}
