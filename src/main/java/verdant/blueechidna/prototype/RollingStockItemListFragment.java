/*
 * Shows one supplier's stock items for a rolling stocktake and sends a tapped item to either a
 * quantity dialog or a batch selection dialog. The host activity supplies the user, supplier
 * number, JSON converter, shared modified-item lists and dialog hosting, so setParentActivity must
 * be called before the view lifecycle runs. Items are fetched from the server when the activity is
 * created and on each search. The response listener replaces mStockItems and the adapter, then
 * asks the host to build its stock-adjust adapter. A tap first uses the cached batch-tracking
 * answer on the item summary, or asks the server for it. A static progress dialog both shows
 * progress and blocks overlapping requests.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.CheckIfBatchTrackedRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.CheckIfBatchTrackedResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.RollingStockItemsRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockItemsResponseDataModel;
import verdant.blueechidna.prototype.StockItemsAdapter.ModifiedStockItem;
import verdant.blueechidna.prototype.StockItemsAdapter.StockItemStatus;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class RollingStockItemListFragment extends ListFragment implements IStockItemListFragment {

    /**
     * Host activity, used from onActivityCreated onward for the user id, supplier number, JSON
     * converter and alerts, so it must be assigned through setParentActivity first.
     */
    private RollingStocktakeStockItemsActivity parent;
    private List<StockItemSummary> mStockItems;
    /**
     * Static, so it is shared by every instance of this fragment; while it is showing,
     * getStockItems and checkIfBatchTracked return without sending anything, and each response
     * listener dismisses it.
     */
    private static ProgressDialog mProgressDialog;
    private StockItemsAdapter mStockItemsAdapter;
    private DefaultHttpClient hc;
    private ListView mStockItemsListView;
    private View view;
    private Button btnProduct;
    private EditText edtProduct;
    private BaseRequestDataModel mBaseRequestDataModel;
    private ArrayList<ModifiedStockItem> mModifiedStockItems;
    private ArrayList<ModifiedStockItem> mStockAdjustModifiedStockItems;
    /**
     * Last batch dialog opened by showBatchDetails, kept so the host can reach it through
     * getBatchDialog; it stays null until a batch-tracked item is opened.
     */
    private BatchSelectFragment mBatchSelectFragment = null;

    /**
     * Returns true only when every fetched stock item has at least one entry with the same stock
     * code in the host's modified list, and returns false at the first unmatched item. A null
     * modified list gives false, while an empty item list with a non-null modified list gives
     * true. Example: with items A and B and a modified entry for A only, the loop returns false on
     * reaching B.
     */
    public boolean checkAllDone() {

        ArrayList<StockItemsAdapter.ModifiedStockItem> alModifiedStockItems = parent.getModifiedStockItems();
        if (alModifiedStockItems == null) {
            return false;
        }

        StockItemSummary si_summary;
        ModifiedStockItem mod_summary;
        boolean itemwasmodified;

        for (StockItemSummary stockItemSummary : mStockItems) {
            itemwasmodified = false;
            si_summary = stockItemSummary;

            for (ModifiedStockItem modifiedStockItem : alModifiedStockItems) {
                mod_summary = modifiedStockItem;
                if (si_summary.StockCode.equals(mod_summary.getStockCode())) {
                    itemwasmodified = true;
                    break;
                }
            }

            if (itemwasmodified) {
                continue;
            }
            return false;
        }
        return true;
    }

    public StockItemsAdapter getAdapter() {

        return mStockItemsAdapter;
    }

    /**
     * Builds a new adapter over the current mStockItems and attaches it; it does nothing before
     * onActivityCreated has set the list view. The host's two modified lists are read and then set
     * back on the host unchanged.
     */
    public void setupAdapter() {
        if (mStockItemsListView != null) {

            mModifiedStockItems = parent.getModifiedStockItems();
            mStockAdjustModifiedStockItems = parent.getStockAdjustModifiedStockItems();
            mStockItemsAdapter = new StockItemsAdapter(parent, R.layout.stock_items_screen_list_item, mStockItems);

            parent.setModifiedStockItems(mModifiedStockItems);
            parent.setStockAdjustModifiedStockItems(mStockAdjustModifiedStockItems);
            mStockItemsListView.setAdapter(mStockItemsAdapter);
        }

    }

    /**
     * Linear search by stock code over the adapter. The result is an adapter index, one less than
     * the list view position because of the header added in onActivityCreated, and -1 when no item
     * matches.
     */
    public int getPositionOfStockItem(StockItemSummary si_summary) {

        for (int i = 0; i < mStockItemsAdapter.getCount(); i++) {
            if (si_summary.StockCode.equals(mStockItemsAdapter.getItem(i).StockCode)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Passes straight to the adapter; note that the adapter takes the quantity before the
     * reference and the location code after it, unlike this method's own parameter order.
     */
    public void setStockItemStatus(StockItemStatus status, String slocationcode, double original_qty, String reference, Batch itembatch, ArrayList<ModifiedStockItem> alModifiedStockItems, StockItemSummary summary) {
        mStockItemsAdapter.setStockItemStatus(status, original_qty, reference, slocationcode, itembatch, alModifiedStockItems, summary);
    }

    public void setParentActivity(RollingStocktakeStockItemsActivity parent) {

        this.parent = parent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.stocktake_system_stock_items, container, false);
        edtProduct = (EditText) view.findViewById(R.id.stocktake_select_product);
        TextView.OnEditorActionListener l = new TextView.OnEditorActionListener() {
              @Override
              public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                  // A hardware Enter key-down (IME_NULL with an event), Done and Next all run a
                  // search; the listener returns true for every action, so none falls through to
                  // the editor's default handling.
                  if ((actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN)
                          || actionId == EditorInfo.IME_ACTION_DONE // 6
                          || actionId == EditorInfo.IME_ACTION_NEXT // 5
                          ) {
                      doSearchButtonOnClick();
                  }
                  return true;
              }
            };



        edtProduct.setOnEditorActionListener(l);
        btnProduct = (Button) view.findViewById(R.id.stocktake_select_product_ok_button);
        if (btnProduct != null) {
            btnProduct.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    doSearchButtonOnClick();
                }
            });
        }
        return view;
    }

    /**
     * Hides the soft keyboard if a view has focus, then fetches items for the host's supplier
     * filtered by the typed text; an empty field fetches with an empty stock code.
     */
    private void doSearchButtonOnClick () {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null) {
            IBinder binder = focusedView.getWindowToken();
            if (binder != null) {
                imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        if (edtProduct.getText().toString().length() < 1) {
            getStockItems(parent.getSupplierNo(), "");
        } else {
            getStockItems(parent.getSupplierNo(), edtProduct.getText().toString());
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mStockItemsListView = getListView();
        // The header occupies list position 0, which is why doListItemClicked ignores position 0
        // and why list positions run one ahead of adapter indices.
        View header = View.inflate(parent, R.layout.stock_items_list_header,null);
        mStockItemsListView.addHeaderView(header);
        mStockItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentView, View itemView, int position,
                                    long id) {
                doListItemClicked(position, null);
            }
        });
        // Built once here and reused as the common part of every request this fragment sends; the
        // first fetch uses an empty stock code.
        mBaseRequestDataModel = new BaseRequestDataModel(parent.getUser_2().UserId, Installation.id(parent.getApplicationContext()));
        getStockItems(parent.getSupplierNo(), "");

    }

    public void doListItemClicked (int position, String strBatchCode) {
        if (position == 0) {
            return;
        }
        StockItemSummary summary = (StockItemSummary) mStockItemsListView.getItemAtPosition(position);

        // Once BatchTrackingChecked is true, the cached IsBatchTracked and Batches are used;
        // otherwise the server is asked. strBatchCode is null for a tap and is only carried
        // through to the batch dialog.
        if (summary.BatchTrackingChecked) {
            if (!summary.IsBatchTracked) {
                showDetails(position, summary);
            } else {
                showBatchDetails(position, summary, summary.Batches, strBatchCode);
            }
        } else {
            checkIfBatchTracked(position, summary, strBatchCode);
        }
    }

    /**
     * A new details dialog is created on each call and stored on the host, replacing the previous
     * one.
     */
    public void showDetails(int position, StockItemSummary summary) {

        ModifiedStockItem modifiedstockitemdetails = mStockItemsAdapter.getModifiedStockItem(summary);
        // Create an instance of the dialog fragment and show it
        parent.setStockItemDetailsFragment(new StockItemDetailsFragment());
        parent.getStockItemDetailsFragment().setStockItemSummary(summary);
        // An existing modified entry wins, and its new quantity is shown against the system
        // quantity. Otherwise a positive NewQty is used. Otherwise the system quantity becomes the
        // edited value and no original is set. Fetched items start with NewQty -1, so for example
        // Qty 10 with no modified entry shows 10.
        if (modifiedstockitemdetails != null) {

            parent.getStockItemDetailsFragment().setEditedQty(modifiedstockitemdetails.getNewQty());
            parent.getStockItemDetailsFragment().setOriginalQty(summary.Qty);

        } else if (summary.NewQty > 0) {

            parent.getStockItemDetailsFragment().setOriginalQty(summary.Qty);
            parent.getStockItemDetailsFragment().setEditedQty(summary.NewQty);

        } else {

            parent.getStockItemDetailsFragment().setEditedQty(summary.Qty);
        }
        parent.getStockItemDetailsFragment().setParent(parent);
        parent.getStockItemDetailsFragment().show(parent.getSupportFragmentManager(), "stockItemDetailsDialog");
    }

    public BatchSelectFragment getBatchDialog() {
        return mBatchSelectFragment;
    }

    private void showBatchDetails(int position, StockItemSummary summary, List<Batch> batches, String strbatchcode) {

        mBatchSelectFragment = new BatchSelectFragment();
        mBatchSelectFragment.setParent(parent);
        mBatchSelectFragment.setUsageType(ApplicationData.UsageType.RollingStocktake);
        // Recording IsBatchTracked and Batches on the summary, together with BatchTrackingChecked
        // set by the server reply, lets the next tap on this item open the batch dialog without
        // another request.
        summary.IsBatchTracked = true; //must be batch tracked at this point
        summary.Batches = batches;
        mBatchSelectFragment.setSummary(summary);
        mBatchSelectFragment.setPosition(position);
        mBatchSelectFragment.setBatchCode(strbatchcode);
        mBatchSelectFragment.show(parent.getSupportFragmentManager(), "batchDetailsFragment");
    }

    public void checkIfBatchTracked(int position, StockItemSummary summary, String strBatchCode) {
        // Same busy guard as getStockItems: a tap while any request's dialog is showing is
        // dropped, not queued.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog = ProgressDialog.show(parent, "Please wait...", "Loading data ...", true);
        CheckIfBatchTrackedRequestDataModel request = new CheckIfBatchTrackedRequestDataModel(mBaseRequestDataModel, summary.StockCode, ApplicationSettings.Instance().getLocationId(parent));
        String orderRequestJson = parent.gson.toJson(request);
        hc = ((ScannerSettingsApplication) getActivity().getApplicationContext()).getAppData().getHTTPClient();
        BasicHttpContext localContext = new BasicHttpContext();
        String url = ApplicationSettings.Instance().getServerString() + "RequestCheckIfBatchTracked/";

        // The listener keeps the position, summary and batch code so the right dialog opens for
        // the same item when the reply arrives.
        CheckIfBatchTrackedRequestResponseListener response = new CheckIfBatchTrackedRequestResponseListener(position, summary, strBatchCode);
        NetworkComm nc = new NetworkComm(hc, localContext, response, 0, orderRequestJson, url, "");
        nc.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());

    }

    public void getStockItems(int strSupplierNo, String strStockCode) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog = ProgressDialog.show(parent, "Please wait...", "Fetching stock items ...", true);
        RollingStockItemsRequestDataModel request = new RollingStockItemsRequestDataModel(mBaseRequestDataModel, strSupplierNo, ApplicationSettings.Instance().getLocationId(parent), strStockCode);
        String orderRequestJson = parent.gson.toJson(request);
        hc = ((ScannerSettingsApplication) getActivity().getApplicationContext()).getAppData().getHTTPClient();
        BasicHttpContext localContext = new BasicHttpContext();
        String url = ApplicationSettings.Instance().getServerString() + "RequestStockItems/";

        StockItemsRequestResponseListener response = new StockItemsRequestResponseListener();
        NetworkComm nc = new NetworkComm(hc, localContext, response, 0, orderRequestJson, url, "");
        nc.startInBackgroundWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());

    }

    public class CheckIfBatchTrackedRequestResponseListener implements NetworkComm.TaskResponseListener {

        private int position;
        private StockItemSummary summary;
        private String strBatchCode;

        public CheckIfBatchTrackedRequestResponseListener(int iPos, StockItemSummary summary, String strBatchCode) {
            position = iPos;
            this.summary = summary;
            this.strBatchCode = strBatchCode;
        }

        @Override
        public void onTaskResponse(int taskId, String response, Object objData) {

            CheckIfBatchTrackedResponseDataModel checkIfBatchTrackedResponse = null;
            try {
                checkIfBatchTrackedResponse = parent.gson.fromJson(response, CheckIfBatchTrackedResponseDataModel.class);
            } catch (Exception ex) {
                // unparseable response is handled as no connection below
            }
            // Dismissed before any branch, so the busy guard is released whatever the outcome,
            // including a reply that failed to parse and left the model null.
            mProgressDialog.dismiss();
            if (checkIfBatchTrackedResponse != null) {
                if (checkIfBatchTrackedResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    // Set here only on success, so a failed check is asked again on the next tap.
                    summary.BatchTrackingChecked = true;
                    if (!checkIfBatchTrackedResponse.IsBatchTracked) {
                        showDetails(position, summary);
                    } else {
                        showBatchDetails(position, summary, checkIfBatchTrackedResponse.Batches, strBatchCode);
                    }

                } else {
                    parent.showAlert(checkIfBatchTrackedResponse.StatusMessage);
                }
            } else {
                parent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }

    }

    public class StockItemsRequestResponseListener implements NetworkComm.TaskResponseListener {

        @Override
        public void onTaskResponse(int taskId, String response, Object objData) {

            StockItemsResponseDataModel stockItemsResponseDataModel = null;
            try {
                stockItemsResponseDataModel = parent.gson.fromJson(response, StockItemsResponseDataModel.class);
            } catch (Exception ex) {
                // unparseable response is handled as no connection below
            }

            mProgressDialog.dismiss();
            if (stockItemsResponseDataModel != null) {
                if (stockItemsResponseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {

                    // Replaces the whole list on each successful fetch, so earlier search results
                    // are dropped; a null StockItems array gives an empty list.
                    mStockItems = new ArrayList<StockItemSummary>();
                    if (stockItemsResponseDataModel.StockItems != null) {
                        for (StockItemSummary summary : stockItemsResponseDataModel.StockItems) {
                            // NewQty -1 means no count has been entered, so showDetails falls to
                            // its system-quantity branch unless NewQty is later set above zero.
                            summary.NewQty = -1;
                            mStockItems.add(summary);
                        }
                    }

                    // The adapters are rebuilt only once the list view exists; before that,
                    // mStockItems is updated but not shown.
                    if (mStockItemsListView != null) {
                        mStockItemsAdapter = new StockItemsAdapter(parent, R.layout.stock_items_screen_list_item, mStockItems);
                        mStockItemsListView.setAdapter(mStockItemsAdapter);
                        // Now setup the RollingStockAdjust adapter
                        parent.setupStockAdjustAdapter();
                    }
                } else {
                    parent.showAlert(stockItemsResponseDataModel.StatusMessage);
                }
            } else {
                parent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }

    }
}
