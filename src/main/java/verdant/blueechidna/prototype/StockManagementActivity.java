/*
 * Loads a stock item's columns from the web service, lists them under their sections, lets the
 * user change editable rows in a dialog by typing or scanning, and saves the changed columns back.
 * mItems is the shared state: populateList fills it from the details reply, OnValueChanged writes
 * NewDataValue into the row being edited, and getUpdates compares each row's old and new values to
 * build the change list. Save stays disabled until the details load succeeds. A showing progress
 * dialog blocks a second request from starting. Back and Cancel close at once when nothing changed
 * and ask first otherwise.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

import verdant.blueechidna.prototype.DataModels.StockManagementColumn;
import verdant.blueechidna.prototype.DataModels.StockManagementDetailsDataModel;
import verdant.blueechidna.prototype.DataModels.StockManagementSection;
import verdant.blueechidna.prototype.DataModels.StockManagementUpdateDataModel;
import verdant.blueechidna.prototype.DataModels.StockManagementViewItem;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.WebServiceAPI;
import verdant.blueechidna.prototype.Views.ConfirmDialogFragment;
import verdant.blueechidna.prototype.Views.StockManagementEditDialog;

/**
 * Edits the master data columns (barcodes among them) of the stock item in the "stockcode" extra.
 * Save sends the changed columns, even none, and returns RESULT_OK with them in "ColumnDataList".
 */
public class StockManagementActivity extends BaseScanningFragmentActivity
		implements StockManagementEditDialog.StockManagementEditDialogListener {

	/**
	 * Stock code from the launching intent; it is used in the title and in both web requests.
	 */
	private String mStockcode;
	private WebServiceAPI mWebService;
	private ArrayList<StockManagementViewItem> mItems = new ArrayList<StockManagementViewItem>();
	private StockManagementAdapter mAdapter;
	private Button mSaveButton;
	/**
	 * The row the open edit dialog writes into; editItem sets it and OnValueChanged reads it.
	 */
	private StockManagementViewItem mEditItem;
	/**
	 * Kept so that scans can be routed into the dialog while it is on screen.
	 */
	private StockManagementEditDialog mEditDialog;
	/**
	 * Snapshot of the changes sent by the last save, handed back in the result intent once that
	 * save succeeds.
	 */
	private ArrayList<StockManagementUpdateDataModel> mUpdates;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_management);

		mStockcode = getIntent().getStringExtra("stockcode");
		setTitle(((ScannerSettingsApplication) getApplicationContext()).getAppData().getTitleStr()
				+ " -STOCK MANAGEMENT- " + mStockcode);
		mWebService = new WebServiceAPI(mUser, gson);

		ListView listView = (ListView) findViewById(R.id.stock_management_list);
		mAdapter = new StockManagementAdapter(this, R.layout.stock_management_list_item, mItems);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StockManagementViewItem item = (StockManagementViewItem) parent.getItemAtPosition(position);
				// Section headers and read-only columns ignore taps; the null check guards
				// positions with no item.
				if (item != null && !item.IsSection && item.CanEdit)
					editItem(item);
			}
		});

		mSaveButton = (Button) findViewById(R.id.stock_management_save_button);
		// Disabled until the details reply succeeds, so a save cannot be sent while the list is
		// still empty.
		mSaveButton.setEnabled(false);
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveChanges();
			}
		});

		Button cancelButton = (Button) findViewById(R.id.stock_management_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelEdits();
			}
		});

		getStockManagementDetails();
	}

	@Override
	public void onBackPressed() {
		cancelEdits();
	}

	@Override
	protected boolean doScannedData(char[] scanData) {
		// Scans are used only while the edit dialog is showing; at other times the scanned data is
		// ignored.
		if (mEditDialog != null && mEditDialog.getDialog() != null && mEditDialog.getDialog().isShowing()) {
			// Line feeds are stripped from the scanned text before it reaches the dialog.
			mEditDialog.setValueFromBarcode(CommonUtils.stripLineFeeds(new String(scanData)));
		}
		return true;
	}

	private void editItem(StockManagementViewItem item) {
		mEditItem = item;
		mEditDialog = StockManagementEditDialog.newInstance(this, item);
		mEditDialog.show(getSupportFragmentManager(), "stockManagementEditDialog");
	}

	@Override
	public void OnValueChanged(String newValue) {
		if (mEditItem != null) {
			// Only the view row changes here; nothing goes to the server until Save, and
			// OldDataValue is kept for the comparison.
			mEditItem.NewDataValue = newValue;
			mAdapter.notifyDataSetChanged();
		}
	}

	private boolean isChanged(StockManagementViewItem item) {
		// defaultString makes null and empty compare equal. Example: old null and new "" is no
		// change; old "A" and new "" is one update.
		return !item.IsSection
				&& !StringUtils.defaultString(item.OldDataValue).equals(StringUtils.defaultString(item.NewDataValue));
	}

	private ArrayList<StockManagementUpdateDataModel> getUpdates() {
		ArrayList<StockManagementUpdateDataModel> updates = new ArrayList<StockManagementUpdateDataModel>();
		for (StockManagementViewItem item : mItems) {
			if (isChanged(item)) {
				StockManagementUpdateDataModel update = new StockManagementUpdateDataModel();
				update.ColumnName = item.ColumnName;
				update.ColumnType = item.ColumnType;
				update.OldDataValue = item.OldDataValue;
				update.NewDataValue = item.NewDataValue;
				updates.add(update);
			}
		}
		return updates;
	}

	private void cancelEdits() {
		// With no changes there is nothing to lose, so the screen closes without asking.
		if (getUpdates().isEmpty()) {
			finish();
			return;
		}
		// If the user declines, the edits stay in mItems and editing can go on.
		confirmFragment = ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_CANCEL_STOCK_MANAGEMENT_EDITS,
				"Discard the changes made to this stock item?");
		confirmFragment.show(getSupportFragmentManager(), "dialog");
	}

	@Override
	protected void doConfirmCancelStockManagementEdits() {
		finish();
	}

	private void getStockManagementDetails() {
		// A showing progress dialog means a request is already running, so no second one is
		// started.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;
		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching stock item details ...", true);
		mWebService.RequestStockManagementDetails(mStockcode, new StockManagementDetailsResponseListener());
	}

	private void saveChanges() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;
		// Built now rather than when the reply arrives, so the result intent returns exactly the
		// values that were sent.
		mUpdates = getUpdates();
		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Saving stock item changes ...", true);
		mWebService.RequestStockManagementSaveChanges(mStockcode, mUpdates, new StockManagementSaveChangesResponseListener());
	}

	/**
	 * One row per section (by SEQNO) followed by its columns (by SEQNO); columns of no known section
	 * come last.
	 */
	private void populateList(StockManagementDetailsDataModel details) {
		// Clearing first makes a repeated load replace the list instead of appending to it.
		mItems.clear();
		ArrayList<StockManagementColumn> columns = new ArrayList<StockManagementColumn>();
		// A null list in the reply is treated as empty, so the screen shows fewer rows instead of
		// failing on null.
		if (details.mColumns != null)
			columns.addAll(details.mColumns);
		// The sort works on the copies, so the reply's own lists keep their order.
		Collections.sort(columns, new Comparator<StockManagementColumn>() {
			@Override
			public int compare(StockManagementColumn a, StockManagementColumn b) {
				return Integer.compare(a.SEQNO, b.SEQNO);
			}
		});
		ArrayList<StockManagementSection> sections = new ArrayList<StockManagementSection>();
		if (details.mSections != null)
			sections.addAll(details.mSections);
		Collections.sort(sections, new Comparator<StockManagementSection>() {
			@Override
			public int compare(StockManagementSection a, StockManagementSection b) {
				return Integer.compare(a.SEQNO, b.SEQNO);
			}
		});

		for (StockManagementSection section : sections) {
			// A header row takes the section name and blanks for every column field, with editing
			// turned off.
			mItems.add(new StockManagementViewItem(StringUtils.defaultString(section.SECTION), section.SEQNO,
					"", "", "", 0, "", false));
			// Every section scans all columns, and columns keep their SEQNO order inside it.
			// Example: sections 1 and 2 with columns whose SECTION_SEQNO is 2, 1, 2 give header 1
			// and its one column, then header 2 and its two columns.
			for (StockManagementColumn column : columns) {
				if (column.SECTION_SEQNO == section.SEQNO)
					mItems.add(toViewItem(column));
			}
		}
		for (StockManagementColumn column : columns) {
			boolean inSection = false;
			// ORs the match over every section; a column is left out of the trailing group if it
			// matches any of them.
			for (StockManagementSection section : sections)
				inSection |= (column.SECTION_SEQNO == section.SEQNO);
			if (!inSection)
				mItems.add(toViewItem(column));
		}
		mAdapter.notifyDataSetChanged();
	}

	private StockManagementViewItem toViewItem(StockManagementColumn column) {
		return new StockManagementViewItem("", column.SECTION_SEQNO, column.DISPLAY_NAME, column.COLUMN_NAME,
				column.DATA_VALUE, column.COLUMN_WIDTH, column.COLUMN_TYPE, column.CAN_EDIT);
	}

	/**
	 * The reply carries the status fields and the StockManagementDetailsDataModel lists side by side.
	 */
	public class StockManagementDetailsResponseListener implements NetworkComm.TaskResponseListener {
		@Override
		public void onTaskResponse(int responseId, String response, Object state) {
			// Both parses read the same JSON text; if either one throws, its variable stays null
			// and the connection error is shown.
			BaseResponseDataModel result = null;
			StockManagementDetailsDataModel details = null;
			try {
				result = gson.fromJson(response, BaseResponseDataModel.class);
				details = gson.fromJson(response, StockManagementDetailsDataModel.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Dismissed before the result checks, so every outcome clears the progress dialog.
			mProgressDialog.dismiss();

			if (result == null || details == null) {
				showAlert(connError);
			} else if (result.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
				populateList(details);
				// The only place Save is enabled, so an update list is never built before a
				// successful load.
				mSaveButton.setEnabled(true);
			} else {
				// On a failure status the server's message is shown, and the list and Save stay as
				// they were.
				showAlert(result.StatusMessage);
			}
		}
	}

	public class StockManagementSaveChangesResponseListener implements NetworkComm.TaskResponseListener {
		@Override
		public void onTaskResponse(int responseId, String response, Object state) {
			BaseResponseDataModel result = null;
			try {
				result = gson.fromJson(response, BaseResponseDataModel.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mProgressDialog.dismiss();

			// A reply that cannot be parsed leaves result null and is reported as a connection
			// error.
			if (result == null) {
				showAlert(connError);
			} else if (result.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
				showSuccess("Stock item changes saved");
				Intent data = new Intent();
				// Returns the list captured when Save was pressed rather than rebuilding it from
				// mItems.
				data.putExtra("ColumnDataList", mUpdates);
				setResult(RESULT_OK, data);
				// The screen closes only on success; on failure it stays open with the edits kept,
				// so the user can save again.
				finish();
			} else {
				showAlert(result.StatusMessage);
			}
		}
	}
}
