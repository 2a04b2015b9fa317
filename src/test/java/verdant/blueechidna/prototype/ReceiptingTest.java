/*
 * Exercises the receipting screens end to end under Robolectric. Each test logs in, opens the
 * order list and picks orders by tapping rows or scanning order numbers. It then fetches them into
 * the receipting screen, works its tabs by scans, taps and dialogs, and checks the records the
 * server's store holds afterwards. The helpers share the controllers in mOrders and mPicking, so
 * openOrders must run before getOrders, and getOrders before anything that touches mPicking.
 * Between steps the main looper is idled so posted work and dialogs settle before the next
 * assertion.
 */
package verdant.blueechidna.prototype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StockActions;
import verdant.blueechidna.prototype.DataModels.GoodsReceiptedPurchaseOrderHeader;
import verdant.blueechidna.prototype.DataModels.StockManagementViewItem;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

/**
 * Goods receipting of purchase orders and shipments, from the order list through the receipting
 * tabs to the submit, against the stand-in's purchase orders 5001 and 5002 (supplier 1: WIDGET-10
 * x5, GLUE-500 x6 batch with expiry; DRILL-X1 x2 serials), 5003 (supplier 2, shipment 301:
 * TAPE-48 x24) and 5004 (supplier 2: WIDGET-10 x50).
 */
public class ReceiptingTest extends StandInTestBase {

	/**
	 * Set by logInToMenu and copied into every module intent, so every test must log in before
	 * building a screen.
	 */
	private User mUser;
	/**
	 * Kept so getOrders can start the receipting screen from the list, and so a test can resume
	 * the list afterwards to see it refetch.
	 */
	private ActivityController<GoodsReceiptedPurchaseOrderActivity> mOrders;
	/**
	 * Kept so a test can pause, resume or recreate the receipting screen it got from getOrders.
	 */
	private ActivityController<GoodsReceiptedPickingActivity> mPicking;

	/**
	 * The progress dialogs are static, so they would otherwise survive from one test to the next.
	 * Clearing them keeps a wait on a dialog's isShowing from passing early on an earlier test's
	 * dialog.
	 */
	@Before
	public void resetReceiptingStatics() {
		GoodsReceiptedPickingActivity.mProgressDialog = null;
		ShipmentActivity.mProgressDialog = null;
	}

	/** Logs in and lets the main menu load the config settings, as the menu's module buttons need. */
	private void logInToMenu() {
		Intent menu = logIn("sam", "sam1");
		mUser = (User) menu.getSerializableExtra("user");
		openMenu(menu);
	}

	/**
	 * Every module screen gets the same "user" and "title" extras; callers add more, such as
	 * "stockcode".
	 */
	private Intent module(Class<?> screen) {
		return new Intent(app, screen).putExtra("user", mUser).putExtra("title", "Receipting");
	}

	/** Opens the order list (extras beyond "user" and "title" as given) and waits for its orders. */
	private GoodsReceiptedPurchaseOrderActivity openOrders(Intent intent) {
		mOrders = Robolectric.buildActivity(GoodsReceiptedPurchaseOrderActivity.class, intent).setup();
		answered();
		return mOrders.get();
	}

	/**
	 * Looked up again on each call rather than cached, because the list belongs to whichever
	 * activity instance is passed in.
	 */
	private static ListView orderList(GoodsReceiptedPurchaseOrderActivity orders) {
		return (ListView) orders.findViewById(R.id.goods_receipted_orders_list);
	}

	/** The order numbers the list shows, below its header row. */
	private static List<Integer> shown(GoodsReceiptedPurchaseOrderActivity orders) {
		List<Integer> numbers = new ArrayList<>();
		ListAdapter adapter = orderList(orders).getAdapter();
		// Starts at 1 because adapter row 0 is the header, not an order.
		for (int i = 1; i < adapter.getCount(); i++) {
			numbers.add(((GoodsReceiptedPurchaseOrderHeader) adapter.getItem(i)).PurchaseOrderNumber);
		}
		return numbers;
	}

	/** Taps the order's row, then Select. */
	private static void select(GoodsReceiptedPurchaseOrderActivity orders, int orderNumber) {
		ListView list = orderList(orders);
		// Adds 1 to skip the header row. For example, 5002 at index 1 of [5001, 5002, ...] is list
		// position 2. An order that is not shown gives index -1 and so position 0, the header row.
		int position = shown(orders).indexOf(orderNumber) + 1;
		list.performItemClick(null, position, position);
		click(orders, R.id.goods_receipted_select_order_button);
	}

	/** Presses Get Order and opens the receipting screen that the fetched orders start. */
	private GoodsReceiptedPickingActivity getOrders() {
		// The press starts the fetch; the next activity is started only once the fetched orders
		// arrive, hence the wait on peekNextStartedActivity.
		click(mOrders.get(), R.id.goods_receipted_purchase_order_button);
		idleUntil(() -> shadowOf(mOrders.get()).peekNextStartedActivity() != null);
		// The list is paused before the receipting screen is built, so only one activity is
		// resumed at a time; a test can resume mOrders later to see the list refresh.
		mOrders.pause();
		// getNextStartedActivity consumes the intent that peekNextStartedActivity only inspected,
		// and the screen is built from exactly that intent.
		mPicking = Robolectric.buildActivity(GoodsReceiptedPickingActivity.class, shadowOf(mOrders.get()).getNextStartedActivity()).setup();
		idle();
		return mPicking.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles first because dialog fragments are committed asynchronously. Returns null when no
	 * fragment holds the tag, and otherwise the fragment's dialog.
	 */
	private static Dialog dialog(GoodsReceiptedPickingActivity picking, String tag) {
		idle();
		DialogFragment fragment = (DialogFragment) picking.getSupportFragmentManager().findFragmentByTag(tag);
		return fragment == null ? null : fragment.getDialog();
	}

	/** Taps the received quantity of the expanded To Receipt line and picks the quantity on the wheel. */
	private static void enterQuantity(GoodsReceiptedPickingActivity picking, int quantity) {
		click(picking, R.id.goods_receipted_to_pick_list_item_expanded_picked);
		Dialog wheel = dialog(picking, "numberDialog");
		((NumberPicker) wheel.findViewById(R.id.number_picker)).setValue(quantity);
		// The wheel's value only applies once OK is pressed, and the idle lets the line refresh
		// before the caller reads it.
		wheel.findViewById(R.id.button_number_dialog_ok).performClick();
		idle();
	}

	/**
	 * Idles before reading because scans and dialogs update the expanded line through posted work.
	 */
	private static String expanded(GoodsReceiptedPickingActivity picking, int id) {
		idle();
		return text(picking, id);
	}

	private static void tab(GoodsReceiptedPickingActivity picking, int position) {
		// Tabs are action bar navigation items: 0 is To Receipt, 1 is the receipted lines and 2 is
		// the Summary.
		picking.getActionBar().setSelectedNavigationItem(position);
		idle();
	}

	/** Submits on the Summary tab and acknowledges the receipt number, which releases the orders. */
	private void submit(GoodsReceiptedPickingActivity picking, int orders) {
		tab(picking, 2);
		// The button ignores a press within a second of the device's start (its double-click guard).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(picking, R.id.goods_receipted_summary_submit_button);
		// Waits until the first receipt holds the expected number of orders and the static
		// progress dialog is gone. Only then has the result alert with the receipt number been
		// raised.
		idleUntil(() -> server.store.table("inwardsGoods").size() > 0 && receipt(1).getAsJsonArray("Orders").size() == orders
				&& !GoodsReceiptedPickingActivity.mProgressDialog.isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Acknowledging the alert closes the screen; releasing the orders is checked by the
		// callers through LockedBy.
		idleUntil(picking::isFinishing);
	}

	/**
	 * Receipts are keyed by Seqno, so 1 is the first receipt a test submits.
	 */
	private JsonObject receipt(int seqno) {
		return server.store.find("inwardsGoods", "Seqno", seqno);
	}

	private JsonObject order(int number) {
		return server.store.find("purchaseOrders", "PurchaseOrderNumber", number);
	}

	private double received(int lineSeqno) {
		return server.store.find("purchaseOrderLines", "Seqno", lineSeqno).get("ReceivedQuantity").getAsDouble();
	}

	/**
	 * Scans the stock levels that StockActions.levels returns for the item and keeps the row whose
	 * batch and serial both match exactly. Returns null when no row matches.
	 */
	private JsonObject level(String stockcode, String batch, String serial) {
		for (JsonObject row : StockActions.levels(server.store, stockcode, 1)) {
			if (row.get("Batchcode").getAsString().equals(batch) && row.get("Serialno").getAsString().equals(serial)) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void receivesTwoOrdersOfOneSupplierWithBatchesAndSerials() {
		logInToMenu();
		GoodsReceiptedPurchaseOrderActivity orders = openOrders(module(GoodsReceiptedPurchaseOrderActivity.class));
		// All four orders are listed before a supplier is chosen.
		assertEquals(Arrays.asList(5001, 5002, 5003, 5004), shown(orders));
		select(orders, 5001);
		// Scanning an order number while the list is open adds that order to the selection.
		scan("5002");
		// Selecting 5001 narrows the list to its supplier, so 5003 and 5004 drop out.
		assertEquals("one supplier's orders stay in view", Arrays.asList(5001, 5002), shown(orders));
		// Child 2 is the 5002 row, below the header and 5001.
		assertEquals("GET", ((TextView) orderList(orders).getChildAt(2).findViewById(R.id.gr_list_item_selected)).getText().toString());

		GoodsReceiptedPickingActivity picking = getOrders();
		// Fetching the orders locks them on the server; the lock is cleared again by the submit.
		assertEquals(2, order(5001).get("LockedBy").getAsInt());
		assertEquals("WIDGET-10", expanded(picking, R.id.goods_receipted_to_pick_expanded_stockcode));
		scan("9300000000101");
		// After one scan, 4.00 of the five WIDGET-10 remain to receipt, and the wheel supplies
		// those 4.
		assertEquals("4.00", expanded(picking, R.id.goods_receipted_to_pick_list_item_expanded_to_pick));
		enterQuantity(picking, 4);

		assertEquals("GLUE-500", expanded(picking, R.id.goods_receipted_to_pick_expanded_stockcode));
		scan("9300000000200");
		Dialog batch = dialog(picking, "batchNumber");
		((EditText) batch.findViewById(R.id.goods_receipted_batch_number_dialog_batch_number_edit)).setText("GL-2406");
		batch.findViewById(R.id.goods_receipted_batch_number_dialog_expiry_date_edit).performClick();
		DatePickerDialog date = (DatePickerDialog) dialog(picking, "datePicker");
		// DatePicker months are zero based, so month index 5 shows as 06 in the expected expiry
		// text.
		date.updateDate(2027, 5, 30);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		batch.findViewById(R.id.goods_receipted_batch_number_dialog_ok_button).performClick();
		assertEquals("GL-2406", expanded(picking, R.id.goods_receipted_to_pick_list_item_expanded_batch_number));
		assertEquals("30/06/2027", text(picking, R.id.goods_receipted_to_pick_list_item_expanded_expiry_date));
		// One unit came from the scan, so the wheel's 5 makes the 6 on the order.
		enterQuantity(picking, 5);

		assertEquals("DRILL-X1", expanded(picking, R.id.goods_receipted_to_pick_expanded_stockcode));
		// Each serial-tracked scan opens the serial dialog, and the next scan is taken as that
		// unit's serial number.
		for (String serial : new String[]{"SN-2001", "SN-2002"}) {
			scan("9300000000309");
			assertNotNull(dialog(picking, "serialDialog"));
			scan(serial);
		}
		tab(picking, 2);
		assertEquals("5001, 5002", text(picking, R.id.goods_receipted_summary_order_number));
		assertEquals("Acme Fasteners", text(picking, R.id.goods_receipted_summary_supplier_name));
		// 13.00 is the sum of 5 WIDGET-10, 6 GLUE-500 and 2 DRILL-X1.
		assertEquals("13.00", text(picking, R.id.goods_receipted_summary_total_picked));
		submit(picking, 2);

		JsonObject receipt = receipt(1);
		assertEquals("[5001,5002]", receipt.get("Orders").toString());
		assertFalse(receipt.get("Open").getAsBoolean());
		// 125 is the stock after 5 units arrive, which implies 120 before; the exceptions test
		// gets 122 from the same 120 plus 2.
		assertEquals(125, level("WIDGET-10", "", "").get("Quantity").getAsDouble(), 0);
		JsonObject glue = level("GLUE-500", "GL-2406", "");
		assertEquals(6, glue.get("Quantity").getAsDouble(), 0);
		assertEquals("A-01-02", glue.get("Bincode").getAsString());
		assertTrue(glue.get("Expiry").getAsString().startsWith("2027-06-30"));
		assertEquals(1, level("DRILL-X1", "", "SN-2001").get("Quantity").getAsDouble(), 0);
		assertEquals(1, level("DRILL-X1", "", "SN-2002").get("Quantity").getAsDouble(), 0);
		// SN-1001 was already in stock, and it stays at 1 next to the two new serials.
		assertEquals(1, level("DRILL-X1", "", "SN-1001").get("Quantity").getAsDouble(), 0);
		assertEquals(5 + 6 + 2, received(1) + received(2) + received(3), 0);
		assertFalse(order(5001).has("LockedBy"));
		assertFalse(order(5002).has("LockedBy"));

		mOrders.resume();
		answered();
		// Resuming the list refetches it; the received orders are gone and only supplier 2's
		// orders remain.
		assertEquals(Arrays.asList(5003, 5004), shown(orders));
	}

	@Test
	public void receivesAgainstAShipment() {
		// Set before login so the main menu loads the shipment setting into the app data, which
		// the next assertion checks.
		server.store.data.addProperty("exoShipmentsEnabled", true);
		logInToMenu();
		assertTrue("the main menu opens shipments", ScannerSettingsApplication.getInstance().getAppData().getExoShipmentsEnabled());
		ActivityController<ShipmentActivity> shipments = Robolectric.buildActivity(ShipmentActivity.class, module(ShipmentActivity.class)).setup();
		// The shipment list fills once the static progress dialog closes.
		idleUntil(() -> !ShipmentActivity.mProgressDialog.isShowing());
		ListView list = (ListView) shipments.get().findViewById(R.id.shipments_list);
		assertEquals(1, list.getCount());
		list.performItemClick(null, 0, 0);
		click(shipments.get(), R.id.shipment_select_shipment_button);
		// The shipment screen's next intent carries the shipment, and the order list built from it
		// shows only that shipment's orders.
		Intent next = shadowOf(shipments.get()).getNextStartedActivity();
		shipments.pause();

		GoodsReceiptedPurchaseOrderActivity orders = openOrders(next);
		assertEquals("301", text(orders, R.id.goods_receipted_purchase_order_shipment_number));
		assertEquals(Arrays.asList(5003), shown(orders));
		select(orders, 5003);
		GoodsReceiptedPickingActivity picking = getOrders();
		// The whole 24 go in by the wheel without any scan; 60 in stock plus 24 gives the 84
		// below.
		enterQuantity(picking, 24);
		submit(picking, 1);

		assertEquals(301, receipt(1).get("ShipmentNumber").getAsInt());
		assertEquals(84, level("TAPE-48", "", "").get("Quantity").getAsDouble(), 0);
		shipments.resume();
		// Resuming refetches the shipments; the received one has dropped out, so the list the test
		// holds is now empty.
		idleUntil(() -> !ShipmentActivity.mProgressDialog.isShowing());
		assertEquals("a received shipment is no longer offered", 0, list.getCount());
	}

	@Test
	public void receivesAnExtraItemThatIsNotOnTheOrder() {
		// Without this setting the scan of an item not on the order would not add a line.
		setting("ENABLE_OVERSCAN_RECEIPTING", "1");
		logInToMenu();
		select(openOrders(module(GoodsReceiptedPurchaseOrderActivity.class)), 5001);
		GoodsReceiptedPickingActivity picking = getOrders();
		// TAPE-48 is on none of 5001's lines, so the scan adds an extra line with no order number;
		// the wait covers that line's arrival.
		scan("9300000000408");
		idleUntil(() -> "TAPE-48".equals(expanded(picking, R.id.goods_receipted_to_pick_expanded_stockcode)));
		assertEquals("N/A", text(picking, R.id.goods_receipted_to_pick_list_item_expanded_order_number));
		scan("9300000000408");
		// A second scan raises the extra line to 2.00, and its to-receipt column reads OVERSCAN
		// rather than a quantity.
		assertEquals("OVERSCAN", expanded(picking, R.id.goods_receipted_to_pick_list_item_expanded_to_pick));
		assertEquals("2.00", text(picking, R.id.goods_receipted_to_pick_list_item_expanded_picked));
		submit(picking, 1);

		JsonObject extra = receipt(1).getAsJsonArray("Lines").get(0).getAsJsonObject();
		assertEquals("TAPE-48", extra.get("Stockcode").getAsString());
		// Seqno 0 shows the line is tied to no order line; 60 in stock plus 2 gives 62.
		assertEquals(0, extra.get("Seqno").getAsInt());
		assertEquals(62, level("TAPE-48", "", "").get("Quantity").getAsDouble(), 0);
	}

	/**
	 * Picks the exception kind by its radio button, enters the quantity and records it; the dialog
	 * stays open for the next one.
	 */
	private static void record(Dialog exceptions, int kind, String quantity) {
		exceptions.findViewById(kind).performClick();
		((EditText) exceptions.findViewById(R.id.exceptions_qty_edit)).setText(quantity);
		exceptions.findViewById(R.id.exceptions_btn).performClick();
	}

	@Test
	public void recordsReceiptExceptionsOnALine() {
		// Turns on the Summary notes field that this test fills.
		setting("GOODS_RECEIPTING_SUMMARY_NOTES_ENABLED", "1");
		logInToMenu();
		select(openOrders(module(GoodsReceiptedPurchaseOrderActivity.class)), 5001);
		GoodsReceiptedPickingActivity picking = getOrders();
		shadowOf(picking).clickMenuItem(R.id.action_exceptions);
		Dialog exceptions = dialog(picking, "GoodsReceiptedExceptionsDialogFragment");
		record(exceptions, R.id.exceptions_rdo_damaged_goods, "2");
		// 2 damaged plus 4 short expiry would pass the order's 5, so the 4 is refused with a toast
		// and short expiry stays 0.00.
		record(exceptions, R.id.exceptions_rdo_short_expiry, "4");
		assertEquals("The number of exceptions cannot exceed the order quantity", latestToast());
		record(exceptions, R.id.exceptions_rdo_incorrect_supply, "1");
		assertEquals("0.00", ((TextView) exceptions.findViewById(R.id.exceptions_txt_short_expiry)).getText().toString());
		exceptions.findViewById(R.id.exceptions_close_btn).performClick();
		// 5 ordered less the 3 exceptions (2 damaged, 1 incorrect supply) leaves 2.00 to receipt.
		assertEquals("2.00", expanded(picking, R.id.goods_receipted_to_pick_list_item_expanded_to_pick));
		enterQuantity(picking, 2);
		tab(picking, 2);
		assertEquals("3.00", text(picking, R.id.goods_receipted_summary_total_exceptions));
		type(picking, R.id.goods_receipted_summary_notes, "Two cartons crushed");
		// Switching away and back checks that the typed note survives a tab change before the
		// submit.
		tab(picking, 1);
		tab(picking, 2);
		submit(picking, 1);

		assertEquals("Two cartons crushed", receipt(1).get("Notes").getAsString());
		JsonObject line = receipt(1).getAsJsonArray("Lines").get(0).getAsJsonObject();
		assertEquals(2, line.get("Quantity").getAsDouble(), 0);
		assertEquals(2, line.get("ExceptionsDamagedGoodsQuantity").getAsDouble(), 0);
		assertEquals(1, line.get("ExceptionsIncorrectSupplyQuantity").getAsDouble(), 0);
		assertEquals(2, received(1), 0);
		// Only the 2 receipted units reach stock; 120 plus 2 gives 122, and the exceptions go on
		// the receipt line.
		assertEquals(122, level("WIDGET-10", "", "").get("Quantity").getAsDouble(), 0);
	}

	@Test
	public void unReceivesALineThenStopsReceiptingAndReleasesTheOrders() throws Exception {
		logInToMenu();
		select(openOrders(module(GoodsReceiptedPurchaseOrderActivity.class)), 5001);
		GoodsReceiptedPickingActivity picking = getOrders();
		// All 5 WIDGET-10 are entered, which finishes the line and moves the expansion on to
		// GLUE-500.
		enterQuantity(picking, 5);
		assertEquals("GLUE-500", expanded(picking, R.id.goods_receipted_to_pick_expanded_stockcode));
		tab(picking, 1);
		GoodsReceiptedPickedFragment receipted = (GoodsReceiptedPickedFragment) picking.getSupportFragmentManager().getFragments().get(1);
		assertEquals("5.00 of 5.00", ((TextView) receipted.getListView().getChildAt(0).findViewById(R.id.goods_receipted_picked_picked)).getText().toString());
		receipted.getListView().getChildAt(0).performLongClick();
		// mActionMode is private and static, hence the reflection and get(null); the long click
		// above opened it.
		java.lang.reflect.Field mode = GoodsReceiptedPickedFragment.class.getDeclaredField("mActionMode");
		mode.setAccessible(true);
		((android.view.ActionMode) mode.get(null)).getMenu().performIdentifierAction(R.id.action_un_pick, 0);
		// Un-receiving removes the line from the receipted list and puts it back in To Receipt
		// with all 5.00 outstanding.
		assertEquals(0, receipted.getAdapter().getCount());
		tab(picking, 0);
		assertEquals("WIDGET-10", expanded(picking, R.id.goods_receipted_to_pick_expanded_stockcode));
		assertEquals("5.00", text(picking, R.id.goods_receipted_to_pick_list_item_expanded_to_pick));

		// Confirming this menu item's alert closes the screen without a submit. The checks below
		// show the lock cleared, no receipt written and nothing received.
		shadowOf(picking).clickMenuItem(202020);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(picking::isFinishing);
		assertFalse(order(5001).has("LockedBy"));
		assertEquals(0, server.store.table("inwardsGoods").size());
		assertEquals(0, received(1), 0);
	}

	@Test
	public void opensReceiptingForOneItemFromTheStockEnquiry() {
		logInToMenu();
		// The stockcode extra limits the list to orders carrying GLUE-500.
		GoodsReceiptedPurchaseOrderActivity orders = openOrders(module(GoodsReceiptedPurchaseOrderActivity.class).putExtra("stockcode", "GLUE-500"));
		assertEquals(Arrays.asList(5001), shown(orders));
		select(orders, 5001);
		GoodsReceiptedPickingActivity picking = getOrders();
		assertEquals("WIDGET-10", expanded(picking, R.id.goods_receipted_to_pick_expanded_stockcode));
		// The receipting screen still shows both lines of 5001, WIDGET-10 first, not only the item
		// asked about.
		assertEquals(2, picking.getToPickFragment().getAdapter().getCount());
	}

	@Test
	public void anOrderHeldByAnotherUserIsRefused() {
		logInToMenu();
		// The lock is set by another user's id before the list opens, so the fetch of 5002 is
		// refused with the holder's name and no screen starts.
		order(5002).addProperty("LockedBy", 1);
		select(openOrders(module(GoodsReceiptedPurchaseOrderActivity.class)), 5002);
		click(mOrders.get(), R.id.goods_receipted_purchase_order_button);
		idleUntil(() -> latestToast() != null && latestToast().startsWith("Purchase order"));
		assertEquals("Purchase order 5002 is being receipted by BE_ADMIN.", latestToast());
		assertNull(shadowOf(mOrders.get()).peekNextStartedActivity());
	}

	@Test
	public void asksBeforeAnInactiveItemAndRefusesMissingBatchesAndKnownSerials() {
		// Marks WIDGET-10 inactive, so its scan asks for confirmation before counting.
		server.store.find("stockItems", "StockCode", "WIDGET-10").addProperty("IsActive", false);
		logInToMenu();
		select(openOrders(module(GoodsReceiptedPurchaseOrderActivity.class)), 5001);
		scan("5002");
		GoodsReceiptedPickingActivity picking = getOrders();
		scan("9300000000101");
		idle();
		assertEquals("This item is not active.  Please confirm you would like to pick it.", latestAlert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("4.00", expanded(picking, R.id.goods_receipted_to_pick_list_item_expanded_to_pick));

		scan("9300000000200");
		Dialog batch = dialog(picking, "batchNumber");
		// OK with no batch number is refused; cancelling then leaves the line unreceived.
		batch.findViewById(R.id.goods_receipted_batch_number_dialog_ok_button).performClick();
		assertEquals("A batch number is required", latestToast());
		batch.findViewById(R.id.goods_receipted_batch_number_dialog_cancel_button).performClick();

		scan("9300000000309");
		Dialog serials = dialog(picking, "serialDialog");
		// SN-1001 is already in stock, so it is refused. The serial dialog stays up and the line
		// keeps 0.00 received.
		scan("SN-1001");
		assertEquals("A new serial number is required", latestToast());
		assertTrue(serials.isShowing());
		assertEquals("0.00", expanded(picking, R.id.goods_receipted_to_pick_list_item_expanded_picked));

		// turned with the serial dialog up: the re-created screen closes it rather than failing
		mPicking.recreate();
		idle();
		assertNull(mPicking.get().getSupportFragmentManager().findFragmentByTag("serialDialog"));
	}

	@Test
	public void printsBarcodeLabelsAndEditsTheItemThroughStockManagement() {
		logInToMenu();
		select(openOrders(module(GoodsReceiptedPurchaseOrderActivity.class)), 5001);
		GoodsReceiptedPickingActivity picking = getOrders();
		shadowOf(picking).clickMenuItem(R.id.action_clarity_barcodes);
		idle();
		// The print dialog is a framework fragment, so it is found through getFragmentManager, not
		// the support manager.
		View print = picking.getFragmentManager().findFragmentByTag("dialog").getView();
		print.findViewById(R.id.radioBarcode2).performClick();
		((EditText) print.findViewById(R.id.editText_barcode_quantity)).setText("3");
		print.findViewById(R.id.btn_select_barcode).performClick();
		// The confirm dialog's OK sends the print job that the store then holds with its code,
		// item, quantity and printer.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idleUntil(() -> "Barcode print request sent successfully.".equals(latestToast()));
		JsonObject job = server.store.table("prints").get(0).getAsJsonObject();
		assertEquals("RECEIPTING_MENU_PRINT_BARCODE2", job.get("Code").getAsString());
		assertEquals("WIDGET-10", job.get("StockLocBin").getAsString());
		assertEquals(3, job.get("OriginalQuantity").getAsDouble(), 0);
		assertEquals(12, job.get("PrinterId").getAsInt());

		shadowOf(picking).clickMenuItem(202021);
		// The item edit is started for a result with request code 1, and that result is fed back
		// to the receipting screen below.
		ShadowActivity.IntentForResult request = shadowOf(picking).getNextStartedActivityForResult();
		assertEquals(1, request.requestCode);
		mPicking.pause();
		StockManagementActivity edit = Robolectric.buildActivity(StockManagementActivity.class, request.intent).setup().get();
		idleUntil(() -> edit.findViewById(R.id.stock_management_save_button).isEnabled());
		ListView columns = (ListView) edit.findViewById(R.id.stock_management_list);
		// Taps the BARCODE1 column's row so that the next scan is offered as its new value.
		for (int i = 0; i < columns.getCount(); i++) {
			if ("BARCODE1".equals(((StockManagementViewItem) columns.getItemAtPosition(i)).ColumnName)) {
				columns.performItemClick(null, i, i);
			}
		}
		idle();
		scan("9300000000125");
		ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
		click(edit, R.id.stock_management_save_button);
		idleUntil(edit::isFinishing);
		assertEquals("9300000000125", server.store.find("stockItems", "StockCode", "WIDGET-10").get("Barcode1").getAsString());
		// Handing the edit screen's result back lets the receipting screen reload the item, so the
		// new barcode matches the line on the next scan.
		shadowOf(picking).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		mPicking.resume();
		scan("9300000000125");
		assertEquals("the line takes the new barcode", "4.00", expanded(picking, R.id.goods_receipted_to_pick_list_item_expanded_to_pick));
	}
}
