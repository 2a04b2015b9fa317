/*
 * One received purchase-order line for a stock code, holding its batch/expiry rows, picked total,
 * three exception quantities and a QA flag; the batch list starts empty, while the boxed
 * quantities start null.
 */
package verdant.blueechidna.prototype.DataModels;

import java.util.ArrayList;

public class GoodsReceiptedGoodsReceivedLine
{
    public int Seqno;
    public String Stockcode;

    public ArrayList<GoodsReceiptedGoodsReceivedLineBatchExpiry> BatchExpiryList;

    public Double TotalPickedQty;
    public Double ExceptionsDamagedGoodsQuantity;
    public Double ExceptionsIncorrectSupplyQuantity;
    public Double ExceptionsExpiryDateQuantity;
    public boolean QA_Required;

    public GoodsReceiptedGoodsReceivedLine()
    {
        BatchExpiryList = new ArrayList<>();
    }
}
