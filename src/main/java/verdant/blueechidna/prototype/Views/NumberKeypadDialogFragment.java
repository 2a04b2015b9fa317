/*
 * Shows a typed-quantity dialog with a max button. The quantity is capped at the upper bound
 * unless the host picking activity is one for which over-picking is enabled in
 * ConfigSettingsManager. newInstance stores lower, upper and an order type in the arguments and
 * the listener in a field. onCreateDialog reads the bounds and the two over-pick flags, then wires
 * a text watcher that caps typed whole numbers, plus Set Max, Done and Cancel. onDoneButton parses
 * the text, applies the same cap rule and reports the quantity to the listener.
 */
package verdant.blueechidna.prototype.Views;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import verdant.blueechidna.prototype.ConfigSettingsManager;
import verdant.blueechidna.prototype.DATransferRequestsSystemPickingActivity;
import verdant.blueechidna.prototype.R;
import verdant.blueechidna.prototype.WorksOrdersSystemPickingActivity;

public class NumberKeypadDialogFragment extends DialogFragment {

    private Dialog dialog;
    private EditText quantityET;
    /**
     * Besides receiving the result, the listener's runtime type decides whether over-picking is
     * allowed, since both checks test it against the two picking activity classes.
     */
    private OnNumberKeypadCompleteListener mListener;
    private Button setToMaxButton;

    public interface OnNumberKeypadCompleteListener
    {
        void OnNumberKeypadComplete(double result);
    }

    /**
     * Create a new instance of NumberKeypadDialogFragment, providing the
     * quantity bounds and order type as arguments.
     */
    static public NumberKeypadDialogFragment newInstance(OnNumberKeypadCompleteListener listener, double lower, double upper, int orderType)
    {
        NumberKeypadDialogFragment f = new NumberKeypadDialogFragment();

        Bundle args = new Bundle();
        args.putDouble("lower", lower);
        args.putDouble("upper", upper);
        args.putInt("orderType", orderType);

        f.setArguments(args);

        f.setListener(listener);
        return f;
    }

    private void setListener(OnNumberKeypadCompleteListener onUserChoiceMadeListener)
    {
        mListener = onUserChoiceMadeListener;
    }

    private double lower;
    private double upper;
    /**
     * Read from config in onCreateDialog each time the dialog is built; false until then.
     */
    private boolean allowDATransferOverpick = false;
    private boolean allowWorksOrdersOverpick = false;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        lower = getArguments().getDouble("lower");
        upper = getArguments().getDouble("upper");

        // After recreation the listener is not restored; fall back to the host activity
        if(mListener == null && getActivity() instanceof OnNumberKeypadCompleteListener)
            mListener = (OnNumberKeypadCompleteListener) getActivity();

        dialog = new Dialog(getActivity());

        dialog.setTitle("Max Qty: " + upper);
        dialog.setContentView(R.layout.number_keypad_dialog);

        // Set the keyboard appearance if we can
        if(dialog.getWindow() != null)
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        allowDATransferOverpick = ConfigSettingsManager.getInstance().getDATransferAllowOverPicking();
        allowWorksOrdersOverpick = ConfigSettingsManager.getInstance().getWorksOrdersAllowOverPicking();

        setToMaxButton = (Button) dialog.findViewById(R.id.button_number_setmax);
        setToMaxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes upper as a double's string, such as 12.0 or 12.75, which the text watcher
                // cannot parse as an int and so leaves alone.
                quantityET.setText(String.valueOf(upper));
                quantityET.clearFocus();
            }
        });

        quantityET = (EditText) dialog.findViewById(R.id.quantity);
        quantityET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing then requesting focus before selectAll makes every tap reselect the
                // whole entry, so the next digit replaces it.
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
                return handled;
            }
        });


        // This prevents users typing in a number higher than max
        quantityET.addTextChangedListener(new MinMaxTextWatcher(lower, upper) {

            // min and max are MinMaxTextWatcher's fields, copied from lower and upper when the
            // watcher was built.
            public void afterTextChanged(Editable s) {
                String spt = s.toString();

                int orderType = getArguments().getInt("orderType");

                // Only whole-number text is capped. With max 10, typing 15 is replaced by 10.0,
                // while 15.5 or empty text throws NumberFormatException and stays as typed until
                // onDoneButton caps it. Replacing the text reruns this watcher, and 10.0 then
                // fails to parse, so it does not loop.
                try {

                    // Over-picking skips the cap only when the listener is the matching activity
                    // with its flag on; any other listener, including null, takes the capping
                    // branch.
                    if((mListener instanceof WorksOrdersSystemPickingActivity && allowWorksOrdersOverpick))
                    {
                        // Don't enforce max quantity
                    }
                    else if((mListener instanceof DATransferRequestsSystemPickingActivity && allowDATransferOverpick))
                    {
                        // Don't enforce max quantity
                    }
                    else
                    {
                        // Enforce max quantity
                        if (Integer.parseInt(spt) > max)
                            quantityET.setText("" + max);
                    }
                } catch (NumberFormatException nfe) {
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {}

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
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        return dialog;

    }


    private void onDoneButton()
    {
        int orderType = getArguments().getInt("orderType");

        // Unparseable or empty text leaves qty at 0, which is reported as is, since only the upper
        // bound is applied.
        double qty = 0;
        try {
            qty = Double.parseDouble(quantityET.getText().toString());
        }
        catch(Exception err)
        {
            //Ignore any errors, just leave qty as set
        }

        dialog.dismiss();

        if        ((mListener instanceof WorksOrdersSystemPickingActivity && allowWorksOrdersOverpick))
        {

            // Don't enforce max quantity

        }
        else if((mListener instanceof DATransferRequestsSystemPickingActivity && allowDATransferOverpick)) {

            // Don't enforce max quantity
        }
        else
        {
            // With over-picking off, 14.5 against upper 12 becomes 12; with it on, 14.5 passes
            // through unchanged.
            if (qty > upper)
                qty = upper;
        }

        // A null listener, possible when neither newInstance nor the host activity supplied one,
        // means the entry is discarded.
        if (mListener != null)
            mListener.OnNumberKeypadComplete(qty);
    }





    /**
     * Holds the bounds only; subclasses must supply all three TextWatcher methods, and as an inner
     * class each instance is tied to this fragment.
     */
    public abstract class MinMaxTextWatcher implements TextWatcher
    {
        double min,max;

        public MinMaxTextWatcher(double min, double max) {
            this.min = min;
            this.max = max;
        }
    }


}
