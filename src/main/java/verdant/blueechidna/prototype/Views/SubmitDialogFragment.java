/*
 * Collects counts of trolleys, cartons, pallets and skids before an order is submitted.
 * newInstance puts the status, submit type and short-picked code into the arguments bundle, and
 * sets the extra summary fields directly on the fragment. onCreateDialog reads these back, labels
 * the pickers from ConfigSettingsManager and shows only the pickers that match the status and
 * submit type. On confirm it reads all four picker values, passes them with the stored arguments
 * to PickingSystemPickingActivity.preSubmit, and then closes the dialog, so the host activity must
 * be a PickingSystemPickingActivity.
 */
package verdant.blueechidna.prototype.Views;

import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import verdant.blueechidna.prototype.ConfigSettingsManager;
import verdant.blueechidna.prototype.DataModels.Order;
import verdant.blueechidna.prototype.DataModels.PickingSummaryExtraFields;
import verdant.blueechidna.prototype.PickingSystemPickingActivity;
import verdant.blueechidna.prototype.R;

public class SubmitDialogFragment extends DialogFragment {
    private Dialog dialog;
    private NumberPicker trolleysNumberPicker;
    private NumberPicker cartonsNumberPicker;
    private NumberPicker palletsNumberPicker;
    private NumberPicker skidsNumberPicker;

    /**
     * Set by newInstance outside the arguments bundle and handed unchanged to preSubmit when the
     * user confirms.
     */
    public PickingSummaryExtraFields pickingSummaryExtraFields;

    /**
     * The enum status is stored with putSerializable, which works because Java enums are
     * Serializable. A submitType of 2 together with PICKING status shows all four pickers.
     */
    public static SubmitDialogFragment newInstance(Order.PickingStatusEnum status, int submitType, int shortPickedCode, PickingSummaryExtraFields pickingSummaryExtraFields) {
        SubmitDialogFragment frag = new SubmitDialogFragment();

        frag.pickingSummaryExtraFields = pickingSummaryExtraFields;

        Bundle args = new Bundle();
        args.putSerializable("status", status);
        args.putInt("submitType", submitType);
        args.putInt("shortPickedCode", shortPickedCode);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // These keys must match the ones written in newInstance. A missing int key reads as 0.
        Order.PickingStatusEnum status = (Order.PickingStatusEnum) getArguments().getSerializable("status");
        final int submitType = getArguments().getInt("submitType");
        final int shortPickedCode = getArguments().getInt("shortPickedCode");

        // A plain Dialog takes its buttons from the submit_dialog layout instead of the dialog
        // builder, so both button listeners are attached by hand below.
        dialog = new Dialog(getActivity());
        dialog.setTitle("Packing Details:");
        dialog.setContentView(R.layout.submit_dialog);
        trolleysNumberPicker = (NumberPicker) dialog.findViewById(R.id.submit_picker_trolleys);
        TextView trolleysText = (TextView) dialog.findViewById(R.id.submit_picker_text_trolleys);
        cartonsNumberPicker = (NumberPicker) dialog.findViewById(R.id.submit_picker_cartons);
        TextView cartonsText = (TextView) dialog.findViewById(R.id.submit_picker_text_cartons);
        palletsNumberPicker = (NumberPicker) dialog.findViewById(R.id.submit_picker_pallets);
        TextView palletsText = (TextView) dialog.findViewById(R.id.submit_picker_text_pallets);
        skidsNumberPicker = (NumberPicker) dialog.findViewById(R.id.submit_picker_skids);
        TextView skidsText = (TextView) dialog.findViewById(R.id.submit_picker_text_skids);

        // Update Labels based on Config Settings
        trolleysText.setText(ConfigSettingsManager.getInstance().getPickingCustomTrolleysName());
        cartonsText.setText(ConfigSettingsManager.getInstance().getPickingCustomCartonsName());
        palletsText.setText(ConfigSettingsManager.getInstance().getPickingCustomPalletsName());
        skidsText.setText(ConfigSettingsManager.getInstance().getPickingCustomSkidsName());

        // Default visibility to false
        trolleysNumberPicker.setVisibility(View.INVISIBLE);
        // INVISIBLE hides a picker but keeps its space in the layout, so the visible pickers stay
        // in place.
        trolleysText.setVisibility(View.INVISIBLE);
        cartonsNumberPicker.setVisibility(View.INVISIBLE);
        cartonsText.setVisibility(View.INVISIBLE);
        palletsNumberPicker.setVisibility(View.INVISIBLE);
        palletsText.setVisibility(View.INVISIBLE);
        skidsNumberPicker.setVisibility(View.INVISIBLE);
        skidsText.setVisibility(View.INVISIBLE);

        // Show labels and input based on status
        if(status == Order.PickingStatusEnum.PICKING) {
            // For example, PICKING with submitType 1 shows only trolleys, and PICKING with
            // submitType 2 shows all four. CHECKING shows cartons, pallets and skids, and any
            // other status shows none.
            trolleysNumberPicker.setVisibility(View.VISIBLE);
            trolleysText.setVisibility(View.VISIBLE);

            if(submitType == 2) {
                cartonsNumberPicker.setVisibility(View.VISIBLE);
                cartonsText.setVisibility(View.VISIBLE);
                palletsNumberPicker.setVisibility(View.VISIBLE);
                palletsText.setVisibility(View.VISIBLE);
                skidsNumberPicker.setVisibility(View.VISIBLE);
                skidsText.setVisibility(View.VISIBLE);
            }
        } else if(status == Order.PickingStatusEnum.CHECKING) {
            cartonsNumberPicker.setVisibility(View.VISIBLE);
            cartonsText.setVisibility(View.VISIBLE);
            palletsNumberPicker.setVisibility(View.VISIBLE);
            palletsText.setVisibility(View.VISIBLE);
            skidsNumberPicker.setVisibility(View.VISIBLE);
            skidsText.setVisibility(View.VISIBLE);
        }

        // Set New bounds for number picker
        trolleysNumberPicker.setMinValue(0);
        // Every picker allows 0 to 99. Since the minimum is 0, each picker starts at 0 until the
        // user scrolls it.
        trolleysNumberPicker.setMaxValue(99);

        cartonsNumberPicker.setMinValue(0);
        cartonsNumberPicker.setMaxValue(99);

        palletsNumberPicker.setMinValue(0);
        palletsNumberPicker.setMaxValue(99);

        skidsNumberPicker.setMinValue(0);
        skidsNumberPicker.setMaxValue(99);

        // Blocking descendant focus keeps the picker's inner text field from taking focus. No
        // keyboard opens, and values change only by scrolling.
        trolleysNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        cartonsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        palletsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        skidsNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        Button confirmButton = (Button) dialog.findViewById(R.id.button_submit_dialog_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden pickers are read as well. They return 0 because the user cannot move them
                // while they are invisible.
                int trolleysPickedNumber = trolleysNumberPicker.getValue();
                int cartonsPickedNumber = cartonsNumberPicker.getValue();
                int palletsPickedNumber = palletsNumberPicker.getValue();
                int skidsPickedNumber = skidsNumberPicker.getValue();

                // Send it back to pickingsystem activity
                ((PickingSystemPickingActivity) getActivity()).preSubmit(trolleysPickedNumber, cartonsPickedNumber, palletsPickedNumber, skidsPickedNumber
                        , submitType, shortPickedCode, pickingSummaryExtraFields);

                // The dialog closes only after preSubmit returns.
                dialog.dismiss();
            }
        });
        Button cancelButton = (Button) dialog.findViewById(R.id.button_submit_dialog_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without calling preSubmit, so none of the picked counts
                // are sent.
                dialog.dismiss();
            }
        });

        return dialog;
    }
}
