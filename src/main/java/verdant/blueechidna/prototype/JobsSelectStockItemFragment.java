/*
 * Fragment that lets the user search stock by typing part of a stock code or description, sends
 * the search to the server through NetworkComm and lists the results. The chosen item is handed to
 * the parent activity's doScanClick, and the activity class it is cast to depends on usageType.
 * The setters must run before the fragment is created, because onCreate reads parent.mUser and
 * onCreateView reads usageType, parent and mReplenishStockcode. Each server response replaces
 * mStockItems, pushes it to the parent's pending fragment, rebuilds the adapter, and adds the item
 * straight away when the result has exactly one entry. A static progress dialog acts as a busy
 * flag, so only one fetch runs at a time.
 */
package verdant.blueechidna.prototype;

import android.app.Fragment;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.IHJobLinesRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.RollingStockItemsRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockItemsResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferStockListRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferStockListResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class JobsSelectStockItemFragment extends Fragment {

    /**
     * Null until the first successful response; each response listener replaces it with a new list
     * rather than changing it in place, and the adapter and pending fragments receive this same
     * list.
     */
    private ArrayList<StockItemSummary> mStockItems;
    /**
     * Static, so it is shared by every instance; each fetch method returns early while it is
     * showing, which lets only one request be in flight at a time.
     */
    private static ProgressDialog mProgressDialog = null;
    /**
     * Built in onCreate from the parent's user id and the installation id, then wrapped into every
     * request this class sends.
     */
    private BaseRequestDataModel mBaseRequestDataModel;

    private MultiBinStocktakeSelectStockAdapter mAdapter;
    
    private TextView txtProduct;
    private ListView mStockListView;
    private BaseFragmentActivity parent;
    
    /**
     * Copied into VehicleReplenishment of the IH job-lines request in
     * getMultibinStockItemsJobToVehicle.
     */
    private boolean mReplenishVehicle = false;
    
    public void setReplenishVehicle(boolean replenishVehicle)
    {
    	mReplenishVehicle = replenishVehicle;
    }
    
    /**
     * Decides which activity class parent is cast to when an item is picked or a list is
     * populated; with any other value getMultibinStockItems throws and item taps do nothing.
     */
    private ApplicationData.UsageType usageType;
    
    public void setUsageType(ApplicationData.UsageType usageType)
    {
    	this.usageType = usageType;
    }
    
    public void setParent(BaseFragmentActivity parent)
    {
    	this.parent = parent;
    }
    
    public boolean autoSearchRequired = false;
    
    /**
     * Read only when an adapter is created, so a change made later has no effect until the next
     * search or activity creation.
     */
    public int mJobTransferMode = 0;
    public void setJobTransferMode(int jobTransferMode)
    {
    	mJobTransferMode = jobTransferMode;
    }
    
    protected ArrayList<StockItemSummary> getStockItems()
    {
    	return mStockItems;
    }
    
    protected MultiBinStocktakeSelectStockAdapter getAdapter()
    {
    	return mAdapter;
    }
    
    /**
     * Needs an adapter to exist already, which is only the case after onActivityCreated found
     * items or after populateList has run.
     */
    protected void updateAdapter()
    {
    	getAdapter().notifyDataSetChanged();
    }
    
    /**
     * Settings singleton, cached here and used for the configured location id in Jobs mode.
     */
    private ApplicationSettings as = ApplicationSettings.Instance();
    
    // Checkbox for replenish multibins 
    private String mReplenishStockcode = "";      // Code that is passed to this class for replenish to prepopulate the search box 
    /**
     * Shown or hidden by refreshReplenishCheckBox; when checked it also lifts the three-character
     * minimum and turns off auto-adding a single result.
     */
    private TextView mReplenishCheckboxLabel;
    private CheckBox mReplenishCheckbox;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vw = inflater.inflate(R.layout.multibin_stocktake_select_stock, container, false);
        TextView titleText = (TextView)vw.findViewById(R.id.multibin_stocktake_select_product_label);
        
        // The shared multibin stocktake layout is reused, so its title is overwritten here and its
        // finalize button is hidden further down.
        titleText.setText("Select Product");
        txtProduct = (EditText)vw.findViewById(R.id.multibin_stocktake_select_product);
        mStockListView = (ListView)vw.findViewById(R.id.multibin_stocktake_select_product_list);
        
        // Checkbox for replenish multibins 
        mReplenishCheckboxLabel = (TextView)vw.findViewById(R.id.multibin_stocktake_replenish_checkbox_label);
        mReplenishCheckbox = (CheckBox)vw.findViewById(R.id.multibin_stocktake_replenish_checkbox); 
        refreshReplenishCheckBox();
        // The header is inflated with the activity as context and sits at list position 0;
        // ListView gives a plain header view null item data, so a tap on it reaches the null check
        // in the click listener.
        View header = View.inflate(parent, R.layout.multibin_stocktake_select_stock_header, null);
        mStockListView.addHeaderView(header);
        
    	mStockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View v,
					int position, long id) {
				// getItemAtPosition goes through the list's wrapping adapter, so the header offset
				// is already taken into account.
				final StockItemSummary item = (StockItemSummary)adapterView.getItemAtPosition(position);
				if (item == null)
					return;
				
				// TODO: move all this logic elsewhere
				if (usageType == ApplicationData.UsageType.Jobs)
				{					
					((JobsSelectStockItemActivity)parent).doScanClick(item, JobsSelectStockItemActivity.AddItemStateEnum.StockItem, JobsSelectStockItemActivity.BOMStateEnum.Headers, null);
				}
				else if (usageType == ApplicationData.UsageType.NonMultiBinStockTransfer)
				{
					((NonMultibinStockTransferActivity)parent).doScanClick(item);
				}
				else if (usageType == ApplicationData.UsageType.MultiBinStockTransfer)
				{
					((NewMultibinStockTransferActivity)parent).doScanClick(item, JobsSelectStockItemActivity.AddItemStateEnum.StockItem);
				}
			}
		});
        
        txtProduct.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        // Returns true for every action, so the editor never handles any of them itself; for
	        // the Enter key only ACTION_DOWN searches, so one key press runs one search and not
	        // two.
	        public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
	            // Identifier of the action. This will be either the identifier you supplied,
	            // or EditorInfo.IME_NULL if being called due to the enter key being pressed.

	            if (actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN
	                    || actionId == EditorInfo.IME_ACTION_DONE
	                    || actionId == EditorInfo.IME_ACTION_NEXT) {
	            	doSearchButtonOnClick();
	            }
	            return true;
	        }
	    });
        
        
        // Prefills the box with any stock code given through setReplenishStockcode, so that code
        // must be set before the view is built; the default empty string leaves the box blank.
        txtProduct.setText(mReplenishStockcode);
        
        
        Button okButton = (Button)vw.findViewById(R.id.multibin_stocktake_select_product_ok_button);
        if (okButton != null)
        {
        	okButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					doSearchButtonOnClick();
				}
			});
        }
        
        Button finalizeButton = (Button)vw.findViewById(R.id.multibin_stocktake_select_finalize_button);
        // The finalize button is looked up without a null check, so the layout has to contain it.
        finalizeButton.setVisibility(View.GONE);
        
        return vw;
    }
    
    // Checkbox for replenish multibins 
    public void refreshReplenishCheckBox()
    {
    	// Because && short-circuits, parent is cast to NewMultibinStockTransferActivity only after
    	// usageType has matched, so other parent types never reach the cast. The checkbox appears
    	// only when the replenish feature is on, the mode is multibin transfer and the from and to
    	// locations are equal.
    	if (	ConfigSettingsManager.getInstance().getStockTransferReplenishEnabled() &&         // Checkbox enabled in config
    			usageType == ApplicationData.UsageType.MultiBinStockTransfer && 			 	  // Multibin stock transfer
    			((NewMultibinStockTransferActivity)parent).getFromLocation() == ((NewMultibinStockTransferActivity)parent).getToLocation() )             // From location = to location
    	{
    		mReplenishCheckboxLabel.setVisibility(View.VISIBLE);
    		mReplenishCheckbox.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		mReplenishCheckboxLabel.setVisibility(View.GONE);
    		mReplenishCheckbox.setVisibility(View.GONE);
    	}
    }
    
    @Override
    public void onViewCreated(View v, Bundle b)
    {
    	super.onViewCreated(v, b);
    }
    
    // Checkbox for replenish multibins 
    public void setReplenishStockcode(String stockcodeToSearch)
    {
    	mReplenishStockcode = stockcodeToSearch;
    }
    
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);
    	txtProduct.requestFocus();

    	// Builds the adapter here only when items already exist, for example when the view is
    	// rebuilt after a search; otherwise populateList builds it once results arrive.
    	if (mStockListView != null && mStockItems != null)
        {	
        	mAdapter = new MultiBinStocktakeSelectStockAdapter(parent,R.layout.multibin_stocktake_select_stock_item, mStockItems);
            mAdapter.setJobTransferMode(mJobTransferMode);
        	mStockListView.setAdapter(mAdapter);
        }
    	
    	    	
    	// With IH jobs enabled and parent a NewMultibinStockTransferActivity, the job list is
    	// fetched only when no items are loaded yet, so a list that is already there is not
    	// fetched again.
    	if (ConfigSettingsManager.getInstance().getIHJobEnabled())
    	{
    		// With IH jobs enabled the stocked replenish code is never searched here; the job's
    		// lines are requested instead, using the parent's job code.
    		if ((mStockItems == null || mStockItems.size() == 0) && parent instanceof NewMultibinStockTransferActivity)
    		{
    			getMultibinStockItemsJobToVehicle(((NewMultibinStockTransferActivity)parent).getJobCode());
    		}
   		}
    	else				
    	{
    		// A non-empty replenish code runs the search straight away, so the prefilled code is
    		// looked up without a tap.
    		if (!"".equals(mReplenishStockcode))
    		{
    			doSearchButtonOnClick();
    		}
    	}
    	
    } 
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // parent must already be set through setParent, because its user id and application
        // context are read here.
        mBaseRequestDataModel 
        	= new BaseRequestDataModel(	parent.mUser.UserId, 
                                       	Installation.id(parent.getApplicationContext()));	  
	}
      
    public void doSearchButtonOnClick()
    {
    	// Hides the soft keyboard first, using the window token of the view that currently has
    	// focus, so the results list is not hidden behind it.
    	InputMethodManager imm = (InputMethodManager)parent.getSystemService(Context.INPUT_METHOD_SERVICE);
    	
        View v = parent.getCurrentFocus();
        if (v != null)
        {
        	IBinder iBinder = v.getWindowToken();
            if (iBinder != null) {
                imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    
    
    	// For example, "ab" with the checkbox unchecked shows the alert and sends nothing, while
    	// with the checkbox checked even empty text is sent. The multibin config setting wins over
    	// usageType, and a MultiBinStockTransfer search with multibin turned off matches no branch
    	// and does nothing.
    	if (txtProduct.getText().toString().length() < 3 && !mReplenishCheckbox.isChecked())
    	{
    		parent.showAlert("Please enter at least 3 characters of a stock code or item description.");
    	}
    	else if (ConfigSettingsManager.getInstance().getEnableMultibin())
    	{
    		getMultibinStockItems(txtProduct.getText().toString());
    	}
    	else if (usageType == ApplicationData.UsageType.Jobs)
    	{
    		// Jobs searches at the configured location, while non-multibin transfers search at the
    		// parent's from-location; calls from this class always pass false for isBarcodeScan.
    		getNonMultibinStockItems(txtProduct.getText().toString(), ApplicationSettings.Instance().getLocationId(parent), false);
    	}
    	else if (usageType == ApplicationData.UsageType.NonMultiBinStockTransfer)
    	{
    		getNonMultibinStockItems(txtProduct.getText().toString(), ((NonMultibinStockTransferActivity)parent).getFromLocation(), false);
    	}
    }

    public void populateList()
    {
    	// Runs only after a response listener has set mStockItems, so the list is not null here,
    	// though it may be empty.
    	if (mStockListView != null)
    	{

    		// To clean this up, ideally we should implement some custom callback listeners to each Activity
    		if (usageType == ApplicationData.UsageType.Jobs)
    		{
    			((JobsSelectStockItemActivity)parent).getJobsPendingFragment().updateStockItemList(mStockItems, JobsSelectStockItemActivity.AddItemStateEnum.StockItem);
    		}
    		else if (usageType == ApplicationData.UsageType.NonMultiBinStockTransfer)
    		{
    			((NonMultibinStockTransferActivity)parent).getStockTransferPendingFragment().updateStockItemList(mStockItems, JobsSelectStockItemActivity.AddItemStateEnum.StockItem);
    		}
    		else if (usageType == ApplicationData.UsageType.MultiBinStockTransfer)
    		{
    			((NewMultibinStockTransferActivity)parent).getStockTransferPendingFragment().updateStockItemList(mStockItems, JobsSelectStockItemActivity.AddItemStateEnum.StockItem);
    		}
    		
        	// A new adapter replaces the old one instead of notifying it, because the list object
        	// itself has been replaced.
        	mAdapter = new MultiBinStocktakeSelectStockAdapter(parent,R.layout.multibin_stocktake_select_stock_item, mStockItems);
            mAdapter.setJobTransferMode(mJobTransferMode);
        	mStockListView.setAdapter(mAdapter);     	
        	
        	// If only 1 stock item found, then automatically add it
        	if (mStockItems.size() == 1  && !mReplenishCheckbox.isChecked()
        		)
        	{
	    		if (usageType == ApplicationData.UsageType.Jobs)
	    		{
	    			((JobsSelectStockItemActivity)parent).doScanClick(mStockItems.get(0), JobsSelectStockItemActivity.AddItemStateEnum.StockItem, null, null);
	    		}
	    		else if (usageType == ApplicationData.UsageType.NonMultiBinStockTransfer)
	    		{
	    			((NonMultibinStockTransferActivity)parent).doScanClick(mStockItems.get(0));
	    		}
	    		else if (usageType == ApplicationData.UsageType.MultiBinStockTransfer)
	    		{
	    			((NewMultibinStockTransferActivity)parent).doScanClick(mStockItems.get(0), JobsSelectStockItemActivity.AddItemStateEnum.StockItem);
	    		}
        	}
     	
    	}
    }
    
    public void getMultibinStockItems(String searchText)
    {
        if (mProgressDialog != null && mProgressDialog.isShowing())
        	return;
        
        mProgressDialog = ProgressDialog.show(parent, "Please wait...", "Fetching stock ...", true);
        
        // The location comes from the parent's from-location for transfers or from settings for
        // Jobs; any other usage type throws.
        int locationId = 0;
    	
        if (usageType == ApplicationData.UsageType.NonMultiBinStockTransfer)
        	locationId = ((NonMultibinStockTransferActivity)parent).getFromLocation();
        else if (usageType == ApplicationData.UsageType.MultiBinStockTransfer)
        	locationId = ((NewMultibinStockTransferActivity)parent).getFromLocation();
        else if (usageType == ApplicationData.UsageType.Jobs)
        	locationId = as.getLocationId(parent);
        else
        	throw new RuntimeException("Unknown usage type");	
        
        // Carries the search text and location; CheckLastStocktake is then switched off for every
        // search.
        StockTransferStockListRequestDataModel requestData =
        		new StockTransferStockListRequestDataModel(mBaseRequestDataModel, 
        													-1, 
        													-1, 
        													searchText, 
        													true,
        													locationId,
        													null
        													);
        requestData.CheckLastStocktake = false;
        
        // Multibin transfers ask for per-bin details and no totals.
        if (usageType == ApplicationData.UsageType.MultiBinStockTransfer)
        {
        	requestData.IncludeBinDetails = true;
        	requestData.GetTotals = false;
        }
        
        // Replenish is sent under the same config and mode checks that control the checkbox's
        // visibility, but without the location-equality check, so a hidden checkbox's state can
        // still be sent.
        if (ConfigSettingsManager.getInstance().getStockTransferReplenishEnabled() && usageType == ApplicationData.UsageType.MultiBinStockTransfer)         // Checkbox enabled in config
        {
        	requestData.Replenish = mReplenishCheckbox.isChecked();
        }
        
        
        // Serialised with the parent's Gson and posted to the server base URL plus the endpoint
        // name; the reply goes to StockTransferStockListRequestResponseListener on the shared
        // application HTTP client.
        String json = parent.gson.toJson(requestData);
        NetworkComm.TaskResponseListener responder = new StockTransferStockListRequestResponseListener();
        hc = ((ScannerSettingsApplication)(parent.getApplicationContext())).getAppData().getHTTPClient();
        
    	BasicHttpContext localContext = new BasicHttpContext();
    	
        NetworkComm nc = new NetworkComm(hc, localContext, responder, 0,
        									json,
        									ApplicationSettings.Instance().getServerString()+ 
        									"RequestStockTransferStockList/",
        									"");
        nc.startInBackgroundWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }
    
    // Populate job list from IH jobs 
    public void getMultibinStockItemsJobToVehicle(String jobCode)
    {
        if (mProgressDialog != null && mProgressDialog.isShowing())
        	return;
        
        mProgressDialog = ProgressDialog.show(parent, "Please wait...", "Fetching stock ...", true);
        
        // The IH job-lines reply is parsed by the same stock-list listener, so it is merged by
        // stock code in the same way as a normal search.
        IHJobLinesRequestDataModel requestData = new IHJobLinesRequestDataModel(mBaseRequestDataModel, 1, jobCode);
        requestData.VehicleReplenishment = mReplenishVehicle;
        // The vehicle location sent is the configured location from ApplicationSettings.
        requestData.VEHICLE_LOCATION = ApplicationSettings.Instance().getLocationId(parent); 
       
        
        String json = parent.gson.toJson(requestData);
        NetworkComm.TaskResponseListener responder = new StockTransferStockListRequestResponseListener();
        hc = ((ScannerSettingsApplication)(parent.getApplicationContext())).getAppData().getHTTPClient();
        
    	BasicHttpContext localContext = new BasicHttpContext();
    	
        NetworkComm nc = new NetworkComm(hc, localContext, responder, 0,
        									json,
        									ApplicationSettings.Instance().getServerString()+ 
        									"RequestIHStockTransferToVehicleList/",
        									"");
        nc.startInBackgroundWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }    
    
    
    public void getNonMultibinStockItems(String searchText, int locationId, boolean isBarcodeScan)
    {
        if (mProgressDialog != null && mProgressDialog.isShowing())
        	return;
        
        mProgressDialog = ProgressDialog.show(parent, "Please wait...", "Fetching stock items ...", true);
        // Builds a plain stock-items request from the search text and the given location; the
        // reply is filtered by barcode only when isBarcodeScan is true.
        RollingStockItemsRequestDataModel requestData =
        		new RollingStockItemsRequestDataModel(mBaseRequestDataModel, -1, locationId, searchText);
        
        String json = parent.gson.toJson(requestData);
        NetworkComm.TaskResponseListener responder =
        		new NonMultibinStockItemsRequestResponseListener(searchText, isBarcodeScan);
        // Uses getActivity() rather than parent for the application context, so the fragment must
        // be attached when this runs.
        hc = ((ScannerSettingsApplication)(getActivity().getApplicationContext())).getAppData().getHTTPClient();
        
    	BasicHttpContext localContext = new BasicHttpContext();
    	
        NetworkComm nc = new NetworkComm(hc, localContext, responder, 0,
        									json,
        									ApplicationSettings.Instance().getServerString()+ 
        									"RequestStockItems/",
        									"");
        // This request is started with startWithTimeLimit, while the two multibin fetches use
        // startInBackgroundWithTimeLimit.
        nc.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }
    
    public class StockTransferStockListRequestResponseListener implements NetworkComm.TaskResponseListener {
        public void onTaskResponse(int taskId, String response, Object responseObject)
        {
        	
        	// The raw text is checked before parsing, because the server's size-limit error is not
        	// a valid response model; the dialog is dismissed and the user is told to narrow the
        	// query.
        	if (response != null && response.contains("The length of the string exceeds the value set on the maxJsonLength property"))
        	{
        		mProgressDialog.dismiss();
                parent.showAlert("Too many results found - please narrow the system stocktake query in EXO");
                return;
        	}
        	
        	StockTransferStockListResponseDataModel result = null;
        	
        	try
        	{
        		// Any parse failure is swallowed and leaves result null, which shows the
        		// connection alert below; Gson also returns null for a null response.
        		result = parent.gson.fromJson(response, StockTransferStockListResponseDataModel.class);
            }
        	catch (Exception ex)
        	{
        		// do nothing
            }
            
        	mProgressDialog.dismiss();
        	if (result != null)
        	{
        		if (result.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
            	{
            		// Lines are merged by StockCode. For example, A qty 2, B qty 1, A qty 3
            		// becomes A qty 5, B qty 1: the first A object is kept and changed in place,
            		// and its other fields come from that first line.
            		mStockItems = new ArrayList<StockItemSummary>();
            		if (result.StockItems != null)
            		{
            			// Sum all same stockcode totals together and set newQty to -1
                		for (StockItemSummary stockItem : result.StockItems)
            			{               			
                			// Every line, merged or not, gets NewQty set to -1 before it is
                			// compared.
                			stockItem.NewQty = -1;
                			
                			boolean added = false;
                			// go through all stock already added
                			for (StockItemSummary addedItems: mStockItems)
                			{
                				if (addedItems.StockCode.equals( stockItem.StockCode))
                    			{
                    				addedItems.Qty = addedItems.Qty + stockItem.Qty;
                    				added = true;
                    			}
                			}
                			
                			if (!added)
                			{
                				mStockItems.add(stockItem);
                			}
                				
            			}	
            		}                	
            		
            		// Runs even when StockItems is null, giving an empty list and an empty
            		// adapter.
            		populateList();
            	}	
            	else
            	{
            		parent.showAlert(result.StatusMessage);
            	}
        	}
            else
            {
                parent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }

    public class NonMultibinStockItemsRequestResponseListener implements NetworkComm.TaskResponseListener {
    	/**
    	 * Kept from the request so that the reply can be filtered against the same text that was
    	 * searched.
    	 */
    	private String searchText;
    	private boolean isBarcodeScan;
    	
    	public NonMultibinStockItemsRequestResponseListener(String searchText, boolean isBarcodeScan) {
    		this.searchText = searchText;
    		this.isBarcodeScan = isBarcodeScan;
    	}
    	
        public void onTaskResponse(int taskId, String response, Object responseObject)
        {
        	StockItemsResponseDataModel result = null;
        	
        	try
        	{
        		result = parent.gson.fromJson(response, StockItemsResponseDataModel.class);
            }
        	catch (Exception ex)
        	{
        		// do nothing
            }
            
        	mProgressDialog.dismiss();
        	if (result != null)
        	{
        		if (result.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
            	{
            		mStockItems = new ArrayList<StockItemSummary>();
            		if (result.StockItems != null)
            		{
                		for (StockItemSummary stockItem : result.StockItems)
            			{
                			// For a barcode scan only items whose isBarcode(searchText) returns
                			// true are kept; unlike the stock-list listener, no merging by stock
                			// code is done.
                			if (!isBarcodeScan) {
                				mStockItems.add(stockItem);
                			} else {
                				// TODO: pre-calculate the barcodes for all items we add to the list?
                				// Figure out a neat way that will work for items without a barcode?
                				if (stockItem.isBarcode(searchText))
                					mStockItems.add(stockItem);
                			}
            			}	
            		}                	
            		
            		populateList();
            	}	
            	else
            	{
            		parent.showAlert(result.StatusMessage);
            	}
        	}
            else
            {
                parent.showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }
    

    
    /**
     * Reassigned from the application's data on every fetch, so the latest request always uses the
     * client held by the application.
     */
    private DefaultHttpClient hc;
    
    /**
     * Subtracts the item's NewQty from IHRequiredTransferToVanQty for every listed entry with the
     * same stock code; for example, a required 10 and a NewQty of 4 leave 6. Needs both
     * mStockItems and mAdapter to exist.
     */
    public void removeItemAddedToPending(StockItemSummary stockItemSummary)
    {
    	for (StockItemSummary item : mStockItems)
    	{
    		if (item.StockCode.equals(stockItemSummary.StockCode))
    		{
    			item.IHRequiredTransferToVanQty = item.IHRequiredTransferToVanQty - stockItemSummary.NewQty;
    			// The adapter is notified for each match; after a multibin merge each stock code
    			// appears only once in the list.
    			mAdapter.notifyDataSetChanged(); 
    		}
    	}
    }
    
}
