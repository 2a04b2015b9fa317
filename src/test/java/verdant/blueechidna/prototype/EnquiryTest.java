/*
 * Drives the stock enquiry screens under Robolectric as a user would, from the stock menu through
 * search, details, stock management and drum management, and checks both the views and the records
 * in server.store. The screens a test opens are kept on the screens stack. next() opens whatever
 * the front screen last started and pauses the one below. back() finishes the front screen,
 * delivers its result downward and resumes the screen beneath, so the helpers must be called in
 * the order a user would move. List helpers lay each row out afresh through the adapter, so
 * assertions read what the list would draw now.
 */
package verdant.blueechidna.prototype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StockActions;
import verdant.blueechidna.prototype.DataModels.StockManagementUpdateDataModel;

/** Stock enquiry, its details and actions, stock management and drums, from the stock menu on. */
public class EnquiryTest extends StandInTestBase {

	/** The screens started so far, the one in front on top. */
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

	/** Logs in, lets the main menu load the settings, opens the stock menu as its Stock Enquiry button does, then stock enquiry. */
	private StockEnquirySearchActivity openSearch() {
		// The controller from startModule becomes the bottom of the stack. The click below taps
		// the stock menu's enquiry button, and next() opens the screen that the tap started.
		screens.push(startModule(StockManagementProductActivity.class, "sam", "sam1"));
		click(front(), R.id.stock_product_selection_button_enquiry);
		return next();
	}

	private Activity front() {
		// ArrayDeque.peek returns null on an empty stack, so calling this before openSearch fails
		// with a NullPointerException.
		return screens.peek().get();
	}

	/** Opens the screen that the one in front started, as Android would: the old one pauses. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T next() {
		// getNextStartedActivity takes the intent off Robolectric's queue of started activities.
		// Each started screen is therefore opened at most once, and a later call sees the next
		// intent.
		Intent intent = shadowOf(front()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		// The front screen is paused before the new one is set up, which is the order Android uses
		// when one activity covers another.
		screens.peek().pause();
		try {
			// The class is loaded from the name in the intent's component; a name that cannot be
			// loaded becomes the AssertionError below.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() takes the new screen through create, start, post-create, resume and visible,
			// using the intent it was started with.
			screens.push(Robolectric.buildActivity(type, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		answered();
		return (T) front();
	}

	/** Back from the screen in front: it finishes and hands its result to the one below, which resumes. */
	private <T extends Activity> T back() {
		// The controller leaves the stack before onBackPressed, so front() afterwards is the
		// screen that receives the result.
		ActivityController<? extends Activity> top = screens.pop();
		top.get().onBackPressed();
		// After back is pressed, the screen is taken through pause, stop and destroy whatever
		// onBackPressed did, so it can never return to the front.
		top.pause().stop().destroy();
		// The screen below gets the result code and intent that the finished screen set, matched
		// to its request by the intent that started the finished screen.
		shadowOf(front()).receiveResult(top.getIntent(), shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
		// Resuming only after the result is delivered keeps Android's order, in which
		// onActivityResult comes before onResume.
		screens.peek().resume();
		answered();
		@SuppressWarnings("unchecked")
		T screen = (T) front();
		return screen;
	}

	/**
	 * A search with a single hit also starts the details screen, which the caller then opens with
	 * next().
	 */
	private static void search(StockEnquirySearchActivity search, String text) {
		type(search, R.id.stock_enquiry_search_et, text);
		click(search, R.id.stock_enquiry_search_btn);
		answered();
	}

	/** The search list's rows as "code | description | bin | qty". */
	private static List<String> rows(StockEnquirySearchActivity search) {
		// ListView.getCount includes header rows, and the adapter from getAdapter covers them too.
		// Starting at getHeaderViewsCount skips the headers while i stays a list position.
		ListView list = search.findViewById(R.id.stock_enquiry_list);
		List<String> rows = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			// A null recycled view makes the adapter inflate a fresh row, so the texts are what
			// the adapter binds now rather than what an old view shows.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.stock_enquiry_list_item_stockcode) + " | " + text(row, R.id.stock_enquiry_list_item_description)
					+ " | " + text(row, R.id.stock_enquiry_list_item_bin_code) + " | " + text(row, R.id.stock_enquiry_list_item_qty));
		}
		return rows;
	}

	private static Dialog latestDialog() {
		// Robolectric keeps the most recently shown dialog, so this still returns the old dialog
		// when a tap opens none.
		return ShadowDialog.getLatestDialog();
	}

	private static void answer(int button) {
		// button is a DialogInterface.BUTTON_ constant. Idling the main looper afterwards runs
		// whatever the click posted before the next assertion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private JsonObject item(String code) {
		return StockActions.item(server.store, code);
	}

	private StockEnquiryDetailsActivity openDetails(String searchText) {
		// Search texts that match one item only, as WIDGET, glue and orange do here, make the
		// search start the details screen without a row tap.
		search(openSearch(), searchText);
		return next();
	}

	@Test
	public void textSearchListsEveryHitAndSaysWhenNothingMatches() {
		StockEnquirySearchActivity search = openSearch();

		// Two hits stay in the list and start no details screen; the null check below proves that
		// nothing was queued.
		search(search, "juice");
		assertEquals(List.of("JUICE-OJ | Orange juice concentrate | A-01-02 | 1000.00", "JUICE-AJ | Apple juice concentrate | A-01-01 | 200.00"),
				rows(search));
		assertNull(shadowOf(search).getNextStartedActivity());

		// A search with no hit leaves a toast naming the text and clears the rows of the earlier
		// search.
		search(search, "sprocket");
		assertEquals("No results for sprocket", latestToast());
		assertTrue(rows(search).isEmpty());

		// Two characters are refused with a toast before any search is sent.
		type(search, R.id.stock_enquiry_search_et, "ab");
		click(search, R.id.stock_enquiry_search_btn);
		assertEquals("Please enter at least 3 characters of a stock code or item description.", latestToast());
	}

	@Test
	public void bomSearchListsTheBillsItemsAndHowManyBillsTheStockMakes() {
		StockEnquirySearchActivity search = openSearch();
		((CheckBox) search.findViewById(R.id.stock_enquiry_bom_checkbox)).setChecked(true);
		Spinner boms = search.findViewById(R.id.stock_enquiry_bom);
		// Position 1 of the BOM spinner is KIT-SHELF; JobsTest picks the same position on the job
		// screen.
		assertEquals("KIT-SHELF", boms.getItemAtPosition(1).toString());

		// Spinner selection reaches its listener through the main looper, so the looper is idled
		// before the reply is awaited.
		boms.setSelection(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		answered();
		// The rows are the bill's items with their stock. The expected 18 agrees with 8 widgets
		// and 1 tape a bill (JobsTest's multiplier of 2 gives 16.00 and 2.00): 150 / 8 = 18.75,
		// rounded down, is fewer than the 60 tapes would allow.
		assertEquals(List.of("WIDGET-10 | Widget 10mm | A-01-01 | 150.00", "TAPE-48 | Packing tape 48mm | A-01-01 | 60.00"), rows(search));
		assertEquals("MAX BOMS: 18", text(search, R.id.stock_enquiry_max_bom));
	}

	@Test
	public void scannedBarcodeReachesTheSearchAndItsOneHitOpensTheDetails() {
		// Both settings are turned on so that the details screen loads the item's image, which the
		// test waits for below.
		setting("SHOW_STOCK_IMAGES", "1");
		setting("ENABLE_STOCK_IMAGES_ON_SERVER", "1");
		openSearch();

		// The scanned barcode matches a single item, so the details screen is started with no list
		// tap.
		scan("9300000000118");
		StockEnquiryDetailsActivity details = next();
		assertEquals("WIDGET-10", text(details, R.id.stock_enquiry_details_stockcode));
		assertEquals("Widget 10mm", text(details, R.id.stock_enquiry_details_description));
		assertEquals("A-01-01", text(details, R.id.stock_enquiry_details_bin_code));
		assertEquals("ACME-W10", text(details, R.id.stock_enquiry_supplier_code));
		assertEquals("150.00", text(details, R.id.stock_enquiry_details_physical_qty));
		assertEquals("17.00", text(details, R.id.stock_enquiry_details_committed));
		// The expected free stock equals physical less committed: 150.00 - 17.00 = 133.00.
		assertEquals("133.00", text(details, R.id.stock_enquiry_details_free_stock));
		assertEquals("55.00", text(details, R.id.stock_enquiry_details_incoming));
		ImageView image = details.findViewById(R.id.stock_enquiry_details_stock_image);
		// The image arrives after an unknown number of looper passes, so the test waits on the
		// drawable instead of idling once.
		idleUntil(() -> image.getDrawable() != null);
		// The drums button stays hidden here; the drum tests turn on JUICE_PRODUCTS_HINT before
		// they use it.
		assertEquals(View.GONE, details.findViewById(R.id.stock_enquiry_manage_drums_btn).getVisibility());
	}

	@Test
	public void changedBinShowsInTheSearchListAndInANewEnquiry() {
		StockEnquirySearchActivity search = openSearch();
		search(search, "juice");
		// List position 2 is JUICE-AJ. Position 0 is a header and position 1 is JUICE-OJ, which
		// matches rows(search).get(1) further down.
		clickRow(search.findViewById(R.id.stock_enquiry_list), 2);
		StockEnquiryDetailsActivity details = next();
		assertEquals("JUICE-AJ", text(details, R.id.stock_enquiry_details_stockcode));

		// The dialog opened from the menu shows the current bin. It refuses a new bin equal to
		// that one with a toast and stays open for the second try.
		shadowOf(details).clickMenuItem(R.id.action_change_bin_loc);
		Dialog dialog = latestDialog();
		assertEquals("A-01-01", ((TextView) dialog.findViewById(R.id.txt_stock_enquiry_change_bin_loc_original_loc)).getText().toString());
		((EditText) dialog.findViewById(R.id.txt_stock_enquiry_change_bin_loc_new_loc)).setText("A-01-01");
		clickIn(dialog, R.id.btn_stock_enquiry_change_bin_loc_update);
		assertEquals("The new bin code cannot be the same as the original bin code", latestToast());

		((EditText) dialog.findViewById(R.id.txt_stock_enquiry_change_bin_loc_new_loc)).setText("C-03-07");
		clickIn(dialog, R.id.btn_stock_enquiry_change_bin_loc_update);
		answered();
		assertEquals("Bin location successfully updated!", latestToast());
		assertEquals("C-03-07", text(details, R.id.stock_enquiry_details_bin_code));
		assertEquals("C-03-07", StockActions.levels(server.store, "JUICE-AJ", 1).get(0).get("Bincode").getAsString());

		// After back(), the search list already shows the new bin without a new search. A fresh
		// search for apple has one hit, and its details read the new bin too.
		search = back();
		assertEquals("JUICE-AJ | Apple juice concentrate | C-03-07 | 200.00", rows(search).get(1));
		search(search, "apple");
		assertEquals("C-03-07", text(next(), R.id.stock_enquiry_details_bin_code));
	}

	@Test
	public void stockcodeCheckNoteIsSentFromTheDetails() {
		StockEnquiryDetailsActivity details = openDetails("WIDGET");

		// The check dialog's text starts out naming the item. The appended note completes the Text
		// stored in the stockcodeChecks table.
		shadowOf(details).clickMenuItem(R.id.action_stockcode_check);
		Dialog dialog = latestDialog();
		EditText note = dialog.findViewById(R.id.txt_stockcode_check_text);
		assertEquals("Stockcode Check for: WIDGET-10 - Widget 10mm", note.getText().toString());
		note.append(": bin A-01-01 holds 118, not 120");
		clickIn(dialog, R.id.btn_stockcode_check_send);
		answered();

		assertEquals("Stockcode check successfully sent!", latestToast());
		// A successful send also closes the dialog.
		assertFalse(dialog.isShowing());
		JsonObject sent = server.store.table("stockcodeChecks").get(0).getAsJsonObject();
		assertEquals("Stockcode Check for: WIDGET-10 - Widget 10mm: bin A-01-01 holds 118, not 120", sent.get("Text").getAsString());
		assertEquals("stock.control@example.com", sent.get("To").getAsString());
	}

	@Test
	public void batchChosenInTheBinsListPrintsItsLabelsOnTheChosenPrinter() {
		StockEnquiryDetailsActivity details = openDetails("glue");
		assertEquals("A-01-02", text(details, R.id.stock_enquiry_details_bin_code));

		// Tapping the bin code opens a dialog listing the item's batches. The looper is idled so
		// that the dialog is shown before it is read.
		click(details, R.id.stock_enquiry_details_bin_code);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Dialog binsDialog = latestDialog();
		ListView bins = binsDialog.findViewById(R.id.stock_enquiry_bin_list);
		assertEquals(2, bins.getCount());
		View second = bins.getAdapter().getView(1, null, bins);
		assertEquals("GL-2302", text(second, R.id.stock_enquiry_bin_batch_code));
		assertEquals("30/09/2027", text(second, R.id.stock_enquiry_bin_expiry));
		assertEquals("8.00", text(second, R.id.stock_enquiry_bin_qty));
		// A long press on the second batch row opens the label choice for that batch.
		second.performLongClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		Dialog labels = latestDialog();
		// The second radio button is labelled Carton label. Choosing it with a quantity of 3 leads
		// to the printer dialog, which offers one printer here.
		assertEquals("Carton label", ((TextView) labels.findViewById(R.id.radioBarcode2)).getText().toString());
		labels.findViewById(R.id.radioBarcode2).performClick();
		((EditText) labels.findViewById(R.id.editText_barcode_quantity)).setText("3");
		clickIn(labels, R.id.btn_select_barcode);
		Dialog printers = latestDialog();
		Spinner printerList = printers.findViewById(R.id.ddl_printers);
		assertEquals(1, printerList.getCount());
		assertEquals("Dispatch labels", printerList.getSelectedItem().toString());
		clickIn(printers, R.id.btn_ok);
		// The store is read only after the toast reporting the print has appeared.
		idleUntil(() -> latestToast() != null && latestToast().startsWith("Barcode print"));

		JsonObject job = server.store.table("prints").get(0).getAsJsonObject();
		// The job records the label as the code ending BARCODE2, the stock code under StockLocBin,
		// the batch code under Location, the quantity 3 and the printer's id.
		assertEquals("STOCK_ENQUIRY_MENU_PRINT_BARCODE2", job.get("Code").getAsString());
		assertEquals("GLUE-500", job.get("StockLocBin").getAsString());
		assertEquals("GL-2302", job.get("Location").getAsString());
		assertEquals(3, job.get("OriginalQuantity").getAsDouble(), 0);
		assertEquals(12, job.get("PrinterId").getAsInt());
	}

	/** Opens stock management for the item in front from the details' menu. */
	private StockManagementActivity openStockManagement(StockEnquiryDetailsActivity details) {
		// The list's 9 positions include section headings, such as the Details heading at position
		// 0.
		shadowOf(details).clickMenuItem(R.id.action_stock_management);
		StockManagementActivity management = next();
		ListView list = management.findViewById(R.id.stock_management_list);
		assertEquals(9, list.getCount());
		return management;
	}

	/** Edits the value of one row of stock management through its edit dialog. */
	private static void edit(StockManagementActivity management, int position, String value) {
		// Tapping a row opens its edit dialog. Confirm changes only the row on screen: nothing
		// reaches the store until Save, as the cancel test's unchanged weight shows.
		ListView list = management.findViewById(R.id.stock_management_list);
		clickRow(list, position);
		Dialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.new_quantity_edit)).setText(value);
		clickIn(dialog, R.id.button_confirm);
		assertEquals(value, text(list.getAdapter().getView(position, null, list), R.id.stock_management_list_item_data_value));
	}

	@Test
	public void editedItemDataIsSavedAndShowsInANewEnquiry() {
		StockManagementActivity management = openStockManagement(openDetails("WIDGET"));
		ListView list = management.findViewById(R.id.stock_management_list);
		assertEquals("Details", text(list.getAdapter().getView(0, null, list), R.id.stock_management_list_item_section));
		assertEquals("Widget 10mm", text(list.getAdapter().getView(1, null, list), R.id.stock_management_list_item_data_value));

		// Position 1 is the description, and position 7 is the second barcode that is saved under
		// the BARCODE2 column.
		edit(management, 1, "Widget 10mm galvanised");
		edit(management, 7, "9300000000125");
		click(management, R.id.stock_management_save_button);
		answered();

		// Save finishes the screen with RESULT_OK and a ColumnDataList extra with one entry per
		// edited row; the barcode edit is the second of the two.
		assertEquals(Activity.RESULT_OK, shadowOf(management).getResultCode());
		@SuppressWarnings("unchecked")
		ArrayList<StockManagementUpdateDataModel> saved = (ArrayList<StockManagementUpdateDataModel>)
				shadowOf(management).getResultIntent().getSerializableExtra("ColumnDataList");
		assertEquals(2, saved.size());
		assertEquals("BARCODE2", saved.get(1).ColumnName);
		assertEquals("9300000000125", saved.get(1).NewDataValue);
		assertTrue(management.isFinishing());
		// The new description is in the store once Save has been answered.
		assertEquals("Widget 10mm galvanised", item("WIDGET-10").get("Description").getAsString());

		// The finished management screen is torn down without onBackPressed and without handing
		// its result to the details screen, which is then resumed. back() after that returns to
		// the search screen.
		screens.pop().pause().stop().destroy();
		screens.peek().resume();
		back();
		// Scanning the new barcode on the search screen finds the item by it, and the details show
		// the saved description.
		scan("9300000000125");
		assertEquals("Widget 10mm galvanised", text(next(), R.id.stock_enquiry_details_description));
	}

	@Test
	public void cancellingEditsAsksFirstAndSavesNothing() {
		StockManagementActivity management = openStockManagement(openDetails("WIDGET"));
		ListView list = management.findViewById(R.id.stock_management_list);
		// Position 2, the supplier code, opens no dialog, so the latest dialog is still the one
		// shown before the tap.
		Dialog before = latestDialog();
		clickRow(list, 2);
		assertSame("the read-only supplier code opens no editor", before, latestDialog());

		// Position 3 is the weight; this edit to 0.35 is the change that Cancel must discard.
		edit(management, 3, "0.35");
		click(management, R.id.stock_management_cancel_button);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Cancel with unsaved edits asks first, and the negative button keeps the screen open.
		assertEquals("Discard the changes made to this stock item?", latestAlert());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(management.isFinishing());

		click(management, R.id.stock_management_cancel_button);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The positive button finishes the screen, and after settling the stored weight still
		// reads 0.2.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(management.isFinishing());
		settle();
		assertEquals(0.2, item("WIDGET-10").get("Weight").getAsDouble(), 0);
	}

	/** A juice drum barcode: the stock code, production date, drum number, weight, sub-batch and expiry in fixed places. */
	private static String drumBarcode(String stockcode, int drum, String subbatch) {
		// Worked example: drumBarcode("JUICE-OJ", 102, "SB2401") is JP, the char of value 6,
		// JUICE-OJ padded with two spaces to 10 characters, the fixed 0001240115, 000102, the
		// fixed 020000, SB2401 and the fixed 260115. A stock code longer than 10 characters is not
		// cut, so it would shift every later field.
		return "JP" + (char) 6 + String.format("%-10s0001240115%06d020000%s260115", stockcode, drum, subbatch);
	}

	@Test
	public void scannedDrumShowsItsStatusWhichIsUpdatedAndTheDrumTransferred() {
		setting("JUICE_PRODUCTS_HINT", "1");
		StockEnquiryDetailsActivity details = openDetails("orange");
		assertEquals("1000.00 (5)", text(details, R.id.stock_enquiry_details_physical_qty));

		// Drum 999 is not among the item's drums, so this scan leaves only a toast.
		scan(drumBarcode("JUICE-OJ", 999, "SB2401"));
		idleUntil(() -> "The Drum Scanned Could Not Be Found For the Given Stockcode".equals(latestToast()));

		scan(drumBarcode("JUICE-OJ", 102, "SB2401"));
		TextView status = details.findViewById(R.id.stock_enquiry_details_jp_status);
		// The status line becomes visible once the reply for drum 102 arrives.
		idleUntil(() -> status.getVisibility() == View.VISIBLE);
		assertEquals("102", text(details, R.id.stock_enquiry_details_jp_drumno));
		assertEquals("Available", status.getText().toString());

		// Tapping the status opens drum management for the drum's bin and sub-batch.
		status.performClick();
		DrumManagementDetailsActivity drums = next();
		assertEquals("Bin Location and Sub-batch: A-01-02, SB2401", text(drums, R.id.drum_management_details_header));
		// tick runs twice to show that it never unticks: the second call finds the row ticked and
		// does nothing, so only 102 is selected.
		tick(drums, "102");
		tick(drums, "102");
		assertEquals(List.of("102"), drums.getSelectedDrumList());
		click(drums, R.id.drum_management_details_update_btn);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Dialog update = latestDialog();
		assertEquals("Enter the new status for drums: 102, ", ((TextView) update.findViewById(R.id.drum_status_dialog_text)).getText().toString());
		((Spinner) update.findViewById(R.id.drum_status_spinner)).setSelection(1);
		// Spinner position 1 gives Quarantine, as the rows below show: 102 changes, 101 keeps
		// Available and 103 was already in quarantine.
		clickIn(update, R.id.drum_status_dialog_update_btn);
		answered();
		assertEquals(List.of("101 Available", "102 Quarantine", "103 Quarantine"), drumRows(drums));

		tick(drums, "102");
		click(drums, R.id.drum_management_details_transfer_btn);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Dialog transfer = latestDialog();
		((EditText) transfer.findViewById(R.id.drum_status_dialog_bin_editText)).setText("Z-99");
		// An unknown bin is refused with a toast, and no drum moves.
		clickIn(transfer, R.id.drum_status_dialog_update_btn);
		answered();
		assertEquals("Unknown bin location Z-99", latestToast());

		// 102 is not ticked again before this second transfer, so the test relies on the refused
		// transfer leaving the selection in place.
		click(drums, R.id.drum_management_details_transfer_btn);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		transfer = latestDialog();
		((EditText) transfer.findViewById(R.id.drum_status_dialog_bin_editText)).setText("B-02-01");
		clickIn(transfer, R.id.drum_status_dialog_update_btn);
		answered();
		// The moved drum leaves this sub-batch's list. The quantities held split into 400 left in
		// A-01-02 and 200 now in B-02-01.
		assertEquals(List.of("101 Available", "103 Quarantine"), drumRows(drums));
		assertEquals(400, held("JUICE-OJ", "A-01-02", "SB2401", null), 0);
		assertEquals(200, held("JUICE-OJ", "B-02-01", "SB2401", null), 0);
	}

	@Test
	public void drumBatchesOfTheItemListAndOpenTheirDrums() {
		setting("JUICE_PRODUCTS_HINT", "1");
		StockEnquiryDetailsActivity details = openDetails("orange");
		click(details, R.id.stock_enquiry_manage_drums_btn);
		DrumManagementActivity batches = next();

		ListView list = batches.findViewById(R.id.drum_batch_list);
		// Position 0 is a header, so position 1 is the first batch (A-01-02, SB2401, 3 drums) and
		// position 2 is the batch whose drums are 201 and 202.
		assertEquals(3, list.getCount());
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("A-01-02 SB2401 3", text(first, R.id.drum_management_item_master_batch_lbl) + " "
				+ text(first, R.id.drum_management_item_sub_batch_lbl) + " " + text(first, R.id.drum_management_item_drum_count_lbl));
		clickRow(list, 2);
		DrumManagementDetailsActivity drums = next();
		assertEquals(List.of("201 Available", "202 Available"), drumRows(drums));
	}

	/** Ticks a drum's row in the drum list, as laid out afresh, unless it shows ticked already. */
	private static void tick(DrumManagementDetailsActivity drums, String drum) {
		ListView list = drums.findViewById(R.id.drum_batch_details_list);
		// Each row is laid out afresh, and its CheckBox is clicked only when it shows unticked. A
		// drum with no row is passed over without failing.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			CheckBox box = row.findViewById(R.id.drum_managemnet_details_checkBox);
			if (text(row, R.id.drum_management_details_item_drum_lbl).equals(drum) && !box.isChecked()) {
				box.performClick();
			}
		}
	}

	/**
	 * Rows are given as drum number and status, with headers skipped as in rows().
	 */
	private static List<String> drumRows(DrumManagementDetailsActivity drums) {
		ListView list = drums.findViewById(R.id.drum_batch_details_list);
		List<String> rows = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.drum_management_details_item_drum_lbl) + " " + text(row, R.id.drum_management_details_item_status_lbl));
		}
		return rows;
	}
}
