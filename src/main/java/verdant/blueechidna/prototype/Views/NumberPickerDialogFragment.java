/*
 * Lets the user choose a quantity between a lower and an upper bound and hands the result to a
 * completion listener. The quantity is built from a whole-number wheel plus optional tenths and
 * hundredths wheels. newInstance records the bounds and display flags in the argument bundle.
 * onCreateDialog reads them back, builds the wheels and wires every wheel change to refreshTotal,
 * which rewrites the total label. OK combines the wheels into one double, caps it at the upper
 * bound, dismisses the dialog and notifies the listener; Cancel only dismisses.
 */
package verdant.blueechidna.prototype.Views;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import verdant.blueechidna.prototype.ConfigSettingsManager;
import verdant.blueechidna.prototype.R;

public class NumberPickerDialogFragment extends DialogFragment {
    /**
     * Copied from the arguments in onCreateDialog; upper appears in the title, caps the OK result
     * and replaces the total label when the wheels exceed it.
     */
    private double upper;
    private double lower;
    
    private Dialog dialog;

    private TextView numberChosen;
    private NumberPicker numberPicker;
    private NumberPicker numberPickerDecimal;
    private NumberPicker numberPickerDecimal2;

    private boolean showHundreds;
    private boolean showDecimal;

    /**
     * Receives the value on OK; when it is null and the host activity does not implement the
     * interface, OK just dismisses.
     */
    private OnNumberPickerCompleteListener mListener;

    public interface OnNumberPickerCompleteListener {
        void OnNumberPickerComplete(double value);
    }

    public static NumberPickerDialogFragment newInstance (OnNumberPickerCompleteListener listener, double lower, double upper, boolean showDecimalOpt) {
        NumberPickerDialogFragment instance = new NumberPickerDialogFragment();
        Bundle args = new Bundle();
        args.putDouble("lower", lower);
        args.putDouble("upper", upper);
        instance.setArguments(args);
        instance.setListener(listener);
        
        // The hundreds flag comes straight from settings, while the decimal flag is the caller's
        // choice only when settings enable decimals, and false otherwise.
        instance.showHundreds = ConfigSettingsManager.getInstance().getShowNumberPickerHundreds();

        if (ConfigSettingsManager.getInstance().enableStockItemDecimalOption())
            instance.showDecimal = showDecimalOpt;
        else
            instance.showDecimal = false;
        // onCreateDialog reads both flags from the arguments and overwrites the fields set above
        // with them.
        args.putBoolean("showHundreds", instance.showHundreds);
        args.putBoolean("showDecimal", instance.showDecimal);

        return instance;
    }
    private void setListener(OnNumberPickerCompleteListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        lower = getArguments().getDouble("lower");
        upper = getArguments().getDouble("upper");
        showHundreds = getArguments().getBoolean("showHundreds");
        showDecimal = getArguments().getBoolean("showDecimal");

        // After recreation the listener is not restored; fall back to the host activity
        if(mListener == null && getActivity() instanceof OnNumberPickerCompleteListener)
            mListener = (OnNumberPickerCompleteListener) getActivity();

        dialog = new Dialog(getActivity());
        dialog.setTitle("Max Qty: " + upper);
        dialog.setContentView(R.layout.number_dialog);

        numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
        numberPickerDecimal = (NumberPicker) dialog.findViewById(R.id.number_picker_decimal);
        if (!showDecimal)
            numberPickerDecimal.setVisibility(View.GONE);
        numberPickerDecimal2 = (NumberPicker) dialog.findViewById(R.id.number_picker_decimal2);
        // The hundredths wheel needs both flags, so it never shows without the tenths wheel.
        if (!showHundreds || !showDecimal)
            numberPickerDecimal2.setVisibility(View.GONE);
        
        numberChosen = (TextView) dialog.findViewById(R.id.number_picker_total);

        // The casts drop fractions: with lower 2.5 and upper 7.8 the whole wheel runs from 2 to 7,
        // and 7.8 is reached only through the tenths wheel.
        numberPicker.setMinValue((int)lower);
        numberPicker.setMaxValue((int)upper);

        // Each decimal wheel holds a single digit: tenths for the first and hundredths for the
        // second.
        numberPickerDecimal.setMinValue(0);
        numberPickerDecimal.setMaxValue(9);

        numberPickerDecimal2.setMinValue(0);
        numberPickerDecimal2.setMaxValue(9);

        // Blocking descendant focus keeps the wheels' inner text fields from taking focus, so
        // values change by scrolling rather than by typing.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPickerDecimal.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPickerDecimal2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refreshTotal();
            }
        });

        numberPickerDecimal.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refreshTotal();
            }
        });

        numberPickerDecimal2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refreshTotal();
            }
        });

        Button okButton = (Button) dialog.findViewById(R.id.button_number_dialog_ok);

        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Wheels at 3, 4 and 5 give 3 + 0.4 + 0.05 = 3.45.
                double result = numberPicker.getValue();

                double value2 = numberPickerDecimal.getValue();
                if (value2 != 0)
                    result += (value2 / 10);

                double value3 = numberPickerDecimal2.getValue();
                if (value3 != 0)
                    result += (value3 / 100);

                dialog.dismiss();

                // Capping happens after dismissal and before the callback: with upper at 7.8,
                // wheels at 7 and 9 give 7.9, which is reported as 7.8.
                if (result > upper)
                    result = upper;

                if (mListener != null)
                    mListener.OnNumberPickerComplete(result);
            }
        });

        Button cancelButton = (Button) dialog.findViewById(R.id.button_number_dialog_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Rebuilds the total label from the three wheels. Over the cap it shows upper itself.
     * Otherwise the digits are joined as text, so 3, 4 and 5 show as "3.45", and 3, 4 and 0 show
     * as "3.40".
     */
    public void refreshTotal() {
        int value1 = numberPicker.getValue();
        int value2 = numberPickerDecimal.getValue();
        int value3 = numberPickerDecimal2.getValue();

        double result = value1 + (value2 / 10.0) + (value3 / 100.0);
        if (result > upper) {
            numberChosen.setText(String.valueOf(upper));
        } else {
            numberChosen.setText(String.valueOf(value1) + "." + String.valueOf(value2) + String.valueOf(value3));
        }
    }
}
