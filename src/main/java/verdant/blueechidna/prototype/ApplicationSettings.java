/*
 * Holds process-wide runtime settings behind one lazily created instance from Instance(): three
 * web-service entries (name, address, Wi-Fi flag), decimal display depths with their formatters
 * and rounding helpers, cached location and IP values, bin type lookup lists, a capped
 * connection-error log, and UI toggles. The web server currently selected in the application data
 * decides which entry getBaseServerString, getServerString and isNetworkAvailable read. Most state
 * lives only in memory until a setter fills it, so setServerString and setDecimalDisplayDepth must
 * run before URLs or formatted numbers reflect configuration. Location values are read once from
 * preferences on first use, while the last-login time is written to and read from default shared
 * preferences.
 */
package verdant.blueechidna.prototype;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.BinEfficiencyType;
import verdant.blueechidna.prototype.DataModels.BinStorageType;
import verdant.blueechidna.prototype.DataModels.ExceptionItemDetailsDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public final class ApplicationSettings {

    /**
     * Created on the first Instance() call and reused for the rest of the process.
     */
    private static ApplicationSettings instance;

    private transient int actionBarHeight;

    private ExceptionItemDetailsDataModel mActiveExceptionItemDetails;

    private String mWebServiceName = null;
    private boolean mWebServiceWifi = true;
    private String mWebServiceName2 = null;
    private boolean mWebServiceWifi2 = true;

    private int mLocationId = -1;
    private String mLocationStr = "";       // Location name

    private int mDecimalDisplayDepth = -1;
    private int mDecimalDisplayDepthBillomat = -1;

    private Activity currentActivity = null;

    private boolean mDisplayAlternateDescription = false;
    private boolean mShowNarrativesToggle = false;              // Narratives are hidden by default

    private static boolean debug = false;

    private String mWebServiceAddress = null;
    private String mWebServiceAddress2 = null;
    private String mWebServiceAddress3 = null;
    private String mWebServiceName3 = null;
    private boolean mWebServiceWifi3 = true;

    private int mExceptionsNegativeStockTransHdr = -1;
    private int mExceptionsNegativePeriodSeqno = -1;

    private int mExceptionsPositiveStockTransHdr = -1;
    private int mExceptionsPositivePeriodSeqno = -1;

    private String mIPAddress = "";

    private ArrayList<String> mConnectionErrors = new ArrayList<String>();

    private ArrayList<BinEfficiencyType> mBinEfficiencyTypeList = new ArrayList<BinEfficiencyType>();
    private ArrayList<BinStorageType> mBinStorageTypeList = new ArrayList<BinStorageType>();

    /**
     * Shared by the connection-error log and the last-login preference, so a stored login string
     * is always in this 12-hour pattern with an AM/PM marker and parses back with the same object.
     */
    private  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ssaa");

    private boolean licenseExpiryShown = false;

    /**
     * Both formatters start with two fixed decimals and change only when their display-depth
     * setter is called.
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("0.00");
    private DecimalFormat mDecimalFormatBillomat = new DecimalFormat("0.00");

    public static String onlineLicensingRootURL = "http://192.168.1.100:5000/api/Customer/";

    /**
     * Singleton class
     */
    private ApplicationSettings() {
        // Configure Decimal Format
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Forcing '.' keeps output independent of the device locale, which would otherwise give a
        // comma separator in some regions.
        symbols.setDecimalSeparator('.');

        DecimalFormatSymbols symbolsb = new DecimalFormatSymbols();
        symbolsb.setDecimalSeparator('.');

        mDecimalFormat.setDecimalFormatSymbols(symbols);
        mDecimalFormatBillomat.setDecimalFormatSymbols(symbolsb);
    }

    public String getIPAddress(){
        // The first non-empty result is cached and never refreshed, so a later change of Wi-Fi
        // address is not seen; formatIpAddress turns the packed int into dotted-quad text.
        if (mIPAddress.equals(""))
        {
            WifiManager wifiManager = (WifiManager)this.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();

            mIPAddress = Formatter.formatIpAddress(ipAddress);
        }

        return mIPAddress;
    }
    /**
     * Falls back to "UNKNOWN" when the package manager cannot find this package.
     */
    public String getAppVersion(){
        Context context = this.getAppContext();
        String versionName = "UNKNOWN";

        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;

    }

    /**
     * Indexes are 1-based: index 1 returns the first entry's Type. On an empty list it returns
     * "Undefined"; an index of 0 or past the size throws IndexOutOfBoundsException.
     */
    public String getBinEfficiencyTypeByIndex(int pIndex){
        //TODO: Can we rewrite this without necessitating getting a size first ?

        if (mBinEfficiencyTypeList == null || mBinEfficiencyTypeList.size() == 0)
            return "Undefined";

        return mBinEfficiencyTypeList.get(pIndex - 1).Type;
    }

    /**
     * Same 1-based lookup and "Undefined" fallback as getBinEfficiencyTypeByIndex.
     */
    public String getBinStorageTypeByIndex(int pIndex){
        if (mBinStorageTypeList == null || mBinStorageTypeList.size() == 0)
            return "Undefined";

        return mBinStorageTypeList.get(pIndex - 1).Type;
    }

    /**
     * Copies entries into the existing list rather than keeping the caller's list, so later
     * changes to the argument do not leak in.
     */
    public void setBinEfficiencyTypeList (ArrayList<BinEfficiencyType> pBinEfficiencyTypeList){
        mBinEfficiencyTypeList.clear();
        mBinEfficiencyTypeList.addAll(pBinEfficiencyTypeList);
    }

    public void setBinStorageTypeList (ArrayList<BinStorageType> pBinStorageTypeList){
        mBinStorageTypeList.clear();
        mBinStorageTypeList.addAll(pBinStorageTypeList);
    }

    public int getCountBinEfficiencyTypes(){
        if (mBinEfficiencyTypeList == null)
            return 0;

        return mBinEfficiencyTypeList.size();
    }

    public int getCountBinStorageTypes(){
        if (mBinStorageTypeList == null)
            return 0;

        return mBinStorageTypeList.size();
    }

    /**
     * Builds a fresh list of Type strings in stored order, so position i in the result maps to
     * index i+1 for getBinEfficiencyTypeByIndex.
     */
    public ArrayList<String> getBinEfficiencyAdapterList(){
        ArrayList<String> binAdapterList = new ArrayList<String>();

        if (mBinEfficiencyTypeList == null)
            return binAdapterList;

        for (BinEfficiencyType binType : mBinEfficiencyTypeList) {
            binAdapterList.add(binType.Type);
        }

        return binAdapterList;
    }

    public ArrayList<String> getBinStorageAdapterList(){
        ArrayList<String> binAdapterList = new ArrayList<String>();

        if (mBinStorageTypeList == null)
            return binAdapterList;

        for (BinStorageType binType : mBinStorageTypeList) {
            binAdapterList.add(binType.Type);
        }

        return binAdapterList;
    }

    public void clearConnectionErrors()
     {
          mConnectionErrors.clear();
     }

    /**
     * Entries look like "<date> : IPAddress=[<ip>] (<error>)". Once 50 are held, new errors are
     * silently dropped until clearConnectionErrors runs.
     */
    public void addConnectionError(String error)
    {
        Calendar c = Calendar.getInstance();

        if (mConnectionErrors.size() < 50)
        {
            String strDateTime = sdf.format(c.getTime());
            // Calling getIPAddress here may query the Wi-Fi service the first time, so the first
            // logged error also fills the IP cache.
            String ipAddress = ApplicationSettings.Instance().getIPAddress();

            mConnectionErrors.add(strDateTime + " : IPAddress=[" + ipAddress + "] (" + error + ")");
        }
    }

    /**
     * Returns the live list, so callers see later additions and a clear also empties what they
     * hold.
     */
    public ArrayList<String> getConnectionErrors()
    {
        return mConnectionErrors;
    }

    public static ApplicationSettings Instance() {
        if (instance == null) {
            instance = new ApplicationSettings();
        }
        return instance;
    }

    /**
     * Exposes the shared formatter; changing its pattern would also change how last-login dates
     * are stored and parsed.
     */
    public SimpleDateFormat getDateFormatter(){
        return sdf;
    }

    public static boolean getDebug(){
        // TODO: maybe should come from application data
        return debug;
    }

    public boolean getLicenseExpiryWarningHasBeenShown(){
        return licenseExpiryShown;
    }

    /**
     * One-way flag that stays set for the life of the process; there is no reset.
     */
    public void setLicenseExpiryWarningHasBeenShown(){
        licenseExpiryShown = true;
    }

    public Activity getCurrentActivity(){
        return currentActivity;
    }

    public void setCurrentActivity(Activity pActivity){
        currentActivity = pActivity;
    }

    /**
     * The four exception header and period values start at -1 and keep whatever the setters store.
     */
    public int getExceptionsNegativeStockTransHdr(){
        return mExceptionsNegativeStockTransHdr;
    }

    public int getExceptionsNegativePeriodSeqno(){
        return mExceptionsNegativePeriodSeqno;
    }

    public void setExceptionsNegativeStockTransHdr(int pVal){
        mExceptionsNegativeStockTransHdr = pVal;
    }

    public void setExceptionsNegativePeriodSeqno(int pVal){
        mExceptionsNegativePeriodSeqno = pVal;
    }

    public int getExceptionsPositiveStockTransHdr(){
        return mExceptionsPositiveStockTransHdr;
    }

    public int getExceptionsPositivePeriodSeqno(){
        return mExceptionsPositivePeriodSeqno;
    }

    public void setExceptionsPositiveStockTransHdr(int pVal){
        mExceptionsPositiveStockTransHdr = pVal;
    }

    public void setExceptionsPositivePeriodSeqno(int pVal){
        mExceptionsPositivePeriodSeqno = pVal;
    }

    public void setActiveExceptionItem(ExceptionItemDetailsDataModel pVal){
        mActiveExceptionItemDetails = pVal;
    }

    public ExceptionItemDetailsDataModel getActiveExceptionItem(){
        return mActiveExceptionItemDetails;
    }

    /**
     * Checks only the bearer the selected server is configured for. A server value matching none
     * of the three branches leaves useWifi true and so tests Wi-Fi.
     */
    public boolean isNetworkAvailable(){
        boolean connected = false;

        ApplicationData.WebServer srv = ScannerSettingsApplication.getInstance().getAppData().getSelectedWebServer();

        boolean useWifi = true;

        if (srv == ApplicationData.WebServer.WebServer1)
            useWifi = mWebServiceWifi;
        else if (srv == ApplicationData.WebServer.WebServer2)
            useWifi = mWebServiceWifi2;
        else if (srv == ApplicationData.WebServer.WebServer3)
            useWifi = mWebServiceWifi3;

        if(useWifi) {
            //Check if wifi available
            connected = getWifiConnected();
        }
        else{
            //Check if 3g available
            connected = getCellularConnected();
        }
        return connected;
    }

    /**
     * Each missing piece (context, connectivity service, Wi-Fi network info) yields false rather
     * than an exception.
     */
    private boolean getWifiConnected(){
        Context context = getAppContext();
        if(context == null)
            return false;

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null)
            return false;

        android.net.NetworkInfo wifi =
                connectivityManager.getNetworkInfo(
                        connectivityManager.TYPE_WIFI);

        if (wifi == null) {
            // Can this even happen?
            // This happens whenever the device doesnt have a wifi chipset (like emulators)
            // so probably not.
            return false;
        }

        if (wifi.isConnected()) {
            Log.d("NetworkChangeReceiver", "WIFI CONNECTED");
            return true;
        }
        else {
            Log.d("NetworkChangeReceiver", "WIFI NOT CONNECTED");
        }
        return false;
    }
    /**
     * Mirrors getWifiConnected for the mobile network type, using the same log tag.
     */
    private boolean getCellularConnected(){
        Context context = getAppContext();
        if(context == null)
            return false;

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null)
            return false;

        android.net.NetworkInfo mobile =
                connectivityManager.getNetworkInfo(
                        connectivityManager.TYPE_MOBILE);

        // Devices without a mobile radio report no mobile network
        if (mobile == null)
            return false;

        if (mobile.isConnected()) {
            Log.d("NetworkChangeReceiver", "3G CONNECTED");
            return true;
        }
        else {
            Log.d("NetworkChangeReceiver", "3G NOT CONNECTED");
        }
        return false;
    }

    public String getWebServiceHttpAddress(String pWebServiceName) {
        String webAddress = pWebServiceName;

        if (webAddress != null) {
            if (!webAddress.toLowerCase().contains("http")) {
                webAddress = "http://" + webAddress;
            }
        }
        else
            webAddress = "";

        return webAddress;
    }

    /**
     * Picks the address for the selected server and throws for any other enum value. A null
     * address is returned as null rather than passed through getWebServiceHttpAddress, so callers
     * must handle null.
     */
    public String getBaseServerString() {
        ApplicationData.WebServer srv = ScannerSettingsApplication.getInstance().getAppData().getSelectedWebServer();

        String wsaddr = "";
        if (srv == ApplicationData.WebServer.WebServer1)
            wsaddr = mWebServiceAddress;
        else if (srv == ApplicationData.WebServer.WebServer2)
            wsaddr = mWebServiceAddress2;
        else if (srv == ApplicationData.WebServer.WebServer3)
            wsaddr = mWebServiceAddress3;
        else
            throw new RuntimeException("Unknown web server enum value");

        if (wsaddr != null)
            wsaddr = this.getWebServiceHttpAddress(wsaddr);

        return wsaddr;
    }

    public String getServerString() {
        String wsaddr = this.getBaseServerString();
        if (wsaddr != null)
            wsaddr += "/ScanOrder/";
        return wsaddr;
    }

    /**
     * Tests only the second address; isSecondaryWebServiceDefined also requires a name.
     */
    public boolean is2ndServerSet() {
        return mWebServiceAddress2 != null && !mWebServiceAddress2.equals("");
    }

    /**
     * The three setServerString variants each write name, Wi-Fi flag and address for one server
     * slot only.
     */
    public void setServerString(String pWebServiceName, String pWebServiceAddress, boolean pUseWifi) {
        this.mWebServiceName = pWebServiceName;
        this.mWebServiceWifi = pUseWifi;
        this.mWebServiceAddress = pWebServiceAddress;
    }

    public void setServerString2(String pWebServiceName, String pWebServiceAddress2, boolean pUseWifi) {
        this.mWebServiceName2 = pWebServiceName;
        this.mWebServiceWifi2 = pUseWifi;
        this.mWebServiceAddress2 = pWebServiceAddress2;
    }

    public void setServerString3(String pWebServiceName, String pWebServiceAddress3, boolean pUseWifi) {
        this.mWebServiceName3 = pWebServiceName;
        this.mWebServiceWifi3 = pUseWifi;
        this.mWebServiceAddress3 = pWebServiceAddress3;
    }

    public String getWebServiceIP(String pWebServiceName) {

        if (pWebServiceName == mWebServiceName){
            return mWebServiceAddress;
        } else if (pWebServiceName == mWebServiceName2){
            return mWebServiceAddress2;
        } else if (pWebServiceName == mWebServiceName3){
            return mWebServiceAddress3;
        }

        return "";
    }

    /**
     * Requires both a non-empty name and a non-empty address for the first server slot, regardless
     * of which server is selected.
     */
    public boolean isPrimaryWebServiceDefined() {        // TODO: Hmmm in future this should actually check the appData, and then the server name/ip (ScannerSettingsApplication.getInstance().getAppData().getSelectedWebServer())

        if (this.mWebServiceName == null || this.mWebServiceName.length() == 0)
            return false;

        if (this.mWebServiceAddress == null || this.mWebServiceAddress.length() == 0)
            return false;

        return true;
    }

    /**
     * Accepts the first slot when only its address is non-empty, ignoring the name.
     */
    public boolean isPrimaryWebServicePartiallyDefined() {        // TODO: Hmmm in future this should actually check the appData, and then the server name/ip (ScannerSettingsApplication.getInstance().getAppData().getSelectedWebServer())
        if (this.mWebServiceAddress == null || this.mWebServiceAddress.length() == 0)
            return false;

        return true;
    }

    public boolean isSecondaryWebServiceDefined() {
        if (this.mWebServiceName2 == null || this.mWebServiceName2.length() == 0)
            return false;

        if (this.mWebServiceAddress2 == null || this.mWebServiceAddress2.length() == 0)
            return false;

        return true;
    }

    public String getWebServiceCompanyName() {
        return mWebServiceName;
    }

    public String getWebServiceCompanyName2() {
        return mWebServiceName2;
    }

    public String getWebServiceCompanyName3() {
        return mWebServiceName3;
    }

    /**
     * Reads the preference only while the cached id is -1; calling setLocationId(-1) forces a
     * reload on the next call.
     */
    public int getLocationId(Context context) {
        if(mLocationId == -1) {
            mLocationId = CommonUtils.getLocationPreference(context);
        }
        return mLocationId;
    }

    /**
     * Returns "" without caching when no application context exists yet, so a later call can still
     * load the preference.
     */
    public String getLocationStr() {
        Context context = this.getAppContext();
        if(context == null)
            return "";          // Could happen if app context hasn't yet been initialized

        if(mLocationStr == "") {
            mLocationStr = CommonUtils.getLocationStrPreference(context);
        }
        return mLocationStr;
    }

    public Context getAppContext(){
        return ScannerSettingsApplication.getInstance().getAppContext();
    }

    public void setLocationId(int pLocationId) {
        this.mLocationId = pLocationId;
    }

    public void setLocationStr(String pLocationStr) {
        this.mLocationStr = pLocationStr;
    }

    public int getDecimalDisplayDepth() { return mDecimalDisplayDepth; }

    /**
     * Setting minimum and maximum fraction digits to the same depth makes output fixed-width:
     * depth 3 formats 1.5 as "1.500".
     */
    public void setDecimalDisplayDepth(int pDepth){
        mDecimalDisplayDepth = pDepth;

        mDecimalFormat.setMinimumFractionDigits(mDecimalDisplayDepth);
        mDecimalFormat.setMaximumFractionDigits(mDecimalDisplayDepth);
    }

    /**
     * Uses the larger of the two depths: depth 2 and Billomat depth 4 give 4.
     */
    private int getDecimalPlacesExceptions(){
        int dp = mDecimalDisplayDepth;
        if (mDecimalDisplayDepth < mDecimalDisplayDepthBillomat)
            dp = mDecimalDisplayDepthBillomat;

        return dp;
    }

    public double roundDecimalExceptions(double pVal) {
        int decimals = getDecimalPlacesExceptions();

        // Going through Double.toString starts from the short decimal text, so 2.675 rounds
        // HALF_UP to 2.68 at two places instead of the 2.67 the raw binary value would give.
        BigDecimal bd = new BigDecimal(Double.toString(pVal));
        // With both depths still at their default of -1, setScale(-1) rounds to tens: 15.0 becomes
        // 20.0.
        bd = bd.setScale(decimals, RoundingMode.HALF_UP);

        return bd.doubleValue();
    }

    public double roundDecimalBillomat(double pVal) {

        BigDecimal bd = new BigDecimal(Double.toString(pVal));
        // Rounds only to the Billomat depth, e.g. depth 1 turns 3.45 into 3.5.
        bd = bd.setScale(mDecimalDisplayDepthBillomat, RoundingMode.HALF_UP);

        return bd.doubleValue();
    }

    /**
     * Returns the formatter matching getDecimalPlacesExceptions; on equal depths the main
     * formatter wins.
     */
    public DecimalFormat getDecimalFormatExceptions(){
        if (mDecimalDisplayDepth >= mDecimalDisplayDepthBillomat){
            return this.getDecimalFormat();
        }
        else{
            return this.getDecimalFormatBillomat();
        }
    }

    public void setDecimalDisplayDepthBillomat(int pDepth){
        mDecimalDisplayDepthBillomat = pDepth;

        mDecimalFormatBillomat.setMinimumFractionDigits(mDecimalDisplayDepthBillomat);
        mDecimalFormatBillomat.setMaximumFractionDigits(mDecimalDisplayDepthBillomat);
    }

    public DecimalFormat getDecimalFormat(){

        return mDecimalFormat;
    }
    public DecimalFormat getDecimalFormatBillomat(){


        return mDecimalFormatBillomat;
    }

    /**
     * Builds a new formatter each call with the default locale symbols; "0.##" shows at most two
     * decimals and drops trailing zeros, so 2.50 prints "2.5" and 3.0 prints "3".
     */
    public DecimalFormat getNoDecimalPlacesFormat(){

        DecimalFormat newf;
        newf = new DecimalFormat("0.##");

        return newf;
    }

    public void setActionBarHeight(int pHeight){
        actionBarHeight = pHeight;
    }
    public int getActionBarHeight(){
        return actionBarHeight;
    }

    /**
     * A null date still commits the editor but leaves any stored value as it was; commit writes
     * synchronously.
     */
    public void setLastLoggedIn(Date when){

        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(ScannerSettingsApplication.getInstance());
        SharedPreferences.Editor edit = shared.edit();
        if(when != null)
            edit.putString("lastloggedin", sdf.format(when));

        edit.commit();
    }
    /**
     * Returns null when nothing is stored or the text fails to parse, showing the parse message to
     * the user in the latter case.
     */
    public Date getLastLoggedIn(){

        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(ScannerSettingsApplication.getInstance());
        String strdate = shared.getString("lastloggedin", null);

        if(strdate != null){
            Date lastLoggedIn = null;
            try {
                lastLoggedIn = sdf.parse(strdate);
                return lastLoggedIn;
            } catch (ParseException e) {
                CommonUtils.displayErrorMsg(e.getMessage());
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean getDisplayAlternateDescription() { return mDisplayAlternateDescription; }
    public void toggleDisplayAlternateDescription() { mDisplayAlternateDescription = !mDisplayAlternateDescription; }
    public void toggleShowNarratives() { mShowNarrativesToggle = !mShowNarrativesToggle; }
    /**
     * Unlike toggleShowNarratives, this forces narratives hidden whatever the current state.
     */
    public void toggleOffShowNarratives() { mShowNarrativesToggle = false; }
    public boolean getShowNarrativesToggle() { return mShowNarrativesToggle; }

}
