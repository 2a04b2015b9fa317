/*
 * Asks for counts of trolleys, cartons, pallets and skids, each from 0 to 99, before an order is
 * submitted. newInstance puts the status, submit type and short-picked code into the arguments and
 * keeps the extra-fields object in a public field. onCreateDialog reads the submit type and code
 * back, labels each wheel with its unit name from settings and wires the buttons. OK passes the
 * four counts, the two codes and the extra fields to the host activity's preSubmit, then
 * dismisses; Cancel dismisses without submitting.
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
import verdant.blueechidna.prototype.DataModels.Order;
import verdant.blueechidna.prototype.DataModels.PickingSummaryExtraFields;
import verdant.blueechidna.prototype.PickingSystemPickingActivity;
import verdant.blueechidna.prototype.R;

public class PackingDetailsDialog extends DialogFragment {
    private Dialog dialog;

    private NumberPicker trolleysNumberPicker;
    private NumberPicker cartonsNumberPicker;
    private NumberPicker palletsNumberPicker;
    private NumberPicker skidsNumberPicker;

    /**
     * Not part of the arguments: it is set by newInstance, or directly since it is public, and
     * handed to preSubmit unchanged, even when null.
     */
    public PickingSummaryExtraFields pickingSummaryExtraFields;

    public static PackingDetailsDialog newInstance (Order.PickingStatusEnum status, int submitType, int shortPickedCode, PickingSummaryExtraFields fields) {
        PackingDetailsDialog instance = new PackingDetailsDialog();
        instance.pickingSummaryExtraFields = fields;

        Bundle args = new Bundle();
        args.putSerializable("status", status);
        args.putInt("submitType", submitType);
        args.putInt("shortPickedCode", shortPickedCode);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // Final so the OK handler can capture them; both come from the arguments.
        final int submitType = getArguments().getInt("submitType");
        final int shortPickedCode = getArguments().getInt("shortPickedCode");

        dialog = new Dialog(getActivity());
        dialog.setTitle("Packing Details:");
        dialog.setContentView(R.layout.submit_dialog);

        trolleysNumberPicker = (NumberPicker) dialog.findViewById(R.id.submit_picker_trolleys);
        TextView trylText = (TextView) dialog.findViewById(R.id.submit_picker_text_trolleys);
        cartonsNumberPicker = (NumberPicker) dialog.findViewById(R.id.submit_picker_cartons);
        TextView cartonText = (TextView) dialog.findViewById(R.id.submit_picker_text_cartons);
        palletsNumberPicker = (NumberPicker) dialog.findViewById(R.id.submit_picker_pallets);
        TextView palletText = (TextView) dialog.findViewById(R.id.submit_picker_text_pallets);
        skidsNumberPicker = (NumberPicker) dialog.findViewById(R.id.submit_picker_skids);
        TextView skidText = (TextView) dialog.findViewById(R.id.submit_picker_text_skids);

        // Each wheel's caption is the unit name from settings, so the visible labels can differ
        // from the field names here.
        trylText.setText(ConfigSettingsManager.getInstance().getPickingCustomTrolleysName());
        cartonText.setText(ConfigSettingsManager.getInstance().getPickingCustomCartonsName());
        palletText.setText(ConfigSettingsManager.getInstance().getPickingCustomPalletsName());
        skidText.setText(ConfigSettingsManager.getInstance().getPickingCustomSkidsName());

        // All four counts share the range 0 to 99.
        trolleysNumberPicker.setMinValue(0);
        trolleysNumberPicker.setMaxValue(99);

        cartonsNumberPicker.setMinValue(0);
        cartonsNumberPicker.setMaxValue(99);

        palletsNumberPicker.setMinValue(0);
        palletsNumberPicker.setMaxValue(99);

        skidsNumberPicker.setMinValue(0);
        skidsNumberPicker.setMaxValue(99);

        // Blocking descendant focus stops the wheels' text fields from taking focus, so counts are
        // set by scrolling.
        trolleysNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        cartonsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        palletsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        skidsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        Button okButton = (Button) dialog.findViewById(R.id.button_submit_dialog_ok);

        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The host must be a PickingSystemPickingActivity: the handler casts getActivity()
                // before calling preSubmit, and any other host makes OK throw ClassCastException.
                int trolleys = trolleysNumberPicker.getValue();
                int cartons = cartonsNumberPicker.getValue();
                int pallets = palletsNumberPicker.getValue();
                int skids = skidsNumberPicker.getValue();

                ((PickingSystemPickingActivity)getActivity()).preSubmit(trolleys, cartons, pallets, skids, submitType, shortPickedCode, pickingSummaryExtraFields);
                // Dismissal follows preSubmit, so the dialog stays open while preSubmit runs and
                // remains open if it throws.
                dialog.dismiss();
            }
        });

        Button cancelButton = (Button) dialog.findViewById(R.id.button_submit_dialog_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }
}
