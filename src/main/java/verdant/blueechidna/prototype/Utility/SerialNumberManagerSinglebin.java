/*
 * Keeps an in-memory pool of available serial numbers for single-bin transfers. The constructor
 * copies the serials from the detail response, then removes every serial already attached to a
 * request item, so the pool starts with only unassigned serials. resetItem returns an item's
 * serials to the pool and processPickedItem takes them out. The get methods build lists from the
 * pool for one stock code, sorted ignoring case.
 */
package verdant.blueechidna.prototype.Utility;

import java.util.ArrayList;
import java.util.Collections;

import verdant.blueechidna.prototype.DataModels.DATransferRequestItem;
import verdant.blueechidna.prototype.DataModels.ItemSerialNumber;
import verdant.blueechidna.prototype.DataModels.StockSerialNumber;
import verdant.blueechidna.prototype.RequestResponseDataModels.DATransferRequestDetailResponseDataModel;

public class SerialNumberManagerSinglebin implements SerialNumberManagerInterface{
    /**
     * Entries added through add never duplicate an existing stock code and serial, ignoring case.
     * Entries copied in by the constructor are not checked.
     */
    private ArrayList<StockSerialNumber> mSinglebinSerialList;

    public SerialNumberManagerSinglebin(DATransferRequestDetailResponseDataModel model) {

        mSinglebinSerialList = new ArrayList<>();

        // A null ItemSerialNumbers leaves the pool empty, but request items are still processed
        // against it.
        if(model.ItemSerialNumbers != null){
            for (StockSerialNumber stockSerialNumber : model.ItemSerialNumbers) {
                mSinglebinSerialList.add(stockSerialNumber);
            }
        }

        for (DATransferRequestItem item :model.DATransferRequest.TransferRequestItems ) {
            intilizeItem(item);
        }

    }

    private void intilizeItem(DATransferRequestItem item){
        for (ItemSerialNumber itemSerialNumber : item.SerialNumbers) {
            remove(itemSerialNumber);
        }
    }

    @Override
    public boolean exists(String stockcode, String serial) {

        for (StockSerialNumber serialDataModel : mSinglebinSerialList) {

            if (stockcode.equalsIgnoreCase(serialDataModel.Stockcode) && serial.equalsIgnoreCase(serialDataModel.SerialNumber)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean exists(ItemSerialNumber itemSerialNumber) {
        return exists(itemSerialNumber.StockCode, itemSerialNumber.SerialNumber);
    }
    @Override
    public void add(ItemSerialNumber itemSerialNumber) {
        // Skips serials already present, ignoring case, so resetting the same item twice adds
        // nothing the second time.
        if (!exists(itemSerialNumber)) {

            mSinglebinSerialList.add(new StockSerialNumber(itemSerialNumber));
        }
    }

    @Override
    public void remove(String stockcode, String serialNumber) {

        for (StockSerialNumber stockSerialNumber : mSinglebinSerialList) {

            if(stockcode.equalsIgnoreCase(stockSerialNumber.Stockcode) && serialNumber.equalsIgnoreCase(stockSerialNumber.SerialNumber)){
                // The break is required, because continuing a for-each after removing from the
                // list would throw ConcurrentModificationException. Only the first match is
                // removed.
                mSinglebinSerialList.remove(stockSerialNumber);
                break;
            }
        }
    }

    @Override
    public void remove(ItemSerialNumber itemSerialNumber) {
        remove(itemSerialNumber.StockCode, itemSerialNumber.SerialNumber);
    }

    @Override
    public void resetItem(DATransferRequestItem item) {

        for (ItemSerialNumber itemSerialNumber : item.SerialNumbers) {
            add(itemSerialNumber);
        }
    }

    @Override
    public void processPickedItem(DATransferRequestItem item) {

        for (ItemSerialNumber itemSerialNumber : item.SerialNumbers) {
            remove(itemSerialNumber);
        }
    }
    @Override
    public SortedArrayList<String> getAvailableStockSerialNumbersOnHandset(String stockCode, String storageBin) {
        SortedArrayList<String> stockSerialNumbers = new SortedArrayList<>();

        for (StockSerialNumber stockSerialNumber : mSinglebinSerialList) {
            // The stock code must match exactly, with case counted, unlike exists and remove;
            // storageBin is not used.
            if (stockSerialNumber.Stockcode.equals(stockCode) && stockSerialNumber.IsSetOnHandset) {
                stockSerialNumbers.add(stockSerialNumber.SerialNumber);
            }
        }


        // Example: serials "b2", "A1", "a0" come back as "a0", "A1", "b2".
        Collections.sort(stockSerialNumbers, String.CASE_INSENSITIVE_ORDER);

        return stockSerialNumbers;
    }

    @Override
    public SortedArrayList<String> getAvailableStockSerialNumbers(String stockCode, String storageBin) {
            SortedArrayList<String> stockSerialNumbers = new SortedArrayList<>();

            for (StockSerialNumber stockSerialNumber : mSinglebinSerialList) {
                // Unlike the on-handset variant, every pooled serial for the stock code is
                // included, whether or not it is set on the handset.
                if (stockSerialNumber.Stockcode.equals(stockCode)) {
                    stockSerialNumbers.add(stockSerialNumber.SerialNumber);
                }
            }


            Collections.sort(stockSerialNumbers, String.CASE_INSENSITIVE_ORDER);

            return stockSerialNumbers;
    }
}
