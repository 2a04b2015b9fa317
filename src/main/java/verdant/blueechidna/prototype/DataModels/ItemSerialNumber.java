/*
 * Links an order and a stock code to one serial number, with a sequence number.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class ItemSerialNumber implements Serializable {
    public int Seqno;
    public int OrderId;
    public String StockCode;
    public String SerialNumber;
}
