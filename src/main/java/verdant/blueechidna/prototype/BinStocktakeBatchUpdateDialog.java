package verdant.blueechidna.prototype;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.Utility.CommonUtils;

/**
 * Counts one batch of a stock item. "Batch Adjust" opens the quantity for editing, "Update" keeps
 * it, and "Close" hands the count to the parent. The parent is either a StocktakeFragmentActivity
 * (system and rolling stocktakes with BatchSelectFragment) or a
 * StocktakeSelectStockBaseFragmentActivity (with BinStocktakeBatchSelectDialog).
 */
public class BinStocktakeBatchUpdateDialog extends DialogFragment {

    /** The reason recorded for a batch count, which has no reason entry of its own. */
    private static final String BATCH_COUNT_REASON = "Performed Stocktake";

    private View mView;
    private Batch mBatch;
    private StockItemSummary mSummary;
    private ImageView mStockImage;
    private TextView mTxtQuantity;
    private TextView mTxtOriginalQuantity;
    private TextView mTxtOriginalQuantityLabel;
    private EditText mEditQuantity;
    private Button mBtnBatchAdjust;
    private Button mBtnCancel;
    private Button mBtnClose;

    private StocktakeFragmentActivity mParent;
    private BatchSelectFragment mPrev;
    private StocktakeSelectStockBaseFragmentActivity mSelectStockParent;
    private BinStocktakeBatchSelectDialog mSelectStockPrev;

    private boolean mDirectUpdate = false;
    private ApplicationData.UsageType mUsageType;
    private double mNewQty;
    private double mOriginalQty;
    private boolean mUpdated = false;
    private boolean mScanningStarted = false;
    private ApplicationSettings as = ApplicationSettings.Instance();

    public StockItemSummary getStockItemSummary() {
        return mSummary;
    }

    public void setStockItemSummary(StockItemSummary summary) {
        mSummary = summary;
    }

    public ImageView getStockImageView() {
        return mStockImage;
    }

    public void setBatch(Batch batch) {
        mBatch = batch;
    }

    /**
     * Registers this dialog with the parent, which passes it scans and stock images.
     */
    public void setParent(StocktakeFragmentActivity parent) {
        mParent = parent;
        parent.setBatchUpdateFragment(this);
    }

    public void setParent(StocktakeSelectStockBaseFragmentActivity parent) {
        mSelectStockParent = parent;
        parent.setBatchUpdateDialog(this);
    }

    public void setPrev(BatchSelectFragment prev) {
        mPrev = prev;
    }

    public void setPrev(BinStocktakeBatchSelectDialog prev) {
        mSelectStockPrev = prev;
    }

    public void setDirectUpdate(boolean directUpdate) {
        mDirectUpdate = directUpdate;
    }

    public void setUsageType(ApplicationData.UsageType usageType) {
        mUsageType = usageType;
    }

    /**
     * Adds the batch to the summary's batches unless one with the same code is already there.
     */
    public static void updateSelectBatchDialogForNewBatch(StockItemSummary summary, Batch batch) {
        for (Batch b : summary.Batches) {
            if (b.BatchCode.equals(batch.BatchCode))
                return;
        }
        summary.Batches.add(batch);
    }

    private StocktakeBaseFragmentActivity getActivityParent() {
        return mParent != null ? mParent : mSelectStockParent;
    }

    private boolean isSelectStockMode() {
        return mParent == null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.batch_update_dialog, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setTitle("Update Batch");

        // A system or rolling count is held in Quantity; a select-stock count in NewQuantity, which
        // is -1 until the batch is counted.
        mOriginalQty = mBatch.Quantity;
        if (isSelectStockMode() && mBatch.NewQuantity != -1)
            mNewQty = mBatch.NewQuantity;
        else
            mNewQty = mBatch.Quantity;

        mStockImage = (ImageView) mView.findViewById(R.id.batch_update_stock_image);
        LinearLayout llImage = (LinearLayout) mView.findViewById(R.id.ll_image);
        CommonUtils.displayStockImage(mSummary, mStockImage, getActivityParent(), llImage);

        TextView txtStockCode = (TextView) mView.findViewById(R.id.batch_update_txt_stockcode);
        txtStockCode.setText(mSummary.StockCode);

        TextView txtBatchCode = (TextView) mView.findViewById(R.id.batch_update_txt_batchcode);
        txtBatchCode.setText(mBatch.BatchCode);

        mTxtQuantity = (TextView) mView.findViewById(R.id.batch_update_txt_quantity);
        mTxtQuantity.setText(as.getDecimalFormat().format(mNewQty));

        TextView txtExpiryDate = (TextView) mView.findViewById(R.id.batch_update_txt_expiry);
        txtExpiryDate.setText(mBatch.ExpiryDate);

        mTxtOriginalQuantity = (TextView) mView.findViewById(R.id.batch_update_txt_original_qty);
        mTxtOriginalQuantity.setTextColor(Color.GREEN);
        mTxtOriginalQuantity.setText(as.getDecimalFormat().format(mOriginalQty));

        mTxtOriginalQuantityLabel = (TextView) mView.findViewById(R.id.batch_update_txt_original_qty_label);
        mTxtOriginalQuantityLabel.setTextColor(Color.GREEN);

        // The original quantity is shown only once it differs from the count.
        showOriginalQuantity(mOriginalQty != mNewQty);

        mEditQuantity = (EditText) mView.findViewById(R.id.batch_update_edit_quantity);
        mEditQuantity.setVisibility(View.GONE);

        mBtnCancel = (Button) mView.findViewById(R.id.batch_update_btn_cancel);
        mBtnCancel.setVisibility(View.GONE);
        mBtnClose = (Button) mView.findViewById(R.id.batch_update_btn_close);
        mBtnBatchAdjust = (Button) mView.findViewById(R.id.batch_update_btn_adjust);

        mBtnBatchAdjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit field's visibility is the mode: GONE means view mode, so this click
                // starts editing; otherwise it keeps the entered quantity.
                if (mEditQuantity.getVisibility() == View.GONE)
                    startEditing();
                else
                    doUpdate();
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showViewMode();
            }
        });

        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClose();
            }
        });
    }

    private void showOriginalQuantity(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        mTxtOriginalQuantityLabel.setVisibility(visibility);
        mTxtOriginalQuantity.setVisibility(visibility);
    }

    private void startEditing() {
        mEditQuantity.setText(as.getDecimalFormat().format(mNewQty));
        mTxtQuantity.setVisibility(View.GONE);
        mEditQuantity.setVisibility(View.VISIBLE);
        mBtnBatchAdjust.setText("Update");
        mBtnCancel.setVisibility(View.VISIBLE);
        mBtnClose.setVisibility(View.GONE);
    }

    private void showViewMode() {
        mTxtQuantity.setText(as.getDecimalFormat().format(mNewQty));
        mTxtQuantity.setVisibility(View.VISIBLE);
        mEditQuantity.setVisibility(View.GONE);
        mBtnBatchAdjust.setText("Batch Adjust");
        mBtnClose.setVisibility(View.VISIBLE);
        mBtnCancel.setVisibility(View.GONE);
    }

    /**
     * Keeps the entered quantity on the batch and adds a new batch to the batch list.
     */
    private void doUpdate() {
        try {
            mNewQty = Double.parseDouble(mEditQuantity.getText().toString());
        } catch (NumberFormatException e) {
            getActivityParent().showAlert("Please enter a quantity");
            return;
        }
        mUpdated = true;

        if (isSelectStockMode()) {
            mBatch.NewQuantity = mNewQty;

            updateSelectBatchDialogForNewBatch(mSelectStockPrev.getStockItemSummary(), mBatch);
            mSelectStockPrev.notifyListViewChanged();
        } else {
            mBatch.Quantity = mNewQty;
            for (Batch b : mSummary.Batches) {
                if (b.BatchCode.equals(mBatch.BatchCode)) {
                    b.Quantity = mBatch.Quantity;
                    break;
                }
            }

            updateSelectBatchDialogForNewBatch(mPrev.getStockItemSummary(), mBatch);
            mPrev.notifyListViewChanged();
        }

        showViewMode();
        showOriginalQuantity(true);

        InputMethodManager imm = (InputMethodManager) getActivityParent().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditQuantity.getWindowToken(), 0);
    }

    /**
     * Hands the item's batch total to the parent and closes.
     */
    private void doClose() {
        if (isSelectStockMode()) {
            // Only a kept count changes the item; uncounted batches add their recorded quantity.
            if (mUpdated) {
                double total = 0;
                for (Batch b : mSummary.Batches) {
                    total += b.NewQuantity != -1 ? b.NewQuantity : b.Quantity;
                }
                mSummary.NewQty = total;
                mSummary.NewQtyReason = BATCH_COUNT_REASON;

                mSelectStockParent.setSyncedWithExo(false);
                mSelectStockParent.updateItemNewQty(mSummary, mBatch);
                if (mDirectUpdate)
                    mSelectStockParent.sendDirectUpdate(mSummary);
            }
        } else {
            // The batch total is recorded as the item's count.
            double total = 0;
            for (Batch b : mSummary.Batches) {
                total += b.Quantity;
            }

            StockItemDetailsFragment.recordCount(mParent, mSummary, total, BATCH_COUNT_REASON, mBatch);
        }

        dismiss();
    }

    /**
     * A scan of the item's barcode counts into the batch quantity: the first scan replaces the
     * shown quantity, later scans add to it. Other scans play the error sound.
     */
    public void doScannedData(Context context, String barcode) {
        if (mSummary != null && mSummary.isBarcode(barcode)) {
            if (mEditQuantity.getVisibility() == View.GONE)
                startEditing();

            double qty = mSummary.getQuantityToPickFromBarcode(barcode);
            if (mScanningStarted) {
                try {
                    qty += Double.parseDouble(mEditQuantity.getText().toString());
                } catch (NumberFormatException e) {
                    // an empty field counts from zero
                }
            }
            mScanningStarted = true;
            mEditQuantity.setText(as.getDecimalFormat().format(qty));

            CommonUtils.getInstance().playSound(context, BaseFragmentActivity.SoundEnum.PICK_SUCCESS);
        } else {
            CommonUtils.getInstance().playSound(context, BaseFragmentActivity.SoundEnum.PICK_ERROR);
        }
    }
}
