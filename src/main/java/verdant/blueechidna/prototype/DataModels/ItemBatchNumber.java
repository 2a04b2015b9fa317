/*
 * Pairs an order line and a stock code with a batch number and a quantity. The copy constructor
 * and getClone copy the same five fields.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class ItemBatchNumber implements Serializable {
    public int Seqno;
    public int OrderLineId;
    public String StockCode;
    public String BatchNumber;
    public double Quantity;

    public ItemBatchNumber() {
    }

    public ItemBatchNumber(ItemBatchNumber item){
        Seqno = item.Seqno;
        OrderLineId = item.OrderLineId;
        StockCode = item.StockCode;
        BatchNumber = item.BatchNumber;
        Quantity = item.Quantity;
    }

    /**
     * Seqno starts at -1 here, unlike the 0 left by the no-argument constructor.
     */
    public ItemBatchNumber(int orderLineId, String stockCode, String batchNumber, double quantity) {
        Seqno = -1;
        this.OrderLineId = orderLineId;
        this.StockCode = stockCode;
        this.BatchNumber = batchNumber;
        this.Quantity = quantity;
    }

    /**
     * Strings are shared with the original, which is harmless because Java strings cannot change.
     */
    public ItemBatchNumber getClone(){
        ItemBatchNumber getClone = new ItemBatchNumber();
        getClone.Seqno = this.Seqno;
        getClone.OrderLineId = this.OrderLineId;
        getClone.StockCode = this.StockCode;
        getClone.BatchNumber = this.BatchNumber;
        getClone.Quantity = this.Quantity;

        return getClone;
    }

}
