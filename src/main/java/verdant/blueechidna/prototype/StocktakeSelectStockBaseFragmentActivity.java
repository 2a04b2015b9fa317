/*
 * Base activity for stocktake screens where stock items are selected, routing scans to one of
 * three dialogs and opening either a batch selection dialog or a quantity dialog for an item. An
 * item whose tracking has not been checked goes through checkIfBatchOrSerialTracked, which posts a
 * JSON request. Its response listener marks the item as checked, stores any serial data and opens
 * the matching dialog, so later stock adjusts of that item skip the request. Updated items collect
 * in mUpdatedStockItems under one of two rules: replace any entry with the same stock code, or add
 * only when no entry has the same stock code and bin. Subclasses decide whether updates are sent
 * directly and how new quantities are applied.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.BarcodeGS1Formatter;
import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferCheckIfBatchOrSerialTrackedRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferCheckIfBatchOrSerialTrackedResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public abstract class StocktakeSelectStockBaseFragmentActivity extends
		StocktakeBaseFragmentActivity {


	protected static final int OTHER_BIN_ACTIVITY_REQUEST_CODE = 777;

	protected BinStocktakeBatchSelectDialog mBatchSelectDialog = null;
	protected BinStocktakeBatchUpdateDialog mBatchUpdateDialog = null;

	protected ArrayList<StockItemSummary> mUpdatedStockItems = new ArrayList<>();
	protected BinStocktakeStockItemDetailsDialog stockItemDetailsFragment = null;
	protected boolean scanningStarted = false;

    protected DefaultHttpClient hc;
    private BaseRequestDataModel mBaseRequestDataModel;
    private ApplicationData.UsageType mUsageType;
	private ApplicationSettings as = ApplicationSettings.Instance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras holding a serializable User under "user"; without
		// extras this line throws.
		this.mUser = (User) this.getIntent().getExtras()
				.getSerializable("user");

		// Built once per activity from the user id and the installation id of this device.
		this.mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId,
				Installation.id(this.getApplicationContext()));
	}


	@Override
	protected boolean doScannedData(char[] mScannedData) {

		// Captured before any 2D extraction, so the batch select branch can still parse the full
		// barcode.
		String scannedBarcode = new String(mScannedData);
		// If the app is configured to accept 2D barcodes, extract the item code from the found pattern.
		if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {

			BarcodeGS1Formatter b = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
			b.setBarcode(new String(mScannedData));
			String productInfo = b.getProductInfoFromBarcode();
			if (productInfo != null)
				mScannedData = productInfo.toCharArray();
		}
		
		String input = CommonUtils.stripLineFeeds(new String(mScannedData));

			// The order of checks sets the priority: quantity dialog, then batch update dialog,
			// then batch select dialog. False means no dialog took the scan.
			if (stockItemDetailsFragment != null && stockItemDetailsFragment.getDialog() != null
				&& stockItemDetailsFragment.getDialog().isShowing()) {
			this.stockItemDetailsFragment.doScannedData(getApplicationContext(), input);

			return true;
		} else if (mBatchUpdateDialog != null && mBatchUpdateDialog.getDialog() != null
				&& mBatchUpdateDialog.getDialog().isShowing()) {
			this.mBatchUpdateDialog.doScannedData(getApplicationContext(), input);
			
			return true;
		} else if (mBatchSelectDialog != null  && mBatchSelectDialog.getDialog() != null && mBatchSelectDialog.getDialog().isShowing()) {
			// With 2D enabled, the batch code is read by the formatter rather than taken from the
			// stripped input. The full scanned barcode is used here, as mScannedData may already
			// hold only the product info if the earlier extraction found any.
			if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {

				BarcodeGS1Formatter b = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
				b.setBarcode(scannedBarcode);
				this.mBatchSelectDialog.doScanBatch(b.getBatchCode());

			} else {
				this.mBatchSelectDialog.doScanBatch(input);
			}

			return true;
		}

		else {
			return false;
		}
	}

	/**
	 * Matches are collected first and removed after the loop, because removing from an ArrayList
	 * inside a for-each throws ConcurrentModificationException. For example, if the list holds A
	 * in bin 1 and A in bin 2, adding A in bin 3 leaves a single A entry, the new one, at the end.
	 */
	void addUpdatedItemToListAndReplaceDuplicates(
			StockItemSummary updatedStockItemSummary) {

		ArrayList<StockItemSummary> dups = new ArrayList<>();
		// Go through whole mUpdatedStockItems array list and find items with
		// the
		// same stock code and remove them.
		for (StockItemSummary s : mUpdatedStockItems) {
			if (s.StockCode.equals(updatedStockItemSummary.StockCode)) {
				dups.add(s);
			}
		}

		mUpdatedStockItems.removeAll(dups);
		mUpdatedStockItems.add(updatedStockItemSummary);
	}


	/**
	 * Unlike the method above, an existing match is kept and the new summary is dropped. With A in
	 * bin B1 present, adding another A in B1 changes nothing, while A in B2 is appended.
	 */
	void addUpdatedItemToListByBinAndReplaceDuplicates(
			StockItemSummary updatedStockItemSummary) {

		boolean found = false;
		// Go through whole mUpdatedStockItems array list and find items with
		// the same stock code and bin code
		for (StockItemSummary s : mUpdatedStockItems) {
			if (s.StockCode.equals(updatedStockItemSummary.StockCode)
					&& s.BinCode.equals(updatedStockItemSummary.BinCode)) {
				found = true;
			}
		}

		if (!found) {
			mUpdatedStockItems.add(updatedStockItemSummary);
		}

	}

	public ArrayList<StockItemSummary> getUpdatedItems() {
		return this.mUpdatedStockItems;
	}

	public ApplicationData.UsageType getUsageType() {
		return this.mUsageType;
	}

	public void setUsageType(ApplicationData.UsageType usageType) {
		this.mUsageType = usageType;
	}

	private void doIncorrectBarcode() {
		showAlert("That is not the correct barcode for this item.");
		CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);
	}


	/**
	 * A null item is ignored. Once either tracking flag is set, the dialog is chosen from the
	 * cached IsBatchTracked flag without a server call; otherwise the server is asked first and
	 * its listener opens the dialog. Serial-tracked items use the quantity dialog.
	 */
	protected void handleStockAdjust(StockItemSummary item, BaseRequestDataModel baseRequestDataModel) {
		if (item != null) {
			if (item.BatchTrackingChecked || item.SerialTrackingChecked)  {

				if(item.IsBatchTracked) {
					this.openBatchSelectDialog(item, item.Batches, getUsageType());
				} else {
					this.openStockQtyDialog(item);
				}

			} else {
				this.checkIfBatchOrSerialTracked(item, baseRequestDataModel);
			}
		}
	}

	/**
	 * Writes the tracked flag and the batches back onto the item so a later handleStockAdjust can
	 * reopen this dialog from cached data. Each call creates a new dialog and stores it in
	 * mBatchSelectDialog, which is the instance doScannedData checks.
	 */
	protected void openBatchSelectDialog(StockItemSummary item, List<Batch> batchesInBin, ApplicationData.UsageType usageType) {

		this.mBatchSelectDialog = new BinStocktakeBatchSelectDialog();
		this.mBatchSelectDialog.setParent(this);
		item.IsBatchTracked = true;
		item.Batches = batchesInBin;
		this.mBatchSelectDialog.setSummary(item);
		this.mBatchSelectDialog.setDirectUpdate(this.getDirectUpdate());
		mBatchSelectDialog.setDisplayLastStocktake(ConfigSettingsManager.getInstance().getEnableMultibin());
		this.mBatchSelectDialog.setUsageType(usageType);


		this.mBatchSelectDialog.show(getSupportFragmentManager(), "batchDetailsFragment");

	}

	protected void openStockQtyDialog(StockItemSummary summary) {

		this.stockItemDetailsFragment = new BinStocktakeStockItemDetailsDialog();
		this.stockItemDetailsFragment.setStockItemSummary(summary);
		// The starting Qty is passed separately, so the dialog keeps the value it opened with
		// while the summary is edited.
		this.stockItemDetailsFragment.setOriginalQty(summary.Qty);
		this.stockItemDetailsFragment.setParent(this);
		this.stockItemDetailsFragment.setDirectUpdate(this.getDirectUpdate());

		// Only for system stocktakes is the dialog told to allow the same value; other usage types
		// keep the dialog's default.
		if(this.getUsageType() == ApplicationData.UsageType.SystemStocktake)
			this.stockItemDetailsFragment.setSameValueIsAllowed(true);

		this.stockItemDetailsFragment.show(this.getSupportFragmentManager(),
				"stockItemDetailsDialog");
	}

	public void checkIfBatchOrSerialTracked(StockItemSummary item, BaseRequestDataModel baseRequestDataModel) {
		// A showing progress dialog means a request is already in flight, so a second call returns
		// at once instead of sending another.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;
		mProgressDialog = ProgressDialog.show(this, "Please wait...",
				"Loading data ...", true);

		String strDataIn = "";

		// Check whether the item is serial and/or batch tracked.
		StockTransferCheckIfBatchOrSerialTrackedRequestDataModel requestDataModel = new StockTransferCheckIfBatchOrSerialTrackedRequestDataModel(baseRequestDataModel, item.StockCode, ApplicationSettings.Instance().getLocationId(this), item.Bin.SeqNo);

		strDataIn = gson.toJson(requestDataModel);
		ScannerSettingsApplication scannerApp = (ScannerSettingsApplication) this
				.getApplicationContext();
		ApplicationData appData = scannerApp.getAppData();
		hc = appData.getHTTPClient();

		BasicHttpContext hci = new BasicHttpContext();
		String url = ApplicationSettings.Instance().getServerString() + "RequestStockTransferCheckIfBatchOrSerialTracked/";
		NetworkComm.TaskResponseListener listener = new CheckIfBatchOrSerialTrackedRequestResponseListener(item);
		// The reply goes to the listener, which also dismisses the progress dialog. The wait is
		// limited by the configured server response timeout.
		NetworkComm communication = new NetworkComm(hc, hci, listener, 0,
				strDataIn, url, "");
		communication
				.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}

	/**
	 * Holds the summary the request was made for, so the response updates that same object, which
	 * the caller may still be holding.
	 */
	public class CheckIfBatchOrSerialTrackedRequestResponseListener implements NetworkComm.TaskResponseListener {

		private StockItemSummary summary;

		public CheckIfBatchOrSerialTrackedRequestResponseListener(StockItemSummary si) {
			this.summary = si;
		}

		@Override
		public void onTaskResponse(int responseCode, String responseData, Object dataPackage) {
			StockTransferCheckIfBatchOrSerialTrackedResponseDataModel GetOrderLineDataResults;
			try {
				// Any parse failure becomes null, which is reported below as a connection problem.
				GetOrderLineDataResults = gson.fromJson(responseData,
						StockTransferCheckIfBatchOrSerialTrackedResponseDataModel.class);
			} catch (Exception ex ) {
				GetOrderLineDataResults = null;
			}

			// Dismissed before any branch, so the busy guard in checkIfBatchOrSerialTracked is
			// cleared even when the request fails.
			mProgressDialog.dismiss();

			if (GetOrderLineDataResults != null) {

				if (GetOrderLineDataResults.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					// If the item has batches or not is worked out ONLY when this is called!
					this.summary.BatchTrackingChecked = true;
					this.summary.SerialTrackingChecked = true;

					// Batch tracking wins when both flags are set. A serial-tracked item gets its
					// serial numbers and tracking type stored before the quantity dialog opens.
					if (GetOrderLineDataResults.IsBatchTracked) {
						openBatchSelectDialog(this.summary, GetOrderLineDataResults.BatchesInBin, getUsageType());
					} else if (GetOrderLineDataResults.IsSerialTracked) {
						this.summary.IsSerialTracked = true;
						this.summary.SerialCodes = GetOrderLineDataResults.SerialNumbersInBin;
						this.summary.setSerialTrackingType(GetOrderLineDataResults.SerialTrackingType);
						openStockQtyDialog(this.summary);
					} else {
						openStockQtyDialog(this.summary);
					}
				} else {
					// On a non-success status the server's message is shown and the tracking flags
					// stay unset, so the next stock adjust asks the server again.
					showAlert(GetOrderLineDataResults.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	protected void refreshDisplay() {
		// Override if required.
	}



	/**
	 * This value is handed to every dialog opened here through setDirectUpdate.
	 */
	protected abstract boolean getDirectUpdate();

	protected abstract void sendDirectUpdate(StockItemSummary item);

	protected abstract void updateItemNewQty(StockItemSummary item,
											 Batch batch);

	@Override
	public void handleStockImage(StockImageResponseDataModel response) {
		// Only the quantity and batch update dialogs receive images; the batch select dialog is
		// not considered, and the quantity dialog is preferred.
		if (!response.NoImage) {
			if (stockItemDetailsFragment != null
					&& stockItemDetailsFragment.getDialog() != null
					&& stockItemDetailsFragment.getDialog().isShowing()) {

				stockItemDetailsFragment.getStockItemSummary().setPictureBase64(response.Base64Image);
				stockItemDetailsFragment.getStockImageView().setImageBitmap(
						CommonUtils.stringToBitMap(stockItemDetailsFragment
								.getStockItemSummary().getPictureBase64()));

			} else if (mBatchUpdateDialog != null && mBatchUpdateDialog.getDialog() != null
					&& mBatchUpdateDialog.getDialog().isShowing()) {
				mBatchUpdateDialog.getStockItemSummary().setPictureBase64(response.Base64Image);
				mBatchUpdateDialog.getStockImageView().setImageBitmap(
						CommonUtils.stringToBitMap(mBatchUpdateDialog.getStockItemSummary().getPictureBase64()));

			}
		}

	}

	public void setBatchUpdateDialog(BinStocktakeBatchUpdateDialog batchUpdateDialog) {
		this.mBatchUpdateDialog = batchUpdateDialog;
	}

	public void setSyncedWithExo(boolean b) {
		// Override if required.
	}
}
