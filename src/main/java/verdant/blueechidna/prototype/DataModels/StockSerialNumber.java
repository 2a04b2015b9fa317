/*
 * Holds a stock code and serial number, built either from an item serial number or from a putaway
 * bin record. Both of those constructors leave IsSetOnHandset false and AssetTag null.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class StockSerialNumber implements Serializable {
    public String Stockcode;
    public String SerialNumber;
    public boolean IsSetOnHandset = false;
    public String AssetTag;

    public StockSerialNumber() {

    }

    public StockSerialNumber(ItemSerialNumber serialNumber)
    {
        Stockcode = serialNumber.StockCode;
        SerialNumber = serialNumber.SerialNumber;
        IsSetOnHandset = false;
        AssetTag = null;
    }
    /**
     * The bin record's Serialno field supplies the serial number.
     */
    public StockSerialNumber(PutawayStockLocBinInfo binInfo) {
        Stockcode = binInfo.Stockcode;
        SerialNumber = binInfo.Serialno;
        IsSetOnHandset = false;
        AssetTag = null;
    }
}
