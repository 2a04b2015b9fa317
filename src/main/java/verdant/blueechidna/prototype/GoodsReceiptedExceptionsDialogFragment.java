/*
 * Lets the user record exception quantities for one purchase order line in three categories:
 * damaged goods, incorrect supply and short expiry. setLine and setPrev must be called before the
 * dialog is shown, because onCreateView reads the line and the close button calls back into prev.
 * Each entry replaces the selected category's quantity, but only if all three categories together
 * stay within the order quantity. Values are written straight onto the shared line object and
 * shown in the matching text view. Closing hands the updated line back to the list fragment.
 */
package verdant.blueechidna.prototype;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import verdant.blueechidna.prototype.DataModels.GoodsReceiptedPurchaseOrderLine;

public class GoodsReceiptedExceptionsDialogFragment extends DialogFragment {
    private GoodsReceiptedPickingActivity parent;
    private ApplicationSettings as = ApplicationSettings.Instance();
    private RadioGroup rgExceptions;
    private EditText editExceptionsQty;
    private TextView txtDamagedGoods;
    private TextView txtIncorrectSupply;
    private TextView txtExpiry;
    private GoodsReceiptedToPickFragment prev;
    private GoodsReceiptedPurchaseOrderLine line;

    public void setPrev(GoodsReceiptedToPickFragment prev) {
        this.prev = prev;
    }

    public GoodsReceiptedToPickFragment getPrev() {
        return prev;
    }

    public void setLine(GoodsReceiptedPurchaseOrderLine line) {
        this.line = line;
    }

    public GoodsReceiptedPurchaseOrderLine getLine() {
        return line;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.goods_receipted_exceptions_dialog, container);

        // The host activity must be a GoodsReceiptedPickingActivity. It is kept only to show
        // alerts.
        parent = (GoodsReceiptedPickingActivity) getActivity();

        getDialog().setTitle("Exceptions");

        rgExceptions = (RadioGroup) v.findViewById(R.id.exceptions_radio);
        editExceptionsQty = (EditText) v.findViewById(R.id.exceptions_qty_edit);
        Button btnException = (Button) v.findViewById(R.id.exceptions_btn);
        Button btnClose = (Button) v.findViewById(R.id.exceptions_close_btn);
        txtDamagedGoods = (TextView) v.findViewById(R.id.exceptions_txt_damaged_goods);
        txtIncorrectSupply = (TextView) v.findViewById(R.id.exceptions_txt_incorrect_supply);
        txtExpiry = (TextView) v.findViewById(R.id.exceptions_txt_short_expiry);

        // Reads the line here, so calling setLine after the view is created has no effect on these
        // labels.
        txtDamagedGoods.setText(as.getDecimalFormat().format(line.ExceptionsDamagedGoodsQuantity));
        txtIncorrectSupply.setText(as.getDecimalFormat().format(line.ExceptionsIncorrectSupplyQuantity));
        txtExpiry.setText(as.getDecimalFormat().format(line.ExceptionsExpiryDateQuantity));

        btnException.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Double exceptionsQty = null;
                try {
                    // Empty or non-numeric text throws, shows an alert and returns early. The line
                    // and the input box stay as they were. Negative numbers are accepted.
                    exceptionsQty = Double.parseDouble(editExceptionsQty.getText().toString());
                } catch (NumberFormatException e) {
                    parent.showAlert("You must specify a value for the quantity");
                    return;
                }

                // When no radio button is checked, getCheckedRadioButtonId returns -1 and no case
                // matches. Nothing is stored, but the input is still cleared below.
                switch (rgExceptions.getCheckedRadioButtonId()) {
                    case R.id.exceptions_rdo_damaged_goods:
                        // The new value replaces the old damaged count, so only the other two
                        // categories are added to it. Example: order 10, incorrect 3, expiry 2
                        // allows up to 5 damaged, while 6 gives 11 and is refused.
                        if(exceptionsQty + line.ExceptionsIncorrectSupplyQuantity + line.ExceptionsExpiryDateQuantity > line.OrderQuantity) {
                            parent.showAlert("The number of exceptions cannot exceed the order quantity");
                            // Leaves the switch without changing the line.
                            break;
                        }
                        line.ExceptionsDamagedGoodsQuantity = exceptionsQty;
                        txtDamagedGoods.setText(as.getDecimalFormat().format(exceptionsQty));
                        break;
                    case R.id.exceptions_rdo_incorrect_supply:
                        if(exceptionsQty + line.ExceptionsDamagedGoodsQuantity + line.ExceptionsExpiryDateQuantity > line.OrderQuantity) {
                            parent.showAlert("The number of exceptions cannot exceed the order quantity");
                            break;
                        }
                        line.ExceptionsIncorrectSupplyQuantity = exceptionsQty;
                        txtIncorrectSupply.setText(as.getDecimalFormat().format(exceptionsQty));
                        break;
                    case R.id.exceptions_rdo_short_expiry:
                        if(exceptionsQty + line.ExceptionsDamagedGoodsQuantity + line.ExceptionsIncorrectSupplyQuantity > line.OrderQuantity) {
                            parent.showAlert("The number of exceptions cannot exceed the order quantity");
                            break;
                        }
                        line.ExceptionsExpiryDateQuantity = exceptionsQty;
                        txtExpiry.setText(as.getDecimalFormat().format(exceptionsQty));
                        break;
                }
                // Runs after every attempt, including refused ones, so the user must retype the
                // quantity.
                editExceptionsQty.setText(null);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The line was already changed in place. This call lets the list fragment redraw
                // it before the dialog goes away.
                prev.UpdateLine(line);

                dismiss();
            }
        });


        return v;
    }
}
