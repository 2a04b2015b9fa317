/*
 * Shows a menu of stocktake modes (bin, rolling, single item and system) and starts the matching
 * screen, passing the user, the current title and, for most modes, a usage type as intent extras.
 * The system stocktake button and its status text start hidden and disabled. onCreate and
 * onRestart both post a request to the server's RequestEnableSystemStocktake endpoint through
 * NetworkComm. The nested listener reads the reply, fills in the status text and shows the button,
 * but enables it only when a stocktake is initialized and not yet uploaded. The inherited progress
 * dialog stays up while a request is pending, and enableSystemStocktake skips a new request while
 * it shows.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.EnableSystemStocktakeRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.EnableSystemStocktakeResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class StocktakeSelectionActivity extends BaseFragmentActivity {
	
	/**
	 * Status line for the system stocktake; the listener fills it from the server reply.
	 */
	private TextView txtSystemStocktake;
	Button btnSystemStocktake;
    /**
     * Taken again from the application data on every request, not kept from onCreate.
     */
    private DefaultHttpClient hc ;
	
    /**
     * Built in onCreate from the user id and installation id, then wrapped into each
     * enable-system-stocktake request, so onCreate must set it before enableSystemStocktake first
     * runs.
     */
    private BaseRequestDataModel mBaseRequestDataModel;

    @Override
	protected void onRestart() {
    	// onRestart runs when this screen comes back from a screen it launched, so the old status
    	// is hidden and the button disabled until a fresh server reply decides them again.
    	super.onRestart();
    	// disable the system stocktake button
        this.txtSystemStocktake.setVisibility(View.GONE);
        btnSystemStocktake.setVisibility(View.GONE);
        btnSystemStocktake.setEnabled(false);
        enableSystemStocktake();
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Runs on every resume, so the title is rebuilt from application data each time; the
        // launch methods pass getTitle() on as the "title" extra.
        setTitle(((ScannerSettingsApplication) getApplicationContext()).getAppData().getTitleStr() + " -STOCKTAKE-");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.stocktake_selection);

        // disable the system stocktake button
        this.txtSystemStocktake = (TextView)this.findViewById(R.id.txt_system_stocktake);
        this.txtSystemStocktake.setVisibility(View.GONE);
        
        btnSystemStocktake = (Button) this.findViewById(R.id.btn_system_stocktake);
        // Stays disabled and hidden unless the listener gets a SUCCESS reply for a stocktake that
        // is initialized but not uploaded.
        btnSystemStocktake.setEnabled(false);
        btnSystemStocktake.setVisibility(View.GONE);
        
        btnSystemStocktake.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// start system stocktake screens
				launchSystemStocktake();
			}
		});

        Button btnStartBinStocktake = (Button) this.findViewById(R.id.btn_bin_stocktake);
        // The bin stocktake entry is shown only when multibin is enabled in the config settings.
        if (ConfigSettingsManager.getInstance().getEnableMultibin())
        	btnStartBinStocktake.setVisibility(View.VISIBLE);
        else
        	btnStartBinStocktake.setVisibility(View.GONE);
        
        // The bin, rolling and single-item buttons each pass the user's AccessStockAdjustSystem
        // flag to CommonUtils.setEnabled.
        CommonUtils.setEnabled(btnStartBinStocktake, this.mUser.AccessStockAdjustSystem);
        btnStartBinStocktake.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// start bin stocktake screens
				launchBinStocktake();
			}
		});
        Button btnRolling = (Button) this.findViewById(R.id.btn_rolling_stocktake);
        CommonUtils.setEnabled(btnRolling, this.mUser.AccessStockAdjustSystem);
        btnRolling.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// start rolling stocktake screens
				launchRollingStocktake();
			}
		});
        Button btnSingleItem = (Button) this.findViewById(R.id.btn_single_stocktake);
        CommonUtils.setEnabled(btnSingleItem, this.mUser.AccessStockAdjustSystem);
        btnSingleItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// start single item stocktake screens
				launchSingleItemStocktake();
			}
		});

        // Must be built before enableSystemStocktake below, because the request model wraps it.
        this.mBaseRequestDataModel = new BaseRequestDataModel(
				this.getUser_2().UserId,
				Installation.id(getApplicationContext()));
        enableSystemStocktake();
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// hide unneeded menu items
		menu.findItem(R.id.action_changebinlocation).setVisible(false);
		return true;
	}

	/**
	 * Rolling stocktake starts with supplier selection and is tagged RollingStocktake.
	 */
	private void launchRollingStocktake() 
	{
        Intent intent = new Intent( this, RollingStocktakeSelectSupplierActivity.class);
        intent.putExtra("user", this.mUser);
        intent.putExtra("title", getTitle());
        intent.putExtra("usagetype", ApplicationData.UsageType.RollingStocktake);
        startActivity( intent);
	}

	private void launchSingleItemStocktake() 
	{
        // Single-item stocktake uses the same stock selection screen as multibin system stocktake;
        // only the usage type extra tells the two apart.
        Intent intent = new Intent( this, MultiBinStocktakeSelectStockActivity.class);
        intent.putExtra("user", this.mUser);
        intent.putExtra("title", getTitle());
        intent.putExtra("usagetype", ApplicationData.UsageType.SingleItemStocktake);
        startActivity( intent);
	}

	private void launchSystemStocktake() 
	{
		// With multibin on, system stocktake goes to the multibin stock selection tagged
		// SystemStocktake; otherwise it opens SystemStocktakeStockItemsActivity with no usagetype
		// extra.
		if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
	        Intent intent = new Intent( this, MultiBinStocktakeSelectStockActivity.class);
	        intent.putExtra("user", this.mUser);
	        intent.putExtra("title", getTitle());
	        intent.putExtra("usagetype", ApplicationData.UsageType.SystemStocktake);
	        startActivity( intent);
		} else {
			Intent intent = new Intent( this, SystemStocktakeStockItemsActivity.class);
	        // pass along intent arguments
	        intent.putExtra("user", this.mUser);
	        intent.putExtra("title", getTitle());              
	        startActivity( intent);
		}
	}
	
	private void launchBinStocktake() 
	{
        // Bin stocktake starts by choosing a bin and is tagged BinStocktake.
        Intent intent = new Intent( this, BinStocktakeSelectBinActivity.class);
        intent.putExtra("user", this.mUser);
        intent.putExtra("title", getTitle());
        intent.putExtra("usagetype", ApplicationData.UsageType.BinStocktake);
        startActivity( intent);
	}

	
	/**
	 * Posts the location id from ApplicationSettings, wrapped with the base request, as JSON to
	 * the server string plus "RequestEnableSystemStocktake/", with the configured response
	 * timeout; SystemStocktakeRequestResponseListener handles the reply. If a progress dialog is
	 * already showing, it returns at once and sends no request.
	 */
	public void enableSystemStocktake() {
    	if (mProgressDialog != null ) {
    		if (mProgressDialog.isShowing())
    			return;
    	}
        mProgressDialog = ProgressDialog.show(StocktakeSelectionActivity.this, "Please wait...", "Loading data ...", true);
        EnableSystemStocktakeRequestDataModel requestModel = new EnableSystemStocktakeRequestDataModel(mBaseRequestDataModel
    			,ApplicationSettings.Instance().getLocationId(this));
    	String message = gson.toJson(requestModel);

    	hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
	    // Create a local HTTP context for this request
	    HttpContext localContext = new BasicHttpContext();
        String urlString = ApplicationSettings.Instance().getServerString() + "RequestEnableSystemStocktake/";
        SystemStocktakeRequestResponseListener mTaskListener = new SystemStocktakeRequestResponseListener();
        new NetworkComm(hc, localContext, mTaskListener, 0, message, urlString, "")
         .startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
   	
    }
    
    /**
     * Handles the enable-system-stocktake reply and decides what the status line says and whether
     * the button can be used.
     */
    public class SystemStocktakeRequestResponseListener implements NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int taskId, String response, Object data) {
			// Gson returns null for a null or empty body, which falls into the no-connection alert
			// below; the dialog is dismissed before any branch is taken.
			EnableSystemStocktakeResponseDataModel responseObj = gson.fromJson(response, EnableSystemStocktakeResponseDataModel.class);
	        mProgressDialog.dismiss();
			// if the webservice actually responded (we are connected), show the system stocktake status
			if (responseObj != null) {
		        // The cases, in order: a non-empty uploaded time shows "Uploaded: …" and the
		        // button stays disabled; otherwise a non-empty initialized time shows
		        // "Initialized: …" and enables it; otherwise the text shows "Stocktake not
		        // initialized". For example, uploaded "" and initialized "08:30" give an enabled
		        // button.
		        if (responseObj.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					if (!responseObj.SystemStocktakeUploadedTimeString.equals("")) {
						txtSystemStocktake.setText("Uploaded: " + responseObj.SystemStocktakeUploadedTimeString + ".  Loc: " + responseObj.LocDesc);
					} else {
						if (!responseObj.SystemStocktakeInitializedTimeString.equals("")) {
							txtSystemStocktake.setText("Initialized: " + responseObj.SystemStocktakeInitializedTimeString + ".  Loc: " + responseObj.LocDesc);
							CommonUtils.setEnabled(btnSystemStocktake, true);
						} else	{
							txtSystemStocktake.setText("Stocktake not initialized.  Loc: " + responseObj.LocDesc);							
						}
					}
               	// The text and button are shown in every SUCCESS case, even when the button stays
               	// disabled.
               	txtSystemStocktake.setVisibility(View.VISIBLE);
               	btnSystemStocktake.setVisibility(View.VISIBLE);
               	
		        } else {
	   				// For a non-SUCCESS status the server's message is shown, and the text and
	   				// button stay hidden.
	   				showAlert( responseObj.StatusMessage);
               }
			} else
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
		}
    }

}
