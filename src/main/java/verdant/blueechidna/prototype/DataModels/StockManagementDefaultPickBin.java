/*
 * Holds one default pick bin's number and code, with its location number and name.
 */
package verdant.blueechidna.prototype.DataModels;

public class StockManagementDefaultPickBin {
    public int BinSeqno;
    public String Bincode;
    public int Location;
    public String LocationName;
}
