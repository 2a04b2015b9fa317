/*
 * Base activity for stocktake screens that sends scanned barcodes and stock images to whichever of
 * two dialogs is showing, and keeps the item and modification lists that subclasses and dialogs
 * read and replace through its getters and setters. A scan is reduced to its product info when 2D
 * barcodes are enabled and is then stripped of line feeds. It goes to the item details dialog
 * first, then to the batch update dialog, and is reported as unhandled when neither is showing.
 * After an upload, the new quantities of stock-adjust items become the original counts of the
 * matching summaries.
 */
package verdant.blueechidna.prototype;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import verdant.blueechidna.prototype.DataModels.BarcodeGS1Formatter;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;

public abstract class StocktakeFragmentActivity extends StocktakeBaseFragmentActivity {

	/**
	 * Set and read only through setOriginalItems and getOriginalItems, and never filled here.
	 */
	protected List<StockItemSummary> arStockItems;	
	protected StockItemDetailsFragment stockItemDetailsFragment;
	protected BinStocktakeBatchUpdateDialog batchUpdateFragment;
	/**
	 * setModifiedStockItems replaces this reference rather than copying into it, so a caller still
	 * holding the earlier list will not see later changes.
	 */
	protected ArrayList<StockItemsAdapter.ModifiedStockItem> arModifiedStockItems = new ArrayList<>();
	/**
	 * Emptied by clearStockAdjustModifiedStockItems and walked by resetOriginalCountAfterUpload to
	 * move new quantities into original counts.
	 */
	protected ArrayList<StockItemsAdapter.ModifiedStockItem> arStockAdjustModifiedStockItems = new ArrayList<>();
	/**
	 * Searched by stock code in getStockItemSummary, where the first match wins.
	 */
	protected ArrayList<StockItemSummary> arModifiedStockItemSummaries = new ArrayList<>();

	@Override

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected boolean doScannedData(char[] mScannedData) {

		// If the app is configured to accept 2D barcodes, extract the item code from the found pattern.
		if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {

			BarcodeGS1Formatter b = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
			// If the formatter finds no product info, the raw scan is kept unchanged.
			b.setBarcode(new String(mScannedData));
			String productInfo = b.getProductInfoFromBarcode();
			if (productInfo != null)
				mScannedData = productInfo.toCharArray();
		}
		
		// Line feeds are removed so that a scanner suffix does not become part of the code the
		// dialogs compare.
		String input = CommonUtils.stripLineFeeds(new String(mScannedData));

		if (stockItemDetailsFragment != null
				&& stockItemDetailsFragment.getDialog() != null
				&& stockItemDetailsFragment.getDialog().isShowing()) {
			stockItemDetailsFragment.doScannedData(getApplicationContext(),
					input);
			return true;

		} else if (batchUpdateFragment != null
				&& batchUpdateFragment.getDialog() != null
				&& batchUpdateFragment.getDialog().isShowing()) {
			batchUpdateFragment.doScannedData(this, input);

			return true;
		} else {
			return false;

		}

	}

	private void doIncorrectBarcode() {
		showAlert("That is not the correct barcode for this item.");
		CommonUtils.getInstance().playSound(getApplicationContext(),
				SoundEnum.PICK_ERROR);
	}

	public StockItemDetailsFragment getStockItemDetailsFragment() {
		return stockItemDetailsFragment;
	}

	public void setStockItemDetailsFragment(
			StockItemDetailsFragment stockItemDetailsFragment) {
		this.stockItemDetailsFragment = stockItemDetailsFragment;
	}

	public ArrayList<StockItemsAdapter.ModifiedStockItem> getModifiedStockItems() {
		return arModifiedStockItems;
	}
	
	public ArrayList<StockItemSummary> getModifiedStockItemSummaries() {
		return arModifiedStockItemSummaries;
	}

	public void setModifiedStockItems(
			ArrayList<StockItemsAdapter.ModifiedStockItem> arStockTransferStockItems) {
		this.arModifiedStockItems = arStockTransferStockItems;
	}

	public void setStockAdjustModifiedStockItems(
			ArrayList<StockItemsAdapter.ModifiedStockItem> arStockTransferStockItems) {
		this.arStockAdjustModifiedStockItems = arStockTransferStockItems;
	}

	public ArrayList<StockItemsAdapter.ModifiedStockItem> getStockAdjustModifiedStockItems() {
		return arStockAdjustModifiedStockItems;
	}

	public void clearStockAdjustModifiedStockItems() {
		arStockAdjustModifiedStockItems.clear();
	}

    /**
     * Each item is matched to a summary by stock code. For example, an item whose new quantity is
     * 12 sets that summary's OriginalCount to 12, so 12 becomes the baseline for later changes.
     */
    public void resetOriginalCountAfterUpload() {

        // Update original qty to reflect data uploaded.
        for(StockItemsAdapter.ModifiedStockItem item : arStockAdjustModifiedStockItems) {
            StockItemSummary summary = getStockItemSummary(item.getStockCode());
            summary.OriginalCount = item.getNewQty();
        }
    }

    /**
     * Linear search that returns the first summary whose StockCode equals stockCode, or null when
     * none matches.
     */
    public StockItemSummary getStockItemSummary(String stockCode) {

		for(StockItemSummary summary2 : getModifiedStockItemSummaries()) {
			if(summary2.StockCode.equals(stockCode))  {
				return summary2;
			}
		}
		return null;
	}
	public List<StockItemSummary> getOriginalItems() {
		return arStockItems;
	}

	public void setOriginalItems(List<StockItemSummary> arOriginalData) {
		this.arStockItems = arOriginalData;
	}

	protected abstract void checkAllDone();

	public abstract void notifyStockAdjustListChanged();

    public abstract void notifyStockItemListChanged();

	@Override
	public void handleStockImage(StockImageResponseDataModel response) {
		
		// The image is applied only when the response carries one. It is stored on the dialog's
		// summary as Base64 and then decoded from that stored value into the dialog's image view,
		// again preferring the details dialog.
		if(!response.NoImage) {
		
			if(stockItemDetailsFragment != null && stockItemDetailsFragment.getDialog() != null && stockItemDetailsFragment.getDialog().isShowing()) {
				
				stockItemDetailsFragment.getStockItemSummary().setPictureBase64(response.Base64Image);
				stockItemDetailsFragment.getStockImageView().setImageBitmap(CommonUtils.stringToBitMap(stockItemDetailsFragment.getStockItemSummary().getPictureBase64()));
			} else if (batchUpdateFragment != null && batchUpdateFragment.getDialog() != null && batchUpdateFragment.getDialog().isShowing()) {
				batchUpdateFragment.getStockItemSummary().setPictureBase64(response.Base64Image);
				batchUpdateFragment.getStockImageView().setImageBitmap(CommonUtils.stringToBitMap(batchUpdateFragment.getStockItemSummary().getPictureBase64()));
			}
		}
	}

	public void setBatchUpdateFragment(BinStocktakeBatchUpdateDialog batchUpdateFragment) {
		this.batchUpdateFragment = batchUpdateFragment;
	}

	public abstract IStockItemListFragment getItemListFragment();

}
