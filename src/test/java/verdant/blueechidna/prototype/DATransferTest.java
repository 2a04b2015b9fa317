/*
 * Drives DA transfer requests from the request list through the picking or receipting screen, then
 * checks stock levels and the request rows in the test server's store. Each test follows the same
 * path: openList logs in, select types a request number on a tab, started builds the screen that
 * the list asked for, and expand, enter, scan and menu act on its lines. layout() runs the main
 * looper for 100 ms after each step so that replies and layouts land before the next assertion.
 * The held helper reports stock left by location, stock code, bin, batch and serial.
 */
package verdant.blueechidna.prototype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import verdant.blueechidna.prototype.DataModels.DATransferRequestItem;
import verdant.blueechidna.prototype.Utility.Installation;

public class DATransferTest extends StandInTestBase {

	// ---- Screens ----

	/**
	 * Logs in, lets the main menu load the config settings, then starts the list as the menu's DA
	 * Transfer Request button does (the stand-in refuses its licence).
	 */
	private DATransferRequestListActivity openList() {
		// The wait is on the Transfer tab's list, since mTransferRequests stays null until its
		// load replies.
		DATransferRequestListActivity list = startModule(DATransferRequestListActivity.class, "sam", "sam1").get();
		idleUntil(() -> list.mTransferRequests != null);
		return list;
	}

	/** Types the request number on the list's tab (0 Transfer, 1 Receipt) and presses Select. */
	private static void select(DATransferRequestListActivity list, int tab, int number) {
		list.getActionBar().setSelectedNavigationItem(tab);
		// Switching tabs creates that tab's page, whose request list loads separately.
		idleUntil(() -> (tab == 0 ? list.mTransferRequests : list.mReceiveRequests) != null);
		layout();
		View page = null;
		for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
			// The two tab pages are both DATransferListFragment; isTransferring tells the Transfer
			// page from the Receipt page.
			if (fragment instanceof DATransferListFragment && ((DATransferListFragment) fragment).isTransferring() == (tab == 0)) {
				page = fragment.getView();
			}
		}
		((EditText) page.findViewById(R.id.transfer_requests_list_select_txt)).setText(String.valueOf(number));
		page.findViewById(R.id.transfer_requests_list_select_button).performClick();
	}

	/**
	 * Starts the screen the list asked for. Its blocking load answers during onCreate, so the
	 * reply runs before the pager's first layout, as on a device.
	 */
	private static DATransferRequestsSystemPickingActivity started(Activity list) {
		// The screen may only be started after the list's reply arrives, so the test waits while
		// peeking. getNextStartedActivity then consumes the intent.
		idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent intent = shadowOf(list).getNextStartedActivity();
		ActivityController<DATransferRequestsSystemPickingActivity> screen = Robolectric.buildActivity(DATransferRequestsSystemPickingActivity.class, intent).create();
		// Idling between create and start is what lets the load's reply run before the pager's
		// first layout; setup() would run every stage before any reply.
		shadowOf(Looper.getMainLooper()).idle();
		screen.start().postCreate(null).resume().visible();
		layout();
		return screen.get();
	}

	private static DATransferRequestsSystemPickingActivity open(DATransferRequestListActivity list, int tab, int number) {
		select(list, tab, number);
		return started(list);
	}

	/** Lets replies arrive and the screens lay out. */
	private static void layout() {
		// Runs every main-looper task that falls due within 100 ms of simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Taps the To Pick row of the stock code, which expands it. */
	private static void expand(DATransferRequestsSystemPickingActivity picking, String stockcode) {
		ListView list = picking.getToPickFragment().getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((DATransferRequestItem) list.getAdapter().getItem(i)).getStockCode().equals(stockcode)) {
				// ListView children exist only for visible rows, so the adapter position is
				// shifted by the first visible position to find the child view.
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
				layout();
				return;
			}
		}
		throw new AssertionError(stockcode + " is not on the To Pick list");
	}

	/** Clicks a view of the expanded To Pick row. */
	private static void tapExpanded(DATransferRequestsSystemPickingActivity picking, int id) {
		// findViewById returns the first matching view among the list's rows. assertNotNull makes
		// the test fail if the tapped view does not exist.
		View view = picking.getToPickFragment().getListView().findViewById(id);
		assertNotNull(view);
		view.performClick();
		layout();
	}

	private static DialogFragment dialog(DATransferRequestsSystemPickingActivity picking, String tag) {
		layout();
		// Dialogs are looked up by tag after layout, once their fragment transactions have been
		// committed.
		DialogFragment dialog = (DialogFragment) picking.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, dialog);
		return dialog;
	}

	/** Expands the line, taps its picked quantity and enters the number on the wheel or keypad. */
	private static void enter(DATransferRequestsSystemPickingActivity picking, String stockcode, int quantity) {
		expand(picking, stockcode);
		tapExpanded(picking, R.id.picked);
		enterNumber(picking, quantity);
	}

	private static void enterNumber(DATransferRequestsSystemPickingActivity picking, int quantity) {
		DialogFragment number = dialog(picking, "numberDialog");
		NumberPicker wheel = number.getDialog().findViewById(R.id.number_picker);
		// The number dialog offers either a NumberPicker wheel or a typed quantity field, and this
		// handles both.
		if (wheel != null) {
			wheel.setValue(quantity);
		} else {
			((EditText) number.getDialog().findViewById(R.id.quantity)).setText(String.valueOf(quantity));
		}
		number.getDialog().findViewById(R.id.button_number_dialog_ok).performClick();
		layout();
	}

	/** Chooses the item with that title from the options menu that the screen builds. */
	private static void menu(Activity activity, String title) {
		// A fresh RoboMenu filled by the screen's own onCreateOptionsMenu; the chosen item goes
		// straight to onOptionsItemSelected, with no action bar involved.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.contentEquals(item.getTitle())) {
				activity.onOptionsItemSelected(item);
				layout();
				return;
			}
		}
		throw new AssertionError("No menu item " + title);
	}

	private static void yes(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		layout();
	}

	private static void confirm(Activity activity) {
		layout();
		// The fragment tagged "dialog" wraps an AlertDialog. Pressing its positive button hands
		// the choice back to the host activity.
		yes((AlertDialog) ((DialogFragment) ((BaseFragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("dialog")).getDialog());
	}

	// ---- Stand-in store ----

	private JsonObject request(int number) {
		// StockRequestSeqno holds the request number that the tests use (501 to 503).
		return server.store.find("transferRequests", "StockRequestSeqno", number);
	}

	private JsonObject line(int number, String stockcode) {
		JsonObject found = null;
		// The loop keeps the last match and returns null when none is found, which the remove
		// tests assert.
		for (JsonElement e : request(number).getAsJsonArray("Lines")) {
			if (e.getAsJsonObject().get("StockCode").getAsString().equals(stockcode)) {
				found = e.getAsJsonObject();
			}
		}
		return found;
	}

	// ---- Jobs ----

	@Test
	public void pickARequestFromChosenBinsBatchesAndSerialsAndSubmitIt() {
		// Multi-bin mode is what lets the picker choose the bin that a line is taken from.
		setting("ENABLE_MULTIBIN", "1");
		DATransferRequestListActivity list = openList();
		// The sam login sees two requests; request 501 has four lines to pick.
		assertEquals(2, list.mTransferRequests.size());
		DATransferRequestsSystemPickingActivity picking = open(list, 0, 501);
		assertEquals(4, picking.getToPickFragment().getAdapter().getCount());

		// Widgets: choose bin B-02-01 instead of A-01-01, then scan five.
		expand(picking, "WIDGET-10");
		tapExpanded(picking, R.id.location);
		ListView bins = dialog(picking, "pickingBinFragment").getView().findViewById(R.id.stock_enquiry_bin_list);
		layout();
		// The second bin row is B-02-01.
		bins.getChildAt(1).performClick();
		layout();
		expand(picking, "WIDGET-10");
		for (int i = 0; i < 5; i++) {
			scan("9300000000101");
			layout();
		}
		// The five scans left 25 in B-02-01 while A-01-01 stays at 120, so stock came only from
		// the chosen bin.
		assertEquals(25, held("WIDGET-10", "B-02-01", "", ""), 0);
		assertEquals(120, held("WIDGET-10", "A-01-01", "", ""), 0);

		enter(picking, "TAPE-48", 6);
		// 60 - 6 = 54; the reset test shows TAPE-48 starting at 60.
		assertEquals(54, held("TAPE-48", "A-01-01", "", ""), 0);

		// Glue: choose the later batch, then enter 3.
		expand(picking, "GLUE-500");
		tapExpanded(picking, R.id.to_pick_expanded_batchcode);
		View batches = dialog(picking, "batchDialog").getView();
		((EditText) batches.findViewById(R.id.batch_tracking_dialog_batch_edit)).setText("GL-2302");
		// The chosen batch becomes the line's batch before the quantity is entered.
		batches.findViewById(R.id.batch_tracking_dialog_ok_button).performClick();
		layout();
		tapExpanded(picking, R.id.picked);
		enterNumber(picking, 3);
		// Only GL-2302 drops; GL-2301 stays at 12.
		assertEquals(5, held("GLUE-500", "A-01-02", "GL-2302", ""), 0);
		assertEquals(12, held("GLUE-500", "A-01-02", "GL-2301", ""), 0);

		// Drill: pick one and scan its serial number.
		expand(picking, "DRILL-X1");
		tapExpanded(picking, R.id.picked);
		// Picking a serialised line opens the serial dialog, and the scan supplies the serial
		// number.
		dialog(picking, "serialDialog");
		scan("SN-1002");
		layout();
		assertEquals(0, held("DRILL-X1", "B-02-01", "", "SN-1002"), 0);
		assertEquals(1, held("DRILL-X1", "B-02-01", "", "SN-1001"), 0);
		// All four lines are fully picked, so the To Pick list is empty.
		assertEquals(0, picking.getToPickFragment().getAdapter().getCount());

		// Tab 2 holds the submit button.
		picking.getActionBar().setSelectedNavigationItem(2);
		layout();
		click(picking, R.id.submit_for_check_button);
		layout();
		assertEquals("Submit Success.", latestToast());
		assertTrue(picking.isFinishing());
		assertTrue(request(501).get("Despatched").getAsBoolean());
		// Submitting clears DeviceId, releasing the request from this device.
		assertEquals("", request(501).get("DeviceId").getAsString());
	}

	@Test
	public void receiptADespatchedRequestAtItsDestinationAndSubmitIt() {
		// Setting this device's location to 2 makes it the destination: the Transfer tab is empty
		// and request 503 shows on the Receipt tab.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_location", 2).putString("pref_location_str", "NTH").commit();
		DATransferRequestListActivity list = openList();
		assertEquals(0, list.mTransferRequests.size());
		DATransferRequestsSystemPickingActivity receipting = open(list, 1, 503);
		assertEquals(1, list.mReceiveRequests.size());
		assertTrue(receipting.isReceipting());

		enter(receipting, "WIDGET-10", 4);
		enter(receipting, "GLUE-500", 2);
		expand(receipting, "DRILL-X1");
		tapExpanded(receipting, R.id.picked);
		dialog(receipting, "serialDialog");
		scan("SN-1004");
		layout();
		assertEquals(0, receipting.getToPickFragment().getAdapter().getCount());
		// Receipted stock lands at location 2; 44 is WIDGET-10's stock in bin N-01-01 after the 4
		// were received.
		assertEquals(44, held(2, "WIDGET-10", "N-01-01", "", ""), 0);
		assertEquals(2, held(2, "GLUE-500", "", "GL-2302", ""), 0);
		assertEquals(1, held(2, "DRILL-X1", "", "", "SN-1004"), 0);

		receipting.getActionBar().setSelectedNavigationItem(2);
		layout();
		click(receipting, R.id.submit_for_check_button);
		layout();
		assertTrue(receipting.isFinishing());
		// A receipted request is marked COMPLETED rather than Despatched.
		assertEquals("COMPLETED", request(503).get("BEStatus").getAsString());
	}

	@Test
	public void takeOverARequestOpenOnAnotherDevice() {
		DATransferRequestListActivity list = openList();
		select(list, 0, 502);
		// Request 502 is held by another device, so the list asks before taking it over; confirm
		// presses Yes on that question.
		idleUntil(() -> latestAlert() != null && latestAlert().startsWith("This transfer request has already been allocated to another device."));
		confirm(list);
		DATransferRequestsSystemPickingActivity picking = started(list);
		assertEquals(1, picking.getToPickFragment().getAdapter().getCount());
		// Taking over writes this installation's id and UserId 2 onto the request.
		assertEquals(Installation.id(app), request(502).get("DeviceId").getAsString());
		assertEquals(2, request(502).get("UserId").getAsInt());

		enter(picking, "TAPE-48", 2);
		// 60 - 2 = 58.
		assertEquals(58, held("TAPE-48", "A-01-01", "", ""), 0);
	}

	@Test
	public void editALinesQuantityRemoveALineAndAddALine() {
		DATransferRequestListActivity list = openList();
		DATransferRequestsSystemPickingActivity picking = open(list, 0, 501);

		expand(picking, "WIDGET-10");
		// Edit Quantity acts on the expanded line and sets OrderedQty to 8 on the server. Picking
		// 8 then completes the line: 120 - 8 = 112, and To Pick drops from 4 to 3.
		menu(picking, "Edit Quantity");
		enterNumber(picking, 8);
		assertEquals(8, line(501, "WIDGET-10").get("OrderedQty").getAsDouble(), 0);
		enter(picking, "WIDGET-10", 8);
		assertEquals(112, held("WIDGET-10", "A-01-01", "", ""), 0);
		assertEquals(3, picking.getToPickFragment().getAdapter().getCount());

		expand(picking, "TAPE-48");
		menu(picking, "Remove Line");
		// Remove Line asks first, and the line only leaves the store once Yes is pressed.
		confirm(picking);
		assertNull(line(501, "TAPE-48"));
		assertEquals(2, picking.getToPickFragment().getAdapter().getCount());

		menu(picking, "Add Line");
		// Add Line starts the substitute search for a result; the test builds that screen and
		// hands its result back to the picking screen with receiveResult.
		Intent search = shadowOf(picking).getNextStartedActivityForResult().intent;
		SubstituteActivity substitute = Robolectric.buildActivity(SubstituteActivity.class, search).setup().get();
		type(substitute, R.id.search_term, "tape");
		click(substitute, R.id.button_search);
		idleUntil(() -> ((ListView) substitute.findViewById(R.id.list_substitute_search)).getAdapter().getCount() == 1);
		ListView found = substitute.findViewById(R.id.list_substitute_search);
		layout();
		found.performItemClick(found.getChildAt(0), 0, 0);
		type(substitute, R.id.substitute_qty, "3");
		click(substitute, R.id.button_substitute_ok);
		assertTrue(substitute.isFinishing());
		// Passing the original intent lets Robolectric match the result to the pending request.
		shadowOf(picking).receiveResult(search, Activity.RESULT_OK, shadowOf(substitute).getResultIntent());
		layout();
		// TAPE-48 comes back as a new line of 3, and To Pick has 3 lines again.
		assertEquals(3, line(501, "TAPE-48").get("OrderedQty").getAsDouble(), 0);
		assertEquals(3, picking.getToPickFragment().getAdapter().getCount());
	}

	@Test
	public void unpickALineAndResetAllLines() throws Exception {
		DATransferRequestListActivity list = openList();
		DATransferRequestsSystemPickingActivity picking = open(list, 0, 501);
		enter(picking, "WIDGET-10", 5);
		enter(picking, "TAPE-48", 6);
		assertEquals(115, held("WIDGET-10", "A-01-01", "", ""), 0);

		// Long-press the widgets on the Picked tab and choose Un-pick.
		picking.getActionBar().setSelectedNavigationItem(1);
		layout();
		DATransferRequestsSystemPickedFragment pickedTab = null;
		for (Fragment fragment : picking.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof DATransferRequestsSystemPickedFragment) {
				pickedTab = (DATransferRequestsSystemPickedFragment) fragment;
			}
		}
		ListView picked = pickedTab.getListView();
		for (int i = 0; i < picked.getChildCount(); i++) {
			View stockcode = picked.getChildAt(i).findViewById(R.id.stockcode);
			if (stockcode != null && "WIDGET-10".contentEquals(((android.widget.TextView) stockcode).getText())) {
				picked.getChildAt(i).performLongClick();
			}
		}
		// The long press starts an action mode held in a private field; reflection reaches it so
		// that the Un-pick action can be run on its menu.
		Field modeField = DATransferRequestsSystemPickedFragment.class.getDeclaredField("mActionMode");
		modeField.setAccessible(true);
		ActionMode mode = (ActionMode) modeField.get(pickedTab);
		mode.getMenu().performIdentifierAction(R.id.action_un_pick, 0);
		layout();
		// Un-picking returns the 5 (115 back to 120), empties the line's Picks and puts it back on
		// To Pick.
		assertEquals(120, held("WIDGET-10", "A-01-01", "", ""), 0);
		assertEquals(0, line(501, "WIDGET-10").getAsJsonArray("Picks").size());
		assertEquals(3, picking.getToPickFragment().getAdapter().getCount());

		menu(picking, "Reset All Lines");
		// Reset All Lines returns TAPE-48's 6 (54 back to 60) and restores all four lines.
		assertEquals(60, held("TAPE-48", "A-01-01", "", ""), 0);
		assertEquals(4, picking.getToPickFragment().getAdapter().getCount());
	}

	@Test
	public void sendARequestBackToTheOffice() {
		DATransferRequestListActivity list = openList();
		DATransferRequestsSystemPickingActivity picking = open(list, 0, 501);
		enter(picking, "TAPE-48", 6);

		menu(picking, "Send Order Back To Office");
		// The first alert confirms the send-back. The second one asks for a reason in an EditText.
		yes(ShadowAlertDialog.getLatestAlertDialog());
		AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(reason).getView()).setText("Wrong branch");
		yes(reason);
		assertTrue(picking.isFinishing());
		// Finishing the screen releases its wake lock.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("SENT BACK", request(501).get("BEStatus").getAsString());
		assertEquals("Wrong branch", request(501).get("SendBackReason").getAsString());
		// Sending the request back returns its picked stock: 54 back to 60.
		assertEquals(60, held("TAPE-48", "A-01-01", "", ""), 0);

		click(list, R.id.transfer_requests_list_refresh_button);
		// After a refresh, 501 no longer appears, leaving one request out of two.
		idleUntil(() -> list.mTransferRequests.size() == 1);
	}

	// ---- Rules and error paths ----

	@Test
	public void aPickOnARequestTakenOverElsewhereGetsTheOwnershipErrorAndLeavesTheLineUnpicked() {
		DATransferRequestListActivity list = openList();
		DATransferRequestsSystemPickingActivity picking = open(list, 0, 501);
		// Changing the store after the screen opened makes another device own the request, as if
		// it had been taken over elsewhere.
		request(501).addProperty("DeviceId", "HANDHELD-PAT");
		request(501).addProperty("UserId", 3);

		expand(picking, "WIDGET-10");
		scan("9300000000101");
		layout();
		// The server's error names both the request and the other user, and the line's picked
		// quantity stays 0.
		assertEquals("Transfer request 501 is open on another device (pat).", latestToast());
		assertEquals(0, picking.getToPickFragment().getExpandedItem().getPickedQty(), 0);
	}

	@Test
	public void overPicksAndChangesBelowThePickedQuantityAreRefused() {
		// This setting enables pack barcodes, which pick more than one unit per scan.
		setting("ENABLE_SCAN_PICK_CUSTOM_QTYS", "1");
		DATransferRequestListActivity list = openList();
		DATransferRequestsSystemPickingActivity picking = open(list, 0, 501);

		// A ten-pack barcode on a line of five.
		expand(picking, "WIDGET-10");
		scan("9300000000118");
		layout();
		// The ten-pack on a line of five is refused with an alert, and stock stays at 120.
		assertTrue(latestAlert().startsWith("You are attempting to pick more than the required amount"));
		assertEquals(120, held("WIDGET-10", "A-01-01", "", ""), 0);

		scan("9300000000101");
		scan("9300000000101");
		layout();
		menu(picking, "Edit Quantity");
		// With two already picked, lowering the line to 1 is refused and OrderedQty stays 5.
		enterNumber(picking, 1);
		assertEquals(5, line(501, "WIDGET-10").get("OrderedQty").getAsDouble(), 0);
		menu(picking, "Remove Line");
		// A line that has picks cannot be removed until it is un-picked, so it stays in the store.
		assertEquals("Please un-pick the DA transfer line before removing it.", latestToast());
		assertNotNull(line(501, "WIDGET-10"));
	}
}
