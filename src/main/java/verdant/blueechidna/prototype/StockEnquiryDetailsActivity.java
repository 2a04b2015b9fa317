/*
 * Shows a stock item's on-hand, committed, free and incoming quantities, its bin or bins, image
 * and drum details, and offers menu actions built on that item. Start-up either uses the item
 * passed in the intent or first fetches it by stock code, then binds the views and asks the server
 * for enquiry details. Each server call shows a progress dialog and hands a listener to the web
 * layer; the listener later dismisses the dialog, parses the JSON reply and updates the views or
 * shows an alert. Shared state is the current item, the multi-bin list filled by the details reply
 * and the batch chosen for barcode printing.
 */
package verdant.blueechidna.prototype;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.BlueEchidnaActivityEnum;
import verdant.blueechidna.prototype.DataModels.BlueEchidnaClientActivityEnum;
import verdant.blueechidna.prototype.DataModels.DrumBatchSummary;
import verdant.blueechidna.prototype.DataModels.Item;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.DrumBatchesResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SetUserActivityRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SetUserActivityResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockEnquiryChangeBinLocRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockEnquiryDetailsResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockItemByStockcodeResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockcodeCheckRequestDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.JuiceProductsHelper;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.WebServiceAPI;

/**
 * Also acts as the host for ViewBinsDialog, supplying the item, the bins filtered by tracking type
 * and the batch the user picks for printing.
 */
public class StockEnquiryDetailsActivity extends BasePickingFragmentActivity implements ViewBinsDialog.ActivityInterface{

	private TextView tvStockCode;
	private TextView tvDescription;
	private TextView tvPhysical;
	private TextView tvCommitted;
	private TextView tvFreeStock;
	private TextView tvIncoming;
	private TextView tvBinCode;
	private TextView tvSupplierCode;
	private TextView tvBinCodeLabel;
	private TextView tvDrumStatusLabel;
	private TextView tvStatus;
	private TextView tvDrumNoLabel;
	private TextView tvDrums;
	private LinearLayout llImage ;
	private ImageView stockImage;
	private String mTitle;
	private Item mStockItem;
	/**
	 * Settings singleton; it supplies the number format used for the quantity labels.
	 */
	private ApplicationSettings as = ApplicationSettings.Instance();
	/**
	 * Taken from the intent extras and handed to the bins dialog only when multi-bin mode is on.
	 */
	private String mPickFaceBin;
	/**
	 * Null until selectBatch sets it and never reset here afterwards, so later print dialogs also
	 * pre-fill that batch code.
	 */
	private PutawayStockLocBinInfo mSelectedBatchToPrint = null;
	/**
	 * Kept as fields so the response listeners can close them once the server reports success.
	 */
	private Dialog changeBinLocDialog;
	private Dialog stockcodeCheckDialog;
	
	private WebServiceAPI mWebService;
	private BaseRequestDataModel mBaseRequestDataModel;
	/**
	 * Filled from each successful details reply and read by getBins; it stays empty until the
	 * first such reply arrives.
	 */
	private ArrayList<PutawayStockLocBinInfo> MultiBinList = new ArrayList<PutawayStockLocBinInfo>();
	private DrumBatchSummary mDrum;
	/**
	 * Fetched again from the application's data before each direct request.
	 */
	private DefaultHttpClient hc;
	
	
	
	
	public Item getStockItem() {
		return mStockItem;
	}

	/**
	 * Coming back from preferences with RESULT_OK reloads the details, since settings such as the
	 * location or image options may have changed; any other request code is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		if(requestCode == PREFS_REQUEST_CODE)
		{
			if(resultCode == RESULT_OK)
				getStockEnquiryDetails(getStockItem().getStockCode());
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_enquiry_details);
		
		// Assumes the launching intent always has extras; a null bundle would throw on the next
		// line.
		Bundle activityParameters = getIntent().getExtras();
		
		mUser = (User)activityParameters.getSerializable("user");
		mTitle = (String)activityParameters.getSerializable("title");
		mStockItem = (Item)activityParameters.getSerializable("stockitem");
		mPickFaceBin = (String)activityParameters.getSerializable("pickfacebin");
		
		
		
		setTitle(mTitle);
		
		// Built once from the user id and the installation id, and passed into every request model
		// this screen sends.
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));
		mWebService = new WebServiceAPI(mUser, gson);
		
		
		// Without an item the screen waits for the stock-code lookup, whose listener binds the
		// views; with an item, the views are bound here straight after the details request is
		// started.
		if(mStockItem == null)
			loadStockItem((String)activityParameters.getSerializable("stockcode"));
		else
		{
			getStockEnquiryDetails(mStockItem.getStockCode());
			updateDisplay();
		}
	}
	
	
	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	/**
	 * Looks up every view the listeners write to, so it must run before any details or drum
	 * response is handled. It runs once per loaded item and fills the bin, code, description and
	 * supplier labels from mStockItem.
	 */
	void updateDisplay()
	{
		tvBinCode = (TextView) findViewById(R.id.stock_enquiry_details_bin_code);
		tvStockCode = (TextView) findViewById(R.id.stock_enquiry_details_stockcode);
		tvDescription = (TextView) findViewById(R.id.stock_enquiry_details_description);
		tvSupplierCode = (TextView) findViewById(R.id.stock_enquiry_supplier_code);
		tvPhysical = (TextView) findViewById(R.id.stock_enquiry_details_physical_qty);
		tvCommitted = (TextView) findViewById(R.id.stock_enquiry_details_committed);
		tvFreeStock = (TextView) findViewById(R.id.stock_enquiry_details_free_stock);
		tvIncoming = (TextView) findViewById(R.id.stock_enquiry_details_incoming);
		stockImage = (ImageView) findViewById(R.id.stock_enquiry_details_stock_image);
		tvBinCodeLabel =(TextView)findViewById(R.id.stock_enquiry_details_bin_code_lbl);
		llImage =(LinearLayout)findViewById(R.id.ll_image);
		tvDrumNoLabel = (TextView)findViewById(R.id.stock_enquiry_details_jp_drumno_lbl);
		tvDrumStatusLabel = (TextView)findViewById(R.id.stock_enquiry_details_jp_status_lbl);
		tvDrums = (TextView) findViewById(R.id.stock_enquiry_details_jp_drumno);
		tvStatus = (TextView) findViewById(R.id.stock_enquiry_details_jp_status);
		
		// The drum rows stay hidden until a drum scan gets a successful reply with at least one
		// batch.
		tvDrumNoLabel.setVisibility(View.GONE);
		tvDrumStatusLabel.setVisibility(View.GONE);
		tvDrums.setVisibility(View.GONE);
		tvStatus.setVisibility(View.GONE);

		Button btnManageDrums = (Button) findViewById(R.id.stock_enquiry_manage_drums_btn);
		// The drum manager button only appears when the juice-products option is on.
		btnManageDrums.setVisibility(ConfigSettingsManager.getInstance().getEnabledJuiceProductsHint() ? View.VISIBLE : View.GONE);
		btnManageDrums.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				launchDrumManager();
			}
		});

		// In multi-bin mode the bin label turns into a green link that opens the bins dialog with
		// the pick-face bin, instead of showing the single location.
		if(ConfigSettingsManager.getInstance().getEnableMultibin())
		{
			tvBinCodeLabel.setText("Bins");
			tvBinCode.setText("Show Bins");
			tvBinCode.setTextColor(Color.parseColor("#99CC00"));
			
			tvBinCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ViewBinsDialog vbd = new ViewBinsDialog();
					vbd.setItem(getStockItem());
					vbd.setPickFaceBin(mPickFaceBin);
					vbd.show(getSupportFragmentManager(), "stockEnquiryBinFragment");
				}
			});
		}
		else
		{
			// A null or empty location shows as "Not Set".
			if(mStockItem.getLocation() != null && !mStockItem.getLocation().isEmpty())
				tvBinCode.setText(mStockItem.getLocation());
			else
				tvBinCode.setText("Not Set");

			// For batch- or serial-tracked items the single bin is also made a link, but the
			// dialog gets no pick-face bin in this branch.
			if(mStockItem.isBatchTracked() || mStockItem.isSerialTracked() ){
				tvBinCode.setTextColor(Color.parseColor("#99CC00") );
				tvBinCode.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ViewBinsDialog vbd = new ViewBinsDialog();
						vbd.setItem(getStockItem());
						vbd.show(getSupportFragmentManager(), "stockEnquiryBinFragment");
					}
				});
			}
		}
		
		tvStockCode.setText(mStockItem.getStockCode());
		tvDescription.setText(mStockItem.getDescriptionWithDecals());	
		// A null or empty supplier code shows "N/A"; the details reply may overwrite this label
		// later.
		if(mStockItem.getSupplierCode() == null || mStockItem.getSupplierCode().length() == 0)
		{
			tvSupplierCode.setText("N/A");
		}
		else
		{
			tvSupplierCode.setText(mStockItem.getSupplierCode());
		}
	}

	@Override
	public WebServiceAPI getWebService() {
		return mWebService;
	}
	
	/**
	 * Caches the Base64 image on the item so a later details reply draws it directly instead of
	 * asking the server again; a reply flagged NoImage leaves the view as it is.
	 */
	@Override
	public void handleStockImage(StockImageResponseDataModel result)
	{
		if(result.NoImage == false)
		{
			mStockItem.PictureBase64 = result.Base64Image;

			stockImage.setImageBitmap(CommonUtils.stringToBitMap(mStockItem.PictureBase64));
		}
	}
	
	
	//always returns true, as we are handling all scans data;
	@Override
	protected boolean doScannedData(char[] data) {
		
		// With the juice-products option on, every scan is parsed as a drum label and looked up;
		// the raw text is also copied into whichever EditText has focus. Returning true tells the
		// caller the scan was handled.
		if( ConfigSettingsManager.getInstance().getEnabledJuiceProductsHint() )
		{
			JuiceProductsHelper jph = new JuiceProductsHelper();
			DrumBatchSummary drum = jph.JPStringToDrum( new String(data) );
	
			getDrumStatus(drum);
		}

		//display barcode data in the focused view;
		View currentFocus = getCurrentFocus();
		if(currentFocus!=null && currentFocus instanceof EditText)
		{
			EditText edittext = (EditText) currentFocus;
			edittext.setText(new String(data));
		}

		return true;
	}
	
	
	
	/**
	 * Runs each time the menu is shown, so visibility follows the current settings rather than
	 * those at creation.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(!ConfigSettingsManager.getInstance().isStockcodeCheckEnabled())
		{
			// Hide Stockcode Check option
			menu.findItem(R.id.action_stockcode_check).setVisible(false);
		}
		else
			menu.findItem(R.id.action_stockcode_check).setVisible(true);
		
		// Changing a single bin location is offered only when that setting is on and multi-bin
		// mode is off, because in multi-bin mode there is no single location to replace.
		if (!ConfigSettingsManager.getInstance().isStockEnquirySetBinLocEnabled() || ConfigSettingsManager.getInstance().getEnableMultibin())
		{
			// Hide Change Bin Location option
			menu.findItem(R.id.action_change_bin_loc).setVisible(false);
		}
		else
			menu.findItem(R.id.action_change_bin_loc).setVisible(true);
		
		return true;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
        super.onCreateOptionsMenu(menu);
    	
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.stock_enquiry_menu, menu);

        // The preferences item is always shown; its result comes back through onActivityResult.
        menu.findItem(R.id.action_preferences).setVisible(true);

        return true;
    }

    /**
     * Each handled item returns true to consume the selection; anything else goes to the
     * superclass.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.action_change_bin_loc:
	        	showChangeBinLocDialog();
	            return true;

	        case R.id.action_print_barcode:
	        	showSelectBarcodeDialog();
	        	return true;				
				
			// Opens stock management for the same stock code and user; nothing is returned to this
			// screen.
			case R.id.action_stock_management:
				Intent stockManagementIntent = new Intent(this, StockManagementActivity.class);
				stockManagementIntent.putExtra("user", mUser);
				stockManagementIntent.putExtra("stockcode", mStockItem.getStockCode());
				startActivity(stockManagementIntent);
				return true;

			case R.id.action_stockcode_check:
				showStockcodeCheckDialog();
				return true;
				
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Does nothing if a progress dialog is already showing, so a second request cannot start while
	 * one is in progress.
	 */
	public void loadStockItem(String stockCode)
	{
		if(mProgressDialog != null && mProgressDialog.isShowing())
			return;
		
		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching stock item details ...", true);
		
		mWebService.RequestStockItemByStockcode(stockCode, new StockItemResponseListener());
	}

	/**
	 * Handles the stock-code lookup made when no item came in the intent.
	 */
	public class StockItemResponseListener implements NetworkComm.TaskResponseListener
	{
		@Override
		public void onTaskResponse(int responseId, String response, Object exception) {
			StockItemByStockcodeResponseDataModel result = null;
			
			try {
				CommonUtils.logToFile(StockEnquiryDetailsActivity.this.getApplicationContext(), "Stock Enquiry Details Start JSON conversion");
				result = gson.fromJson(response, StockItemByStockcodeResponseDataModel.class);
				CommonUtils.logToFile(StockEnquiryDetailsActivity.this.getApplicationContext(), "Stock Enquiry Detils End JSON conversion");

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The dialog is dismissed and cleared before the result is checked, so the other
			// request guards can start new work afterwards.
			mProgressDialog.dismiss();
			mProgressDialog = null;
			
			// If parsing fails the result stays null. An alert is shown and the activity closes.
			if (result == null)
			{
				showAlert("Unable to load stock item.");
				finish();
				return;
			}
			
			// A reply that parses but has no StockItem is treated like a failure: alert and close.
			if(result.StockItem != null)
			{ 
				// After the item is built, the details request starts and the views are bound, the
				// same order onCreate uses.
				mStockItem = new Item(result.StockItem);
				
				getStockEnquiryDetails(mStockItem.getStockCode());
				
				updateDisplay();	
			}
			else{
				showAlert("Unable to load stock item.");
				finish();
			}
		}
	}
	
	/**
	 * Overriding onStart widens the dialog to full screen width while keeping its height to its
	 * content.
	 */
	private void showChangeBinLocDialog(){
		changeBinLocDialog = new Dialog(this) {
			@Override
			public void onStart()
			{
				getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			}
		};
		changeBinLocDialog.setContentView(R.layout.stock_enquiry_change_bin_loc_dialog);
		changeBinLocDialog.setTitle("Change Bin Loc");
		final TextView tvOriginalBinLoc = (TextView) changeBinLocDialog.findViewById(R.id.txt_stock_enquiry_change_bin_loc_original_loc);
		final EditText txtNewBinLoc = (EditText) changeBinLocDialog.findViewById(R.id.txt_stock_enquiry_change_bin_loc_new_loc);
		Button btnCancel = (Button) changeBinLocDialog.findViewById(R.id.btn_stock_enquiry_change_bin_loc_cancel);
		Button btnUpdate = (Button) changeBinLocDialog.findViewById(R.id.btn_stock_enquiry_change_bin_loc_update);
		
		
		// Shows the current location as the original; the entered value is checked against this.
		tvOriginalBinLoc.setText(mStockItem.getLocation());
		
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dismissChangeBinLocDialog();
            }
        });
		
		btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The new code must be non-empty and differ from the current location. The check
            	// is an exact string match, so "A01" and "a01" count as different.
            	if (txtNewBinLoc.getText().toString().equals(""))
            	{
            		showAlert("You must enter a new bin location to proceed.");
            	}
            	else
        		if (txtNewBinLoc.getText().toString().equals(mStockItem.getLocation()))
        		{
					showAlert("The new bin code cannot be the same as the original bin code");
        		}
        		else
        		{
        			doChangeBinLoc(txtNewBinLoc.getText().toString());
        		}
            }
        });
        
        changeBinLocDialog.show();
	}
	
	/**
	 * Opens a dialog whose text is pre-filled with the stock code and description, which the user
	 * can edit before sending.
	 */
	private void showStockcodeCheckDialog(){

		stockcodeCheckDialog = new Dialog(this) {
			@Override
			public void onStart()
			{
				getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			}
		};
		stockcodeCheckDialog.setContentView(R.layout.stockcode_check_dialog);
		stockcodeCheckDialog.setTitle("Stockcode Check");
		final EditText txtStockcodeCheckText = (EditText) stockcodeCheckDialog.findViewById(R.id.txt_stockcode_check_text);
		Button btnSend = (Button) stockcodeCheckDialog.findViewById(R.id.btn_stockcode_check_send);
		
		txtStockcodeCheckText.setText("Stockcode Check for: " + mStockItem.getStockCode() + " - " + mStockItem.getDescription());
		// Puts the cursor after the pre-filled text so typing appends to it.
		txtStockcodeCheckText.setSelection(txtStockcodeCheckText.getText().toString().length());
		
		btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Only a fully empty message is refused; whitespace-only text is sent.
            	if (txtStockcodeCheckText.getText().toString().equals(""))
            	{
            		showAlert("You cannot send a stockcode check with no content.");
            	}
            	else
        		{
        			sendStockcodeCheck(txtStockcodeCheckText.getText().toString());
        		}
            }
        });
        
		stockcodeCheckDialog.show();
	}
	
	/**
	 * Sends the new bin with the stock code and the configured location id. The listener keeps the
	 * bin code so it can show it once the server confirms.
	 */
	public void doChangeBinLoc(String binCode)
	{
		if(mProgressDialog != null && mProgressDialog.isShowing())
			return;

		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Updating server...", true);

		StockEnquiryChangeBinLocRequestDataModel activityDataModel = new StockEnquiryChangeBinLocRequestDataModel(mBaseRequestDataModel, binCode, mStockItem.getStockCode(), ApplicationSettings.Instance().getLocationId(this));
		
		String json = gson.toJson(activityDataModel);
		
		hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext localContext = new BasicHttpContext();

		// The endpoint name is appended to the configured server base string, so that base must
		// end with a separator.
		String url = ApplicationSettings.Instance().getServerString() + "RequestStockEnquiryChangeBinLoc/";
		
		NetworkComm.TaskResponseListener trl = new StockEnquiryChangeBinLocRequestResponseListener(binCode);
		NetworkComm nc;
		// The request runs with the configured server timeout; its reply arrives through the
		// listener given here.
		nc = new NetworkComm(hc, localContext, trl, 0, json , url, "");
		nc.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}

	/**
	 * Sends free text to the server using the same guard and request pattern as the bin change.
	 */
	public void sendStockcodeCheck(String stockcodeCheckText)
	{
		if(mProgressDialog != null && mProgressDialog.isShowing())
			return;

		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Sending Stockcode Check ...", true);

		StockcodeCheckRequestDataModel activityDataModel = new StockcodeCheckRequestDataModel(mBaseRequestDataModel, stockcodeCheckText);
		
		String json = gson.toJson(activityDataModel);
		
		hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext localContext = new BasicHttpContext();

		String url = ApplicationSettings.Instance().getServerString() + "RequestStockcodeCheck/";
		
		NetworkComm.TaskResponseListener trl = new StockcodeCheckRequestResponseListener();
		NetworkComm nc;
		nc = new NetworkComm(hc, localContext, trl, 0, json , url, "");
		nc.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}
	
	/**
	 * On success it updates the bin label, closes the dialog and sets an OK result carrying the
	 * stock code and new bin for the calling screen. The activity is not finished, so the user
	 * stays here.
	 */
	public class StockEnquiryChangeBinLocRequestResponseListener implements NetworkComm.TaskResponseListener
	{
		private String newBinCode;
		
		
		public StockEnquiryChangeBinLocRequestResponseListener(String newBinCode){
			this.newBinCode = newBinCode;
		}

		@Override
		public void onTaskResponse(int responseId, String response, Object exception) {

			try
			{
				// Dismissed first so the dialog closes whatever the reply holds.
				mProgressDialog.dismiss();
				
				BaseResponseDataModel result = gson.fromJson(response, BaseResponseDataModel.class);
	
				// A null result means the reply was empty or did not parse; this is reported as a
				// missing Wi-Fi connection.
				if (result != null)
				{
					if(result.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
					{
						tvBinCode.setText(newBinCode);

						showAlert("Bin location successfully updated!");
						
						dismissChangeBinLocDialog();
						
						Intent returnIntent = new Intent();
						returnIntent.putExtra("stockCode", mStockItem.getStockCode());
						returnIntent.putExtra("newBinCode", newBinCode);
						setResult(RESULT_OK,returnIntent);
					}
					else
					{
						showAlert(result.StatusMessage);
					}
				}
				else
				{
					showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
				}
			}
			catch(Exception e)
			{
				// Any exception while handling the reply, including a JSON parse error, is shown
				// as an alert with its message.
				showAlert("An error occurred: " + e.getMessage());
			}
		}
	}

	/**
	 * On success it only alerts and closes the check dialog; no screen data changes.
	 */
	public class StockcodeCheckRequestResponseListener implements NetworkComm.TaskResponseListener
	{

		@Override
		public void onTaskResponse(int responseId, String response, Object exception) {

			try
			{
				mProgressDialog.dismiss();
				
				BaseResponseDataModel result = gson.fromJson(response, BaseResponseDataModel.class);
	
				if (result != null)
				{
					if(result.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
					{
						showAlert("Stockcode check successfully sent!");
						
						if(stockcodeCheckDialog != null && stockcodeCheckDialog.isShowing())
				            stockcodeCheckDialog.dismiss();
					}
					else
					{
						showAlert(result.StatusMessage);
					}
				}
				else
				{
					showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
				}
			}
			catch(Exception e)
			{
				showAlert("An error occurred: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Guarded like the other requests. The request is built from mStockItem's code, so the item
	 * must already be set when this is called.
	 */
	public void getStockEnquiryDetails(String stockCode)
	{
		if(mProgressDialog != null && mProgressDialog.isShowing())
			return;

		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching stock enquiry ...", true);

		mWebService.RequestStockEnquiryDetails(mStockItem.getStockCode(), new StockEnquiryDetailsRequestResponseListener(this));
	}
	
	/**
	 * Looks the drum up by sub-batch, drum number and stock code; unlike the other requests, no
	 * progress dialog is shown first.
	 */
	public void getDrumStatus(DrumBatchSummary drum){
		mWebService.RequestDrumStatus(drum.Subbatch, drum.DrumNumber, drum.Stockcode, new DrumDetailsRequestResponseListener(this));
	}
	
	// Method to be called when Incoming is clicked
	private void openGoodsReceiptingModule()
	{
		// Without the goods-receipted licence flag, tapping Incoming does nothing.
		if (ConfigSettingsManager.getInstance().getGoodsReceiptedLicenseApproved())
			PerformLicenseCheck(BlueEchidnaClientActivityEnum.GOODS_RECEIPTED, BlueEchidnaActivityEnum.GOODS_RECEIPTED);	
	}
	
	/**
	 * Registers the server activity code for this user first; the client activity is kept by the
	 * listener and chooses which screen opens after a successful reply.
	 */
	private void PerformLicenseCheck(BlueEchidnaClientActivityEnum clientActivity, BlueEchidnaActivityEnum serverActivity){
		
		SetUserActivityRequestDataModel activityDataModel = new SetUserActivityRequestDataModel(mBaseRequestDataModel, serverActivity.getCode());
		
		String json = gson.toJson(activityDataModel);
		
		hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext localContext = new BasicHttpContext();

		String url = ApplicationSettings.Instance().getServerString() + "RequestSetUserActivity/";
		
		NetworkComm.TaskResponseListener trl = new SetUserActivityResponseListener(this, clientActivity);
		NetworkComm nc;
		nc = new NetworkComm(hc, localContext, trl, 0, json , url, "");
		nc.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());

	}
	
	/**
	 * Opens receipting for this stock code, passing on the user and the current title.
	 */
	private void launchGoodsReceiptedSystem(){
		
		Intent intent = new Intent(this, GoodsReceiptedPurchaseOrderActivity.class);
		intent.putExtra("user", mUser);
		intent.putExtra("title", getTitle());
		intent.putExtra("stockcode", mStockItem.getStockCode());
		startActivity(intent);
	}
	
    /**
     * Fills the quantity labels, the image and the multi-bin list from the enquiry reply.
     */
    public class StockEnquiryDetailsRequestResponseListener implements NetworkComm.TaskResponseListener
    {
    	private Context mContext;
    	
    	public StockEnquiryDetailsRequestResponseListener(Context context) {
    		mContext = context;
		}
		@Override
		public void onTaskResponse(int responseId, String response, Object exception) {
			StockEnquiryDetailsResponseDataModel result = null;
			try {
				result = gson.fromJson(response, StockEnquiryDetailsResponseDataModel.class);
			} catch (Exception e) {
			}
			// A parse failure is swallowed above, leaving result null, which falls through to the
			// Wi-Fi alert.
			mProgressDialog.dismiss();
			if(result!= null)
			{
				if(result.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{
					if(result.StockEnquiry!=null)
					{
						// Each quantity is formatted with the app's decimal format before any drum
						// count is appended.
						tvPhysical.setText(as.getDecimalFormat().format(result.StockEnquiry.Physical));
						tvCommitted.setText(as.getDecimalFormat().format(result.StockEnquiry.Committed));
						tvFreeStock.setText(as.getDecimalFormat().format(result.StockEnquiry.FreeStock));
						tvIncoming.setText(as.getDecimalFormat().format(result.StockEnquiry.Incoming));
						tvSupplierCode.setText(result.StockEnquiry.SupplierCode);
						
						
						//If Juice Products Hint is Enabled, add Juice Products quantities to label
						Boolean juiceProductsOn = ConfigSettingsManager.getInstance().getEnabledJuiceProductsHint();
						// With juice products on, each quantity also gets a whole-number count in
						// brackets, worked out as quantity divided by weight.
						if(juiceProductsOn)
						{
							Double weight = result.StockEnquiry.Weight;
							
							// A null or zero weight skips the counts entirely. For example,
							// Physical 260 and Weight 25 give 10.4, shown as "(10)" because the
							// pattern "0" has no decimals.
							if(weight != null && weight != 0)
							{
								DecimalFormat id = new DecimalFormat("0");
								
								if(!Double.isInfinite(result.StockEnquiry.Physical/weight))
									tvPhysical.setText(tvPhysical.getText() + " (" + id.format(result.StockEnquiry.Physical/weight) + ")");
								if(!Double.isInfinite(result.StockEnquiry.Committed/weight))
									tvCommitted.setText(tvCommitted.getText() + " (" + id.format(result.StockEnquiry.Committed/weight) + ")");
								if(!Double.isInfinite(result.StockEnquiry.FreeStock/weight))
									tvFreeStock.setText(tvFreeStock.getText() + " (" + id.format(result.StockEnquiry.FreeStock/weight) + ")");
								if(!Double.isInfinite(result.StockEnquiry.Incoming/weight))
									tvIncoming.setText(tvIncoming.getText() + " (" + id.format(result.StockEnquiry.Incoming/weight) + ")");
							}
						}
						
						// The Incoming figure becomes a link to goods receipting once details have
						// loaded.
						tvIncoming.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View arg0) {
								openGoodsReceiptingModule();
							}
						});
						
						if (ConfigSettingsManager.getInstance().showStockImages()){
							// With server download on, the image is requested only when the item
							// has no cached Base64 string; otherwise the cached string is decoded
							// and shown.
							if (ConfigSettingsManager.getInstance().enableDownloadStockImagesFromServer()){
								// Request the image as a Base64 string unless it is already loaded
								if( (mStockItem.PictureBase64 == null) || (mStockItem.PictureBase64.length() == 0) )
									getStockImage(mStockItem.getStockCode());
								else if( (mStockItem.PictureBase64!=null) && (mStockItem.PictureBase64.length() > 0) ){
									stockImage.setImageBitmap(CommonUtils.stringToBitMap(mStockItem.PictureBase64));
								}
				
							}
							else{
								
								//Load image from the configured image folder
								if (result.StockEnquiry.PictureURL != null){
									// The folder and picture name are joined as they are, with no
									// separator added, and the file is decoded only if that exact
									// path exists.
									if (result.StockEnquiry.PictureURL.length() > 0){
										String imageFolder = ConfigSettingsManager.getInstance().getImageFolder();
										
										if(new File(imageFolder + result.StockEnquiry.PictureURL).exists()){
											BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
											Bitmap bmp = BitmapFactory.decodeFile(imageFolder + result.StockEnquiry.PictureURL, bmpFactoryOptions);
											stockImage.setImageBitmap(bmp);
										}
									}
								}
							}
						}
						else{
							// With stock images turned off, the whole image area is hidden.
							if (llImage != null)
							{
								llImage.setVisibility(View.GONE);
							}
						}
					}
					// Runs on every successful reply, even when StockEnquiry is null, so the bins
					// always match the latest reply.
					MultiBinList.clear();
					MultiBinList.addAll(result.MultiBinList);
				}
				else{
					showAlert(result.StatusMessage);
				}
			}
			else
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
			
		}
	}
    
    /**
     * Shows the status and number of a scanned drum and makes the status a link to that drum's
     * details.
     */
    public class DrumDetailsRequestResponseListener implements NetworkComm.TaskResponseListener
    {
    	private Context mContext;
    	
    	public DrumDetailsRequestResponseListener(Context context) {
    		mContext = context;
		}
		@Override
		public void onTaskResponse(int responseId, String response, Object exception) {
			DrumBatchesResponseDataModel result = null;
			try {
				result = gson.fromJson(response, DrumBatchesResponseDataModel.class);
			} catch (Exception e) {
			}
			mProgressDialog.dismiss();
			if(result!= null)
			{
				if(result.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{
					
					final ArrayList<DrumBatchSummary> drums = new ArrayList<DrumBatchSummary>();
					final DrumBatchSummary drumInfo;
					
					
					// Only the first returned batch is shown; an empty or null list changes
					// nothing.
					if (result.DrumBatches != null && !result.DrumBatches.isEmpty())
					{
						drumInfo = result.DrumBatches.get(0);
						
						tvDrumStatusLabel.setVisibility(View.VISIBLE);
						tvDrumNoLabel.setVisibility(View.VISIBLE);
						tvStatus.setVisibility(View.VISIBLE);
						tvDrums.setVisibility(View.VISIBLE);
						
						
						tvStatus.setText(drumInfo.Status);
						tvDrums.setText(drumInfo.DrumNumber + ""); 
						
						
						tvStatus.setOnClickListener(new View.OnClickListener() {
							public void onClick(View b) {
								launchDrumDetails(drumInfo);
							}
						});
					}
									
				}
				else{
					// Any non-success status is shown with this fixed message rather than the
					// server's message.
					showAlert("The Drum Scanned Could Not Be Found For the Given Stockcode");
				}
			}
		}
	}
    
   /**
    * Handles the licence or activity registration reply; on success it opens the requested client
    * screen.
    */
   public class SetUserActivityResponseListener implements NetworkComm.TaskResponseListener{
	private BlueEchidnaClientActivityEnum ClientActivity;
    	
    	public SetUserActivityResponseListener(Context context, BlueEchidnaClientActivityEnum clientActivity) {
    		ClientActivity = clientActivity;
		}

		@Override
		public void onTaskResponse(int responseId, String response, Object exception) {
			SetUserActivityResponseDataModel result = null;
			try {
				result = gson.fromJson(response, SetUserActivityResponseDataModel.class);
			} catch (Exception e) {
			}
			
			if(result!= null)
			{
				if(result.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{
		    		// A location id of -1 means none is set, so the user is sent to preferences
		    		// instead of the next screen.
		    		int locId = ApplicationSettings.Instance().getLocationId(getApplicationContext());
		        	if(locId == -1)
		        	{
		        		showAlert("Please set a location in preferences before continuing");
		        	}
		        	else
		        	{
						// GOODS_RECEIPTED is the only activity handled; any other value does
						// nothing.
						switch(ClientActivity){
							case GOODS_RECEIPTED:
								launchGoodsReceiptedSystem();
								break;
						}
			    	}
				}
				else
				{
					showAlert(result.StatusMessage);
				}
			}
			else
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}
    
    /* Bin selection is not used on this screen */
	@Override
	public void selectBin(PutawayStockLocBinInfo binInfo) {
	}

	/* Sets the selected batch for printing and show dialog */
	@Override
	public void selectBatch(PutawayStockLocBinInfo binInfo) {
		
		// Stores the batch before the dialog opens, because showSelectBarcodeDialog reads this
		// field.
		this.mSelectedBatchToPrint = binInfo;
		showSelectBarcodeDialog();
	}
		
	/**
	 * Safe to call when the dialog was never created or is already closed.
	 */
	private void dismissChangeBinLocDialog(){
		if(changeBinLocDialog != null && changeBinLocDialog.isShowing())
            changeBinLocDialog.dismiss();
	}
	
	/**
	 * Always prints for the current stock code and adds the batch code only if a batch has been
	 * chosen through selectBatch.
	 */
	private void showSelectBarcodeDialog(){
		PrintBarcodeDialog pbd = PrintBarcodeDialog.newInstance(mStockItem.getStockCode(), PrintBarcodeDialog.PrintDialogType.StockEnquiry);
		if (mSelectedBatchToPrint != null)
			pbd.setBatchcode(mSelectedBatchToPrint.Batchcode);
		
		pbd.show(getFragmentManager(), "dialog");
	}
	
	/**
	 * Returns the bins of the current stock item.
	 * 
	 * @param batchTracked - true to get bins with batches (bins with zero quantity are left out)
	 * @param serialTracked - true to get bins with serials (used when batchTracked is false)
	 * @return bins with batches, with serials, or without batches/serials
	 */
	@Override
	public ArrayList<PutawayStockLocBinInfo> getBins(boolean batchTracked, boolean serialTracked)
	{
		// Picks the bin set from MultiBinList by tracking type, checking batch tracking first,
		// then serial tracking, then neither.
		ArrayList<PutawayStockLocBinInfo> bpl = null;
		
		if(batchTracked)
		{
			bpl = ViewBinsDialog.getBinsForStockItemWithBatches(mStockItem.getStockCode(), MultiBinList);
			
			//remove bins with zero qty;
			ArrayList<PutawayStockLocBinInfo> filteredBins = new ArrayList<PutawayStockLocBinInfo>();
			// Bins with a quantity of at most 0.001 are dropped, so 0.0005 and negative amounts go
			// while 0.002 stays. They are collected first and removed after the loop, so the list
			// is not changed while it is being iterated.
			for (PutawayStockLocBinInfo bin : bpl) {
				if(bin.Quantity.doubleValue() <= 0.001)
					filteredBins.add(bin);				
			}
			bpl.removeAll(filteredBins);
		}
		else if(serialTracked)
		{
			bpl = ViewBinsDialog.getBinsForStockItemWithSerials(mStockItem.getStockCode(), MultiBinList);	
		}
		else
		{
			bpl = ViewBinsDialog.getBinsForStockItemWithoutBatchesOrSerials(mStockItem.getStockCode(), MultiBinList);
		}
					
					
		return bpl;
	}
	
	
	/**
	 * Opens drum management for this stock code, passing on the user and the title.
	 */
	private void launchDrumManager(){

		Intent intent = new Intent(this, DrumManagementActivity.class);
		intent.putExtra("user", mUser);
		intent.putExtra("title", getTitle());
		intent.putExtra("stockcode", mStockItem.getStockCode());
		startActivity(intent);
	}

	/**
	 * Opens one drum's details by master batch and sub-batch, for the current stock code.
	 */
	private void launchDrumDetails(DrumBatchSummary drum){

		Intent intent = new Intent(this, DrumManagementDetailsActivity.class);
		intent.putExtra("user", mUser);
		intent.putExtra("title", getTitle());
		intent.putExtra("masterbatch", drum.Masterbatch);
		intent.putExtra("subbatch", drum.Subbatch);
		intent.putExtra("stockcode", mStockItem.getStockCode());
		startActivity(intent);
	}
}
