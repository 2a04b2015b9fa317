/*
 * Walks each flow the stocktake menu offers, namely system, multibin system, rolling, multibin
 * rolling, single item and bin stocktakes, by tapping through the real screens and then checking
 * the quantities the test server stores. Screens opened from one another are kept on the `screens`
 * stack, and tests move between them with next() and back(). The private helpers share one
 * pattern: poll with idleUntil until an asynchronous reply has filled a list or shown a dialog,
 * then act on it. Counts are read back either from the server's systemStocktakeCounts table
 * through counted or from stock holdings through held.
 */
package verdant.blueechidna.prototype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StockActions;

import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.Bin;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.DataModels.SupplierSummary;

/** Stocktakes (system, rolling, single item, bin), from the stocktake menu on. */
public class StocktakeTest extends ScreensTestBase {

	/** Lets the replies still on their way arrive before the stand-in stops. */
	@After
	public void letRepliesArrive() {
		// loaded() is called first; then every stacked screen is waited on until its progress bar
		// is gone, and a screen without a stocktake_list_progress view passes at once because
		// findViewById gives null.
		loaded();
		for (ActivityController<? extends Activity> screen : screens) {
			View progress = screen.get().findViewById(R.id.stocktake_list_progress);
			idleUntil(() -> progress == null || progress.getVisibility() == View.GONE);
		}
	}

	/** Logs in, lets the main menu load the settings, then opens the stocktake menu as its Stocktake button does. */
	private StocktakeSelectionActivity openStocktakes(boolean multibin) {
		// The multibin setting is written before the module starts, because it decides whether the
		// buttons lead to the plain or the multibin screens.
		setting("ENABLE_MULTIBIN", multibin ? "1" : "0");
		screens.push(startModule(StocktakeSelectionActivity.class, "sam", "sam1"));
		StocktakeSelectionActivity menu = (StocktakeSelectionActivity) front();
		// The system stocktake text appears only after the location's stocktake state arrives, so
		// callers get a menu whose buttons already reflect that state.
		idleUntil(() -> menu.findViewById(R.id.txt_system_stocktake).getVisibility() == View.VISIBLE);
		return menu;
	}

	/** Waits until the dialog is showing and returns its view. */
	private static View showing(Supplier<? extends DialogFragment> dialog) {
		// The supplier is evaluated again on every poll because the dialog fragment may not exist
		// yet when the helper is called, and only a fragment whose dialog is showing counts.
		idleUntil(() -> dialog.get() != null && dialog.get().getDialog() != null && dialog.get().getDialog().isShowing());
		return dialog.get().getView();
	}

	/** Taps the row of the list that shows the stock code, bin, batch or supplier (rows below the header). */
	private static void tapRow(ListView list, String shown) {
		// Position 0 is a header row, so the list must hold more than one entry before searching,
		// and the loop starts at 1.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		for (int position = 1; position < list.getAdapter().getCount(); position++) {
			Object item = list.getItemAtPosition(position);
			// Stock item rows match on either stock code or bin code, so one helper taps both
			// product lists and bin breakdowns; any row that is not a stock item, batch or bin is
			// cast to SupplierSummary.
			boolean found = item instanceof StockItemSummary ? shown.equals(((StockItemSummary) item).StockCode) || shown.equals(((StockItemSummary) item).BinCode)
					: item instanceof Batch ? shown.equals(((Batch) item).BatchCode)
					: item instanceof Bin ? shown.equals(((Bin) item).BinCode)
					: shown.equals(((SupplierSummary) item).Name);
			if (found) {
				// A fresh row view from the adapter is passed as the clicked view, so a row
				// scrolled out of sight can still be clicked.
				list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
				return;
			}
		}
		// Reaching the end without a match fails the test and names the text that was sought.
		throw new AssertionError("no row shows " + shown);
	}

	/** Enters a count in the count dialog once its reasons have arrived, and presses OK. */
	private static void count(View dialog, String quantity) {
		Spinner reasons = dialog.findViewById(R.id.stock_item_details_reason);
		// Waits for the reason spinner to hold more than two entries, which shows the reasons have
		// loaded, before typing the quantity.
		idleUntil(() -> reasons.getAdapter().getCount() > 2);
		((EditText) dialog.findViewById(R.id.stock_item_details_edit_qty)).setText(quantity);
		dialog.findViewById(R.id.stock_item_details_ok).performClick();
		// Idling after OK lets the dialog's handling, including any confirmation alert, run before
		// the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Counts a batch in the batch dialog: Batch Adjust, the quantity, Update, Close. */
	private static void countBatch(View dialog, String quantity) {
		// One button serves as both Batch Adjust and Update, so the same id is clicked before and
		// after typing.
		dialog.findViewById(R.id.batch_update_btn_adjust).performClick();
		((EditText) dialog.findViewById(R.id.batch_update_edit_quantity)).setText(quantity);
		dialog.findViewById(R.id.batch_update_btn_adjust).performClick();
		dialog.findViewById(R.id.batch_update_btn_close).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Gives the quantity the server stored for this stock code and batch among the system
	 * stocktake counts, with an empty batch code for unbatched items, or -1 when no row matches.
	 */
	private double counted(String stockcode, String batch) {
		for (JsonElement e : server.store.table("systemStocktakeCounts")) {
			JsonObject row = e.getAsJsonObject();
			if (row.get("StockCode").getAsString().equals(stockcode) && row.get("BatchCode").getAsString().equals(batch)) {
				return row.get("Qty").getAsDouble();
			}
		}
		return -1;
	}

	@Test
	public void showsTheSystemStocktakeStateOfTheLocation() {
		StocktakeSelectionActivity menu = openStocktakes(false);
		// Location 1's stocktake is initialized but not uploaded, so counting is allowed, and the
		// bin stocktake button stays hidden without multibin.
		assertEquals("Initialized: 02/06/2025 07:30.  Loc: Main warehouse", text(menu, R.id.txt_system_stocktake));
		assertTrue(menu.findViewById(R.id.btn_system_stocktake).isEnabled());
		assertEquals(View.GONE, menu.findViewById(R.id.btn_bin_stocktake).getVisibility());

		// the north branch's stocktake was uploaded in March (the location screen sets the location so)
		ApplicationSettings.Instance().setLocationId(2);
		// Stopping and restarting the screen makes it fetch the stocktake state again, now for
		// location 2.
		screens.peek().pause().stop().restart().start().resume();
		idleUntil(() -> text(menu, R.id.txt_system_stocktake).startsWith("Uploaded"));
		assertEquals("Uploaded: 04/03/2025 16:45.  Loc: North branch", text(menu, R.id.txt_system_stocktake));
		assertFalse(menu.findViewById(R.id.btn_system_stocktake).isEnabled());
	}

	@Test
	public void systemStocktakeCountsPlainAndBatchItemsAndResolvesAConflict() {
		click(openStocktakes(false), R.id.btn_system_stocktake);
		SystemStocktakeStockItemsActivity screen = next();
		ListView items = screen.getItemListFragment().getListView();
		tapRow(items, "WIDGET-10");
		count(showing(screen::getStockItemDetailsFragment), "148");
		tapRow(items, "TAPE-48");
		count(showing(screen::getStockItemDetailsFragment), "60");
		tapRow(items, "GLUE-500");
		// A batch-tracked item opens the batch list instead of the count dialog, and the chosen
		// batch is counted in the batch update dialog reached through it.
		View batches = showing(() -> screen.getItemListFragment().getBatchDialog());
		tapRow(batches.findViewById(R.id.batch_select_list), "GL-2301");
		countBatch(showing(() -> screen.getItemListFragment().getBatchDialog().getBatchUpdateDialog()), "10");
		screen.getItemListFragment().getBatchDialog().dismiss();

		// meanwhile another device uploads its count of the tape
		server.store.find("systemStocktakeCounts", "StockCode", "TAPE-48").addProperty("Qty", 61);
		// The server's TAPE-48 count was raised to 61 while this device counted 60, so uploading
		// from the second tab brings up the conflict dialog showing both.
		screen.getActionBar().setSelectedNavigationItem(1);
		click(screen, R.id.stock_adjust_list_button_upload);
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.system_stocktake_exceptions_add) != null);
		android.app.Dialog conflict = ShadowDialog.getLatestDialog();
		assertEquals("61.00", ((TextView) conflict.findViewById(R.id.system_stocktake_exceptions_prev_qty)).getText().toString());
		assertEquals("60.00", ((TextView) conflict.findViewById(R.id.system_stocktake_exceptions_your_qty)).getText().toString());
		// Choosing add sums the two counts, so the stored TAPE-48 count becomes 61 + 60 = 121.
		conflict.findViewById(R.id.system_stocktake_exceptions_add).performClick();
		idleUntil(() -> "Your counts have been uploaded!".equals(latestToast()));

		assertEquals(148, counted("WIDGET-10", ""), 0);
		assertEquals(121, counted("TAPE-48", ""), 0);
		assertEquals(10, counted("GLUE-500", "GL-2301"), 0);
		// GL-2302 was not counted here and keeps 8, while WIDGET-10's stock still reads 150
		// because uploading counts leaves holdings alone until the stocktake is finalised.
		assertEquals(8, counted("GLUE-500", "GL-2302"), 0);
		assertEquals(150, held("WIDGET-10", null, null, null), 0);
	}

	@Test
	public void finalisingTheSystemStocktakeWritesItsCountsIntoTheStock() {
		click(openStocktakes(false), R.id.btn_system_stocktake);
		SystemStocktakeStockItemsActivity screen = next();
		screen.getActionBar().setSelectedNavigationItem(1);
		// Finalising asks for confirmation, writes the stored counts into stock and closes the
		// screen, after which the menu shows the stocktake as uploaded and it can no longer be
		// started.
		click(screen, R.id.stock_adjust_list_button_finalise);
		yes();
		idleUntil(screen::isFinishing);
		assertEquals("System stocktake successfully finalized", latestToast());
		assertEquals(58, held("TAPE-48", null, null, null), 0);
		assertEquals(150, held("WIDGET-10", null, null, null), 0);

		StocktakeSelectionActivity menu = (StocktakeSelectionActivity) back();
		idleUntil(() -> text(menu, R.id.txt_system_stocktake).startsWith("Uploaded: "));
		assertFalse(menu.findViewById(R.id.btn_system_stocktake).isEnabled());
	}

	@Test
	public void multibinSystemStocktakeCountsEachBinAndAnotherBinThenSendsThem() {
		click(openStocktakes(true), R.id.btn_system_stocktake);
		MultiBinStocktakeSelectStockActivity products = next();
		tapRow(products.findViewById(R.id.multibin_stocktake_select_product_list), "WIDGET-10");
		MultiBinStocktakeStockBinBreakdownActivity bins = next();
		ListView binList = bins.findViewById(R.id.multibin_stocktake_bin_list);
		tapRow(binList, "A-01-01");
		// In multibin mode each bin count goes straight to that bin's holding, so A-01-01 holds
		// 118 once the toast appears.
		count(showing(() -> bins.stockItemDetailsFragment), "118");
		idleUntil(() -> "Multibin info updated".equals(latestToast()));
		assertEquals(118, held("WIDGET-10", "A-01-01", null, null), 0);

		// The other-bin button opens a search over bins; the text -01- narrows the list to two
		// bins, and A-01-02 receives a count of 5.
		click(bins, R.id.multibin_stocktake_list_button_other);
		BinStocktakeSelectBinActivity otherBins = next();
		type(otherBins, R.id.multibin_stock_transfer_select_bin_edit, "-01-");
		click(otherBins, R.id.multibin_stock_transfer_select_bin_ok_button);
		ListView otherList = otherBins.findViewById(R.id.multibin_stock_transfer_bin_list);
		idleUntil(() -> otherList.getAdapter() != null && otherList.getAdapter().getCount() == 2);
		tapRow(otherList, "A-01-02");
		count(showing(() -> otherBins.stockItemDetailsFragment), "5");
		idleUntil(otherBins::isFinishing);
		// the direct update closes the screen first and sends the count after
		loaded();
		assertEquals(5, held("WIDGET-10", "A-01-02", null, null), 0);
		back();

		// B-02-01 was last counted in January: too long ago to send on uncounted
		loaded();
		// Sending to EXO is refused while a bin's last count is too old; after B-02-01 is
		// recounted at 31 the location's stocktake holds one unsynced item, which sending clears.
		click(bins, R.id.multibin_stocktake_list_button_exo);
		assertEquals("The last stocktake date for some items is too old. Please recount them before submitting to EXO. ", latestToast());
		tapRow(binList, "B-02-01");
		count(showing(() -> bins.stockItemDetailsFragment), "31");
		idleUntil(() -> held("WIDGET-10", "B-02-01", null, null) == 31);
		assertEquals(1, server.store.find("systemStocktakes", "Location", 1).getAsJsonArray("Unsynced").size());
		click(bins, R.id.multibin_stocktake_list_button_exo);
		idleUntil(bins::isFinishing);
		assertEquals("Success!", latestToast());
		assertEquals(0, server.store.find("systemStocktakes", "Location", 1).getAsJsonArray("Unsynced").size());
		// The item's total is the sum of its bins: 118 + 5 + 31 = 154.
		assertEquals(154, held("WIDGET-10", null, null, null), 0);
		back();

		idleUntil(() -> products.findViewById(R.id.stocktake_list_progress).getVisibility() == View.GONE);
		// With every item sent, finalising stamps the location's stocktake with an upload time.
		click(products, R.id.multibin_stocktake_select_finalize_button);
		idleUntil(products::isFinishing);
		assertEquals("The system stocktake has been finalized", latestToast());
		assertFalse(server.store.find("systemStocktakes", "Location", 1).get("Uploaded").getAsString().isEmpty());
	}

	/** From the stocktake menu, finds the supplier and opens its rolling stocktake. */
	private <T extends Activity> T openRollingStocktake(boolean multibin) {
		// Returns whichever stock screen the supplier tap opens, so the caller chooses the plain
		// or the multibin type.
		click(openStocktakes(multibin), R.id.btn_rolling_stocktake);
		RollingStocktakeSelectSupplierActivity suppliers = next();
		type(suppliers, R.id.stocktake_system_select_supplier, "acme");
		click(suppliers, R.id.stocktake_system_select_supplier_ok_button);
		tapRow(suppliers.findViewById(R.id.available_suppliers_list), "Acme Fasteners");
		return next();
	}

	@Test
	public void rollingStocktakeCountsTheSuppliersItemsAndUploadsThem() {
		// With stock images shown and served, the count dialog loads the item's image before the
		// count is entered.
		setting("SHOW_STOCK_IMAGES", "1");
		setting("ENABLE_STOCK_IMAGES_ON_SERVER", "1");
		RollingStocktakeStockItemsActivity screen = openRollingStocktake(false);
		ListView items = screen.getItemListFragment().getListView();
		// After the three rows arrive, the scanned barcode opens the count dialog for WIDGET-10,
		// as its stored 147 confirms.
		idleUntil(() -> items.getAdapter() != null && items.getAdapter().getCount() == 3);
		scan("9300000000101");
		View dialog = showing(screen::getStockItemDetailsFragment);
		ImageView image = dialog.findViewById(R.id.stock_item_details_stock_image);
		idleUntil(() -> image.getDrawable() != null);
		count(dialog, "147");
		tapRow(items, "GLUE-500");
		tapRow(showing(() -> screen.getItemListFragment().getBatchDialog()).findViewById(R.id.batch_select_list), "GL-2302");
		countBatch(showing(() -> screen.getItemListFragment().getBatchDialog().getBatchUpdateDialog()), "6");
		screen.getItemListFragment().getBatchDialog().dismiss();

		screen.getActionBar().setSelectedNavigationItem(1);
		click(screen, R.id.stock_adjust_list_button_upload);
		// Uploading a rolling stocktake writes the counts into stock at once: WIDGET-10 holds 147,
		// GL-2302 holds 6 and the uncounted GL-2301 keeps 12.
		idleUntil(screen::isFinishing);
		assertEquals("Success!", latestToast());
		assertEquals(147, held("WIDGET-10", null, null, null), 0);
		assertEquals(6, held("GLUE-500", null, "GL-2302", null), 0);
		assertEquals(12, held("GLUE-500", null, "GL-2301", null), 0);
	}

	@Test
	public void multibinRollingStocktakeCountsABatchInItsBinAndSendsIt() {
		// Puts 5 of batch GL-2301 into bin B-02-01 through StockActions.adjust, so that bin
		// appears in the item's breakdown.
		StockActions.adjust(server.store, "GLUE-500", 1, "B-02-01", "GL-2301", "", 5);
		MultiBinStocktakeSelectStockActivity products = openRollingStocktake(true);
		tapRow(products.findViewById(R.id.multibin_stocktake_select_product_list), "GLUE-500");
		MultiBinStocktakeStockBinBreakdownActivity bins = next();
		ListView binList = bins.findViewById(R.id.multibin_stocktake_bin_list);
		idleUntil(() -> binList.getAdapter() != null && binList.getAdapter().getCount() == 4);
		tapRow(binList, "B-02-01");
		tapRow(showing(() -> bins.mBatchSelectDialog).findViewById(R.id.batch_select_list), "GL-2301");
		countBatch(showing(() -> bins.mBatchUpdateDialog), "5");
		bins.mBatchSelectDialog.dismiss();
		tapRow(binList, "A-01-02");
		tapRow(showing(() -> bins.mBatchSelectDialog).findViewById(R.id.batch_select_list), "GL-2301");
		countBatch(showing(() -> bins.mBatchUpdateDialog), "11");
		bins.mBatchSelectDialog.dismiss();
		// Multibin rolling batch counts wait for the EXO button, so A-01-02's GL-2301 still holds
		// 12 until it is pressed.
		assertEquals(12, held("GLUE-500", "A-01-02", "GL-2301", null), 0);
		click(bins, R.id.multibin_stocktake_list_button_exo);
		idleUntil(bins::isFinishing);
		assertEquals(5, held("GLUE-500", "B-02-01", "GL-2301", null), 0);
		assertEquals(11, held("GLUE-500", "A-01-02", "GL-2301", null), 0);
		assertEquals(8, held("GLUE-500", "A-01-02", "GL-2302", null), 0);
		back();
		assertEquals(19, products.getUpdatedItems().get(0).NewQty, 0);
	}

	/** From the stocktake menu, opens the single item stocktake and searches for the product. */
	private MultiBinStocktakeSelectStockActivity openSingleItemStocktake(boolean multibin, String search) {
		click(openStocktakes(multibin), R.id.btn_single_stocktake);
		MultiBinStocktakeSelectStockActivity products = next();
		type(products, R.id.multibin_stocktake_select_product, search);
		click(products, R.id.multibin_stocktake_select_product_ok_button);
		return products;
	}

	@Test
	public void singleItemStocktakeSendsTheCountAtOnce() {
		MultiBinStocktakeSelectStockActivity products = openSingleItemStocktake(false, "TAPE");
		tapRow(products.findViewById(R.id.multibin_stocktake_select_product_list), "TAPE-48");
		count(showing(() -> products.stockItemDetailsFragment), "55");
		// Without multibin, a single item count goes to the server as soon as OK is pressed, and
		// the product list records the new quantity among its updated items.
		idleUntil(() -> "Success!".equals(latestToast()));
		idleUntil(() -> products.findViewById(R.id.stocktake_list_progress).getVisibility() == View.GONE);
		assertEquals(55, held("TAPE-48", null, null, null), 0);
		assertEquals(55, products.getUpdatedItems().get(0).NewQty, 0);
	}

	@Test
	public void multibinSingleItemStocktakeCountsABinAfterConfirmingAndSendsIt() {
		// With the prompt setting on, the count raises a confirmation naming the old and new
		// quantities; B-02-01 changes only after yes and the EXO button, and A-01-01 keeps 120.
		setting("SINGLE_ITEM_STOCKTAKE_PROMPT_UPDATE", "1");
		MultiBinStocktakeSelectStockActivity products = openSingleItemStocktake(true, "widget");
		tapRow(products.findViewById(R.id.multibin_stocktake_select_product_list), "WIDGET-10");
		MultiBinStocktakeStockBinBreakdownActivity bins = next();
		tapRow(bins.findViewById(R.id.multibin_stocktake_bin_list), "B-02-01");
		count(showing(() -> bins.stockItemDetailsFragment), "28");
		assertEquals("The quantity for WIDGET-10 in bin B-02-01 will be changed from 30.00 to 28.00.  Confirm change?", latestAlert());
		yes();
		click(bins, R.id.multibin_stocktake_list_button_exo);
		idleUntil(bins::isFinishing);
		assertEquals(28, held("WIDGET-10", "B-02-01", null, null), 0);
		assertEquals(120, held("WIDGET-10", "A-01-01", null, null), 0);
	}

	@Test
	public void binStocktakeCountsTheLinesOfAScannedBinAndUploadsThem() {
		click(openStocktakes(true), R.id.btn_bin_stocktake);
		next();
		// Scanning a bin label on the bin selection screen opens that bin's stock lines, here for
		// A-01-01.
		scan("BIN-A0101");
		BinStocktakeSelectStockActivity lines = next();
		assertEquals("Below is a list of stock items in bin A-01-01", text(lines, R.id.bin_stocktake_stock_list_txt));
		ListView list = lines.findViewById(R.id.bin_stocktake_stock_list);
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		scan("9300000000101");
		count(showing(() -> lines.stockItemDetailsFragment), "119");
		tapRow(list, "TAPE-48");
		count(showing(() -> lines.stockItemDetailsFragment), "60");
		// Upload finishes the screen with RESULT_OK and changes only the counted bin's lines, so
		// WIDGET-10 in B-02-01 keeps 30.
		click(lines, R.id.bin_stocktake_list_button_upload);
		idleUntil(lines::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(lines).getResultCode());
		assertEquals(119, held("WIDGET-10", "A-01-01", null, null), 0);
		assertEquals(60, held("TAPE-48", "A-01-01", null, null), 0);
		assertEquals(30, held("WIDGET-10", "B-02-01", null, null), 0);
		// Only the first ten characters of LastStocktake, the yyyy-MM-dd part, are compared with
		// today's date.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), server.store.find("bins", "BinCode", "A-01-01").get("LastStocktake").getAsString().substring(0, 10));
	}

	@Test
	public void aBatchThatTheListLacksIsAddedAndCounted() {
		MultiBinStocktakeSelectStockActivity products = openSingleItemStocktake(false, "GLUE");
		tapRow(products.findViewById(R.id.multibin_stocktake_select_product_list), "GLUE-500");
		View batches = showing(() -> products.mBatchSelectDialog);
		// Other batch opens batchEnterFragment, found by its tag in the support fragment manager,
		// and the code entered there leads straight to the batch update dialog.
		batches.findViewById(R.id.batch_select_other_batch).performClick();
		View enter = showing(() -> (DialogFragment) products.getSupportFragmentManager().findFragmentByTag("batchEnterFragment"));
		((EditText) enter.findViewById(R.id.batch_enter_edit_batch_code)).setText("GL-2400");
		enter.findViewById(R.id.batch_enter_button_ok).performClick();
		countBatch(showing(() -> products.mBatchUpdateDialog), "4");
		// Counting the new batch creates GL-2400 with 4 without touching GL-2301, and the batch
		// list gains its row.
		idleUntil(() -> "Success!".equals(latestToast()));
		idleUntil(() -> products.findViewById(R.id.stocktake_list_progress).getVisibility() == View.GONE);
		assertEquals(4, held("GLUE-500", null, "GL-2400", null), 0);
		assertEquals(12, held("GLUE-500", null, "GL-2301", null), 0);
		assertEquals(4, ((ListView) batches.findViewById(R.id.batch_select_list)).getAdapter().getCount());
	}

	@Test
	public void aCountWithoutAReasonOrASearchWithoutTextIsRefused() {
		// With additive counting from zero, a count adds to the current holding: TAPE-48 goes from
		// 60 to 60 + 55 = 115. An empty search is refused before any list loads.
		setting("STOCKTAKE_ADDITIVE_FROM_ZERO", "1");
		setting("SINGLE_ITEM_STOCKTAKE_PROMPT_UPDATE", "1");
		MultiBinStocktakeSelectStockActivity products = openSingleItemStocktake(false, "");
		assertEquals("Please enter a search string", latestToast());
		type(products, R.id.multibin_stocktake_select_product, "TAPE");
		click(products, R.id.multibin_stocktake_select_product_ok_button);
		tapRow(products.findViewById(R.id.multibin_stocktake_select_product_list), "TAPE-48");
		View dialog = showing(() -> products.stockItemDetailsFragment);
		Spinner reasons = dialog.findViewById(R.id.stock_item_details_reason);
		idleUntil(() -> reasons.getAdapter().getCount() > 2);
		// Index 0 of the reason spinner is not accepted as a reason, so the dialog stays open and
		// the stock is unchanged.
		reasons.setSelection(0);
		count(dialog, "55");
		assertEquals("Please select a reason for stock adjustment", latestToast());
		assertTrue(products.stockItemDetailsFragment.getDialog().isShowing());
		assertEquals(60, held("TAPE-48", null, null, null), 0);
		reasons.setSelection(1);
		dialog.findViewById(R.id.stock_item_details_ok).performClick();
		// The negative button of the confirmation leaves the count unsent, and pressing OK again
		// brings the confirmation back for yes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		dialog.findViewById(R.id.stock_item_details_ok).performClick();
		yes();
		idleUntil(() -> "Success!".equals(latestToast()));
		assertEquals(115, held("TAPE-48", null, null, null), 0);
	}

	@Test
	public void aNewBatchNeedsAnUnusedCodeAndABatchCountNeedsAQuantity() {
		MultiBinStocktakeSelectStockActivity products = openSingleItemStocktake(false, "GLUE");
		tapRow(products.findViewById(R.id.multibin_stocktake_select_product_list), "GLUE-500");
		View batches = showing(() -> products.mBatchSelectDialog);
		batches.findViewById(R.id.batch_select_other_batch).performClick();
		View enter = showing(() -> (DialogFragment) products.getSupportFragmentManager().findFragmentByTag("batchEnterFragment"));
		// An empty batch code is refused, and so is gl-2301, which matches the existing GL-2301
		// despite the different case.
		enter.findViewById(R.id.batch_enter_button_ok).performClick();
		assertEquals("You must enter a batch code to continue", latestToast());
		((EditText) enter.findViewById(R.id.batch_enter_edit_batch_code)).setText("gl-2301");
		enter.findViewById(R.id.batch_enter_button_ok).performClick();
		assertEquals("That batch code already exists.  Please select it from the list on the previous dialog.", latestToast());

		tapRow(batches.findViewById(R.id.batch_select_list), "GL-2301");
		// An empty quantity is refused in the batch update dialog, leaving GL-2301 at 12.
		countBatch(showing(() -> products.mBatchUpdateDialog), "");
		assertEquals("Please enter a quantity", latestToast());
		assertEquals(12, held("GLUE-500", null, "GL-2301", null), 0);
	}

	@Test
	public void multibinFinaliseIsRefusedWhileABinCountIsNotSentOn() {
		click(openStocktakes(true), R.id.btn_system_stocktake);
		MultiBinStocktakeSelectStockActivity products = next();
		tapRow(products.findViewById(R.id.multibin_stocktake_select_product_list), "TAPE-48");
		MultiBinStocktakeStockBinBreakdownActivity bins = next();
		tapRow(bins.findViewById(R.id.multibin_stocktake_bin_list), "A-01-01");
		count(showing(() -> bins.stockItemDetailsFragment), "59");
		idleUntil(() -> held("TAPE-48", "A-01-01", null, null) == 59);
		// Leaving the bin breakdown after a count that was not sent to EXO asks for confirmation,
		// and agreeing leaves the item unsynced.
		bins.onBackPressed();
		assertEquals("Your changes have not been synced with Exonet.  Continue?", latestAlert());
		yes();
		back();

		idleUntil(() -> products.findViewById(R.id.stocktake_list_progress).getVisibility() == View.GONE);
		// Finalise is refused and the screen stays open, because TAPE-48 at index 3 of the stock
		// items is still unsynced while the first item is synced, so the location's Uploaded field
		// stays empty.
		click(products, R.id.multibin_stocktake_select_finalize_button);
		idleUntil(() -> products.findViewById(R.id.stocktake_list_progress).getVisibility() == View.GONE);
		assertFalse(products.isFinishing());
		assertFalse(products.getStockItems().get(3).MultiBinSystemStocktakeSyncedWithExo);
		assertTrue(products.getStockItems().get(0).MultiBinSystemStocktakeSyncedWithExo);
		assertEquals("", server.store.find("systemStocktakes", "Location", 1).get("Uploaded").getAsString());
	}
}
