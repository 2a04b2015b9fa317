/*
 * Holds one works-order line as public fields; Serializable so a LocalWorksOrder's item lists can
 * be serialized.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class LocalWorksOrderItem implements Serializable {
    public String StockCode;
    public String Description;
    public String BatchCode;
    public String BarCode;
    public double QtyRequired;

    public int WorksOrderBackEndId;
    public double PackSize;
    public boolean UseDecimal;

    public String CustomField1;
    public String PictureURL;
    /**
     * Scanned and manual picks are stored apart; nothing here totals them.
     */
    public double ScanPickedQty;
    public double ManualPickedQty;
    public String Bincode;


    public int BackEndId;
}
