/*
 * One batch code with its picked quantity and expiry date.
 */
package verdant.blueechidna.prototype.DataModels;

import java.util.Date;

public class GoodsReceiptedGoodsReceivedLineBatchExpiry
{
    public String BatchCode;
    public Double PickedQty;
    public Date ExpiryDate;
}
