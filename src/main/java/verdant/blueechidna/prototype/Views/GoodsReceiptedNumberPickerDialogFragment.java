/*
 * Lets the user pick a receipted quantity between a lower and an upper bound using up to three
 * spinners: a whole-number picker, a tenths digit and an optional hundredths digit. newInstance
 * packs the bounds and the hundreds setting from ConfigSettingsManager into the arguments.
 * onCreateDialog reads them, builds the pickers and reruns refreshTotal on every spinner change.
 * Done composes the value, clamps it to the bounds and passes it to the host, which must be a
 * GoodsReceiptedPickingActivity or the cast fails.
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
import verdant.blueechidna.prototype.GoodsReceiptedPickingActivity;
import verdant.blueechidna.prototype.R;

public class GoodsReceiptedNumberPickerDialogFragment extends DialogFragment {


    private Dialog dialog;
    private TextView numberChosen;
    private NumberPicker numberPicker;
    private NumberPicker numberPickerDecimal;
    private NumberPicker numberPickerDecimal2;
    /**
     * Whether the hundredths picker is shown; read from the arguments in onCreateDialog.
     */
    private boolean showHundreds;
    /**
     * Create a new instance of GoodsReceiptedNumberPickerDialogFragment, providing the
     * lower and upper quantity bounds as arguments.
     */
    static public GoodsReceiptedNumberPickerDialogFragment newInstance(double lower, double upper) {
        GoodsReceiptedNumberPickerDialogFragment f = new GoodsReceiptedNumberPickerDialogFragment();

        // Supply the bounds as arguments.
        Bundle args = new Bundle();
        args.putDouble("lower", lower);
        args.putDouble("upper", upper);

        f.setArguments(args);

        // showHundreds is stored in the arguments bundle so it survives re-creation.
        args.putBoolean("showHundreds", ConfigSettingsManager.getInstance().getShowNumberPickerHundreds());
        return f;
    }

    private double lower;
    private double upper;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        lower = getArguments().getDouble("lower");
        upper = getArguments().getDouble("upper");
        showHundreds = getArguments().getBoolean("showHundreds");

        dialog = new Dialog(getActivity());

        // The title shows the raw upper bound, for example Max Qty: 12.75.
        dialog.setTitle("Max Qty: " + upper);
        dialog.setContentView(R.layout.number_dialog);
        numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
        numberPickerDecimal = (NumberPicker) dialog.findViewById(R.id.number_picker_decimal);
        numberPickerDecimal2 = (NumberPicker) dialog.findViewById(R.id.number_picker_decimal2);

        if(!showHundreds)
            numberPickerDecimal2.setVisibility(View.GONE);

        // When batch codes are generated per roll, both decimal pickers are hidden so only whole
        // quantities can be picked.
        if(ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled())
        {
            numberPickerDecimal.setVisibility(View.GONE);
            numberPickerDecimal2.setVisibility(View.GONE);
        }

        numberChosen = (TextView) dialog.findViewById(R.id.number_picker_total);


        // The bounds are truncated to ints for the whole-number picker, so lower 1.5 and upper
        // 12.75 give a range of 1 to 12; the decimal pickers add fractions up to 0.99 on top.
        numberPicker.setMinValue((int) lower);
        numberPicker.setMaxValue((int) upper);

        numberPickerDecimal.setMinValue(0);
        numberPickerDecimal.setMaxValue(9);

        numberPickerDecimal2.setMinValue(0);
        numberPickerDecimal2.setMaxValue(9);

        //Make number pickers so they can't change value via the keyboard etc
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPickerDecimal.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPickerDecimal2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
                refreshTotal();
            }
        });

        numberPickerDecimal.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
                refreshTotal();
            }
        });

        numberPickerDecimal2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
                refreshTotal();
            }
        });

        Button doneBtn = (Button) dialog.findViewById(R.id.button_number_dialog_ok);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Composes the value from the spinners: 12, 7 and 5 give 12 + 0.7 + 0.05 = 12.75.
                double val = (double) numberPicker.getValue();

                double d = 0;
                d = (double) numberPickerDecimal.getValue();
                if (d != 0)
                    val += (d / 10);

                d = (double) numberPickerDecimal2.getValue();
                if (d != 0)
                    val += (d / 100);

                dialog.dismiss();

                // Both bounds are enforced here.
                if(val > upper)
                    val = upper;
                // With lower 1.5, spinners 1, 2 and 0 give 1.2, which is raised to 1.5; likewise
                // 12.9 against upper 12.5 becomes 12.5.
                if(val < lower)
                    val = lower;

                ((GoodsReceiptedPickingActivity) getActivity()).doPreviewManualPick(val);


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

    public void refreshTotal()
    {
        // Builds the display from the digits rather than from val, so 3, 0 and 5 show as 3.05
        // whatever the double sum would print as. A hidden picker still contributes its digit, so
        // 3 and 4 show as 3.40, and a total above upper shows upper instead.
        int nVal = numberPicker.getValue();
        int dVal1 = numberPickerDecimal.getValue();
        int dVal2 = numberPickerDecimal2.getValue();

        double val = (double) nVal;
        val += .1 * dVal1;
        val += .01 * dVal2;

        if(val > upper)
            numberChosen.setText(String.valueOf(upper));
        else
            numberChosen.setText(String.valueOf(nVal) + "." + String.valueOf(dVal1) + String.valueOf(dVal2));
    }
}
