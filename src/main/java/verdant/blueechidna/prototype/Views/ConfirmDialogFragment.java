/*
 * Builds a Yes/No alert whose type, message and payload live in the fragment's arguments Bundle,
 * so they are still there when the framework recreates the fragment. Any instance must come from
 * newInstance, because onCreateDialog reads every value from getArguments(). When Yes is pressed,
 * the host activity receives the stored type and payload through doDialogPositiveClick.
 */
package verdant.blueechidna.prototype.Views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import verdant.blueechidna.prototype.BaseFragmentActivity;

/**
 * Yes/No question. Yes hands the dialog type and the payload back to the host activity's
 * doDialogPositiveClick; No only closes the dialog. The host must be a BaseFragmentActivity.
 */
public class ConfirmDialogFragment extends DialogFragment {

    /**
     * These keys are shared by newInstance, which writes the values, and onCreateDialog, which
     * reads them back; renaming one means changing both.
     */
    private static final String ARG_TYPE = "type";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_PAYLOAD = "payload";

    public static ConfirmDialogFragment newInstance(BaseFragmentActivity.DialogEnum type, String message) {
        // With no payload, null is stored under the payload key, so the host's
        // doDialogPositiveClick receives null as its second argument.
        return newInstance(type, message, null);
    }

    /**
     * payload comes back unchanged as the second argument of doDialogPositiveClick (for example
     * the barcode whose pick is being confirmed).
     */
    public static ConfirmDialogFragment newInstance(BaseFragmentActivity.DialogEnum type, String message, String payload) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        // Enums are Serializable, which lets the type go into the Bundle and come back through the
        // cast in onCreateDialog.
        args.putSerializable(ARG_TYPE, type);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_PAYLOAD, payload);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both values are read once into finals so the Yes listener can capture them.
        final BaseFragmentActivity.DialogEnum type = (BaseFragmentActivity.DialogEnum) getArguments().getSerializable(ARG_TYPE);
        final String payload = getArguments().getString(ARG_PAYLOAD);

        // The builder takes the current activity, so the fragment must be attached when the dialog
        // is built.
        return new AlertDialog.Builder(getActivity())
                .setTitle("Confirm")
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    // Casting to BaseFragmentActivity fails on any other host. The dialog itself
                    // is closed by AlertDialog's own button handling.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((BaseFragmentActivity) getActivity()).doDialogPositiveClick(type, payload);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
