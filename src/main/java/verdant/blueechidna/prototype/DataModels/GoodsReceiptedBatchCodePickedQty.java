/*
 * Serializable running total of quantity picked for one batch code; the constructor sets both
 * values, and addPickedQty grows the total in place.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class GoodsReceiptedBatchCodePickedQty implements Serializable
{
    private String mBatchCode;
    private Double mPickedQty;

    public GoodsReceiptedBatchCodePickedQty(String batchCode, Double pickedQty)
    {
        setBatchCode(batchCode);
        setPickedQty(pickedQty);
    }

    public void setBatchCode(String batchCode) {
        mBatchCode = batchCode;
    }
    public String getBatchCode() {
        return mBatchCode;
    }

    public void setPickedQty(Double pickedQty) {
        mPickedQty = pickedQty;
    }

    /**
     * Both values are unboxed Doubles, so the current total and the argument must be non-null; a
     * total of 2.5 plus 1.5 leaves 4.0.
     */
    public void addPickedQty(Double pickedQty) {
        mPickedQty += pickedQty;
    }

    public Double getPickedQty() {
        return mPickedQty;
    }
}
