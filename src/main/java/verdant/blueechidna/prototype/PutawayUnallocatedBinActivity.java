/*
 * Shows the stock at the current location that has no bin allocated yet, lets the operator filter
 * it, and passes a chosen item on to PutawayBinSelectionActivity to pick a bin. Each onResume, and
 * each change of the radio group, requests the list for the current mode (0 for inwards goods, 1
 * for works orders). The reply refills both the displayed list and the unfiltered master list, and
 * stores bin labels in the shared ApplicationData. Tapping a row, or scanning a barcode that
 * matches a listed item, stores that item in ApplicationData and requests its full details. That
 * reply opens the bin selection screen with the same mode. Both requests share one progress
 * dialog, and no new request starts while it is showing.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.BarcodeGS1Formatter;
import verdant.blueechidna.prototype.DataModels.Item;
import verdant.blueechidna.prototype.DataModels.PutawayInfo;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PutawayUnallocatedStockRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PutawayUnallocatedStockResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockItemByStockcodeRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockItemByStockcodeResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class PutawayUnallocatedBinActivity extends BaseScanningFragmentActivity{
	/**
	 * The row most recently picked by a tap or scan; requestStockitemDetails sends its Stockcode.
	 */
	PutawayStockLocBinInfo mSelectedStockItem;
	private PutawayUnallocatedBinActivity mContext;
	private RadioButton mInwardsGoodsRadioButton;
	private RadioButton mWorksOrdersRadioButton;
	private RadioGroup mRadioGroup;
	/**
	 * 0 means inwards goods and 1 means works orders; it is sent in the list request and passed on
	 * to the bin selection screen as the "mode" extra.
	 */
	private int mMode;
	private ListView mUnallocatedBinsListView;
	private PutawayUnallocatedBinAdapter mItemAdapter;
	/**
	 * The list the adapter displays; searchItems clears and refills it in place, and scans are
	 * matched only against it, so a row hidden by a search cannot be chosen by scanning.
	 */
	private ArrayList<PutawayStockLocBinInfo> mItems;
	/**
	 * Unfiltered copy of the latest list, which searchItems filters from.
	 */
	private ArrayList<PutawayStockLocBinInfo> mAllItems;
	/**
	 * Bin labels from the last list reply, uppercased; they are only stored here and in
	 * ApplicationData.
	 */
	private ArrayList<PutawayInfo> mBinLabels;
	private DefaultHttpClient hc;
	private BaseRequestDataModel mBaseRequestDataModel;
	
	/**
	 * Handles one scan: with 2D barcodes enabled, the configured formatter extracts the product
	 * part; otherwise line feeds are stripped from the raw data. The result is looked up among the
	 * displayed items. A match is recorded in ApplicationData along with the scanned text and the
	 * formatter, and its details are requested; no match plays the error sound. Returns true
	 * whatever the outcome.
	 */
	@Override
	protected boolean doScannedData(char[] scannedData) {
		
		String scanData;
		BarcodeGS1Formatter barcodeDataFormatter = null;
		
		// get application data
		ScannerSettingsApplication app;
		app = (ScannerSettingsApplication) getApplicationContext();
		ApplicationData appData;
		
		appData = app.getAppData();
		
		if(ConfigSettingsManager.getInstance().getBarcode2DEnabled())
		{	
			// === 2D Barcode === //
			
			// strip additional data
			barcodeDataFormatter = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
			barcodeDataFormatter.setBarcode(new String(scannedData));
			
			String stockCode;
			stockCode = barcodeDataFormatter.getProductInfoFromBarcode();
			
			PutawayStockLocBinInfo info = searchItemsByBarcode(stockCode);
			
			if(info != null){
				mSelectedStockItem = info;
				appData.setPutawayStockLocBinInfoSelectedItem(info);
				appData.setPutawayStockLocBinInfoSelectedItemBarcode(stockCode);
				appData.setPutawayStockLocBinInfoSelectedItemBarcodeFormatter(barcodeDataFormatter);
				requestStockitemDetails();
				
			}else{
				CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR); // play dud sound
			}
		}
		else
		{
			// === 1D Barcode === //
			scanData = new String(scannedData);

			scanData = CommonUtils.stripLineFeeds(scanData);
			
			PutawayStockLocBinInfo info = searchItemsByBarcode(scanData);
			
			if(info != null){
				mSelectedStockItem = info;
				appData.setPutawayStockLocBinInfoSelectedItem(info);
				appData.setPutawayStockLocBinInfoSelectedItemBarcode(scanData);
				// barcodeDataFormatter is still null on this path, so a 1D scan stores a null
				// formatter.
				appData.setPutawayStockLocBinInfoSelectedItemBarcodeFormatter(barcodeDataFormatter);
				
				requestStockitemDetails();
				
			}else{
				CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR); // play dud sound
			}
		}
		
		return true;
	}
	
	/**
	 * Returns the first displayed item whose Stockcode, or any of Barcode to Barcode7, equals
	 * aBarcode exactly and case-sensitively; returns null if mItems is null or nothing matches.
	 * Example: scanning the text held in an item's Barcode3 selects that item, unless an earlier
	 * row matched first.
	 */
	private PutawayStockLocBinInfo searchItemsByBarcode(String aBarcode){
		//search through item barcodes
		if(mItems != null) {
			for(PutawayStockLocBinInfo e: mItems){
			  
			  if((e.Stockcode != null && e.Stockcode.equals(aBarcode))||
			     (e.Barcode != null && e.Barcode.equals(aBarcode)) ||
			     (e.Barcode2 != null && e.Barcode2.equals(aBarcode)) ||
			     (e.Barcode3 != null && e.Barcode3.equals(aBarcode)) ||
			     (e.Barcode4 != null && e.Barcode4.equals(aBarcode)) ||
			     (e.Barcode5 != null && e.Barcode5.equals(aBarcode)) ||
			     (e.Barcode6 != null && e.Barcode6.equals(aBarcode)) ||
			     (e.Barcode7 != null && e.Barcode7.equals(aBarcode))){
					return e;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Reads the user from the "user" extra, which must be present because it is dereferenced at
	 * once. Seeds both lists from ApplicationData, then wires up the mode radios, list taps and
	 * search box. No request is sent here; the list is fetched in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mContext = this;
		// Keeps the soft keyboard hidden when the window gains focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.putaway_unallocated_bin_summary);
		Bundle b = getIntent().getExtras();
		mUser = (User) b.getSerializable("user");
		
		ApplicationData appData = ((ScannerSettingsApplication)getApplicationContext()).getAppData();
		// keep a separate copy so that filtering mItems does not wipe the full list
		mAllItems = new ArrayList<PutawayStockLocBinInfo>(appData.getPutawayUnallocatedItems());
		mItems = appData.getPutawayUnallocatedItems();
		
		// Shared header of user id and installation id, reused by both requests built in this
		// class.
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));
		
		mInwardsGoodsRadioButton = (RadioButton) findViewById(R.id.putaway_unallocated_bins_inwardsgoods_radiobutton);
		mWorksOrdersRadioButton = (RadioButton) findViewById(R.id.putaway_unallocated_bins_worksorders_radiobutton);
		
		mRadioGroup = (RadioGroup)findViewById(R.id.putaway_unallocated_bins_radiogroup);
		if(mRadioGroup != null){
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
								
			@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
			        // Each mode change re-requests the list for the new mode; if another request's
			        // dialog is still showing, the call returns and the list stays as it was.
			        switch(checkedId){
					case R.id.putaway_unallocated_bins_inwardsgoods_radiobutton:
						mMode = 0;
						refreshUnallocatedItemList(); 
						break ;
					case R.id.putaway_unallocated_bins_worksorders_radiobutton:
						//Work orders mode
						mMode = 1;
						refreshUnallocatedItemList();
						break ;
					}
				}
			});
		}
		mUnallocatedBinsListView = (ListView) findViewById(R.id.putaway_unallocated_bins_item_list);
		if(mUnallocatedBinsListView != null){
			mItemAdapter = new PutawayUnallocatedBinAdapter(this, R.layout.putaway_unallocated_bin_list_item, mItems);
			mUnallocatedBinsListView.setAdapter(mItemAdapter);
			
			mUnallocatedBinsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
	            public void onItemClick(AdapterView<?> parent, final View view,int position, long id){
					// getItemAtPosition reads from the adapter, so the row taken is the one in the
					// filtered list as shown.
					mSelectedStockItem = (PutawayStockLocBinInfo) parent.getItemAtPosition(position);
					ApplicationData appData = ((ScannerSettingsApplication)getApplicationContext()).getAppData();
					appData.setPutawayStockLocBinInfoSelectedItem(mSelectedStockItem);
					requestStockitemDetails();
				}
			});
		}
		
		final Button btnSearch = (Button)findViewById(R.id.putaway_select_item_ok_button);
		final EditText txtSearch = (EditText)findViewById(R.id.putaway_select_item_edit);
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	String searchTxt = txtSearch.getText().toString();
                searchItems(searchTxt);
            }
        });
		
		// Search also runs on the keyboard's Done action; returning false lets the default Done
		// handling proceed as well.
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                	String searchTxt = txtSearch.getText().toString();
                    searchItems(searchTxt);
                }
                return false;
            }
        });
	}
	//Hide the change bin location option from the BaseFragmentActivity menu.
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		
		// find the menu item
		MenuItem switchMode = menu.findItem(R.id.action_changebinlocation); 
		switchMode.setVisible(false);
		
		return true;
	}
	
	/**
	 * Opens bin selection for the item returned by the details request, passing the current user,
	 * title and mode along.
	 */
	private void showBinSelectionScreen(Item aStockItem){
		Intent i = new Intent(mContext, PutawayBinSelectionActivity.class);
		i.putExtra("user", mUser);
		i.putExtra("title", this.getTitle());
		i.putExtra("stockitem", aStockItem);	
		i.putExtra("mode", mMode);
		mContext.startActivity(i);
	}
	
	/**
	 * Posts the unallocated-stock request for the current location and mMode. Returns at once if a
	 * progress dialog is already showing, so taps, mode changes and resumes do not stack requests.
	 * MultiBinStockRequestResponseListener handles the reply and dismisses the dialog.
	 */
	public void refreshUnallocatedItemList(){
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;
		mProgressDialog = ProgressDialog.show(PutawayUnallocatedBinActivity.this, "Please wait...", "Fetching item details ...", true);
		
		PutawayUnallocatedStockRequestDataModel model = new PutawayUnallocatedStockRequestDataModel(mBaseRequestDataModel, ApplicationSettings.Instance().getLocationId(PutawayUnallocatedBinActivity.this), null, mMode);
		
		String requestJsonString = gson.toJson(model);
		
		// set up connection
		String serverURI;
		
		hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext localcontext = new BasicHttpContext();
		
		serverURI = ApplicationSettings.Instance().getServerString() + "RequestPutawayStockWithNoBinAllocation/";
		
		MultiBinStockRequestResponseListener taskResponseListener = new MultiBinStockRequestResponseListener();
		NetworkComm networkComm = new NetworkComm(hc, localcontext, taskResponseListener, 0, requestJsonString, serverURI, "");
		networkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}
	
	/**
	 * Handles the list reply. Gson yields null for a null or empty body, and that case is reported
	 * as a lost Wi-Fi connection. A status other than SUCCESS shows the server's message and
	 * leaves the list untouched.
	 */
	public class MultiBinStockRequestResponseListener implements NetworkComm.TaskResponseListener{
		public void onTaskResponse(int resultCode, String urlResponse, Object callerData) {
			// we have the result JSON data, but now we need to deserialise it
			PutawayUnallocatedStockResponseDataModel model;
			
			model = gson.fromJson(urlResponse, PutawayUnallocatedStockResponseDataModel.class);
			
			// The dialog is dismissed before any status check, so later refresh and detail
			// requests are no longer blocked whatever the outcome.
			mProgressDialog.dismiss();
			
			if(model != null)
			{
				if(model.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{
					// parse response
					
					// Save response to app data.
					ApplicationData appData = ((ScannerSettingsApplication)getApplicationContext()).getAppData();
					// mItems becomes the freshly reset list from ApplicationData and mAllItems a
					// new list, so both hold exactly this reply's items; a search typed earlier is
					// not reapplied.
					mItems = appData.resetPutawayUnallocatedItems();
					mAllItems = new ArrayList<PutawayStockLocBinInfo>();
										
					if(model.StockLocBinInfo != null) {
						for(PutawayStockLocBinInfo i : model.StockLocBinInfo){
							mItems.add(i);
							mAllItems.add(i);
						}
					}
										
					appData = ((ScannerSettingsApplication)getApplicationContext()).getAppData();
					mBinLabels = appData.resetPutawayBinLabels();

					if(model.Bincodes != null) {
						for(PutawayInfo info : model.Bincodes){
							info.Bincode = info.Bincode.toUpperCase(); // ensure uppercase
							mBinLabels.add(info);
						}
					}
					
					// A new adapter is needed because mItems now refers to a different list object
					// than the one the old adapter was built on.
					if(mUnallocatedBinsListView != null){
						mItemAdapter = new PutawayUnallocatedBinAdapter(mContext, R.layout.putaway_unallocated_bin_list_item, mItems);
						mUnallocatedBinsListView.setAdapter(mItemAdapter);
					}
				}
				else
				{
					showAlert(model.StatusMessage);
				}
			}
			else
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}
	
	/**
	 * Requests full details for mSelectedStockItem by its Stockcode at the current location, so
	 * mSelectedStockItem must be set first, as both callers do. If a dialog is already showing,
	 * the call is skipped, even though the caller has already stored the selection.
	 */
	public void requestStockitemDetails(){
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;
		mProgressDialog = ProgressDialog.show(PutawayUnallocatedBinActivity.this, "Please wait...", "Fetching stock item details ...", true);

		StockItemByStockcodeRequestDataModel mRequestModel = new StockItemByStockcodeRequestDataModel(mBaseRequestDataModel, mSelectedStockItem.Stockcode, ApplicationSettings.Instance().getLocationId(PutawayUnallocatedBinActivity.this));
		String requestJsonString = gson.toJson(mRequestModel);
		
		// set up connection
		String serverURI;
		
		hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext localcontext = new BasicHttpContext();
		
		serverURI = ApplicationSettings.Instance().getServerString() + "RequestStockItemByStockcode/";
		
		StockItemByStockcodeRequestResponseListener taskResponseListener = new StockItemByStockcodeRequestResponseListener();
		NetworkComm networkComm = new NetworkComm(hc, localcontext, taskResponseListener, 0, requestJsonString, serverURI, "");
		networkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}
	
	/**
	 * On SUCCESS opens bin selection with the returned StockItem; any other status, or a null
	 * model, shows an alert and leaves the user on this list.
	 */
	public class StockItemByStockcodeRequestResponseListener implements NetworkComm.TaskResponseListener{
		public void onTaskResponse(int resultCode, String urlResponse, Object callerData) {
			// we have the result JSON data, but now we need to deserialise it
			StockItemByStockcodeResponseDataModel model = gson.fromJson(urlResponse, StockItemByStockcodeResponseDataModel.class);
			
			mProgressDialog.dismiss();
			
			if(model != null)
			{
				if(model.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{
					// parse response
					showBinSelectionScreen(model.StockItem);
				}
				else
				{
					showAlert(model.StatusMessage);
				}
			}
			else
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}
	
	/**
	 * Refreshes the title and re-fetches the list each time the screen comes back into view, for
	 * example after returning from bin selection. The mode follows the radio buttons: inwards
	 * goods if that button is checked, otherwise works orders.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		
		ApplicationData appData = ((ScannerSettingsApplication)getApplicationContext()).getAppData();
		setTitle(appData.getTitleStr() + " -PUTAWAY-");
		
		if(mWorksOrdersRadioButton != null){
			if(mInwardsGoodsRadioButton.isChecked()){
				//InboundGoods mode
				mMode = 0;
				refreshUnallocatedItemList();
			}else{
				//WorksOrders mode
				mMode = 1;
				refreshUnallocatedItemList();
			}
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}

	/**
	 * Rebuilds mItems from mAllItems: an empty string keeps every item; otherwise an item stays if
	 * its Stockcode or Description contains s, ignoring case. Example: "ab" keeps Stockcode
	 * "XAB12" and Description "Cable tie". The adapter is backed by mItems, so
	 * notifyDataSetChanged redraws the filtered rows.
	 */
	private void searchItems(String s){
		boolean allItems = s.length() == 0 ? true : false;
		mItems.clear();
		for(PutawayStockLocBinInfo i : mAllItems){
			if(allItems || 
				(i.Stockcode != null && i.Stockcode.toUpperCase().contains(s.toUpperCase()))
				|| (i.Description != null && i.Description.toUpperCase().contains(s.toUpperCase()))
				){
				mItems.add(i);
			}
		}
		mItemAdapter.notifyDataSetChanged();
	}
}
