/*
 * Batch lookups for multibin items, delegated to a MultiBinListManager and to each item's selected
 * multibin entry. processPickedItem and resetItem make no quantity changes.
 */
package verdant.blueechidna.prototype.Utility;

import verdant.blueechidna.prototype.DataModels.DATransferRequestItem;
import verdant.blueechidna.prototype.DataModels.StockBatchNumber;
import verdant.blueechidna.prototype.MultiBinListManager;

public class BatchCodeManagerMultibin implements BatchCodeManagerInterface
{
    private MultiBinListManager mMultibinManager;

    public BatchCodeManagerMultibin(MultiBinListManager multibinManager)
    {
        mMultibinManager = multibinManager;
    }

    @Override
    public SortedArrayList<StockBatchNumber> getAvailableStockBatchNumbers(DATransferRequestItem currentItem) {
        // Available batches are narrowed by both the stock code and the item's selected bin code.
        return mMultibinManager.getAvailableStockBatchNumbers(currentItem.getStockCode(),
                currentItem.getSelectedBincode());
    }

    @Override
    public StockBatchNumber getStockBatchNumber(DATransferRequestItem currentItem) {
        if (currentItem.mSelectedMultiBin != null)
        {
            // A new object is built on each call; Quantity is copied as a primitive, so changing
            // it here never alters mSelectedMultiBin.
            StockBatchNumber sbn = new StockBatchNumber();
            sbn.Stockcode = currentItem.mSelectedMultiBin.Stockcode;
            sbn.BatchNumber = currentItem.mSelectedMultiBin.Batchcode;
            sbn.Quantity = currentItem.mSelectedMultiBin.Quantity.doubleValue();

            return sbn;
        }
        else
        {
            return null;
        }
    }

    @Override
    public void processPickedItem(DATransferRequestItem currentItem, double numberOfItemsNotPicked) {
    }

    @Override
    public void resetItem(DATransferRequestItem selectedItem) {

    }
}
