/*
 * Full-screen dialog that lists a stock item summary's batches with available quantity during
 * stocktake. Choosing a batch, by tapping a row or scanning its code, opens
 * BinStocktakeBatchUpdateDialog, and the other-batch button opens BinStocktakeBatchEnterDialog.
 * The setters (summary, parent, usage type, position, batch code) must be called before the dialog
 * is shown, because onActivityCreated reads summary and parent. A header row sits at list position
 * 0, so doScanClick subtracts one to reach the adapter item and doScanBatch adds one to an adapter
 * index.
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
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.Utility.CommonUtils;

public class BatchSelectFragment extends DialogFragment
    {
    /**
     * Self-reference handed from the anonymous listeners to the dialogs they open.
     */
    private BatchSelectFragment mBatchSelectFragment = this;
    private View rootView;
    private ListView lvBatches;
    private BatchSelectAdapter bsa;
    private StockItemSummary summary;
    private StocktakeFragmentActivity parent;
    private int intPosition;
    private String strBatchCode;
    /**
     * The update dialog most recently opened by doScanClick. The one opened automatically in
     * onActivityCreated is not stored here.
     */
    private BinStocktakeBatchUpdateDialog buf;
    private ApplicationData.UsageType uType;

    public BatchSelectFragment()
        {
        super();
        }

    public BinStocktakeBatchUpdateDialog getBatchUpdateDialog()
        {
        return buf;
        }

    public void setUsageType (ApplicationData.UsageType usageType)
        {
        uType = usageType;
        }

    public void setBatchCode (String strBatchCode)
        {
        this.strBatchCode = strBatchCode;
        }

    /**
     * Can only be used once onActivityCreated has created the adapter.
     */
    public void notifyListViewChanged ()
        {
        bsa.notifyDataSetChanged();
        }

    public void setPosition (int intPosition)
        {
        this.intPosition = intPosition;
        }

    public void setParent (StocktakeFragmentActivity activity)
        {
        parent = activity;
        }

    public void setSummary (StockItemSummary summary)
        {
        this.summary = summary;
        }

    public StockItemSummary getStockItemSummary()
        {
        return summary;
        }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
        {
        rootView = inflater.inflate(R.layout.batch_select_dialog, container, false);
        return rootView;
        }

    @Override
    public void onActivityCreated (Bundle savedInstanceState)
        {
        super.onActivityCreated(savedInstanceState);

        lvBatches = rootView.findViewById(R.id.batch_select_list);

        Button btnOtherBatch = rootView.findViewById(R.id.batch_select_other_batch);
        Button btnClose = rootView.findViewById(R.id.batch_select_close);

        // With per-roll batch code generation switched on, the same button creates a new batch
        // instead.
        if (ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled())
            {
            btnOtherBatch.setText("Create New Batch");
            }

        //Add the header row.
        View headerView = View.inflate(parent,R.layout.batch_select_list_header, null);
        // The header takes list position 0, which moves every batch row down by one.
        lvBatches.addHeaderView(headerView);

        /* Set up your ListView */
        this.getDialog().setTitle("Select batch");
        bsa = new BatchSelectAdapter(parent, R.layout.batch_select_list_item, summary.getBatchesWithQuantityAvailable());
        lvBatches.setAdapter(bsa);

        lvBatches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView,
                                    int position, long id) {
                // A tap on the header row is ignored.
                if (position == 0 ) return;
                doScanClick(position);
            }
        });//setOnItemClick

        btnOtherBatch.setVisibility(View.VISIBLE);
        btnOtherBatch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                /* If we are using automatically generated batch codes per roll, then generate it now, otherwise set to "". */

                String autoBatchCode = "";
                // When per-roll generation is enabled, the enter dialog gets a code built from the
                // current millisecond clock.
                if (ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled())
                    {
                    autoBatchCode = "0000000" + String.valueOf(System.currentTimeMillis());
                    }

                BinStocktakeBatchEnterDialog enterDialog = new BinStocktakeBatchEnterDialog();
                enterDialog.setup(summary, parent, mBatchSelectFragment, uType, intPosition, autoBatchCode);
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

        // If the preset batch code matches a listed batch, its quantity dialog opens straight away
        // on top of this one.
        if (bsa.getBatchFromBatchCode(strBatchCode)!=null)
            {
            //a batch code was passed into the dialog, load the quantity dialog up for it
            BinStocktakeBatchUpdateDialog updateDialog = new BinStocktakeBatchUpdateDialog();
            updateDialog.setStockItemSummary(summary);
            updateDialog.setBatch(bsa.getBatchFromBatchCode(strBatchCode));
            updateDialog.setParent(parent);
            updateDialog.setPrev(mBatchSelectFragment);

            updateDialog.show(getFragmentManager(), "batchUpdateFragment");
            }
        }

    @Override
    public void onResume ()
        {
        // Widens the dialog window to fill the screen on every resume, before super.onResume runs.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);

        super.onResume();
        }

    /**
     * position is a ListView position that includes the header, so the batch is at adapter index
     * position - 1.
     */
    private void doScanClick (int position)
        {
        buf = new BinStocktakeBatchUpdateDialog();
        buf.setStockItemSummary(summary);
        buf.setBatch(bsa.getItem(position - 1));
        buf.setParent(parent);
        buf.setPrev(this);
        buf.setUsageType(uType);
        buf.show(getFragmentManager(), "batchUpdateFragment");
        }

    /**
     * Looks up a scanned code in the listed batches. A match opens the same quantity dialog as a
     * tap on that row, and an unknown code only plays the pick-error sound.
     */
    public void doScanBatch (String barcode)
        {
        // attempt to find it in the adapter
        int batchPosition  = bsa.GetPositionFromBatchCode(barcode);

        if (batchPosition >= 0)
            {
            //carry out a row click to bring up the quantity dialog
            doScanClick(batchPosition + 1);
            }
        else
            {
            CommonUtils.getInstance().playSound(parent.getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ERROR);
            }
        }
    }
