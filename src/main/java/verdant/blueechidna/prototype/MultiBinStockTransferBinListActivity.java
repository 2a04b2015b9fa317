/*
 * Lists bins from the server for a stock transfer, in one of two modes taken from the binListType
 * extra. Every search, whether typed, scanned or triggered by onResume or a location change, goes
 * through getStockTransferBinList. That method posts a request for the current mode's location,
 * and StockTransferBinListRequestResponseListener fills the list when the reply arrives. A bin is
 * chosen by tapping it, or automatically when a scan returns exactly one match, and both paths
 * call doScanClick. In From mode doScanClick opens the stock list for that bin; in To mode it
 * opens the transfer dialog with the item, batch and serials received in the intent. getStockImage
 * later loads the item's picture into that same transfer dialog.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.Bin;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferBinListRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferBinListResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

// This class lists bins for one of two uses, chosen by the 'binListType' extra in onCreate:
//
// From: select the bin to transfer from, then open 'MultiBinStockTransferStockListActivity'
// to pick the stock item in that bin.
//
// To: select the bin to transfer the chosen stock item to, then show the transfer dialog.
//
public class MultiBinStockTransferBinListActivity extends BaseScanningFragmentActivity implements PutawayChangeBinLocationDialog.OnSelectBinCompleteListener
{
	private DefaultHttpClient hc;
	private BaseRequestDataModel mBaseRequestDataModel;
	private MultiBinStockTransferBinListAdapter mAdapter;
	private Button mSearchButton;
	private EditText mSearchEdit;
	private ListView mStockTransferBinListView;
	private TextView mBinListText;
	/**
	 * These four are set only in To mode, from the intent; in From mode stockItemToTransfer,
	 * fromBin, fromBatch and serials stay null.
	 */
	private StockItemSummary stockItemToTransfer;
	private Bin fromBin;
	private Batch fromBatch;
	private ArrayList<String> serials;
	private BinListType binListType;
	private ArrayList<Bin> mBins;
	/**
	 * Created by doScanClick in To mode; doScannedData and the stock image reply both read it.
	 */
	private MultiBinStockTransferDoTransferDialog transferDialog;
	/**
	 * Each mode keeps its own location, used both for requests and for the change-location dialog:
	 * From mode uses mFromLocationId and To mode uses mToLocationId.
	 */
	private int mFromLocationId;
	private int mToLocationId;
	
	public enum BinListType
	{
		From,
		To
	}
	
	/**
	 * A scan is sent as a barcode that must match a full bin code, so a reply with exactly one bin
	 * selects that bin directly in the response listener.
	 */
	@Override
	protected boolean doScannedData(char[] input) 
	{
		// if the scanned data occurs when the stock transfer dialog is displayed
		// ignore it
		
	    if (transferDialog != null &&
	    	transferDialog.getDialog() != null && 
	    	transferDialog.getDialog().isShowing())
	    	return false;
		
		if (ConfigSettingsManager.getInstance().getBarcode2DEnabled())
		{	
			getStockTransferBinList(CommonUtils.stripLineFeeds(String.valueOf(input)), true, true);
		}
		else
		{
			getStockTransferBinList(CommonUtils.stripLineFeeds(String.valueOf(input)), true, true);	
		}
		
		return true;
	}
	
	@Override
    protected void onResume()
    {
    	super.onResume();
    	this.setTitle(((ScannerSettingsApplication)getApplicationContext()).getAppData().getTitleStr() + " -TRANSFERS-");
    	
    	// With an empty search box getStockTransferBinList returns at once, so on resume the list
    	// is re-fetched only when text was already entered, for example when coming back from the
    	// stock list activity.
    	getStockTransferBinList(mSearchEdit.getText().toString(), false, false);	
    }
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.multibin_stock_transfer_bin_list);

	    // Process the intent from the previous activity
	    Bundle extras= getIntent().getExtras();	   
	    // The caller must pass extras containing at least user and binListType; both are read
	    // without checks.
	    mUser = (User)extras.getSerializable("user");
	    
	    binListType = (BinListType) extras.getSerializable("binListType"); 
    	if (binListType == BinListType.To)
    	{
		    stockItemToTransfer = (StockItemSummary) extras.getSerializable("stockItem");
		    fromBin = (Bin) extras.getSerializable("fromBin");

		    if (extras.containsKey("fromBatch"))
		    {
		    	fromBatch = (Batch) extras.getSerializable("fromBatch");
		    }
		    	
		    if (extras.containsKey("serials"))
		    {
		    	serials = (ArrayList<String>) extras.getSerializable("serials");
		    }

	    	// Both ids start equal in To mode, so the destination search begins at the source
	    	// location; without a location extra both keep the int default of 0.
	    	if (extras.containsKey("location"))
	    	{
	    		mFromLocationId = extras.getInt("location");
	    		mToLocationId = extras.getInt("location");
	    	}
    	}
    	else
    	{
    		// From mode starts at the configured location; mToLocationId is not used in this mode.
    		mFromLocationId = ApplicationSettings.Instance().getLocationId(this);
    	}
  
	    // Create a base request data model for use in subsequent task requests for reuse
    	mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));
	    
	    mStockTransferBinListView = (ListView) findViewById(R.id.multibin_stock_transfer_bin_list);
	    
		View header = View.inflate(this, R.layout.multibin_stock_transfer_bin_list_header, null);
		mStockTransferBinListView.addHeaderView(header);

    	mStockTransferBinListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) 
			{
				// Position 0 is the header, whose item is null for a header added with
				// addHeaderView(View); doScanClick ignores null, so tapping the header does
				// nothing.
				Bin b = (Bin) mStockTransferBinListView.getItemAtPosition(pos);
				doScanClick(b);
			}
		});
    	
    	mSearchButton = (Button) findViewById(R.id.multibin_stock_transfer_select_bin_ok_button);
    	mSearchEdit= (EditText)findViewById(R.id.multibin_stock_transfer_select_bin_edit);
    	
    	if (mSearchButton != null)
    		mSearchButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	// The button passes false for searchByEnter, so typed searches never request a
                	// full match and never auto-select a single result.
                	doSearchButtonOnClick(mSearchEdit.getText().toString(), false);
                }
            });
    	
    	mBinListText = (TextView)findViewById(R.id.multibin_stock_transfer_select_bin_label2);
    	if (binListType == BinListType.From)
    		mBinListText.setText("Please select a bin to transfer from");
    	else if (binListType == BinListType.To)
    		mBinListText.setText("Please select a bin to transfer to");

    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	super.onCreateOptionsMenu(menu);
    	
    	// Only the preferences entry is hidden here; change-bin-location stays available through
    	// onOptionsItemSelected.
    	MenuItem item = menu.findItem(R.id.action_preferences);
    	item.setVisible(false);
    	
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	int id = item.getItemId();
		
		if (id == R.id.action_changebinlocation)
		{
			openChangeBinLocationDialog();
			return true;
		}
    	else
    	{
    		return super.onOptionsItemSelected(item);
    	}
    }
    
    private void openChangeBinLocationDialog()
    {
		PutawayChangeBinLocationDialog changeBinLocationDialog = new PutawayChangeBinLocationDialog();
		
		// The change-location dialog opens on the location currently in use for this mode.
		if (binListType == BinListType.From)
			changeBinLocationDialog.setDefaultLocationId(mFromLocationId);
		else if (binListType == BinListType.To)
			changeBinLocationDialog.setDefaultLocationId(mToLocationId);
		
	    changeBinLocationDialog.show(getSupportFragmentManager(), "changeBinLocationFragment");
    }
    
	@Override
	public void OnSelectBinComplete(int locationId) 
	{
		// Only the current mode's location changes. The list is re-fetched only when the search
		// box has text; otherwise the old list stays on screen until the next search.
		if (binListType == BinListType.From)
			mFromLocationId = locationId;
		else if (binListType == BinListType.To)
			mToLocationId = locationId;
		
    	// refresh the bin list based on the new bin location
		if (!mSearchEdit.getText().toString().equals(""))
			getStockTransferBinList(mSearchEdit.getText().toString(), false, false);	
	}
	
    private void doScanClick(Bin b)
    {
		if (b != null)
		{   
			// the bin to transfer from has been selected,
			// so open the stock list for that bin
			if (binListType == BinListType.From)
			{
				Intent i = new Intent(this, MultiBinStockTransferStockListActivity.class);
				i.putExtra("user", mUser);
				i.putExtra("title", getTitle());
				i.putExtra("bin", b);
				i.putExtra("location", mFromLocationId);
				startActivity(i);
			}
			// need to do the transfer
			// display a dialog to transfer the stock item
			// from the 'fromBin' to the selected bin
			else if (binListType == BinListType.To)
			{
                // Create the confirmation dialog
            	transferDialog = new MultiBinStockTransferDoTransferDialog();
            	// fromBatch and serials may still be null when the intent lacked them, and they
            	// are passed to the dialog as they are.
            	transferDialog.setStockItem(stockItemToTransfer);
            	transferDialog.setToBin(b);
            	transferDialog.setFromBin(fromBin);
            	transferDialog.setFromBatch(fromBatch);
            	transferDialog.setSerials(serials);
            	transferDialog.setParent(this);
            	// Show the dialog
            	transferDialog.show(getSupportFragmentManager(), "stockTransferDoTransferDialog");			
			}
		}

    }
    
    private void doSearchButtonOnClick(String value, boolean searchByEnter)
    {
		// Hide keyboard on button click
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if(view != null)
        {
            IBinder binder = view.getWindowToken();
            if(binder != null)
            {
                imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    	
    	// The length check uses the value argument while the search re-reads the edit box; when
    	// called from the search button both are the same text.
    	if (value.length() < 1)
    	{
    		showAlert("Please enter a bin name.");
    		return;
    	}
    	
    	// Search the bin list for matches
    	getStockTransferBinList(mSearchEdit.getText().toString(), searchByEnter, false);	
    }
    
    /**
     * 
     * @param partialBinCode The bin code or scanned code to use in the search
     * @param findFullMatchOnly Flag indicating the whether to return only a full bin code match
     * @param searchByBarcode Flag indicating whether the search text is a scanned barcode
     */
    public void getStockTransferBinList(String partialBinCode, boolean findFullMatchOnly, boolean searchByBarcode)
    {
    	// Null or empty text never reaches the server, which is why onResume and
    	// OnSelectBinComplete leave the list untouched while the box is empty.
    	if (partialBinCode == null || partialBinCode.length() == 0)
    		return;   	
    	
		// While a request is in progress the progress dialog is showing, so a further search or
		// scan is dropped rather than queued until onTaskResponse dismisses it.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;
		
		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching bins ...", true);
    	
		// Example: in To mode, after location 5 is picked in the change-location dialog, the
		// request uses 5 while mFromLocationId keeps its earlier value.
		int locationId = binListType == BinListType.From ? mFromLocationId : mToLocationId;
		
		StockTransferBinListRequestDataModel binListRequest = new StockTransferBinListRequestDataModel(mBaseRequestDataModel, locationId, partialBinCode);
		binListRequest.FindFullMatchOnly = findFullMatchOnly;
		binListRequest.SearchByBarcode = searchByBarcode;

		String str_json = gson.toJson(binListRequest);
		
		// send to server
    	hc = ((ScannerSettingsApplication)this.getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext httpContext=new BasicHttpContext();
		String resource_string = ApplicationSettings.Instance().getServerString() + "RequestStockTransferBinList/";
		
		// The listener keeps its own copy of findFullMatchOnly, so each reply is handled with the
		// flag of the request that produced it.
		StockTransferBinListRequestResponseListener responseListener = new StockTransferBinListRequestResponseListener(findFullMatchOnly);
		
		NetworkComm networkComm = new NetworkComm(hc, httpContext, responseListener, 0, str_json, resource_string, "");  
		
		networkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());	
    }
    
    public class StockTransferBinListRequestResponseListener implements NetworkComm.TaskResponseListener {
    	
    	private boolean findFullMatchOnly;
    	
    	public StockTransferBinListRequestResponseListener(boolean findFullMatchOnly)
    	{
    		this.findFullMatchOnly = findFullMatchOnly;
    	}
    	
        /**
         * The call-back routine that gets called when the HTTP request response is received
         * @param response_string - The HTTP request response message
         * @param object - A optional parameter to pass through any additional object (e.g. a context object)
         */
    	public void onTaskResponse(int statusCode, String response_string, Object object) 
		{    	
            StockTransferBinListResponseDataModel response = null;
            try
            {
	            // A parse failure is treated as no reply, so bad JSON and a lost connection both
	            // show the Wi-Fi alert.
	            response = gson.fromJson(response_string, StockTransferBinListResponseDataModel.class);
            }
            catch (Exception e)
            {
            	response = null;
            }
            mProgressDialog.dismiss();
	        
            if (response == null)
            {
            	showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            	return;
            }
            
            if (response.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
            {
            	// Each successful reply replaces the list, and a null Bins array gives an empty
            	// list.
            	mBins = new ArrayList<Bin>();
	            
	            if (response.Bins != null)
	            {
		            for (Bin bin : response.Bins)
		            {
		            	mBins.add(bin);
		            }
	            }
        		
	            if (mStockTransferBinListView != null)
	            {
	                mAdapter = new MultiBinStockTransferBinListAdapter(MultiBinStockTransferBinListActivity.this, R.layout.multibin_stock_transfer_bin_list_item, mBins);
		    	
			    	mStockTransferBinListView.setAdapter(mAdapter);

	            }
        		
	            // Example: a scan that matches exactly one bin selects it at once, opening the
	            // stock list in From mode or the transfer dialog in To mode. A typed search with
	            // one result still waits for a tap, because its flag is false.
	            if (mBins.size() == 1 && findFullMatchOnly)
	            {
	            	doScanClick(mBins.get(0));
	            }
            }
            else
            {
            	showAlert(response.StatusMessage);
            }
		}
	}
    
    /**
     * These getters expose each mode's current location, which OnSelectBinComplete changes.
     */
    public int getFromLocationId()
    {
    	return mFromLocationId;
    }
    
    public int getToLocationId()
    {
    	return mToLocationId;
    }

    /**
     * The request is sent asynchronously and nothing is returned;
     * StockImageRequestResponseListener applies the result when the reply arrives.
     */
    public void getStockImage(String itemCode)
    {
    	hc = ((ScannerSettingsApplication)this.getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext httpContext=new BasicHttpContext();
		StockImageRequestDataModel stockImageRequest = new StockImageRequestDataModel(mBaseRequestDataModel, itemCode);
		String resource_string = ApplicationSettings.Instance().getServerString() + "RequestStockImage/";
	    StockImageRequestResponseListener responseListener = new StockImageRequestResponseListener();
	    String str_json = gson.toJson(stockImageRequest);
		NetworkComm networkComm = new NetworkComm(hc, httpContext, responseListener, 0, str_json, resource_string, "");
		networkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }
    
    public class StockImageRequestResponseListener implements NetworkComm.TaskResponseListener
    {
        /**
         * The call-back routine that gets called when HTTP request response is received
         * @param response_string - The HTTP request response message
         * @param object - A optional parameter to pass through any additional object (e.g. a context object)
         */
    	public void onTaskResponse(int statusCode, String response_string, Object object) 
		{    
    		StockImageResponseDataModel response = null;
		    
		    try
		    {
		    	response = gson.fromJson(response_string, StockImageResponseDataModel.class);
		    }
	        catch (Exception e)
	        {
	        	e.printStackTrace();
	        	response = null;
	        }
	        
	        if (response != null)
	        {
	            // Check the response status
	        	if (response.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
	            {
	        		// When the server reports no image, nothing changes. Otherwise the picture is
	        		// stored on stockItemToTransfer and decoded into the transfer dialog, so this
	        		// relies on To mode and on a transferDialog already created by doScanClick.
	        		if (response.NoImage != true)
	        		{
	        			stockItemToTransfer.PictureBase64 = response.Base64Image;
	        		    // show the image in the transfer dialog
	        		    transferDialog.getStockImageView().setImageBitmap(CommonUtils.stringToBitMap(stockItemToTransfer.PictureBase64));
	        		}
	            }
	            else
	            {
	            	showAlert(response.StatusMessage);
	            }
	        }
	        else
	        {
	    		showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
	        }
		}
	}
}
