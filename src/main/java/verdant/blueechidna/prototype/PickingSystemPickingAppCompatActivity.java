/*
 * Supplies a base screen for the picking flow: it sets up scanner broadcast filters and a Gson
 * instance that reads status codes and dates, builds the options menu according to the configured
 * scanner type, and keeps the scanner icon in step with the application-wide connection flag.
 * Logout goes through a confirmation dialog. The positive click is routed through
 * doDialogPositiveClick to doConfirmLogout, which reloads the server address from preferences,
 * posts the user and installation ids, and hands the reply to LogoutResponseListener. The other
 * confirmation kinds reach empty protected hooks, so each does nothing unless a subclass defines
 * it.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.JsonDateDeserializer;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Views.ConfirmDialogFragment;

public class PickingSystemPickingAppCompatActivity extends AppCompatActivity
{
    /**
     * Request code passed to startActivityForResult when the preferences screen is opened from the
     * menu.
     */
    public static int PREFS_REQUEST_CODE = 123;

	protected static DialogFragment confirmFragment;

    /**
     * Null until onCreateOptionsMenu runs, which is why setScannerConnectedMenuItem checks it
     * before changing the icon.
     */
    protected MenuItem mnuScannerConnected = null;

	protected IntentFilter mFilterDataArrival;
    protected IntentFilter mFilterScannerArrival;
    protected IntentFilter mFilterErrorArrival;
	
	/**
	 * Static, so one progress dialog is shared by every instance of this class and its subclasses;
	 * doConfirmLogout uses it to tell whether a request is already in flight.
	 */
	protected static ProgressDialog mProgressDialog;

	protected User mUser;

	/**
	 * Only assigned in onCreate, so anything that serialises or parses before onCreate would find
	 * it null.
	 */
	protected Gson gson;

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Registers this screen as the current activity in the shared settings on every resume,
		// before the scanner icon is refreshed.
		ApplicationSettings.Instance().setCurrentActivity(this) ;
		
        // The icon is reset from the application-wide connection flag each time the screen comes
        // back to the foreground, not only when the menu is first built.
        if (ScannerSettingsApplication.getInstance().getDefaultScannerConnected())
        {
            CommonUtils.setScannerConnectedIcon(true);
        }
        else
        {
            CommonUtils.getInstance();
            CommonUtils.setScannerConnectedIcon(false);
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        mFilterDataArrival = new IntentFilter(ScannerSettingsApplication.NOTIFY_DATA_ARRIVAL) ;
        mFilterScannerArrival = new IntentFilter(ScannerSettingsApplication.NOTIFY_SCANNER_ARRIVAL) ;
        mFilterErrorArrival = new IntentFilter(ScannerSettingsApplication.NOTIFY_ERROR_MESSAGE) ;

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Status values arrive as integers and are mapped through findByAbbr by the deserializer
        // registered here; dates get their own deserializer.
        gsonBuilder.registerTypeAdapter(BaseResponseDataModel.OrderResponseStatusEnum.class, new PickingSystemPickingFragmentActivity.ObjectTypeDeserializer());
        gsonBuilder.registerTypeAdapter(Date.class, new JsonDateDeserializer());
        gson = gsonBuilder.create();

        // Keeps the soft keyboard hidden when the window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

    /**
     * Shown whenever the logout reply is missing or cannot be parsed.
     */
    protected final String connError = "There does not appear to be a Wi-Fi connection.  Please try again.";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // This base class always hides the preferences and change-bin-location items.
        MenuItem mnuPrefs = menu.findItem(R.id.action_preferences) ;
        mnuPrefs.setVisible(false);

        MenuItem mnuReconnectScanner = menu.findItem(R.id.action_reconnect_scanner) ;

        // Reconnect is offered only when a Bluetooth scanner preference exists and the device is
        // not set up as a PM60.
        if (CommonUtils.getBluetoothScannerPreference(this) == null || CommonUtils.getIsPM60ScannerPreference(this))
            mnuReconnectScanner.setVisible(false);
        else
            mnuReconnectScanner.setVisible(true);

        MenuItem mnuChangeBinLoc = menu.findItem(R.id.action_changebinlocation);
        mnuChangeBinLoc.setVisible(false);

        mnuScannerConnected = menu.findItem(R.id.action_scanner_connected);

        // The connected icon is hidden for PM60, PM80 and Zebra scanner settings.
        if (CommonUtils.getIsPM60ScannerPreference(getApplicationContext()) || CommonUtils.getIsPM80ScannerPreference(getApplicationContext())
                || CommonUtils.getIsZebraScannerPreference(getApplicationContext()))
            mnuScannerConnected.setVisible(false);

        if (ScannerSettingsApplication.getInstance().getDefaultScannerConnected())
        {
            CommonUtils.setScannerConnectedIcon(true);
        }
        else
        {
            CommonUtils.getInstance();
            CommonUtils.setScannerConnectedIcon(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; any other item is passed to the superclass, and its result is
        // returned.
        boolean bRet = true;

        switch (item.getItemId()) {
            case R.id.action_preferences:
                // Launch Preference activity
                Intent i = new Intent(this, PrefsActivity.class);
                startActivityForResult(i, PREFS_REQUEST_CODE);
                break;

            case R.id.action_logout:
                logout();
                break;

            case R.id.action_reconnect_scanner:
                reconnectScanner();
                break;

            default:
                bRet = super.onOptionsItemSelected(item);
        }

        return bRet;
    }

    public void setScannerConnectedMenuItem(boolean bConnected)
    {
        if (mnuScannerConnected != null)
        {
            if (bConnected)
                mnuScannerConnected.setIcon(R.drawable._barcode_scanner_icon);
            else
                mnuScannerConnected.setIcon(R.drawable._barcode_scanner_cross_icon);
        }
    }

    public void reconnectScanner()
    {
        // Only starts the non-socket scanners when the flag says nothing is connected; otherwise
        // the user just sees a message.
        if (ScannerSettingsApplication.getInstance().getDefaultScannerConnected())
        {
            showAlert("The scanner is already connected or connecting.");
        }
        else
        {
            ScannerSettingsApplication.getInstance().onCreateNonSocketScanners();
        }
    }

    protected void logout()
    {
        String title = "Are you sure you want to logout?";

        // Logout runs only after confirmation: a positive click with CONFIRM_LOGOUT reaches
        // doConfirmLogout through doDialogPositiveClick.
        DialogFragment newFragment = ConfirmDialogFragment.newInstance(BaseFragmentActivity.DialogEnum.CONFIRM_LOGOUT, title);
        newFragment.show(getSupportFragmentManager(), "dialog");
    }

    private void doConfirmLogout()
    {
        // Re-reads the server address from preferences first, so the logout URL uses whatever
        // settings are current at that moment.
        initWebServiceAddress();

        // Skips the request while the shared progress dialog is showing, so repeated confirmations
        // cannot send a second logout.
        if (mProgressDialog == null || !mProgressDialog.isShowing())
        {
            mProgressDialog = ProgressDialog.show(this, "Please wait...", "Logging out...", true);

            // mUser must already be set here, because its UserId goes into the request together
            // with the installation id.
            BaseRequestDataModel requestDataModel = new BaseRequestDataModel(
                    mUser.UserId,
                    Installation.id(getApplicationContext()));

            String postParamString = gson.toJson(requestDataModel);

            hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
            BasicHttpContext localContext = new BasicHttpContext();
            String url = ApplicationSettings.Instance().getServerString() + "RequestLogout/";
            NetworkComm.TaskResponseListener listener = new LogoutResponseListener(this);
            // Task identifier 0 and an empty tag are passed; the listener ignores both.
            NetworkComm task = new NetworkComm(hc, localContext, listener, 0, postParamString, url, "");
            // The request is cut off after the configured server response timeout.
            int responseTimeout = ConfigSettingsManager.getInstance().getServerResponseTimeout();
            task.startWithTimeLimit(responseTimeout);
        }
    }

    /**
     * Holds the application-wide HTTP client fetched for the current logout request.
     */
    private DefaultHttpClient hc;

    /**
     * A non-static inner class, so it can use the outer activity's gson, progress dialog,
     * showAlert and finish; the constructor ignores its context.
     */
    public class LogoutResponseListener implements NetworkComm.TaskResponseListener
    {
        public LogoutResponseListener(Context context)
        {
        }

        @Override
        public void onTaskResponse(int TaskIdentifyer, String jsonResponse, Object tag)
        {
            BaseResponseDataModel responseObj = null;

            // Parse failures are caught, which leaves responseObj null and ends in the connection
            // error message below.
            try
            {
                responseObj = gson.fromJson(jsonResponse, BaseResponseDataModel.class);
            }
            catch (Exception e)
            {

            }

            // The progress dialog is dismissed on every outcome, before any message appears.
            mProgressDialog.dismiss();

            if (responseObj != null)
            {
                // On success the logged-in user is cleared in the application data and this
                // activity finishes; any other status shows the server's StatusMessage.
                if (responseObj.Status ==  BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
                {
                    showAlert("You have successfully logged out of Blue Echidna");

                    ((ScannerSettingsApplication) getApplicationContext()).getAppData().setLoggedInUser(null);

                    finish();
                }
                else
                    showAlert(responseObj.StatusMessage);
            }
            else
                showAlert(connError);
        }
    }

    /**
     * Reads the status as a JSON integer and looks up the enum with findByAbbr; for example, a
     * value of 1 becomes findByAbbr(1). A non-numeric element makes getAsInt throw during parsing.
     */
    protected static class ObjectTypeDeserializer implements JsonDeserializer<BaseResponseDataModel.OrderResponseStatusEnum> {
        @Override
        public BaseResponseDataModel.OrderResponseStatusEnum deserialize(
                final JsonElement json,
                final Type typeOfT,
                final JsonDeserializationContext ctx) throws JsonParseException {
            final int typeInt = json.getAsInt();
            return BaseResponseDataModel.OrderResponseStatusEnum.findByAbbr(typeInt);
        }
    }
	
	protected void initWebServiceAddress()
	{
		// Initialize Web Service address from the preferences.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Every missing preference defaults to "Undefined", and each Wi-Fi flag defaults to true.
		String companyName = settings.getString("pref_picking_system_company_name", "Undefined");
		String serverAddr = settings.getString("pref_picking_system_web_services_ip", "Undefined");
		String port = settings.getString("pref_picking_system_web_services_port", "Undefined");
		boolean bWiFi1 = settings.getBoolean("pref_picking_system_web_services_wifi", true);
		
		ApplicationSettings.Instance().setServerString(companyName, String.format("%s:%s/", serverAddr, port), bWiFi1);
		
		String companyName2 = settings.getString("pref_picking_system_company_name_2", "Undefined");
		String serverAddr2 = settings.getString("pref_picking_system_web_services_ip_2", "Undefined");
		String port2 = settings.getString("pref_picking_system_web_services_port_2", "Undefined");
		boolean bWiFi2 = settings.getBoolean("pref_picking_system_web_services_wifi2", true);
		
		// The second server is read from the preference keys ending in _2 (its Wi-Fi key ends in
		// wifi2) and stored separately through setServerString2.
		ApplicationSettings.Instance().setServerString2(companyName2, String.format("%s:%s/", serverAddr2, port2), bWiFi2);
	}
	
	protected void sendOrderBackToOffice()
	{
        Intent sendOrderBackToOfficeIntent = new Intent(this, SendOrderBackToOfficeActivity.class);

        // Passes the current user as an extra to the send-back screen; this requires User to be an
        // intent-compatible type.
        sendOrderBackToOfficeIntent.putExtra("user", mUser);

        startActivity(sendOrderBackToOfficeIntent);
	}

	public enum SoundEnum
	{
		PICK_SUCCESS,
		PICK_ERROR,
		PICK_ALL_DONE,
		ATTENTION,
	}
	
	public User getUser_2()
	{
		return mUser;
	}

    public void showAlert(String message) {

        LayoutInflater inflater = getLayoutInflater();
        // Inflates the custom toast layout, using the toast_layout_root view in this activity as
        // the parent when one is present.
        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.toast_text);
        text.setText(message);

        Toast toast = new Toast(getApplicationContext());
        // Centred vertically with no offset and shown for the long duration.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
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
        CONFIRM_IGNORE_WORKS_ORDER,
    }

    /**
     * Sends a confirmed dialog to its handler by constant. The reset-pick case always passes false
     * for bReverseOrder, and any constant without a case is ignored.
     */
    public void doDialogPositiveClick(PickingSystemPickingFragmentActivity.DialogEnum dialogEnum, String userText) {
        switch (dialogEnum)
        {
            case CONFIRM_OUT_OF_STOCK:
                doOutOfStockPositiveClick();
                break;

            case CONFIRM_PICK_NOT_WHOLE_QUANTITY:
                doConfirmPickNotWholeQuantityPositiveClick(userText);
                break;

            case CONFIRM_INACTIVE:
                doConfirmInactivePositiveClick(userText);
                break;

            case CONFIRM_TAKE_OVER_ORDER:
                doConfirmTakeOverOrder();
                break;

            case CONFIRM_SEND_ORDER_BACK_TO_OFFICE:
                doConfirmSendBackToOffice();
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

            case CONFIRM_IGNORE_WORKS_ORDER:
                doConfirmIgnoreWorksOrder();
                break;

            default:
                break;
        }
    }

    /**
     * This hook and the ones below are empty here, so confirming these dialogs has no effect
     * unless a subclass overrides the matching method.
     */
    protected void doOutOfStockPositiveClick()
    {

    }

    protected void doConfirmPickNotWholeQuantityPositiveClick(String userNote)
    {

    }

    protected void doConfirmInactivePositiveClick(String userNote)
    {

    }

    protected void doConfirmTakeOverOrder()
    {

    }

    protected void doConfirmSendBackToOffice()
    {

    }

    protected void doConfirmIgnoreWorksOrder()
    {

    }

    protected void doConfirmPausePicking()
    {

    }

    protected void doConfirmStopPicking()
    {

    }

    protected void doConfirmResetPick(boolean bReverseOrder)
    {

    }

}
