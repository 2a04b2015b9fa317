/*
 * Answers serial-number queries for multi-bin transfers from the entries held by the
 * MultiBinListManager given to the constructor, keeping no list of its own. Lookups read the
 * manager's current list on every call, so they reflect whatever the manager holds at that moment.
 */
package verdant.blueechidna.prototype.Utility;

import verdant.blueechidna.prototype.DataModels.DATransferRequestItem;
import verdant.blueechidna.prototype.DataModels.ItemSerialNumber;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.MultiBinListManager;

public class SerialNumberManagerMultibin implements SerialNumberManagerInterface {
    private MultiBinListManager mMultibinManager;

    public SerialNumberManagerMultibin(MultiBinListManager multiBinListManager ){
        mMultibinManager = multiBinListManager;
    }

    @Override
    public void add(ItemSerialNumber itemSerialNumber) {

    }

    @Override
    public void remove(String stockcode, String serialNumber) {

    }

    @Override
    public void remove(ItemSerialNumber itemSerialNumber) {

    }

    @Override
    public boolean exists(String stockcode, String serial) {
        // A linear scan that ignores case on both stock code and serial and returns on the first
        // match. A null stockcode or serial argument throws NullPointerException.
        for (PutawayStockLocBinInfo serialDataModel : mMultibinManager.getMultibinList()) {

            if (stockcode.equalsIgnoreCase(serialDataModel.Stockcode) && serial.equalsIgnoreCase(serialDataModel.Serialno)) {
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
    public void resetItem(DATransferRequestItem item) {

    }

    @Override
    public void processPickedItem(DATransferRequestItem item) {

    }

    @Override
    public SortedArrayList<String> getAvailableStockSerialNumbersOnHandset(String stockCode, String storageBin) {
        // Returns the same list as getAvailableStockSerialNumbers; no on-handset filter is applied
        // here.
        return getAvailableStockSerialNumbers(stockCode, storageBin);

    }

    @Override
    public SortedArrayList<String> getAvailableStockSerialNumbers(String stockCode, String storageBin) {

        // storageBin is passed through, so any bin filtering depends on what the manager does with
        // it.
        return mMultibinManager.getAvailableStockSerialNumbers(stockCode, storageBin);
    }

    private void intilizeItem(DATransferRequestItem item){

    }

}
