/*
 * Shows a dialog asking for a container's height in millimetres, prefilled with its current
 * height. It reports the entered whole number, together with the container's seqno, to a
 * completion listener. newInstance stores seqno and height in the arguments bundle and the
 * listener in a field. onCreateDialog reads them back and wires both the Done button and the soft
 * keyboard's Done action to onDoneButton; Cancel only dismisses, without calling the listener.
 */
package verdant.blueechidna.prototype.Views;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import verdant.blueechidna.prototype.R;

public class BlendedPickCloseContainerDialogFragment extends DialogFragment {

    private Dialog dialog;
    private EditText quantityET;
    private int mContainerSeqno;
    private int mHeight;
    /**
     * Null until setListener runs or onCreateDialog adopts the activity; onDoneButton skips the
     * callback while it is null.
     */
    private BlendedPickCloseContainerCompleteListener mListener;


    public interface BlendedPickCloseContainerCompleteListener {
        void OnCloseContainerComplete(int containerSeqno, int height);
    }

    /**
     * Create a new instance of BlendedPickCloseContainerDialogFragment, providing the
     * container seqno and its current height as arguments.
     */
    static public BlendedPickCloseContainerDialogFragment newInstance(BlendedPickCloseContainerCompleteListener listener, int containerSeqno, int height)
    {
        BlendedPickCloseContainerDialogFragment f = new BlendedPickCloseContainerDialogFragment();


        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreateDialog.
        args.putInt("containerSeqno",containerSeqno);
        args.putInt("height",height);

        f.setArguments(args);

        f.setListener(listener);
        return f;
    }

    private void setListener(BlendedPickCloseContainerCompleteListener onUserChoiceMadeListener)
    {
        mListener = onUserChoiceMadeListener;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mContainerSeqno = getArguments().getInt("containerSeqno");
        mHeight = getArguments().getInt("height");

        // After re-creation the listener is not restored; fall back to the host activity
        if(mListener == null && getActivity() instanceof BlendedPickCloseContainerCompleteListener)
            mListener = (BlendedPickCloseContainerCompleteListener) getActivity();

        dialog = new Dialog(getActivity());

        dialog.setTitle("Container Height (mm): ");
        dialog.setContentView(R.layout.blended_pick_close_container_dialog);

        // Set the keyboard appearance if we can
        if(dialog.getWindow() != null)
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        quantityET = (EditText) dialog.findViewById(R.id.quantity);
        // Prefilled as text, so a height of 850 shows 850; the selectAll below lets the first
        // keystroke replace it.
        quantityET.setText("" + mHeight);
        quantityET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing then requesting focus before selectAll makes each tap reselect the
                // whole value rather than place a cursor.
                quantityET.clearFocus();
                quantityET.requestFocus();
                quantityET.selectAll();
            }
        });

        quantityET.selectAll();

        //make 'Done' on soft input work
        quantityET.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
                boolean handled = false;
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    onDoneButton();
                }
                // Returns false even after handling Done, so the editor's default action handling
                // still runs.
                return handled;
            }
        });

        Button doneBtn = (Button) dialog.findViewById(R.id.button_number_dialog_ok);
        doneBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                onDoneButton();

            }
        });

        Button cancelBtn = (Button) dialog.findViewById(R.id.button_number_dialog_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }

        });

        return dialog;

    }


    private void onDoneButton()
    {
        // Input that cannot parse as an int, such as empty text or 85.5, leaves height at 0, and
        // the listener receives 0.
        int height = 0;
        try {
            height = Integer.parseInt(quantityET.getText().toString());
        }
        catch(Exception err)
        {
            //Ignore any errors, just leave height as set
        }

        // The dialog is dismissed before the callback, so the listener runs with the dialog
        // already closing.
        dialog.dismiss();

        if (mListener != null)
            mListener.OnCloseContainerComplete(mContainerSeqno, height);
    }
}
