/*
 * Fragment listing the stock items changed during a rolling stocktake. From it the user can reopen
 * an item's quantity or batch dialog, undo a change through a long-press action bar, and upload
 * every change at once. It reads the parent activity's user, gson, modified items and item-list
 * fragment, so setParentActivity must be called before onActivityCreated runs. setupAdapter only
 * builds the adapter once onActivityCreated has fetched the list view. An upload sends the
 * collected summaries through WebServiceAPI, and the response listener closes the shared progress
 * dialog and reports the outcome through the parent's alerts.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockAdjustNewRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockAdjustResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.WebServiceAPI;

public class RollingStockAdjustFragment extends ListFragment
{
    private ListView mModifiedStockItemsListView;
    private StockAdjustAdapter mStockAdjustAdapter;
    private BatchSelectFragment mBatchSelectFragment = null;
    private DefaultHttpClient hc;
    private Button btnUpdate;
    private View view;
    private BaseRequestDataModel mBaseRequestDataModel;
    /**
     * Static, so it is shared by all instances; sendUpdate checks it to refuse a new upload while
     * an earlier one is still showing its wait message.
     */
    private static ProgressDialog mProgressDialog;
    private RollingStocktakeStockItemsActivity parent;
    /**
     * List position of the long-pressed row, counting the header as 0; the undo action reads it
     * after the action bar opens.
     */
    private int intCurrentSelection;

    public void setUpdateButtonVisibility(int visibility)
    {
        // Call this only after onCreateView, because btnUpdate is assigned there.
        btnUpdate.setVisibility(visibility);
    }

    public StockAdjustAdapter getAdapter()
    {
        return mStockAdjustAdapter;
    }

    public void setParentActivity(RollingStocktakeStockItemsActivity parent)
    {
        this.parent = parent;
    }

    /**
     * Linear search by stock code over the parent's modified summaries; returns the first match,
     * or null when no code matches.
     */
    public StockItemSummary getStockItemSummary(StockItemsAdapter.ModifiedStockItem item)
    {
        for (StockItemSummary i : parent.getModifiedStockItemSummaries())
        {
            if (i.StockCode.equals(item.getStockCode())) {
                return i;
            }
        }
        return null;
    }

    /**
     * Mutates the summary in place: each incoming batch copies its Quantity to the summary batches
     * with the same BatchCode. Unmatched summary batches keep their value and unmatched incoming
     * batches are ignored, e.g. incoming [A:5] on summary [A:2, B:3] gives [A:5, B:3].
     */
    public StockItemSummary loadBatchesIntoStockItemSummary(List<Batch> batches, StockItemSummary summary)
    {
        for (Batch x : batches) {
            for (Batch y : summary.Batches) {
                if (x.BatchCode.equals(y.BatchCode))
                    y.Quantity = x.Quantity;
            }
        }

        return summary;
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.rolling_stocktake_stock_adjust, container, false);

        btnUpdate = (Button) view.findViewById(R.id.stock_adjust_list_button_upload);

        // When the configuration requires every item to be checked first, the upload button starts
        // hidden and setUpdateButtonVisibility can reveal it later.
        if (ConfigSettingsManager.getInstance().rollingStocktakeCheckAllBeforeUpload())
        {
            btnUpdate.setVisibility(View.GONE);
        }

        if (btnUpdate != null) {
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<StockItemSummary> itemsForUpload = new ArrayList<>();
                    // Each modified item is matched to its summary by stock code, and the edited
                    // quantity and reason are written onto that summary before it is queued for
                    // upload.
                    for (StockItemsAdapter.ModifiedStockItem modifiedStockItem : parent.getStockAdjustModifiedStockItems())
                    {
                        StockItemSummary item = getStockItemSummary(modifiedStockItem);
                        item.NewQty = modifiedStockItem.getNewQty();
                        item.NewQtyReason = modifiedStockItem.getNewQtyReason();
                        itemsForUpload.add(item);
                    }

                    sendUpdate(itemsForUpload);

                }
            });
        }

        return view;
    }


    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        mModifiedStockItemsListView = getListView();

        // The header becomes list row 0, so list positions are one higher than adapter indexes;
        // both click listeners ignore position 0 and the undo action subtracts one.
        View v = View.inflate(parent, R.layout.stock_adjusted_list_header, null);
        mModifiedStockItemsListView.addHeaderView(v);

        // Request model built from the parent's user id and this installation's id.
        mBaseRequestDataModel = new BaseRequestDataModel(parent.mUser.UserId, Installation.id(parent.getApplicationContext()));

        mModifiedStockItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the list header
                if (position == 0)
                {
                   return;
                }

                // Here parent is the AdapterView argument, which shadows the field, so the
                // activity is reached below through RollingStockAdjustFragment.this.parent.
                StockItemsAdapter.ModifiedStockItem modifiedItem = (StockItemsAdapter.ModifiedStockItem)parent.getItemAtPosition(position);

                StockItemSummary orig = mStockAdjustAdapter.findOriginalItem(modifiedItem.getStockCode());

                if (orig != null) {
                    // A result of -1 means the item is absent from the item list, and then no
                    // dialog opens; otherwise the position is passed on one higher, e.g. 3 becomes
                    // 4.
                    int finalPosition = RollingStockAdjustFragment.this.parent.getItemListFragment().getPositionOfStockItem(orig);

                    if (finalPosition != -1) {

                        // Items without batch tracking open the quantity dialog, and batch-tracked
                        // items open the batch dialog with the summary's own batch list.
                        if (orig.IsBatchTracked == false) {
                            showDetails(finalPosition+1, orig);

                        }
                        else {
                            showBatchDetails(finalPosition+1, orig, orig.Batches);
                        }


                    }

                }
            }
        });

        // Handle the long click to open the action mode (context bar)
        mModifiedStockItemsListView.setLongClickable(true);
        mModifiedStockItemsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView adapterView, View view, int i, long l) {

                System.out.println("Long click");

                // Position 0 is the list header
                if (i == 0)
                {
                    return false;
                }

                // Remembered so the action-mode callback knows which row to act on.
                intCurrentSelection = i;

                adapterView.startActionMode(modeCallBack);

                view.setSelected(true);

                return true;
            }
        });

        registerForContextMenu(mModifiedStockItemsListView);
    }

    public BatchSelectFragment getBatchDialog()
    {
        return mBatchSelectFragment;
    }


    /**
     * Creates a new batch dialog on each call and replaces the field, so getBatchDialog returns
     * the most recent one; the summary is marked batch-tracked and given the batch list before it
     * is handed over.
     */
    private void showBatchDetails(int position, StockItemSummary summary, List<Batch> modifiedBatches)
    {
        mBatchSelectFragment = new BatchSelectFragment();

        mBatchSelectFragment.setParent(parent);
        mBatchSelectFragment.setUsageType(ApplicationData.UsageType.RollingStocktake);
        summary.IsBatchTracked = true;
        summary.Batches = modifiedBatches;
        mBatchSelectFragment.setSummary(summary);
        mBatchSelectFragment.setPosition(position);
        mBatchSelectFragment.show(this.parent.getSupportFragmentManager(), "batchDetailsFragment");
    }

    /**
     * Picks the dialog's quantities. An adapter entry supplies the edited quantity, with
     * summary.Qty as the original. Failing that, a positive NewQty is used the same way. Otherwise
     * only the edited quantity is set, to Qty, e.g. Qty 10 with NewQty 0 shows 10.
     */
    public void showDetails(int position, StockItemSummary summary)
    {
        StockItemsAdapter.ModifiedStockItem modifiedStockItem = mStockAdjustAdapter.getModifiedStockItem(summary);

        StockItemDetailsFragment newFragment = new StockItemDetailsFragment();

        newFragment.setStockItemSummary(summary);

        if (modifiedStockItem != null) {
            newFragment.setEditedQty(modifiedStockItem.getNewQty());
            newFragment.setOriginalQty(summary.Qty);
        }
        else if (summary.NewQty > 0)
        {
            newFragment.setOriginalQty(summary.Qty);
            newFragment.setEditedQty(summary.NewQty);
        }
        else
        {
            newFragment.setEditedQty(summary.Qty);
        }

        newFragment.setParent(parent);

        newFragment.show(parent.getSupportFragmentManager(), "stockItemDetailsDialog");
    }


    public void setupAdapter()
    {
        // Does nothing until onActivityCreated has set the list view; each call replaces the
        // adapter with one over the parent's current modified items.
        if (mModifiedStockItemsListView != null) {
            mStockAdjustAdapter = new StockAdjustAdapter(
                    parent, R.layout.stock_items_screen_list_item,
                    parent.getStockAdjustModifiedStockItems());
            mModifiedStockItemsListView.setAdapter(mStockAdjustAdapter);
        }
    }


    public void sendUpdate(List<StockItemSummary> modifiedStockItemSummaries)
    {
        // Returning while the dialog is up stops repeated taps from sending duplicate uploads.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            return; //do nothing other than display previous please wait message

        mProgressDialog = ProgressDialog.show(parent, "Please wait...", "Sending update...", true);

        WebServiceAPI api = new WebServiceAPI(parent.mUser, parent.gson);
        // The reply goes to StockAdjustRequestResponseListener, which dismisses the progress
        // dialog.
        api.RequestStockAdjustNew(StockAdjustNewRequestDataModel.MultiBinUpdateExoType.RollingStocktake, modifiedStockItemSummaries, new StockAdjustRequestResponseListener());
    }

    private android.view.ActionMode.Callback modeCallBack = new android.view.ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(android.view.ActionMode actionMode, Menu menu) {

            actionMode.setTitle("Options");
            MenuInflater menuInflater = actionMode.getMenuInflater();
            menuInflater.inflate(R.menu.stock_adjust_menu, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(android.view.ActionMode actionMode, MenuItem menuItem) {

            switch (menuItem.getItemId()) {
                // intCurrentSelection counts the header, so one is subtracted to get the adapter
                // index (list position 2 is adapter item 1); the parent then undoes the change by
                // stock code and the action bar closes.
                case R.id.action_stock_adjust_undo:

                    // Offset by one for the list header
                    StockItemsAdapter.ModifiedStockItem orig = mStockAdjustAdapter.getItem(intCurrentSelection -1);


                    parent.undoStockAdjust(orig.getStockCode());

                    actionMode.finish();

                    return true;

                default:
                    break;

            }

            return false;
        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode actionMode, Menu menu) {
            // False because the menu is never changed after onCreateActionMode inflates it.
            return false;
        }

        @Override
        public void onDestroyActionMode(android.view.ActionMode actionMode) {

        }

    };

    /**
     * Turns the web service reply into a user alert and ends the activity only on full success.
     */
    public class StockAdjustRequestResponseListener implements NetworkComm.TaskResponseListener {

        @Override
        public void onTaskResponse(int status, String response, Object object) {

            StockAdjustResponseDataModel responseDataModel = null;

            try
            {
                // A parse failure leaves the model null, which is handled the same as having no
                // response at all.
                responseDataModel = parent.gson.fromJson(response, StockAdjustResponseDataModel.class);
            }
            catch (Exception e)
            {
                // gracefully handle format exceptions on JSON parse
            }

            // Dismissed before the result is examined, so the wait message closes on every
            // outcome.
            mProgressDialog.dismiss();

            // Outcomes: no model shows the Wi-Fi message; SUCCESS with Success true alerts and
            // finishes; SUCCESS with Success false reports a sync error; any other status shows
            // the server's StatusMessage.
            if (responseDataModel != null)
            {
                if (responseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    if (responseDataModel.Success) {
                        parent.showAlert("Success!");
                        parent.finishActivity();
                    } else {
                        parent.showAlert("Error syncing device with database");
                    }
                }
                else
                {
                    parent.showAlert(responseDataModel.StatusMessage);
                }
            }
            else
            {
                parent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }
}
