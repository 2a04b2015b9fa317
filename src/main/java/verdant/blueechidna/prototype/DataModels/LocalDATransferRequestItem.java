/*
 * Serializable record of one requested stock line with its quantities and codes; it holds no
 * logic.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class LocalDATransferRequestItem implements Serializable
{
    public int BackEndId;
    public int DATransferRequestBackEndId;

    public String StockCode;
    public String Description;
    public double QtyRequired;
    public double PackSize;
    public String Bincode;
    public String BatchCode;
    public double ExoLocationQuantity;

    /**
     * Manual and scanned picks are stored separately; nothing here sums them.
     */
    public double ManualPickedQty;
    public double ScanPickedQty;

    public String BarCode;
    public String PictureURL;
}
