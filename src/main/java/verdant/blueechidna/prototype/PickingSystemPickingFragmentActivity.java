/*
 * Serves as a base screen for the picking workflow. onCreate builds the shared Gson parser and the
 * scanner broadcast filters, the menu code sets up the scanner icon, and two methods show styled
 * toasts. Logout happens in two steps: logout only shows a confirmation, and doDialogPositiveClick
 * routes CONFIRM_LOGOUT to doConfirmLogout. That method reloads the server address from
 * preferences, posts the request through NetworkComm and hands the reply to
 * LogoutResponseListener. Other confirmations go to empty hook methods that subclasses override.
 * The static progress dialog is shared by every instance and subclass, and it also keeps a second
 * request from starting while one is pending.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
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
import verdant.blueechidna.prototype.Utility.MultibinOrderTypeEnum;
import verdant.blueechidna.prototype.Utility.MultibinOrderTypeEnumDeserializer;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Views.ConfirmDialogFragment;

public class PickingSystemPickingFragmentActivity extends FragmentActivity {



    /**
     * Shown by the response listeners whenever the reply can't be parsed into a response object,
     * whatever the real cause was.
     */
    protected final String connError = "There does not appear to be a Wi-Fi connection.  Please try again.";
    /**
     * Static, so one dialog is shared by all instances of this class and its subclasses. Request
     * methods check isShowing on it before sending, and response listeners dismiss it.
     */
    protected static ProgressDialog mProgressDialog;
    protected static DialogFragment confirmFragment;
    private DefaultHttpClient hc;
    public static enum SoundEnum{ PICK_SUCCESS, PICK_ERROR, PICK_ALL_DONE, ATTENTION };
    public static int PREFS_REQUEST_CODE=123;
    /**
     * Confirmation kinds that doDialogPositiveClick dispatches on. CONFIRM_NOTES has no case
     * there, so a positive answer for it does nothing in this class.
     */
    public static enum DialogEnum{ CONFIRM_OUT_OF_STOCK, CONFIRM_PICK_NOT_WHOLE_QUANTITY, CONFIRM_INACTIVE, CONFIRM_TAKE_OVER_ORDER, CONFIRM_NOTES,
        CONFIRM_SEND_ORDER_BACK_TO_OFFICE, CONFIRM_LOGOUT, CONFIRM_PAUSE_PICKING, CONFIRM_STOP_PICKING,
        CONFIRM_RESET_PICK, CONFIRM_RESET_ALL_PICKS, CONFIRM_IGNORE_WORKS_ORDER, CONFIRM_NOT_DELIVERED };
    /**
     * Sent as the user id in the logout request and passed on to SendOrderBackToOfficeActivity. It
     * is not set in this class, so it must be assigned before doConfirmLogout or
     * sendOrderBackToOffice runs.
     */
    protected User mUser;
    /**
     * Created in onCreate. Subclasses register their receivers against these filters, so the
     * filters are null until super.onCreate has run.
     */
    protected IntentFilter mFilterDataArrival ;
    protected IntentFilter mFilterScannerArrival ;
    protected IntentFilter mFilterErrorArrival;
    /**
     * Built in onCreate with custom adapters. Both response listeners parse replies with it, so it
     * must exist before any request is sent.
     */
    protected Gson gson;

    /**
     * Kept from onCreateOptionsMenu so setScannerConnectedMenuItem can change its icon later. It
     * stays null until the menu is first created.
     */
    protected MenuItem mnuScannerConnected = null;

    /**
     * Holds the last toast so showAlert and showInformation can cancel it first. A new message
     * then replaces the old one at once instead of waiting behind it.
     */
    private Toast mToast;



    @Override
    protected void onDestroy() { super.onDestroy(); }
    @Override
    protected void onPause() { super.onPause(); }
    @Override
    protected void onResume() {
        // Records this activity as the current one in ApplicationSettings. It then sets the
        // scanner icon to match whether the default scanner is connected, so the icon is right
        // after returning from another screen.
        super.onResume();

        ApplicationSettings.Instance().setCurrentActivity(PickingSystemPickingFragmentActivity.this);

        if(ScannerSettingsApplication.getInstance().getDefaultScannerConnected())
        {
            CommonUtils.setScannerConnectedIcon(true);
        }
        else
        {
            CommonUtils.getInstance().setScannerConnectedIcon(false);
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // One filter per scanner broadcast action: decoded data, scanner arrival and error
        // message.
        mFilterDataArrival = new IntentFilter (ScannerSettingsApplication.NOTIFY_DATA_ARRIVAL);
        mFilterScannerArrival = new IntentFilter(ScannerSettingsApplication.NOTIFY_SCANNER_ARRIVAL);
        mFilterErrorArrival = new IntentFilter(ScannerSettingsApplication.NOTIFY_ERROR_MESSAGE);

        // Status codes, dates and MultibinOrderTypeEnum values in server replies are decoded by
        // custom adapters. The status adapter turns the numeric status into
        // OrderResponseStatusEnum, which the listeners compare with SUCCESS.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(BaseResponseDataModel.OrderResponseStatusEnum.class, new ObjectTypeDeserializer());

        gsonBuilder.registerTypeAdapter(Date.class, new JsonDateDeserializer());
        gsonBuilder.registerTypeAdapter(MultibinOrderTypeEnum.class, new MultibinOrderTypeEnumDeserializer());
        gson = gsonBuilder.create();

        // Keeps the soft keyboard hidden when the window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_menu, menu);

        // The preferences and change-bin-location entries of the shared menu are hidden on this
        // screen.
        MenuItem mnuPrefs = menu.findItem(R.id.action_preferences);
        mnuPrefs.setVisible(false);

        MenuItem mnuReconnectScanner = menu.findItem(R.id.action_reconnect_scanner);
        // Reconnect is offered only when a Bluetooth scanner preference is stored and the PM60
        // preference is off. For example, a stored Bluetooth scanner with PM60 off shows the
        // entry, and the same scanner with PM60 on hides it.
        if (CommonUtils.getBluetoothScannerPreference(this) != null && !CommonUtils.getIsPM60ScannerPreference(this) ) {
            mnuReconnectScanner.setVisible(true);
        } else {
            mnuReconnectScanner.setVisible(false);
        }

        MenuItem mnuChangeBinLoc = menu.findItem(R.id.action_changebinlocation);
        mnuChangeBinLoc.setVisible(false);

        mnuScannerConnected = menu.findItem(R.id.action_scanner_connected);
        // With a PM60, PM80 or Zebra scanner preference the connection icon is hidden; otherwise
        // it is left as the menu defines it.
        if (CommonUtils.getIsPM60ScannerPreference(getApplicationContext()) ||
                CommonUtils.getIsPM80ScannerPreference(getApplicationContext()) ||
                CommonUtils.getIsZebraScannerPreference(getApplicationContext()))
        {
            mnuScannerConnected.setVisible(false);
        }




        // Set the Scanner Connected Icon according to the current scanner connection state
        if(ScannerSettingsApplication.getInstance().getDefaultScannerConnected())
        {
            CommonUtils.setScannerConnectedIcon(true);
        }
        else
        {
            CommonUtils.getInstance().setScannerConnectedIcon(false);
        }


        // Returning true lets the menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // True reports the item as handled. Only unrecognised ids take their result from the
        // superclass.
        boolean bProcessItem = true;

        switch (item.getItemId()) {

            case R.id.action_logout: {
                PickingSystemPickingFragmentActivity.this.logout();
                break;
            }

            case R.id.action_reconnect_scanner: {
                PickingSystemPickingFragmentActivity.this.reconnectScanner();
                break;
            }


            case R.id.action_preferences: {

                //Display Preference screen
                Intent prefsIntent = new Intent(this, PrefsActivity.class);
                // PREFS_REQUEST_CODE identifies the result when the preferences screen returns.
                startActivityForResult(prefsIntent, PREFS_REQUEST_CODE);
                break;
            }

            case R.id.action_about: {
                AboutDialog oAboutDialog = new AboutDialog();
                // AboutDialog is shown through the platform fragment manager, not the support
                // manager used for the confirmation dialogs.
                oAboutDialog.show(this.getFragmentManager(),"AboutDialog");
                break;
            }
            default: {
                bProcessItem = super.onOptionsItemSelected(item);
                break;
            }
        }

        return bProcessItem;

    }

    /**
     * Does nothing before the menu exists, because mnuScannerConnected is still null then.
     * Otherwise it swaps between the connected and crossed-out scanner icons.
     */
    public void setScannerConnectedMenuItem(boolean connected){
        if (mnuScannerConnected != null){
            if (connected){
                mnuScannerConnected.setIcon(R.drawable._barcode_scanner_icon);
            } else{
                mnuScannerConnected.setIcon(R.drawable._barcode_scanner_cross_icon);
            }
        }
    }

    /**
     * If the default scanner is connected or connecting, this only shows an alert. Otherwise the
     * application is asked to recreate its non-socket scanners.
     */
    public void reconnectScanner(){
        if (ScannerSettingsApplication.getInstance().getDefaultScannerConnected()){
            showAlert("The scanner is already connected or connecting.");
        } else{
            ScannerSettingsApplication.getInstance().onCreateNonSocketScanners();
        }
    }


    /**
     * Only asks for confirmation. The actual logout happens in doConfirmLogout once
     * doDialogPositiveClick receives CONFIRM_LOGOUT.
     */
    protected void logout() {


        String message = "Are you sure you want to logout?";

        DialogFragment newFragment = ConfirmDialogFragment.newInstance(
                BaseFragmentActivity.DialogEnum.CONFIRM_LOGOUT, message);
        newFragment.show(this.getSupportFragmentManager(), "dialog");

    }

    private void doConfirmLogout() {



        // Reloads the server address from preferences first, so the logout URL reflects any
        // settings changed since the last request.
        initWebServiceAddress();


        // A showing progress dialog means a request is already pending, so a repeated confirm is
        // ignored rather than sending another logout.
        if ((mProgressDialog == null) || (!mProgressDialog.isShowing()))
        {
            mProgressDialog = ProgressDialog.show(this, "Please wait...", "Logging out...", true);
            // The request body is the user id plus the installation id, serialised with the shared
            // gson. mUser must be set or this line throws.
            BaseRequestDataModel request = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));
            String message = gson.toJson(request);
            hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
            BasicHttpContext localContext = new BasicHttpContext();
            // The endpoint name is appended to the server string set by initWebServiceAddress.
            String url = ApplicationSettings.Instance().getServerString() + "RequestLogout/";
            PickingSystemPickingFragmentActivity.LogoutResponseListener listener = new PickingSystemPickingFragmentActivity.LogoutResponseListener(this);
            NetworkComm task = new NetworkComm(hc, localContext, listener, 0, message, url, "");
            int timeout = ConfigSettingsManager.getInstance().getServerResponseTimeout();
            // The reply is handled by LogoutResponseListener. The time limit comes from the
            // configured server response timeout.
            task.startWithTimeLimit(timeout);

        }

    }

    /**
     * Copies the two configured servers from default shared preferences into ApplicationSettings,
     * each as a name, "address:port/" and a Wi-Fi flag that defaults to true. For example, address
     * "host" and port "8080" give "host:8080/", and unset values give "Undefined:Undefined/".
     */
    protected void initWebServiceAddress() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String name = prefs.getString("pref_picking_system_company_name","Undefined");
        String address = prefs.getString("pref_picking_system_web_services_ip","Undefined");
        String port = prefs.getString("pref_picking_system_web_services_port","Undefined");
        boolean wifi = prefs.getBoolean("pref_picking_system_web_services_wifi", true);

        ApplicationSettings.Instance().setServerString(name,String.format("%s:%s/",address,port),wifi);
        String name2 = prefs.getString("pref_picking_system_company_name_2", "Undefined");
        String address2 = prefs.getString("pref_picking_system_web_services_ip_2", "Undefined");
        String port2 = prefs.getString("pref_picking_system_web_services_port_2", "Undefined");
        boolean wifi2 = prefs.getBoolean("pref_picking_system_web_services_wifi2", true);
        ApplicationSettings.Instance().setServerString2(name2,String.format("%s:%s/",address2,port2),wifi2);
    }

    /**
     * Starts SendOrderBackToOfficeActivity with the current user under the "user" extra. That
     * activity reads the extra in onCreate and needs it to build its requests.
     */
    protected void sendOrderBackToOffice() {
        Intent sendOrderBackToOfficeIntent = new Intent(this, SendOrderBackToOfficeActivity.class);

        // Pass through the user
        sendOrderBackToOfficeIntent.putExtra("user", mUser);

        startActivity(sendOrderBackToOfficeIntent);
    }

    /**
     * Maps the server's numeric status to OrderResponseStatusEnum through findByAbbr. A JSON value
     * that isn't a number makes getAsInt throw, and the listeners' catch then treats the whole
     * reply as unreadable.
     */
    protected static class ObjectTypeDeserializer implements JsonDeserializer<BaseResponseDataModel.OrderResponseStatusEnum>
    {
        @Override public BaseResponseDataModel.OrderResponseStatusEnum deserialize(JsonElement json, Type typeOfT,
                                                                                   JsonDeserializationContext ctx) throws JsonParseException
        {
            int typeInt = json.getAsInt();
            return BaseResponseDataModel.OrderResponseStatusEnum.findByAbbr(typeInt);
        }

    }

    public class LogoutResponseListener implements NetworkComm.TaskResponseListener {

        public LogoutResponseListener(Context context) {
        }


        @Override
        public void onTaskResponse(int type, String response, Object object) {


            // Any parse failure leaves responseObject null, and the code below reports it as the
            // connection error.
            BaseResponseDataModel responseObject = null;
            try {
                responseObject = gson.fromJson(response, BaseResponseDataModel.class);
            } catch (Exception e) {
                //Do nothing
            }


            // Dismissed before anything else so the wait dialog closes on every outcome. This
            // relies on doConfirmLogout having created the dialog.
            mProgressDialog.dismiss();
            if (responseObject != null) {

                // On success the logged-in user is cleared and the activity finishes. Any other
                // status shows the server's StatusMessage instead.
                if (responseObject.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    showAlert("You have successfully logged out of Blue Echidna");

                    ((ScannerSettingsApplication) PickingSystemPickingFragmentActivity.this.getApplicationContext()).getAppData().setLoggedInUser(null);
                    PickingSystemPickingFragmentActivity.this.finish();

                } else {
                    showAlert(responseObject.StatusMessage);
                }

            }
            else
            {
                showAlert(connError);
            }
        }

    }



    /**
     * Exposes the user held by this base class.
     */
    public User getUser_2() {return mUser;}

    /**
     * Cancels any toast still showing, then builds a long, vertically centred toast from the
     * custom toast layout with the message text.
     */
    public void showAlert(String mstrMessage) {

        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.toast_text);
        text.setText(mstrMessage);
        mToast = new Toast(getApplicationContext());
        mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setView(layout);
        mToast.show();
    }



    /**
     * Works the same as showAlert, except that the text is green, which sets it apart from
     * showAlert messages.
     */
    public void showInformation(String mstrMessage) {

        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.toast_text);
        text.setText(mstrMessage);
        // Solid green for text
        text.setTextColor(Color.GREEN);
        mToast = new Toast(getApplicationContext());
        mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setView(layout);
        mToast.show();
    }


    /**
     * Routes a positive confirmation to its hook. Reset pick and reset all picks share
     * doConfirmResetPick and are told apart by its flag: false for one pick, true for all. barCode
     * is passed only to the not-whole-quantity and inactive hooks.
     */
    public void doDialogPositiveClick(DialogEnum dialog, String barCode) {

        switch (dialog) {
            case CONFIRM_OUT_OF_STOCK: {
                doOutOfStockPositiveClick();
                break;
            }
            case CONFIRM_PICK_NOT_WHOLE_QUANTITY: {
                doConfirmPickNotWholeQuantityPositiveClick(barCode);
                break;
            }
            case CONFIRM_INACTIVE: {
                doConfirmInactivePositiveClick(barCode);
                break;
            }
            case CONFIRM_TAKE_OVER_ORDER: {
                doConfirmTakeOverOrder();
                break;
            }
            case CONFIRM_SEND_ORDER_BACK_TO_OFFICE:{
                doConfirmSendBackToOffice();
                break;
            }
            case CONFIRM_LOGOUT: {
                doConfirmLogout();
                break;
            }
            case CONFIRM_PAUSE_PICKING: {
                doConfirmPausePicking();
                break;
            }
            case CONFIRM_STOP_PICKING:{
                doConfirmStopPicking();
                break;
            }
            case CONFIRM_RESET_PICK:{
                doConfirmResetPick(false);
                break;
            }
            case CONFIRM_RESET_ALL_PICKS:{
                doConfirmResetPick(true);
                break;
            }
            case CONFIRM_IGNORE_WORKS_ORDER:{
                doConfirmIgnoreWorksOrder();
                break;
            }
            case CONFIRM_NOT_DELIVERED:{
                doNotDeliveredPositiveClick();
                break;
            }
        }
    }

    /**
     * The hooks are empty here, so a subclass overrides only the confirmations it uses.
     * SendOrderBackToOfficeActivity overrides doConfirmSendBackToOffice.
     */
    protected void doOutOfStockPositiveClick() {}
    protected void doConfirmPickNotWholeQuantityPositiveClick(String barCode){}
    protected void doConfirmInactivePositiveClick(String barCode){}
    protected void doConfirmTakeOverOrder(){}
    protected void doConfirmSendBackToOffice(){}
    protected void doConfirmPausePicking(){}
    protected void doConfirmStopPicking(){}
    protected void doConfirmResetPick(boolean allPicks){}
    protected void doConfirmIgnoreWorksOrder(){}
    protected void doNotDeliveredPositiveClick(){}


}
