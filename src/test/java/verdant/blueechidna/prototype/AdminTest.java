/*
 * Exercises the admin screens and the Print screen from the main menu, checking both what the
 * lists show and what reached the test server's in-memory store. Each test logs in and opens its
 * screen through fromMenu. It then waits with idleUntil for the asynchronous loads and reads
 * server.store directly to confirm that a change arrived. The helpers find list rows by the text
 * of one of their cells, so the tests do not depend on row order.
 */
package verdant.blueechidna.prototype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main menu's admin row (as BE_ADMIN) and its Print button, against the stand-in. */
public class AdminTest extends StandInTestBase {

	/** Logs in, opens the main menu, clicks one of its buttons and starts the screen it asks for. */
	private <T extends Activity> ActivityController<T> fromMenu(String name, String password, int button, Class<T> screen) {
		// Logging in yields the intent that starts the main menu, and the menu activity is built
		// from that intent.
		Intent menuIntent = logIn(name, password);
		ProductSelectionActivity menu = openMenu(menuIntent);
		// The menu's buttons ignore a press within a second of the (host's) clock start: its double-click guard.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		click(menu, button);
		// getNextStartedActivity consumes the recorded intent. The screen is then built from that
		// same intent so its extras carry over, and setup() runs it through create, start and
		// resume.
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	private static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	private static int count(ListView list) {
		// -1 means no adapter has been set yet, which keeps it apart from a loaded but empty list.
		// With -1, the loop in row runs zero times and row returns -1.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** The position of the row whose view with the given id shows the text, or -1. */
	private static int row(ListView list, int id, String text) {
		for (int i = 0; i < count(list); i++) {
			// The text is compared exactly, so "pat" does not match a row showing "Pat" or "pat2".
			if (cell(list, i, id).equals(text)) {
				return i;
			}
		}
		return -1;
	}

	private static void assertNoProgressShowing() {
		// getShownDialogs keeps every dialog shown so far. Only a ProgressDialog that is still
		// showing fails the check, so dismissed progress dialogs are allowed.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
	}

	private JsonObject storeRow(String table, String field, Object value) {
		// Reads the server's store without going through the app and returns null when no row
		// matches, which the delete assertions rely on.
		return server.store.find(table, field, value);
	}

	@Test
	public void adminSeesSessionsAndForcesOneOut() {
		LoginAdminActivity admin = fromMenu("BE_ADMIN", "admin", R.id.button_product_admin_login, LoginAdminActivity.class).get();
		ListView sessions = list(admin, R.id.login_admin_summary_user_list);
		// The list holds two sessions: pat's and the admin's own. The admin's own row shows N/A in
		// place of a product.
		idleUntil(() -> count(sessions) == 2);
		int pat = row(sessions, R.id.login_admin_list_item_username_label, "pat");
		assertEquals("STOCKTAKE", cell(sessions, pat, R.id.login_admin_list_item_product_label));
		assertEquals("2024-05-14T08:30:00", cell(sessions, pat, R.id.login_admin_list_item_last_activity_label));
		int self = row(sessions, R.id.login_admin_list_item_username_label, "BE_ADMIN");
		assertEquals("N/A", cell(sessions, self, R.id.login_admin_list_item_product_label));

		// Clicking a session asks for confirmation. Once Yes is pressed, the list reloads down to
		// one row and the server drops pat's session.
		clickRow(sessions, pat);
		yes();
		idleUntil(() -> count(sessions) == 1);
		assertEquals(-1, row(sessions, R.id.login_admin_list_item_username_label, "pat"));
		assertNull(storeRow("sessions", "Username", "pat"));

		// A session that ended after the list was read can't be forced out: the server's message shows.
		click(admin, R.id.login_admin_summary_refresh_button);
		idleUntil(() -> count(sessions) == 1);
		// Removing the admin's own session from the store after the refresh leaves the list stale.
		// The only row left, at position 0, now points at a session that no longer exists.
		server.store.table("sessions").remove(storeRow("sessions", "Username", "BE_ADMIN"));
		clickRow(sessions, 0);
		yes();
		idleUntil(() -> latestToast() != null);
		assertEquals("BE_ADMIN is not logged in on that device.", latestToast());
		// The failed force-out leaves the list as it was.
		assertEquals(1, count(sessions));
	}

	@Test
	public void adminChangesAUsersRoleAndAccessThenDeletesAUser() {
		ManageUsersActivity manage = fromMenu("BE_ADMIN", "admin", R.id.button_product_manage_users, ManageUsersActivity.class).get();
		ListView users = list(manage, R.id.manage_users_list);
		idleUntil(() -> count(users) == 3);
		// settle lets any remaining replies land, so the next check catches a progress dialog that
		// was left open after the load.
		settle();
		assertNoProgressShowing();
		int pat = row(users, R.id.manage_users_name_list_item_label, "pat");
		assertEquals("PICKER", cell(users, pat, R.id.manage_users_role_list_item_label));

		clickRow(users, pat);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.user_detail_role_spinner)).setSelection(1);
		// Idling lets the spinner's selection reach the dialog before Save is pressed. Position 1
		// is saved as UserRoleId 2, CHECKER.
		shadowOf(Looper.getMainLooper()).idle();
		// Only the receipt checkbox is toggled, so sign-off access stays false.
		clickIn(dialog, R.id.user_detail_receipt_checkbox);
		clickIn(dialog, R.id.save_button);
		idleUntil(() -> "User has been updated".equals(latestToast()));
		JsonObject stored = storeRow("users", "Name", "pat");
		assertEquals(2, stored.get("UserRoleId").getAsInt());
		assertEquals("CHECKER", stored.getAsJsonObject("UserRole").get("Name").getAsString());
		assertTrue(stored.get("AccessGoodsReceiptedSystem").getAsBoolean());
		assertFalse(stored.get("AccessDeliverySignOffSystem").getAsBoolean());
		// pat's row is refreshed in place with the new role and with the tick and cross marks for
		// the two access flags.
		assertEquals("CHECKER", cell(users, pat, R.id.manage_users_role_list_item_label));
		assertEquals("\u2713", cell(users, pat, R.id.manage_users_receipt_list_item_label));
		assertEquals("\u274C", cell(users, pat, R.id.manage_users_sign_list_item_label));

		// Deleting runs the same way: open sam's detail dialog, press Delete, confirm with Yes.
		clickRow(users, row(users, R.id.manage_users_name_list_item_label, "sam"));
		clickIn(ShadowDialog.getLatestDialog(), R.id.user_detail_delete_button);
		yes();
		// The wait covers both the toast and the reload to two rows, so the checks below never run
		// against the old list.
		idleUntil(() -> "User has been deleted".equals(latestToast()) && count(users) == 2);
		assertEquals(-1, row(users, R.id.manage_users_name_list_item_label, "sam"));
		assertNull(storeRow("users", "Name", "sam"));
	}

	@Test
	public void adminAddsAUserFromTheStaffTable() {
		ActivityController<ManageUsersActivity> manage = fromMenu("BE_ADMIN", "admin", R.id.button_product_manage_users, ManageUsersActivity.class);
		// The add button starts the staff screen. The test builds that screen from the recorded
		// intent because Robolectric does not start it by itself.
		click(manage.get(), R.id.add_local_user_from_staff_table_button);
		ViewStaffActivity staff = Robolectric.buildActivity(ViewStaffActivity.class, shadowOf(manage.get()).getNextStartedActivity()).setup().get();
		ListView list = list(staff, R.id.view_staff_list);
		idleUntil(() -> count(list) == 3);
		// Staff rows show the login id and the full name in separate cells; the lookup goes by
		// login id.
		assertEquals("Kim Nguyen", cell(list, row(list, R.id.view_staff_login_id_list_item_label, "kim"), R.id.view_staff_name_list_item_label));

		clickRow(list, row(list, R.id.view_staff_login_id_list_item_label, "kim"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.user_detail_password_field)).setText("kim1");
		// Saving with a password creates the user and closes the staff screen. The stored user
		// carries the staff row's BackEndId of 103 and the PICKERCHECKER role.
		clickIn(dialog, R.id.save_button);
		idleUntil(staff::isFinishing);
		assertEquals("Changes Saved", latestToast());
		JsonObject kim = storeRow("users", "Name", "kim");
		assertEquals(103, kim.get("BackEndId").getAsInt());
		assertEquals("PICKERCHECKER", kim.getAsJsonObject("UserRole").get("Name").getAsString());
		assertEquals("kim1", kim.get("UserPassword").getAsString());

		// Pausing and resuming the users screen makes it load its list again, and the new user
		// only shows up after that reload.
		manage.pause().resume();
		ListView users = list(manage.get(), R.id.manage_users_list);
		idleUntil(() -> row(users, R.id.manage_users_name_list_item_label, "kim") >= 0);
	}

	@Test
	public void addingFromStaffRefusesAShortPasswordAndAnExistingUser() {
		ActivityController<ManageUsersActivity> manage = fromMenu("BE_ADMIN", "admin", R.id.button_product_manage_users, ManageUsersActivity.class);
		click(manage.get(), R.id.add_local_user_from_staff_table_button);
		ViewStaffActivity staff = Robolectric.buildActivity(ViewStaffActivity.class, shadowOf(manage.get()).getNextStartedActivity()).setup().get();
		ListView list = list(staff, R.id.view_staff_list);
		idleUntil(() -> count(list) == 3);

		clickRow(list, row(list, R.id.view_staff_login_id_list_item_label, "kim"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.user_detail_password_field)).setText("ab");
		// A two-character password is refused at once: the toast is asserted without idling, so no
		// request is made first.
		clickIn(dialog, R.id.save_button);
		assertEquals("Password must be at least 3 characters long", latestToast());

		// sam already has a user record, so the server refuses the save and the staff screen stays
		// open for another try.
		clickRow(list, row(list, R.id.view_staff_login_id_list_item_label, "sam"));
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.user_detail_password_field)).setText("sam2");
		clickIn(dialog, R.id.save_button);
		idleUntil(() -> "sam is already a user.".equals(latestToast()));
		assertFalse(staff.isFinishing());
	}

	@Test
	public void adminEditsAConfigSettingAndTheListShowsIt() {
		ConfigSettingsUpdateActivity config = fromMenu("BE_ADMIN", "admin", R.id.button_product_edit_config_settings, ConfigSettingsUpdateActivity.class).get();
		ListView settings = list(config, R.id.config_settings_update_list);
		// The wait lasts until the list holds every setting in the store, whatever their number.
		idleUntil(() -> count(settings) == server.store.table("configSettings").size());
		// Filtering on "picking" leaves exactly one setting, CUSTOM_MODULE_NAME_PICKING, whose
		// name is upper case, so the match is not case-sensitive.
		type(config, R.id.config_settings_select_setting, "picking");
		click(config, R.id.config_settings_select_setting_ok_button);
		assertEquals(1, count(settings));
		assertEquals("CUSTOM_MODULE_NAME_PICKING", cell(settings, 0, R.id.config_settings_item_name));

		clickRow(settings, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText value = (EditText) dialog.findViewById(R.id.txt_config_setting_value);
		assertEquals("Picking", value.getText().toString());
		// An empty value is refused on the device with a toast, and the dialog stays open for the
		// real value.
		value.setText("");
		clickIn(dialog, R.id.btn_config_setting_dialog_ok);
		assertEquals("You must enter a value.", latestToast());
		value.setText("Order Picking");
		clickIn(dialog, R.id.btn_config_setting_dialog_ok);
		// The row updates in place and the filter still applies, so the list keeps one row.
		idleUntil(() -> "Order Picking".equals(cell(settings, 0, R.id.config_settings_item_value)));
		assertEquals("Order Picking", server.store.setting("CUSTOM_MODULE_NAME_PICKING"));
		assertEquals(1, count(settings));
	}

	@Test
	public void printSendsTheOrderToTheChosenPrinterOfTheLocation() {
		PrintPackingSlipActivity print = fromMenu("sam", "sam1", R.id.button_product_print, PrintPackingSlipActivity.class).get();
		// With no order number entered, OK on the prompt sends nothing to the prints table.
		click(print, R.id.print_packing_slip_btn);
		clickIn(ShadowDialog.getLatestDialog(), R.id.btn_ok);
		settle();
		assertTrue(server.store.table("prints").isEmpty());

		// Cancel on the screen's printer choice sends nothing and leaves the screen usable.
		type(print, R.id.print_order_number_txt, "1042");
		click(print, R.id.print_packing_slip_btn);
		clickIn(ShadowDialog.getLatestDialog(), R.id.btn_cancel);
		settle();
		assertTrue(server.store.table("prints").isEmpty());
		assertNoProgressShowing();

		// On the third attempt, with 1042 still typed in, OK opens the printer chooser a second
		// time.
		click(print, R.id.print_packing_slip_btn);
		clickIn(ShadowDialog.getLatestDialog(), R.id.btn_ok);
		// The print request asks for the printer again.
		Dialog chooser = ShadowDialog.getLatestDialog();
		Spinner printers = (Spinner) chooser.findViewById(R.id.ddl_printers);
		// The location has a single printer, so it is already selected.
		assertEquals(1, printers.getAdapter().getCount());
		assertEquals("Dispatch laser", printers.getSelectedItem().toString());
		clickIn(chooser, R.id.btn_ok);
		idleUntil(print::isFinishing);
		assertNoProgressShowing();
		assertEquals("Report sent to printer", latestToast());
		assertEquals(1, server.store.table("prints").size());
		JsonElement job = server.store.table("prints").get(0);
		// The print job carries printer 11, the MAIN_MENU_PRINT code, the order number 1042 as its
		// Quantity and warehouse location 1.
		assertEquals(11, job.getAsJsonObject().get("PrinterId").getAsInt());
		assertEquals("MAIN_MENU_PRINT", job.getAsJsonObject().get("Code").getAsString());
		assertEquals(1042, job.getAsJsonObject().get("Quantity").getAsInt());
		assertEquals(1, job.getAsJsonObject().get("WarehouseLocation").getAsInt());
	}
}
