/*
 * Drives the job screens under Robolectric and checks views, toasts and the rows written to
 * server.store. Covered are the job list, the BOM screen for ordinary jobs, the IH screen for
 * quoted jobs, and the van transfer screen that the same list opens when it is started from the
 * stock menu. The select field holds the running test's job list; openJobs or the transfer test
 * must set it before tapJob, openJob or jobsList read it. openJob builds the screen that the list
 * started from its intent and leaves the list running. Quantities go in through the dialog
 * fragment that enterQty fills, and stock is seeded and read back through StockActions.
 */
package verdant.blueechidna.prototype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StockActions;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;

/** Jobs: find and lock a job, book stock to it (free and by BOM), tick off its transactions, and IH job quotes. */
public class JobsTest extends StandInTestBase {

	/**
	 * This field is set by openJobs or by the transfer test, and read by every helper that touches
	 * the job list.
	 */
	private JobsSelectJobActivity select;

	/** Logs in as sam and opens the job list as the main menu's Jobs button would. */
	private JobsSelectJobActivity openJobs() {
		// The adapter's count includes the list's header, so a count above 1 means at least one
		// job has loaded.
		select = startModule(JobsSelectJobActivity.class, "sam", "sam1").get();
		idleUntil(() -> jobsList().getAdapter().getCount() > 1);
		return select;
	}

	private ListView jobsList() {
		return select.findViewById(R.id.available_jobs_list);
	}

	/** Taps the job's row and lets the lock reply arrive. */
	private void tapJob(String jobCode) {
		ListView list = jobsList();
		// Rows are matched by the JobCode of the JobSummary at each position, skipping headers; a
		// code with no row fails with an AssertionError.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			if (jobCode.equals(((verdant.blueechidna.prototype.DataModels.JobSummary) list.getItemAtPosition(i)).JobCode)) {
				clickRow(list, i);
				answered();
				return;
			}
		}
		throw new AssertionError("no job " + jobCode);
	}

	/** Opens the job from the list and starts the screen that the list started for it. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T openJob(String jobCode) {
		tapJob(jobCode);
		// Unlike next() in EnquiryTest, the list is not paused. The started screen is built from
		// its intent, and the looper is idled so that its first loads have run before the caller
		// reads it.
		Intent intent = shadowOf(select).getNextStartedActivity();
		assertNotNull("no screen was started for " + jobCode, intent);
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			T screen = (T) Robolectric.buildActivity(type, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			return screen;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The list's rows, each the texts of the given views joined by " | ". */
	private static List<String> rows(ListView list, int... ids) {
		// Cells are joined in the order of ids, with no separator before the first, so ids for
		// code and quantity give TAPE-48 | 3.00. A view that is not a TextView fails the cast.
		List<String> rows = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder s = new StringBuilder();
			for (int id : ids) {
				s.append(s.length() == 0 ? "" : " | ").append(((TextView) row.findViewById(id)).getText());
			}
			rows.add(s.toString());
		}
		return rows;
	}

	/** Enters the quantity in the open quantity dialog and taps OK. */
	private static Dialog enterQty(FragmentActivity screen, String qty) {
		// Idling first lets the transaction that shows the dialog fragment commit, so
		// findFragmentByTag can see it. With no dialog shown, the lookup is null and getDialog
		// throws a NullPointerException.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("JobsBOMItemQtyDialog")).getDialog();
		((EditText) dialog.findViewById(R.id.jobs_bom_item_qty_dialog_edit_qty)).setText(qty);
		dialog.findViewById(R.id.jobs_bom_item_qty_dialog_button_ok).performClick();
		// The dialog is returned so that a caller can check that refused input, such as . or 3
		// against 2 tapes, keeps it showing.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private JsonObject job(String code) {
		return server.store.find("jobs", "JobCode", code);
	}

	/** The job's transactions in the store as "code | qty | bom". */
	private List<String> booked(int jobNo) {
		// Rows come out in table order. The bom part is empty for rows that exist before the test,
		// N/A for stock booked free, and the kit name for stock booked by BOM.
		List<String> rows = new ArrayList<>();
		for (JsonElement e : server.store.table("jobItems")) {
			JsonObject row = e.getAsJsonObject();
			if (row.get("JobNo").getAsInt() == jobNo) {
				rows.add(row.get("StockCode").getAsString() + " | " + row.get("Qty").getAsDouble() + " | " + row.get("BomName").getAsString());
			}
		}
		return rows;
	}

	@Test
	public void findsAJobLocksItAndOpensItButNotOneLockedByAnotherUser() {
		openJobs();
		// One position is the header, so 4 positions hold 3 jobs.
		assertEquals(3, jobsList().getCount() - 1);

		// The filter j-100 leaves 2 jobs after the header. J-1001's empty last cell means no user
		// holds its lock, while pat holds J-1002.
		type(select, R.id.jobs_system_select_job, "j-100");
		click(select, R.id.jobs_system_select_job_ok_button);
		idleUntil(() -> jobsList().getCount() == 3);
		assertEquals(List.of("501 | J-1001 | Shop fit-out, unit 3 | ", "502 | J-1002 | Racking repair | pat"),
				rows(jobsList(), R.id.jobs_screen_list_item_jobnumber, R.id.jobs_screen_list_item_jobcode,
						R.id.jobs_screen_list_item_jobtitle, R.id.jobs_screen_list_item_locked_by));

		// Tapping a job locked by another user only shows a toast and starts no screen.
		tapJob("J-1002");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Job J-1002 is locked by user pat", latestToast());
		assertNull(shadowOf(select).getNextStartedActivity());

		JobsBomMainActivity screen = openJob("J-1001");
		// Opening J-1001 records sam as its lock holder in the store.
		assertEquals("sam", job("J-1001").get("LockedByUser").getAsString());
		assertEquals("J-1001", screen.getJob().JobCode);
	}

	@Test
	public void lockTakenByAnotherUserAfterTheListLoadedIsRefusedAndTheListShowsWhoHoldsIt() {
		openJobs();
		// The lock is taken in the store after the list has loaded, so the list still shows J-1001
		// as free when it is tapped.
		job("J-1001").addProperty("LockedByUser", "pat");

		tapJob("J-1001");
		assertEquals("Job J-1001 is locked by user pat", latestToast());
		assertNull(shadowOf(select).getNextStartedActivity());
		// The first row, J-1001, later comes to name pat as the holder.
		idleUntil(() -> rows(jobsList(), R.id.jobs_screen_list_item_locked_by).get(0).equals("pat"));
	}

	@Test
	public void bookedStockBySearchScanAndBomIsUploadedAndListedOnTheSummary() {
		setting("ENABLE_SCAN_PICK_CUSTOM_QTYS", "1");
		openJobs();
		JobsBomMainActivity screen = openJob("J-1001");
		ListView found = screen.findViewById(R.id.jobs_bom_add_items_list);
		ListView pending = screen.findViewById(R.id.jobs_bom_pending_fragment_listview);
		int[] pendingCols = {R.id.jobs_bom_pending_item_stockcode, R.id.jobs_bom_pending_item_bomname, R.id.jobs_bom_pending_item_item_qty};

		// A search for tape finds one item. A quantity of . is refused and leaves the dialog open,
		// and then 3 is entered.
		type(screen, R.id.jobs_bom_add_items_product, "tape");
		click(screen, R.id.jobs_bom_add_items_search_button);
		idleUntil(() -> found.getCount() == 1);
		clickRow(found, 0);
		assertTrue(enterQty(screen, ".").isShowing());
		assertEquals("You must enter a quantity", latestToast());
		enterQty(screen, "3");
		// The scan adds WIDGET-10 at 10.00 with no quantity dialog in the test's flow.
		scan("9300000000118");
		idleUntil(() -> pending.getCount() == 2);
		assertEquals(List.of("TAPE-48 | N/A | 3.00", "WIDGET-10 | N/A | 10.00"), rows(pending, pendingCols));

		((CheckBox) screen.findViewById(R.id.jobs_bom_add_items_bom_checkbox)).setChecked(true);
		// With BOM ticked, position 1 lists KIT-SHELF's 2 items. The multiplier 2, taken on the
		// Done action, sets 16.00 widgets and 2.00 tapes, that is 8 and 1 per kit.
		Spinner boms = screen.findViewById(R.id.jobs_bom_add_items_bom);
		boms.setSelection(1);
		idleUntil(() -> found.getCount() == 2);
		EditText multiplier = screen.findViewById(R.id.jobs_bom_add_items_bom_qty);
		multiplier.setText("2");
		multiplier.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The scan now counts toward the kit, giving 10.00 of 16.00 widgets, and a typed 2 brings
		// the tapes to 2.00 of 2.00. The upload below goes through with the widget line still
		// short.
		scan("9300000000118");
		idleUntil(() -> pending.getCount() == 3);
		clickRow(found, 1);
		enterQty(screen, "2");
		assertEquals(List.of("WIDGET-10 | 10.00 of 16.00", "TAPE-48 | 2.00 of 2.00"),
				rows(found, R.id.jobs_bom_add_items_stockcode, R.id.jobs_bom_add_items_qty));

		// Upload clears the pending list. The new rows follow the job's existing TAPE-48 2.0 row
		// in the order they were booked.
		click(screen, R.id.jobs_bom_pending_fragment_upload_button);
		idleUntil(() -> pending.getCount() == 0);
		assertEquals("Items successfully imported", latestToast());
		assertEquals(List.of("TAPE-48 | 2.0 | ", "TAPE-48 | 3.0 | N/A", "WIDGET-10 | 10.0 | N/A", "WIDGET-10 | 10.0 | KIT-SHELF",
				"TAPE-48 | 2.0 | KIT-SHELF"), booked(501));
		// 130 is the 150 widgets held (the figure in the refused-upload message) less 10 booked
		// free and 10 for the kit. The tapes end 5 lower: 3 free and 2 for the kit.
		assertEquals(130, StockActions.onHand(server.store, "WIDGET-10", 1), 0);
		assertEquals(55, StockActions.onHand(server.store, "TAPE-48", 1), 0);
		ListView summary = screen.findViewById(R.id.jobs_bom_summary_stock_items_list);
		// The summary lists all five rows of the job; position 3 holds the widgets booked for
		// KIT-SHELF.
		idleUntil(() -> summary.getCount() == 5);
		assertEquals("WIDGET-10 | KIT-SHELF | 10.00", rows(summary, R.id.jobs_bom_summary_list_item_stockcode,
				R.id.jobs_bom_summary_list_item_bom, R.id.jobs_bom_summary_list_item_qty).get(3));
	}

	@Test
	public void tickedJobTransactionsAreSaved() {
		openJobs();
		JobsBomMainActivity screen = openJob("J-1001");
		ListView summary = screen.findViewById(R.id.jobs_bom_summary_stock_items_list);
		idleUntil(() -> summary.getCount() == 1);
		Spinner show = screen.findViewById(R.id.jobs_bom_summary_bom);
		// Filter position 3 is EXO Items, which leaves only the row that existed before the test.
		show.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("EXO Items", show.getSelectedItem().toString());
		assertEquals(List.of("TAPE-48 | 2.00"), rows(summary, R.id.jobs_bom_summary_list_item_stockcode, R.id.jobs_bom_summary_list_item_qty));

		((CheckBox) summary.getAdapter().getView(0, null, summary).findViewById(R.id.jobs_bom_summary_list_item_checked)).performClick();
		// The box is ticked on a freshly laid-out row. Save then writes Checked for transaction 1
		// to the store.
		click(screen, R.id.jobs_bom_summary_save_button);
		idleUntil(() -> "Progress has been saved!".equals(latestToast()));
		assertTrue(server.store.find("jobItems", "JobTransactionSeqno", 1).get("Checked").getAsBoolean());
	}

	/** Opens the IH job IH-2001 at the van that holds the widgets and tapes, IH jobs on, and waits for its quote lines. */
	private JobsIHMainActivity openIHJob(double widgets, double tapes) {
		// The stock is seeded at the same number 3 that the pref_location preference gets below,
		// so the IH screen's on-hand figures come from these quantities.
		StockActions.adjust(server.store, "WIDGET-10", 3, "VAN-01", "", "", widgets);
		StockActions.adjust(server.store, "TAPE-48", 3, "VAN-01", "", "", tapes);
		setting("IH_JOB_ENABLED", "1");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_location", 3).putString("pref_location_str", "VAN1").commit();
		openJobs();
		JobsIHMainActivity screen = openJob("IH-2001");
		// The job's quote has four lines, so four rows mark it as loaded.
		idleUntil(() -> quote(screen).getCount() == 4);
		return screen;
	}

	private static ListView quote(JobsIHMainActivity screen) {
		return screen.findViewById(R.id.jobs_ih_quote_list);
	}

	private static List<String> ihRows(ListView list) {
		return rows(list, R.id.jobs_ih_quote_list_item_stockcode, R.id.jobs_ih_quote_list_item_qty);
	}

	/** Taps the quote line of the stock code that is at the given row and picks the quantity. */
	private static void pick(JobsIHMainActivity screen, int row, String qty) {
		clickRow(quote(screen), row);
		enterQty(screen, qty);
	}

	private JsonObject ihLine(int seqno) {
		return server.store.find("ihJobLines", "JOB_LINE_SEQNO", seqno);
	}

	@Test
	public void ihQuoteLinesWithACompleteKitArePickedUnpickedAndCommitted() {
		JobsIHMainActivity screen = openIHJob(20, 10);
		ListView pending = screen.findViewById(R.id.jobs_ih_pending_fragment_listview);
		// The quote lines are a free TAPE-48 line, the KIT-SHELF line and its two component lines.
		// The kit line shows no stock on hand; the components show the 20 and 10 seeded.
		assertEquals(List.of("TAPE-48 | 3.00", "KIT-SHELF | 2.00", "WIDGET-10 | 16.00", "TAPE-48 | 2.00"), ihRows(quote(screen)));
		assertEquals(List.of("", "20.00", "10.00"), rows(quote(screen), R.id.jobs_ih_quote_list_item_qty_on_hand).subList(1, 4));
		((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2);
		// Moving the pager to page 2 moves the action bar's tab as well. The summary there lists
		// the TAPE-48 1.00 row booked before the test.
		assertEquals(2, screen.getActionBar().getSelectedNavigationIndex());
		ListView summary = screen.findViewById(R.id.jobs_ih_summary_stock_items_list);
		idleUntil(() -> summary.getCount() == 1);
		assertEquals(List.of("TAPE-48 | 1.00"), rows(summary, R.id.jobs_ih_summary_list_item_stockcode, R.id.jobs_ih_summary_list_item_qty));

		// A scan picks the first quote line of its code as a tap does, the Search button a typed code; an unknown code nothing.
		((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(0);
		scan("NOPE-1");
		assertNull(screen.getSupportFragmentManager().findFragmentByTag("JobsBOMItemQtyDialog"));
		scan("TAPE-48");
		enterQty(screen, "3");
		type(screen, R.id.jobs_ih_quote_product, "WIDGET-10");
		click(screen, R.id.jobs_ih_quote_search_button);
		enterQty(screen, "16");
		// Row 1 is now the kit's TAPE-48 line, because fully picked lines leave the quote. Once it
		// is picked, the kit line goes too and the quote is empty.
		pick(screen, 1, "2");
		assertTrue(ihRows(quote(screen)).isEmpty());
		assertEquals(List.of("TAPE-48 | 3.00 / 3.00", "KIT-SHELF | 0.00 / 2.00", "WIDGET-10 | 16.00 / 16.00", "TAPE-48 | 2.00 / 2.00"),
				rows(pending, R.id.jobs_ih_pending_list_item_stockcode, R.id.jobs_ih_pending_list_item_qty));

		// A long press on pending position 0, the free TAPE-48 pick, opens the action mode. Its
		// Un-pick item returns that line to the quote and drops it from pending.
		pending.getOnItemLongClickListener().onItemLongClick(pending, null, 0, 0);
		actionMode(screen).getMenu().performIdentifierAction(R.id.action_un_pick, 0);
		assertEquals(List.of("TAPE-48 | 3.00"), ihRows(quote(screen)));
		assertEquals(3, pending.getCount());

		click(screen, R.id.jobs_ih_pending_fragment_upload_button);
		idleUntil(screen::isFinishing);
		assertEquals("Items successfully imported", latestToast());
		assertEquals(List.of("TAPE-48 | 1.0 | ", "WIDGET-10 | 16.0 | KIT-SHELF", "TAPE-48 | 2.0 | KIT-SHELF"), booked(503));
		assertEquals(4, StockActions.onHand(server.store, "WIDGET-10", 3), 0);
		assertEquals(8, StockActions.onHand(server.store, "TAPE-48", 3), 0);
		assertEquals(3, ihLine(1).get("TO_QUOTE_QTY").getAsDouble(), 0);
		for (int seqno = 2; seqno <= 4; seqno++) {
			assertEquals(0, ihLine(seqno).get("TO_QUOTE_QTY").getAsDouble(), 0);
		}
	}

	/** The action mode that a long press in the IH pending list opened. */
	private static ActionMode actionMode(JobsIHMainActivity screen) {
		// The action mode is read by reflection from the pending fragment's private mActionMode
		// field, so renaming that field turns this into an AssertionError. A null value means no
		// long press opened one.
		try {
			Field field = JobsIHPendingFragment.class.getDeclaredField("mActionMode");
			field.setAccessible(true);
			ActionMode mode = (ActionMode) field.get(screen.getJobsIHPendingFragment());
			assertNotNull("no action mode", mode);
			return mode;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void uploadRefusedForTooLittleStockKeepsThePendingItems() {
		openJobs();
		JobsBomMainActivity screen = openJob("J-1001");
		ListView found = screen.findViewById(R.id.jobs_bom_add_items_list);
		ListView pending = screen.findViewById(R.id.jobs_bom_pending_fragment_listview);
		type(screen, R.id.jobs_bom_add_items_product, "widget");
		click(screen, R.id.jobs_bom_add_items_search_button);
		idleUntil(() -> found.getCount() == 1);
		clickRow(found, 0);
		enterQty(screen, "151");

		click(screen, R.id.jobs_bom_pending_fragment_upload_button);
		// The refusal names what is held and what is wanted, and the pending row stays for another
		// try.
		idleUntil(() -> latestToast() != null && latestToast().startsWith("Only"));
		assertEquals("Only 150.0 of WIDGET-10 is held here, 151.0 is wanted.", latestToast());
		assertEquals(List.of("WIDGET-10 | 151.00"), rows(pending, R.id.jobs_bom_pending_item_stockcode, R.id.jobs_bom_pending_item_item_qty));
	}

	@Test
	public void ihPickIsCappedByTheStockOnTheVanAndOnlyCompleteKitsAreCommitted() {
		// With only 2 tapes on the van, a pick of 3 is refused and the dialog stays open.
		JobsIHMainActivity screen = openIHJob(20, 2);
		ListView pending = screen.findViewById(R.id.jobs_ih_pending_fragment_listview);

		clickRow(quote(screen), 0);
		Dialog dialog = enterQty(screen, "3");
		assertTrue(dialog.isShowing());
		assertEquals("You must enter a pick quantity greater than 0 and less than 2.0", latestToast());

		// Picking 10 of the 16 widgets leaves their quote line at 6.00 instead of removing it.
		pick(screen, 2, "10");
		assertEquals(List.of("TAPE-48 | 3.00", "KIT-SHELF | 2.00", "WIDGET-10 | 6.00", "TAPE-48 | 2.00"), ihRows(quote(screen)));
		// An upload with the kit short is refused with a toast. After settling, the screen is
		// still open and the store holds only the earlier TAPE-48 row.
		click(screen, R.id.jobs_ih_pending_fragment_upload_button);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Kit KIT-SHELF has not been fully picked.  Only complete kits can be committed to the job.", latestToast());
		assertEquals(2, pending.getCount());
		settle();
		assertTrue(!screen.isFinishing());
		assertEquals(List.of("TAPE-48 | 1.0 | "), booked(503));
	}

	/** Taps the row of the stock item (and bin) in the transfer screen's list. */
	private static void tapStock(ListView list, String stockcode, String bin) {
		// The helper waits for a data row, then taps the first row with the stock code and, when
		// bin is not null, that bin as well.
		idleUntil(() -> list.getCount() > list.getHeaderViewsCount());
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			StockItemSummary row = (StockItemSummary) list.getItemAtPosition(i);
			if (row.StockCode.equals(stockcode) && (bin == null || bin.equals(row.BinCode))) {
				clickRow(list, i);
				return;
			}
		}
		throw new AssertionError("no row of " + stockcode + " " + bin);
	}

	@Test
	public void jobsStockIsTransferredToTheVanFromTheJobListThatTheStockMenuOpens() {
		setting("IH_JOB_ENABLED", "1");
		setting("ENABLE_MULTIBIN", "1");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_location", 3).putString("pref_location_str", "VAN1").commit();
		// The stock menu's load van button starts the job list. The list is built here from that
		// intent so that openJob can use it.
		StockManagementProductActivity stock = startModule(StockManagementProductActivity.class, "sam", "sam1").get();
		click(stock, R.id.stock_product_selection_button_jobs_load_van);
		select = Robolectric.buildActivity(JobsSelectJobActivity.class, shadowOf(stock).getNextStartedActivity()).setup().get();
		idleUntil(() -> jobsList().getAdapter().getCount() > 1);

		// Opened from this list, IH-2001 starts the multibin transfer screen carrying the job's
		// code.
		NewMultibinStockTransferActivity load = openJob("IH-2001");
		assertEquals("IH-2001", load.getJobCode());
		ListView items = load.findViewById(R.id.multibin_stocktake_select_product_list);
		idleUntil(() -> items.getCount() == 3);
		// Picking WIDGET-10 and then its B-02-01 bin opens the quantity dialog, where 16 is
		// entered.
		tapStock(items, "WIDGET-10", null);
		tapStock(load.findViewById(R.id.multibin_stocktake_bin_list), "WIDGET-10", "B-02-01");
		Dialog qty = dialogWith(R.id.multibin_stock_transfer_qty_edit_qty);
		((EditText) qty.findViewById(R.id.multibin_stock_transfer_qty_edit_qty)).setText("16");
		qty.findViewById(R.id.multibin_stock_transfer_qty_button_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Tab 1 holds the pending items. Adding them opens the transfer dialog, and the transfer
		// finishes the screen.
		load.getActionBar().setSelectedNavigationItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		click(load, R.id.jobs_add_pending_items_button);
		Dialog transfer = dialogWith(R.id.stock_transfer_btn_do_transfer);
		transfer.findViewById(R.id.stock_transfer_btn_do_transfer).performClick();
		idleUntil(load::isFinishing);
		// The van ends with the 16 widgets, and B-02-01 keeps 14, so it held 30 before the
		// transfer.
		assertEquals(16, StockActions.onHand(server.store, "WIDGET-10", 3), 0);
		assertEquals(14, held("WIDGET-10", "B-02-01", null, null), 0);
	}
}
