/*
 * Lets the user search for stock items by scan or typed code, lists them, and opens either a bin
 * breakdown screen (multibin mode) or batch and quantity dialogs (non-multibin mode) for
 * stocktaking. Each server call builds a request model, serialises it with gson and sends it
 * through NetworkComm; an inner listener class parses the reply, hides the progress bar and
 * usually replaces mStockItems before rebuilding the adapter. The progress bar's visibility
 * doubles as a busy flag: most request methods send only while it is GONE, and every listener sets
 * it back to GONE. In system stocktake mode a finalize request either closes the screen or marks
 * items as unsynced. Results from the bin breakdown screen are merged per stock code and passed to
 * the base class's addUpdatedItemToListAndReplaceDuplicates.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.BaseFragmentActivity.SoundEnum;
import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.ApplicationData.UsageType;
import verdant.blueechidna.prototype.DataModels.BarcodeGS1Formatter;
import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel.OrderResponseStatusEnum;
import verdant.blueechidna.prototype.RequestResponseDataModels.CheckIfBatchTrackedRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.CheckIfBatchTrackedResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.MultiBinSystemStocktakeFinalizeRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.MultiBinSystemStocktakeFinalizeResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.RollingStockItemsRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockAdjustNewRequestDataModel.MultiBinUpdateExoType;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockAdjustResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockItemsResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferStockListRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferStockListResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.JuiceProductsHelper;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.WebServiceAPI;

public class MultiBinStocktakeSelectStockActivity extends StocktakeSelectStockBaseFragmentActivity{

	/**
	 * Matched in onActivityResult so that only results from the bin breakdown screen started in
	 * doScanClick are merged.
	 */
	private static final int BIN_BREAKDOWN_REQUEST_CODE = 666;
    /**
     * Sent with every stock transfer list request; stays -1 unless the launching intent carries
     * "intSupplierNo".
     */
    private int mSupplierNo=-1;
    
	/**
	 * Besides showing progress, its visibility is the busy flag read by the request methods before
	 * they send.
	 */
	ProgressBar mRefreshProgress;
	private ListView mStockListView;
	/**
	 * Backs the list adapter and is searched by stock code; each successful list response assigns
	 * a new list rather than merging, and it is null until the first such response.
	 */
	private ArrayList<StockItemSummary> mStockItems;
	private String mTitle;
	private TextView txtProduct;
	protected ApplicationSettings as = ApplicationSettings.Instance();
	private MultiBinStocktakeSelectStockAdapter mAdapter;
	/**
	 * Built once in onCreate from the user id and installation id, then wrapped into every request
	 * model this screen sends.
	 */
	protected BaseRequestDataModel mBaseRequestDataModel;
	/**
	 * Reassigned from the application data's HTTP client before each request.
	 */
	protected DefaultHttpClient hc;
	
	/**
	 * Direct updates are reported only when multibin mode is off; in multibin mode doScanClick
	 * routes counting through the bin breakdown screen instead.
	 */
	@Override
	protected boolean getDirectUpdate() {
		return !ConfigSettingsManager.getInstance().getEnableMultibin();
	}
	
	/**
	 * The base class gets the first chance to handle the scan; otherwise a stock code is extracted
	 * and the same search as the OK button runs. Always returns true, so the scan counts as
	 * handled.
	 */
	@Override
	protected boolean doScannedData(char[] value) {
		
		if (super.doScannedData(value)){
			return true;
		}
		// remove line feed if required
		String code = CommonUtils.stripLineFeeds(new String(value));

		// Extraction order is the GS1 2D formatter if enabled, else the juice products hint
		// conversion, else the raw code unchanged.
		if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
			BarcodeGS1Formatter formatter = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
			formatter.setBarcode(code);
			getStockItemFromBarcode(formatter.getStockCode());
		}else{
			if(ConfigSettingsManager.getInstance().getEnabledJuiceProductsHint()){
				JuiceProductsHelper jph = new JuiceProductsHelper();
				getStockItemFromBarcode(jph.JPStringToDrum(code).Stockcode);	
			}else{
				getStockItemFromBarcode(code);
			}
		}
		return true;
	}

	
	/**
	 * Returns the field itself; a caller holding it will not see later results, because each
	 * response assigns a new list.
	 */
	public ArrayList<StockItemSummary> getStockItems() {
		return mStockItems;
	}
	
	/**
	 * This method is to be called with a successfully scanned barcode
	 * @param barcode
	 */
	private void getStockItemFromBarcode(String barcode){
		// The code goes into the product field because doSearchButtonOnClick reads its search text
		// from there, so a scan behaves like typed input.
		txtProduct.setText(barcode);
		doSearchButtonOnClick();
	}
	
	/**
	 * Runs after onCreate and on every return to the screen. With text in the product field the
	 * same search is repeated in the current mode; with an empty field the full list is loaded,
	 * except for four usage types that wait for the user to search.
	 */
	@Override
    protected void onResume(){
    	super.onResume();
    	String barcode = "";
		if (txtProduct != null && txtProduct.getText() != null) {
			barcode = txtProduct.getText().toString();
		}
		if (barcode != null && barcode.length() != 0) {
			if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
				getStockTransferStockList(barcode);
			} else {
				getNonMultibinStockItems(barcode);
			}
		} else {
			if (getUsageType() != ApplicationData.UsageType.PickingSubstitutions
					&& getUsageType() != ApplicationData.UsageType.SingleItemStocktake
					&& getUsageType() != ApplicationData.UsageType.Jobs
					&& getUsageType() != ApplicationData.UsageType.PickingAddItem) {
				getStockTransferStockList(null);
			}
		}
	}
    
    @Override
    protected void onPause(){
    	super.onPause();
    }
    
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // The launching intent must carry extras with a "user" entry, because mUser.UserId is read
        // a few lines below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multibin_stocktake_select_stock);
        mRefreshProgress = (ProgressBar)findViewById(R.id.stocktake_list_progress);
        Bundle extras = getIntent().getExtras();
        mUser=(User)extras.getSerializable("user");
        mTitle = (String)extras.getSerializable("title"); 
        
        if(extras.containsKey("intSupplierNo")){
        	mSupplierNo = (Integer)extras.getSerializable("intSupplierNo");
		}
        
        // The usage type has to be set here, before the finalize button setup below reads it.
        if(extras.containsKey("usagetype")){
        	setUsageType((UsageType)extras.getSerializable("usagetype"));
        }
        setTitle(mTitle);
        
        mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));
        mStockListView = (ListView)this.findViewById(R.id.multibin_stocktake_select_product_list);
        // The header is added before any adapter is set, so it takes list position 0 and item
        // positions start at 1.
        View header = View.inflate(this, R.layout.multibin_stocktake_select_stock_header, null);
        TextView tvCustomField = (TextView)header.findViewById(R.id.single_item_stock_adjust_header_custom_field);
		String cf = ConfigSettingsManager.getInstance().getStocktakeCustomField();
		// The custom field label is shown only when a stocktake custom field is configured.
		if (!cf.equals("")) {
			tvCustomField.setVisibility(View.VISIBLE);
			tvCustomField.setText(cf);
		} else {
			tvCustomField.setVisibility(View.GONE);
		}
        mStockListView.addHeaderView(header);
        mStockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
								   long id) {
				// getItemAtPosition counts the header; a header added with addHeaderView(View) has
				// null data, which doScanClick ignores.
				StockItemSummary sis = (StockItemSummary)parent.getItemAtPosition(position);
				doScanClick(sis);
 			}
        });
        txtProduct = (EditText)this.findViewById(R.id.multibin_stocktake_select_product);
        txtProduct.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										 KeyEvent event) {
				// Only the Done action triggers a search, but returning true consumes every editor
				// action.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					doSearchButtonOnClick();
				}
				return true;
			}
        });
        
        // The OK button may be absent from the layout, hence the null check.
        Button btnOK = (Button) this.findViewById(R.id.multibin_stocktake_select_product_ok_button);
        if (btnOK != null) {
        	btnOK.setOnClickListener(new View.OnClickListener() {
        		 @Override
        		 public void onClick(View v) {
        			 doSearchButtonOnClick();
        		 }
        	});
        }
        
        Button btnFinalize = (Button) this.findViewById(R.id.multibin_stocktake_select_finalize_button);
        if (btnFinalize != null)
        {	
        	// Finalize is wired only for SystemStocktake and hidden otherwise; the config check
        	// below can also hide it in any mode.
        	if(getUsageType() == UsageType.SystemStocktake)
        	{
        		btnFinalize.setOnClickListener(new View.OnClickListener() {
        			 @Override
        			 public void onClick(View v) {
        				 doFinalize();
        			 }
        		});
        	}
        	else
        	{
        		btnFinalize.setVisibility(View.GONE);
        	}
        }
        
        if(ConfigSettingsManager.getInstance().hideStocktakeFinalizeButton()){
        	btnFinalize.setVisibility(View.GONE);
        }
    }
	    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		// Merges the returned "updated-items" by stock code: the first item per code is kept with
		// BinCode cleared and later items add their Qty to it. Example: A(bin1, 2), A(bin2, 3),
		// B(bin1, 1) becomes A qty 5 and B qty 1, both without a bin. Other request or result
		// codes are ignored.
		if(requestCode==BIN_BREAKDOWN_REQUEST_CODE && resultCode==RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<StockItemSummary> updatedItems = (ArrayList<StockItemSummary>)returnedIntent.getSerializableExtra("updated-items");
            ArrayList<StockItemSummary> combinedItems = new ArrayList<StockItemSummary>();
			//iterate through list of items and combine stock items with same code
			for(StockItemSummary item : updatedItems){
                // The empty-list branch below does the same as the not-found case; the first item
                // always starts the combined list.
                if(combinedItems.size() > 0){
                    StockItemSummary alreadyInList = null;
                    //every combined item is checked
                    for(StockItemSummary combinedItem : combinedItems) {
                        //check if in list
                        if (item.StockCode.equals(combinedItem.StockCode)) {
                            // The first returned item's Qty is changed in place to hold the
                            // running total.
                            combinedItem.Qty += item.Qty;
                            alreadyInList = combinedItem;
                            break;
                        }
                    }
                    //if not in list, add it
                    if(alreadyInList == null){
                        item.BinCode = null;
                        combinedItems.add(item);
                    }
                }
                else{
                    item.BinCode = null;
                    combinedItems.add(item);
                }
            }
            // Each merged item goes to the base class, which places it into the list and replaces
            // any existing entry for it.
            for(StockItemSummary item : combinedItems){
                addUpdatedItemToListAndReplaceDuplicates(item);
            }
		}
	}
	
	//this handler is called when a product search is requested
	private void doSearchButtonOnClick()
	{
		// Hide the keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when a focused view with a window token exists.
		View focus = getCurrentFocus();
		if (focus != null) {
			IBinder binder = focus.getWindowToken();
			if (binder != null) {
				imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		// An empty field means "list everything", except in SingleItemStocktake and Jobs, where a
		// search string is required.
		if(txtProduct.getText().toString().length() < 1){
			if(getUsageType() == UsageType.SingleItemStocktake || getUsageType() == UsageType.Jobs){
				showAlert("Please enter a search string");
			}
			else {
				getStockTransferStockList(null);
			}
		}else if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
			getStockTransferStockList(txtProduct.getText().toString());
		} else {
			getNonMultibinStockItems(txtProduct.getText().toString());
		}
	}
	
	/**
	 * The first tap on an item with neither tracking flag checked asks the server, and that
	 * listener opens the dialog. It sets BatchTrackingChecked, so the next tap skips the server
	 * and uses the cached IsBatchTracked and Batches.
	 */
	private void doNonMultibinScanClick(StockItemSummary stockItemSummary) {
		if (stockItemSummary != null) {
			if (stockItemSummary.BatchTrackingChecked == false
					&& stockItemSummary.SerialTrackingChecked == false) {
				nonMultibinCheckIfBatchOrSerialTracked(stockItemSummary);
			} else {
				if (stockItemSummary.IsBatchTracked) {
					openBatchSelectDialog( stockItemSummary,
							stockItemSummary.Batches, getUsageType());
				}else{
					openStockQtyDialog(stockItemSummary);
				}
			}
		}
	}
	
	/**
	 * Null is ignored, which covers a tap on the list header. Linked items are rejected. Multibin
	 * mode opens the bin breakdown screen for a result; non-multibin mode is handled only for
	 * SingleItemStocktake.
	 */
	protected void doScanClick(StockItemSummary stockItemSummary) {

		if (stockItemSummary != null) {
			if (stockItemSummary.isLinked()) {
				showAlert("This is a linked item, please stocktake the underlying item instead.");
			}else{
				if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
					Intent multibinIntent = new Intent(this, MultiBinStocktakeStockBinBreakdownActivity.class);
					multibinIntent.putExtra("user", mUser);
					multibinIntent.putExtra("title", getTitle());
					multibinIntent.putExtra("stockItem", stockItemSummary);
					multibinIntent.putExtra("usagetype", getUsageType());
					// Passes the item's sync flag, which the finalize listener may have set to
					// false.
					multibinIntent.putExtra("syncedwithexo", stockItemSummary.MultiBinSystemStocktakeSyncedWithExo);
					startActivityForResult(multibinIntent, BIN_BREAKDOWN_REQUEST_CODE);
				} else {
					if (getUsageType() == UsageType.SingleItemStocktake) {
						doNonMultibinScanClick(stockItemSummary);
					}else{
						showAlert("Non multibin mode is not supported for this activity");
					}
				}
			}
		}
	}
	
	/**
	 * Linear scan returning the first item with an equal stock code, or null when none matches;
	 * used by the finalize listener.
	 */
	private StockItemSummary getStockItemFromStockCode(String stockCode) {

		StockItemSummary item = null;

		for (StockItemSummary lineItem : mStockItems) {
			if (lineItem.StockCode.equals(stockCode)) {
				item = lineItem;
				break;
			}
		}

		return item;
	}

	/**
	 * Updates the newQty of the StockItemSummary and optionally its Batch
	 * @param sis
	 * @param batch
	 */
	@Override
	public void updateItemNewQty(StockItemSummary sis, Batch batch) {
		// Only the first item with the same stock code is updated, and within it only the first
		// batch with the same BatchCode. The adapter is refreshed only when a matching item is
		// found; otherwise nothing changes.
		for (StockItemSummary si: mStockItems){
			if(si.StockCode.equals(sis.StockCode)){
				si.NewQty = sis.NewQty;
				si.NewQtyReason = sis.NewQtyReason;
				if(si.Batches != null && batch != null){
					for (Batch b : si.Batches){
						if(b.BatchCode.equals(batch.BatchCode)){
							b.NewQuantity = batch.NewQuantity;
							break;
						}
					}
				}
				mAdapter.notifyDataSetChanged();
				break;
			}	
		}
	}
	
	/**
	 * Sends only while the progress bar is GONE, so repeated taps during a request are dropped;
	 * the request carries the base model and the current location id.
	 */
	public void doFinalize()
	{
		if(mRefreshProgress != null && mRefreshProgress.getVisibility() == View.GONE)
		{
			mRefreshProgress.setVisibility(View.VISIBLE);
			
			MultiBinSystemStocktakeFinalizeRequestDataModel requestDataModel = new MultiBinSystemStocktakeFinalizeRequestDataModel(mBaseRequestDataModel,as.getLocationId(MultiBinStocktakeSelectStockActivity.this));

			String jsonMessage = gson.toJson(requestDataModel);

			hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
			BasicHttpContext httpContext = new BasicHttpContext();

			String serverAddress = ApplicationSettings.Instance().getServerString();
			String uri = "RequestMultiBinSystemStocktakeFinalize/";
			String serverAdress = serverAddress + uri;

			MultiBinSystemStocktakeFinalizeRequestResponseListener requestResponseListener = new MultiBinSystemStocktakeFinalizeRequestResponseListener();
			NetworkComm networkComm = new NetworkComm(hc,httpContext,requestResponseListener,0, jsonMessage, serverAdress,"");
			networkComm.startInBackgroundWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
		}
	}
	
	 /**
	  * A new adapter is built over the current mStockItems on each call; mAdapter is assigned only
	  * here, so it stays null until a list response has been shown.
	  */
	 private void populateList() {
		 if(mStockListView != null ){
			 mAdapter = new  MultiBinStocktakeSelectStockAdapter(this, R.layout.multibin_stocktake_select_stock_item, mStockItems);
			 mStockListView.setAdapter(mAdapter);
		 }
	 }
	 
	 /**
	  * Same busy guard as doFinalize; the barcode is sent as the search filter, and the reply is
	  * handled by NonMultibinStockItemsRequestResponseListener.
	  */
	 public void getNonMultibinStockItems(String barcode) {
		 if (mRefreshProgress != null && mRefreshProgress.getVisibility() == View.GONE) {
			 mRefreshProgress.setVisibility(View.VISIBLE);
			 RollingStockItemsRequestDataModel requestDataModel = new RollingStockItemsRequestDataModel(mBaseRequestDataModel,-1,ApplicationSettings.Instance().getLocationId(MultiBinStocktakeSelectStockActivity.this),barcode);
			 String jsonMessage = gson.toJson(requestDataModel);
			 hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
			 BasicHttpContext httpContext = new BasicHttpContext();
			 String serverAddress = ApplicationSettings.Instance().getServerString();
			 String uri = "RequestStockItems/";
			 String serverAdress = serverAddress + uri;
			 NonMultibinStockItemsRequestResponseListener requestResponseListener = new NonMultibinStockItemsRequestResponseListener();
			 NetworkComm networkComm = new NetworkComm(hc, httpContext, requestResponseListener, 0, jsonMessage, serverAdress, "");
			 networkComm.startInBackgroundWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
		 }
	 }
	 
	/**
	 * Unlike the other request methods, this returns only while the progress bar is VISIBLE, so it
	 * still sends when the bar is missing. The progress bar is shown and the list hidden only
	 * after the request starts.
	 */
	public void getStockTransferStockList(String barcode) {
		if (mRefreshProgress != null && mRefreshProgress.getVisibility() == View.VISIBLE) {
			return;
		}
		StockTransferStockListRequestDataModel requestDataModel = new StockTransferStockListRequestDataModel(mBaseRequestDataModel,-1,mSupplierNo,barcode,true,as.getLocationId(MultiBinStocktakeSelectStockActivity.this),null);
		// Usage types map to request flags: SystemStocktake sets DoSystemStocktake,
		// PickingSubstitutions and PickingAddItem set DoSubstitutionList, and SingleItemStocktake
		// and Jobs turn CheckLastStocktake off.
		if (getUsageType() == UsageType.SystemStocktake) {
			requestDataModel.DoSystemStocktake = true;
		}else if(getUsageType() == UsageType.PickingSubstitutions || getUsageType() == UsageType.PickingAddItem){
			requestDataModel.DoSubstitutionList = true;
		}else if(getUsageType() == UsageType.SingleItemStocktake || getUsageType() == UsageType.Jobs) {
			requestDataModel.CheckLastStocktake = false;
		}
		// This check is separate from the chain above, so SingleItemStocktake both turns
		// CheckLastStocktake off and includes zero-quantity items.
		if(getUsageType() == UsageType.SingleItemStocktake || getUsageType() == UsageType.RollingStocktake){
			requestDataModel.IncludeZeroQtyStockItems = true;
		}
		String jsonMessage = gson.toJson(requestDataModel);
		hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext httpContext = new BasicHttpContext();
		String serverAddress = ApplicationSettings.Instance().getServerString();
		String uri = "RequestStockTransferStockList/";
		String serverAdress = serverAddress + uri;
		StockTransferStockListRequestResponseListener requestResponseListener = new StockTransferStockListRequestResponseListener();
		NetworkComm networkComm = new NetworkComm(hc, httpContext, requestResponseListener, 0, jsonMessage, serverAdress, "");
		networkComm.startInBackgroundWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
		if (mRefreshProgress != null) {
			mRefreshProgress.setVisibility(View.VISIBLE);
		}
		mStockListView.setVisibility(View.GONE);
	}
	
	/**
	 * The listener keeps the exact item passed in, so the tracking result is written onto that
	 * list entry.
	 */
	public void nonMultibinCheckIfBatchOrSerialTracked(StockItemSummary sis) {
		if (mRefreshProgress != null && mRefreshProgress.getVisibility() == View.GONE) {
			mRefreshProgress.setVisibility(View.VISIBLE);
			CheckIfBatchTrackedRequestDataModel requestDataModel = new CheckIfBatchTrackedRequestDataModel(mBaseRequestDataModel, sis.StockCode, ApplicationSettings.Instance().getLocationId(MultiBinStocktakeSelectStockActivity.this));
			String jsonMessage = gson.toJson(requestDataModel);
			hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
			BasicHttpContext httpContext = new BasicHttpContext();
			String serverAddress = ApplicationSettings.Instance().getServerString();
			String uri = "RequestCheckIfBatchTracked/";
			String serverAdress = serverAddress + uri;
			NonMultibinCheckIfBatchTrackedRequestResponseListener requestResponseListener = new NonMultibinCheckIfBatchTrackedRequestResponseListener(sis);
			NetworkComm networkComm = new NetworkComm(hc, httpContext, requestResponseListener, 0, jsonMessage, serverAdress, "");
			networkComm.startInBackgroundWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
		}
	}
	
	/**
	 * Rejects null and multibin mode with a logged exception, then applies the busy guard. The
	 * request is built from the clone returned by sis.clone(), while the original sis is handed to
	 * the response listener for the post-success update.
	 */
	@Override
	public void sendDirectUpdate(StockItemSummary sis){
		if(sis == null){
			Log.e("STOCKTAKE", "ENSURE STOCK ITEM IS NOT NULL", new Exception("The stock item cannot be null"));
			return;
		}else if (ConfigSettingsManager.getInstance().getEnableMultibin()){
			Log.e("STOCKTAKE", "INCORRECT METHOD CALL", new Exception("This method should only be called from this activity when mode is non-multibin"));
			return;
		}else if(mRefreshProgress != null && mRefreshProgress.getVisibility() == View.GONE){
			mRefreshProgress.setVisibility(View.VISIBLE);
			
			//get clone of stock item
			StockItemSummary stockItemSummary = sis.clone();
			//remove unadjusted batches if present
			if(stockItemSummary.Batches != null){
				ArrayList<Batch> batchesToRemove = new ArrayList<Batch>();
				for(Batch batch : stockItemSummary.Batches){
					// Example: batches with NewQuantity -1 and 4 leave only the batch with 4 in
					// the request.
					if(batch.NewQuantity == -1){
						batchesToRemove.add(batch);
					}
				}
				stockItemSummary.Batches.removeAll(batchesToRemove);
			}
			ArrayList<StockItemSummary> stockItemSummaries = new ArrayList<StockItemSummary>();
			stockItemSummaries.add(stockItemSummary);
			
			WebServiceAPI api = new WebServiceAPI(mUser, gson);
			api.RequestStockAdjustNew(MultiBinUpdateExoType.SingleItemStocktakeNonMultiBin, stockItemSummaries, new NonMultiBinStockAdjustRequestResponseListener(sis));
		}
	}
		

	/**
	 * A null or unparseable reply falls into the Wi-Fi alert. On success, FinalizeCompleted closes
	 * the screen; otherwise the local items are updated as described below.
	 */
	public class MultiBinSystemStocktakeFinalizeRequestResponseListener implements NetworkComm.TaskResponseListener {
		public void onTaskResponse(int taskId, String message, Object object) {
			// Hide progress bar
			if (mRefreshProgress != null) {
				mRefreshProgress.setVisibility(View.GONE);
			}
			MultiBinSystemStocktakeFinalizeResponseDataModel responseDataModel = null;
			try {
				responseDataModel = gson.fromJson(message, MultiBinSystemStocktakeFinalizeResponseDataModel.class);
			} catch (Exception e) {
			}
			if (responseDataModel != null) {
				if (responseDataModel.Status == OrderResponseStatusEnum.SUCCESS) {
					if(responseDataModel.FinalizeCompleted){
						//finalize process is complete, show successful and finish
						showAlert("The system stocktake has been finalized");
						finish();
					}else{
						//There are changes to sync to device, update items as unsynched
						for(StockItemSummary sis : responseDataModel.StockItems){
							if(sis.MultiBinSystemStocktakeSyncedWithExo == false){
								StockItemSummary existingStockItem = getStockItemFromStockCode(sis.StockCode);
								if(existingStockItem != null){
									existingStockItem.MultiBinSystemStocktakeSyncedWithExo = false;
								}
							}
						}
						// Tells the adapter to start showing the sync state, then redraws.
						mAdapter.setCheckExoSync(true);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					showAlert(responseDataModel.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	/**
	 * Hides the progress bar and re-shows the list first, so the screen recovers on every outcome,
	 * including a null message or the server's maxJsonLength error text, which are caught before
	 * parsing.
	 */
	public class StockTransferStockListRequestResponseListener implements NetworkComm.TaskResponseListener {

		public void onTaskResponse(int taskId, String message, java.lang.Object object) {
			if (mRefreshProgress != null) {
				mRefreshProgress.setVisibility(View.GONE);
			}
			mStockListView.setVisibility(View.VISIBLE);
			if(message==null)
			{
				showAlert("There was a problem retrieving data from the server.");
				return;
			}
			else if(message.contains("The length of the string exceeds the value set on the maxJsonLength property"))
			{
				showAlert("Max JSON length exceeded - try to reduce the size of your system stocktake query in EXO");
				return;
			}
			StockTransferStockListResponseDataModel responseDataModel = null;
			try {
				responseDataModel = gson.fromJson(message,StockTransferStockListResponseDataModel.class);
			} catch (Exception e) {
			}
			if (responseDataModel != null) {
				if (responseDataModel.Status == OrderResponseStatusEnum.SUCCESS) {
					// A successful reply with null StockItems leaves an empty mStockItems, but
					// populateList is not called, so the adapter keeps showing the previous items.
					mStockItems = new ArrayList<StockItemSummary>();
					if(responseDataModel.StockItems != null)
					{
						if (responseDataModel.StockItems.size() == 0) {
							// A successful but empty result clears mStockItems, plays the error
							// sound and shows the emptied list.
							showAlert("No product found");
							CommonUtils.getInstance().playSound(MultiBinStocktakeSelectStockActivity.this, SoundEnum.PICK_ERROR);
							populateList();
						} else {
							for(StockItemSummary si: responseDataModel.StockItems){
								// Every fetched item starts with NewQty -1, whatever the server
								// sent.
								si.NewQty = -1;
								mStockItems.add(si);
							}
							populateList();
						}
					}
				} else{
					showAlert(responseDataModel.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}
	
	/**
	 * Keeps the original item, not the clone that was sent, so the local entry is the one updated
	 * after success.
	 */
	public class NonMultiBinStockAdjustRequestResponseListener implements NetworkComm.TaskResponseListener {
		
		private StockItemSummary sisToUpdate;
		
		public NonMultiBinStockAdjustRequestResponseListener(StockItemSummary sisToUpdate){
			this.sisToUpdate = sisToUpdate;
		}
		
		/**
		 * Two levels of success: Status reports whether the request was handled, and Success
		 * reports whether the sync worked; each failure shows its own message.
		 */
		public void onTaskResponse(int taskId, String message, Object object) {
			if (mRefreshProgress != null) {
				mRefreshProgress.setVisibility(View.GONE);
			}
			StockAdjustResponseDataModel responseDataModel = null;
			try {
				responseDataModel = gson.fromJson(message,StockAdjustResponseDataModel.class);
			} catch (Exception e) {
			}
			if (responseDataModel != null) {
				if (responseDataModel.Status == OrderResponseStatusEnum.SUCCESS) {
					if (responseDataModel.Success) {
						showAlert("Success!");
						if(getUsageType() == UsageType.SingleItemStocktake ){
							if(sisToUpdate.Batches != null){
								// Adjusted batches commit their count: Quantity 10 with
								// NewQuantity 7 becomes Quantity 7 with NewQuantity -1, and
								// batches still at -1 are left unchanged.
								for(Batch b : sisToUpdate.Batches){
									if(b.NewQuantity != -1){
										b.Quantity = b.NewQuantity;
										b.NewQuantity = -1;
									}
								}
							}
							addUpdatedItemToListAndReplaceDuplicates(sisToUpdate);
						}
						// Reloads with the current field text; the busy guard passes because the
						// progress bar was set to GONE at the top of this method.
						getNonMultibinStockItems(txtProduct.getText().toString());
					} else {
						showAlert("Error syncing device with database");
					}
				} else {
					showAlert(responseDataModel.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}
	
	/**
	 * Same handling as the stock transfer list listener, but without the null and maxJsonLength
	 * checks, and it does not change the list's visibility.
	 */
	public class NonMultibinStockItemsRequestResponseListener implements NetworkComm.TaskResponseListener {

		public void onTaskResponse(int taskId, String message, java.lang.Object object) {
			if (mRefreshProgress != null) {
				mRefreshProgress.setVisibility(View.GONE);
			}
			StockItemsResponseDataModel responseDataModel = null;
			try {
				responseDataModel = gson.fromJson(message,StockItemsResponseDataModel.class);
			} catch (Exception e) {
			}
			if (responseDataModel != null) {
				if (responseDataModel.Status == OrderResponseStatusEnum.SUCCESS) {
					mStockItems = new ArrayList<StockItemSummary>();
					if(responseDataModel.StockItems != null)
					{
						if (responseDataModel.StockItems.size() == 0) {
							showAlert("No product found");
							CommonUtils.getInstance().playSound(MultiBinStocktakeSelectStockActivity.this, SoundEnum.PICK_ERROR);
							populateList();
						} else {
							for(StockItemSummary si: responseDataModel.StockItems){
								si.NewQty = -1;
								mStockItems.add(si);
							}
							populateList();
						}
					}
				} else{
					showAlert(responseDataModel.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}
	
	/**
	 * Handles the reply to nonMultibinCheckIfBatchOrSerialTracked, so the first tap's dialog opens
	 * only once the reply arrives.
	 */
	public class NonMultibinCheckIfBatchTrackedRequestResponseListener implements NetworkComm.TaskResponseListener {
		
		private StockItemSummary summary;
		public NonMultibinCheckIfBatchTrackedRequestResponseListener(
				StockItemSummary sis) {
			this.summary = sis;
		}

		public void onTaskResponse(int taskId, String message, java.lang.Object object) {
			if (mRefreshProgress != null) {
				mRefreshProgress.setVisibility(View.GONE);
			}
			CheckIfBatchTrackedResponseDataModel responseDataModel = null;
			try {
				responseDataModel = gson.fromJson(message,CheckIfBatchTrackedResponseDataModel.class);
			} catch (Exception e) {
			}
			if (responseDataModel != null) {
				if (responseDataModel.Status == OrderResponseStatusEnum.SUCCESS) {
					// Only BatchTrackingChecked is set, which is enough for doNonMultibinScanClick
					// to use the cached result on later taps.
					summary.BatchTrackingChecked = true;
					if (responseDataModel.IsBatchTracked) {
						summary.IsBatchTracked = true;
						// The batch list from the server is stored on the item, so later taps
						// reopen the batch dialog without asking again.
						summary.Batches = responseDataModel.Batches;
						openBatchSelectDialog(summary, summary.Batches, getUsageType());
					} else {
						openStockQtyDialog(summary);
					}
				} else{
					showAlert(responseDataModel.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}
}
