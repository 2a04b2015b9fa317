/*
 * Edits one field of a stock item in a text box prefilled with its current value, and hands the
 * typed text to a listener on Confirm. newInstance copies the item's display name, value, column
 * width and column type into the arguments. onCreateDialog reads them, shows the value, and picks
 * the keyboard and length limit from the column type. The listener set by newInstance wins, with
 * the parent fragment or activity as the fallback at confirm time. setValueFromBarcode fills the
 * box from a scan, for text columns only.
 */
package verdant.blueechidna.prototype.Views;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import verdant.blueechidna.prototype.DataModels.StockManagementViewItem;
import verdant.blueechidna.prototype.R;
import verdant.blueechidna.prototype.Utility.CommonUtils;

public class StockManagementEditDialog extends DialogFragment {

    private String mDisplayName;
    private String mOldDataValue;
    private String mNewDataValue;

    private String mColumnType;
    private int mColumnWidth;

    private EditText newValueEditText;

    private Dialog mDialog;

    private StockManagementEditDialogListener mListener;

    public interface StockManagementEditDialogListener {
        void OnValueChanged(String newValue);
    }

    public static StockManagementEditDialog newInstance(StockManagementEditDialogListener listener, StockManagementViewItem item) {

        StockManagementEditDialog instance = new StockManagementEditDialog();
        Bundle args = new Bundle();
        args.putString("DisplayName", item.DisplayName);
        // The item's NewDataValue is stored under OldDataValue, so the label and the edit box both
        // start from it.
        args.putString("OldDataValue", item.NewDataValue);
        args.putInt("ColumnWidth", item.ColumnWidth);
        args.putString("ColumnType", item.ColumnType);
        instance.setArguments(args);
        instance.setListener(listener);

        return instance;
    }

    private void setListener(StockManagementEditDialogListener listener) {
        mListener = listener;
    }

    /**
     * Checks the parent fragment first, then the activity, and returns null when neither
     * implements the listener interface.
     */
    private StockManagementEditDialogListener findHostListener() {
        if (getParentFragment() instanceof StockManagementEditDialogListener) {
            return (StockManagementEditDialogListener) getParentFragment();
        }
        if (getActivity() instanceof StockManagementEditDialogListener) {
            return (StockManagementEditDialogListener) getActivity();
        }
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDisplayName = getArguments().getString("DisplayName");
        mOldDataValue = getArguments().getString("OldDataValue");
        mColumnWidth = getArguments().getInt("ColumnWidth");
        mColumnType = getArguments().getString("ColumnType");

        // Cleared on each creation and set only on Confirm.
        mNewDataValue = "";

        mDialog = new Dialog(getActivity());
        mDialog.setContentView(R.layout.stock_management_edit_dialog);

        mDialog.setTitle(mDisplayName);

        Button cancelButton = (Button) mDialog.findViewById(R.id.button_cancel);
        Button confirmButton = (Button) mDialog.findViewById(R.id.button_confirm);
        TextView oldQuantityLabel = (TextView) mDialog.findViewById(R.id.old_quantity_label);
        newValueEditText = (EditText) mDialog.findViewById(R.id.new_quantity_edit);

        oldQuantityLabel.setText(mOldDataValue);
        newValueEditText.setText(mOldDataValue);

        // mColumnType must be non-null, since equals is called on it. INT allows digits, FLOAT
        // allows digits and a decimal point, STRING allows any text capped at mColumnWidth
        // characters, and other types allow uncapped text.
        if (mColumnType.equals("INT")) {
            newValueEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (mColumnType.equals("FLOAT")) {
            newValueEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (mColumnType.equals("STRING")) {
            newValueEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            newValueEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mColumnWidth) });

        } else {
            newValueEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mNewDataValue = newValueEditText.getText().toString();
                // The listener is chosen at click time, so when mListener is null a host that
                // implements the interface still gets the value. The raw text, possibly empty, is
                // passed without validation.
                StockManagementEditDialogListener listener = mListener != null ? mListener : findHostListener();
                mDialog.dismiss();

                if (listener != null) {
                    listener.OnValueChanged(mNewDataValue);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        return mDialog;
    }

    /**
     * Usable only after onCreateDialog, which sets mColumnType and newValueEditText. A STRING
     * column replaces the box's text with the scan, while any other type shows an error and keeps
     * the text.
     */
    public void setValueFromBarcode(String value) {
        if (mColumnType.equals("STRING")) {
            newValueEditText.setText(value);
        } else {
            CommonUtils.displayErrorMsg("This field does not support barcode scanning.");
        }
    }
}
