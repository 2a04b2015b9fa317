/*
 * Shows a dialog for one batch of a stock item during a stocktake, where the user can view and
 * change that batch's quantity. The setters must be called before the dialog is shown, because
 * onActivityCreated reads batch and summary directly and the button handlers use prev and parent.
 * Batch Adjust switches into edit mode, and Update writes the parsed quantity into the batch,
 * copies it to the batch with the same code in summary.Batches, and refreshes the previous batch
 * list. Close adds up all batch quantities, compares the total with summary.Qty to pick a status,
 * records it in both of the parent's modified-item lists and dismisses the dialog.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.Utility.CommonUtils;

public class BatchUpdateFragment extends DialogFragment  {
    private Batch batch;
    private TextView txtQuantity;
    private TextView txtOriginalQuantityLabel;
    private TextView txtOriginalQuantity;
    private EditText editQuantity;
    private Button btnBatchAdjust;
    private Button btnCancel;
    private Button btnClose;
    private StockItemSummary summary;
    private ImageView stockImage;
    private int intPosition;
    private StocktakeFragmentActivity parent;
    private BatchSelectFragment prev;
    private View view;
    /**
     * Both quantities start at -1 to mean "not set yet"; onActivityCreated replaces dblNewQty with
     * the batch quantity, and replaces dblOriginalQty only while it is still -1.
     */
    private double dblNewQty = -1;
    private double dblOriginalQty = -1;
    private ApplicationSettings as;
    /**
     * Total of every batch quantity in summary.Batches, recomputed after each Update and again on
     * Close.
     */
    private double dblStockItemQty;
    public BatchUpdateFragment() {

        as = ApplicationSettings.Instance();
    }

    public StockItemSummary getStockItemSummary() {
        return this.summary;
    }

    public ImageView getStockImageView() {
        return this.stockImage;
    }

    public void setPrev(BatchSelectFragment bsf) {
        this.prev = bsf;
    }

    public void setSummary(StockItemSummary summary) {
        this.summary = summary;
    }
    public void setPosition(int intPosition) {
        this.intPosition = intPosition;
    }

    public double getOriginalQty() {return this.dblOriginalQty;}

    /**
     * Lets the caller supply the quantity from before any edits, so the dialog can show it beside
     * the current one when they differ.
     */
    public void setOriginalQty(double dblOriginalQty) {this.dblOriginalQty = dblOriginalQty;}

    public void setParent(StocktakeFragmentActivity parent) { this.parent = parent; }

    public void setBatch(Batch batch) {
        this.batch = batch;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.batch_update_dialog, container, false);
        return view;
    }

    /**
     * Create custom dialog for allowing Update of Batches in SelectBatchDialog.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setTitle("Update Batch");

        // The edit starting point is reset to the batch's current quantity every time the dialog's
        // view is built.
        dblNewQty = batch.Quantity;


        ApplicationSettings as = ApplicationSettings.Instance();

        // For example, if setOriginalQty(10) was called and the batch now holds 12, both values
        // stay and are shown; if it was never called, the original becomes 12 and the check below
        // hides the original-quantity row.
        if (dblOriginalQty == -1)
            dblOriginalQty = dblNewQty;

        if (summary != null) {
            stockImage = (ImageView) view.findViewById(R.id.batch_update_stock_image);
            LinearLayout llImage = (LinearLayout) view.findViewById(R.id.ll_image);
            CommonUtils.displayStockImage(summary, stockImage, parent, llImage);

        }

        TextView txtStockCode = (TextView) view.findViewById(R.id.batch_update_txt_stockcode);
        txtStockCode.setText(summary.StockCode);

        TextView txtBatchCode = (TextView) view.findViewById(R.id.batch_update_txt_batchcode);
        txtBatchCode.setText(batch.BatchCode);

        txtQuantity = (TextView) view.findViewById(R.id.batch_update_txt_quantity);
        txtQuantity.setText(as.getDecimalFormat().format(batch.Quantity));

        TextView txtExpiryDate = (TextView) view.findViewById(R.id.batch_update_txt_expiry);
        txtExpiryDate.setText(batch.ExpiryDate);

        txtOriginalQuantity = (TextView) view.findViewById(R.id.batch_update_txt_original_qty);
        txtOriginalQuantity.setTextColor(Color.GREEN);
        txtOriginalQuantity.setText(as.getDecimalFormat().format(dblOriginalQty));

        txtOriginalQuantityLabel = (TextView) view.findViewById(R.id.batch_update_txt_original_qty_label);
        txtOriginalQuantityLabel.setTextColor(Color.GREEN);

        // Compares the doubles exactly, so the row is hidden only when the two values are
        // identical.
        if (dblOriginalQty == dblNewQty) {
            txtOriginalQuantityLabel.setVisibility(View.GONE);
            txtOriginalQuantity.setVisibility(View.GONE);
        }

        // The dialog opens in view mode, with the edit box and Cancel hidden and Close shown.
        editQuantity = (EditText) view.findViewById(R.id.batch_update_edit_quantity);
        editQuantity.setVisibility(View.GONE);

        btnCancel = (Button)view.findViewById(R.id.batch_update_btn_cancel);
        btnCancel.setVisibility(View.GONE);
        btnClose = (Button) view.findViewById(R.id.batch_update_btn_close);
        btnBatchAdjust = (Button) view.findViewById(R.id.batch_update_btn_adjust);



        btnBatchAdjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View arg0) {
                // The edit box's visibility doubles as the mode flag: hidden means this click
                // enters edit mode, visible means this click commits the typed value.
                if (editQuantity.getVisibility() == View.GONE) {
                    editQuantity.setText(as.getDecimalFormat().format(dblNewQty));
                    txtQuantity.setVisibility(View.GONE);
                    editQuantity.setVisibility(View.VISIBLE);
                    btnBatchAdjust.setText("Update");
                    btnCancel.setVisibility(View.VISIBLE);
                    btnClose.setVisibility(View.GONE);
                } else {
                    try {
                        // If the text cannot be parsed, the handler returns while still in edit
                        // mode, and neither the batch nor summary is changed.
                        dblNewQty = Double.parseDouble(editQuantity.getText().toString());
                    } catch (NumberFormatException e) {
                        return;
                    }

                    // update batch qty as well as the main stock item selected.

                    batch.Quantity = dblNewQty;



                    // Finds the first batch in the summary with the same BatchCode and gives it
                    // the new quantity; if no batch matches, summary.Batches is left as it was.
                    for (Batch b : summary.Batches) {

                        if (b.BatchCode.equals(batch.BatchCode)
                                ) {
                            b.Quantity = batch.Quantity;
                            break;
                        }
                    }

                    // Passes the edited batch to the previous dialog's summary and then refreshes
                    // its list, so the batch selector shows the new quantity.
                    BinStocktakeBatchUpdateDialog.updateSelectBatchDialogForNewBatch(prev.getStockItemSummary(), batch);
                    prev.notifyListViewChanged();

                    dblStockItemQty = 0;

                    // Adds up every batch quantity, including the one just edited.
                    for (Batch b : summary.Batches) {

                            dblStockItemQty += b.Quantity;

                    }
                    txtQuantity.setText(as.getDecimalFormat().format(dblNewQty));
                    txtQuantity.setVisibility(View.VISIBLE);
                    editQuantity.setVisibility(View.GONE);
                    btnBatchAdjust.setText("Batch Adjust");
                    // After an update the original-quantity row is shown even if it was hidden
                    // when the dialog opened.
                    txtOriginalQuantityLabel.setVisibility(View.VISIBLE);
                    txtOriginalQuantity.setVisibility(View.VISIBLE);
                    btnClose.setVisibility(View.VISIBLE);
                    btnCancel.setVisibility(View.GONE);

                    // Hides the soft keyboard that was opened for the edit box.
                    InputMethodManager imm = (InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editQuantity.getWindowToken(), 0);

                }
            }
        });

        // Cancel drops the typed text and shows dblNewQty again, which is the last value accepted
        // by Update.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View arg0) {
                txtQuantity.setText(as.getDecimalFormat().format(dblNewQty));
                txtQuantity.setVisibility(View.VISIBLE);
                editQuantity.setVisibility(View.GONE);
                btnBatchAdjust.setText("Batch Adjust");
                btnClose.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.GONE);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Sums the batches again here, so Close works even if Update was never pressed.
                dblStockItemQty = 0;

                for (Batch b : summary.Batches) {

                    dblStockItemQty += b.Quantity;

                }

                StockItemsAdapter.StockItemStatus sis;
                // For example, with batches of 4 and 6 the total is 10; a summary.Qty of 8 gives
                // AdjustIn, 12 gives AdjustOut, and 10 gives Done.
                if ( dblStockItemQty > summary.Qty) {
                    sis = StockItemsAdapter.StockItemStatus.AdjustIn;
                } else if(dblStockItemQty < summary.Qty) {
                    sis = StockItemsAdapter.StockItemStatus.AdjustOut;
                } else {
                    sis = StockItemsAdapter.StockItemStatus.Done;
                }



                // Records the status, total and batch in the parent's modified stock items,
                // passing null in place of the summary.
                parent.getItemListFragment().setStockItemStatus(
                        sis,
                        summary.StockCode,
                        dblStockItemQty,
                        null,
                        batch,
                        parent.getModifiedStockItems(), null);

                // Records the same status in the stock-adjust list, this time passing the summary
                // as well.
                parent.getItemListFragment().setStockItemStatus(
                            sis,
                            summary.StockCode,
                            dblStockItemQty,
                            null,
                            batch,
                            parent.getStockAdjustModifiedStockItems(),
                            summary);

                // Both lists are refreshed and the all-done check runs before the dialog closes,
                // so they reflect the status set just above.
                parent.notifyStockAdjustListChanged();
                parent.notifyStockItemListChanged();

                parent.checkAllDone();
                dismiss();

            }
        });
    }
}
