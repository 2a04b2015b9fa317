/*
 * Contract for tracking which serial numbers are still available per stock code, with existence
 * checks by stock code and serial and availability lists returned as SortedArrayList.
 */
package verdant.blueechidna.prototype.Utility;

import verdant.blueechidna.prototype.DataModels.DATransferRequestItem;
import verdant.blueechidna.prototype.DataModels.ItemSerialNumber;

public interface SerialNumberManagerInterface {

    void add(ItemSerialNumber itemSerialNumber);

    void remove(String stockcode, String serialNumber);

    void remove(ItemSerialNumber itemSerialNumber);

    boolean exists(String stockcode, String serial);
    boolean exists(ItemSerialNumber itemSerialNumber);

    /**
     * Both take a transfer request item and apply its serial numbers to the available set. The
     * single-bin implementation adds them back on reset and removes them when picked.
     */
    void resetItem(DATransferRequestItem item);
    void processPickedItem(DATransferRequestItem item);
    SortedArrayList<String> getAvailableStockSerialNumbersOnHandset(String stockCode, String storageBin);
    SortedArrayList<String> getAvailableStockSerialNumbers(String stockCode, String storageBin);

}
