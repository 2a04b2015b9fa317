/*
 * Lists the batches of one StockItemSummary and routes each choice to a child dialog. A tapped row
 * or a matching scan opens BinStocktakeBatchUpdateDialog, which gets the same summary, parent,
 * direct-update flag and usage type, plus this dialog as its "prev". After a count is kept there,
 * the update dialog adds the batch to this summary and calls notifyListViewChanged, so this list
 * rebuilds from the summary. The "other batch" button opens BinStocktakeBatchEnterDialog instead.
 * onActivityCreated reads the display-last-stocktake flag as well as the summary and the parent,
 * so every setter must run before the dialog is shown.
 */
package verdant.blueechidna.prototype;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.Utility.CommonUtils;

/**
 * Batch list of one stock item for the select-stock stocktake screens. A clicked or scanned batch
 * opens BinStocktakeBatchUpdateDialog; "Other batch" adds a new one. setParent and setSummary must
 * be called before it is shown.
 */
public class BinStocktakeBatchSelectDialog extends DialogFragment {

    /**
     * This holds the view returned by onCreateView, so onActivityCreated can find the list and the
     * buttons in it.
     */
    private View mRootView;
    /**
     * The adapter is null until onActivityCreated runs, and notifyListViewChanged and doScanBatch
     * both check for that.
     */
    private BinStocktakeBatchSelectAdapter mAdapter;
    private StockItemSummary mSummary;
    private StocktakeSelectStockBaseFragmentActivity mParent;
    private boolean mDirectUpdate = false;
    private boolean mDisplayLastStocktake = false;
    /**
     * The usage type is not read here; it is only passed on to the update and enter dialogs.
     */
    private ApplicationData.UsageType mUsageType;

    public void setParent(StocktakeSelectStockBaseFragmentActivity parent) {
        mParent = parent;
    }

    public void setSummary(StockItemSummary summary) {
        mSummary = summary;
    }

    public StockItemSummary getStockItemSummary() {
        return mSummary;
    }

    /**
     * If true, a counted batch is sent to the server straight away by the parent.
     */
    public void setDirectUpdate(boolean directUpdate) {
        mDirectUpdate = directUpdate;
    }

    public boolean getDirectUpdate() {
        return mDirectUpdate;
    }

    public void setDisplayLastStocktake(boolean display) {
        mDisplayLastStocktake = display;
    }

    public void setUsageType(ApplicationData.UsageType usageType) {
        mUsageType = usageType;
    }

    /**
     * Reloads the rows from the summary, so batches added to it since show up.
     */
    public void notifyListViewChanged() {
        // Called before the list is built, this does nothing; the list is filled from the summary
        // anyway when onActivityCreated runs.
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.addAll(mSummary.getBatchesWithQuantityAvailable());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.batch_select_dialog, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDialog().setTitle("Select batch");

        ListView lvBatches = mRootView.findViewById(R.id.batch_select_list);
        Button btnOtherBatch = mRootView.findViewById(R.id.batch_select_other_batch);
        Button btnClose = mRootView.findViewById(R.id.batch_select_close);

        // Only the label changes here; the click handler below checks the same setting again to
        // decide whether to generate a code.
        if (ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled()) {
            btnOtherBatch.setText("Create New Batch");
        }

        // The header takes list position 0, so list position n shows adapter item n-1.
        View headerView = View.inflate(mParent, R.layout.batch_select_list_header, null);
        // The null check lets a header layout without a last-stocktake column still be used.
        View lastStocktakeHeader = headerView.findViewById(R.id.batch_select_last_stocktake);
        if (lastStocktakeHeader != null) {
            lastStocktakeHeader.setVisibility(mDisplayLastStocktake ? View.VISIBLE : View.GONE);
        }
        lvBatches.addHeaderView(headerView);

        mAdapter = new BinStocktakeBatchSelectAdapter(mParent, R.layout.batch_select_list_item,
                mSummary.getBatchesWithQuantityAvailable());
        // The adapter gets the same last-stocktake flag as the header, so the row columns line up
        // with the header.
        mAdapter.setDisplayLastStocktake(mDisplayLastStocktake);
        lvBatches.setAdapter(mAdapter);

        lvBatches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                if (position == 0)
                    return;
                openBatchUpdateDialog(mAdapter.getItem(position - 1));
            }
        });

        btnOtherBatch.setVisibility(View.VISIBLE);
        btnOtherBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // With auto-generation off, the code is empty. With it on, the current time in
                // milliseconds gets seven leading zeros, so 123456 becomes "0000000123456".
                String autoBatchCode = "";
                if (ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled()) {
                    autoBatchCode = "0000000" + String.valueOf(System.currentTimeMillis());
                }

                BinStocktakeBatchEnterDialog enterDialog = new BinStocktakeBatchEnterDialog();
                // The enter dialog gets this dialog, the item's Position and the generated code
                // (or an empty one).
                enterDialog.setup(mSummary, mParent, BinStocktakeBatchSelectDialog.this, mUsageType,
                        mSummary.Position, autoBatchCode);
                enterDialog.show(getFragmentManager(), "batchEnterFragment");
            }
        });

        btnClose.setVisibility(View.VISIBLE);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        // The dialog window exists only once the dialog is created, so it is sized here.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);

        super.onResume();
    }

    /**
     * The update dialog's setParent registers it with the parent, so the parent can pass it scans.
     * setPrev(this) lets it refresh this list after a count is kept.
     */
    private void openBatchUpdateDialog(Batch batch) {
        BinStocktakeBatchUpdateDialog updateDialog = new BinStocktakeBatchUpdateDialog();
        updateDialog.setStockItemSummary(mSummary);
        updateDialog.setBatch(batch);
        updateDialog.setParent(mParent);
        updateDialog.setPrev(this);
        updateDialog.setDirectUpdate(mDirectUpdate);
        updateDialog.setUsageType(mUsageType);
        updateDialog.show(getFragmentManager(), "batchUpdateFragment");
    }

    /**
     * The scanned code must equal a listed BatchCode exactly; otherwise the error sound plays.
     */
    public void doScanBatch(String batchCode) {
        // Before onActivityCreated there is no adapter, so a scan finds no batch and falls through
        // to the error sound.
        Batch batch = mAdapter != null ? mAdapter.getBatchFromBatchCode(batchCode) : null;

        if (batch != null) {
            openBatchUpdateDialog(batch);
        } else {
            // The sound uses the parent's application context, so setParent must have been called
            // before any scan arrives.
            CommonUtils.getInstance().playSound(mParent.getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ERROR);
        }
    }
}
