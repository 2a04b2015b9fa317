/*
 * Looks up and adjusts the stock batches that a transfer request item can be picked from, with one
 * implementation per bin mode.
 */
package verdant.blueechidna.prototype.Utility;

import verdant.blueechidna.prototype.DataModels.DATransferRequestItem;
import verdant.blueechidna.prototype.DataModels.StockBatchNumber;

public interface BatchCodeManagerInterface
{
    public SortedArrayList<StockBatchNumber> getAvailableStockBatchNumbers(DATransferRequestItem currentItem);
    public StockBatchNumber getStockBatchNumber(DATransferRequestItem currentItem);

    public void processPickedItem(DATransferRequestItem currentItem, double numberOfItemsNotPicked);

    public void resetItem(DATransferRequestItem selectedItem);
}
