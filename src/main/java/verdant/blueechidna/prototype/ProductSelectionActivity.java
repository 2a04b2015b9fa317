/*
 * Main module-selection screen: it shows one button per warehouse module, works out which modules
 * the signed-in user may open, and records with the server which module the user enters. Each time
 * the screen resumes, doGetApplicationSettings fetches config settings, or reuses the cached
 * response, and the listener stores them in the ConfigSettingsManager and ApplicationSettings
 * singletons. Under Local licensing the license flags come straight from that response; under
 * Online licensing checkExpiry asks the licensing service first. Either path ends in
 * performMainMenuLicenseChecks, then validateLicenseKeys, which enables buttons and finally clears
 * the user's server-side activity. A click goes through prelaunchActivity and, for most modules, a
 * SetUserActivity request whose listener starts the module's activity.
 */
package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONException;
import org.json.JSONObject;

import verdant.blueechidna.prototype.AeroBoxPacking.AeroBoxPackingAvailableOrdersActivity;
import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.BlueEchidnaActivityEnum;
import verdant.blueechidna.prototype.DataModels.BlueEchidnaClientActivityEnum;
import verdant.blueechidna.prototype.DataModels.Contact;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.MilsonsBoxPacking.MilsonsBoxPackingAvailableOrdersActivity;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.CheckExpiryResponse;
import verdant.blueechidna.prototype.RequestResponseDataModels.ClearUserActivityRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.ClearUserActivityResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.ConfigSettingsRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.ConfigSettingsResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SetUserActivityRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SetUserActivityResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.GsonGetRequest;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.RequestQueueHelper;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

/**
 * Buttons mostly start disabled in onCreate and are enabled only after the license checks finish,
 * so the screen is briefly unusable until the server answers.
 */
public class ProductSelectionActivity extends BaseFragmentActivity {
    private Button mPickingSystemButton;

    private Button mStocktakeSystemButton;

    private Button mMultibinButton;

    private Button mGoodsReceiptedSystemButton;

    private Button mStockEnquiryButton;

    private Button mSignOffButton;

    private Button mPrintButton;

    private Button mLoginAdminButton;

    private Button mManageUsersButton;

    private Button mEditConfigSettingsButton;

    private Button mWorkOrdersButton;

    private Button mJobsButton;

    private Button mDATransferRequestButton;

    private Button mScanPackButton;

    private Button mSalesOrderTransferButton;

    /**
     * Always this activity; used as the Context for Intents and startActivity, including from
     * inner listener classes.
     */
    private ProductSelectionActivity mContext;

    /**
     * Time of the last accepted button click, from SystemClock.elapsedRealtime in milliseconds.
     * Starting at 0 lets the first click through, because elapsedRealtime counts from boot.
     */
    private long mLastClickTime = 0;

    /**
     * Per-installation id from Installation.id. Together with the user id it forms
     * mBaseRequestDataModel.
     */
    private String mDeviceId;

    /**
     * Carries the user id and device id. Both the SetUserActivity and ClearUserActivity requests
     * are built from it, so it must be set in onCreate before any click or license check.
     */
    private BaseRequestDataModel mBaseRequestDataModel;

    /**
     * Re-read from the application's shared data before every request instead of being created
     * here, so all requests share one client.
     */
    private DefaultHttpClient httpClient;

    /**
     * Shown by checkExpiry just before its request is queued and dismissed in every callback
     * branch.
     */
    private ProgressDialog checkExpiryProgressDialog;

    /**
     * Shown when a registration POST is queued and dismissed in both its success and error
     * callbacks.
     */
    private ProgressDialog registerProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent onCreate runs first so inherited fields such as gson and mUser's owner state
        // are ready before this screen uses them.
        super.onCreate(savedInstanceState);
        mContext = this;

        CommonUtils.logToFile(this, "Module Select Screen Loaded");

        // The launching Intent must carry a serialized User under "user". If the extras or that
        // user are missing, this line or the next fails.
        mUser = (User)getIntent().getExtras().getSerializable("user");
        mDeviceId = Installation.id(getApplicationContext());
        // Needs mUser and mDeviceId already assigned, which is why it follows the two lines above.
        mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, mDeviceId);

        setContentView(R.layout.product_selection);
        // Title text comes from the shared application data and is read again in onResume, so a
        // change made elsewhere shows up on return.
        setTitle(((ScannerSettingsApplication)getApplicationContext()).getAppData().getTitleStr());

        // Every module button sends its click through prelaunchActivity, which applies the
        // one-second click guard and chooses between a direct launch and a server round trip.
        mPickingSystemButton = (Button)findViewById(R.id.button_product_picking_system);
        //disabled by default
        mPickingSystemButton.setEnabled(false);
        mPickingSystemButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prelaunchActivity(BlueEchidnaClientActivityEnum.PICKING);
                    }
                });

        mStocktakeSystemButton = (Button)findViewById(R.id.button_product_stocktake_system);
        //disabled by default
        mStocktakeSystemButton.setEnabled(false);
        mStocktakeSystemButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prelaunchActivity(BlueEchidnaClientActivityEnum.STOCKTAKE);
                    }
                });
        mMultibinButton = (Button)findViewById(R.id.button_product_multibin);
        // disabled by default
        mMultibinButton.setEnabled(false);
        mMultibinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prelaunchActivity(BlueEchidnaClientActivityEnum.MULTIBIN);
            }
        });

        mGoodsReceiptedSystemButton = (Button)findViewById(R.id.button_product_goods_receipted_system);
        // disabled by default
        mGoodsReceiptedSystemButton.setEnabled(false);
        mGoodsReceiptedSystemButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prelaunchActivity(BlueEchidnaClientActivityEnum.GOODS_RECEIPTED);
                    }
                });

        // Stock enquiry starts enabled, unlike most modules, and launches without the
        // SetUserActivity request. validateLicenseKeys may still disable it, based on the purchase
        // license.
        mStockEnquiryButton = (Button)findViewById(R.id.button_product_stock_enquiry);
        mStockEnquiryButton.setEnabled(true);
        mStockEnquiryButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prelaunchActivity(BlueEchidnaClientActivityEnum.STOCK_ENQUIRY);
                    }
                });

        mSignOffButton = (Button)findViewById(R.id.button_product_sign_off);
        // disabled by default
        mSignOffButton.setEnabled(false);
        mSignOffButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prelaunchActivity(BlueEchidnaClientActivityEnum.DELIVERY_SIGNOFF);
                    }
                });
        // Print is never disabled by the license checks. Its only gate is the admin name test
        // below.
        mPrintButton = (Button)findViewById(R.id.button_product_print);
        mPrintButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prelaunchActivity(BlueEchidnaClientActivityEnum.PRINT);
                    }
                });
        // Upper-casing makes the "BE_ADMIN" comparison ignore letter case. The same test recurs in
        // the license methods to give that account an admin-only layout.
        if (mUser.Name.toUpperCase().equals("BE_ADMIN"))
            mPrintButton.setEnabled(false);

        mLoginAdminButton = (Button)findViewById(R.id.button_product_admin_login);
        // Admin-only buttons start invisible and are made visible only in validateLicenseKeys when
        // the admin name matches.
        mLoginAdminButton.setVisibility(View.INVISIBLE);
        mLoginAdminButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prelaunchActivity(BlueEchidnaClientActivityEnum.LOGIN_ADMIN);
            }
        });

        mManageUsersButton = (Button)findViewById(R.id.button_product_manage_users);
        mManageUsersButton.setVisibility(View.INVISIBLE);
        mManageUsersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prelaunchActivity(BlueEchidnaClientActivityEnum.MANAGE_USERS);
            }
        });

        mEditConfigSettingsButton = (Button)findViewById(R.id.button_product_edit_config_settings);
        mEditConfigSettingsButton.setVisibility(View.INVISIBLE);
        mEditConfigSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prelaunchActivity(BlueEchidnaClientActivityEnum.EDIT_CONFIG_SETTINGS);
            }
        });

        mWorkOrdersButton = (Button)findViewById(R.id.button_product_work_orders);
        //disabled by default
        mWorkOrdersButton.setEnabled(false);
        mWorkOrdersButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prelaunchActivity(BlueEchidnaClientActivityEnum.WORK_ORDERS);
                    }
                });

        mJobsButton = (Button)findViewById(R.id.button_product_jobs);
        //disabled by default
        mJobsButton.setEnabled(false);
        mJobsButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prelaunchActivity(BlueEchidnaClientActivityEnum.JOBS);
                    }
                });

        mDATransferRequestButton = (Button)findViewById(R.id.button_product_da_transfer_request);
        //disabled by default
        mDATransferRequestButton.setEnabled(false);
        mDATransferRequestButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prelaunchActivity(BlueEchidnaClientActivityEnum.DA_TRANSFER_REQUEST);
                    }
                });

        mScanPackButton = (Button)findViewById(R.id.button_scan_pack);
        //disabled by default
        mScanPackButton.setEnabled(false);
        mScanPackButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prelaunchActivity(BlueEchidnaClientActivityEnum.SCAN_PACK);
                    }
                });

        mSalesOrderTransferButton = (Button)findViewById(R.id.button_product_sales_order_transfer);
        //disabled by default
        mSalesOrderTransferButton.setEnabled(false);
        mSalesOrderTransferButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prelaunchActivity(BlueEchidnaClientActivityEnum.SALES_ORDER_TRANSFER);
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Preferences stay reachable from this screen because onResume sends the user there when
        // no warehouse location is set.
        menu.findItem(R.id.action_preferences).setVisible(true);
        menu.findItem(R.id.action_changebinlocation).setVisible(false);

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-applied here because the title set in onCreate does not follow later changes to the
        // shared application data.
        setTitle(((ScannerSettingsApplication)getApplicationContext()).getAppData().getTitleStr());

        // A location id of -1 means none is chosen yet. Settings and license checks are skipped
        // until one is set, so the module buttons keep their onCreate state.
        if (ApplicationSettings.Instance().getLocationId(getApplicationContext()) == -1)
        {
            showAlert("Please set a warehouse location before continuing.");
            showPreferences();
        }
        else
        {
            // May go straight to the license checks if settings are already cached. Otherwise it
            // waits for the server response.
            doGetApplicationSettings();
            CommonUtils.logToFile(mContext, "Module Select Screen Loaded");
        }
    }

    @Override
    public void onBackPressed() {
        logout();
    }

    /**
     * Handles the RequestConfigSettings reply. Its result goes into the outer
     * mConfigSettingsResponse field, so other methods can reuse it on later resumes without asking
     * the server again.
     */
    public class ConfigSettingsResponseListener implements NetworkComm.TaskResponseListener
    {

        /**
         * The context argument is accepted but not kept; the listener uses the outer activity
         * directly.
         */
        public ConfigSettingsResponseListener(Context context) {

        }

        @Override
        public void onTaskResponse(int responseCode, String responseBody, Object param) {
            try
            {
                // If parsing throws, the catch below swallows the error and
                // mConfigSettingsResponse keeps whatever value it had before. So an earlier
                // response can still drive the checks that follow.
                mConfigSettingsResponse = gson.fromJson(responseBody, ConfigSettingsResponseDataModel.class);
            }
            catch(Exception ex)
            {

            }

            // A null response is reported as a Wi-Fi problem, whatever the actual cause: no body,
            // a parse failure on first load, or a timeout.
            if (mConfigSettingsResponse != null)
            {
                // On success everything is pushed into the singletons before the license checks,
                // because those checks read the licensing type, multibin flag, job flags and
                // expiry settings from ConfigSettingsManager.
                if (mConfigSettingsResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
                {
                    ApplicationSettings.Instance().setDecimalDisplayDepth(mConfigSettingsResponse.DecimalDisplayDepth);
                    ApplicationSettings.Instance().setDecimalDisplayDepthBillomat(mConfigSettingsResponse.DecimalDisplayDepthBillomat);
                    ConfigSettingsManager.getInstance().refreshSettings(mConfigSettingsResponse.ConfigSettings);
                    ConfigSettingsManager.getInstance().setLocations(mConfigSettingsResponse.Locations);
                    ConfigSettingsManager.getInstance().setContainerTypes(mConfigSettingsResponse.ContainerTypes);
                    ConfigSettingsManager.getInstance().setLocationPrinters(mConfigSettingsResponse.Printers);
                    ConfigSettingsManager.getInstance().setPrintEvents(mConfigSettingsResponse.PrintEvents);
                    // Local licensing runs the checks at once from the flags in this response.
                    // Online licensing first calls the licensing service, which runs the checks
                    // later and only for a valid, unexpired registration. Any other licensing type
                    // runs no checks, so the buttons keep their defaults.
                    if (ConfigSettingsManager.getInstance().getLicensingType() == ConfigSettingsManager.LicensingType.Local){
                        performMainMenuLicenseChecks();
                    }else if (ConfigSettingsManager.getInstance().getLicensingType() == ConfigSettingsManager.LicensingType.Online){
                        checkExpiry();
                    }
                    // The picking button label is configurable on the server, so it is refreshed
                    // with each new settings response.
                    mPickingSystemButton.setText(ConfigSettingsManager.getInstance().getCustomModuleNamePicking());
                }
                else
                {
                    // The server's own StatusMessage is shown for a non-success status, and the
                    // license checks are not run.
                    showAlert(mConfigSettingsResponse.StatusMessage);
                }
            }
            else
            {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }

    /**
     * Cached parsed config response. It is shared by the listener that fills it,
     * doGetApplicationSettings, which tests it to skip the network, and
     * performMainMenuLicenseChecks, which reads license flags and expiry days from it.
     */
    private ConfigSettingsResponseDataModel mConfigSettingsResponse = null;
    /**
     * Reuses the cache only when both the manager reports it is populated and this activity holds
     * a response. The first resume after onCreate always finds the field null and goes to the
     * server.
     */
    private void doGetApplicationSettings()
    {
        if (ConfigSettingsManager.getInstance().isPopulated() && mConfigSettingsResponse != null)
        {
            performMainMenuLicenseChecks();
        }
        else
        {
            // Inherited setup of the web service address; it runs before the server string is read
            // below.
            initWebServiceAddress();

            ConfigSettingsRequestDataModel ConfigSettingsRequest = new ConfigSettingsRequestDataModel();
            String jsonObject = gson.toJson(ConfigSettingsRequest);

            httpClient = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
            BasicHttpContext httpContext = new BasicHttpContext();
            // The endpoint path is appended to the configured server string, so that string is
            // expected to end with a separator.
            String address = ApplicationSettings.Instance().getServerString() + "RequestConfigSettings/";
            // The request is sent asynchronously with the server timeout from the config manager.
            // The reply arrives in ConfigSettingsResponseListener, not in this method.
            new NetworkComm(httpClient, httpContext, new ConfigSettingsResponseListener(this), 0, jsonObject, address, "")
                    .startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
        }
    }

    /**
     * Maps a button's client activity either to a direct launch or to a license check against the
     * server. The debounce below keeps a double tap from sending two requests or opening two
     * screens.
     */
    private void prelaunchActivity(BlueEchidnaClientActivityEnum clientActivity) {
        // Prevent multiple clicks from occurring for a period of time
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();

        // Stock enquiry, print and the three admin entries launch directly with no server call.
        // Every other module needs the SetUserActivity reply to succeed before anything opens.
        switch(clientActivity) {
            case PICKING:
                PerformLicenseCheck(clientActivity, BlueEchidnaActivityEnum.PICKING);
                break;
            case STOCKTAKE:
                PerformLicenseCheck(clientActivity, BlueEchidnaActivityEnum.STOCKTAKE);
                break;
            case MULTIBIN:
                PerformLicenseCheck(clientActivity, BlueEchidnaActivityEnum.MULTIBIN);
                break;
            case GOODS_RECEIPTED:
                PerformLicenseCheck(clientActivity, BlueEchidnaActivityEnum.GOODS_RECEIPTED);
                break;
            case STOCK_ENQUIRY:
                launchStockManagementSystem();
                break;
            case DELIVERY_SIGNOFF:
                PerformLicenseCheck(clientActivity, BlueEchidnaActivityEnum.DELIVERY_SIGNOFF);
                break;
            case PRINT:
                launchPrint();
                break;
            // PURCHASE has no button on this screen, so this case runs only if another caller
            // passes that value.
            case PURCHASE:
                PerformLicenseCheck(clientActivity, BlueEchidnaActivityEnum.PURCHASE);
                break;
            case LOGIN_ADMIN:
                launchLoginAdmin();
                break;
            case MANAGE_USERS:
                launchManageUsers();
                break;
            case EDIT_CONFIG_SETTINGS:
                launchEditConfigSettings();
                break;
            case WORK_ORDERS:
                PerformLicenseCheck(clientActivity, BlueEchidnaActivityEnum.WORK_ORDERS);
                break;
            case JOBS:
                PerformLicenseCheck(clientActivity, BlueEchidnaActivityEnum.JOBS);
                break;
            case DA_TRANSFER_REQUEST:
                PerformLicenseCheck(clientActivity, BlueEchidnaActivityEnum.DA_TRANSFER_REQUEST);
                break;
            case SCAN_PACK:
                PerformLicenseCheck(clientActivity, BlueEchidnaActivityEnum.SCAN_PACK);
                break;
            case SALES_ORDER_TRANSFER:
                PerformLicenseCheck(clientActivity, BlueEchidnaActivityEnum.SALES_ORDER_TRANSFER);
                break;
            default:
                break;

        }
    }

    /**
     * Tells the server which module the user is entering, then waits for its reply before
     * launching. The client activity travels inside the listener, so the reply knows which screen
     * to open.
     */
    private void PerformLicenseCheck(BlueEchidnaClientActivityEnum clientActivity,  BlueEchidnaActivityEnum activityEnum)
    {
        // The request carries the base user and device ids plus the server-side activity code for
        // the chosen module.
        SetUserActivityRequestDataModel requestDataModel = new SetUserActivityRequestDataModel(mBaseRequestDataModel, activityEnum.getCode());
        // Only online licensing attaches the per-module maximum counts, taken from the map that
        // checkExpiry stored. Local licensing sends the activity code alone.
        if (ConfigSettingsManager.getInstance().getLicensingType() == ConfigSettingsManager.LicensingType.Online) {
            HashMap<ConfigSettingsManager.OnlineLicense, Integer> OnlineLicenses = ConfigSettingsManager.getInstance().getOnlineLicenses();
            requestDataModel.PickingLicenseMax = OnlineLicenses.get(ConfigSettingsManager.OnlineLicense.Picking);
            requestDataModel.StocktakeLicenseMax = OnlineLicenses.get(ConfigSettingsManager.OnlineLicense.Stocktake);
            requestDataModel.PurchaseLicenseMax = OnlineLicenses.get(ConfigSettingsManager.OnlineLicense.Purchase);
            requestDataModel.GoodsReceiptedLicenseMax = OnlineLicenses.get(ConfigSettingsManager.OnlineLicense.GoodsReceipted);
            requestDataModel.DeliverySignOffLicenseMax = OnlineLicenses.get(ConfigSettingsManager.OnlineLicense.DeliverySignoff);
            requestDataModel.MultibinLicenseMax = OnlineLicenses.get(ConfigSettingsManager.OnlineLicense.Multibin);
            requestDataModel.WorkOrdersLicenseMax = OnlineLicenses.get(ConfigSettingsManager.OnlineLicense.WorksOrders);
            requestDataModel.JobsLicenseMax = OnlineLicenses.get(ConfigSettingsManager.OnlineLicense.Jobs);
            requestDataModel.DATransferRequestLicenseMax = OnlineLicenses.get(ConfigSettingsManager.OnlineLicense.DATransferRequest);
            requestDataModel.ScanPackLicenseMax = OnlineLicenses.get(ConfigSettingsManager.OnlineLicense.ScanPack);
            requestDataModel.SalesOrderTransferLicenseMax = OnlineLicenses.get(ConfigSettingsManager.OnlineLicense.SOTransfer);
        }
        // Serialized with the activity's shared gson instance, then posted to
        // RequestSetUserActivity.
        String jsonObject = gson.toJson(requestDataModel);

        httpClient = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
        BasicHttpContext httpContext = new BasicHttpContext();

        String address = ApplicationSettings.Instance().getServerString() + "RequestSetUserActivity/";
        new NetworkComm(httpClient, httpContext, new SetUserActivityResponseListener(this, clientActivity), 0, jsonObject, address, "")
                .startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());

    }

    /**
     * Opens the chosen module only after the server accepts the activity change. Any failure
     * leaves the user on this menu with an alert.
     */
    public class SetUserActivityResponseListener implements NetworkComm.TaskResponseListener
    {
        /**
         * The module to open on success, fixed when the request is sent.
         */
        private BlueEchidnaClientActivityEnum ClientActivity;

        public SetUserActivityResponseListener(Context context, BlueEchidnaClientActivityEnum clientActivity) {
            ClientActivity = clientActivity;
        }

        @Override
        public void onTaskResponse(int responseCode, String responseBody, Object param) {
            SetUserActivityResponseDataModel response = null;

            try
            {
                // Parse errors are swallowed and leave response null, which takes the Wi-Fi alert
                // path below.
                response = gson.fromJson(responseBody, SetUserActivityResponseDataModel.class);
            }
            catch(Exception ex)
            {

            }

            if (response != null)
            {
                if (response.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
                {
                    // The location is checked again because the user may have cleared it after the
                    // last resume. Without one, the user is sent to preferences rather than into
                    // the module.
                    if (ApplicationSettings.Instance().getLocationId(getApplicationContext()) == -1)
                    {
                        showAlert("Please set a warehouse location before continuing.");
                        showPreferences();
                    }
                    else
                    {
                        // Only modules that went through PerformLicenseCheck can reach this
                        // switch. Values that launch directly in prelaunchActivity, apart from
                        // stock enquiry, fall to default and do nothing.
                        switch(ClientActivity) {
                            case PICKING:
                                launchPickingSystem();
                                break;
                            case STOCKTAKE:
                                launchStocktakeSystem();
                                break;
                            case MULTIBIN:
                                launchMultibinSystem();
                                break;
                            case GOODS_RECEIPTED:
                                launchGoodsReceiptedSystem();
                                break;
                            case STOCK_ENQUIRY:
                                launchStockManagementSystem();
                                break;
                            case DELIVERY_SIGNOFF:
                                launchSignOffSystem();
                                break;
                            case WORK_ORDERS:
                                launchWorkOrdersSystem();
                                break;
                            case JOBS:
                                launchJobsSystem();
                                break;
                            case DA_TRANSFER_REQUEST:
                                launchDATransferRequestSystem();
                                break;
                            case SCAN_PACK:
                                launchScanPackSystem();
                                break;
                            case SALES_ORDER_TRANSFER:
                                launchSalesOrderTransferSystem();
                                break;
                            default:
                                break;
                        }
                    }
                }
                else
                {
                    // A non-success status shows the server's message, and no screen is opened.
                    showAlert(response.StatusMessage);
                }
            }
            else
            {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }

    /**
     * Every launcher passes the User under "user" and the current title under "title". Picking and
     * sales order transfer share one landing screen and differ only in the "mode" extra.
     */
    private void launchPickingSystem() {
        Intent i = new Intent(mContext, PickingSystemLandingScreenActivity.class);
        i.putExtra("user", mUser);
        i.putExtra("title", getTitle());
        i.putExtra("mode", "Picking");

        mContext.startActivity(i);
    }

    private void launchSalesOrderTransferSystem() {
        Intent i = new Intent(mContext, PickingSystemLandingScreenActivity.class);
        i.putExtra("user", mUser);
        i.putExtra("title", getTitle());
        // The mode string selects the behaviour on the shared landing screen, so it must match
        // what that screen expects.
        i.putExtra("mode", "Sales Order Transfer");

        mContext.startActivity(i);
    }


    private void launchStocktakeSystem() {
        Intent i = new Intent(mContext, StocktakeSelectionActivity.class);
        i.putExtra("user", mUser);
        i.putExtra("title", getTitle());

        mContext.startActivity(i);
    }

    private void launchWorkOrdersSystem() {
        Intent i = new Intent(mContext, WorkOrdersListActivity.class);
        i.putExtra("user", mUser);
        i.putExtra("title", getTitle());

        mContext.startActivity(i);
    }

    private void launchJobsSystem() {
        Intent i = new Intent(mContext, JobsSelectJobActivity.class);
        i.putExtra("user", mUser);
        i.putExtra("title", getTitle());

        mContext.startActivity(i);
    }

    private void launchDATransferRequestSystem() {
        Intent i = new Intent(mContext, DATransferRequestListActivity.class);
        i.putExtra("user", mUser);
        i.putExtra("title", getTitle());

        mContext.startActivity(i);
    }

    /**
     * Two packing flows exist. The config flag getMilsonsScanPackEnabled picks the Milsons one,
     * and otherwise the Aero one is used. Both get the same extras.
     */
    private void launchScanPackSystem() {
        Intent i;
        if (ConfigSettingsManager.getInstance().getMilsonsScanPackEnabled())
        {
            i = new Intent(mContext, MilsonsBoxPackingAvailableOrdersActivity.class);
            i.putExtra("user", mUser);
            i.putExtra("title", getTitle());
        }
        else
        {
            i = new Intent(mContext, AeroBoxPackingAvailableOrdersActivity.class);
            i.putExtra("user", mUser);
            i.putExtra("title", getTitle());
        }

        startActivity(i);
    }

    private void launchMultibinSystem() {
        Intent i = new Intent(mContext, MultibinProductSelectionActivity.class);
        i.putExtra("user", mUser);
        i.putExtra("title", getTitle());

        mContext.startActivity(i);
    }

    /**
     * The shipment screen is used only when the application data enables shipments and the config
     * manager does not disable them for receipting. Every other combination opens the
     * purchase-order receipting screen.
     */
    private void launchGoodsReceiptedSystem() {
        boolean shipmentsEnabled = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getExoShipmentsEnabled();
        Intent i;

        if (shipmentsEnabled && !ConfigSettingsManager.getInstance().getReceiptingExoShipmentsDisabled()) {
            i = new Intent(mContext, ShipmentActivity.class);
            i.putExtra("user", mUser);
            i.putExtra("title", getTitle());
        }
        else
        {
            i = new Intent(mContext, GoodsReceiptedPurchaseOrderActivity.class);
            i.putExtra("user", mUser);
            i.putExtra("title", getTitle());
        }

        mContext.startActivity(i);
    }

    /**
     * Opened directly from prelaunchActivity for the stock enquiry button, with no SetUserActivity
     * round trip.
     */
    private void launchStockManagementSystem() {
        Intent i = new Intent(mContext, StockManagementProductActivity.class);
        i.putExtra("user", mUser);
        i.putExtra("title", getTitle());

        mContext.startActivity(i);
    }

    private void launchSignOffSystem() {
        Intent i = new Intent(mContext, SignOffSearchOptionsActivity.class);
        i.putExtra("user", mUser);
        i.putExtra("title", getTitle());

        mContext.startActivity(i);
    }

    private void launchPrint() {
        Intent i = new Intent(mContext, PrintPackingSlipActivity.class);
        i.putExtra("user", mUser);
        i.putExtra("title", getTitle());

        mContext.startActivity(i);
    }

    /**
     * This launcher and the two below are reached only through the admin buttons, which
     * validateLicenseKeys makes visible for the admin name.
     */
    private void launchLoginAdmin() {
        Intent i = new Intent(mContext, LoginAdminActivity.class);
        i.putExtra("user", mUser);
        i.putExtra("title", getTitle());

        mContext.startActivity(i);
    }

    private void launchManageUsers() {
        Intent i = new Intent(this, ManageUsersActivity.class);
        i.putExtra("user", mUser);
        i.putExtra("title", getTitle());

        mContext.startActivity(i);
    }

    private void launchEditConfigSettings() {
        Intent i = new Intent(this, ConfigSettingsUpdateActivity.class);
        i.putExtra("user", mUser);
        i.putExtra("title", getTitle());

        mContext.startActivity(i);
    }

    /**
     * Despite its name this changes the enabled state, not visibility. A disabled button also gets
     * the given icon drawn at its left. setCompoundDrawables draws nothing without bounds, hence
     * the setBounds call at intrinsic size. Enabling leaves any icon set earlier in place, and a
     * null button is ignored.
     */
    private void setProductButtonVisibility(Button productButton, boolean accessEnabled, Drawable productIcon){
        if (productButton != null) {
            if (accessEnabled) {
                productButton.setEnabled(true);
            } else {
                productIcon.setBounds(0, 0, productIcon.getIntrinsicWidth(), productIcon.getIntrinsicHeight());
                productButton.setCompoundDrawables(productIcon, null, null, null);
                productButton.setEnabled(false);
            }
        }
    }

    /**
     * Applies the approved flags that performMainMenuLicenseChecks stored in ConfigSettingsManager
     * to the buttons, shows license warnings, shows the admin buttons for the admin name, and ends
     * by clearing the user's server activity.
     */
    private void validateLicenseKeys(){

        boolean pickingLicenseValid = ConfigSettingsManager.getInstance().getPickingLicenseApproved();
        boolean stocktakeLicenseValid = ConfigSettingsManager.getInstance().getStocktakeLicenseApproved();
        boolean goodsReceiptedLicenseValid = ConfigSettingsManager.getInstance().getGoodsReceiptedLicenseApproved();
        boolean purchaseLicenseValid = ConfigSettingsManager.getInstance().getPurchaseLicenseApproved();
        boolean deliverySignOffLicenseValid = ConfigSettingsManager.getInstance().getDeliverySignOffLicenseApproved();
        boolean multibinLicenseValid = ConfigSettingsManager.getInstance().getMultibinLicenseApproved();
        boolean workOrdersLicenseValid = ConfigSettingsManager.getInstance().getWorkOrdersLicenseApproved();
        boolean jobsLicenseValid = ConfigSettingsManager.getInstance().getJobsLicenseApproved();
        // The jobs button has an extra rule beyond its license. When the IH job setting is on and
        // the current location is not a vehicle, jobs is turned off even if licensed.
        boolean jobsValid = jobsLicenseValid;
        if (ConfigSettingsManager.getInstance().getIHJobEnabled() && !ConfigSettingsManager.getInstance().isLocationVehicle())
        {
            jobsValid = false;
        }
        boolean daTransferRequestLicenseValid = ConfigSettingsManager.getInstance().getDATransferRequestLicenseApproved();
        boolean scanPackLicenseValid = ConfigSettingsManager.getInstance().getScanPackApproved();
        boolean salesOrderTransferLicenseValid = ConfigSettingsManager.getInstance().getSalesOrderTransferApproved();

        // One icon per module. It is attached only to buttons that end up disabled.
        Drawable pickingIcon = getResources().getDrawable(R.drawable.bw_fork_lift_icon96);
        Drawable stocktakeIcon = getResources().getDrawable(R.drawable.bw_shipping96);
        Drawable multiBinIcon = getResources().getDrawable(R.drawable.bw_multibin96);
        Drawable grIcon = getResources().getDrawable(R.drawable.bw_delivery96);
        Drawable stockEnquiryIcon =getResources().getDrawable(R.drawable.bw_clipboard96);
        Drawable signOffIcon = getResources().getDrawable(R.drawable.bw_truckyellow96);
        Drawable workOrdersIcon = getResources().getDrawable(R.drawable.bw_worksorders96);
        Drawable jobsIcon = getResources().getDrawable(R.drawable.bw_jobs96);
        Drawable daTransferReuqestIcon = getResources().getDrawable(R.drawable.bw_transfer_request96);
        Drawable scanPackIcon = getResources().getDrawable(R.drawable.bw_box96);
        Drawable salesOrderTransferIcon = getResources().getDrawable(R.drawable.bw_sales_order_transfer96);

        setProductButtonVisibility(mPickingSystemButton, pickingLicenseValid, pickingIcon);
        setProductButtonVisibility(mStocktakeSystemButton, stocktakeLicenseValid, stocktakeIcon);
        setProductButtonVisibility(mMultibinButton, multibinLicenseValid, multiBinIcon);
        setProductButtonVisibility(mGoodsReceiptedSystemButton, goodsReceiptedLicenseValid, grIcon);
        // The stock enquiry button follows the purchase license, so it can be disabled here even
        // though onCreate enabled it.
        setProductButtonVisibility(mStockEnquiryButton, purchaseLicenseValid, stockEnquiryIcon);
        setProductButtonVisibility(mSignOffButton, deliverySignOffLicenseValid, signOffIcon);
        setProductButtonVisibility(mWorkOrdersButton, workOrdersLicenseValid, workOrdersIcon);
        setProductButtonVisibility(mJobsButton, jobsValid, jobsIcon);
        setProductButtonVisibility(mDATransferRequestButton, daTransferRequestLicenseValid, daTransferReuqestIcon);
        setProductButtonVisibility(mScanPackButton, scanPackLicenseValid, scanPackIcon);
        setProductButtonVisibility(mSalesOrderTransferButton, salesOrderTransferLicenseValid, salesOrderTransferIcon);

        // Multibin mode switched on in config without a valid multibin license disables every
        // module button, overriding the per-module results above. Non-admin users are told why.
        if (multibinLicenseValid == false && (ConfigSettingsManager.getInstance().getEnableMultibin()))
        {
            setProductButtonVisibility(mPickingSystemButton, false, pickingIcon);
            setProductButtonVisibility(mStocktakeSystemButton, false, stocktakeIcon);
            setProductButtonVisibility(mMultibinButton, false, multiBinIcon);
            setProductButtonVisibility(mGoodsReceiptedSystemButton, false, grIcon);
            setProductButtonVisibility(mStockEnquiryButton, false, stockEnquiryIcon);
            setProductButtonVisibility(mSignOffButton, false, signOffIcon);
            setProductButtonVisibility(mWorkOrdersButton, false, workOrdersIcon);
            setProductButtonVisibility(mJobsButton, false, jobsIcon);
            setProductButtonVisibility(mDATransferRequestButton, false, daTransferReuqestIcon);
            setProductButtonVisibility(mScanPackButton, false, scanPackIcon);
            setProductButtonVisibility(mSalesOrderTransferButton, false, salesOrderTransferIcon);

            if (!mUser.Name.toUpperCase().equals("BE_ADMIN")) {
                new AlertDialog.Builder(this)
                        .setTitle("Invalid Multibin License")
                        .setMessage("Multibin mode has been enabled in Config Settings but the license is invalid.  You will not be able to use this product until Multibin mode is disabled or a valid Multibin license key is supplied.")
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }
        else
        {
            // The expiry warning appears at most once, guarded by a flag in ApplicationSettings.
            // It is shown only when fewer days remain than the warning threshold: with a threshold
            // of 30, 10 days left shows it and 30 days left does not.
            if (ApplicationSettings.Instance().getLicenseExpiryWarningHasBeenShown() == false &&
                    ConfigSettingsManager.getInstance().getExpiryWarningDays() > ConfigSettingsManager.getInstance().getNumDaysBeforeNextLicenseExpires()) {
                new AlertDialog.Builder(this)
                        .setTitle("Blue Echidna License Expiry")
                        .setMessage("One or more Blue Echidna licenses will expire in " + ConfigSettingsManager.getInstance().getNumDaysBeforeNextLicenseExpires() + " days")
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                // Set right after show(), so later resumes skip the warning even if the user never
                // tapped OK.
                ApplicationSettings.Instance().setLicenseExpiryWarningHasBeenShown();
            }
        }

        if (mUser.Name.toUpperCase().equals("BE_ADMIN")) {
            mLoginAdminButton.setVisibility(View.VISIBLE);
            mManageUsersButton.setVisibility(View.VISIBLE);
            mEditConfigSettingsButton.setVisibility(View.VISIBLE);
        }

        // Only these five licenses count for the no-products warning. A user holding just work
        // orders, jobs, transfer, scan-pack or sales-order licenses still sees it.
        if(pickingLicenseValid == false && stocktakeLicenseValid == false &&
                goodsReceiptedLicenseValid == false &&
                purchaseLicenseValid == false && deliverySignOffLicenseValid == false) {
            if (!mUser.Name.toUpperCase().equals("BE_ADMIN")) {
                CommonUtils.getInstance().showAlert(this, getResources().getString(R.string.no_products_enabled_warning));
            }
        }

        // Runs on every pass through the checks, which happens on each resume, so returning to the
        // menu clears the activity the server recorded when a module was opened.
        ClearUserActivity();
    }

    /**
     * Combines license validity with the signed-in user's access rights, stores the combined flags
     * in ConfigSettingsManager, then applies them through validateLicenseKeys. Every flag starts
     * false, so missing data denies access.
     */
    private void performMainMenuLicenseChecks()
    {
        boolean pickingLicenseValid = false;
        boolean stocktakeLicenseValid = false;
        boolean goodsReceiptedLicenseValid = false;
        boolean purchaseLicenseValid = false;
        boolean deliverySignOffLicenseValid = false;
        boolean multibinLicenseValid = false;
        boolean workOrdersLicenseValid = false;
        boolean jobsValid = false;
        boolean daTransferRequestLicenseValid = false;
        boolean scanPackLicenseValid = false;
        boolean salesOrderTransferLicenseValid = false;

        // Local licensing reads the approval flags from the cached config response. If that
        // response is null, every flag stays false.
        if (ConfigSettingsManager.getInstance().getLicensingType() == ConfigSettingsManager.LicensingType.Local){
            if (mConfigSettingsResponse != null) {
                pickingLicenseValid = mConfigSettingsResponse.PickingLicenseApproved;
                stocktakeLicenseValid = mConfigSettingsResponse.StocktakeLicenseApproved;
                goodsReceiptedLicenseValid = mConfigSettingsResponse.GoodsReceiptedLicenseApproved;
                purchaseLicenseValid = mConfigSettingsResponse.PurchaseLicenseApproved;
                deliverySignOffLicenseValid = mConfigSettingsResponse.DeliverySignOffLicenseApproved;
                multibinLicenseValid = mConfigSettingsResponse.MultibinLicenseApproved;
                workOrdersLicenseValid = mConfigSettingsResponse.WorkOrdersLicenseApproved;
                jobsValid = mConfigSettingsResponse.JobsLicenseApproved;
                daTransferRequestLicenseValid = mConfigSettingsResponse.DATransferRequestLicenseApproved;
                scanPackLicenseValid = mConfigSettingsResponse.ScanPackLicenseApproved;
                salesOrderTransferLicenseValid = mConfigSettingsResponse.SalesOrderTransferLicenseApproved;
            }
        }else {
            // Online licensing treats a module as valid when its count in the map from checkExpiry
            // is above 0. For example, Picking 3 is valid and Picking 0 is not. An empty map
            // leaves every flag false.
            HashMap<ConfigSettingsManager.OnlineLicense, Integer> OnlineLicenses = ConfigSettingsManager.getInstance().getOnlineLicenses();

            if (OnlineLicenses.size() > 0) {
                pickingLicenseValid = OnlineLicenses.get(ConfigSettingsManager.OnlineLicense.Picking) > 0;
                stocktakeLicenseValid = OnlineLicenses.get(ConfigSettingsManager.OnlineLicense.Stocktake) > 0;
                goodsReceiptedLicenseValid = OnlineLicenses.get(ConfigSettingsManager.OnlineLicense.GoodsReceipted) > 0;
                purchaseLicenseValid = OnlineLicenses.get(ConfigSettingsManager.OnlineLicense.Purchase) > 0;
                deliverySignOffLicenseValid = OnlineLicenses.get(ConfigSettingsManager.OnlineLicense.DeliverySignoff) > 0;
                multibinLicenseValid = OnlineLicenses.get(ConfigSettingsManager.OnlineLicense.Multibin) > 0;
                workOrdersLicenseValid = OnlineLicenses.get(ConfigSettingsManager.OnlineLicense.WorksOrders) > 0;
                jobsValid = OnlineLicenses.get(ConfigSettingsManager.OnlineLicense.Jobs) > 0;
                daTransferRequestLicenseValid = OnlineLicenses.get(ConfigSettingsManager.OnlineLicense.DATransferRequest) > 0;
                scanPackLicenseValid = OnlineLicenses.get(ConfigSettingsManager.OnlineLicense.ScanPack) > 0;
                salesOrderTransferLicenseValid = OnlineLicenses.get(ConfigSettingsManager.OnlineLicense.SOTransfer) > 0;
            }
        }

        // The admin account gets its licenses turned off and sees only the admin row: the four
        // product rows are removed from layout with GONE, and the admin row is shown.
        if (mUser.Name.toUpperCase().equals("BE_ADMIN"))
        {
            ConfigSettingsManager.getInstance().setPickingLicenseApproved(false);
            ConfigSettingsManager.getInstance().setStocktakeLicenseApproved(false);
            ConfigSettingsManager.getInstance().setPurchaseLicenseApproved(false);
            ConfigSettingsManager.getInstance().setGoodsReceiptedLicenseApproved(false);
            ConfigSettingsManager.getInstance().setDeliverySignOffLicenseApproved(false);
            ConfigSettingsManager.getInstance().setMultibinLicenseApproved(false);
            ConfigSettingsManager.getInstance().setJobsLicenseApproved(false);
            ConfigSettingsManager.getInstance().setDATransferRequestApproved(false);
            ConfigSettingsManager.getInstance().setScanPackLicenseApproved(false);
            ConfigSettingsManager.getInstance().setSalesOrderTransferLicenseApproved(false);

            LinearLayout ll1 = (LinearLayout)findViewById(R.id.product_ll_1);
            LinearLayout ll2 = (LinearLayout)findViewById(R.id.product_ll_2);
            LinearLayout ll3 = (LinearLayout)findViewById(R.id.product_ll_3);
            LinearLayout ll4 = (LinearLayout)findViewById(R.id.product_ll_4);
            LinearLayout ll5 = (LinearLayout)findViewById(R.id.product_ll_admin);

            ll1.setVisibility(View.GONE);
            ll2.setVisibility(View.GONE);
            ll3.setVisibility(View.GONE);
            ll4.setVisibility(View.GONE);
            ll5.setVisibility(View.VISIBLE);
        }
        else
        {
            ApplicationData appData = ((ScannerSettingsApplication) getApplicationContext()).getAppData();
            ConfigSettingsManager config = ConfigSettingsManager.getInstance();


            // With no logged-in user in the shared application data, every listed approval is
            // cleared, so validateLicenseKeys disables those modules.
            if (appData.getLoggedInUser() == null)
            {
                config.setPickingLicenseApproved(false);
                config.setStocktakeLicenseApproved(false);
                config.setPurchaseLicenseApproved(false);
                config.setGoodsReceiptedLicenseApproved(false);
                config.setDeliverySignOffLicenseApproved(false);
                config.setMultibinLicenseApproved(false);
                config.setJobsLicenseApproved(false);
                config.setDATransferRequestApproved(false);
                config.setScanPackLicenseApproved(false);
                config.setSalesOrderTransferLicenseApproved(false);
            }
            else
            {
                // Most modules need both a valid license and the user's access flag. Purchase and
                // multibin need the license alone. Work orders, jobs, DA transfer, scan pack and
                // sales order transfer are all gated by the picking access flag.
                config.setPickingLicenseApproved (pickingLicenseValid ? appData.getLoggedInUser().AccessPickingSystem : false);
                config.setStocktakeLicenseApproved(stocktakeLicenseValid && appData.getLoggedInUser().AccessStocktakeSystem);
                config.setPurchaseLicenseApproved(purchaseLicenseValid);
                config.setGoodsReceiptedLicenseApproved(goodsReceiptedLicenseValid && appData.getLoggedInUser().AccessGoodsReceiptedSystem);
                config.setDeliverySignOffLicenseApproved(deliverySignOffLicenseValid && appData.getLoggedInUser().AccessDeliverySignOffSystem);
                config.setMultibinLicenseApproved(multibinLicenseValid);
                config.setWorkOrdersLicenseApproved(workOrdersLicenseValid && appData.getLoggedInUser().AccessPickingSystem);
                config.setJobsLicenseApproved(jobsValid && appData.getLoggedInUser().AccessPickingSystem);
                config.setDATransferRequestApproved((daTransferRequestLicenseValid && appData.getLoggedInUser().AccessPickingSystem));
                config.setScanPackLicenseApproved((scanPackLicenseValid && appData.getLoggedInUser().AccessPickingSystem));
                config.setSalesOrderTransferLicenseApproved((salesOrderTransferLicenseValid && appData.getLoggedInUser().AccessPickingSystem));
                // The days until the next expiry come from the cached config response and feed the
                // one-time expiry warning in validateLicenseKeys.
                config.setNumDaysBeforeNextLicenseExpires(mConfigSettingsResponse.NumDaysBeforeNextLicenseExpires);
            }
        }

        // Must run after the flags above are stored, because validateLicenseKeys reads them back
        // from ConfigSettingsManager.
        validateLicenseKeys();

        // Runs after validateLicenseKeys so a multibin button it just enabled is turned off again
        // when multibin mode is disabled in config.
        if (ConfigSettingsManager.getInstance().getEnableMultibin() == false)
        {
            mMultibinButton.setEnabled(false);
        }
    }

    /**
     * Receives the RequestClearUserActivity reply. No alert is shown and no screen changes for any
     * outcome, including a parse failure.
     */
    public class ClearUserActivityResponseListener implements NetworkComm.TaskResponseListener
    {
        public ClearUserActivityResponseListener() {

        }

        @Override
        public void onTaskResponse(int responseCode, String responseBody, Object param) {
            ClearUserActivityResponseDataModel response = null;

            try
            {
                // A parse exception is swallowed and leaves response null.
                response = gson.fromJson(responseBody, ClearUserActivityResponseDataModel.class);
            }
            catch(Exception ex)
            {

            }

            if (response != null)
            {
                response.Status.equals(BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS);
            }
        }
    }

    /**
     * Posts the base user and device ids to RequestClearUserActivity without waiting for the
     * reply. The server call pairs with the SetUserActivity request sent when a module was
     * entered.
     */
    private void ClearUserActivity() {
        ClearUserActivityRequestDataModel requestDataModel = new ClearUserActivityRequestDataModel(mBaseRequestDataModel);

        String jsonObject = gson.toJson(requestDataModel);

        httpClient = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
        BasicHttpContext httpContext = new BasicHttpContext();

        String address = ApplicationSettings.Instance().getServerString() + "RequestClearUserActivity/";
        new NetworkComm(httpClient, httpContext, new ClearUserActivityResponseListener(), 0, jsonObject, address, "")
                .startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }
    /**
     * Online licensing check: queries the licensing service by telephony device id. The reply
     * leads to one of four outcomes: an error alert, registration of an unknown device, the
     * expired dialog, or storing the license counts and running the license checks.
     */
    private void checkExpiry() {
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getDeviceId needs the phone-state permission, and the same id is sent
        // again when registering.
        String deviceId = mTelephonyMgr.getDeviceId();

        GsonGetRequest<CheckExpiryResponse> gsonObjRequest = new GsonGetRequest<CheckExpiryResponse>(
                ApplicationSettings.onlineLicensingRootURL + "CheckExpiry?deviceId=" + deviceId,
                CheckExpiryResponse.class,
                null,
                new Response.Listener<CheckExpiryResponse>() {
                    @Override
                    public void onResponse(CheckExpiryResponse response) {
                        // A non-empty error string takes priority over all other response fields
                        // and ends in the expired-registration handling.
                        if (response.error != null && response.error.length() > 0){
                            checkExpiryProgressDialog.dismiss();
                            showAlert("Registration could not be validated.  The following error was reported: " + response.error);
                            showExpiredRegistrationDialog();
                        }
                        else{
                            // A device the service does not know is offered registration. A
                            // successful registration calls checkExpiry again.
                            if (response.deviceIDFound == false)
                            {
                                checkExpiryProgressDialog.dismiss();
                                registerFor30DayTrial();
                            }
                            else if (response.hasExpired)
                            {
                                checkExpiryProgressDialog.dismiss();
                                showExpiredRegistrationDialog();
                            }
                            else
                            {
                                checkExpiryProgressDialog.dismiss();
                                // The time of this successful check is saved;
                                // showExpiredRegistrationDialog measures its 14-day allowance from
                                // it.
                                ApplicationSettings.Instance().setLastLoggedIn(new Date());

                                // Builds a fresh map from the response counts and replaces the
                                // stored one. Both PerformLicenseCheck and
                                // performMainMenuLicenseChecks read this map.
                                HashMap<ConfigSettingsManager.OnlineLicense, Integer> onlineLicenses = new HashMap<ConfigSettingsManager.OnlineLicense, Integer>();
                                onlineLicenses.put(ConfigSettingsManager.OnlineLicense.Picking,response.picking);
                                onlineLicenses.put(ConfigSettingsManager.OnlineLicense.Stocktake,response.stocktake);
                                onlineLicenses.put(ConfigSettingsManager.OnlineLicense.Purchase,response.purchase);
                                onlineLicenses.put(ConfigSettingsManager.OnlineLicense.GoodsReceipted,response.goodsReceipted);
                                onlineLicenses.put(ConfigSettingsManager.OnlineLicense.DeliverySignoff,response.deliverySignoff);
                                onlineLicenses.put(ConfigSettingsManager.OnlineLicense.Multibin,response.multibin);
                                onlineLicenses.put(ConfigSettingsManager.OnlineLicense.WorksOrders,response.worksOrders);
                                onlineLicenses.put(ConfigSettingsManager.OnlineLicense.Jobs,response.jobs);
                                onlineLicenses.put(ConfigSettingsManager.OnlineLicense.DATransferRequest,response.daTransferRequest);
                                onlineLicenses.put(ConfigSettingsManager.OnlineLicense.ScanPack,response.scanPack);
                                onlineLicenses.put(ConfigSettingsManager.OnlineLicense.SOTransfer,response.salesOrderTransfer);
                                ConfigSettingsManager.getInstance().setOnlineLicenses(onlineLicenses);
                                performMainMenuLicenseChecks();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error shows the Volley message and runs no license checks,
                // so the buttons stay as they were.
                checkExpiryProgressDialog.dismiss();
                showAlert(error.getMessage());
            }
        }
        );

        // Shown after the request is built but before it is queued. The callbacks run only after
        // queueing, so the field is always set before any branch dismisses it.
        checkExpiryProgressDialog = ProgressDialog.show(this, "Please wait...", "Validating registration...");

        // Add the request to the queue
        RequestQueueHelper.getInstance(this.getApplicationContext()).addToRequestQueue(gsonObjRequest);
    }

    /**
     * Cannot be cancelled, so the user must submit a code. Each submit validates the field, then
     * posts the code and device id to the Register endpoint.
     */
    private void registerFor30DayTrial() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_register_for_trial);
        dialog.setTitle("Register New Device");

        dialog.setCancelable(false);

        final EditText txtRegisterCode = (EditText) dialog.findViewById(R.id.register_code_txt);

        Button dialogButton = (Button) dialog.findViewById(R.id.register_submit_btn);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code shows an error and keeps the registration dialog open for another
                // try.
                if (txtRegisterCode.getText().toString().length() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProductSelectionActivity.this);
                    builder.setTitle("error").setMessage("You must complete all fields in the form to register.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                }
                else{

                    Contact newContact = new Contact();
                    // The code is converted with Integer.parseInt, so the field is expected to
                    // hold digits that fit in an int.
                    newContact.registrationCode = Integer.parseInt(txtRegisterCode.getText().toString());
                    TelephonyManager mTelephonyMgr;
                    mTelephonyMgr = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                    newContact.deviceID = mTelephonyMgr.getDeviceId();
                    JSONObject obj;

                    try {
                        // The Contact is serialized with gson and re-parsed into a JSONObject,
                        // because Volley's JsonObjectRequest takes a JSONObject body.
                        obj = new JSONObject(gson.toJson(newContact));
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                                ApplicationSettings.onlineLicensingRootURL + "Register",
                                obj, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                Contact contact = gson.fromJson(response.toString(), Contact.class);
                                // A null or empty error string means the registration was saved.
                                // Either way both dialogs close, and checkExpiry runs again to
                                // re-read the registration state.
                                if (contact.error == null || contact.error.length() == 0) {
                                    registerProgressDialog.dismiss();
                                    showAlert("Registration has been saved.");
                                    dialog.dismiss();
                                }else{
                                    registerProgressDialog.dismiss();
                                    showAlert("Registration has not been saved.  The following error was reported: " + contact.error);
                                    dialog.dismiss();
                                }
                                checkExpiry();
                            }

                        }, new Response.ErrorListener() {
                            // A transport error closes both dialogs without calling checkExpiry
                            // again, so the registration is not re-checked until the next resume.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                registerProgressDialog.dismiss();
                                showAlert(error.getMessage());
                                dialog.dismiss();
                            }
                        });

                        // Shown before the request is queued so the field is set before either
                        // callback dismisses it.
                        registerProgressDialog = ProgressDialog.show(ProductSelectionActivity.this, "Saving...", "Saving registration...");
                        RequestQueueHelper.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
                    } catch (JSONException e) {
                        Log.e("error", "error", e);
                    }
                }
            }
        });
        dialog.show();
    }
    /**
     * Allows a 14-day window after the last successful check. For example, a last login on the 1st
     * is allowed until the same time on the 15th. After that, or with no login recorded, a
     * blocking alert appears. Inside the window nothing is shown, but no license checks run
     * either.
     */
    private void showExpiredRegistrationDialog() {
        Date lastLoggedIn = ApplicationSettings.Instance().getLastLoggedIn();
        Date allowedLastLoginDate = null;

        if (lastLoggedIn!=null){
            Calendar c = Calendar.getInstance();
            c.setTime(lastLoggedIn);
            // Calendar.add with DATE moves across month and year boundaries, so the 14 days need
            // no special handling at month ends.
            c.add(Calendar.DATE, 14);  // number of days to add
            allowedLastLoginDate = c.getTime();
        }
        // A null lastLoggedIn short-circuits before allowedLastLoginDate, which is also null in
        // that case, can be used.
        if (lastLoggedIn==null || new Date().after(allowedLastLoginDate)) {
            // The alert cannot be cancelled and has no buttons, so it stays over the menu.
            AlertDialog.Builder builder = new AlertDialog.Builder(ProductSelectionActivity.this);
            builder.setTitle("error").setMessage("Your registration has expired.")
                    .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }
}
