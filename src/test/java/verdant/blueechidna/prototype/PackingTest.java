/*
 * Drives the box-packing screens through Robolectric against the test server, checking both what
 * the screens show and the JSON that the server's store keeps. Each test either starts a module or
 * builds an activity from an intent, then moves forward with next(), which takes the last started
 * intent and builds the screen it names. The helpers wait on the main looper through idleUntil and
 * idle, find fragments and dialogs by class or tag, and read the store's salesOrders and
 * containers tables. The Aero tests work on orders 5201 and 5202, and the Milsons tests edit
 * freight lines on 5203 and 5204. The last test checks the result that the courier packing screen
 * hands back.
 */
package verdant.blueechidna.prototype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import verdant.blueechidna.prototype.AeroBoxPacking.AeroBoxPackingAvailableOrdersActivity;
import verdant.blueechidna.prototype.AeroBoxPacking.AeroBoxPackingMainActivity;
import verdant.blueechidna.prototype.AeroBoxPacking.AeroBoxPackingPackedFragment;
import verdant.blueechidna.prototype.AeroBoxPacking.AeroBoxPackingStockItemFragment;
import verdant.blueechidna.prototype.AeroBoxPacking.AeroBoxPackingSummaryFragment;
import verdant.blueechidna.prototype.DataModels.CourierPackingDetailsModel;
import verdant.blueechidna.prototype.MilsonsBoxPacking.MilsonsBoxPackingAvailableOrdersActivity;
import verdant.blueechidna.prototype.MilsonsBoxPacking.MilsonsBoxPackingBoxSelectionActivity;
import verdant.blueechidna.prototype.MilsonsBoxPacking.MilsonsBoxPackingPickedFragment;
import verdant.blueechidna.prototype.MilsonsBoxPacking.MilsonsBoxPackingToPickFragment;

public class PackingTest extends StandInTestBase {

	/** Starts the screen that the given one started last, pausing the one it came from. */
	private static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> screen) {
		// getNextStartedActivity removes the intent from the shadow's queue, so a second call for
		// the same start returns null. The class-name check fails at once when a tap opened a
		// different screen.
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Pausing the source follows the lifecycle a device runs before setup() creates, starts
		// and resumes the new screen.
		from.pause();
		return Robolectric.buildActivity(screen, intent).setup();
	}

	private static void idle() {
		// Runs every task already due on the main looper; tasks posted with a delay stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view of the screen's fragment (a pager page or a dialog) of the given class. */
	private static View page(FragmentActivity screen, Class<? extends Fragment> type) {
		// Returns the first fragment of the class, so a second fragment of the same class is never
		// reached. A fragment whose view is not yet created yields null.
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static View dialog(FragmentActivity screen, String tag) {
		// A DialogFragment is added through a transaction, so its tag only appears after the
		// looper runs. Waiting first keeps the cast and getView from meeting null.
		idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getView();
	}

	private static void tap(View root, int id) {
		// Click handlers often post work, so the looper is idled before the caller checks
		// anything.
		root.findViewById(id).performClick();
		idle();
	}

	/**
	 * Presses OK on the most recently shown AlertDialog, which is the confirmation that the
	 * previous tap raised; with no dialog shown this fails.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private JsonObject order(int backEndId) {
		// Matches on BackEndId, which is the order number the screens show, e.g. 5201.
		return server.store.find("salesOrders", "BackEndId", backEndId);
	}

	private JsonArray boxesOf(int backEndId) {
		JsonArray boxes = new JsonArray();
		// Keeps the table's order, so index 0 is the first box added. An order with no boxes
		// yields an empty array.
		for (JsonElement e : server.store.table("containers")) {
			if (e.getAsJsonObject().get("SalesOrderId").getAsInt() == backEndId) {
				boxes.add(e);
			}
		}
		return boxes;
	}

	private int packedEntries(int backEndId) {
		int n = 0;
		// Counts item entries, not quantities: a box holding one line of three units adds 1.
		for (JsonElement e : boxesOf(backEndId)) {
			n += e.getAsJsonObject().getAsJsonArray("Items").size();
		}
		return n;
	}

	private ActivityController<AeroBoxPackingMainActivity> openAeroOrder(ActivityController<AeroBoxPackingAvailableOrdersActivity> list, int row) {
		// Waits for the list's four rows, clicks the chosen row, then waits until To Pack has more
		// than one row, which is when the order's lines have arrived; the first test sees 4 rows
		// for three lines.
		ListView orders = list.get().findViewById(R.id.available_orders_list);
		idleUntil(() -> orders.getCount() == 4);
		clickRow(orders, row);
		ActivityController<AeroBoxPackingMainActivity> main = next(list, AeroBoxPackingMainActivity.class);
		ListView toPack = page(main.get(), AeroBoxPackingStockItemFragment.class).findViewById(R.id.stock_items_list);
		idleUntil(() -> toPack.getCount() > 1);
		return main;
	}

	/** Adds a box of the row's type through the Add Box button, the box list and the box dialog. */
	private void addBox(AeroBoxPackingMainActivity main, int row, int boxes) {
		// The first dialog, tagged "dialog", lists three box types. The chosen row opens the edit
		// dialog, whose Add button creates the box. boxes is the total expected afterwards, so the
		// second call passes 2.
		tap(page(main, AeroBoxPackingPackedFragment.class), R.id.btn_add_container);
		ListView types = dialog(main, "dialog").findViewById(R.id.box_packing_list);
		idleUntil(() -> types.getCount() == 3);
		clickRow(types, row);
		tap(dialog(main, "BoxPackingToPickFragment"), R.id.box_packing_edit_dialog_button_add);
		idleUntil(() -> main.getContainerCount() == boxes);
	}

	/** Waits until the stand-in holds that many packed entries of order 5201 and the To Pack list shows the rest of its three lines. */
	private void waitForPacked(AeroBoxPackingMainActivity main, int entries) {
		ListView toPack = page(main, AeroBoxPackingStockItemFragment.class).findViewById(R.id.stock_items_list);
		// To Pack keeps one row beyond its lines (4 rows for 3 lines), so with 2 entries packed it
		// must show 1 + 3 - 2 = 2 rows. Waiting on both the store and the list keeps the next scan
		// from racing the refresh.
		idleUntil(() -> packedEntries(5201) == entries && toPack.getCount() == 1 + 3 - entries);
	}

	private static MenuItem submitMenu(AeroBoxPackingMainActivity main) {
		try {
			// The field is read by name, so renaming it in the activity shows up here as an
			// AssertionError, not a compile error.
			Field field = AeroBoxPackingMainActivity.class.getDeclaredField("mnuSubmit");
			field.setAccessible(true);
			return (MenuItem) field.get(main);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aeroPacksAPickedOrderIntoBoxesAndSubmits() {
		// The settings are written before the module starts so that the screens read them when
		// they load.
		setting("SCAN_PACK_SERVICE_DROPDOWN_ENABLED", "1");
		setting("SCAN_PACK_PRINTER_DROPDOWN_ENABLED", "1");
		ActivityController<AeroBoxPackingAvailableOrdersActivity> list = startModule(AeroBoxPackingAvailableOrdersActivity.class, "sam", "sam1");
		ListView orders = list.get().findViewById(R.id.available_orders_list);
		idleUntil(() -> orders.getCount() == 4);
		// Row 1 holds the first order, and its columns show the order number, the customer name
		// and the line count.
		assertEquals("5201", cell(orders, 1, R.id.box_packing_available_orders_list_item_order_number));
		assertEquals("Ridge Builders", cell(orders, 1, R.id.box_packing_available_orders_list_item_name));
		assertEquals("3", cell(orders, 1, R.id.box_packing_available_orders_list_item_items));
		AeroBoxPackingMainActivity main = openAeroOrder(list, 1).get();
		// Three lines plus the list's extra row give 4.
		assertEquals(4, ((ListView) page(main, AeroBoxPackingStockItemFragment.class).findViewById(R.id.stock_items_list)).getCount());

		// add a carton and a pallet, change the pallet's weight, then remove the pallet
		addBox(main, 1, 1);
		// Box-type row 1 adds the carton, later checked as CTN, and row 2 adds the pallet, so
		// order 5201 ends up with two containers.
		addBox(main, 2, 2);
		assertEquals(2, boxesOf(5201).size());
		// With two boxes, Edit acts on the pallet: the weight change lands on the second stored
		// container.
		tap(page(main, AeroBoxPackingPackedFragment.class), R.id.btn_edit_box);
		View edit = dialog(main, "BoxPackingToPickFragment");
		((EditText) edit.findViewById(R.id.box_packing_edit_dialog_pkg_weight)).setText("18.5");
		tap(edit, R.id.box_packing_edit_dialog_button_add);
		// Waits on the store, since the update reaches the server only after the dialog closes.
		idleUntil(() -> boxesOf(5201).get(1).getAsJsonObject().getAsJsonObject("Box").get("Weight").getAsDouble() == 18.5);
		tap(page(main, AeroBoxPackingPackedFragment.class), R.id.btn_edit_box);
		// Remove asks for confirmation, and the count drops to 1 only after confirm(). The box
		// that remains is the carton.
		tap(dialog(main, "BoxPackingToPickFragment"), R.id.box_packing_edit_dialog_button_remove);
		confirm();
		idleUntil(() -> main.getContainerCount() == 1);
		assertEquals("CTN", boxesOf(5201).get(0).getAsJsonObject().getAsJsonObject("Box").get("PkgType").getAsString());
		assertEquals(1, boxesOf(5201).size());

		// choose the carton, then pack the batch item, the serial item and the plain item by scanning
		View toPack = page(main, AeroBoxPackingStockItemFragment.class);
		// The selected-container label opens a plain dialog that lists the boxes. Row 1 picks the
		// carton, and the label then shows its number, name and weight.
		tap(toPack, R.id.txt_selected_container);
		ListView boxes = ShadowDialog.getLatestDialog().findViewById(R.id.containers_list);
		clickRow(boxes, 1);
		assertEquals("1. Carton (0.00)", ((TextView) toPack.findViewById(R.id.txt_selected_container)).getText().toString());
		scan("9300000000200");
		waitForPacked(main, 1);
		// The serial item's barcode prompts for a serial number, so the looper is idled before
		// SN-1001 is scanned into it. Only then does the entry count reach 2.
		scan("9300000000309");
		idle();
		scan("SN-1001");
		waitForPacked(main, 2);
		scan("9300000000101");
		waitForPacked(main, 3);
		// Submit appears once all three lines are packed, and hides again when one is unpacked
		// below.
		assertTrue(submitMenu(main).isVisible());

		// unpack the widget from the expanded box, and pack it again
		View packed = page(main, AeroBoxPackingPackedFragment.class);
		// Expanded, the list shows the box and its contents, and the drill row carries its serial
		// in brackets.
		tap(packed, R.id.btn_collapse_expand);
		ListView contents = packed.findViewById(R.id.containers_list);
		assertEquals(5, contents.getCount());
		assertEquals("Drill X1 [#SN-1001]", cell(contents, 3, R.id.txt_stock_item));
		assertEquals("Widget 10mm", cell(contents, 4, R.id.txt_stock_item));
		// The long press goes to a freshly built row view, as the list draws it. The unpack takes
		// effect only after the confirmation that follows.
		contents.getAdapter().getView(4, null, contents).findViewById(R.id.txt_stock_item).performLongClick();
		confirm();
		waitForPacked(main, 2);
		assertFalse(submitMenu(main).isVisible());
		scan("9300000000101");
		waitForPacked(main, 3);
		// With the widget packed again, the carton's stored weight reads 3.4.
		assertEquals(3.4, boxesOf(5201).get(0).getAsJsonObject().getAsJsonObject("Box").get("Weight").getAsDouble(), 0.0001);

		// choose a service and a printer on the summary, and submit
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		// Pager page 2 is the summary; idling lets it build its views before they are read.
		idle();
		View summary = page(main, AeroBoxPackingSummaryFragment.class);
		assertEquals("Ridge Builders", ((TextView) summary.findViewById(R.id.aero_account_name)).getText().toString());
		// One container is left after the pallet was removed.
		assertEquals("1", ((TextView) summary.findViewById(R.id.aero_container_count)).getText().toString());
		Spinner services = summary.findViewById(R.id.aero_service_spinner);
		assertEquals("Road Express", services.getSelectedItem());
		// Service row 1 is what the order later stores as Overnight. Printer row 1 appears as
		// Dispatch laser in the print row.
		services.setSelection(1);
		Spinner printers = summary.findViewById(R.id.aero_printer_spinner);
		printers.setSelection(1);
		idle();
		tap(summary, R.id.aero_scanpack_submit);
		// The screen finishes once the server has answered, so the toast, the Packed flag, the
		// closed box and the print row are checked only after that.
		idleUntil(main::isFinishing);
		assertEquals("PDF saved in EXO for sales order 5201", latestToast());
		JsonObject order = order(5201);
		assertTrue(order.get("Packed").getAsBoolean());
		assertEquals("Overnight", order.get("PackedService").getAsString());
		assertTrue(boxesOf(5201).get(0).getAsJsonObject().get("Closed").getAsBoolean());
		JsonObject print = server.store.table("prints").get(0).getAsJsonObject();
		assertEquals("PACKING SLIP 5201", print.get("Code").getAsString());
		assertEquals("Dispatch laser", print.get("PrinterName").getAsString());
	}

	@Test
	public void aeroRefusesAnotherPackersOrderAndReopensWhatIsPacked() {
		ActivityController<AeroBoxPackingAvailableOrdersActivity> list = startModule(AeroBoxPackingAvailableOrdersActivity.class, "sam", "sam1");
		ListView orders = list.get().findViewById(R.id.available_orders_list);
		idleUntil(() -> orders.getCount() == 4);
		// pat has order 5202 open: its row refuses, and the stand-in refuses it when scanned
		clickRow(orders, 2);
		// Row 2 is order 5202, held by pat, so the tap only shows a toast and starts nothing.
		assertEquals("Unable to open the order, as it is locked by pat.", latestToast());
		assertNull(shadowOf(list.get()).getNextStartedActivity());
		// Scanning the number does start the main screen, and the refusal arrives from the server
		// afterwards as a toast.
		scan("5202");
		ActivityController<AeroBoxPackingMainActivity> refused = next(list, AeroBoxPackingMainActivity.class);
		idleUntil(() -> "Order 5202 is being packed by pat.".equals(latestToast()));
		// The refused screen is torn down and the list resumed before the next open, as going back
		// on a device would.
		refused.pause().stop().destroy();
		list.resume();

		// what was packed into order 5201 is there when it is opened again
		ActivityController<AeroBoxPackingMainActivity> first = openAeroOrder(list, 1);
		// One carton with one widget packed leaves two lines to pack when 5201 is opened again.
		addBox(first.get(), 1, 1);
		scan("9300000000101");
		waitForPacked(first.get(), 1);
		first.pause().stop().destroy();
		list.resume();
		AeroBoxPackingMainActivity again = openAeroOrder(list, 1).get();
		ListView toPack = page(again, AeroBoxPackingStockItemFragment.class).findViewById(R.id.stock_items_list);
		// Two lines plus the extra row give 3, and the lines left are GLUE-500 and DRILL-X1.
		assertEquals(3, toPack.getCount());
		assertEquals("GLUE-500", cell(toPack, 1, R.id.txt_stockcode));
		assertEquals("DRILL-X1", cell(toPack, 2, R.id.txt_stockcode));
		ListView boxes = page(again, AeroBoxPackingPackedFragment.class).findViewById(R.id.containers_list);
		// The box list likewise holds one box beyond its extra row, with 1.00 packed.
		idleUntil(() -> boxes.getCount() == 2);
		assertEquals("1. CTN [0.7, 40, 30, 30]", cell(boxes, 1, R.id.txt_container_name));
		assertEquals("1.00", cell(boxes, 1, R.id.txt_quantity));
	}

	@Test
	public void milsonsAddsFreightLinesToAChosenOrder() {
		// With value 2 the config manager reports Milsons scan-pack as enabled, which the next
		// assertion checks.
		setting("ENABLE_CUSTOM_SCAN_PACK", "2");
		ActivityController<MilsonsBoxPackingAvailableOrdersActivity> list = startModule(MilsonsBoxPackingAvailableOrdersActivity.class, "sam", "sam1");
		assertTrue(ConfigSettingsManager.getInstance().getMilsonsScanPackEnabled());
		ListView orders = list.get().findViewById(R.id.available_orders_list);
		idleUntil(() -> orders.getCount() == 4);
		// Row 3 is order 5203.
		assertEquals("5203", cell(orders, 3, R.id.box_packing_available_orders_list_item_order_number));
		assertEquals("Harbourside Cafe", cell(orders, 3, R.id.box_packing_available_orders_list_item_name));
		clickRow(orders, 3);
		MilsonsBoxPackingBoxSelectionActivity freight = next(list, MilsonsBoxPackingBoxSelectionActivity.class).get();
		ListView onOrder = page(freight, MilsonsBoxPackingPickedFragment.class).findViewById(android.R.id.list);
		// The order already carries one freight line, FRT-CARTON with quantity 2.
		idleUntil(() -> onOrder.getCount() == 2);
		assertEquals("FRT-CARTON", cell(onOrder, 1, R.id.milsons_box_packing_picked_list_item_stockcode_label));
		assertEquals("2", cell(onOrder, 1, R.id.milsons_box_packing_picked_list_item_qty_label));
		View codes = page(freight, MilsonsBoxPackingToPickFragment.class);
		ListView codeList = codes.findViewById(android.R.id.list);
		// Four rows of freight codes are shown before any scan.
		assertEquals(4, codeList.getCount());

		// a scanned freight code opens its line; a code already on the order adds to its quantity
		scan("FRT-PALLET");
		// The scanned code opens the add dialog for FRT-PALLET, where 3 is typed as the quantity.
		View add = dialog(freight, "MilsonsBoxPackingToPickFragment");
		assertEquals("Freight - pallet", ((TextView) add.findViewById(R.id.milsons_box_packing_edit_dialog_desc)).getText().toString());
		((EditText) add.findViewById(R.id.milsons_box_packing_edit_dialog_qty)).setText("3");
		tap(add, R.id.milsons_box_packing_edit_dialog_button_add);
		// After the clear button, row 1 of the code list is FRT-CARTON. Adding it without typing a
		// quantity takes its line from 2 to 3, so the default adds 1.
		tap(codes, R.id.box_packing_to_pick_clear_button);
		clickRow(codeList, 1);
		tap(dialog(freight, "MilsonsBoxPackingToPickFragment"), R.id.milsons_box_packing_edit_dialog_button_add);
		// Three rows: the extra row plus the carton and pallet lines.
		assertEquals(3, onOrder.getCount());
		assertEquals("3", cell(onOrder, 1, R.id.milsons_box_packing_picked_list_item_qty_label));

		// Saving sends both lines, and FreightLines keeps the carton first because it was already
		// on the order.
		tap(page(freight, MilsonsBoxPackingPickedFragment.class), R.id.box_packing_picked_list_save_button);
		idleUntil(freight::isFinishing);
		assertEquals("Sales Order 5203 updated!", latestToast());
		assertEquals("[{\"Stockcode\":\"FRT-CARTON\",\"Description\":\"Freight - carton\",\"Quantity\":3},"
				+ "{\"Stockcode\":\"FRT-PALLET\",\"Description\":\"Freight - pallet\",\"Quantity\":3}]",
				order(5203).get("FreightLines").toString());
	}

	@Test
	public void freightOpenedFromThePickingSummaryChangesTheOrdersFreight() {
		Intent menu = logIn("sam", "sam1");
		openMenu(menu);
		// as the picking summary's add-freight button starts it, for the order being picked
		Intent intent = new Intent(app, MilsonsBoxPackingBoxSelectionActivity.class).putExtra("user", menu.getSerializableExtra("user"))
				.putExtra("title", "Stand-in -SCANPACK-").putExtra("order", 5204);
		// The intent carries the extras that the picking summary passes, and the screen loads the
		// order's freight codes from the server.
		MilsonsBoxPackingBoxSelectionActivity freight = Robolectric.buildActivity(MilsonsBoxPackingBoxSelectionActivity.class, intent).setup().get();
		ListView codes = page(freight, MilsonsBoxPackingToPickFragment.class).findViewById(android.R.id.list);
		idleUntil(() -> codes.getCount() == 4);
		// Rows 3 and 2 are added with their default quantities, giving two lines plus the extra
		// row.
		clickRow(codes, 3);
		tap(dialog(freight, "MilsonsBoxPackingToPickFragment"), R.id.milsons_box_packing_edit_dialog_button_add);
		clickRow(codes, 2);
		tap(dialog(freight, "MilsonsBoxPackingToPickFragment"), R.id.milsons_box_packing_edit_dialog_button_add);
		ListView onOrder = page(freight, MilsonsBoxPackingPickedFragment.class).findViewById(android.R.id.list);
		assertEquals(3, onOrder.getCount());

		// remove the pallet line; a quantity of 0 is refused, 2 is taken
		clickRow(onOrder, 2);
		// Row 2 is the pallet line, and its dialog's Remove brings the list down to two rows.
		tap(dialog(freight, "MilsonsBoxPackingPickedFragment"), R.id.milsons_box_packing_edit_dialog_button_remove);
		assertEquals(2, onOrder.getCount());
		clickRow(onOrder, 1);
		View update = dialog(freight, "MilsonsBoxPackingPickedFragment");
		((EditText) update.findViewById(R.id.milsons_box_packing_edit_dialog_qty)).setText("0");
		tap(update, R.id.milsons_box_packing_edit_dialog_button_update);
		// Quantity 0 is refused with a toast, and the same dialog stays open for the retry with 2.
		assertEquals("Quantity must be at least 1!", latestToast());
		((EditText) update.findViewById(R.id.milsons_box_packing_edit_dialog_qty)).setText("2");
		tap(update, R.id.milsons_box_packing_edit_dialog_button_update);
		assertEquals("2", cell(onOrder, 1, R.id.milsons_box_packing_picked_list_item_qty_label));
		tap(page(freight, MilsonsBoxPackingPickedFragment.class), R.id.box_packing_picked_list_save_button);
		idleUntil(freight::isFinishing);
		// Only the satchel line is left, at quantity 2.
		assertEquals("[{\"Stockcode\":\"FRT-SATCHEL\",\"Description\":\"Freight - satchel\",\"Quantity\":2}]",
				order(5204).get("FreightLines").toString());

		// an order the back end does not know
		Robolectric.buildActivity(MilsonsBoxPackingBoxSelectionActivity.class, intent.putExtra("order", 9999)).setup();
		// putExtra changed the same intent, so the new screen asks for order 9999, which the
		// server does not hold. The error reaches an alert once loading fails.
		idleUntil(() -> latestAlert() != null && latestAlert().contains("9999"));
		assertEquals("Unable to download list of freight mappings.  Error: Sales order 9999 was not found.", latestAlert());
	}

	@Test
	public void courierPackingRowsGoBackToThePickingScreen() {
		ArrayList<CourierPackingDetailsModel> rows = new ArrayList<>();
		// The one row passed in shows CTN and weight 5.5 in the checks below.
		rows.add(new CourierPackingDetailsModel(2, "CTN", "Cartons", 40.0, 30.0, 30.0, 5.5));
		// as the picking summary starts it: the courier spinner position and the picking screen's rows
		Intent intent = new Intent(app, CourierPackingDetails.class).putExtra("freightSpinnerPosition", 1).putExtra("courierPackingList", rows);
		CourierPackingDetails screen = Robolectric.buildActivity(CourierPackingDetails.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.courier_packing_list);
		// The list holds one row beyond its models, so one model gives 2.
		assertEquals(2, list.getCount());
		assertEquals("CTN", cell(list, 1, R.id.courier_packing_list_item_pack));
		assertEquals("5.5", cell(list, 1, R.id.courier_packing_list_item_weight));

		// Add appends a blank row (3 in all), which is filled through the views the adapter
		// builds. Deleting row 1 then drops the model passed in, so only the new one is left.
		click(screen, R.id.courier_packing_list_add_btn);
		assertEquals(3, list.getCount());
		View row = list.getAdapter().getView(2, null, list);
		((EditText) row.findViewById(R.id.courier_packing_list_item_pack)).setText("PLT");
		((EditText) row.findViewById(R.id.courier_packing_list_item_desc)).setText("Pallet");
		((EditText) row.findViewById(R.id.courier_packing_list_item_length)).setText("120");
		((EditText) row.findViewById(R.id.courier_packing_list_item_weight)).setText("240.5");
		list.getAdapter().getView(1, null, list).findViewById(R.id.courier_packing_list_item_delete_btn).performClick();
		assertEquals(2, list.getCount());
		click(screen, R.id.courier_packing_list_submit_btn);

		assertTrue(screen.isFinishing());
		// The result carries code 112 and the spinner position that was passed in.
		assertEquals(112, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(1, result.getIntExtra("freightSpinnerPosition", -1));
		ArrayList<?> back = (ArrayList<?>) result.getSerializableExtra("courierPackingList");
		assertEquals(1, back.size());
		CourierPackingDetailsModel pallet = (CourierPackingDetailsModel) back.get(0);
		// Fields never typed keep their defaults: an item count of 1 and a width of 0.0, as "PLT
		// Pallet 120.0 0.0 240.5" shows.
		assertEquals(1, pallet.getNumberOfItems());
		assertEquals("PLT Pallet 120.0 0.0 240.5", pallet.getPack() + " " + pallet.getDesc() + " " + pallet.getLength() + " " + pallet.getWidth() + " " + pallet.getWeight());
		SharedPreferences prefs = app.getSharedPreferences("CourierInfo", Context.MODE_PRIVATE);
		// Submit also records in the CourierInfo preferences that couriers were entered, along
		// with the spinner position used.
		assertTrue(prefs.getBoolean("iscouriersentered", false));
		assertEquals(1, prefs.getInt("courierspinnerposition", -1));
	}
}
