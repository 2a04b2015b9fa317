/*
 * Drives the login, main menu, settings, location, licensing, about, logout and scanner screens
 * through Robolectric against the test server held in `server`, and checks both what the screens
 * show and what the server and shared preferences end up holding. Most tests start with logIn. Its
 * intent is either handed to openMenu or built into a ProductSelectionActivity directly when the
 * test must see what the menu starts next. Settings and preferences that change a screen are
 * written before that screen is built, and asynchronous replies are awaited with idleUntil instead
 * of a single looper idle.
 */
package verdant.blueechidna.prototype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class StartTest extends StandInTestBase {

	@Test
	public void logInReachesTheMainMenuWithModulesRefused() {
		// The user travels both as a serialized extra on the menu intent and as the
		// application-wide logged-in user, and both must name sam.
		Intent menuIntent = logIn("sam", "sam1");
		assertEquals(ProductSelectionActivity.class.getName(), menuIntent.getComponent().getClassName());
		assertEquals("sam", ((User) menuIntent.getSerializableExtra("user")).Name);
		assertEquals("sam", ScannerSettingsApplication.getInstance().getAppData().getLoggedInUser().Name);

		ProductSelectionActivity menu = openMenu(menuIntent);
		// The title carries the user name and the location code, so the default location here is
		// MAIN.
		assertTrue(menu.getTitle().toString().contains("U:sam LOC:MAIN"));
		assertEquals("Picking", ((Button) menu.findViewById(R.id.button_product_picking_system)).getText().toString());
		// With the modules refused, picking, stocktake and enquiry stay disabled while print stays
		// usable, and a non-admin user sees neither the admin row nor the admin login button.
		assertFalse(menu.findViewById(R.id.button_product_picking_system).isEnabled());
		assertFalse(menu.findViewById(R.id.button_product_stocktake_system).isEnabled());
		assertFalse(menu.findViewById(R.id.button_product_stock_enquiry).isEnabled());
		assertTrue(menu.findViewById(R.id.button_product_print).isEnabled());
		assertEquals(View.GONE, menu.findViewById(R.id.product_ll_admin).getVisibility());
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.button_product_admin_login).getVisibility());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() {
		// logIn gives null when the login screen starts nothing, and the toast repeats the message
		// text the server sent back; no user is stored on failure.
		assertNull(logIn("sam", "nope"));
		assertEquals("The user name or password is incorrect.", latestToast());
		assertNull(ScannerSettingsApplication.getInstance().getAppData().getLoggedInUser());
	}

	@Test
	public void theLoginGoesToTheAddressSetOnTheSettingsScreen() {
		// An address where no server answers makes the login fail with the generic connection
		// error instead of a server message.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("pref_picking_system_web_services_fulladdress", "127.0.0.1:1").commit();
		assertNull(logIn("sam", "sam1"));
		assertEquals(BaseFragmentActivity.connError, latestToast());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The settings menu item starts SettingsActivity, and building it from that intent yields
		// the preference fragment inside settings_container.
		shadowOf(login).clickMenuItem(R.id.action_settings);
		Intent settingsIntent = shadowOf(login).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
		PreferenceFragment servers = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_container);
		((EditTextPreference) servers.findPreference("pref_picking_system_web_services_fulladdress")).setText(server.address());

		// Setting the preference's text persists it to the shared preferences, so this login
		// reaches the test server again.
		assertEquals("sam", ((User) logIn("sam", "sam1").getSerializableExtra("user")).Name);
	}

	@Test
	public void withNoLocationTheMenuSendsTheUserToChooseOne() {
		// Removing both location keys leaves the menu with no location, so it starts PrefsActivity
		// as soon as it is set up.
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("pref_location").remove("pref_location_str").commit();
		ProductSelectionActivity menu = Robolectric.buildActivity(ProductSelectionActivity.class, logIn("sam", "sam1")).setup().get();
		Intent prefsIntent = shadowOf(menu).getNextStartedActivity();
		assertEquals(PrefsActivity.class.getName(), prefsIntent.getComponent().getClassName());

		PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class, prefsIntent).setup().get();
		Spinner locations = (Spinner) prefs.findViewById(R.id.prefs_spn_loc);
		// The spinner fills only when the location list arrives, so the test waits for its four
		// entries before choosing index 2, which is saved as location id 2 with the code NTH.
		idleUntil(() -> locations.getCount() == 4);
		locations.setSelection(2);
		click(prefs, R.id.prefs_btn_save);
		assertTrue(prefs.isFinishing());
		assertEquals(2, ApplicationSettings.Instance().getLocationId(app));
		assertEquals("NTH", ApplicationSettings.Instance().getLocationStr());
	}

	@Test
	public void theAdminRowShowsOnlyForBeAdmin() {
		// BE_ADMIN swaps the first product row for the admin row, which includes the manage users
		// button.
		ProductSelectionActivity menu = openMenu(logIn("BE_ADMIN", "admin"));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.product_ll_admin).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.product_ll_1).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.button_product_manage_users).getVisibility());
	}

	@Test
	public void onlineLicensingAsksTheLicensingServiceAndShowsItsRefusal() {
		// The licensing check needs both the setting and the phone-state permission; the refusal
		// shows an expiry alert and a toast carrying the licensing service's error, and picking
		// stays disabled.
		setting("ENABLE_ONLINE_LICENSING", "1");
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		ProductSelectionActivity menu = Robolectric.buildActivity(ProductSelectionActivity.class, logIn("sam", "sam1")).setup().get();
		idleUntil(() -> "Your registration has expired.".equals(latestAlert()));
		assertEquals("Registration could not be validated.  The following error was reported: This device holds no licence.", latestToast());
		assertFalse(menu.findViewById(R.id.button_product_picking_system).isEnabled());
	}

	@Test
	public void aboutShowsTheServersVersionsAndLogoutReturnsToTheLogin() {
		ProductSelectionActivity menu = openMenu(logIn("sam", "sam1"));
		shadowOf(menu).clickMenuItem(R.id.action_about);
		shadowOf(Looper.getMainLooper()).idle();
		// The about dialog is a platform DialogFragment found by its tag, and its version fields
		// fill in only after the server replies, so the test waits for the web version text.
		android.app.DialogFragment about = (android.app.DialogFragment) menu.getFragmentManager().findFragmentByTag("AboutDialog");
		idleUntil(() -> ((TextView) about.getDialog().findViewById(R.id.about_dialog_web_version)).getText().toString().contains("3.1.0"));
		assertEquals("112", ((TextView) about.getDialog().findViewById(R.id.about_dialog_database_be)).getText().toString());

		// Logging out asks for confirmation; confirming clears the local user, removes the
		// server's session row for sam and returns to the login screen with
		// FLAG_ACTIVITY_CLEAR_TOP.
		shadowOf(menu).clickMenuItem(R.id.action_logout);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(menu::isFinishing);
		assertNull(ScannerSettingsApplication.getInstance().getAppData().getLoggedInUser());
		assertNull(server.store.find("sessions", "Username", "sam"));
		Intent login = shadowOf(menu).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void choosingTheScannerAndReconnectingIt() {
		shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN,
				android.Manifest.permission.BLUETOOTH_ADMIN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// The device list built from this single bonded scanner shows two rows, and the scanner is
		// the row at position 1.
		BluetoothDevice scanner = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(scanner).setName("CS3070");
		shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(scanner));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(login).clickMenuItem(R.id.action_bluetooth_settings);
		BluetoothSettingsActivity settings = Robolectric.buildActivity(BluetoothSettingsActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		ListView devices = (ListView) settings.findViewById(R.id.bluetooth_scanner_settings_item_list);
		assertEquals(2, devices.getCount());
		devices.performItemClick(devices.getChildAt(1), 1, 1);
		click(settings, R.id.bluetooth_scanner_settings_btn_save);
		// Saving stores the scanner's name as the Bluetooth scanner preference and leaves the
		// Zebra preference off.
		assertEquals("CS3070", CommonUtils.getBluetoothScannerPreference(app));
		assertFalse(CommonUtils.getIsZebraScannerPreference(app));

		Intent menuIntent = logIn("sam", "sam1");
		ProductSelectionActivity menu = openMenu(menuIntent);
		// The menu's scanner icon shows a cross until the reconnect item reports the scanner
		// connected.
		assertEquals(R.drawable._barcode_scanner_cross_icon, scannerIcon(menu));
		shadowOf(menu).clickMenuItem(R.id.action_reconnect_scanner);
		idleUntil(() -> "Scanner connected".equals(latestToast()));
		assertEquals(R.drawable._barcode_scanner_icon, scannerIcon(menu));

		// A built-in scanner, chosen on the same screen, takes effect after a restart, which starts unconnected.
		shadowOf(login).clickMenuItem(R.id.action_bluetooth_settings);
		settings = Robolectric.buildActivity(BluetoothSettingsActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		((Spinner) settings.findViewById(R.id.spinner_device_type)).setSelection(8);
		shadowOf(Looper.getMainLooper()).idle();
		// Saving with the device type entry at index 8 selected is expected to set the Urovo
		// preference.
		click(settings, R.id.bluetooth_scanner_settings_btn_save);
		assertTrue(CommonUtils.getIsUrovoScannerPreference(app));
		ScannerSettingsApplication.getInstance().setDefaultScannerConnected(false);

		menu = openMenu(menuIntent);
		assertEquals(R.drawable._barcode_scanner_cross_icon, scannerIcon(menu));
		// The scanner-connected item connects the built-in scanner, so one looper idle switches
		// the icon; a second press while connected only shows a toast.
		shadowOf(menu).clickMenuItem(R.id.action_scanner_connected);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable._barcode_scanner_icon, scannerIcon(menu));
		shadowOf(menu).clickMenuItem(R.id.action_scanner_connected);
		assertEquals("The scanner is already connected or connecting.", latestToast());
	}

	/**
	 * Runs pending main-looper work so the menu icon is current, then reports the drawable
	 * resource it was created from, which tests compare with the two scanner icons.
	 */
	private static int scannerIcon(BaseFragmentActivity screen) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(screen.mnuScannerConnected.getIcon()).getCreatedFromResId();
	}
}
