/*
 * Lists the stock lines held in one bin so the user can recount them, then sends the changed
 * counts back in one adjustment request. onCreate reads the user, title, bin and usage type from
 * the launching intent, builds the list header and requests the bin's stock list. The listener for
 * that request fills mStockItems with NewQty set to -1.0 and binds the adapter. Tapping a row and
 * scanning a barcode both go through doScanClick, which asks the server whether the item is batch
 * or serial tracked, then opens a batch or quantity dialog whose result comes back through
 * updateItemNewQty. Upload sends every line whose NewQtyReason is set, and a successful reply
 * finishes the activity with RESULT_OK; all three requests share mProgressDialog, which also
 * blocks a new request while one is showing.
 */
package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.BarcodeGS1Formatter;
import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.Bin;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockAdjustNewRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockAdjustResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferCheckIfBatchOrSerialTrackedRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferCheckIfBatchOrSerialTrackedResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferStockListRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferStockListResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.WebServiceAPI;

public class BinStocktakeSelectStockActivity extends
		StocktakeSelectStockBaseFragmentActivity {

	/**
	 * Shared HTTP client, fetched again from the application data before each request.
	 */
	private DefaultHttpClient hc;

	/**
	 * Built once in onCreate from the user id and installation id, and wrapped into each request
	 * model.
	 */
	private BaseRequestDataModel mBaseRequestDataModel;

	private ApplicationSettings as = ApplicationSettings.Instance();

	/**
	 * Null until the stock list request succeeds, and replaced wholesale on each success; the
	 * adapter is built over this same list, so edits to its items show in the rows.
	 */
	private ArrayList<StockItemSummary> mStockItems;

	private String mTitle;

	private ListView mStockTransferStockListView;

	/**
	 * Null until the stock list has loaded; getStockItemFromBarcode checks for this before using
	 * it.
	 */
	private BinStocktakeStockListAdapter mAdapter;

	// looks up a scanned barcode in the stock-line list
	protected boolean doScannedData(char[] rawBytes) {
		// The base class gets the scan first; if it consumes the data, no lookup is done here.
		if (super.doScannedData(rawBytes))
			return true;
		String data = CommonUtils.stripLineFeeds(new String(rawBytes)); // raw
																		// scanned
																		// barcode
		if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
			// In 2D mode the formatter gets the unstripped raw string and only the stock code it
			// extracts is looked up; otherwise the whole stripped text is the barcode.
			BarcodeGS1Formatter bcode = ConfigSettingsManager.getInstance()
					.getBarcode2DFormatter();
			bcode.setBarcode(new String(rawBytes));
			getStockItemFromBarcode(bcode.getStockCode());
		} else
			getStockItemFromBarcode(data);
		// Returns true even when nothing matches; the error sound in getStockItemFromBarcode is
		// the only sign of a miss.
		return true;
	}

	private Bin mBin;

	@Override
	public void onBackPressed() {
		// Counted lines live only in mStockItems, so leaving with any line marked changed asks
		// first; "Yes" calls the superclass handler directly so this check is not repeated, and
		// "No" does nothing.
		if (hasChanges()) {
			AlertDialog alertDialog = new AlertDialog.Builder(this)
			// set title and message
					.setTitle("Really go back?")
					.setMessage(
							"If you go back you will lose your changes.  Are you sure you want to go back?")
							.setNegativeButton(android.R.string.no, null).setPositiveButton(
									android.R.string.yes, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											BinStocktakeSelectStockActivity.super.onBackPressed();
										}
									})
									.create();
			alertDialog.show();

		} else {
			super.onBackPressed();
		}
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	public ArrayList<StockItemSummary> getStockItems() {
		return mStockItems;
	}

	private void getStockItemFromBarcode(String barcode) {
		// the stock list may not have been loaded yet
		int index = mAdapter != null ? mAdapter.findItemPosByBarcode(barcode) : -1;
		// A miss from the adapter, or a list that has not loaded, gives -1 and plays the pick
		// error sound instead of opening a dialog.
		if ((index > -1) && (index < mStockItems.size()))
			doScanClick(mStockItems.get(index));
		else
			CommonUtils.getInstance().playSound(getApplicationContext(),
					SoundEnum.PICK_ERROR);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bin_stocktake_stock_list);
		// The extras must carry "user" and "bin"; both are dereferenced below, so a launch without
		// them fails here.
		Bundle bundle = this.getIntent().getExtras();

		this.mUser = (User) bundle.getSerializable("user");
		mTitle = (String) bundle.getSerializable("title");
		mBin = (Bin) bundle.getSerializable("bin");

		setUsageType((ApplicationData.UsageType) bundle.getSerializable("usagetype"));

		setTitle(mTitle);

		TextView txt = (TextView) findViewById(R.id.bin_stocktake_stock_list_txt);

		txt.setText("Below is a list of stock items in bin " + mBin.BinCode);

		this.mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId,
				Installation.id(getApplicationContext()));

		mStockTransferStockListView = (ListView) findViewById(R.id.bin_stocktake_stock_list);

		View hdr = View.inflate(this,
				R.layout.bin_stocktake_stock_list_header, null);
		TextView customHeader = (TextView) hdr
				.findViewById(R.id.bin_stocktake_stock_list_custom_field_hdr);
		String customField = ConfigSettingsManager.getInstance()
				.getStocktakeCustomField();

		// The extra header column appears only when a custom stocktake field name is configured;
		// an empty name hides it.
		if (!customField.equals("")) {
			customHeader.setVisibility(View.VISIBLE);
			customHeader.setText(customField);
		} else {
			customHeader.setVisibility(View.GONE);
		}
		// A header added with addHeaderView(View) has null data, so tapping it yields null from
		// getItemAtPosition, which doScanClick ignores.
		mStockTransferStockListView.addHeaderView(hdr);

		// pressing a stock line will take us to the stock transfer stock item
		// details dialog
		mStockTransferStockListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// getItemAtPosition allows for the header row, so the position needs no
						// adjustment.
						StockItemSummary sis = (StockItemSummary) parent
								.getItemAtPosition(position);

						doScanClick(sis);
					}
				});

		// when the upload button is pressed it will send a stock take request
		// for each changed line of stock in the list
		Button upload = (Button) findViewById(R.id.bin_stocktake_list_button_upload);
		upload.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Only changed lines are sent. If the list has not loaded yet or nothing has
				// changed, an alert is shown instead.
				List<StockItemSummary> changedStockItems = getChangedStockItems(mStockItems);

				// getChangedStockItems returns an empty list rather than null when the list has
				// not loaded, so this falls through to the alert.
				if (changedStockItems != null && changedStockItems.size() > 0)

					sendUpdate(changedStockItems);
				else
					showAlert("No items found that require an update.");

			}
		});

		// Requested last, after the list view and header exist, because the response listener
		// binds the adapter to that view.
		getStockTransferStockList();

	}

	private void doScanClick(StockItemSummary sis) {

		if (sis != null) {
			// Both tracking flags are set together after one successful server check, so later
			// taps reuse the cached IsBatchTracked and Batches instead of asking again;
			// serial-tracked items go to the quantity dialog.
			if (sis.BatchTrackingChecked || sis.SerialTrackingChecked) {
				if (sis.IsBatchTracked)
					openBatchSelectDialog(sis, sis.Batches);
				else
					openStockQtyDialog(sis);
			} else
				checkIfBatchOrSerialTracked(sis);
		}
	}

	/**
	 * Returns all stock items that have changes
	 */
	public List<StockItemSummary> getChangedStockItems(
			List<StockItemSummary> stockItems) {
		List<StockItemSummary> changedStockItems = new ArrayList<StockItemSummary>();

		if (stockItems != null)
			for (StockItemSummary sis : stockItems) {
				// A line counts as changed once a reason has been set, even if its new quantity
				// equals the old one.
				if (sis.NewQtyReason != null)
					changedStockItems.add(sis);
			}

		return changedStockItems;
	}

	/**
	 * Returns true if any stock items have changes otherwise false
	 */
	public boolean hasChanges() {
		return getChangedStockItems(mStockItems).size() > 0;
	}

	protected void openBatchSelectDialog(StockItemSummary sis,
			List<Batch> batches) {

		mBatchSelectDialog = new BinStocktakeBatchSelectDialog();
		mBatchSelectDialog.setParent(this);

		// Storing the flag and batches on the summary lets doScanClick open this dialog directly
		// next time.
		sis.IsBatchTracked = true;
		sis.Batches = batches;

		mBatchSelectDialog.setSummary(sis);

		mBatchSelectDialog.setUsageType(getUsageType());

		mBatchSelectDialog.show(getSupportFragmentManager(),
				"batchDetailsFragment");

	}

	protected void openStockQtyDialog(StockItemSummary sis) {
		stockItemDetailsFragment = new BinStocktakeStockItemDetailsDialog();

		stockItemDetailsFragment.setStockItemSummary(sis);
		// The dialog gets the current quantity separately so it can compare against it.
		stockItemDetailsFragment.setOriginalQty(sis.Qty);
		stockItemDetailsFragment.setParent(this);
		stockItemDetailsFragment.show(getSupportFragmentManager(),
				"stockItemDetailsDialog");
	}

	protected boolean getDirectUpdate() {
		// Returns false, so edits on this screen are kept in the list and sent together by the
		// upload button.
		return false;
	}

	public void sendDirectUpdate(StockItemSummary item) {

	}

	public void updateItemNewQty(StockItemSummary item, Batch selectedBatch) {
		// Matches by StockCode only and updates the first match. A batch is applied only when the
		// line already has a batch list; for example, with batches A and B and selected batch C, C
		// is appended, while a selected A just gets its NewQuantity copied.
		for (StockItemSummary sis : mStockItems) {
			if (sis.StockCode.equals(item.StockCode)) {
				sis.NewQty = item.NewQty;
				sis.NewQtyReason = item.NewQtyReason;

				boolean batchFound = false;
				if ((sis.Batches != null) && (selectedBatch != null)) {
					for (Batch batch : sis.Batches)
						if (batch.BatchCode.equals(selectedBatch.BatchCode)) {
							batch.NewQuantity = selectedBatch.NewQuantity;
							batchFound = true;
							break;
						}
					if (!batchFound) // did not find batch in list, add it
						sis.Batches.add(selectedBatch);
				}

				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Carries the tapped summary so the server's answer is applied to that row.
	 */
	public class CheckIfBatchOrSerialTrackedRequestResponseListener implements
			NetworkComm.TaskResponseListener {
		private StockItemSummary summary;

		public CheckIfBatchOrSerialTrackedRequestResponseListener(
				StockItemSummary s) {
			summary = s;
		}

		@Override
		public void onTaskResponse(int taskId, String response,
				Object successDataObject) {
			StockTransferCheckIfBatchOrSerialTrackedResponseDataModel result = null;

			// A parse failure is swallowed and leaves result null, which is reported the same way
			// as a missing connection.
			try {
				result = gson
						.fromJson(
								response,
								StockTransferCheckIfBatchOrSerialTrackedResponseDataModel.class);
			} catch (Exception e) {

			}
			// Dismissed before branching so the busy guard no longer blocks requests made from the
			// dialogs opened below.
			mProgressDialog.dismiss();
			if (result != null) {
				if (result.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {

					summary.BatchTrackingChecked = true;
					summary.SerialTrackingChecked = true;

					// If the server reports both batch and serial tracking, the batch dialog wins.
					if (result.IsBatchTracked)
						openBatchSelectDialog(summary, result.BatchesInBin);
					else if (result.IsSerialTracked) {
						summary.IsSerialTracked = true;
						summary.SerialCodes = result.SerialNumbersInBin;
						openStockQtyDialog(summary);
					} else
						openStockQtyDialog(summary);

				}

				else
					showAlert(result.StatusMessage);
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}

	}

	public void checkIfBatchOrSerialTracked(StockItemSummary summary) {
		// While another request's progress dialog is showing, the tap or scan is silently ignored.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;

		mProgressDialog = ProgressDialog.show(this, "Please wait...",
				"Loading data ...", true);

		// Identifies the item by stock code, the configured location id and the bin's SeqNo.
		StockTransferCheckIfBatchOrSerialTrackedRequestDataModel model = new StockTransferCheckIfBatchOrSerialTrackedRequestDataModel(
				mBaseRequestDataModel, summary.StockCode, ApplicationSettings.Instance()
						.getLocationId(this), mBin.SeqNo);
		String json = gson.toJson(model);
		hc = ((ScannerSettingsApplication) getApplicationContext())
				.getAppData().getHTTPClient();
		BasicHttpContext localContext = new BasicHttpContext();

		String url = ApplicationSettings.Instance().getServerString()
				+ "RequestStockTransferCheckIfBatchOrSerialTracked/";
		NetworkComm.TaskResponseListener listener = new CheckIfBatchOrSerialTrackedRequestResponseListener(
				summary);
		new NetworkComm(hc, localContext, listener, 0, json, url, "")
				.startWithTimeLimit(ConfigSettingsManager.getInstance()
						.getServerResponseTimeout());
	}

	public class StockTransferStockListRequestResponseListener implements
			NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int taskId, String response,
				Object successDataObject) {

			StockTransferStockListResponseDataModel result = null;

			try {
				result = gson.fromJson(response,
						StockTransferStockListResponseDataModel.class);
			} catch (Exception e) {

			}
			mProgressDialog.dismiss();
			if (result != null) {
				if (result.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					// Each success builds a fresh list; -1.0 marks a line as not yet counted, the
					// same value the quantity dialog treats as no quantity entered.
					mStockItems = new ArrayList<StockItemSummary>();

					if (result.StockItems != null) {
						for (StockItemSummary item : result.StockItems) {
							item.NewQty = -1.0;
							mStockItems.add(item);
						}

					}
					// A new adapter replaces any earlier one, so a reload drops edits made to the
					// old list.
					if (mStockTransferStockListView != null) {
						mAdapter = new BinStocktakeStockListAdapter(
								BinStocktakeSelectStockActivity.this,
								R.layout.bin_stocktake_stock_list_item,
								mStockItems);
						mStockTransferStockListView.setAdapter(mAdapter);
					}
				} else
					showAlert(result.StatusMessage);
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	public void getStockTransferStockList() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;

		mProgressDialog = ProgressDialog.show(this, "Please wait...",
				"Fetching stock ...", true);

		// Only the bin SeqNo and location id identify the request; the remaining arguments are
		// passed as -1, null or false.
		StockTransferStockListRequestDataModel model = new StockTransferStockListRequestDataModel(
				mBaseRequestDataModel, mBin.SeqNo, -1, null, false, as
						.getLocationId(this), null);
		String json = gson.toJson(model);
		hc = ((ScannerSettingsApplication) getApplicationContext())
				.getAppData().getHTTPClient();
		BasicHttpContext localContext = new BasicHttpContext();

		String url = ApplicationSettings.Instance().getServerString()
				+ "RequestStockTransferStockList/";
		NetworkComm.TaskResponseListener listener = new StockTransferStockListRequestResponseListener();
		new NetworkComm(hc, localContext, listener, 0, json, url, "")
				.startWithTimeLimit(ConfigSettingsManager.getInstance()
						.getServerResponseTimeout());
	}

	public class StockAdjustRequestResponseListener implements
			NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int taskId, String response,
				Object successDataObject) {
			StockAdjustResponseDataModel result = null;

			try {
				result = gson.fromJson(response,
						StockAdjustResponseDataModel.class);
			} catch (Exception e) {

			}
			mProgressDialog.dismiss();
			if (result != null) {
				// Status SUCCESS means the request was handled; Success then tells whether the
				// adjustment itself was applied.
				if (result.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {

					if (result.Success) {
						showAlert("Success!");
						Intent returnIntent = new Intent();
						// RESULT_OK tells the calling screen the upload went through before this
						// one closes.
						BinStocktakeSelectStockActivity.this.setResult(
								RESULT_OK, returnIntent);
						BinStocktakeSelectStockActivity.this.finish();
					} else {
						showAlert("Error syncing device with database");
					}
				} else
					showAlert(result.StatusMessage);
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	public void sendUpdate(List<StockItemSummary> stockList) {
		// Same busy guard as the other requests, so a second press while sending does nothing.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;

		mProgressDialog = ProgressDialog.show(this, "Please wait...",
				"Sending update...", true);

		WebServiceAPI wsAPI = new WebServiceAPI(mUser, gson);

		// All changed lines go in a single request tagged as a bin stocktake.
		wsAPI.RequestStockAdjustNew(StockAdjustNewRequestDataModel.MultiBinUpdateExoType.BinStocktake,
				stockList, new StockAdjustRequestResponseListener());

	}

}
