package verdant.blueechidna.prototype;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import standin.StockActions;
import standin.WebServiceStandIn;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

/**
 * Starts the web service stand-in on a free port for each test, points the app's server setting
 * and the online licensing root at it, reads Wi-Fi as connected and sets the warehouse location.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {

	protected WebServiceStandIn server;
	protected Application app;

	@Before
	public void startStandIn() throws Exception {
		resetStatic(ApplicationSettings.class, "instance");
		resetStatic(ConfigSettingsManager.class, "instance");
		resetStatic(BaseFragmentActivity.class, "mProgressDialog");
		resetStatic(BaseFragmentActivity.class, "confirmFragment");
		server = WebServiceStandIn.start();
		app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("pref_picking_system_company_name", "Stand-in")
				.putString("pref_picking_system_web_services_fulladdress", server.address())
				.putInt("pref_location", 1)
				.putString("pref_location_str", "MAIN")
				.commit();
		ApplicationSettings.onlineLicensingRootURL = "http://" + server.address() + "/api/Customer/";
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void stopStandIn() {
		// Replies still on their way arrive in this test, not in the next one.
		settle();
		server.stop();
	}

	private static void resetStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Runs the main looper, letting replies from the stand-in arrive, until the condition holds. */
	protected static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the replies arrive until no request is on its way to the stand-in and none waits to be handled. */
	protected static void settle() {
		ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		idleUntil(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The text of a view in the list's row at the position, as its adapter draws it. */
	protected static String cell(ListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list), id);
	}

	protected static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void clickIn(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers Yes to the newest alert dialog. */
	protected static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The newest showing dialog that holds the view, once there is one. */
	protected static Dialog dialogWith(int id) {
		idleUntil(() -> showing(id) != null);
		return showing(id);
	}

	private static Dialog showing(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** Waits until the progress dialog that the screens show while a request is on its way is gone. */
	protected static void answered() {
		idleUntil(() -> BaseFragmentActivity.mProgressDialog == null || !BaseFragmentActivity.mProgressDialog.isShowing());
	}

	/** The message of the newest alert dialog, or null when none was shown. */
	protected static String latestAlert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** The text of the newest toast that the screens' showAlert / showSuccess put up, or null. */
	protected static String latestToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		TextView text = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.toast_text);
		return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Logs in on the login screen and returns the main menu intent that it starts. */
	protected Intent logIn(String name, String password) {
		ShadowToast.reset();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		type(login.get(), R.id.login_name, name);
		type(login.get(), R.id.login_password, password);
		click(login.get(), R.id.login_button);
		idleUntil(() -> shadowOf(login.get()).peekNextStartedActivity() != null || latestToast() != null);
		return shadowOf(login.get()).getNextStartedActivity();
	}

	/** A config setting as the back end holds it; set it before the main menu loads the settings. */
	protected void setting(String name, String value) {
		JsonObject row = server.store.find("configSettings", "Name", name);
		if (row == null) {
			row = new JsonObject();
			row.addProperty("Id", server.store.nextId("configSettings", "Id"));
			row.addProperty("Name", name);
			server.store.table("configSettings").add(row);
		}
		row.addProperty("Value", value);
	}

	/** Opens the main menu that the login started and lets it load the config settings and check the licences. */
	protected ProductSelectionActivity openMenu(Intent menuIntent) {
		ProductSelectionActivity menu = Robolectric.buildActivity(ProductSelectionActivity.class, menuIntent).setup().get();
		idleUntil(() -> ConfigSettingsManager.getInstance().isPopulated());
		return menu;
	}

	/**
	 * Logs in, lets the main menu load the settings, then starts a module screen as the menu would,
	 * with the "user" and "title" extras.
	 */
	protected <T extends Activity> ActivityController<T> startModule(Class<T> screen, String name, String password) {
		Intent menu = logIn(name, password);
		openMenu(menu);
		User user = (User) menu.getSerializableExtra("user");
		Intent intent = new Intent(app, screen).putExtra("user", user).putExtra("title", screen.getSimpleName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** The stand-in's quantity of the item at the location in the bin, batch and serial ("" = none, null = any). */
	protected double held(int location, String stockcode, String bin, String batch, String serial) {
		double qty = 0;
		for (JsonObject row : StockActions.levels(server.store, stockcode, location)) {
			if ((bin == null || row.get("Bincode").getAsString().equals(bin)) && (batch == null || row.get("Batchcode").getAsString().equals(batch))
					&& (serial == null || row.get("Serialno").getAsString().equals(serial))) {
				qty += row.get("Quantity").getAsDouble();
			}
		}
		return qty;
	}

	/** The same at MAIN, the tests' location. */
	protected double held(String stockcode, String bin, String batch, String serial) {
		return held(1, stockcode, bin, batch, serial);
	}

	/** A barcode read by the scanner: handed to the Application as the scanner wrappers hand it on. */
	protected static void scan(String barcode) {
		ScannerSettingsApplication.getInstance().OnBluetoothDataRecvd(barcode);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
