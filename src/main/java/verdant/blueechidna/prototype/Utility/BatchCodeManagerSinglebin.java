/*
 * Tracks how much of each stock batch is still unassigned for single-bin transfers. The
 * constructor loads the response's batch list and subtracts every quantity already assigned to the
 * request's items. Later, processPickedItem subtracts from a batch and resetItem adds an item's
 * assigned quantities back. Batches are matched by stock code and batch number, both compared
 * ignoring case.
 */
package verdant.blueechidna.prototype.Utility;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.DATransferRequestItem;
import verdant.blueechidna.prototype.DataModels.ItemBatchNumber;
import verdant.blueechidna.prototype.DataModels.StockBatchNumber;
import verdant.blueechidna.prototype.RequestResponseDataModels.DATransferRequestDetailResponseDataModel;

public class BatchCodeManagerSinglebin implements BatchCodeManagerInterface
{
    /**
     * Holds the same objects as dataModel.ItemBatchNumbers, so quantity changes made here also
     * show through the response model.
     */
    private ArrayList<StockBatchNumber> mSinglebinBatchList;

    public BatchCodeManagerSinglebin(DATransferRequestDetailResponseDataModel dataModel)
    {
        mSinglebinBatchList = new ArrayList<StockBatchNumber>();

        if (dataModel.ItemBatchNumbers != null)
        {
            for (StockBatchNumber sbn : dataModel.ItemBatchNumbers)
            {
                mSinglebinBatchList.add(sbn);
            }
        }

        // Runs after the list is filled; otherwise no batch would match and no assigned quantity
        // would be subtracted.
        for (DATransferRequestItem dattri : dataModel.DATransferRequest.TransferRequestItems)
        {
            intilizeItem(dattri);
        }
    }

    @Override
    public SortedArrayList<StockBatchNumber> getAvailableStockBatchNumbers(DATransferRequestItem currentItem) {
        SortedArrayList<StockBatchNumber> sbnList = new SortedArrayList<StockBatchNumber>();

        for (StockBatchNumber sbn : mSinglebinBatchList)
        {
            // Only the stock code is compared, so every batch of the item's stock is returned,
            // including those with zero or negative remaining quantity.
            if (sbn.Stockcode.equalsIgnoreCase(currentItem.getStockItem().getStockCode()))
            {
                sbnList.add(sbn);
            }
        }

        return sbnList;
    }

    @Override
    public StockBatchNumber getStockBatchNumber(DATransferRequestItem currentItem) {
        for (StockBatchNumber sbn : mSinglebinBatchList)
        {
            if (sbn.Stockcode.equalsIgnoreCase(currentItem.getStockItem().getStockCode()) &&
                    sbn.BatchNumber.equalsIgnoreCase(currentItem.getSelectedBatchNumber()))
            {
                return sbn;
            }
        }

        return null;
    }

    @Override
    public void processPickedItem(DATransferRequestItem currentItem, double numberOfItemsNotPicked) {
        StockBatchNumber sbn = getStockBatchNumber(currentItem);
        if (sbn != null)
        {
            // The given amount is taken off the matching batch; if no batch matches, nothing
            // changes.
            sbn.Quantity -= numberOfItemsNotPicked;
        }
    }

    @Override
    public void resetItem(DATransferRequestItem selectedItem) {
        for (ItemBatchNumber ibn : selectedItem.BatchNumbers)
        {
            StockBatchNumber sbn = getStockBatchNumber(ibn);
            if (sbn != null)
            {
                // Undoes the subtraction made in intilizeItem: a batch of 10 with 3 assigned drops
                // to 7 at construction and returns to 10 here. Calling this twice for the same
                // item adds the 3 twice.
                sbn.Quantity += ibn.Quantity;
            }
        }
    }

    /**
     * Private overload that matches on an item's assigned batch record instead of its selected
     * batch number.
     */
    private StockBatchNumber getStockBatchNumber(ItemBatchNumber ibn) {
        for (StockBatchNumber sbn : mSinglebinBatchList)
        {
            if (sbn.Stockcode.equalsIgnoreCase(ibn.StockCode) &&
                    sbn.BatchNumber.equalsIgnoreCase(ibn.BatchNumber))
            {
                return sbn;
            }
        }

        return null;
    }

    private void intilizeItem(DATransferRequestItem dattri) {
        for (ItemBatchNumber ibn : dattri.BatchNumbers)
        {
            StockBatchNumber sbn = getStockBatchNumber(ibn);
            if (sbn != null)
            {
                // Example: batch quantity 10 and two items holding 4 and 3 of it leave 3
                // available.
                sbn.Quantity -= ibn.Quantity;
            }
        }
    }
}
