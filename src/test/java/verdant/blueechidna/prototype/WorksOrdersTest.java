/*
 * Drives the works-order list and picking screens under Robolectric against the test server's
 * in-memory store, then checks both the screens and the stored orders and stock. openList logs in
 * and waits for the list to load. openOrder selects an order and builds the picking activity from
 * the intent the list started. expanded and dialogView find views in the open To Pick row or in a
 * dialog fragment by tag. Steps that send a request are followed by awaitReply or idleUntil before
 * anything is asserted. Each test ends by reading the store through worksOrder and held to confirm
 * what the screens sent.
 */
package verdant.blueechidna.prototype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StockActions;
import verdant.blueechidna.prototype.DataModels.WorkOrderSummary;
import verdant.blueechidna.prototype.DataModels.WorksOrder;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class WorksOrdersTest extends StandInTestBase {

	/** Logs in and opens the works order list as the main menu's Work Orders button does. */
	private ActivityController<WorkOrdersListActivity> openList() {
		// The login user sam is what later assertions expect in an order's LockedBy field.
		ActivityController<WorkOrdersListActivity> list = startModule(WorkOrdersListActivity.class, "sam", "sam1");
		awaitReply();
		return list;
	}

	private static List<Integer> shown(WorkOrdersListActivity list) {
		ListView view = list.findViewById(R.id.work_orders_list);
		List<Integer> numbers = new ArrayList<>();
		// Position 0 is skipped and not read as an order, so positions 1 to 4 give [701, 702, 703,
		// 704] in the first test.
		for (int i = 1; i < view.getCount(); i++) {
			numbers.add(((WorkOrderSummary) view.getItemAtPosition(i)).SeqNo);
		}
		return numbers;
	}

	private JsonObject worksOrder(int number) {
		// Reads the stored order rather than the screen, so the assertions see what the app
		// actually sent to the server.
		return server.store.find("worksOrders", "SeqNo", number);
	}

	/** Opens a works order as the list's Select button does and returns the picking screen once the order has loaded. */
	private WorksOrdersSystemPickingActivity openOrder(ActivityController<WorkOrdersListActivity> list, String number) {
		type(list.get(), R.id.work_orders_list_select_txt, number);
		click(list.get(), R.id.work_orders_list_select_button);
		// The list starts the picking screen only after its request is answered, so this waits for
		// a started intent instead of idling once.
		idleUntil(() -> shadowOf(list.get()).peekNextStartedActivity() != null);
		// Stopping the list mirrors leaving it; tests later call start().resume() on the same
		// controller to bring it back and reload it.
		list.pause().stop();
		// getNextStartedActivity consumes the intent, so it must not be read earlier than this.
		Intent intent = shadowOf(list.get()).getNextStartedActivity();
		// setup() runs create, start and resume; awaitReply then lets the order's load request
		// finish before the screen is used.
		WorksOrdersSystemPickingActivity picking = Robolectric.buildActivity(WorksOrdersSystemPickingActivity.class, intent).setup().get();
		awaitReply();
		return picking;
	}

	/** A view of the expanded To Pick row. */
	private static View expanded(WorksOrdersSystemPickingActivity picking, int id) {
		// Idles first so that pending adapter and fragment updates are laid out before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return picking.getToPickFragment().getListView().findViewById(id);
	}

	/** A view of the dialog fragment shown under the tag. */
	private static View dialogView(WorksOrdersSystemPickingActivity picking, String tag, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		// If no fragment has this tag, dialog is null and the next line throws, which fails the
		// test.
		DialogFragment dialog = (DialogFragment) picking.getSupportFragmentManager().findFragmentByTag(tag);
		return dialog.getDialog().findViewById(id);
	}

	private static void awaitReply() {
		shadowOf(Looper.getMainLooper()).idle();
		answered();
	}

	/** Runs an item of the action mode that a fragment has open, as a tap on it would. */
	private static void actionModeItem(Fragment fragment, int id) throws Exception {
		// getDeclaredField searches only the fragment's own class, and the field is only set while
		// an action mode is open, e.g. after a long click.
		Field field = fragment.getClass().getDeclaredField("mActionMode");
		field.setAccessible(true);
		((ActionMode) field.get(fragment)).getMenu().performIdentifierAction(id, 0);
	}

	private static void confirm(WorksOrdersSystemPickingActivity picking) {
		// Idles before the click so that the dialog is shown, and after it so that its handler
		// runs.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) picking.getSupportFragmentManager().findFragmentByTag("dialog");
		((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers "Really send order back?" with yes and the reason dialog with the reason. */
	private static void sendBack(String reason) {
		// The latest dialog here is the yes/no question; once it is answered and the looper has
		// idled, the latest one is the reason dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog reasonDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(reasonDialog).getView()).setText(reason);
		reasonDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitReply();
	}

	@Test
	public void browsesAndSearchesTheLocationsOpenWorksOrders() {
		WorkOrdersListActivity list = openList().get();
		assertEquals(List.of(701, 702, 703, 704), shown(list));
		ListView view = list.findViewById(R.id.work_orders_list);
		// Adapter position 4 holds order 704, the one the takeover test finds claimed by another
		// user.
		View row = view.getAdapter().getView(4, null, view);
		assertEquals("SHELF-KIT", ((TextView) row.findViewById(R.id.work_orders_list_item_prodcode)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.work_orders_list_item_lock_status)).getText().toString().endsWith("pat"));
		// Position 3 is order 703, whose sales order 5004 the linked-order test reads again.
		assertEquals("5004", ((TextView) view.getAdapter().getView(3, null, view).findViewById(R.id.work_orders_list_item_salesord_num)).getText().toString());

		type(list, R.id.work_orders_list_select_txt, "shelf");
		click(list, R.id.work_orders_list_search_button);
		// Search results arrive asynchronously, so this waits for the list to narrow to two rows
		// before comparing.
		idleUntil(() -> shown(list).size() == 2);
		assertEquals(List.of(701, 704), shown(list));
	}

	@Test
	public void picksComponentsByScanAndEntryThenSubmits() {
		setting("ENABLE_MULTIBIN", "1");
		setting("PICKING_WHEEL_MODE", "0");
		setting("SHOW_STOCK_IMAGES", "1");
		setting("ENABLE_STOCK_IMAGES_ON_SERVER", "1");
		ActivityController<WorkOrdersListActivity> list = openList();
		WorksOrdersSystemPickingActivity picking = openOrder(list, "702");
		WorksOrdersSystemToPickFragment toPick = picking.getToPickFragment();
		// All three lines of order 702 start unpicked.
		assertEquals(3, toPick.getAdapter().getCount());
		// Opening the order claims it for the logged-in user.
		assertEquals("sam", worksOrder(702).get("LockedBy").getAsString());
		// With both image settings on, the picture loads asynchronously, so this waits for a
		// drawable.
		idleUntil(() -> ((ImageView) expanded(picking, R.id.stock_image)).getDrawable() != null);

		// WIDGET-10: one scanned from the first bin, one from the bin chosen in the bin list
		assertEquals("A-01-01(120)", ((TextView) expanded(picking, R.id.location)).getText().toString());
		scan("9300000000101");
		awaitReply();
		// Tapping the location opens the bin list; child 1 is the second bin, B-02-01, which then
		// holds 30.
		expanded(picking, R.id.location).performClick();
		ListView bins = (ListView) dialogView(picking, "pickingBinFragment", R.id.stock_enquiry_bin_list);
		bins.getChildAt(1).performClick();
		assertEquals("B-02-01(30)", ((TextView) expanded(picking, R.id.location)).getText().toString());
		scan("9300000000101");
		awaitReply();

		// GLUE-500: the quantity typed on the keypad, then the batch
		assertEquals("GLUE-500", ((TextView) expanded(picking, R.id.to_pick_expanded_stockcode)).getText().toString());
		expanded(picking, R.id.picked).performClick();
		((TextView) dialogView(picking, "numberDialog", R.id.quantity)).setText("2");
		dialogView(picking, "numberDialog", R.id.button_number_dialog_ok).performClick();
		((TextView) dialogView(picking, "batchDialog", R.id.batch_tracking_dialog_batch_edit)).setText("GL-2302");
		dialogView(picking, "batchDialog", R.id.batch_tracking_dialog_ok_button).performClick();
		awaitReply();

		// DRILL-X1: its serial
		expanded(picking, R.id.picked).performClick();
		((TextView) dialogView(picking, "serialDialog", R.id.serial_tracking_dialog_serial_number_edit)).setText("SN-1002");
		dialogView(picking, "serialDialog", R.id.serial_tracking_dialog_ok_button).performClick();
		awaitReply();
		// Zero rows means every line is fully picked and none is left to pick.
		assertEquals(0, toPick.getAdapter().getCount());

		((ViewPager) picking.findViewById(R.id.pager)).setCurrentItem(2);
		assertEquals("IN_PRODUCTION", text(picking, R.id.status));
		click(picking, R.id.submit_for_check_button);
		awaitReply();
		assertTrue(picking.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picking).getResultCode());
		assertEquals(WorksOrder.WorksOrderCompleteStatusEnum.PICKED, shadowOf(picking).getResultIntent().getSerializableExtra("status"));

		assertEquals(3, worksOrder(702).get("OrdStatus").getAsInt());
		// Each bin gave one unit: 120 − 1 = 119 in A-01-01 and 30 − 1 = 29 in B-02-01.
		assertEquals(119, held("WIDGET-10", "A-01-01", "", ""), 0);
		assertEquals(29, held("WIDGET-10", "B-02-01", "", ""), 0);
		assertEquals(6, held("GLUE-500", "A-01-02", "GL-2302", ""), 0);
		assertEquals(0, held("DRILL-X1", "B-02-01", "", "SN-1002"), 0);
		// Stock is read with empty bin, batch and serial arguments here.
		assertEquals(1, held("TOOL-KIT", "", "", ""), 0);

		// Returning to the list reloads it; 702 is no longer shown once it has been submitted.
		list.start().resume();
		awaitReply();
		assertFalse(shown(list.get()).contains(702));
	}

	@Test
	public void unPicksABatchLineThenStopsPicking() throws Exception {
		ActivityController<WorkOrdersListActivity> list = openList();
		WorksOrdersSystemPickingActivity picking = openOrder(list, "702");
		ListView lv = picking.getToPickFragment().getListView();
		// Expands row 1, the GLUE-500 line, so that the scans below apply to it.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		// The first scan of a batch-tracked item asks for a batch, and the second scan picks again
		// from the same batch.
		scan("9300000000200");
		((TextView) dialogView(picking, "batchDialog", R.id.batch_tracking_dialog_batch_edit)).setText("GL-2301");
		dialogView(picking, "batchDialog", R.id.batch_tracking_dialog_ok_button).performClick();
		awaitReply();
		scan("9300000000200");
		awaitReply();
		assertEquals(10, held("GLUE-500", "A-01-02", "GL-2301", ""), 0);
		// Two picked units complete the glue line, so it leaves To Pick.
		assertEquals(2, picking.getToPickFragment().getAdapter().getCount());

		((ViewPager) picking.findViewById(R.id.pager)).setCurrentItem(1);
		WorksOrdersSystemPickedFragment picked = null;
		for (Fragment f : picking.getSupportFragmentManager().getFragments()) {
			if (f instanceof WorksOrdersSystemPickedFragment) {
				picked = (WorksOrdersSystemPickedFragment) f;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2.000 of 2.000", ((TextView) picked.getListView().getChildAt(0).findViewById(R.id.picked)).getText().toString());
		picked.getListView().getChildAt(0).performLongClick();
		// The un-pick action exists only in the action mode that the long click opened.
		actionModeItem(picked, R.id.action_un_pick);
		// The un-pick request is asynchronous; the store's pick table emptying shows it has been
		// handled.
		idleUntil(() -> server.store.table("worksOrderPicks").size() == 0);
		// The two picked units return to the batch: 10 + 2 = 12.
		assertEquals(12, held("GLUE-500", "A-01-02", "GL-2301", ""), 0);
		// Line index 1 in the stored order matches list position 1, the glue line.
		assertEquals(0, worksOrder(702).getAsJsonArray("Lines").get(1).getAsJsonObject().get("PickedQty").getAsDouble(), 0);
		assertEquals(3, picking.getToPickFragment().getAdapter().getCount());
		assertEquals(0, picked.getAdapter().getCount());

		// Menu item 202020 is followed by a confirmation; it finishes with RESULT_CANCELED and
		// keeps the lock.
		shadowOf(picking).clickMenuItem(202020);
		confirm(picking);
		assertTrue(picking.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picking).getResultCode());
		assertEquals("sam", worksOrder(702).get("LockedBy").getAsString());
	}

	@Test
	public void changesTheProductQuantityButNotBelowWhatIsPicked() {
		ActivityController<WorkOrdersListActivity> list = openList();
		WorksOrdersSystemPickingActivity picking = openOrder(list, "701");
		ListView lv = picking.getToPickFragment().getListView();
		// Expands row 1 and picks one unit of it, so the new product quantity is checked against a
		// pick already made.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		scan("9300000000408");
		awaitReply();

		shadowOf(picking).clickMenuItem(4);
		((TextView) dialogView(picking, "enterNumberFragment", R.id.enter_number_edit_quantity)).setText("0.5");
		dialogView(picking, "enterNumberFragment", R.id.enter_number_btn_ok).performClick();
		// 0.5 is below the minimum of 1.000, so the dialog stays open and the request is not sent.
		assertEquals("The value entered is less than the minimum product quantity of: 1.000", latestToast());
		((TextView) dialogView(picking, "enterNumberFragment", R.id.enter_number_edit_quantity)).setText("3");
		dialogView(picking, "enterNumberFragment", R.id.enter_number_btn_ok).performClick();
		awaitReply();
		assertEquals("Order 701 product quantity has been updated.", latestToast());
		// A successful change closes the picking screen.
		assertTrue(picking.isFinishing());
		assertEquals(3, worksOrder(701).get("ProdQty").getAsDouble(), 0);
		assertEquals(12, worksOrder(701).getAsJsonArray("Lines").get(0).getAsJsonObject().get("OrderedQty").getAsDouble(), 0);
	}

	@Test
	public void sendsWorksOrdersBackToTheOfficeFromPickingAndFromTheList() {
		ActivityController<WorkOrdersListActivity> list = openList();
		WorksOrdersSystemPickingActivity picking = openOrder(list, "701");
		// Menu item 30303030 sends the order back, both here and on the list.
		shadowOf(picking).clickMenuItem(30303030);
		sendBack("Short of tape");
		assertTrue(picking.isFinishing());
		assertEquals(WorksOrder.WorksOrderCompleteStatusEnum.SENTBACKTOOFFICE, shadowOf(picking).getResultIntent().getSerializableExtra("status"));
		assertEquals("Short of tape", worksOrder(701).get("SentBackReason").getAsString());
		// Sending an order back clears its lock.
		assertTrue(worksOrder(701).get("LockedBy").isJsonNull());

		list.start().resume();
		awaitReply();
		ListView view = list.get().findViewById(R.id.work_orders_list);
		// Row 3 is order 703, the order the later toast names.
		view.performItemClick(view.getChildAt(3), 3, 3);
		shadowOf(list.get()).clickMenuItem(30303030);
		sendBack("Customer changed the blend");
		assertEquals("Order 703 successfully sent back to office.  Remember to inform front office about this order!", latestToast());
		assertEquals("Customer changed the blend", worksOrder(703).get("SentBackReason").getAsString());
	}

	@Test
	public void picksTheWorksOrderOfASalesOrderLineForPicking() {
		// This bin is where held later finds RESIN-BLEND.
		setting("WORKS_ORDERS_PUTAWAY_DEFAULT_BIN", "B-02-01");
		openList();
		// the extras that PickingSystemPickingActivity.loadWorksOrder passes with request code 97
		Intent intent = new Intent(app, WorksOrdersSystemPickingActivity.class).putExtra("OrderNumber", 703)
				.putExtra("user", ScannerSettingsApplication.getInstance().getAppData().getLoggedInUser()).putExtra("forceTakeover", false);
		WorksOrdersSystemPickingActivity picking = Robolectric.buildActivity(WorksOrdersSystemPickingActivity.class, intent).setup().get();
		awaitReply();
		((ViewPager) picking.findViewById(R.id.pager)).setCurrentItem(2);
		assertEquals("5004", text(picking, R.id.linked_sales_order_number));
		assertEquals("Harbour Hardware", text(picking, R.id.linked_sales_order_customer));
		// Submitting is disabled until the lines are picked.
		assertFalse(picking.findViewById(R.id.submit_for_check_button).isEnabled());

		((ViewPager) picking.findViewById(R.id.pager)).setCurrentItem(0);
		scan("9300000000408");
		awaitReply();
		scan("9300000000408");
		awaitReply();
		((ViewPager) picking.findViewById(R.id.pager)).setCurrentItem(2);
		click(picking, R.id.submit_for_check_button);
		awaitReply();
		assertEquals(Activity.RESULT_OK, shadowOf(picking).getResultCode());
		assertEquals(WorksOrder.WorksOrderCompleteStatusEnum.PICKED, shadowOf(picking).getResultIntent().getSerializableExtra("status"));
		// the product's batch waits in the works-order putaway bin, where picking takes it for the line
		assertEquals(2, held("RESIN-BLEND", "B-02-01", "RB-703", ""), 0);
		// Two scans each took one unit from the bin's 60: 60 − 2 = 58.
		assertEquals(58, held("TAPE-48", "A-01-01", "", ""), 0);
	}

	@Test
	public void takesOverAWorksOrderClaimedByAnotherUser() {
		ActivityController<WorkOrdersListActivity> list = openList();
		type(list.get(), R.id.work_orders_list_select_txt, "704");
		click(list.get(), R.id.work_orders_list_select_button);
		// Order 704 is claimed by another user, so the list asks first and starts nothing yet.
		awaitReply();
		assertNull(shadowOf(list.get()).peekNextStartedActivity());
		DialogFragment dialog = (DialogFragment) list.get().getSupportFragmentManager().findFragmentByTag("dialog");
		((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(list.get()).getNextStartedActivity();
		// Confirming the dialog starts the picking screen with forceTakeover set, which moves the
		// lock to sam.
		assertTrue(intent.getBooleanExtra("forceTakeover", false));
		Robolectric.buildActivity(WorksOrdersSystemPickingActivity.class, intent).setup();
		awaitReply();
		assertEquals("sam", worksOrder(704).get("LockedBy").getAsString());
	}

	@Test
	public void refusesAPickTheBinCannotCover() {
		ActivityController<WorkOrdersListActivity> list = openList();
		WorksOrdersSystemPickingActivity picking = openOrder(list, "701");
		// Empties the bin, as the 0.0 in the toast below shows, so a one-unit pick cannot be
		// covered.
		StockActions.adjust(server.store, "TAPE-48", 1, "A-01-01", "", "", -60);
		ListView lv = picking.getToPickFragment().getListView();
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		scan("9300000000408");
		awaitReply();
		assertEquals("Bin A-01-01 holds only 0.0 of TAPE-48.", latestToast());
		// The refused scan leaves the expanded line's picked quantity unchanged.
		assertEquals(0, picking.getToPickFragment().getAdapter().getExpanded().getPickedQty(), 0);
	}
}
