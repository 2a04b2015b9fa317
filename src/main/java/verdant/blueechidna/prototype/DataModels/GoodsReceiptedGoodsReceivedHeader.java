/*
 * Goods-received header for one purchase order and location, with notes and a stock/serial list
 * that the constructor starts empty.
 */
package verdant.blueechidna.prototype.DataModels;

import java.util.ArrayList;

public class GoodsReceiptedGoodsReceivedHeader
{
    public Integer PurchaseOrderNumber;
    public Integer Location;
    public String Notes;

    public ArrayList<GoodsReceiptedStockSerialDataModel> StockSerialList;

    public GoodsReceiptedGoodsReceivedHeader()
    {
        StockSerialList = new ArrayList<>();
    }
}
