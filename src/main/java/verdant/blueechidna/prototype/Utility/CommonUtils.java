/*
 * Static helpers and one lazily created singleton shared across the app: number and date
 * formatting, screen-unit conversion, Base64 bitmap decoding, stock image display, sound and toast
 * feedback, broadcast receiver registration, file logging, and many read/write pairs over the
 * default SharedPreferences. Most savers write with commit() and each getter supplies a default,
 * so a getter called before its saver returns that default. initWebServiceAddress folds the older
 * IP and port keys into one full-address key the first time it runs, then pushes all three server
 * settings into ApplicationSettings. Only the date methods and showAlert/playSound need
 * getInstance(); everything else is static.
 */
package verdant.blueechidna.prototype.Utility;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

import verdant.blueechidna.prototype.ApplicationSettings;
import verdant.blueechidna.prototype.BaseFragmentActivity;
import verdant.blueechidna.prototype.ConfigSettingsManager;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.R;
import verdant.blueechidna.prototype.StocktakeBaseFragmentActivity;

public class CommonUtils {

    /**
     * Day/month/four-digit-year pattern with the default locale, shared by parse and format so
     * text written by getDateOnlyFormat can be read back by parseDateOnlyFormat.
     */
    private SimpleDateFormat dateOnlyFormat;

    private static CommonUtils instance;

    /**
     * Private, so getInstance() is the only way to obtain the shared instance and its single date
     * formatter.
     */
    private CommonUtils() {
        dateOnlyFormat = new SimpleDateFormat("dd/MM/yyyy");
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CommonUtils getInstance() {
        if(instance == null) {
            instance = new CommonUtils();
        }

        return instance;
    }

    /**
     * Uses the app-wide DecimalFormat held by ApplicationSettings, so digits, rounding and
     * grouping follow whatever that setting holds at call time.
     */
    public static String getFormattedValue(double value){
        DecimalFormat df;

        df = ApplicationSettings.Instance().getDecimalFormat();

        return df.format(value);
    }

    /**
     * Same as getFormattedValue but with the separate Billomat format from ApplicationSettings.
     */
    public static String getFormattedValueBillomat(double value){
        DecimalFormat df;

        df = ApplicationSettings.Instance().getDecimalFormatBillomat();

        return df.format(value);
    }

    /**
     * Returns silently when no activity is current, since there is no UI thread handle to post to.
     */
    public static void setScannerConnectedIcon(final boolean bConnected) {
        if(ApplicationSettings.Instance().getCurrentActivity() == null)
            return;

        ApplicationSettings.Instance().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the current activity again inside the runnable because it can change
                // between posting and running; only a BaseFragmentActivity gets its scanner menu
                // item updated, any other activity is left alone.
                Activity activity = ApplicationSettings.Instance().getCurrentActivity();
                if(activity instanceof BaseFragmentActivity){
                    ((BaseFragmentActivity) activity).setScannerConnectedMenuItem(bConnected);
                }
            }
        });
    }

    /**
     * Divides by display density; for example 48 px at density 2.0 gives 24 dp, and pxFromDp
     * reverses it.
     */
    public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Decodes Base64 text into image bytes and then into a Bitmap; a malformed string or an
     * out-of-memory failure is logged and yields null, and bytes BitmapFactory cannot decode also
     * come back as null.
     */
    public static Bitmap stringToBitMap(String encodedString){
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the text does not match the pattern, so callers must check the result
     * before use.
     */
    public Date parseDateOnlyFormat(String date)
    {
        try {
            return dateOnlyFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getDateOnlyFormat(Date date)
    {
        return  dateOnlyFormat.format(date);
    }

    /**
     * Fills imageView from one of two sources chosen by config, or hides the container when stock
     * images are turned off.
     */
    public static void displayStockImage(final StockItemSummary stockItem, final ImageView imageView,
                                         final StocktakeBaseFragmentActivity activity,
                                         LinearLayout imageContainer)
    {
        if(ConfigSettingsManager.getInstance().showStockImages()) {
            if (ConfigSettingsManager.getInstance().enableDownloadStockImagesFromServer()) {
                // server images mode
                if (stockItem.PictureBase64 != null && stockItem.PictureBase64.length() != 0) {
                    Bitmap bit = CommonUtils.stringToBitMap(stockItem.PictureBase64);
                    imageView.setImageBitmap(bit);
                } else {
                    // Without embedded picture data the stock code goes to the activity's
                    // getStockImage, which is left to load the image itself.
                    activity.getStockImage(stockItem.StockCode);
                }
            } else {
                // local images mode
                String pictureURL = stockItem.getPictureURL();
                // Nothing is shown for a null or empty picture URL, leaving whatever the ImageView
                // already holds.
                if (pictureURL != null && pictureURL.length() > 0) {
                    String imgDirectory = ConfigSettingsManager.getInstance().getImageFolder();
                    // Folder and URL are joined by plain concatenation, so one of them must supply
                    // the path separator for the file to be found.
                    File file = new File(imgDirectory + pictureURL);

                    // A missing file leaves the ImageView unchanged rather than clearing it.
                    if (file.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        imageView.setImageBitmap(BitmapFactory.decodeFile(imgDirectory + pictureURL, options));
                    }
                }
            }
        }
        else
        {
            // The container is optional; with null only the image is skipped and nothing is
            // hidden.
            if (imageContainer != null)
                imageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * scaledDensity includes the user's font scale; for example 14 sp at scaledDensity 3.0 gives
     * 42 px, and pixelsToSp divides it back.
     */
    public static float spToPixels(Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float pixelsToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Maps each feedback event to a raw sound resource and hands it to Sound.play.
     */
    public void playSound(Context context, BaseFragmentActivity.SoundEnum sound)
    {
        // Stays 0 for any enum value not listed in the switch.
        int soundId = 0;
        switch(sound)
        {
            case PICK_SUCCESS:
                soundId = R.raw.success;
                break;

            case PICK_ERROR:
                soundId = R.raw.error2;
                break;

            case PICK_ALL_DONE:
                soundId = R.raw.success3;
                break;

            case ATTENTION:
                soundId = R.raw.attention;
                break;
        }

        Sound.play(context, soundId);
    }

    /**
     * Registers a receiver for broadcasts sent from outside the app (a scanner's vendor service),
     * which Android 13 and later require to be marked exported.
     */
    public static void registerExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_EXPORTED and the three-argument overload exist from API 33; earlier platforms
        // take the two-argument form, which has no export flag.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void displayErrorMsg(String msg){
        // Posting to the application's main looper lets this be called from any thread, since
        // toasts must be shown on the main thread.
        new Handler(ScannerSettingsApplication.getInstance().getMainLooper()).post(
                new DisplayToast(ScannerSettingsApplication.getInstance(), msg));
    }

    /**
     * Inflates the custom toast layout, sets its text and shows it centred vertically for the long
     * duration; the Activity overload below does the same for non-fragment activities.
     */
    public void showAlert(FragmentActivity activity, String message){

        LayoutInflater inflater = activity.getLayoutInflater();

        // The root found in the activity only supplies layout parameters; if the activity has no
        // such view the layout is inflated without a parent.
        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.toast_text);
        text.setText(message);

        // Built on the application context so the toast does not hold the activity.
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
    public void showAlert(Activity activity, String message){

        LayoutInflater inflater = activity.getLayoutInflater();

        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.toast_text);
        text.setText(message);

        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
    /**
     * Stores the location synchronously with commit() and then mirrors it into
     * ApplicationSettings, so the in-memory value and the stored one agree once this returns.
     */
    public static void saveLocationPreference(Context context, int locationId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pref_location", locationId);
        editor.commit();
        ApplicationSettings.Instance().setLocationId(locationId);
    }

    public static void  saveLocationStrPreference(Context context, String locationStr) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref_location_str", locationStr);
        // apply() writes in the background, unlike the id saver above; the in-memory copy is
        // updated immediately either way.
        editor.apply();
        ApplicationSettings.Instance().setLocationStr(locationStr);
    }

    /**
     * Returns -1 both when no context is given and when no location was ever saved.
     */
    public static int getLocationPreference(Context context) {
        // restore preferences
        int locationId = -1;
        if (context != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            if (settings != null) locationId = settings.getInt("pref_location", -1);
        }
        return locationId;
    }

    /**
     * Returns an empty string when nothing was saved; unlike the id getter it does not guard
     * against a null context.
     */
    public static String getLocationStrPreference(Context context) {
        // restore preferences
        String locationStr = "";

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        locationStr = settings.getString("pref_location_str", "");

        return locationStr;
    }

    /**
     * Scanner flags are kept as int 1 or 0 rather than booleans, and every matching getter treats
     * only 1 as true; a null Boolean argument fails when it is unboxed.
     */
    public static void saveIsSocketScannerPreference(Context context, Boolean isSocketScanner) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pref_is_socket_scanner", isSocketScanner ? 1 : 0);
        editor.commit();
    }

    public static void saveIsCipherLabRS50ScannerPreference(Context context, Boolean isCipherLabRS50Scanner) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pref_is_cipher_lab_rs50_scanner", isCipherLabRS50Scanner ? 1 : 0);
        editor.commit();
    }

    public static void saveIsNautizX2ScannerPreference(Context context, Boolean isNautizX2Scanner) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pref_is_nautiz_x2_scanner", isNautizX2Scanner ? 1 : 0);
        editor.commit();
    }

    public static void saveIsKdcScannerPreference(Context context, Boolean isKdcScanner) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pref_is_kdc_scanner", isKdcScanner ? 1 : 0);
        editor.commit();
    }

    public static void saveIsPM60ScannerPreference(Context context, Boolean isSocketScanner) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pref_is_pm60_scanner", isSocketScanner ? 1 : 0);
        editor.commit();
    }

    public static void saveIsPM80ScannerPreference(Context context, Boolean isSocketScanner) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pref_is_pm80_scanner", isSocketScanner ? 1 : 0);
        editor.commit();
    }

    public static void saveIsZebraScannerPreference(Context context, Boolean isSocketScanner) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pref_is_zebra_scanner", isSocketScanner ? 1 : 0);
        editor.commit();
    }

    public static void saveIsUrovoScannerPreference(Context context, Boolean isSocketScanner) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pref_is_urovo_scanner", isSocketScanner ? 1 : 0);
        editor.commit();
    }

    /**
     * An unset key reads as 0, so every scanner flag defaults to false.
     */
    public static Boolean getIsCipherLabRS50ScannerPreference(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        return settings.getInt("pref_is_cipher_lab_rs50_scanner", 0) == 1;
    }

    public static Boolean getIsNautizX2ScannerPreference(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        return settings.getInt("pref_is_nautiz_x2_scanner", 0) == 1;
    }

    public static Boolean getIsSocketScannerPreference(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        return settings.getInt("pref_is_socket_scanner", 0) == 1;
    }

    public static Boolean getIsKDCScannerPreference(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        return settings.getInt("pref_is_kdc_scanner", 0) == 1;
    }

    public static boolean getIsPM60ScannerPreference(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        return settings.getInt("pref_is_pm60_scanner", 0) == 1;
    }


    public static boolean getIsPM80ScannerPreference(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        return settings.getInt("pref_is_pm80_scanner", 0) == 1;
    }

    public static boolean getIsZebraScannerPreference(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        return settings.getInt("pref_is_zebra_scanner", 0) == 1;
    }

    public static boolean getIsUrovoScannerPreference(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        return settings.getInt("pref_is_urovo_scanner", 0) == 1;
    }

    public static void saveBluetoothScannerPreference(Context context, String bluetoothScanner) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref_bluetooth_scanner", bluetoothScanner);
        editor.commit();
    }

    public static String getBluetoothScannerPreference(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        // Null rather than empty when no Bluetooth scanner was ever saved.
        return settings.getString("pref_bluetooth_scanner", null);
    }

    /**
     * Reads the three server entries, migrates the first two from the older IP and port keys when
     * needed, trims the full addresses and hands company name, address and wifi flag for each to
     * ApplicationSettings; the third entry only ever has a full address.
     */
    public static void initWebServiceAddress(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String companyName = prefs.getString("pref_picking_system_company_name", "Undefined");
        String webServiceIP = prefs.getString("pref_picking_system_web_services_ip", "Undefined");
        String webServicePort = prefs.getString("pref_picking_system_web_services_port", "Undefined");
        boolean wifi = prefs.getBoolean("pref_picking_system_web_services_wifi", true);
        String webServiceFullAddress = prefs.getString("pref_picking_system_web_services_fulladdress", "Undefined");

        String companyName2 = prefs.getString("pref_picking_system_company_name_2", "Undefined");
        String webServiceIP2 = prefs.getString("pref_picking_system_web_services_ip_2", "Undefined");
        String webServicePort2 = prefs.getString("pref_picking_system_web_services_port_2", "Undefined");
        boolean wifi2 = prefs.getBoolean("pref_picking_system_web_services_wifi2", true);
        String webServiceFullAddress2= prefs.getString("pref_picking_system_web_services_fulladdress_2", "Undefined");

        String companyName3 = prefs.getString("pref_picking_system_company_name_3", "Undefined");
        boolean wifi3 = prefs.getBoolean("pref_picking_system_web_services_wifi3", true);
        String webServiceFullAddress3= prefs.getString("pref_picking_system_web_services_fulladdress_3", "Undefined");

        //migration code block
        if (webServiceFullAddress == "Undefined") {
            // With no usable port the stored IP is taken as the whole address.
            if (webServicePort == null || TextUtils.isEmpty(webServicePort) || "Undefined".equals(webServicePort)) {
                webServiceFullAddress = webServiceIP;
            } else {
                // count colons to detect an existing scheme or port
                int iColonCount = StringUtils.countMatches(webServiceIP, ":");
                switch (iColonCount) {
                    case 1: {
                        if (webServiceIP.contains("http")) {
                            webServiceFullAddress = String.format("%s:%s/", webServiceIP, webServicePort);
                        } else {
                            webServiceFullAddress = webServiceIP;
                        }
                    }
                    break;

                    // Two colons mean a scheme and a port are both present, so the IP is used as
                    // it is.
                    case 2:
                        webServiceFullAddress = webServiceIP;
                        break;

                    // Covers no colons, for example host with port 8080 giving host:8080/.
                    default:
                        webServiceFullAddress = String.format("%s:%s/", webServiceIP, webServicePort);
                        break;
                }
            }

            SharedPreferences.Editor editor = prefs.edit();

            // Writing null removes the old IP and port keys, and because the full address is now
            // stored this block does not run again on later calls.
            editor.putString("pref_picking_system_web_services_port", null);
            editor.putString("pref_picking_system_web_services_ip", null);
            editor.putString("pref_picking_system_web_services_fulladdress", webServiceFullAddress);
            editor.commit();
        }

        // Same migration as above applied to the second server's keys.
        if (webServiceFullAddress2 == "Undefined") {
            if (webServicePort2 == null || TextUtils.isEmpty(webServicePort2) || "Undefined".equals(webServicePort2)) {
                webServiceFullAddress2 = webServiceIP2;
            } else {
                // count colons to detect an existing scheme or port
                int iColonCount2 = StringUtils.countMatches(webServiceIP2, ":");
                switch (iColonCount2) {
                    case 1: {
                        if (webServiceIP2.contains("http")) {
                            webServiceFullAddress2 = String.format("%s:%s/", webServiceIP2, webServicePort2);
                        } else {
                            webServiceFullAddress2 = webServiceIP2;
                        }
                    }
                    break;

                    case 2:
                        webServiceFullAddress2 = webServiceIP2;
                        break;

                    default:
                        webServiceFullAddress2 = String.format("%s:%s/", webServiceIP2, webServicePort2);
                        break;
                }
            }

            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("pref_picking_system_web_services_port_2", null);
            editor.putString("pref_picking_system_web_services_ip_2", null);
            editor.putString("pref_picking_system_web_services_fulladdress_2", webServiceFullAddress2);
            editor.commit();
        }

        // Each address is trimmed so stray spaces around a typed address do not end up in the
        // server string.
        if(webServiceFullAddress != null){
            webServiceFullAddress = webServiceFullAddress.trim();
        }
        if(webServiceFullAddress2 != null){
            webServiceFullAddress2 = webServiceFullAddress2.trim();
        }
        if(webServiceFullAddress3 != null){
            webServiceFullAddress3 = webServiceFullAddress3.trim();
        }

        ApplicationSettings.Instance().setServerString(companyName, webServiceFullAddress, wifi);
        ApplicationSettings.Instance().setServerString2(companyName2, webServiceFullAddress2, wifi2);
        ApplicationSettings.Instance().setServerString3(companyName3, webServiceFullAddress3, wifi3);
    }

    /**
     * Removes every carriage return and line feed, so "a\r\nb" becomes "ab"; a null argument
     * throws.
     */
    public static  String stripLineFeeds(String s) {
        return s.replaceAll("\\r|\\n", "");
    }

    public static void openSoftKeyboard(Activity activity) {
        Context context = ScannerSettingsApplication.getContext();
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to show the keyboard even when no text field has
        // requested it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Disabled text gets view alpha 0.6 and text alpha 200, an effective opacity of about 0.6 ×
     * 200/255 ≈ 0.47.
     */
    public static void setEnabled(TextView textView, boolean enabled){
        float alpha = 1.0f;
        int textAlpha = 255;
        if(!enabled){
            alpha = 0.6f;
            textAlpha = 200;
        }
        textView.setEnabled(enabled);
        // Only the RGB of the current colour is kept and the alpha is set outright, so repeated
        // calls do not compound and enabling restores full 255 alpha.
        int textColor = textView.getCurrentTextColor();
        textView.setTextColor(Color.argb(textAlpha, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
        textView.setAlpha(alpha);
        return;
    }

    /**
     * Enabling always sets white text and disabling gray, replacing whatever text colour the
     * button had before; the background is dimmed to alpha 100 of 255 when disabled.
     */
    public static void setEnabled(Button button, boolean enabled){
        if(enabled){
            button.getBackground().setAlpha(255);
            button.setTextColor(Color.WHITE);
            button.setEnabled(true);
        }else{
            button.getBackground().setAlpha(100);
            button.setTextColor(Color.GRAY);
            button.setEnabled(false);
        }
    }

    public static void saveShowLockedOrders(Context context, boolean showLockedOrders) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pref_show_locked_orders", showLockedOrders ? 1 : 0);
        editor.commit();
    }

    /**
     * Defaults to 1, so locked orders are shown until the user saves otherwise.
     */
    public static boolean getShowLockedOrders(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        return settings.getInt("pref_show_locked_orders", 1) == 1;
    }

    public static void saveWorksOrderShowSOWorksOrders(Context context, int showSOWorksOrders) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pref_show_so_works_orders", showSOWorksOrders);
        editor.commit();
    }

    /**
     * Falls back to 3 when nothing has been saved; the scan-pack filter getter below uses the same
     * fallback.
     */
    public static int getWorksOrderShowSOWorksOrders(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt("pref_show_so_works_orders", 3);
    }

    public static void saveScanPackFilterOrders(Context context, int filterOrders) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pref_scan_pack_filter_orders", filterOrders);
        editor.commit();
    }

    public static int getScanPackFilterOrders(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt("pref_scan_pack_filter_orders", 3);
    }

    public static void saveScanPackFilterSelectedUser(Context context, String selectedUser) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref_scan_pack_filter_selected_user", selectedUser);
        editor.commit();
    }

    public static String getScanPackFilterSelectedUser(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Empty string when no user was chosen; the printer getters below use the same empty
        // default.
        return settings.getString("pref_scan_pack_filter_selected_user", "");
    }

    public static void saveScanPackDefaultPrinter(Context context, String printer) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref_scan_pack_default_printer", printer);
        editor.commit();
    }

    public static String getScanPackDefaultPrinter(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString("pref_scan_pack_default_printer", "");
    }

    public static void saveBlendedPickingDefaultPrinter(Context context, String printer) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref_blended_picking_default_printer", printer);
        editor.commit();
    }

    public static String getBlendedPickingDefaultPrinter(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString("pref_blended_picking_default_printer", "");
    }

    /**
     * Whitespace-only text such as " " counts as not empty.
     */
    public static boolean isNullOrEmpty(String str){
        return str == null || str.length() == 0;
    }

    /**
     * Appends one timestamped line to BELog.txt in a BELogs folder under the app's external files
     * directory, creating folder and file when missing; every I/O failure is printed and swallowed
     * so logging never throws to the caller.
     */
    public static void logToFile(Context context, String log){
        String dir = "";
        String path = "";
        String fileName = "BELog.txt";

        dir = "BELogs";

        File logDirectory = new File(context.getExternalFilesDir(null), dir);
        if(!logDirectory.exists()){
            logDirectory.mkdirs();
        }
        path = logDirectory.getPath();
        File logFile = new File(path + "/" + fileName);

        if(!logFile.exists())
        {
            try
            {
                logFile.createNewFile();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // The true flag opens in append mode so earlier entries are kept, and try-with-resources
        // closes the writer and stream even on failure.
        try (FileOutputStream fout = new FileOutputStream(logFile, true);
             OutputStreamWriter outWriter = new OutputStreamWriter(fout))
        {
            // Each entry is the message, a space, the current time from Date.toString() and a
            // newline.
            outWriter.append(log + " " + Calendar.getInstance().getTime() + "\n");
            outWriter.flush();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
