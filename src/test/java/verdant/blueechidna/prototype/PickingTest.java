/*
 * Drives the picking flow through Robolectric: the landing screen lists and selects orders, and
 * the picking screen picks, unpicks, substitutes and submits them. Results are checked against the
 * screen's order model and against the server store's salesOrders, containers and stock. landing()
 * logs in once per test and opens the landing screen. pick() scans order numbers there, presses
 * Get Order and passes the started intent to picking(), which waits until every requested order
 * has loaded. The helpers reach private action-mode fields and list listeners directly, and
 * started() with receiveResult lets a test run a child screen and feed its result back.
 */
package verdant.blueechidna.prototype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StockActions;
import verdant.blueechidna.prototype.DataModels.AvailableOrderSummary;
import verdant.blueechidna.prototype.DataModels.Order;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class PickingTest extends StandInTestBase {

	/**
	 * Set by the first landing() call of a test, so a second landing screen in the same test
	 * reuses the login. JUnit makes a new instance for each test, so each test logs in once.
	 */
	private User mUser;

	/** Logs in, lets the main menu load the config settings, then opens the landing screen as its button does. */
	private PickingSystemLandingScreenActivity landing(String mode) {
		if (mUser == null) {
			Intent menu = logIn("sam", "sam1");
			openMenu(menu);
			mUser = (User) menu.getSerializableExtra("user");
		}
		Intent intent = new Intent(app, PickingSystemLandingScreenActivity.class).putExtra("user", mUser)
				.putExtra("title", "Picking").putExtra("mode", mode);
		PickingSystemLandingScreenActivity screen = Robolectric.buildActivity(PickingSystemLandingScreenActivity.class, intent).setup().get();
		// The list turns visible once its orders have loaded, and every caller reads it after
		// that.
		idleUntil(() -> screen.findViewById(R.id.available_orders_list).getVisibility() == View.VISIBLE);
		return screen;
	}

	private static List<Integer> shown(PickingSystemLandingScreenActivity screen) {
		ListView list = screen.findViewById(R.id.available_orders_list);
		List<Integer> orders = new ArrayList<>();
		// Reads the adapter's items rather than drawn rows, so rows scrolled out of view still
		// count.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			orders.add(((AvailableOrderSummary) list.getAdapter().getItem(i)).OrderNo);
		}
		return orders;
	}

	/**
	 * Scans an order number on the landing screen. Selecting an order scrolls the list to it; when
	 * the blended rules then shorten the list the scroll never arrives, and the host runs its
	 * frames back to back, so the scroll is stopped as a finger on the list would.
	 */
	private static void scanOrder(PickingSystemLandingScreenActivity screen, String orderNo) {
		ScannerSettingsApplication.getInstance().OnBluetoothDataRecvd(orderNo);
		// Running one task at a time lets the stop land between frames; the loop ends only when no
		// task is due.
		while (!shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			((ListView) screen.findViewById(R.id.available_orders_list)).smoothScrollBy(0, 0);
		}
	}

	private static void tapOrder(PickingSystemLandingScreenActivity screen, int orderNo) {
		ListView list = screen.findViewById(R.id.available_orders_list);
		// The order must be shown, because indexOf gives -1 otherwise. Its position is passed as
		// both the position and the id.
		int position = shown(screen).indexOf(orderNo);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Starts the picking screen with the intent the landing screen built and waits for its orders. */
	private PickingSystemPickingActivity picking(Intent intent) {
		PickingSystemPickingActivity screen;
		// The stand-in answers only once the screen has laid out its pages, as a device would.
		synchronized (server) {
			screen = Robolectric.buildActivity(PickingSystemPickingActivity.class, intent).setup().get();
			// Advancing the looper 100 ms while still holding the server's monitor lets the pages
			// lay out before the lock is released.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// The screen holds one order per number in the intent, e.g. two for 5103 and 5104. The
		// final idle runs work that was posted after loading.
		int orders = intent.getStringArrayListExtra("orderNumbers").size();
		idleUntil(() -> screen.getOrderList().size() == orders);
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** Selects the orders on the landing screen by scanning their numbers and gets them. */
	private PickingSystemPickingActivity pick(String mode, String... orderNos) {
		return pick(landing(mode), orderNos);
	}

	private PickingSystemPickingActivity pick(PickingSystemLandingScreenActivity screen, String... orderNos) {
		// Each number arrives as a scanner would send it, selecting that order.
		for (String orderNo : orderNos) {
			scan(orderNo);
		}
		click(screen, R.id.get_order_button);
		// peek leaves the intent queued so that getNextStartedActivity below can take it.
		idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return picking(shadowOf(screen).getNextStartedActivity());
	}

	/** Waits until the activity has started a screen of that class (for a result or not). */
	private static IntentForResult started(Activity screen, Class<?> type) {
		// A one-slot array lets the lambda record the match. Each pass drains the
		// started-for-result queue until a match and discards intents of other classes, so an
		// earlier start of another class is lost while later ones stay queued.
		IntentForResult[] found = new IntentForResult[1];
		idleUntil(() -> {
			for (IntentForResult next = shadowOf(screen).getNextStartedActivityForResult(); next != null && found[0] == null;
					next = shadowOf(screen).getNextStartedActivityForResult()) {
				if (next.intent.getComponent().getClassName().equals(type.getName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static Dialog dialog(PickingSystemPickingActivity screen, String tag) {
		// Idling first lets a pending transaction attach the dialog fragment; a tag that was never
		// added throws NullPointerException.
		shadowOf(Looper.getMainLooper()).idle();
		return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/** The to-pick list's expanded row, as the list draws it. */
	private static View expandedRow(PickingSystemPickingActivity screen) {
		PickingSystemToPickFragment.ToPickAdapter adapter = screen.getToPickFragment().getAdapter();
		// Builds a fresh view for the expanded index, so reading it shows the adapter's current
		// state.
		return adapter.getView(adapter.getExpandedIndex(), null, screen.getToPickFragment().getListView());
	}

	/** What the stand-in holds as picked on a line. */
	private double picked(int orderItemId) {
		// Adds scanned and manual picks. A line with neither field set gives 0, and a line not
		// found gives -2, since line() returns -1 for each.
		return line(orderItemId, "ScanPickedQty") + line(orderItemId, "ManualPickedQty");
	}

	private static OrderItem lineOf(PickingSystemPickingActivity screen, int orderItemId) {
		// Searches every order on the screen and returns null when the line is not loaded yet,
		// which callers wait through.
		for (Order order : screen.getOrderList()) {
			for (OrderItem item : order.getItems()) {
				if (item.getOrderItemId() == orderItemId) {
					return item;
				}
			}
		}
		return null;
	}

	/** Waits until the stand-in and the screen both hold the line as picked to that quantity. */
	private void picked(PickingSystemPickingActivity screen, int orderItemId, double quantity) {
		idleUntil(() -> lineOf(screen, orderItemId) != null && lineOf(screen, orderItemId).getPickedQty() == quantity
				&& picked(orderItemId) == quantity);
	}

	/** Picks an item of the contextual action bar that a long press or menu button opened. */
	private static void action(Class<?> owner, Object fragment, int itemId) {
		try {
			// Reaching the action mode through its private field means a renamed field fails as an
			// AssertionError. A null owner object reads it as a static field, as the to-pick and
			// summary calls do, while the picked-tab calls pass their fragment.
			Field field = owner.getDeclaredField("mActionMode");
			field.setAccessible(true);
			((ActionMode) field.get(fragment)).getMenu().performIdentifierAction(itemId, 0);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void expand(PickingSystemPickingActivity screen, int orderItemId) {
		PickingSystemToPickFragment toPick = screen.getToPickFragment();
		// Calls the click handler directly, with a null view, at the line's index among the
		// adapter's items; this expands that line.
		toPick.onListItemClick(toPick.getListView(), null, toPick.getAdapter().getItems().indexOf(lineOf(screen, orderItemId)), 0);
	}

	/** A number the stand-in holds on a sales order line (0 when unset). */
	private double line(int orderItemId, String field) {
		// Walks the Lines of every order and skips orders that have none.
		for (JsonElement e : server.store.table("salesOrders")) {
			if (e.getAsJsonObject().has("Lines")) {
				for (JsonElement l : e.getAsJsonObject().getAsJsonArray("Lines")) {
					JsonObject line = l.getAsJsonObject();
					if (line.get("OrderItemId").getAsInt() == orderItemId) {
						return line.has(field) ? line.get(field).getAsDouble() : 0;
					}
				}
			}
		}
		// -1 marks a line that was not found, kept apart from 0 for a field that is unset.
		return -1;
	}

	/** Runs the search screen that picking started for a result, choosing the first hit, and hands its result back. */
	private void chooseInSearchScreen(PickingSystemPickingActivity screen, String term, String quantity) {
		IntentForResult started = started(screen, SubstituteActivity.class);
		// Robolectric records the start but does not run the child screen, so it is built from the
		// recorded intent and its result is fed back with receiveResult.
		SubstituteActivity search = Robolectric.buildActivity(SubstituteActivity.class, started.intent).setup().get();
		type(search, R.id.search_term, term);
		click(search, R.id.button_search);
		ListView hits = search.findViewById(R.id.list_substitute_search);
		idleUntil(() -> hits.getAdapter().getCount() > 0);
		// The first hit is chosen without drawing a row, so the item-click listener gets a null
		// view.
		hits.performItemClick(null, 0, 0);
		type(search, R.id.substitute_qty, quantity);
		click(search, R.id.button_substitute_ok);
		shadowOf(screen).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
	}

	/** Long-presses a picked-tab row: a line (child -1) or one of its batches or serials. */
	private static PickingSystemPickedFragment longPressPicked(PickingSystemPickingActivity screen, String stockcode, int child) {
		ExpandableListView list = screen.findViewById(R.id.list);
		int group = 0;
		// Runs until the stock code matches; a code that is not on the tab runs past the groups
		// and fails.
		while (!((OrderItem) list.getExpandableListAdapter().getGroup(group)).getStockCode().equals(stockcode)) {
			group++;
		}
		// Child -1 selects the group row and any other value the child row; either is turned into
		// the flat position the listener expects.
		long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child);
		list.getOnItemLongClickListener().onItemLongClick(list, null, list.getFlatListPosition(packed), 0);
		// Returns the first picked fragment, whose action mode the caller then drives, or null
		// when there is none.
		for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof PickingSystemPickedFragment) {
				return (PickingSystemPickedFragment) fragment;
			}
		}
		return null;
	}

	private void pickBatch(PickingSystemPickingActivity screen, String batch) {
		// Fills whichever prompt the last scan or tap raised, so this must follow that step.
		Dialog dialog = dialog(screen, "batchDialog");
		((EditText) dialog.findViewById(R.id.batch_tracking_dialog_batch_edit)).setText(batch);
		dialog.findViewById(R.id.batch_tracking_dialog_ok_button).performClick();
	}

	private void pickSerial(PickingSystemPickingActivity screen, String serial) {
		Dialog dialog = dialog(screen, "serialDialog");
		((EditText) dialog.findViewById(R.id.serial_tracking_dialog_serial_number_edit)).setText(serial);
		dialog.findViewById(R.id.serial_tracking_dialog_ok_button).performClick();
	}

	private JsonObject order(int backEndId) {
		return server.store.find("salesOrders", "BackEndId", backEndId);
	}

	@Test
	public void landingListsOrdersAndFiltersThemByRunDueDateTypeAndSearch() {
		// The settings are written before the landing screen loads so that its filters read them.
		setting("PICKING_FILTER_DUE_DATE_AND_RUN_NUMBER", "1");
		setting("ENABLE_FILTER_PICKING_ORDERS_BY_TYPE", "1");
		PickingSystemLandingScreenActivity screen = landing("Picking");
		// With no filter, four orders are shown.
		assertEquals(Arrays.asList(5101, 5102, 5105, 5106), shown(screen));

		Spinner runs = screen.findViewById(R.id.landing_screen_run_number_spinner);
		// Selects run R1 by its adapter position, which drops 5106.
		runs.setSelection(((ArrayAdapter<String>) runs.getAdapter()).getPosition("R1"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("R1", runs.getSelectedItem());
		assertEquals(Arrays.asList(5101, 5102, 5105), shown(screen));

		// Position 0 clears the run filter before the due date is set to tomorrow, leaving 5103
		// and 5104.
		runs.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		click(screen, R.id.landing_screen_run_due_date_value);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(5103, 5104), shown(screen));

		shadowOf(screen).clickMenuItem(R.id.action_filter_picking_orders);
		Dialog types = ShadowDialog.getLatestDialog();
		Spinner typeList = types.findViewById(R.id.order_type_ddl);
		// The type list fills only after the server answers, so its adapter is awaited. Row 2
		// filters by "Express - 2".
		idleUntil(() -> typeList.getAdapter() != null);
		typeList.setSelection(2);
		types.findViewById(R.id.order_type_ok_btn).performClick();
		assertEquals(Arrays.asList(5102, 5104, 5106), shown(screen));
		assertEquals("Filtered by order type: Express - 2", text(screen, R.id.lbl_order_type_filter));

		EditText search = screen.findViewById(R.id.landing_screen_order_number);
		search.setText("ridge");
		// The search runs through the keyboard's search action and hides the list until the
		// results arrive, so the list turning visible again is awaited. Only 5104 matches "ridge".
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idleUntil(() -> screen.findViewById(R.id.available_orders_list).getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList(5104), shown(screen));
	}

	@Test
	public void landingSelectsByTapAndScanAndTakesOverAnOrderHeldElsewhereForAWavePick() {
		PickingSystemLandingScreenActivity screen = landing("Picking");
		// Tap plus the select button and a scan are the two ways of selecting. 5105 is held
		// elsewhere, so fetching raises a takeover alert.
		tapOrder(screen, 5101);
		click(screen, R.id.select_order_button);
		scan("5102");
		tapOrder(screen, 5105);
		click(screen, R.id.select_order_button);
		click(screen, R.id.get_order_button);
		idleUntil(() -> "Order 5105 has already been allocated to another device or user.  Please confirm you would like to take over picking/checking.".equals(latestAlert()));
		// Confirming the takeover starts picking with the three orders in the order they were
		// selected, and without the blended flag.
		yes();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Arrays.asList("5101", "5102", "5105"), intent.getStringArrayListExtra("orderNumbers"));
		assertEquals("Picking", intent.getStringExtra("mode"));
		assertFalse(intent.getBooleanExtra("blendedOrder", true));

		PickingSystemPickingActivity picking = picking(intent);
		assertEquals(5101, picking.getSelectedOrder().getBackEndId());
		// After loading, the first order is selected, 5105 is owned by user 2, and 5101 is in
		// PICKING.
		assertEquals(2, order(5105).get("OwnerUserId").getAsInt());
		assertEquals("PICKING", order(5101).get("OrderStatus").getAsString());
	}

	@Test
	public void linesArePickedByScanAndNumberEntryWithABatchASerialAndFastPickAndThePickedTabShowsThem() {
		setting("PICKING_SCAN_ANY_ITEM_IN_ORDER", "1");
		setting("ENABLE_FAST_PICK", "1");
		PickingSystemPickingActivity screen = pick("Picking", "5101");

		// With scan-any-item on, the scan picks the matching line, here 71011.
		scan("9300000000101");
		picked(screen, 71011, 1);
		expandedRow(screen).findViewById(R.id.picked).performClick();
		Dialog number = dialog(screen, "numberDialog");
		((NumberPicker) number.findViewById(R.id.number_picker)).setValue(4);
		// The number dialog adds its value to what is already picked: 1 scanned plus 4 entered
		// gives 5.
		number.findViewById(R.id.button_number_dialog_ok).performClick();
		picked(screen, 71011, 5);

		scan("9300000000200");
		// The first scan of the batch line prompts for a batch, and the second scan reuses that
		// batch without a prompt.
		pickBatch(screen, "GL-2301");
		picked(screen, 71012, 1);
		scan("9300000000200");
		picked(screen, 71012, 2);

		scan("9300000000309");
		pickSerial(screen, "SN-1002");
		picked(screen, 71013, 1);

		// Fast pick takes all of the expanded line's remaining quantity, here 3 of 71014.
		expandedRow(screen).findViewById(R.id.btn_fast_pick).performClick();
		picked(screen, 71014, 3);

		// With every line picked, to-pick is empty and the picked tab shows four groups, group 1
		// with its batch.
		assertEquals(0, screen.getToPickFragment().getAdapter().getCount());
		ExpandableListAdapter pickedTab = ((ExpandableListView) screen.findViewById(R.id.list)).getExpandableListAdapter();
		assertEquals(4, pickedTab.getGroupCount());
		assertEquals("GL-2301", ((TextView) pickedTab.getChildView(1, 0, false, null, null)
				.findViewById(R.id.picked_expandable_list_item_batchcode)).getText().toString());
		// Stock held falls with each pick: the bin that the multibin test shows at 120 holds 115
		// after 5 are picked, and the picked serial holds 0.
		assertEquals(115, held("WIDGET-10", "A-01-01", "", ""), 0);
		assertEquals(10, held("GLUE-500", "A-01-02", "GL-2301", ""), 0);
		assertEquals(0, held("DRILL-X1", "B-02-01", "", "SN-1002"), 0);
		assertEquals(57, held("TAPE-48", "A-01-01", "", ""), 0);
	}

	@Test
	public void withMultibinALineIsPickedFromTheBinChosenInTheBinList() {
		setting("ENABLE_MULTIBIN", "1");
		setting("PICKING_SCAN_ANY_ITEM_IN_ORDER", "1");
		PickingSystemPickingActivity screen = pick("Picking", "5101");
		expand(screen, 71011);
		TextView location = expandedRow(screen).findViewById(R.id.location);
		// The location shows the bin with its held quantity.
		assertEquals("A-01-01(120)", location.getText().toString());

		location.performClick();
		Dialog bins = dialog(screen, "pickingBinFragment");
		ListView list = bins.findViewById(R.id.stock_enquiry_bin_list);
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Finds the row for bin B-02-01; when there is more than one, the last match is kept.
			if ("B-02-01".equals(((PutawayStockLocBinInfo) list.getAdapter().getItem(i)).Bincode)) {
				row = i;
			}
		}
		list.getAdapter().getView(row, null, list).performClick();
		// The chosen bin is stored on the line, so the next scan takes stock from it.
		assertEquals("B-02-01", lineOf(screen, 71011).getSelectedMultiBin().Bincode);

		scan("9300000000101");
		picked(screen, 71011, 1);
		// Only B-02-01 falls, while A-01-01 keeps its 120.
		assertEquals(29, held("WIDGET-10", "B-02-01", "", ""), 0);
		assertEquals(120, held("WIDGET-10", "A-01-01", "", ""), 0);
	}

	@Test
	public void pickedOrdersAreSubmittedForCheckAndForInvoiceWithPackingDetailsAndAPrinter() {
		// The print row checked at the end carries this event name followed by the order number.
		JsonObject printEvent = new JsonObject();
		printEvent.addProperty("EVENT_NAME", "PICKING_SUBMIT_FOR_INVOICING");
		printEvent.addProperty("LOCATION", 1);
		server.store.table("printEvents").add(printEvent);
		setting("CON_NOTE_FOR_PICKING_ENABLED", "1");
		setting("PICKING_NOTES_EDIT_TEXT", "1");
		// 5103 starts with a note that the summary's note field then replaces.
		order(5103).addProperty("Note", "Side gate");
		PickingSystemPickingActivity screen = pick("Picking", "5103", "5104");
		idleUntil(() -> "5103".equals(text(screen, R.id.order_number)));
		assertTrue(screen.findViewById(R.id.submit_for_check_button).isEnabled());

		click(screen, R.id.submit_for_check_button);
		// Without a con note the submit is refused and the order stays PICKING. settle() lets
		// posted work finish before the store is read.
		assertEquals("You must enter a Con Note #.", latestToast());
		settle();
		assertEquals("PICKING", order(5103).get("OrderStatus").getAsString());
		type(screen, R.id.summary_fragment_con_note, "CN-5103");
		type(screen, R.id.summary_fragment_note, "Leave at dock 2");
		click(screen, R.id.submit_for_check_button);
		// Submitting for check marks 5103 PICKED, saves the con note and note, clears its owner
		// and moves the summary on to 5104.
		idleUntil(() -> "Order 5103 submitted successfully.".equals(latestToast()));
		assertEquals("PICKED", order(5103).get("OrderStatus").getAsString());
		assertEquals("CN-5103", order(5103).get("ConNote").getAsString());
		assertEquals("Leave at dock 2", order(5103).get("Note").getAsString());
		assertEquals(0, order(5103).get("OwnerUserId").getAsInt());
		assertEquals("5104", text(screen, R.id.order_number));

		type(screen, R.id.summary_fragment_con_note, "CN-5104");
		click(screen, R.id.submit_for_invoice_button);
		Dialog packing = dialog(screen, "numberDialog");
		((NumberPicker) packing.findViewById(R.id.submit_picker_cartons)).setValue(2);
		// After 2 cartons are entered, the printer dialog opens with Dispatch laser chosen. OK
		// invoices 5104 and prints to printer 11.
		packing.findViewById(R.id.button_submit_dialog_ok).performClick();
		Dialog printers = ShadowDialog.getLatestDialog();
		assertEquals("Dispatch laser", ((Spinner) printers.findViewById(R.id.ddl_printers)).getSelectedItem().toString());
		printers.findViewById(R.id.btn_ok).performClick();
		idleUntil(screen::isFinishing);
		assertEquals("INVOICED", order(5104).get("OrderStatus").getAsString());
		assertEquals(2, order(5104).get("Cartons").getAsInt());
		JsonObject print = server.store.table("prints").get(0).getAsJsonObject();
		assertEquals("PICKING_SUBMIT_FOR_INVOICING 5104", print.get("Code").getAsString());
		assertEquals(11, print.get("PrinterId").getAsInt());
	}

	@Test
	public void aSalesOrderTransferIsPickedAndSubmittedToAnotherLocation() {
		setting("ENABLE_FAST_PICK", "1");
		PickingSystemPickingActivity screen = pick("Sales Order Transfer", "5107");
		// In transfer mode the first tab is renamed.
		assertEquals("TO TRANSFER", screen.getActionBar().getTabAt(0).getText().toString());
		expandedRow(screen).findViewById(R.id.btn_fast_pick).performClick();
		// The first fast pick clears one of the two lines and the second picks the other.
		idleUntil(() -> screen.getToPickFragment().getAdapter().getCount() == 1);
		expandedRow(screen).findViewById(R.id.btn_fast_pick).performClick();
		picked(screen, 71072, 2);
		picked(screen, 71071, 3);

		((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2);
		// The destination starts at N/A. Choosing row 1 relabels the submit button, and the
		// transfer moves stock from location 1 to location 2.
		Spinner destination = screen.findViewById(R.id.summary_fragment_location_spinner);
		assertEquals("N/A", destination.getSelectedItem());
		destination.setSelection(1);
		assertEquals("SUBMIT TRANSFER", text(screen, R.id.submit_for_invoice_button));
		click(screen, R.id.submit_for_invoice_button);
		idleUntil(screen::isFinishing);
		assertEquals("TRANSFERRED", order(5107).get("OrderStatus").getAsString());
		assertEquals(2, order(5107).get("TransferredTo").getAsInt());
		assertEquals(43, StockActions.onHand(server.store, "WIDGET-10", 2), 0);
		assertEquals(147, StockActions.onHand(server.store, "WIDGET-10", 1), 0);
		assertEquals(2, StockActions.onHand(server.store, "TAPE-48", 2), 0);
	}

	@Test
	public void linesAreOutOfStockedAndNotDeliveredAndUndoneFromTheSummary() {
		setting("PICKING_ENABLE_NOT_DELIVERED", "1");
		PickingSystemPickingActivity screen = pick("Picking", "5101");
		expand(screen, 71014);
		// The menu button opens the line's action mode. Out of stock and not delivered each need a
		// yes.
		expandedRow(screen).findViewById(R.id.button_menu).performClick();
		action(PickingSystemToPickFragment.class, null, R.id.action_out_of_stock);
		yes();
		// Out of stock covers all 3 of 71014, and not delivered covers 5 of 71011.
		idleUntil(() -> line(71014, "OutOfStockQty") == 3 && lineOf(screen, 71014).getOutOfStockQty() == 3);
		expand(screen, 71011);
		expandedRow(screen).findViewById(R.id.button_menu).performClick();
		action(PickingSystemToPickFragment.class, null, R.id.action_not_delivered);
		yes();
		idleUntil(() -> line(71011, "NotDeliveredQty") == 5 && lineOf(screen, 71011).getNotDeliveredQty() == 5);
		// Those two lines leave to-pick, so two of the four remain.
		assertEquals(2, screen.getToPickFragment().getAdapter().getCount());

		// The out-of-stock list shows both lines. The row for 71014 is found by its place among
		// the adapter's items.
		ListView outOfStock = screen.findViewById(R.id.list_out_of_stock);
		assertEquals(2, outOfStock.getAdapter().getCount());
		int row = ((PickingSystemPickingArrayAdapter) outOfStock.getAdapter()).getItems().indexOf(lineOf(screen, 71014));
		outOfStock.getAdapter().getView(row, null, outOfStock).performLongClick();
		action(PickingSystemSummaryFragment.class, null, R.id.action_summary_reset_item);
		// Resetting 71014 puts it back in to-pick (3 lines) and leaves 71011 not delivered at 5.
		idleUntil(() -> line(71014, "OutOfStockQty") == 0 && screen.getToPickFragment().getAdapter().getCount() == 3);
		assertEquals(5, line(71011, "NotDeliveredQty"), 0);
	}

	@Test
	public void aLineIsSubstitutedAndAnItemIsAddedToTheOrder() {
		setting("PICKING_ADD_ITEMS_TO_SALES_ORDER", "1");
		PickingSystemPickingActivity screen = pick("Picking", "5101");
		expand(screen, 71014);
		expandedRow(screen).findViewById(R.id.button_menu).performClick();
		action(PickingSystemToPickFragment.class, null, R.id.action_substitute);
		// Substituting 71014 with 3 of the first "widget" hit records the substitute quantity on
		// the line.
		chooseInSearchScreen(screen, "widget", "3");
		idleUntil(() -> lineOf(screen, 71014).getSubstituteQty() == 3);
		JsonObject substituted = server.store.find("salesOrders", "BackEndId", 5101).getAsJsonArray("Lines").get(3).getAsJsonObject();
		assertEquals("WIDGET-10", substituted.get("SubstitutedItem").getAsString());
		assertEquals(117, held("WIDGET-10", "A-01-01", "", ""), 0);
		assertEquals(1, ((ListView) screen.findViewById(R.id.list_substitute)).getAdapter().getCount());

		expandedRow(screen).findViewById(R.id.button_menu).performClick();
		action(PickingSystemToPickFragment.class, null, R.id.action_add_item);
		// Adding an item appends a fifth stored line. Its id is read from the store, and the test
		// waits until the screen has loaded that line.
		chooseInSearchScreen(screen, "drill", "1");
		idleUntil(() -> order(5101).getAsJsonArray("Lines").size() == 5);
		int added = order(5101).getAsJsonArray("Lines").get(4).getAsJsonObject().get("OrderItemId").getAsInt();
		idleUntil(() -> lineOf(screen, added) != null);
		assertEquals("DRILL-X1", lineOf(screen, added).getStockCode());
	}

	@Test
	public void orderedQuantityIsChangedAndALineABatchAndASerialAreUnpickedThenAllLinesReset() {
		setting("PICKING_ALLOW_ORDER_QTY_CHANGE", "1");
		setting("PICKING_SCAN_ANY_ITEM_IN_ORDER", "1");
		PickingSystemPickingActivity screen = pick("Picking", "5101");
		expand(screen, 71011);
		// Long-pressing the ordered quantity opens its edit dialog, and 2 becomes the line's
		// ordered quantity in the store and on screen.
		expandedRow(screen).findViewById(R.id.ordered_qty).performLongClick();
		Dialog edit = dialog(screen, "editOrderQtyDialog");
		((EditText) edit.findViewById(R.id.to_pick_change_order_qty_dialog_edit_txt)).setText("2");
		edit.findViewById(R.id.to_pick_change_order_qty_dialog_ok).performClick();
		idleUntil(() -> line(71011, "OrderedQty") == 2 && lineOf(screen, 71011).getOrderedQty() == 2);
		scan("9300000000101");
		picked(screen, 71011, 1);
		scan("9300000000101");
		picked(screen, 71011, 2);
		scan("9300000000200");
		pickBatch(screen, "GL-2301");
		picked(screen, 71012, 1);
		// Tapping the batch code opens the batch prompt again, switching the line to GL-2302 for
		// its next scan.
		expandedRow(screen).findViewById(R.id.to_pick_expanded_batchcode).performClick();
		pickBatch(screen, "GL-2302");
		scan("9300000000200");
		picked(screen, 71012, 2);
		scan("9300000000309");
		pickSerial(screen, "SN-1001");
		picked(screen, 71013, 1);
		// GL-2302 holds 7 after one unit is picked from it.
		assertEquals(7, held("GLUE-500", "A-01-02", "GL-2302", ""), 0);

		// Child 1 of GLUE-500 is the GL-2302 pick. Unpicking it returns one unit (7 to 8) and
		// leaves 1 picked.
		action(PickingSystemPickedFragment.class, longPressPicked(screen, "GLUE-500", 1), R.id.action_un_pick);
		picked(screen, 71012, 1);
		assertEquals(8, held("GLUE-500", "A-01-02", "GL-2302", ""), 0);
		// Child 0 of DRILL-X1 is its serial, which goes back to stock.
		action(PickingSystemPickedFragment.class, longPressPicked(screen, "DRILL-X1", 0), R.id.action_un_pick);
		picked(screen, 71013, 0);
		assertEquals(1, held("DRILL-X1", "B-02-01", "", "SN-1001"), 0);
		// Child -1 unpicks the whole WIDGET-10 line.
		action(PickingSystemPickedFragment.class, longPressPicked(screen, "WIDGET-10", -1), R.id.action_un_pick);
		picked(screen, 71011, 0);

		// After this menu item, 71012 falls to 0, GL-2301 holds 12 and all four lines are back in
		// to-pick.
		shadowOf(screen).clickMenuItem(100002);
		picked(screen, 71012, 0);
		assertEquals(12, held("GLUE-500", "A-01-02", "GL-2301", ""), 0);
		assertEquals(4, screen.getToPickFragment().getAdapter().getCount());

		settle();
		// Handing the order to another user and device in the store makes the next change come
		// back refused.
		order(5101).addProperty("OwnerUserId", 3);
		order(5101).addProperty("OwnerDeviceId", "pat-handheld");
		expand(screen, 71011);
		expandedRow(screen).findViewById(R.id.ordered_qty).performLongClick();
		Dialog refused = dialog(screen, "editOrderQtyDialog");
		((EditText) refused.findViewById(R.id.to_pick_change_order_qty_dialog_edit_txt)).setText("4");
		refused.findViewById(R.id.to_pick_change_order_qty_dialog_ok).performClick();
		settle();
		// The ordered quantity stays at 2.00, and the toast names the holder.
		assertEquals("2.00", text(expandedRow(screen), R.id.ordered_qty));
		assertEquals("Order 5101 is held by pat.", latestToast());
	}

	@Test
	public void aBlendedOrderIsPickedIntoContainersThatAreAddedEditedRemovedAndClosedThenSubmitted() {
		setting("PICKING_BLENDED_CARRIER_ENABLED", "1");
		setting("ENABLE_FAST_PICK", "1");
		PickingSystemLandingScreenActivity landing = landing("Picking");
		// Scanning 5106 selects it, and the blended rules shorten the list to that order alone.
		scanOrder(landing, "5106");
		assertEquals(Arrays.asList(5106), shown(landing));
		click(landing, R.id.get_order_button);
		idleUntil(() -> shadowOf(landing).peekNextStartedActivity() != null);
		Intent intent = shadowOf(landing).getNextStartedActivity();
		assertTrue(intent.getBooleanExtra("blendedOrder", false));
		PickingSystemPickingActivity screen = picking(intent);

		// Box-type row 1 with a package quantity of 2 adds two containers at once.
		click(screen, R.id.btn_add_container);
		ListView boxes = dialog(screen, "dialog").findViewById(R.id.box_packing_list);
		idleUntil(() -> boxes.getAdapter().getCount() > 1);
		boxes.performItemClick(null, 1, 0);
		Dialog add = dialog(screen, "BoxPackingToPickFragment");
		((EditText) add.findViewById(R.id.box_packing_edit_dialog_pkg_qty)).setText("2");
		add.findViewById(R.id.box_packing_edit_dialog_button_add).performClick();
		idleUntil(() -> screen.getContainers().size() == 2);

		// The selected-container dialog reuses the "dialog" tag. Long-pressing row 1 edits the
		// first container, whose ZCMS is saved as 45.
		click(screen, R.id.txt_selected_container);
		ListView open = dialog(screen, "dialog").findViewById(R.id.box_packing_list);
		open.getOnItemLongClickListener().onItemLongClick(open, null, 1, 0);
		Dialog edit = dialog(screen, "BoxPackingToPickFragment");
		((EditText) edit.findViewById(R.id.box_packing_edit_dialog_pkg_zcms)).setText("45");
		edit.findViewById(R.id.box_packing_edit_dialog_button_add).performClick();
		int first = screen.getContainers().get(0).miSeqno;
		idleUntil(() -> server.store.find("containers", "Seqno", first).getAsJsonObject("Box").get("ZCMS").getAsInt() == 45);
		// Remove needs a yes. Afterwards one container is left, and the first one's row is gone
		// from the store.
		click(screen, R.id.txt_selected_container);
		open.getOnItemLongClickListener().onItemLongClick(open, null, 1, 0);
		dialog(screen, "BoxPackingToPickFragment").findViewById(R.id.box_packing_edit_dialog_button_remove).performClick();
		yes();
		idleUntil(() -> screen.getContainers().size() == 1 && server.store.find("containers", "Seqno", first) == null);

		click(screen, R.id.txt_selected_container);
		open.performItemClick(null, 1, 0);
		// Row 1 is now the remaining container, and the picks go into it.
		int kept = screen.getSelectedContainer().miSeqno;
		expandedRow(screen).findViewById(R.id.btn_fast_pick).performClick();
		idleUntil(() -> screen.getToPickFragment().getAdapter().getCount() == 1);
		// The second fast pick raises the close dialog prefilled with 30.
		expandedRow(screen).findViewById(R.id.btn_fast_pick).performClick();
		Dialog close = dialog(screen, "closeContainerDialog");
		assertEquals("30", ((EditText) close.findViewById(R.id.quantity)).getText().toString());
		close.findViewById(R.id.button_number_dialog_ok).performClick();
		JsonObject container = server.store.find("containers", "Seqno", kept);
		// The close is awaited on both the store and the screen. The container then holds two
		// items, the first with quantity 3.
		idleUntil(() -> container.get("Closed").getAsBoolean() && screen.areAllContainersClosed());
		assertEquals(2, container.getAsJsonArray("Items").size());
		assertEquals(3, container.getAsJsonArray("Items").get(0).getAsJsonObject().get("Quantity").getAsInt());

		((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2);
		// Submitting the blended order invoices it with service number 2.
		click(screen, R.id.submit_for_invoice_button);
		dialog(screen, "numberDialog").findViewById(R.id.button_submit_dialog_ok).performClick();
		idleUntil(() -> "INVOICED".equals(order(5106).get("OrderStatus").getAsString()));
		assertEquals(2, order(5106).get("ServiceNo").getAsInt());
	}

	@Test
	public void ordersAreSentBackCancelledPausedAndResetWhileTheOfficeIsNotifiedAndACustomerAlertAnswered() {
		setting("PICKING_CUSTOMER_ALERT_MSG_ENABLED", "1");
		setting("PICKING_ENABLE_NOTIFY_OFFICE", "1");
		PickingSystemPickingActivity screen = pick("Picking", "5102", "5103");
		// The customer alert shows when the orders load, and yes stores Y as the response.
		assertEquals("Confirm the site contact before dispatch", latestAlert());
		yes();
		idleUntil(() -> !screen.getProgressDialog().isShowing());
		assertEquals("Y", order(5102).get("CustomerAlertResponse").getAsString());

		// Menu item 300001 asks for a message: the text goes into the dialog's view, and yes files
		// it against 5102.
		shadowOf(screen).clickMenuItem(300001);
		AlertDialog notify = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(notify).getView()).setText("Pallet jack broken");
		yes();
		idleUntil(() -> !screen.getProgressDialog().isShowing());
		assertEquals(5102, server.store.table("officeMessages").get(0).getAsJsonObject().get("OrderId").getAsInt());

		// Menu item 303030 needs a yes and then a reason. 5102 goes back to READY with the reason
		// as its notes and no owner, and it leaves the screen's list.
		shadowOf(screen).clickMenuItem(303030);
		yes();
		AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(reason).getView()).setText("Wrong stock");
		yes();
		idleUntil(() -> "READY".equals(order(5102).get("OrderStatus").getAsString()) && screen.getOrderList().size() == 1);
		assertEquals("Wrong stock", order(5102).get("SendBackNotes").getAsString());
		assertEquals(0, order(5102).get("OwnerUserId").getAsInt());

		// Menu item 202020 releases 5103 and closes the screen, and the order keeps PICKING.
		shadowOf(screen).clickMenuItem(202020);
		dialog(screen, "dialog");
		yes();
		idleUntil(() -> order(5103).get("OwnerUserId").getAsInt() == 0 && screen.isFinishing());
		assertEquals("PICKING", order(5103).get("OrderStatus").getAsString());

		PickingSystemLandingScreenActivity landing = landing("Picking");
		PickingSystemPickingActivity paused = pick(landing, "5103");
		// Menu item 101010 closes the screen but keeps user 2 as owner. The landing screen's reset
		// then puts 5103 back to READY with no owner and TAPE-48 held at 64.
		shadowOf(paused).clickMenuItem(101010);
		dialog(paused, "dialog");
		yes();
		assertTrue(paused.isFinishing());
		assertEquals(2, order(5103).get("OwnerUserId").getAsInt());
		shadowOf(landing).clickMenuItem(R.id.actionResetOrder);
		idleUntil(() -> "Order 5103 successfully reset.".equals(latestToast()));
		assertEquals("READY", order(5103).get("OrderStatus").getAsString());
		assertEquals(0, order(5103).get("OwnerUserId").getAsInt());
		assertEquals(64, held("TAPE-48", "A-01-01", "", ""), 0);
	}

	@Test
	public void aRollBatchIsCutOnThePickedTabAndBothLabelsArePrinted() {
		setting("RECEIPTING_ENABLE_AUTO_BATCHCODE_PER_ROLL", "1");
		PickingSystemPickingActivity screen = pick("Picking", "5108");
		// The roll barcode stores 50 as scan-picked while the screen shows 20 picked.
		scan("RP230100000000000000");
		idleUntil(() -> line(71081, "ScanPickedQty") == 50 && lineOf(screen, 71081).getPickedQty() == 20);

		ExpandableListView picked = screen.findViewById(R.id.list);
		// Clicking the batch child opens the cut dialog with 30.00 on the original batch.
		picked.performItemClick(null, picked.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		Dialog cut = dialog(screen, "batchDialog");
		assertEquals("30.00", ((EditText) cut.findViewById(R.id.batch_cutting_dialog_original_batch_qty_edittext)).getText().toString());
		String newBatch = ((TextView) cut.findViewById(R.id.batch_cutting_dialog_new_batch_number)).getText().toString();
		EditText original = cut.findViewById(R.id.batch_cutting_dialog_original_batch_qty_edittext);
		// A lone "." is refused with a toast on Done.
		original.setText(".");
		original.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("You must enter a quantity", latestToast());
		original.setText("30");
		original.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// typed and Cut tapped straight away, with no Done
		EditText split = cut.findViewById(R.id.batch_cutting_dialog_new_batch_qty_edittext);
		split.requestFocus();
		split.setText("15");
		// Cut is tapped while the new-quantity field still has focus, with no Done.
		cut.findViewById(R.id.batch_cutting_dialog_cut_button).performClick();
		// Every showing printer dialog is confirmed, one for each label.
		for (Dialog printers : ShadowDialog.getShownDialogs()) {
			if (printers.isShowing() && printers.findViewById(R.id.ddl_printers) != null) {
				assertEquals("Dispatch labels", ((Spinner) printers.findViewById(R.id.ddl_printers)).getSelectedItem().toString());
				printers.findViewById(R.id.btn_ok).performClick();
			}
		}
		// Two prints are stored and the line reads 15 picked. The original batch holds 35 and the
		// new one 0, and the line now lists the new batch.
		idleUntil(() -> server.store.table("prints").size() == 2 && picked(71081) == 15);
		assertEquals(35, held("ROPE-R1", "B-02-01", "RP230100000000000000", ""), 0);
		assertEquals(0, held("ROPE-R1", "B-02-01", newBatch, ""), 0);
		assertEquals(newBatch, lineOf(screen, 71081).getBatchNumbers().get(0).BatchNumber);
	}

	@Test
	public void withMultibinALineIsSubstitutedFromTheStockListAndUndoneFromTheSummary() {
		setting("ENABLE_MULTIBIN", "1");
		PickingSystemPickingActivity screen = pick("Picking", "5107");
		expand(screen, 71072);
		expandedRow(screen).findViewById(R.id.button_menu).performClick();
		action(PickingSystemToPickFragment.class, null, R.id.action_substitute);
		// The substitute action opens the stock list for order 5107.
		IntentForResult started = started(screen, PickingSystemSelectSubstituteItemActivity.class);
		assertEquals(5107, started.intent.getIntExtra("orderbackendid", 0));
		PickingSystemSelectSubstituteItemActivity stockList = Robolectric.buildActivity(PickingSystemSelectSubstituteItemActivity.class, started.intent).setup().get();
		// The scan fills the stock list. Row 1 is chosen, and a quantity of 2 is entered and
		// confirmed.
		scan("9300000000200");
		ListView items = stockList.findViewById(R.id.multibin_stocktake_select_product_list);
		idleUntil(() -> items.getVisibility() == View.VISIBLE && items.getAdapter().getCount() > 1);
		items.performItemClick(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog quantity = ((DialogFragment) stockList.getSupportFragmentManager().findFragmentByTag("enterNumberFragment")).getDialog();
		((EditText) quantity.findViewById(R.id.enter_number_edit_quantity)).setText("2");
		quantity.findViewById(R.id.enter_number_btn_ok).performClick();
		yes();
		// The result is fed back only once the stock list has set one.
		idleUntil(() -> shadowOf(stockList).getResultIntent() != null);
		shadowOf(screen).receiveResult(started.intent, shadowOf(stockList).getResultCode(), shadowOf(stockList).getResultIntent());
		// The store links the new line by id; the screen holds it as GLUE-500, and the summary
		// lists one substitute.
		int substitute = (int) line(71072, "SubstitutedOrderItemId");
		assertEquals("GLUE-500", lineOf(screen, substitute).getStockCode());
		ListView substituted = screen.findViewById(R.id.list_substitute);
		assertEquals(1, substituted.getAdapter().getCount());

		substituted.getAdapter().getView(0, null, substituted).performLongClick();
		// Resetting the substitute removes the added line, leaving two lines, with 71072 back in
		// to-pick.
		action(PickingSystemSummaryFragment.class, null, R.id.action_summary_reset_item);
		idleUntil(() -> order(5107).getAsJsonArray("Lines").size() == 2 && lineOf(screen, 71072) != null
				&& screen.getToPickFragment().getAdapter().getCount() == 2);
	}

	@Test
	public void fromALinePickingOpensItsWorksOrderReplenishmentStockManagementAndDetailsAndTakesCourierPackingRows() {
		setting("ENABLE_MULTIBIN", "1");
		setting("COURIER_FOR_PICKING_ENABLED", "1");
		PickingSystemPickingActivity screen = pick("Picking", "5004");
		// The summary's courier needs packing rows, so picking opens the courier packing screen.
		IntentForResult courier = started(screen, CourierPackingDetails.class);
		// The packing screen is run from the recorded intent: a row is added, given 2 items and
		// Carton, and its result returned.
		CourierPackingDetails packing = Robolectric.buildActivity(CourierPackingDetails.class, courier.intent).setup().get();
		click(packing, R.id.courier_packing_list_add_btn);
		ListView rows = packing.findViewById(R.id.courier_packing_list);
		View row = rows.getAdapter().getView(1, null, rows);
		((EditText) row.findViewById(R.id.courier_packing_list_item_items)).setText("2");
		((EditText) row.findViewById(R.id.courier_packing_list_item_desc)).setText("Carton");
		click(packing, R.id.courier_packing_list_submit_btn);
		shadowOf(screen).receiveResult(courier.intent, shadowOf(packing).getResultCode(), shadowOf(packing).getResultIntent());
		// The picking screen keeps the row that came back.
		assertEquals(2, screen.getCourierPackingDetails().get(0).getNumberOfItems());
		assertEquals("Carton", screen.getCourierPackingDetails().get(0).getDesc());

		// The works-order button starts that screen for order 703 without forcing a takeover.
		expandedRow(screen).findViewById(R.id.button_works_orders).performClick();
		Intent worksOrder = started(screen, WorksOrdersSystemPickingActivity.class).intent;
		assertEquals(703, worksOrder.getIntExtra("OrderNumber", 0));
		assertFalse(worksOrder.getBooleanExtra("forceTakeover", true));

		expandedRow(screen).findViewById(R.id.button_menu).performClick();
		// Replenish opens the stock transfer screen for the line's stock code.
		action(PickingSystemToPickFragment.class, null, R.id.action_replenish);
		Intent replenish = started(screen, NewMultibinStockTransferActivity.class).intent;
		assertTrue(replenish.getBooleanExtra("Replenish", false));
		assertEquals("RESIN-BLEND", replenish.getStringExtra("ReplenishStockcode"));
		// Menu item 505050 opens stock management for the same code, and tapping the stock code
		// opens the enquiry details titled with it.
		shadowOf(screen).clickMenuItem(505050);
		Intent management = started(screen, StockManagementActivity.class).intent;
		assertEquals("RESIN-BLEND", management.getStringExtra("stockcode"));
		expandedRow(screen).findViewById(R.id.to_pick_expanded_stockcode).performClick();
		Intent details = started(screen, StockEnquiryDetailsActivity.class).intent;
		assertEquals("RESIN-BLEND", details.getStringExtra("title"));
	}

	@Test
	public void aScanWhoseStockWarningIsDeclinedLeavesTheNextScanWorking() {
		setting("PICKING_SCAN_ANY_ITEM_IN_ORDER", "1");
		order(5101).getAsJsonArray("Lines").get(3).getAsJsonObject().addProperty("MinimumStockQuantity", 100);
		PickingSystemPickingActivity screen = pick("Picking", "5101");
		scan("9300000000408");
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(latestAlert().contains("TAPE-48 of 60 is below"));
		// After the decline, the next scan raises a new warning, and yes there picks 1.
		warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		scan("9300000000408");
		assertFalse(warning == ShadowAlertDialog.getLatestAlertDialog());
		yes();
		picked(screen, 71014, 1);
	}

	@Test
	public void aKitComponentCannotBeOutOfStockedAndAPickOnAnOrderTakenOverElsewhereIsRefused() {
		PickingSystemPickingActivity screen = pick("Picking", "5102");
		expand(screen, 71023);
		expandedRow(screen).findViewById(R.id.button_menu).performClick();
		// Out of stock on the kit component line is refused with a toast, and nothing is stored.
		action(PickingSystemToPickFragment.class, null, R.id.action_out_of_stock);
		assertEquals("Cannot Out of Stock Kit Item.", latestToast());
		assertEquals(0, line(71023, "OutOfStockQty"), 0);

		// Handing 5102 to pat in the store makes the next scan fail with a toast, and the line
		// stays at 0 picked.
		order(5102).addProperty("OwnerUserId", 3);
		order(5102).addProperty("OwnerDeviceId", "pat-handheld");
		expand(screen, 71024);
		scan("9300000000101");
		idleUntil(() -> "Order 5102 is held by pat.".equals(latestToast()));
		assertEquals(0, lineOf(screen, 71024).getPickedQty(), 0);
	}

}
