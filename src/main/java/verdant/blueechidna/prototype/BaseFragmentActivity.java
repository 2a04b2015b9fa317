/*
 * Base activity for the app's screens. onCreate builds a Gson with adapters for the response
 * status enum, dates and the multibin order type, and reads the logged-in User passed as the
 * "user" extra. The options menu keeps its scanner-status item so the icon can be switched later.
 * Menu choices go to preferences, scanner reconnect, about and logout. Confirmation dialogs report
 * back through doDialogPositiveClick, which calls hook methods that are empty here. Logout is
 * handled here: it calls initWebServiceAddress, shows the shared progress dialog and passes the
 * server reply to LogoutResponseListener, while coloured toasts report outcomes.
 */
package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.impl.client.DefaultHttpClient;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.JsonDateDeserializer;
import verdant.blueechidna.prototype.Utility.MultibinOrderTypeEnum;
import verdant.blueechidna.prototype.Utility.MultibinOrderTypeEnumDeserializer;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.WebServiceAPI;
import verdant.blueechidna.prototype.Views.ConfirmDialogFragment;

public class BaseFragmentActivity extends FragmentActivity {
	
	/**
	 * Request code that showPreferences passes to startActivityForResult, so a result handler can
	 * recognise the preferences screen's result. It is a non-final static, so any code can change
	 * it.
	 */
	public static int PREFS_REQUEST_CODE = 123;
	
	/**
	 * Shown through showAlert by the stock image listener when no usable reply could be parsed.
	 */
	public static final String connError = "There does not appear to be a Wi-Fi connection.  Please try again.";

	public static final String responseError = "The server response could not be read.  Please try again.";
	
	/**
	 * Set once in onCreate and null before that, so any parsing must happen after onCreate has
	 * run.
	 */
	protected Gson gson;
	
	/**
	 * Holds the last toast shown, so showToastMessage can cancel it before it shows the next one.
	 */
	private Toast mToast;

	protected static DialogFragment confirmFragment;
	/**
	 * Static, so every instance of this class and its subclasses shares one progress dialog.
	 * doConfirmLogout treats a showing dialog as a logout still in progress.
	 */
	protected static ProgressDialog mProgressDialog;
	
	/**
	 * Filled from the "user" extra in onCreate. It stays null when the extra is missing or is not
	 * a User, and it is passed to WebServiceAPI when logging out.
	 */
	protected User mUser;
	private DefaultHttpClient httpClient;
	
	/**
	 * Captured in onCreateOptionsMenu and null until the menu exists, which is why
	 * setScannerConnectedMenuItem checks it.
	 */
	protected MenuItem mnuScannerConnected = null;
	
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    }  
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume(){
        super.onResume();
        // Each return to the foreground registers this screen as current in the global settings,
        // then syncs the scanner icon with the default scanner's connected state.
        ApplicationSettings.Instance().setCurrentActivity(this);
        if(ScannerSettingsApplication.getInstance().getDefaultScannerConnected()) {
        	CommonUtils.setScannerConnectedIcon(true);
        } else {
        	CommonUtils.getInstance().setScannerConnectedIcon(false);
        }
    } 
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    GsonBuilder gsonBuilder = new GsonBuilder();
	    // Status codes arrive as integers, so they need the custom deserializer; dates and the
	    // multibin order type have their own adapters.
	    gsonBuilder.registerTypeAdapter(BaseResponseDataModel.OrderResponseStatusEnum.class, new ObjectTypeDeserializer());
	    gsonBuilder.registerTypeAdapter(Date.class, new JsonDateDeserializer());
	    gsonBuilder.registerTypeAdapter(MultibinOrderTypeEnum.class, new MultibinOrderTypeEnumDeserializer());
        gson = gsonBuilder.create();	    
        
	    // Get Bundle Object
	    Intent i1 = getIntent();
	    // Only a User stored under "user" is taken; any other value, or a missing intent or
	    // extras, leaves mUser null.
	    if(i1 != null)
	    {
	    	Bundle bundle = i1.getExtras();
		    if (bundle != null)
		    {
		    	if(bundle.containsKey("user"))
		    	{
		    		Serializable test = bundle.getSerializable("user");
		    		if(test !=null && test instanceof User )
		        	{
		        		this.mUser = (User)test;
		        	}
		    	}
		    }
	    }
	    // Stops the on-screen keyboard from opening on its own when this window gets focus.
	    this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Turns the numeric status code in a server reply into OrderResponseStatusEnum via findByAbbr;
	 * for example, a JSON value of 1 becomes findByAbbr(1). The element must hold a number.
	 */
	protected static class ObjectTypeDeserializer implements JsonDeserializer<BaseResponseDataModel.OrderResponseStatusEnum> {
		@Override
		public BaseResponseDataModel.OrderResponseStatusEnum deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			return BaseResponseDataModel.OrderResponseStatusEnum.findByAbbr(json.getAsInt());
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		// The preferences item is hidden here, so its case in onOptionsItemSelected only runs if
		// other code makes the item visible again.
		menu.findItem(R.id.action_preferences).setVisible(false);
		MenuItem mnuReconnectScanner = menu.findItem(R.id.action_reconnect_scanner);
		// Reconnect is offered only when a Bluetooth scanner preference is set and the device is
		// not configured as a PM60.
		if(CommonUtils.getBluetoothScannerPreference(this) != null && !CommonUtils.getIsPM60ScannerPreference(this)) {
			mnuReconnectScanner.setVisible(true);
		} else {
			mnuReconnectScanner.setVisible(false);
		}
		
		MenuItem mnuChangeBinLocation = menu.findItem(R.id.action_changebinlocation);
		mnuChangeBinLocation.setVisible(false);
		
		// we don't need the Menu item for connection status if  using an in-built scanner
		mnuScannerConnected = menu.findItem(R.id.action_scanner_connected);
		// With a built-in PM60, PM80 or Zebra scanner the status item is hidden. The reference is
		// still kept, so later icon updates change an item that is not shown.
		if (CommonUtils.getIsPM60ScannerPreference(this.getApplicationContext()) || CommonUtils.getIsPM80ScannerPreference(this.getApplicationContext()) || CommonUtils.getIsZebraScannerPreference(this.getApplicationContext()))
		{
			mnuScannerConnected.setVisible(false);
		}
		
		if(ScannerSettingsApplication.getInstance().getDefaultScannerConnected()) {
			CommonUtils.setScannerConnectedIcon(true);
		} else {
			CommonUtils.getInstance().setScannerConnectedIcon(false);
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The status icon and the reconnect item both lead to reconnectScanner. Handled items
		// return true, and any other item goes to the superclass.
		switch (item.getItemId()) {
		    case R.id.action_preferences:
			    this.showPreferences();
			    break;
		    case R.id.action_scanner_connected:
			    this.reconnectScanner();
			    break;
		    case R.id.action_reconnect_scanner:
			    this.reconnectScanner();
			    break;
			case R.id.action_about:
				AboutDialog aboutDialog = new AboutDialog();
				aboutDialog.show(getFragmentManager(), "AboutDialog");
				break;
			case R.id.action_logout:
				logout();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	/**
	 * Swaps the status icon between the connected and crossed-out scanner images. It does nothing
	 * until onCreateOptionsMenu has stored the item.
	 */
	public void setScannerConnectedMenuItem(boolean connected) {
		if(mnuScannerConnected != null) {
			if(connected) {
				mnuScannerConnected.setIcon(R.drawable._barcode_scanner_icon);
			} else {
				mnuScannerConnected.setIcon(R.drawable._barcode_scanner_cross_icon);
			}
		}
	}
	
	public void reconnectScanner() {
		// If the default scanner reports connected or connecting, the user only gets a warning;
		// otherwise the application is asked to start its non-socket scanners again.
		if(ScannerSettingsApplication.getInstance().getDefaultScannerConnected()) {
			showAlert("The scanner is already connected or connecting.");
		} else {
			ScannerSettingsApplication.getInstance().onCreateNonSocketScanners();
		}
	}

	protected void logout()
	{
		// The confirm dialog carries CONFIRM_LOGOUT. A positive answer comes back through
		// doDialogPositiveClick, which calls doConfirmLogout.
		ConfirmDialogFragment logoutFragment = ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_LOGOUT,"Are you sure you want to logout?");
		logoutFragment.show(getSupportFragmentManager(), "dialog");
	}
	
	private void doConfirmLogout()
	{
		// Server addresses are refreshed from preferences first, so the logout request goes to the
		// server currently configured.
		initWebServiceAddress();
		// a logout is already in progress
		if (mProgressDialog != null && mProgressDialog.isShowing()) 
		{
			return;
		}
		mProgressDialog	= ProgressDialog.show(this, "Please wait...", "Logging out...", true);
		
		WebServiceAPI webService = new WebServiceAPI(mUser, this.gson);
		webService.RequestLogout(new LogoutResponseListener(this));		
	}	
	
	/**
	 * Handles the server's logout reply. On a parsed SUCCESS it clears the stored user and returns
	 * to login; on any other outcome it asks whether to log out locally anyway.
	 */
	public class LogoutResponseListener implements NetworkComm.TaskResponseListener {
		
		public LogoutResponseListener(Context context)
		{
			// we aren't currently doing anything from here
    	}
    	
    	@Override
    	public void onTaskResponse(int taskId, String responseData,
    			Object callbackObject) {
			
    		// Dismissed first, so the dialog closes whatever the outcome.
    		mProgressDialog.dismiss();
    		
			BaseResponseDataModel dataModel = null;
			// An unparseable reply is swallowed and leaves dataModel null, which falls through to
			// the Wi-Fi message below.
			try
			{
				dataModel = gson.fromJson(responseData, BaseResponseDataModel.class);
			}
			catch(Exception e)
			{
			}
			
			// This default is used only when nothing was parsed; a parsed reply that is not
			// SUCCESS replaces it with the server's StatusMessage.
			String errorMsg = "There does not appear to be a Wi-Fi connection.";
			boolean logOutLocalOnly = false;		
			if(dataModel != null)
			{
				if (dataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS )
				{
					showSuccess("You have successfully logged out of Blue Echidna");	
					ScannerSettingsApplication settings = ((ScannerSettingsApplication)getApplicationContext());
					settings.getAppData().setLoggedInUser(null);					
					returnToLogin();
					errorMsg="";
					// Set to true here, this marks the logout as finished, so the local-logout
					// prompt below is skipped.
					logOutLocalOnly = true;
				}
				else
				{
					errorMsg = dataModel.StatusMessage;
				}
			}
			
			if(!logOutLocalOnly)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseFragmentActivity.this);
				// Yes clears the stored user and returns to login without another server call. No
				// only closes the dialog, so the user stays logged in on this device.
				builder.setMessage(errorMsg + "\r\n\r\nLogout locally anyway?");
				builder.setCancelable(true);
				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ScannerSettingsApplication settings = ((ScannerSettingsApplication)getApplicationContext());
						settings.getAppData().setLoggedInUser(null);						
						returnToLogin();
					}
				});
	
				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.show();
			}
		}
	}    

	/**
	 * Closes this screen and every screen between it and the login screen, which comes back to front.
	 */
	private void returnToLogin()
	{
		startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		finish();
	}

	/**
	 * Moves the older separate IP and port preferences of the first two servers into one
	 * full-address preference each. It then passes company name, address and Wi-Fi flag for all
	 * three servers to ApplicationSettings. The third server's full address is used exactly as
	 * stored, with no conversion.
	 */
	protected void initWebServiceAddress()
	{
		// get the picking system web services address preference, or it's default value
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String companyName1 = prefs.getString("pref_picking_system_company_name", "Undefined");
		String webServiceAddress1 = prefs.getString("pref_picking_system_web_services_ip", "");		
		final String webServicePort = prefs.getString("pref_picking_system_web_services_port", "");
		boolean wifi1 = prefs.getBoolean("pref_picking_system_web_services_wifi", true);
				
		String companyName2 = prefs.getString("pref_picking_system_company_name_2", "Undefined");
		String companyName3 = prefs.getString("pref_picking_system_company_name_3", "Undefined");
		
		String webServiceAddress2 = prefs.getString("pref_picking_system_web_services_ip_2", "");
		final String webServicePort2 = prefs.getString("pref_picking_system_web_services_port_2", "");
		boolean wifi2 = prefs.getBoolean("pref_picking_system_web_services_wifi2", true);
		boolean wifi3 = prefs.getBoolean("pref_picking_system_web_services_wifi3", true);
		
		
		String fulladdress1 = prefs.getString("pref_picking_system_web_services_fulladdress", "Undefined");
		String fulladdress2 = prefs.getString("pref_picking_system_web_services_fulladdress_2", "Undefined");
		String fulladdress3 = prefs.getString("pref_picking_system_web_services_fulladdress_3", "Undefined");
		
		// The == check is true when the key is absent, because getString then returns the very
		// default literal passed in. Once the full address has been saved, this branch is skipped
		// on later calls.
		if(fulladdress1 == "Undefined")
		{
			// With no port stored, the address is saved unchanged, possibly as the empty default.
			if(webServicePort != null && !TextUtils.isEmpty(webServicePort))
			{
				int numColons = StringUtils.countMatches(webServiceAddress1, ":");
				if(numColons == 2) {
					// ip address already includes https:// and port
					// do nothing
				} else if(numColons == 1) {
					if(webServiceAddress1.contains("http")) {
						// ip address already includes https://
						webServiceAddress1 = String.format("%s:%s/",webServiceAddress1, webServicePort);
					}
					// otherwise the ip address already includes the port
				} else {
					// no http or port, include both
					webServiceAddress1 = String.format("%s:%s/",webServiceAddress1, webServicePort);
				}
			}			
			// Putting null for a key removes it from SharedPreferences, so the old ip and port
			// entries are dropped. apply writes asynchronously, so the local variable is also
			// updated for the calls below.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("pref_picking_system_web_services_port", null);
			editor.putString("pref_picking_system_web_services_ip", null);
			editor.putString("pref_picking_system_web_services_fulladdress", webServiceAddress1);			
			editor.apply();
			fulladdress1=webServiceAddress1;
		}
		// Same conversion for the second server, using its own _2 ip and port keys.
		if(fulladdress2 == "Undefined")
		{
			if(webServicePort2 != null && !TextUtils.isEmpty(webServicePort2))
			{
				int numColons = StringUtils.countMatches(webServiceAddress2, ":");
				if(numColons == 2) {
					// ip address already includes https:// and port
					// do nothing
				} else if(numColons == 1) {
					if(webServiceAddress2.contains("http")) {
						// ip address already includes https://
						webServiceAddress2 = String.format("%s:%s/",webServiceAddress2, webServicePort2);
					}
					// otherwise the ip address already includes the port
				} else {
					// no http or port, include both
					webServiceAddress2 = String.format("%s:%s/",webServiceAddress2, webServicePort2);
				}
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("pref_picking_system_web_services_port_2", null);
			editor.putString("pref_picking_system_web_services_ip_2", null);
			editor.putString("pref_picking_system_web_services_fulladdress_2", webServiceAddress2);
			editor.apply();
			fulladdress2 = webServiceAddress2;
		}
				
		// Company names default to "Undefined" and the Wi-Fi flags default to true when they are
		// not set.
		ApplicationSettings.Instance().setServerString
		(
			companyName1, 
			fulladdress1, 
			wifi1
		);
		
		ApplicationSettings.Instance().setServerString2
		(
			companyName2, 
			fulladdress2, 
			wifi2
		);
		
		ApplicationSettings.Instance().setServerString3
		(
			companyName3, 
			fulladdress3, 
			wifi3
		);

	}

	public User getUser_2()
	{
		return this.mUser;
	}
	
	public enum DialogEnum
	{
		CONFIRM_OUT_OF_STOCK,
		CONFIRM_PICK_NOT_WHOLE_QUANTITY,
		CONFIRM_INACTIVE,
		CONFIRM_TAKE_OVER_ORDER,
		CONFIRM_NOTES,
		CONFIRM_SEND_ORDER_BACK_TO_OFFICE,
		CONFIRM_LOGOUT,
		CONFIRM_PAUSE_PICKING,
		CONFIRM_STOP_PICKING,
		CONFIRM_RESET_PICK,
		CONFIRM_RESET_ALL_PICKS,
		CONFIRM_IGNORE_WORKS_ORDER,
		CONFIRM_NOT_DELIVERED,
		CONFIRM_BACKORDER_YES,
		CONFIRM_BACKORDER_NO,		
		CONFIRM_CANCEL_STOCK_MANAGEMENT_EDITS,
		CONFIRM_REMOVE_DA_TRANSFER_LINE
	}
	
    /**
     * Routes a confirmed dialog to its hook. BACKORDER_YES reuses the out-of-stock action and
     * BACKORDER_NO reuses the not-delivered one. The RESET cases pass false or true as isReplen.
     * Notes reach only the not-whole-quantity and inactive hooks, and CONFIRM_NOTES does nothing.
     */
    public void doDialogPositiveClick(DialogEnum dialogType,String notes)
    {
    	switch(dialogType)
    	{
    		case CONFIRM_OUT_OF_STOCK:
    			doOutOfStockPositiveClick();
    			break;
    		case CONFIRM_PICK_NOT_WHOLE_QUANTITY:
    			doConfirmPickNotWholeQuantityPositiveClick(notes);
    			break;
    		case CONFIRM_INACTIVE:
    			doConfirmInactivePositiveClick(notes);
    			break;
    		case CONFIRM_TAKE_OVER_ORDER:
    			doConfirmTakeOverOrder();
    			break;
    		case CONFIRM_SEND_ORDER_BACK_TO_OFFICE:
    			doSendBackToOfficeWithReason();
    			break;
    		case CONFIRM_LOGOUT:
    			doConfirmLogout();
    			break;
    		case CONFIRM_PAUSE_PICKING:
    			doConfirmPausePicking();
    			break;    			
    		case CONFIRM_STOP_PICKING:
    			doConfirmStopPicking();
    			break;
    		case CONFIRM_RESET_PICK:
    			doConfirmResetPick(false);
    			break;
    		case CONFIRM_RESET_ALL_PICKS:
    			doConfirmResetPick(true);
    			break;
    		case CONFIRM_IGNORE_WORKS_ORDER:
    			doConfirmIgnoreWorksOrder();
    			break;
    		case CONFIRM_NOT_DELIVERED:
    			doNotDeliveredPositiveClick();
    			break;
    		case CONFIRM_BACKORDER_YES:
    			doOutOfStockPositiveClick();
    			break;
    		case CONFIRM_BACKORDER_NO:
    			doNotDeliveredPositiveClick();
    			break;
    		case CONFIRM_CANCEL_STOCK_MANAGEMENT_EDITS:
    			doConfirmCancelStockManagementEdits();
    			break;
    		case CONFIRM_REMOVE_DA_TRANSFER_LINE:
    			doConfirmRemoveDATransferRequestLine();
    			break;
    		case CONFIRM_NOTES:
    		default:
    			break;
    	}
    }
    
    /**
     * These hooks are empty here, so a confirmed dialog has no effect unless a subclass overrides
     * the matching method.
     */
    protected void doConfirmRemoveDATransferRequestLine() {		
	}
    
    protected void doConfirmCancelStockManagementEdits() {		
	}
	
    protected void doConfirmPausePicking()
    {
    	
    }
    	
    protected void doConfirmStopPicking()
    {
    	
    }
    
    protected void doConfirmTakeOverOrder()
    {
    	
    }
    
    protected void doConfirmIgnoreWorksOrder()
    {
    	
    }
 
    /**
     * Receives true from CONFIRM_RESET_ALL_PICKS and false from CONFIRM_RESET_PICK.
     */
    protected void doConfirmResetPick(boolean isReplen)
    {
    	
    }
    
    protected void doConfirmPickNotWholeQuantityPositiveClick(String notes)
    {
    	
    }
    
    protected void doOutOfStockPositiveClick()
    {
    	
    }

    protected void doNotDeliveredPositiveClick()
    {
    	
    }
    
    protected void doConfirmInactivePositiveClick(String notes)
    {
    	
    }
    
    public void doSendBackToOfficeWithReason()
    {
		// When reasons are disabled in the configuration, the method goes straight on with empty
		// notes. Otherwise it asks for single-line text: OK passes that text on, and Cancel ends
		// without calling doConfirmSendBackToOffice.
		if(ConfigSettingsManager.getInstance().getSendBackToOfficeReasonDisabled()) 
    	{
			doConfirmSendBackToOffice("");
    	}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Reason");

			// Set up the input
			final EditText input = new EditText(this);
			// Specify the type of input expected: plain text
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			builder.setView(input);

			// Set up the buttons
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        doConfirmSendBackToOffice(input.getText().toString());
			    }
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        dialog.cancel();
			    }
			});

			builder.show();
    	}
    }
    
    /**
     * Receives the typed reason, or an empty string when reasons are disabled.
     */
    protected void doConfirmSendBackToOffice(String notes)
    {
    	
    }
    
    
	/**
	 * Application global settings
	 */
	public void showPreferences()
	{
		this.startActivityForResult(new Intent(this, PrefsActivity.class), PREFS_REQUEST_CODE);
	}    
    
	/****Toast****/
	private void showToastMessage(String message, int textColor)
	{
		// The previous toast is cancelled, so a new message replaces it instead of waiting behind
		// a long toast.
		if(mToast != null)
		{
			mToast.cancel();
			mToast = null;
		}

		LayoutInflater inflater = getLayoutInflater();
        // Uses a custom layout so each kind of message can set its own text colour, centred
        // vertically on screen.
        View layout = inflater.inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.toast_text);
        text.setText(message);
        text.setTextColor(textColor);

        mToast = new Toast(getApplicationContext());
        mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        mToast.setDuration(Toast.LENGTH_LONG);        
        mToast.setView(layout);
        mToast.show();
	}
	
	/**
	 * Alerts are red, successes green and information white; all three go through the same toast
	 * path.
	 */
	public void showAlert(String message)
	{
		showToastMessage(message, Color.RED);
	}

	public void showSuccess(String message)
	{		
		showToastMessage(message, Color.GREEN);
	}		
	
	public void showInformation(String message)
	{		
		showToastMessage(message, Color.WHITE);
	}	
	
    public enum SoundEnum
    {
    	PICK_SUCCESS,
    	PICK_ERROR,
    	PICK_ALL_DONE,
    	ATTENTION,
    }
	    
	public Gson getGson()
	{
		return this.gson;		
	}
    
	/**
	 * Returns the shared static dialog, which is null until a logout has been started.
	 */
	public ProgressDialog getProgressDialog()
	{
		return mProgressDialog;
	}
	
	public ApplicationData getAppData()
	{
		// Casts the application context to ScannerSettingsApplication, so the app's Application
		// class must be of that type.
		return (((ScannerSettingsApplication)getApplicationContext()).getAppData());
	}
}
