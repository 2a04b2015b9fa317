/*
 * Loads a location's system stock items from the server, shows them in a list with a search box,
 * and opens either a quantity dialog or a batch selection dialog for the tapped item.
 * onActivityCreated builds the shared base request and fetches the unfiltered list.
 * StockItemsRequestResponseListener stores the parsed items on the parent activity and rebuilds
 * the adapter. A tap goes through doListItemClicked, which either uses the item's cached
 * batch-tracking answer or asks the server through checkIfBatchTracked. setParentActivity must be
 * called before the fragment's activity is created, because onActivityCreated and every request
 * use the parent.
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
import verdant.blueechidna.prototype.RequestResponseDataModels.StockItemsResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SystemStockItemsRequestDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

/**
 * Fragment used to update system stock item quantities.
 */
public class SystemStockItemListFragment extends ListFragment implements
		IStockItemListFragment {

	/**
	 * Reassigned from the application data before each request rather than kept from construction.
	 */
	private DefaultHttpClient hc;
	/**
	 * Static, so one dialog is shared by all instances; while it is showing, getStockItems and
	 * checkIfBatchTracked return without sending anything, so it also acts as the in-flight
	 * request guard.
	 */
	private static ProgressDialog mProgressDialog;
	private StockItemsAdapter mStockItemsAdapter;
	private ListView mStockItemsListView;
	/**
	 * Taken from the parent in setupAdapter and handed back to it.
	 */
	private ArrayList<StockItemsAdapter.ModifiedStockItem> mModifiedStockItems;

	private ArrayList<StockItemsAdapter.ModifiedStockItem> mStockAdjustModifiedStockItems;

	/**
	 * Required by onActivityCreated, the request builders and every listener; a null parent fails
	 * there.
	 */
	private SystemStocktakeStockItemsActivity parent;

    /**
     * Stays null until the first batch-tracked item is opened; each later opening replaces it with
     * a new dialog.
     */
    private BatchSelectFragment mBatchSelectFragment = null;

    private View view;
    private EditText edtProduct;
    private Button btnProduct;

	/**
	 * Configure adapter using modified stock items if any and set to those
	 * within StockItemsAdapter class.
	 */
	public void setupAdapter() {
		// The list view is only assigned in onActivityCreated, so calling this earlier does
		// nothing.
		if(mStockItemsListView != null) {
	        mModifiedStockItems = parent.getModifiedStockItems();
	        mStockAdjustModifiedStockItems = parent.getStockAdjustModifiedStockItems();

	        // The adapter always lists the parent's original items; the modified lists are only
	        // read from the parent and written back.
	        mStockItemsAdapter = new StockItemsAdapter(parent, R.layout.stock_items_screen_list_item,
	                parent.getOriginalItems());
	        parent.setModifiedStockItems(mModifiedStockItems);
	        parent.setStockAdjustModifiedStockItems(mStockAdjustModifiedStockItems);
			mStockItemsListView.setAdapter(mStockItemsAdapter);
		}
	}

	/**
	 * Check if given StockItemSummary item exists in the array of
	 * StockItemSummary items within StockItemsAdapter. If it exists return its
	 * position.
	 * 
	 * @param summary
	 *            StockItemSummary to search for.
	 * @return Position of StockItemSummary if found, otherwise -1.
	 */
	public int getPositionOfStockItem(StockItemSummary summary) {
		// Compares StockCode by equals, so summary and its StockCode must be non-null; the index
		// is into the adapter and excludes the header row the list view adds, so it is one less
		// than the list view position.
		for (int i = 0; i < mStockItemsAdapter.getCount(); i++) {
			String code = summary.StockCode;
			String code2 = mStockItemsAdapter.getItem(i).StockCode;
			if (code.equals(code2)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Set parent activity for this fragment. Activity needs to be of type
	 * SystemStocktakeStockItemsActivity
	 * 
	 * @param systemStockItemsfragmentActivity
	 *            Activity to set as parent SystemStocktakeStockItemsActivity.
	 */
	public void setParentActivity(
			SystemStocktakeStockItemsActivity systemStockItemsfragmentActivity) {
		this.parent = systemStockItemsfragmentActivity;
	}

	@Override
	public StockItemsAdapter getAdapter() {
		return mStockItemsAdapter;
	}

	/**
	 * Set stock item status.
	 */
	@Override
	public void setStockItemStatus(StockItemsAdapter.StockItemStatus newStatus, String item,
                                   double newQty, String barcode, Batch batch,
								   ArrayList<StockItemsAdapter.ModifiedStockItem> modifiedBarcodes,
                                   StockItemSummary summary) {
		// Passes barcode before item, which is the reverse of this method's own parameter order.
		mStockItemsAdapter.setStockItemStatus(newStatus, newQty, barcode, item,
				batch, modifiedBarcodes, summary);
	}

	public BatchSelectFragment getBatchDialog(){
        return this.mBatchSelectFragment;
    }

    private void showBatchDetails(int position,
							    StockItemSummary summary, List<Batch> batches, String scannedBarcode) {
        // position is a list view position that counts the header row, as received from
        // doListItemClicked.
        mBatchSelectFragment = new BatchSelectFragment();
        mBatchSelectFragment.setParent(parent);
        mBatchSelectFragment.setUsageType(ApplicationData.UsageType.SystemStocktake);
        // Forcing the flag and storing the batches on the summary lets a later tap on the same
        // item reopen this dialog from the cached batches without asking the server again.
        summary.IsBatchTracked = true; // override
        summary.Batches = batches;
        mBatchSelectFragment.setSummary(summary);
        mBatchSelectFragment.setPosition(position);
        mBatchSelectFragment.setBatchCode(scannedBarcode);
        mBatchSelectFragment.show(parent.getSupportFragmentManager(), "batchDetailsFragment");
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.stocktake_system_stock_items, container, false);
        edtProduct = (EditText)view.findViewById(R.id.stocktake_select_product);

        TextView.OnEditorActionListener exampleListener = new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
		        // Triggers a search on a hardware Enter key-down (IME_NULL with an event) or on
		        // the keyboard's Done or Next action.
		        if (actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_NEXT) {

                    doSearchButtonOnClick();

                }
		        // Returns true for every action, including the Enter key-up, so the default editor
		        // action never runs.
		        return true;
		    }
		};
        edtProduct.setOnEditorActionListener(exampleListener);

        // The button is optional in the layout; when absent, only the editor action triggers a
        // search.
        btnProduct = (Button)view.findViewById(R.id.stocktake_select_product_ok_button);
        if (btnProduct != null) {
            btnProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSearchButtonOnClick();
                }
            });
        }

        return view;
    }

    private void doSearchButtonOnClick(){

        // hide the keyboard if it showing
        if (this.getActivity() != null) {
            InputMethodManager mgr = (InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View focusView = this.getActivity().getCurrentFocus();
            if (focusView != null) {
                IBinder windowTokenBinder = focusView.getWindowToken();
                if (windowTokenBinder != null) {
                    mgr.hideSoftInputFromWindow(windowTokenBinder, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }

        // Both branches pass the text as typed, with no trimming; only a truly empty filter makes
        // the response listener treat the result as the complete list.
        if (edtProduct.getText().toString().length() < 1)
        {
            getStockItems("");
        }
        else
        {
            getStockItems(edtProduct.getText().toString());
        }
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mStockItemsListView = getListView();
		View header = View.inflate(parent, R.layout.stock_items_list_header,null);
		// The header occupies position 0, so every item's click position is its adapter index plus
		// one.
		mStockItemsListView.addHeaderView(header);

        mStockItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

                // A tap carries no scanned barcode, so the batch dialog receives a null batch
                // code.
                doListItemClicked(position, null);

            }
        });

        // Must be built before the first request, because both request models embed it.
        mBaseRequestDataModel = new BaseRequestDataModel(parent.getUser_2().UserId, Installation.id(parent.getApplicationContext()));

    	// Start with an empty filter to fetch all stock items
        getStockItems("");

    }

    /**
     * position is a list view position, header included; scannedBarcode is only forwarded to the
     * batch selection dialog.
     */
    public void doListItemClicked(int position, String scannedBarcode){

        // If header clicked then do nothing
        if (position == 0)
            return;
        // Get selected stock item
        final StockItemSummary item = (StockItemSummary) mStockItemsListView
                .getItemAtPosition(position);
        // The flag is set only after a successful server check, so an item asks the server at most
        // until one check succeeds.
        if (item.BatchTrackingChecked == true) {
            if (!item.IsBatchTracked) {
                // qtyToAdd is ignored here because addToExistingQuantityFromScan is false.
                showDetails(item, false, 1);
            } else {
                showBatchDetails(position, item, item.Batches, scannedBarcode);
            }
        }
        else
        {
            // check if the stock item is a batch tracked item.
            checkIfBatchTracked(position, item, scannedBarcode);
        }


    }

	/**
	 * Ask the server whether the stock item is batch tracked, then show its
	 * details or batch selection.
	 */
	public void checkIfBatchTracked(int position, StockItemSummary summary, String scannedBarcode) {

		// A tap while any request is in flight is dropped without telling the user.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return;
		}
		this.mProgressDialog = ProgressDialog.show(parent, "Please wait...",
                "Loading data ...", true);

        // The check is scoped to the stock code and the configured location.
        CheckIfBatchTrackedRequestDataModel witdm =
                new CheckIfBatchTrackedRequestDataModel(mBaseRequestDataModel, summary.StockCode, ApplicationSettings.Instance().getLocationId(parent));

        // Issue Request
        String request = parent.gson.toJson(witdm);

        hc = ((ScannerSettingsApplication) getActivity().getApplicationContext())
                .getAppData().getHTTPClient();

        BasicHttpContext localContext = new BasicHttpContext();

        String myURL = ApplicationSettings.Instance().getServerString() + "RequestCheckIfBatchTracked/";
        // The listener keeps the position, summary and barcode so the response can open the right
        // dialog.
        NetworkComm.TaskResponseListener buRequestResponse = new CheckIfBatchTrackedRequestResponseListener(
                position, summary, scannedBarcode);
        int requestCode = 0;

        NetworkComm networkComm = new NetworkComm(hc, localContext, buRequestResponse, requestCode,
                request, myURL, "");

        // Sends asynchronously; the listener is called with the response, and per the listener's
        // own comments a null response signals a connectivity problem.
        networkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());

	}

    /**
     * Shared by both request builders; null until onActivityCreated has run.
     */
    private BaseRequestDataModel mBaseRequestDataModel;

	/**
	 * Perform stock item request using the given search filter.
	 * 
	 */
	public void getStockItems(String searchFilter) {

		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return;
		}

        this.mProgressDialog = ProgressDialog.show(parent, "Please wait...",
                "Fetching stock items ...", true);

		// The filter string is sent as given; an empty string requests all items for the location.
		SystemStockItemsRequestDataModel witdm = new SystemStockItemsRequestDataModel(mBaseRequestDataModel, ApplicationSettings.Instance().getLocationId(parent), searchFilter);

		// Issue Request
		String request = parent.gson.toJson(witdm);

		hc = ((ScannerSettingsApplication) getActivity().getApplicationContext())
				.getAppData().getHTTPClient();

		BasicHttpContext localContext = new BasicHttpContext();

		String myURL = ApplicationSettings.Instance().getServerString() + "RequestSystemStockItems/";
		NetworkComm.TaskResponseListener buRequestResponse = new StockItemsRequestResponseListener(
				searchFilter.equals("") ? true : false);
		int requestCode = 0;

		NetworkComm networkComm = new NetworkComm(hc, localContext, buRequestResponse, requestCode,
				request, myURL, "");

		networkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());

	}

    /**
     * Display item details fragment
     * 
     * @param item
     *            StockItemSummary Stock item to show details of.
     */
    public void showDetails(StockItemSummary item,
            boolean addToExistingQuantityFromScan, double qtyToAdd) {

        // Returns null when the item has not been edited in this session, which selects the next
        // fallback below.
        StockItemsAdapter.ModifiedStockItem modifiedStockItem = mStockItemsAdapter.getModifiedStockItem(item);

    	// Set up fragment used for showing details
        parent.setStockItemDetailsFragment(new StockItemDetailsFragment());
        parent.getStockItemDetailsFragment().setStockItemSummary(item);
        parent.getStockItemDetailsFragment().setOriginalQty(item.Qty);

    	// Set latest adjusted amount if available, else the new quantity from
    	// the list, else zero.
    	double newQty = 0;

    	// Precedence is the adjusted quantity, then a positive NewQty from the server, then zero;
    	// a NewQty of zero or below leaves newQty at 0.
    	if (modifiedStockItem != null) {

    		newQty = modifiedStockItem.getNewQty();

    	} else if (item.NewQty > 0) {

    		newQty = item.NewQty;
    	} else {
            if (ConfigSettingsManager.getInstance().getEnableSystemStocktakeAdditive() == 1){
                newQty = 0;
            }
        }

        // The scan amount is added on top of the chosen quantity; for example, NewQty 5 with no
        // edit and qtyToAdd 1 gives 6.
        if (addToExistingQuantityFromScan) {
            newQty = newQty + qtyToAdd;
        }

    	parent.getStockItemDetailsFragment().setEditedQty(newQty);
    	parent.getStockItemDetailsFragment().setParent(parent);

        parent.getStockItemDetailsFragment().show(
    			parent.getSupportFragmentManager(), "stockItemDetailsDialog");

    }

    /**
     * Completes checkIfBatchTracked by opening the matching dialog once the server answers.
     */
    public class CheckIfBatchTrackedRequestResponseListener
            implements NetworkComm.TaskResponseListener {

        private int position;
        private StockItemSummary summary;
        private String batchCode;

        public CheckIfBatchTrackedRequestResponseListener(int position, StockItemSummary summary, String batchCode) {
            this.position = position;
            this.summary = summary;
            this.batchCode = batchCode;
        }

        @Override
        public void onTaskResponse(int requestCode, String response, Object context) {

            // Gson returns null for a null response, which ends up in the connectivity branch
            // below. Parse errors are reported here as a data problem.
            CheckIfBatchTrackedResponseDataModel responseDataModel = null;
            try {
                // Gson returns null for a null or empty body, so such a response falls through to
                // the connectivity alert below.
                responseDataModel = parent.gson.fromJson(response,
                        CheckIfBatchTrackedResponseDataModel.class);
            } catch (Exception ex) {
                // The dialog is dismissed on every path so the in-flight guard releases and later
                // requests can run.
                mProgressDialog.dismiss();
                parent.showAlert("A problem occurred checking the stock item");
                return;
            }

            mProgressDialog.dismiss();

            // Everything went well
            if (responseDataModel != null) {

                if (responseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {


                    // Caches the answer on the summary so doListItemClicked skips the server next
                    // time.
                    this.summary.BatchTrackingChecked = true;
                    if (!responseDataModel.IsBatchTracked) {
                        showDetails(this.summary, false, 1);
                    } else {
                        // The batches come from this response and are stored on the summary by
                        // showBatchDetails.
                        showBatchDetails(this.position, this.summary, responseDataModel.Batches, this.batchCode);
                    }
                }
                else
                {
                    // The alert shows the server's own status message; the item stays unchecked,
                    // so the next tap asks again.
                    parent.showAlert(responseDataModel.StatusMessage);
                }
            }
            // Connectivity problem
            else {

                // Covers an empty response.
                parent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");

            }

        }
    }

    /**
     * Completes getStockItems by storing the items on the parent and rebuilding the list.
     */
    public class StockItemsRequestResponseListener implements
                NetworkComm.TaskResponseListener{
        /*This class handles received data of the Stock Items request.*/
        private boolean isCompleteList;

        public StockItemsRequestResponseListener(boolean isCompleteList) {
            this.isCompleteList = isCompleteList;
        }

        @Override
        public void onTaskResponse(int requestCode, String response, Object extra) {

            // Dismissed before any check so the in-flight guard is released on every path,
            // including a null response.
            mProgressDialog.dismiss();

            // Connectivity problem
            if (response == null) {

                parent.showAlert(
                        "There does not appear to be a Wi-Fi connection.  Please try again.");
                return;
            }

            // Parse the stock items response
            StockItemsResponseDataModel responseDataModel = null;
            try {
                responseDataModel = parent.gson.fromJson(response,
                        StockItemsResponseDataModel.class);
            } catch (Exception ex) {
                mProgressDialog.dismiss();
                parent.showAlert("A problem occurred loading stocktake items");
                return;
            }
            // Everything went well
            if (responseDataModel != null) {
                if (responseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    // A fresh list is built so items with a null StockItems field become an empty
                    // list rather than null.
                    ArrayList<StockItemSummary> items = new ArrayList<StockItemSummary>();
                    if (responseDataModel.StockItems != null) {
                        for (StockItemSummary i : responseDataModel.StockItems) {
                            // Records each item's server NewQty as its original count before any
                            // edits are applied.
                            i.OriginalCount = i.NewQty;
                            items.add(i);
                        }
                    }
                    // The parent's original items are replaced by every successful response,
                    // filtered or not.
                    parent.setOriginalItems(items);

                    /**
                     * In case where list of searched items is set, keep the
                     * complete one
                     */
                    if (isCompleteList) {
                        // Only an unfiltered response replaces the complete list, so a search
                        // keeps the full list on the parent.
                        parent.setCompleteList(items);
                    }
                    //Set SystemStockItemListFragment adapter
                    if (mStockItemsListView != null) {
                        mStockItemsAdapter = new StockItemsAdapter(parent,
                                R.layout.stock_items_screen_list_item,
                                parent.getOriginalItems());
                        mStockItemsListView.setAdapter(mStockItemsAdapter);
                        // The parent rebuilds its stock adjust adapter after this list is
                        // refreshed.
                        parent.setupStockAdjustAdapter();
                    }
                } else {
                    // The server's status message is shown and the current list is left unchanged.
                    parent.showAlert(responseDataModel.StatusMessage);
                }
                return;
            } else { // Connectivity problem

                // Reached when the body parses to null, such as an empty string.
                parent.showAlert(
                        "There does not appear to be a Wi-Fi connection.  Please try again.");
            }

        }
    }
}
