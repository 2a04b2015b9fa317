/*
 * Drives the multibin putaway, bin admin, exception and stock transfer screens under Robolectric,
 * starting each from the menu button that opens it and checking both screen text and the test
 * server's store. Settings are written first, then open logs in and brings up the menu. The
 * private helpers tap list rows, fill keypads and dialogs, and wait with idleUntil and loaded, so
 * each test reads as a sequence of user actions. Results are checked through held, read with a
 * stock code, bin, batch and serial, and sometimes a leading location number. After every test,
 * letRepliesArrive runs loaded once more so replies still in flight are handled.
 */
package verdant.blueechidna.prototype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StockActions;
import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.Bin;
import verdant.blueechidna.prototype.DataModels.Location;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;

/** Multibin putaway, bin admin, exceptions and stock transfers, from the menus that start them. */
public class MultibinTest extends ScreensTestBase {

	/**
	 * Runs after every test so that replies to the last actions are handled before the next test
	 * starts.
	 */
	@After
	public void letRepliesArrive() {
		loaded();
	}

	/** Logs in with multibin on and opens the multibin menu, as the main menu's Multibin button does once the licence is granted. */
	private MultibinProductSelectionActivity openMultibin() {
		// Written before open, so the multibin menu is started with the setting already in place.
		setting("ENABLE_MULTIBIN", "1");
		return open(MultibinProductSelectionActivity.class);
	}

	/** Opens putaway from the multibin menu, with quantities entered on the keypad rather than the wheel. */
	private PutawayUnallocatedBinActivity openPutaway() {
		// Wheel mode 0 makes quantity entry use the number keypad, which the keypad helper expects
		// to find.
		setting("PICKING_WHEEL_MODE", "0");
		click(openMultibin(), R.id.multibin_product_selection_button_putaway);
		return next();
	}

	/**
	 * Logs in as sam, pushes the started screen onto screens and returns it cast to the requested
	 * menu class; a ClassCastException here means the front screen is not that menu.
	 */
	private <T extends Activity> T open(Class<T> menu) {
		screens.push(startModule(menu, "sam", "sam1"));
		// Each call removes one queued start, so the loop empties the queue and later clicks leave
		// only their own starts in it.
		while (shadowOf(front()).getNextStartedActivityForResult() != null) {
			// the main menu that the login started is already open
		}
		return menu.cast(front());
	}

	/** Taps the list row whose item shows the text (rows below any header). */
	private static void tapRow(ListView list, String shown) {
		// Waits until the adapter is set and holds at least one row below the headers, so a list
		// that is still loading is not searched too early.
		idleUntil(() -> list.getAdapter() != null && list.getCount() > list.getHeaderViewsCount());
		// Matching uses contains and stops at the first hit, so a code that is part of another
		// row's text picks whichever of the two rows comes first.
		for (int position = list.getHeaderViewsCount(); position < list.getCount(); position++) {
			if (String.valueOf(describe(list.getItemAtPosition(position))).contains(shown)) {
				// A fresh row view from the adapter is passed in, so the row does not need to be
				// laid out on screen to be clicked.
				list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
				// Runs the work the click posted to the main looper, such as starting the next
				// screen, before returning.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// An AssertionError names the missing text, so a wrong code fails here and not at a later,
		// less clear step.
		throw new AssertionError("no row shows " + shown);
	}

	/**
	 * Turns a list item into the text that tapRow matches, joining the code fields of the known
	 * model types with spaces.
	 */
	private static String describe(Object row) {
		if (row instanceof PutawayStockLocBinInfo) {
			PutawayStockLocBinInfo info = (PutawayStockLocBinInfo) row;
			// A null field shows as the word null in the joined text, which contains still
			// searches past.
			return info.Stockcode + " " + info.Batchcode + " " + info.Serialno;
		}
		if (row instanceof StockItemSummary) {
			StockItemSummary item = (StockItemSummary) row;
			return item.StockCode + " " + item.BinCode + " " + item.BatchCode;
		}
		if (row instanceof Batch) {
			return ((Batch) row).BatchCode;
		}
		if (row instanceof Bin) {
			return ((Bin) row).BinCode;
		}
		// Any other item falls back to its toString, so tapRow can also match plain string rows.
		return String.valueOf(row);
	}

	/** Enters a quantity in the number keypad that is showing and presses Done. */
	private static void keypad(String quantity) {
		// The latest dialog may be some other dialog until the keypad appears, so the wait also
		// checks for the quantity field.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.quantity) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.quantity)).setText(quantity);
		dialog.findViewById(R.id.button_number_dialog_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Enters the new quantity of the bin in the exception's bin list, as the keyboard's Done does. */
	private static void newQuantity(ExpandableListView list, String bin, String quantity) {
		// An ExpandableListView makes its child rows only during layout, so a fixed 480 by 1600
		// pass is forced; only rows that fit in that height can be found.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		// Walks the laid-out child views, not the adapter, because the edit box that has to be
		// typed into lives in the view.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView assigned = row.findViewById(R.id.exceptions_expandable_list_child_assigned);
			// Unlike tapRow, the bin code must match the assigned text exactly.
			if (assigned != null && assigned.getText().toString().equals(bin)) {
				EditText edit = row.findViewById(R.id.exceptions_expandable_list_child_new_quantity);
				edit.setText(quantity);
				// Firing IME_ACTION_DONE runs the same editor listener that the keyboard's Done
				// key would.
				edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
				return;
			}
		}
		throw new AssertionError("no row for bin " + bin);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Picks the location by its code in the location dialog and presses OK. */
	private static void chooseLocation(String code) {
		// dialogWith finds the dialog that holds the location spinner; the transfer screens show
		// that dialog once for each location they ask for.
		Dialog dialog = dialogWith(R.id.putaway_change_bin_loc_spn);
		Spinner spinner = dialog.findViewById(R.id.putaway_change_bin_loc_spn);
		// The spinner's locations arrive later, so selecting before the adapter exists would find
		// nothing.
		idleUntil(() -> spinner.getAdapter() != null);
		select(spinner, code);
		dialog.findViewById(R.id.putaway_change_bin_loc_btn_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Selects the location with that code in the spinner. */
	private static void select(Spinner locations, String code) {
		// Every item is checked, so with duplicate codes the last one wins; with no match the
		// selection stays as it was and nothing fails.
		for (int i = 0; i < locations.getCount(); i++) {
			if (((Location) locations.getItemAtPosition(i)).Code.equals(code)) {
				// Items are cast to Location, so this helper only suits spinners backed by
				// Location items.
				locations.setSelection(i);
			}
		}
	}

	/** Enters the quantity in the transfer quantity dialog and presses OK. */
	private static void transferQuantity(String quantity) {
		// OK is pressed whatever was typed, so tests can check the toasts for an empty or
		// out-of-range quantity.
		Dialog dialog = dialogWith(R.id.multibin_stock_transfer_qty_edit_qty);
		((EditText) dialog.findViewById(R.id.multibin_stock_transfer_qty_edit_qty)).setText(quantity);
		dialog.findViewById(R.id.multibin_stock_transfer_qty_button_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in and opens the stock menu, as the main menu's Stock Enquiry button does, with multibin on or off. */
	private StockManagementProductActivity openStockMenu(boolean multibin) {
		// Multibin on leads the Transfer button to NewMultibinStockTransferActivity and off leads
		// it to NonMultibinStockTransferActivity, as the tests that use each show.
		setting("ENABLE_MULTIBIN", multibin ? "1" : "0");
		return open(StockManagementProductActivity.class);
	}

	/** Opens the stock menu and presses its Transfer button. */
	private <T extends Activity> T openTransfer(boolean multibin) {
		// The caller's type parameter decides which transfer screen class next is expected to
		// return.
		click(openStockMenu(multibin), R.id.stock_product_selection_button_transfer);
		return next();
	}

	/** Searches the transfer's product list for the text. */
	private static void searchProduct(Activity transfer, String text) {
		// loaded after OK waits for the search reply, so the product and bin lists are filled when
		// the caller taps.
		type(transfer, R.id.multibin_stocktake_select_product, text);
		click(transfer, R.id.multibin_stocktake_select_product_ok_button);
		loaded();
	}

	/** The Pending tab's Transfer Items, then, once the transfer dialog has loaded, its choices and Transfer; waits for the reply. */
	private void transferPending(Activity transfer, Consumer<Dialog> choices) {
		// Navigation index 1 is the Pending tab, where the items queued by earlier quantity
		// dialogs are listed.
		transfer.getActionBar().setSelectedNavigationItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		click(transfer, R.id.jobs_add_pending_items_button);
		Dialog dialog = dialogWith(R.id.stock_transfer_btn_do_transfer);
		// The transfer dialog's spinners load their data, so choices run only after loaded.
		loaded();
		choices.accept(dialog);
		// The log row count is taken before Transfer is pressed, so the wait below ends only when
		// the server has written a new row.
		int transfers = server.store.table("stockTransferLog").size();
		dialog.findViewById(R.id.stock_transfer_btn_do_transfer).performClick();
		// Waiting on the server's table, not on the screen, ensures held reads the stock after the
		// transfer.
		idleUntil(() -> server.store.table("stockTransferLog").size() > transfers);
		loaded();
	}

	/** Adds the item of the van list from the bulk bin, in the quantity the van needs. */
	private static void loadFromBulk(NewMultibinStockTransferActivity transfer, String stockcode, String bin, int quantity) {
		// Items are tapped by stock code in the van's needed list, and the bin list then holds the
		// bins that stock can come from.
		ListView items = transfer.findViewById(R.id.multibin_stocktake_select_product_list);
		tapRow(items, stockcode);
		loaded();
		tapRow(transfer.findViewById(R.id.multibin_stocktake_bin_list), bin);
		// The cast to double makes the label text match the screen's decimal form; for 6 the
		// expected text is Qty to transfer (6.0 required).
		assertEquals("Qty to transfer (" + (double) quantity + " required)", text(dialogWith(R.id.multibin_stock_transfer_qty_label), R.id.multibin_stock_transfer_qty_label));
		transferQuantity(String.valueOf(quantity));
	}

	@Test
	public void putsAwayInwardsGoodsByScanningTheBinAndTheItemAndByTypingTheQuantity() {
		// The unallocated list starts with three inwards goods lines in this store.
		PutawayUnallocatedBinActivity unallocated = openPutaway();
		ListView list = unallocated.findViewById(R.id.putaway_unallocated_bins_item_list);
		idleUntil(() -> list.getCount() == 3);

		// Scanning the item's barcode on the list screen goes straight to bin selection without a
		// row tap.
		scan("9300000000705");
		PutawayBinSelectionActivity bins = next();
		loaded();
		scan("BIN-A0102");
		PutawayQuantitySelectionActivity quantity = next();
		loaded();
		assertEquals("A-01-02", text(quantity, R.id.putaway_quantity_selection_bincode_value));
		assertEquals("24.00", text(quantity, R.id.putaway_quantity_selection_total_value));

		// A second scan on the quantity screen puts away one unit, so the remaining total drops
		// from 24.00 to 23.00 and the toast reports it.
		scan("9300000000705");
		idleUntil(() -> "23.00".equals(text(quantity, R.id.putaway_quantity_selection_total_value)));
		assertEquals("1 HINGE-75 put away in bin A-01-02", latestToast());
		loaded();
		// Tapping the total opens the keypad; entering the 23 left closes the screen once the
		// putaway is done.
		click(quantity, R.id.putaway_quantity_selection_total_value);
		keypad("23");
		idleUntil(quantity::isFinishing);
		// 1 scanned plus 23 typed gives the 24 now in A-01-02, with nothing left unallocated.
		assertEquals(24, held("HINGE-75", "A-01-02", null, null), 0);
		assertEquals(0, held("HINGE-75", "", null, null), 0);

		back();
		loaded();
		// The fully put-away line drops out, leaving 2 of the 3 rows.
		assertEquals(2, list.getCount());
	}

	@Test
	public void putsAwayAWorksOrderBatchPickedFromTheListAndSerialsByScanAndFromTheList() {
		// Sets the bin that works order output is read from, as the WO-OUT assertion below checks.
		setting("WORKS_ORDERS_PUTAWAY_DEFAULT_BIN", "WO-OUT");
		PutawayUnallocatedBinActivity unallocated = openPutaway();
		ListView list = unallocated.findViewById(R.id.putaway_unallocated_bins_item_list);
		idleUntil(() -> list.getCount() == 3);
		click(unallocated, R.id.putaway_unallocated_bins_worksorders_radiobutton);
		// The works orders radio button switches the list to two works order lines.
		idleUntil(() -> list.getCount() == 2);

		tapRow(list, "RS-02");
		PutawayBinSelectionActivity bins = next();
		loaded();
		type(bins, R.id.putaway_bin_selection_bin_edittext, "b-02-01");
		click(bins, R.id.putaway_bin_selection_bin_ok_button);
		PutawayQuantitySelectionActivity quantity = next();
		loaded();
		click(quantity, R.id.putaway_quantity_selection_batchserial_value);
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.batch_select_list) != null);
		// The batch picker dialog lists batches by code; choosing RS-02 sets a total of 6.00.
		tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.batch_select_list), "RS-02");
		assertEquals("6.00", text(quantity, R.id.putaway_quantity_selection_total_value));
		click(quantity, R.id.putaway_quantity_selection_total_value);
		keypad("6");
		idleUntil(() -> held("RESIN-5", "B-02-01", "RS-02", null) == 6);
		loaded();
		// Scanning a batch code on the quantity screen puts one unit of that batch into B-02-01.
		scan("RS-01");
		idleUntil(() -> held("RESIN-5", "B-02-01", "RS-01", null) == 1);
		loaded();
		assertEquals("9.00", text(quantity, R.id.putaway_quantity_selection_total_value));
		// The 9 of RS-01 in WO-OUT is checked right after 1 unit of RS-01 was put away, so it
		// matches the 9.00 left on screen.
		assertEquals(9, held("RESIN-5", "WO-OUT", "RS-01", null), 0);
		assertFalse(quantity.isFinishing());
		// The screen does not close by itself while quantity remains, so it is finished by hand
		// before going back.
		quantity.finish();
		back();
		loaded();
		assertEquals(1, list.getCount());

		click(unallocated, R.id.putaway_unallocated_bins_inwardsgoods_radiobutton);
		idleUntil(() -> list.getCount() == 3);
		tapRow(list, "SC-01");
		bins = next();
		loaded();
		type(bins, R.id.putaway_bin_selection_bin_edittext, "A-01-01");
		click(bins, R.id.putaway_bin_selection_bin_ok_button);
		PutawayQuantitySelectionActivity serials = next();
		loaded();
		// Serial items show a plain count, here 2, with no decimals.
		assertEquals("2", text(serials, R.id.putaway_quantity_selection_total_value));
		scan("SC-02");
		idleUntil(() -> held("SAW-C1", "A-01-01", null, "SC-02") == 1);
		loaded();
		click(serials, R.id.putaway_quantity_selection_batchserial_value);
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.multibin_stock_transfer_serials_list) != null);
		// Taking the second serial from the list puts away the last unit, and the screen then
		// closes.
		tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.multibin_stock_transfer_serials_list), "SC-01");
		idleUntil(serials::isFinishing);
		assertEquals(1, held("SAW-C1", "A-01-01", null, "SC-01"), 0);
		back();
		loaded();
		assertEquals(1, list.getCount());
	}

	@Test
	public void withInHouseJobsTheJobsInwardsGoodsGoIntoTheBinItReservesForTheJob() {
		// With in-house jobs on, bin selection offers to reserve the chosen bin for the job that
		// the inwards goods belong to.
		setting("IH_JOB_ENABLED", "1");
		setting("ENABLE_SCAN_PICK_CUSTOM_QTYS", "1");
		PutawayUnallocatedBinActivity unallocated = openPutaway();
		tapRow(unallocated.findViewById(R.id.putaway_unallocated_bins_item_list), "HINGE-75");
		PutawayBinSelectionActivity bins = next();
		loaded();
		assertEquals(View.VISIBLE, bins.findViewById(R.id.putaway_bin_selection_assign_reserve_textview).getVisibility());
		type(bins, R.id.putaway_bin_selection_bin_edittext, "A-01-02");
		click(bins, R.id.putaway_bin_selection_bin_ok_button);
		// Confirming the alert records A-01-02 in jobReserveBins for job 501 before the quantity
		// screen opens.
		assertEquals("Assign reserve bin A-01-02 to job #501", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PutawayQuantitySelectionActivity quantity = next();
		loaded();
		assertEquals("A-01-02", server.store.find("jobReserveBins", "JobNo", 501).get("Bincode").getAsString());
		assertEquals("10.00", text(quantity, R.id.putaway_quantity_selection_total_value));
		scan("9300000000712");
		// With custom scan quantities on, one scan here moves the total from 10.00 to 4.00,
		// putting 6 into the bin.
		idleUntil(() -> "4.00".equals(text(quantity, R.id.putaway_quantity_selection_total_value)));
		loaded();
		scan("9300000000712");
		loaded();
		// A further scan reports that nothing is left for this stock code, and the bin still holds
		// 6, so that scan put nothing away.
		assertEquals("There are no more unallocated items for this stock code.", latestToast());
		assertEquals(6, held("HINGE-75", "A-01-02", null, null), 0);
		click(quantity, R.id.putaway_quantity_selection_total_value);
		keypad("4");
		// Typing the remaining 4 brings the bin to 10, matching the job's X_BE_QtyPutaway.
		idleUntil(() -> held("HINGE-75", "A-01-02", null, null) == 10);
		assertEquals(10, server.store.find("jobInwardsGoods", "JobNo", 501).get("X_BE_QtyPutaway").getAsDouble(), 0);
		loaded();
		// Afterwards the total shows 14.00, the value this store yields once the job's lines are
		// put away.
		assertEquals("14.00", text(quantity, R.id.putaway_quantity_selection_total_value));
	}

	@Test
	public void binAdminListsSearchesAndScansBinsAndAddsAndEditsOne() {
		click(openMultibin(), R.id.multibin_product_selection_button_admin);
		MultiBinAdminActivity admin = next();
		ListView list = admin.findViewById(R.id.bin_list);
		idleUntil(() -> list.getCount() == 3);
		// The third bin's efficiency type is shown as text in its row, read from a fresh row view.
		assertEquals("Slow mover", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.multibin_admin_efficiency_type)).getText().toString());
		// The lower-case search a-01 still finds both A-01 bins, so the search does not depend on
		// case.
		type(admin, R.id.txt_mba_enter_bin_code, "a-01");
		click(admin, R.id.btn_mba_search);
		idleUntil(() -> list.getCount() == 2);
		// Scanning a bin barcode on the admin screen filters the list down to that one bin.
		scan("BIN-B0201");
		idleUntil(() -> list.getCount() == 1);
		assertEquals("B-02-01", ((Bin) list.getItemAtPosition(0)).BinCode);

		click(admin, R.id.button_mba_add);
		MultiBinAdminAddEditActivity add = next();
		type(add, R.id.txt_mba_add_bin_code, "C-03-01");
		type(add, R.id.txt_mba_add_bar_code, "BIN-C0301");
		type(add, R.id.txt_mba_add_sort_order, "4");
		((Spinner) add.findViewById(R.id.spn_mba_add_storage_type)).setSelection(1);
		click(add, R.id.btn_mba_add_update);
		idleUntil(add::isFinishing);
		JsonObject added = server.store.find("bins", "BinCode", "C-03-01");
		assertEquals("BIN-C0301", added.get("BarCode").getAsString());
		assertEquals(4, added.get("SortOrder").getAsInt());
		assertEquals(2, added.get("StorageType").getAsInt());
		assertEquals(1, added.get("Location").getAsInt());

		back();
		loaded();
		click(admin, R.id.btnClearSearch);
		idleUntil(() -> list.getCount() == 4);
		tapRow(list, "A-01-02");
		MultiBinAdminAddEditActivity edit = next();
		loaded();
		assertEquals("BIN-A0102", text(edit, R.id.txt_mba_add_bar_code));
		// Only the bar code and efficiency type are changed, so SortOrder must keep its stored 2.
		type(edit, R.id.txt_mba_add_bar_code, "BIN-A0102-NEW");
		((Spinner) edit.findViewById(R.id.spn_mba_add_efficiency_type)).setSelection(1);
		click(edit, R.id.btn_mba_add_update);
		idleUntil(edit::isFinishing);
		JsonObject edited = server.store.find("bins", "BinCode", "A-01-02");
		assertEquals("BIN-A0102-NEW", edited.get("BarCode").getAsString());
		assertEquals(2, edited.get("EfficiencyType").getAsInt());
		assertEquals(2, edited.get("SortOrder").getAsInt());

		back();
		loaded();
		// The bin's stored efficiency type is set to 0 in the store before its edit screen is
		// opened, to check that saving only a new bar code keeps that 0.
		JsonObject untyped = server.store.find("bins", "BinCode", "A-01-01");
		untyped.addProperty("EfficiencyType", 0);
		tapRow(list, "A-01-01");
		MultiBinAdminAddEditActivity editUntyped = next();
		loaded();
		type(editUntyped, R.id.txt_mba_add_bar_code, "BIN-A0101-NEW");
		click(editUntyped, R.id.btn_mba_add_update);
		idleUntil(editUntyped::isFinishing);
		assertEquals("BIN-A0101-NEW", untyped.get("BarCode").getAsString());
		assertEquals(0, untyped.get("EfficiencyType").getAsInt());
	}

	@Test
	public void exceptionSetsTheBinsIncludingAnotherBinToTheErpTotalAndLeavesTheList() {
		click(openMultibin(), R.id.multibin_product_selection_button_exceptions);
		ExceptionsListActivity exceptions = next();
		ListView list = exceptions.findViewById(R.id.exceptions_results_list);
		idleUntil(() -> list.getCount() == 2);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("TAPE-48", text(first, R.id.exceptions_list_item_stockcode_label));
		// The list row shows the ERP count of 65 and the BE count of 60, a difference of 5.
		assertEquals("65.000", text(first, R.id.exceptions_list_item_exoqty_label));
		assertEquals("60.000", text(first, R.id.exceptions_list_item_beqty_label));
		list.performItemClick(first, 0, 0);
		ExceptionsItemDetailActivity detail = next();
		ExpandableListView bins = detail.findViewById(R.id.exceptions_item_detail_list_multibin);
		click(detail, R.id.exceptions_item_detail_stock_trans_expand_button);
		ListView history = detail.findViewById(R.id.exceptions_item_detail_list_extra_info);
		assertEquals(1, history.getAdapter().getCount());
		View posting = history.getAdapter().getView(0, null, history);
		assertEquals("2025-02-03T09:15:00", text(posting, R.id.exceptions_item_detail_stock_trans_posttime));
		assertEquals("5.000", text(posting, R.id.exceptions_item_detail_stock_trans_qty));
		assertEquals("65.000", text(posting, R.id.exceptions_item_detail_stock_trans_new_qty));

		click(detail, R.id.exceptions_item_detail_review_button);
		// Reviewing before any change only explains the gap and resolves nothing.
		assertEquals("The BE total count must be set to the same as the EXO count to resolve this exception." + System.lineSeparator()
				+ "Please increase the BE count by 5.000.", latestAlert());
		// Raising A-01-01 updates the after-summary BE total to 62.000, still 3 short of 65.
		newQuantity(bins, "A-01-01", "62");
		assertEquals("62.000", text(detail, R.id.exceptions_item_detail_after_summary_be_qty));
		// This menu item opens a bin picker; choosing B-02-01 there and going back adds that bin
		// to the exception's bin list.
		shadowOf(detail).clickMenuItem(303031);
		Activity select = next();
		type(select, R.id.multibin_stock_transfer_select_bin_edit, "B-02");
		click(select, R.id.multibin_stock_transfer_select_bin_ok_button);
		tapRow(select.findViewById(R.id.multibin_stock_transfer_bin_list), "B-02-01");
		back();
		// 62 in A-01-01 plus 3 in B-02-01 gives the 65 ERP total, so the review can be confirmed.
		newQuantity(bins, "B-02-01", "3");
		click(detail, R.id.exceptions_item_detail_review_button);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(detail::isFinishing);
		assertEquals(62, held("TAPE-48", "A-01-01", null, null), 0);
		assertEquals(3, held("TAPE-48", "B-02-01", null, null), 0);

		back();
		idleUntil(() -> list.getAdapter().getCount() == 1);
		// The resolved item leaves the list, and the remaining row shows the code with its [B]
		// mark.
		assertEquals("GLUE-500 [B]", text(list.getAdapter().getView(0, null, list), R.id.exceptions_list_item_stockcode_label));
	}

	@Test
	public void multibinTransferMovesAScannedItemFromBinToAScannedBinInOneLocation() {
		NewMultibinStockTransferActivity transfer = openTransfer(true);
		// The screen asks for a location twice, and both are MAIN here, so the move stays inside
		// one location.
		chooseLocation("MAIN");
		chooseLocation("MAIN");
		scan("9300000000101");
		loaded();
		tapRow(transfer.findViewById(R.id.multibin_stocktake_bin_list), "A-01-01");
		loaded();
		scan("BIN-B0201");
		// The transfer to the scanned bin is queued first and only written when transferPending
		// runs.
		transferQuantity("5");
		transferPending(transfer, dialog -> { });
		// Moving 5 takes A-01-01 down to 115 and B-02-01 up to 35.
		assertEquals(115, held("WIDGET-10", "A-01-01", null, null), 0);
		assertEquals(35, held("WIDGET-10", "B-02-01", null, null), 0);
	}

	@Test
	public void multibinTransferMovesABatchAndSerialsToAnotherBinInAnotherLocationWithAReason() {
		setting("ENABLE_SELECT_TO_BIN_ON_CROSS_LOC_TRANSFER", "1");
		setting("MULTIBIN_STOCK_TRANSFER_REASON_ENABLED", "1");
		NewMultibinStockTransferActivity transfer = openTransfer(true);
		chooseLocation("MAIN");
		chooseLocation("NTH");
		searchProduct(transfer, "glue");
		// Tapping the GL-2302 row picks both the from bin and the batch to move.
		tapRow(transfer.findViewById(R.id.multibin_stocktake_bin_list), "GL-2302");
		loaded();
		click(transfer, R.id.multibin_stocktake_list_button_other);
		shadowOf(Looper.getMainLooper()).idle();
		type(transfer, R.id.multibin_stock_transfer_select_bin_edit, "N-01");
		click(transfer, R.id.multibin_stock_transfer_select_bin_ok_button);
		tapRow(transfer.findViewById(R.id.multibin_stock_transfer_bin_list), "N-01-01");
		// An empty quantity and then 9 are both refused with a toast, and the dialog is used
		// again; 9 is more than the 8 of GL-2302 in A-01-02, which 5 left plus 3 moved adds up to.
		transferQuantity("");
		assertEquals("You must enter a quantity to transfer before pressing OK", latestToast());
		transferQuantity("9");
		assertEquals("That quantity is not allowed", latestToast());
		transferQuantity("3");
		shadowOf(Looper.getMainLooper()).idle();
		// After queuing 3, the from-bin list shows GL-2301 still at 12 and GL-2302 at 5.
		ListView fromBins = transfer.findViewById(R.id.multibin_stocktake_bin_list);
		assertEquals("GLUE-500 A-01-02 GL-2301", describe(fromBins.getItemAtPosition(1)));
		assertEquals(12, ((StockItemSummary) fromBins.getItemAtPosition(1)).Qty, 0);
		assertEquals(5, ((StockItemSummary) fromBins.getItemAtPosition(2)).Qty, 0);

		click(transfer, R.id.multibin_stocktake_list_button_new_item);
		shadowOf(Looper.getMainLooper()).idle();
		searchProduct(transfer, "drill");
		tapRow(transfer.findViewById(R.id.multibin_stocktake_bin_list), "B-02-01");
		loaded();
		click(transfer, R.id.multibin_stocktake_list_button_other);
		shadowOf(Looper.getMainLooper()).idle();
		type(transfer, R.id.multibin_stock_transfer_select_bin_edit, "N-01");
		click(transfer, R.id.multibin_stock_transfer_select_bin_ok_button);
		tapRow(transfer.findViewById(R.id.multibin_stock_transfer_bin_list), "N-01-01");
		transferQuantity("2");
		// For serial items a serial picker follows the quantity; one serial is tapped and one
		// scanned to fill 2 of 2.
		AlertDialog serials = (AlertDialog) dialogWith(R.id.multibin_stock_transfer_serials_list);
		tapRow(serials.findViewById(R.id.multibin_stock_transfer_serials_list), "SN-1001");
		scan("SN-1003");
		assertEquals("2 of 2.00 selected", text(serials, R.id.multibin_stock_transfer_serials_qty));
		serials.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Reason spinner position 2 is the reason the log records, Damaged stock.
		transferPending(transfer, dialog -> ((Spinner) dialog.findViewById(R.id.stock_transfer_spn_reason)).setSelection(2));
		assertEquals(5, held("GLUE-500", "A-01-02", "GL-2302", null), 0);
		// The held calls that start with 2 read the NTH side, where the batch and both serials
		// arrive in N-01-01.
		assertEquals(3, held(2, "GLUE-500", "N-01-01", "GL-2302", null), 0);
		assertEquals(1, held(2, "DRILL-X1", "N-01-01", null, "SN-1001"), 0);
		assertEquals(1, held(2, "DRILL-X1", "N-01-01", null, "SN-1003"), 0);
		assertEquals(1, held("DRILL-X1", "B-02-01", null, null), 0);
		assertEquals("Damaged stock", server.store.table("stockTransferLog").get(0).getAsJsonObject().get("Reason").getAsString());
	}

	@Test
	public void locationTransferWithMultibinOffMovesAPlainItemAndABatchToAnotherLocation() {
		NonMultibinStockTransferActivity transfer = openTransfer(false);
		chooseLocation("MAIN");
		searchProduct(transfer, "tape");
		// With multibin off there is no bin step: the product search lands on a quantity dialog
		// for TAPE-48 straight away.
		transferQuantity("10");
		scan("9300000000200");
		tapRow(dialogWith(R.id.batch_select_list).findViewById(R.id.batch_select_list), "GL-2301");
		transferQuantity("4");

		// The destination is chosen in the transfer dialog's to-location spinner rather than by a
		// second location dialog.
		transferPending(transfer, dialog -> select(dialog.findViewById(R.id.stock_transfer_spn_to_location), "NTH"));
		assertTrue(transfer.isFinishing());
		assertEquals("Items successfully transferred", latestToast());
		// The 10 tape arrive at location 2 with a blank bin, and location 1 is left with 50 on
		// hand.
		assertEquals(10, held(2, "TAPE-48", "", null, null), 0);
		assertEquals(50, StockActions.onHand(server.store, "TAPE-48", 1), 0);
		assertEquals(4, held(2, "GLUE-500", "", "GL-2301", null), 0);
		assertEquals(8, held("GLUE-500", "A-01-02", "GL-2301", null), 0);
	}

	@Test
	public void vanIsReplenishedFromBulk() {
		// Loading the van with a job's stock (through the job list) is JobsTest.jobsStockIsTransferredToTheVanFromTheJobListThatTheStockMenuOpens.
		setting("IH_JOB_ENABLED", "1");
		// Sets the device's current location to VAN1 (number 3) in shared preferences, so
		// replenishment is worked out for that van.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_location", 3).putString("pref_location_str", "VAN1").commit();
		click(openStockMenu(true), R.id.stock_product_selection_button_jobs_replenish_vehicle);
		NewMultibinStockTransferActivity replenish = next();
		ListView needed = replenish.findViewById(R.id.multibin_stocktake_select_product_list);
		idleUntil(() -> needed.getCount() == 3);
		// The third needed row asks for 20 to go to the van.
		assertEquals(20, ((StockItemSummary) needed.getItemAtPosition(2)).IHRequiredTransferToVanQty, 0);
		// Takes 6 TAPE-48 from bulk bin A-01-01, the quantity its label reports as required.
		loadFromBulk(replenish, "TAPE-48", "A-01-01", 6);
		transferPending(replenish, dialog -> { });
		assertTrue(replenish.isFinishing());
		// The van, location 3, gains 6 in a blank bin while A-01-01 falls to 54.
		assertEquals(6, held(3, "TAPE-48", "", null, null), 0);
		assertEquals(54, held("TAPE-48", "A-01-01", null, null), 0);
	}
}
