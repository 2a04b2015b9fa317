/*
 * Shows the stock items adjusted during a system stocktake, uploads them, walks the user through
 * any conflicts the server reports, and can finalise the stocktake. The Upload button builds a
 * list of summaries carrying the edited quantities and passes it to sendUpdate. The upload
 * response either clears the adjusted list or starts a chain of conflict dialogs; that chain ends
 * in sendExceptions, whose response can start the chain again. One static progress dialog is
 * shared by the three requests, and while it is showing no new request starts. setParentActivity
 * must be called before onActivityCreated, because parent is used there straight away.
 */
package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.DataModels.StocktakeException;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.EnableSystemStocktakeRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockAdjustResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StocktakeExceptionsRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StocktakeExceptionsResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SystemStockAdjustResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.WebServiceAPI;

/**
 * A list fragment whose first row is a header, so every ListView position is one higher than the
 * matching adapter index.
 */
public class SystemStockAdjustFragment extends ListFragment {

    /**
     * Starts disabled when the config requires all items to be checked before upload, and stays so
     * until setUpdateButtonEnabled(true) is called.
     */
    private Button btnUpdate;
    private Button mBtnFinalise;

    /**
     * Used here only for its decimal format, to render quantities in the conflict dialog.
     */
    private ApplicationSettings as = ApplicationSettings.Instance();

    private ListView mModifiedStockItemsListView;
    private View view;
    private SystemStocktakeStockItemsActivity parent;

    /**
     * Static, so the busy check in sendUpdate, finalizeUpdate and sendExceptions sees any request
     * still running. Each response listener dismisses it before acting, which lets the next
     * request start.
     */
    private static ProgressDialog mProgressDialog;

    private StockAdjustAdapter mStockAdjustAdapter;

    /**
     * Taken from the application data again before each finalise or exceptions request, so every
     * request uses the current shared client.
     */
    private DefaultHttpClient hc;
    /**
     * The ListView position of the last long-pressed row, header included; the undo action
     * subtracts one to get the adapter index.
     */
    private int intCurrentSelection;

    public StockAdjustAdapter getAdapter() {
        return mStockAdjustAdapter;
    }

    public SystemStockAdjustFragment(){

    }

    /**
     * Needed before onActivityCreated, which uses parent to inflate the header and to build the
     * base request model.
     */
    public void setParentActivity(SystemStocktakeStockItemsActivity activity){
        this.parent = activity;
    }

    /**
     * Works only after onCreateView has assigned btnUpdate.
     */
    public void setUpdateButtonEnabled(boolean enabled){
        btnUpdate.setEnabled(enabled);
    }

    /**
     * Built in onActivityCreated from the user id and the installation id. It is wrapped into the
     * finalise and exceptions requests, while sendUpdate goes through WebServiceAPI instead.
     */
    private BaseRequestDataModel mBaseRequestDataModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.stocktake_system_stock_adjust, container, false);

        btnUpdate = view.findViewById(R.id.stock_adjust_list_button_upload);
        mBtnFinalise = view.findViewById(R.id.stock_adjust_list_button_finalise);

        // The Finalise button is shown or removed from the layout according to the config setting.
        if (ConfigSettingsManager.getInstance().hideStocktakeFinalizeButton()){
            mBtnFinalise.setVisibility(View.GONE);
        }
        else{
            mBtnFinalise.setVisibility(View.VISIBLE);
        }

        if (ConfigSettingsManager.getInstance().systemStocktakeCheckAllBeforeUpload()){
            btnUpdate.setEnabled(false);
        }

        if (btnUpdate != null) {
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // For each adjusted item, looks up the parent's summary by stock code and sets
                    // its Qty to the edited quantity, so the request carries the new counts; for
                    // example, an item counted at 12 and edited to 9 is sent with Qty 9.
                    List<StockItemSummary> stockItems = new ArrayList<>();

                    for (StockItemsAdapter.ModifiedStockItem adjustItem : parent.getStockAdjustModifiedStockItems()){

                        StockItemSummary stockItem = parent.getStockItemSummary(adjustItem.getStockCode());

                        stockItem.Qty = adjustItem.getNewQty();

                        stockItems.add(stockItem);
                    }

                    sendUpdate(stockItems);
                }
            });
        }

        if (mBtnFinalise != null){
            mBtnFinalise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Prompt.
                    promptFinalize();
                }
            });
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getListView is only available once the view exists, which is why the list is wired up
        // here and not in onCreateView.
        mModifiedStockItemsListView = getListView();

        // The header is added here, and setupAdapter does nothing until this method has set the
        // list view, so the header is always in place before an adapter is attached.
        View header = View.inflate(parent, R.layout.stock_adjusted_list_header, null);
        mModifiedStockItemsListView.addHeaderView(header);

        mBaseRequestDataModel = new BaseRequestDataModel(parent.mUser.UserId, Installation.id(parent.getApplicationContext()));

        mModifiedStockItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 0 is the header row and has no stock item behind it.
                if (position == 0){ // Header
                    return;
                }

                // getItemAtPosition goes through the list's header-aware adapter, so the raw
                // position can be used without subtracting the header.
                StockItemsAdapter.ModifiedStockItem modifiedStockItem = (StockItemsAdapter.ModifiedStockItem) parent.getItemAtPosition(position);

                // Matches the adjusted row back to its original summary by stock code; if none is
                // found the click is ignored.
                StockItemSummary stockItemSummary = mStockAdjustAdapter.findOriginalItem(modifiedStockItem.getStockCode());

                if (stockItemSummary != null){
                    // Finds the item's index in the main item list; -1 means it is not there and
                    // no dialog opens. The dialog receives index plus one, so index 4 is passed as
                    // 5.
                    int index = SystemStockAdjustFragment.this.parent.getItemListFragment().getPositionOfStockItem(stockItemSummary);

                    if (index != -1){
                        // Items without batch tracking get the single quantity dialog, and
                        // batch-tracked items get the batch picker with their batches.
                        if (!stockItemSummary.IsBatchTracked){
                            showDetails(index + 1, stockItemSummary);
                        }
                        else{
                            showBatchDetails(index + 1, stockItemSummary, stockItemSummary.Batches);
                        }
                    }
                }
            }
        });

        mModifiedStockItemsListView.setLongClickable(true);
        mModifiedStockItemsListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView parent, View view,
                                                   int position, long id) {
                        System.out.println("Long click");
                        // Returning false for the header leaves the long press unhandled, so no
                        // action mode starts for it.
                        if (position == 0){ // Header
                            return false;
                        }
                        intCurrentSelection = position;
                        // Saves the position before the action mode starts, because
                        // onActionItemClicked reads it later to find the row.
                        parent.startActionMode(modeCallBack);
                        view.setSelected(true);
                        return true;
                    }
                });
        registerForContextMenu(mModifiedStockItemsListView);
    }

    /**
     * Contextual action bar for a long-pressed row; its only handled action is undoing that row's
     * adjustment.
     */
    private ActionMode.Callback modeCallBack = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.setTitle("Options");
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.stock_adjust_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was left unchanged.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_stock_adjust_undo:

                    // The list has a header row, so adapter positions are one less.
                    StockItemsAdapter.ModifiedStockItem stockItem = mStockAdjustAdapter.getItem(intCurrentSelection - 1);

                    // The parent undoes the adjustment by stock code, then finish closes the
                    // action bar.
                    parent.undoStockAdjust(stockItem.getStockCode());
                    mode.finish();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    };

    /**
     * Holds the most recently shown batch dialog, replaced on each showBatchDetails call, so
     * callers can reach it through getBatchDialog.
     */
    private BatchSelectFragment mBatchSelectFragment = null;

    public BatchSelectFragment getBatchDialog() {
        return mBatchSelectFragment;
    }

    /**
     * Marks the summary as batch-tracked, sets its batches, and shows the picker in
     * system-stocktake mode at the given position.
     */
    private void showBatchDetails(int index, StockItemSummary summary, List<Batch> batches) {
        mBatchSelectFragment = new BatchSelectFragment();
        mBatchSelectFragment.setParent(parent);
        mBatchSelectFragment.setUsageType(ApplicationData.UsageType.SystemStocktake);
        summary.IsBatchTracked = true;
        summary.Batches = batches;
        mBatchSelectFragment.setSummary(summary);
        mBatchSelectFragment.setPosition(index);
        mBatchSelectFragment.show(parent.getSupportFragmentManager(), "batchDetailsFragment");
    }

    /**
     * Decides which quantities the detail dialog starts with. An adjusted row shows its new
     * quantity next to the summary's Qty; otherwise a positive NewQty is shown next to Qty;
     * otherwise only Qty is set as the edited value. For example, with Qty 10 and an adjustment to
     * 7 the dialog gets edited 7 and original 10, and with no adjustment and NewQty 0 it gets
     * edited 10 only.
     */
    public void showDetails(int index, StockItemSummary summary) {

        StockItemsAdapter.ModifiedStockItem modifiedStockItem = mStockAdjustAdapter.getModifiedStockItem(summary);

        StockItemDetailsFragment stockItemDetailsFragment = new StockItemDetailsFragment();

        stockItemDetailsFragment.setStockItemSummary(summary);

        if (modifiedStockItem != null) {
            stockItemDetailsFragment.setEditedQty(modifiedStockItem.getNewQty());
            stockItemDetailsFragment.setOriginalQty(summary.Qty);
        } else if (summary.NewQty > 0) {
            stockItemDetailsFragment.setOriginalQty(summary.Qty);
            stockItemDetailsFragment.setEditedQty(summary.NewQty);
        } else {
            stockItemDetailsFragment.setEditedQty(summary.Qty);
        }

        stockItemDetailsFragment.setParent(parent);

        stockItemDetailsFragment.show(parent.getSupportFragmentManager(), "stockItemDetailsDialog");
    }

    /**
     * Does nothing until onActivityCreated has set the list view. Each call builds a fresh adapter
     * from the parent's current adjusted items, which is how the list shows as empty after a
     * successful upload clears them.
     */
    public void setupAdapter(){
        if (SystemStockAdjustFragment.this.mModifiedStockItemsListView != null) {

            mStockAdjustAdapter = new StockAdjustAdapter(parent,
                    R.layout.stock_items_screen_list_item, parent.getStockAdjustModifiedStockItems());

            mModifiedStockItemsListView.setAdapter(mStockAdjustAdapter);
        }
    }

    /**
     * Returns at once while another request's progress dialog is showing. Otherwise it posts the
     * base request model and location id as JSON to the server's finalise endpoint, with the
     * configured response timeout, and SystemStocktakeFinalizeRequestResponseListener handles the
     * reply.
     */
    public void finalizeUpdate(){
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }

        mProgressDialog = ProgressDialog.show(parent, "Please wait...",
                "Sending update...", true);

        EnableSystemStocktakeRequestDataModel requestDataModel = new EnableSystemStocktakeRequestDataModel(mBaseRequestDataModel, ApplicationSettings.Instance().getLocationId(parent));
        String str = parent.gson.toJson(requestDataModel);

        // getActivity must return the attached activity here, since the HTTP client comes from its
        // application context.
        hc = ((ScannerSettingsApplication) this.getActivity().getApplicationContext()).getAppData().getHTTPClient();

        BasicHttpContext localContext = new BasicHttpContext();

        String url = ApplicationSettings.Instance().getServerString()
                + "RequestSystemStocktakeFinalize/";

        SystemStocktakeFinalizeRequestResponseListener readerTask = new SystemStocktakeFinalizeRequestResponseListener();

        NetworkComm task = new NetworkComm(hc, localContext, readerTask, 0, str, url, "");
        task.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }

    /**
     * Shares the busy check with the other two requests. The upload itself is sent by
     * WebServiceAPI, and the reply goes to StockAdjustRequestResponseListener.
     */
    public void sendUpdate(List<StockItemSummary> stockItemSummaries) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }

        mProgressDialog = ProgressDialog.show(parent, "Please wait...",
                "Sending update...", true);

        WebServiceAPI api = new WebServiceAPI(parent.mUser, parent.gson);

        StockAdjustRequestResponseListener requestResponseListener = new StockAdjustRequestResponseListener();

        api.RequestSystemStockAdjust(stockItemSummaries, null, requestResponseListener);
    }

    /**
     * On SUCCESS status with Success true it reports the result and closes the parent activity. A
     * false Success flag gives a sync error, another status shows the server's message, and an
     * unparsable reply is reported as a missing Wi-Fi connection.
     */
    public class SystemStocktakeFinalizeRequestResponseListener implements
            NetworkComm.TaskResponseListener {
        public void onTaskResponse(int responseCode, String output, Object json) {
            StockAdjustResponseDataModel model = null;
            try {
                // A parse failure is swallowed and model stays null, which sends control to the
                // connection message below.
                model = parent.gson.fromJson(output, StockAdjustResponseDataModel.class);
            } catch (Exception e) {
            }

            // Dismissed before any alert so the busy check no longer blocks the next request.
            mProgressDialog.dismiss();

            if (model != null) {
                if (model.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    if (model.Success){

                        parent.showAlert("System stocktake successfully finalized");
                        parent.finish();
                    }
                    else {
                        parent.showAlert("Error syncing device with database");
                    }
                } else {
                    parent.showAlert(model.StatusMessage);
                }
            } else {
                parent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }

    /**
     * Handles the upload reply. On success, conflicts begin the dialog chain at the first
     * exception and leave the adjusted items untouched. With no conflicts, the original counts are
     * reset and the adjusted items are cleared before setupAdapter rebuilds the list from the
     * now-empty collection.
     */
    public class StockAdjustRequestResponseListener implements NetworkComm.TaskResponseListener {

        public StockAdjustRequestResponseListener(){
        }

        public void onTaskResponse(int responseCode, String output, Object json) {
            SystemStockAdjustResponseDataModel model = null;
            try {
                // As with finalise, a reply that cannot be parsed leaves model null and is
                // reported as a connection problem.
                model = parent.gson.fromJson(output, SystemStockAdjustResponseDataModel.class);
            } catch (Exception e) {
            }
            mProgressDialog.dismiss();

            if (model != null) {
                if (model.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {

                    if (model.Success){

                        if (model.Exceptions.size() > 0){
                            showExceptionsDialog(0, model.Exceptions);
                        }
                        else{
                            parent.showAlert("Your counts have been uploaded!");
                            parent.resetOriginalCountAfterUpload();
                            parent.clearStockAdjustModifiedStockItems();
                            setupAdapter();
                        }
                    }
                    else {
                        parent.showAlert("Error syncing device with database");
                    }
                } else {
                    parent.showAlert(model.StatusMessage);
                }
            } else {
                parent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }

    /**
     * Asks for confirmation first; No does nothing, and only Yes calls finalizeUpdate.
     */
    private void promptFinalize() {
        new AlertDialog.Builder(parent)
                .setTitle("!!!  FINALISE -- WARNING  !!!")
                .setMessage("FINALISE this system stocktake?  NO FURTHER COUNTS WILL BE POSSIBLE.  Are you REALLY sure?")
                .setNegativeButton(R.string.button_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        })
                .setPositiveButton(R.string.button_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                finalizeUpdate();
                            }
                        }).create().show();
    }

    /**
     * Searches the item's batches in order and returns the first whose BatchCode equals
     * sBatchCode, or null when none matches.
     */
    public Batch getBatchFromStockItem(StockItemSummary stockItemSummary, String sBatchCode){

        for (Batch batch : stockItemSummary.Batches){
            if (batch.BatchCode.equals(sBatchCode)){
                return batch;
            }
        }

        return null;
    }

    /**
     * Shows one conflict, the one at index, in its own dialog. Each of the three buttons records a
     * choice and moves on through processHandleException, so three exceptions give dialogs for
     * indexes 0, 1 and 2 before the list is sent.
     */
    private void showExceptionsDialog(final int index, final ArrayList<StocktakeException> exceptions){

            StocktakeException stocktakeException = exceptions.get(index);

            // Show exceptions dialog.
            final Dialog dlg = new Dialog(parent);
            dlg.setContentView(R.layout.system_stocktake_exceptions_dialog);
            dlg.setTitle("Stocktake Conflict");

            StockItemSummary stockItemSummary = parent.getStockItemSummary(stocktakeException.StockCode);

            Batch exceptionBatch = null;

            // A conflict that names a batch is shown with that batch's counted quantity and its
            // code in the description; otherwise the item's own Qty is shown.
            if (stocktakeException.BatchCode != null){
                exceptionBatch = getBatchFromStockItem(stockItemSummary, stocktakeException.BatchCode);
            }

            TextView description = dlg.findViewById(R.id.system_stocktake_exceptions_desc);
            TextView prevQty = dlg.findViewById(R.id.system_stocktake_exceptions_prev_qty);
            TextView yourQty = dlg.findViewById(R.id.system_stocktake_exceptions_your_qty);
            Button overwriteBtn = dlg.findViewById(R.id.system_stocktake_exceptions_overwrite);
            Button keepBtn = dlg.findViewById(R.id.system_stocktake_exceptions_keep);
            Button addToBtn = dlg.findViewById(R.id.system_stocktake_exceptions_add);

            String sDescription = "This item has a conflict: " + stockItemSummary.StockCode + " - " + stockItemSummary.Description;

            if (exceptionBatch != null){
                String sQty = as.getDecimalFormat().format(exceptionBatch.Quantity);
                yourQty.setText(sQty);
                sDescription += " (Batch: " + exceptionBatch.BatchCode + ")";
            }
            else{
                String sQty = as.getDecimalFormat().format(stockItemSummary.Qty);
                yourQty.setText(sQty);
            }

            // QtyFromExo fills the previous-quantity field, so the user compares it with their own
            // count before choosing.
            String sPrevQty = as.getDecimalFormat().format(stocktakeException.QtyFromExo);
            prevQty.setText(sPrevQty);

            description.setText(sDescription);

            overwriteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Overwrite, Keep and Add differ only in the handle type they record on this
                    // exception.
                    processHandleException(dlg, index, StocktakeException.HandleTypeEnum.Overwrite, exceptions);
                }
            });

            keepBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    processHandleException(dlg, index, StocktakeException.HandleTypeEnum.Keep, exceptions);
                }
            });

            addToBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    processHandleException(dlg, index, StocktakeException.HandleTypeEnum.Add, exceptions);
                }
            });

            dlg.show();
    }

    /**
     * Stores the choice on the exception in the shared list, so the final request carries every
     * decision. The index is a local copy, so incrementing it only chooses the next dialog: with
     * two exceptions, index 1 becomes 2, which is not below the size, so sendExceptions sends the
     * whole list.
     */
    private void processHandleException(Dialog dlg, int index, StocktakeException.HandleTypeEnum handleType, ArrayList<StocktakeException> exceptions){
        // Update handle type.
        exceptions.get(index).HandleType = handleType;

        // Stop dialog.
        dlg.dismiss();

        // Increment index.
        index ++;

        // Is there more?
        if (index < exceptions.size()) {

            // Display next.
            showExceptionsDialog(index, exceptions);
        }
        else {

            // No more, send exceptions info to exo.
            sendExceptions(exceptions);
        }
    }

    /**
     * Posts the exceptions with their chosen handle types, the base request model and the location
     * id to the server's exceptions endpoint. By the time the chain ends, the upload listener has
     * already dismissed the shared progress dialog, so the busy check lets this request through.
     */
    public void sendExceptions(ArrayList<StocktakeException> stocktakeExceptions) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }

        mProgressDialog = ProgressDialog.show(parent, "Please wait...",
                "Sending exceptions...", true);

        StocktakeExceptionsRequestDataModel requestDataModel = new StocktakeExceptionsRequestDataModel(mBaseRequestDataModel, stocktakeExceptions, ApplicationSettings.Instance().getLocationId(parent));
        String str = parent.gson.toJson(requestDataModel);

        hc = ((ScannerSettingsApplication) this.getActivity().getApplicationContext()).getAppData().getHTTPClient();

        BasicHttpContext localContext = new BasicHttpContext();

        String url = ApplicationSettings.Instance().getServerString()
                + "RequestSystemStockExceptions/";

        SystemStockExceptionsRequestResponseListener readerTask = new SystemStockExceptionsRequestResponseListener();

        NetworkComm task = new NetworkComm(hc, localContext, readerTask, 0, str, url, "");
        task.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }

    /**
     * The reply can list further exceptions, which starts the dialog chain again at index 0.
     * Otherwise it does the same reset, clear and list rebuild as a clean upload. Unlike the other
     * listeners, a parse failure first shows the exception's message, and then the connection
     * alert as well, since model stays null.
     */
    public class SystemStockExceptionsRequestResponseListener implements NetworkComm.TaskResponseListener {

        public void onTaskResponse(int responseCode, String output, Object json) {
            StocktakeExceptionsResponseDataModel model = null;
            try {
                model = parent.gson.fromJson(output, StocktakeExceptionsResponseDataModel.class);
            } catch (Exception e) {
                parent.showAlert(e.getMessage());
            }
            mProgressDialog.dismiss();

            if (model != null) {
                if (model.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {

                    // Only Status is checked here, with no Success flag, before acting on the
                    // returned exceptions.
                    if (model.Exceptions.size() > 0){
                        showExceptionsDialog(0, model.Exceptions);
                    }
                    else{
                        parent.showAlert("Your counts have been uploaded!");
                        parent.resetOriginalCountAfterUpload();
                        parent.clearStockAdjustModifiedStockItems();
                        setupAdapter();
                    }
                } else {
                    parent.showAlert(model.StatusMessage);
                }
            } else {
                parent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }
}
