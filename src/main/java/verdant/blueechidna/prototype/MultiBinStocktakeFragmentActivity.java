/*
 * Base screen for multi-bin stocktakes. It turns barcode scans into quantity increments in the
 * open stock item dialog, and it decides whether a stock adjustment opens a batch selection dialog
 * or a quantity dialog. When an item's tracking is unknown, handleStockAdjust posts a server
 * request; the listener records the result on the item and opens the right dialog. Scan handling,
 * the image listener and the dialog openers all share the dialog fields. onCreate must run first,
 * because it builds the request model that getStockImage uses; updateItemNewQty and sendUpdate
 * only log errors here.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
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
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferCheckIfBatchOrSerialTrackedRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferCheckIfBatchOrSerialTrackedResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class MultiBinStocktakeFragmentActivity extends
		BaseScanningFragmentActivity {

	protected static final int OTHER_BIN_ACTIVITY_REQUEST_CODE = 777;

	/**
	 * Reassigned from the application's shared client each time a request is sent, by either
	 * checkIfBatchOrSerialTracked or getStockImage.
	 */
	protected DefaultHttpClient hc;

	/**
	 * Built once in onCreate from the user's id and the installation id, then reused for every
	 * image request.
	 */
	private BaseRequestDataModel mBaseRequestDataModel;

	protected BinStocktakeBatchSelectDialog 					mBatchSelectDialog = null;
	protected BinStocktakeBatchUpdateDialog 					mBatchUpdateDialog = null;
	/**
	 * Items edited in this session; the two add methods dedupe differently, by stock code alone or
	 * by stock code plus bin.
	 */
	protected ArrayList<StockItemSummary>           			mUpdatedStockItems = new ArrayList<StockItemSummary>();
	/**
	 * The open quantity dialog; scans are applied only while this is non-null and holds a dialog.
	 */
	protected BinStocktakeStockItemDetailsDialog 				stockItemDetailsFragment = null;
    protected ApplicationData.UsageType                         usageType;

    private ApplicationSettings as = ApplicationSettings.Instance();

	/**
	 * Becomes true when the first scan replaces an untouched edited quantity; from then on, each
	 * scan adds to the current value.
	 */
	protected boolean scanningStarted = false;

    /**
     * Lets callers clear the flag, so the next matching scan again restarts counting from zero.
     */
    public void setScanningStarted(boolean started) {
        this.scanningStarted = started;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		// Expects the launching intent to carry a serialized User under "user"; without extras,
		// getExtras() returns null and this line throws.
		mUser = (User)getIntent().getExtras().getSerializable("user");

		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));

	}
	
	
	@Override
	protected void doScannedData(char[] data) {		
		if (data != null && data.length > 0)
		{
            // Scans arriving while no quantity dialog is open are dropped silently, with no error
            // sound.
            if ( stockItemDetailsFragment == null || stockItemDetailsFragment.getDialog() == null)
            {
                return;
            }

            // With 2D barcodes enabled, the GS1 formatter extracts the product portion; if it
            // yields null, the raw scan is used unchanged.
            if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
                BarcodeGS1Formatter formatter = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
                formatter.setBarcode(new String(data));
                String productData = formatter.getProductInfoFromBarcode();
                if (productData != null) {
                    data = productData.toCharArray();
                }
            }
				
			// Retrieve the current StockItem
			StockItemSummary item = stockItemDetailsFragment.getStockItemSummary();
			String barcode = new String(data);
			// Stripping line feeds keeps scanner terminators from breaking the match in isBarcode.
			barcode = CommonUtils.stripLineFeeds(barcode);

			if (item != null && item.isBarcode(barcode))
			{
				// Each match adds the quantity the item assigns to this barcode, so one scan can
				// count more than one unit.
				double dQuantity = Double.valueOf(item.getQuantityToPickFromBarcode(barcode));
				
				//increment edited qty
				incrementEditedQty(dQuantity);
				
				CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_SUCCESS);
			}
			else
			{
				// It is wrong barcode, play error sound
				doIncorrectBarcode();
			}
		}
	}
	
	/**
	 * Collects the matches first and then calls removeAll, because removing inside the for-each
	 * would throw ConcurrentModificationException. Every entry with the same stock code goes,
	 * whatever its bin, and the new item is appended last.
	 */
	void addUpdatedItemToListAndReplaceDuplicates(StockItemSummary sisToUpdate)
	{
		ArrayList<StockItemSummary> duplicateUpdatedItems = new ArrayList<StockItemSummary>();
		for (StockItemSummary updatedItem : mUpdatedStockItems)
		{
			if (updatedItem.StockCode.equals(sisToUpdate.StockCode))
			{
				duplicateUpdatedItems.add(updatedItem);
			}
		}

		mUpdatedStockItems.removeAll(duplicateUpdatedItems);

		mUpdatedStockItems.add(sisToUpdate);
	}

	/**
	 * Unlike the method above, this keeps an existing entry with the same stock code and bin and
	 * discards the new one. A null StockCode or BinCode on a listed item would throw.
	 */
	void addUpdatedItemToListByBinAndReplaceDuplicates(StockItemSummary sisToUpdate)
	{
		boolean found = false;
		for (StockItemSummary updatedItem : mUpdatedStockItems)
		{
			if (updatedItem.StockCode.equals(sisToUpdate.StockCode) && updatedItem.BinCode.equals(sisToUpdate.BinCode))
			{
				found = true;
			}
		}

		if(!found) {
			mUpdatedStockItems.add(sisToUpdate);
		}
	}

	public ArrayList<StockItemSummary> getUpdatedItems(){
		return mUpdatedStockItems;
	}

    public ApplicationData.UsageType getUsageType() {
        return usageType;
    }

    private void doIncorrectBarcode()
    {
    	showAlert("That is not the correct barcode for this item.");
        CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);
    }

    /**
     * Both quantities are rounded HALF_UP to the display depth before comparing. If they match and
     * scanning hasn't started, the base becomes 0. Example: original 5, edited 5, a scan of 1
     * gives 1 and the next gives 2. If the user had typed 7 first, a scan of 1 gives 8.
     */
    private void incrementEditedQty(double dQuantity)
    {
    	BigDecimal originalQty = new BigDecimal(stockItemDetailsFragment.getOriginalQty()).setScale(as.getDecimalDisplayDepth(), RoundingMode.HALF_UP);
    	BigDecimal editedQty = new BigDecimal(stockItemDetailsFragment.getEditedQty()).setScale(as.getDecimalDisplayDepth(), RoundingMode.HALF_UP);
    	
    	//if everything lines up, overwrite edited qty with 0 to reset it
    	double dEditedQuantity = 0;
    	if (originalQty.compareTo(editedQty) == 0 && !scanningStarted)
    	{
    		scanningStarted = true;
    	}
    	else
    	{
    		dEditedQuantity = editedQty.doubleValue();
    	}
    	
    	stockItemDetailsFragment.setEditedQty(dEditedQuantity + dQuantity);
    }
	
	/**
	 * Update the item with its new quantity; subclasses must override this.
	 * @param summary
	 * @param batch
	 */
	protected void updateItemNewQty(StockItemSummary summary, Batch batch)
	{
		Log.e("STOCKTAKE", "PLEASE OVERRIDE METHOD", new Exception("This superclass method should never be called directly, but overridden instead"));
	}
	
	protected void sendUpdate(StockItemSummary stockItem)
	{
		Log.e("STOCKTAKE", "PLEASE OVERRIDE METHOD", new Exception("This superclass method should never be called directly, but overridden instead"));
	}

	/**
	 * Empty hook for subclasses; the flag is ignored here.
	 */
	public void setSyncedWithExo(boolean isSyncedWithExo) {}

	/**
	 * A null summary does nothing. Once tracking has been checked, the cached flags decide and the
	 * server is skipped. Only batch tracking opens the batch dialog; serial-tracked items use the
	 * quantity dialog.
	 */
	protected void handleStockAdjust(StockItemSummary summary, BaseRequestDataModel baseRequestDataModel)
	{
        if (summary != null)
        {
            if(summary.BatchTrackingChecked || summary.SerialTrackingChecked)
            {
                if (summary.IsBatchTracked)
                {
                    openBatchSelectDialog(summary, summary.Batches, usageType);
                }
                else
                {
                    openStockQtyDialog(summary);
                }
            }
            else
            {
                checkIfBatchOrSerialTracked(summary, baseRequestDataModel);
            }
        }
	}

    /**
     * Marks the summary as batch-tracked and replaces its Batches with the given list before
     * showing. The last-stocktake display follows the multibin setting.
     */
    protected void openBatchSelectDialog(StockItemSummary summary, List<Batch> batches, ApplicationData.UsageType usageType) {
        mBatchSelectDialog = new BinStocktakeBatchSelectDialog();
        mBatchSelectDialog.setParent(this);
        summary.IsBatchTracked = true;
        summary.Batches = batches;
        mBatchSelectDialog.setSummary(summary);
        mBatchSelectDialog.setDirectUpdate(true);
        mBatchSelectDialog.setDisplayLastStocktake(ConfigSettingsManager.getInstance().getEnableMultibin());
        mBatchSelectDialog.setUsageType(usageType);
        mBatchSelectDialog.show(getSupportFragmentManager(), "batchDetailsFragment");
    }

    /**
     * Replaces stockItemDetailsFragment, so later scans and image responses target this new
     * dialog, seeded with summary.Qty.
     */
    protected void openStockQtyDialog(StockItemSummary summary) {
        stockItemDetailsFragment = new BinStocktakeStockItemDetailsDialog();
        stockItemDetailsFragment.setStockItemSummary(summary);
        stockItemDetailsFragment.setQty(summary.Qty);
        stockItemDetailsFragment.setParent(this);
        stockItemDetailsFragment.setDirectUpdate(true);
        stockItemDetailsFragment.show(getSupportFragmentManager(), "stockItemDetailsDialog");
    }

	/**
	 * If a progress dialog is already showing, the call returns without sending anything, so
	 * repeated taps during a pending request are ignored. summary.Bin must be non-null for its
	 * SeqNo.
	 */
	public void checkIfBatchOrSerialTracked(StockItemSummary summary, BaseRequestDataModel baseRequestDataModel)
	{
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {

			mProgressDialog = ProgressDialog.show(this, "Please wait...", "Loading data ...", true);

			StockTransferCheckIfBatchOrSerialTrackedRequestDataModel data =
					new StockTransferCheckIfBatchOrSerialTrackedRequestDataModel(baseRequestDataModel,
					summary.StockCode,
					ApplicationSettings.Instance().getLocationId(this),
					summary.Bin.SeqNo);

			String message = gson.toJson(data);
			ScannerSettingsApplication appContext = (ScannerSettingsApplication) getApplicationContext();

			hc = appContext.getAppData().getHTTPClient();
			BasicHttpContext localContext = new BasicHttpContext();

			String url = ApplicationSettings.Instance().getServerString() + "RequestStockTransferCheckIfBatchOrSerialTracked/";

			// The listener keeps this summary, so the response updates the same object the caller
			// passed in.
			CheckIfBatchOrSerialTrackedRequestResponseListener listener = new CheckIfBatchOrSerialTrackedRequestResponseListener(summary);
			NetworkComm task = new NetworkComm(hc, localContext, listener,
					0, message, url, "");
			int timeout = ConfigSettingsManager.getInstance()
					.getServerResponseTimeout();
			// The request is asynchronous; the result arrives in the listener's onTaskResponse
			// after at most the configured server timeout.
			task.startWithTimeLimit(timeout);

		}
	}

	public class CheckIfBatchOrSerialTrackedRequestResponseListener implements
			NetworkComm.TaskResponseListener
	{
		private StockItemSummary summary;
		public CheckIfBatchOrSerialTrackedRequestResponseListener(StockItemSummary summary)
		{
			this.summary = summary;
		}
		/**
		 * Called when a task that implements the Network Task has completed.
		 * Invoke the JSON parser.
		 */
		@Override
		public void onTaskResponse(int statusCode, String response,
                                   Object info) {

			// A parse failure is swallowed and leaves the result null, which is then reported the
			// same way as a missing connection.
			StockTransferCheckIfBatchOrSerialTrackedResponseDataModel batchResponse = null;

			try {
				batchResponse = gson.fromJson(response,
						StockTransferCheckIfBatchOrSerialTrackedResponseDataModel.class);
			} catch (Exception e) {
			}

			// Dismissed before any branch, so the progress dialog closes on success, server error
			// and parse failure alike.
			BaseFragmentActivity.mProgressDialog.dismiss();
			if (batchResponse != null) {
				if (batchResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					// Setting both flags makes later handleStockAdjust calls for this item skip
					// the server round trip.
					summary.BatchTrackingChecked = true;
					summary.SerialTrackingChecked = true;
					// Batch tracking wins over serial tracking when the server reports both.
					if (batchResponse.IsBatchTracked)
					{
						openBatchSelectDialog(summary, batchResponse.BatchesInBin, usageType);
					} else if (batchResponse.IsSerialTracked)
					{
						summary.IsSerialTracked = true;
						summary.SerialCodes = batchResponse.SerialNumbersInBin;
						summary.SerialTrackingType = batchResponse.SerialTrackingType;
						openStockQtyDialog(summary);
					} else
					{
						openStockQtyDialog(summary);
					}
				} else {
					// A non-success status leaves the flags unset, so the next attempt queries the
					// server again.
					showAlert(batchResponse.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}


    /**
     * Sends the request and returns; the image is applied later to whichever dialog is showing
     * when the response arrives.
     */
    public void getStockImage(String stockcode) {

		ScannerSettingsApplication appContext = (ScannerSettingsApplication) getApplicationContext();

		hc = appContext.getAppData().getHTTPClient();
 
		BasicHttpContext localContext = new BasicHttpContext();
		
 		StockImageRequestDataModel request = new StockImageRequestDataModel(mBaseRequestDataModel, stockcode);

		String url = ApplicationSettings.Instance().getServerString() + "RequestStockImage/";
		StockImageRequestResponseListener listener = 
				new StockImageRequestResponseListener();		
		
		String abc = gson.toJson(request);
		NetworkComm task = new NetworkComm(hc, localContext, listener, 0, abc,
				url, "");
		int timeout = ConfigSettingsManager.getInstance()
				.getServerResponseTimeout();
		task.startWithTimeLimit(timeout);
	}
	/**
	 * Registers the batch update dialog so image responses can reach it when no quantity dialog is
	 * showing.
	 */
	public void setBatchUpdateDialog(BinStocktakeBatchUpdateDialog batchUpdateDialog) {
		this.mBatchUpdateDialog = batchUpdateDialog;
	}

	public class StockImageRequestResponseListener implements
			NetworkComm.TaskResponseListener {
		/**
		 * Called when a task that implements the Network Task has completed.
		 * Invoke the JSON parser.
		 */
		@Override
		public void onTaskResponse(int statusCode, String response, Object info) {

			StockImageResponseDataModel imgResponse = null;

			try {
				imgResponse = gson.fromJson(response,
						StockImageResponseDataModel.class);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (imgResponse != null) {
				if (imgResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					// When NoImage is set, both views are left unchanged and no alert appears.
					if (!imgResponse.NoImage) {
						// The quantity dialog is checked first. The image is stored on that
						// dialog's summary and decoded into its view. If neither dialog is
						// showing, the image is discarded.
						if ( stockItemDetailsFragment != null && stockItemDetailsFragment.getDialog() != null && stockItemDetailsFragment.getDialog().isShowing())
						{
							stockItemDetailsFragment.getStockItemSummary().PictureBase64 = imgResponse.Base64Image;
							stockItemDetailsFragment.getStockImageView().setImageBitmap(CommonUtils.stringToBitMap(stockItemDetailsFragment.getStockItemSummary().PictureBase64));
						}
						else if (mBatchUpdateDialog != null && mBatchUpdateDialog.getDialog() != null && mBatchUpdateDialog.getDialog().isShowing())
						{
							mBatchUpdateDialog.getStockItemSummary().PictureBase64 = imgResponse.Base64Image;
							mBatchUpdateDialog.getStockImageView().setImageBitmap(CommonUtils.stringToBitMap(mBatchUpdateDialog.getStockItemSummary().PictureBase64));
						}
					}
				} else {
					showAlert(imgResponse.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}

	}
}
