/*
 * Holds one stock batch at a numeric location: stock code, batch code, quantity and expiry text,
 * plus a pending new quantity, a reason and last stocktake text. It is Serializable, and clone
 * gives a separate Batch whose field writes never reach the source.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class Batch  implements Serializable {
    public String Reason;
    public String StockCode;
    public int Location;
    public String BatchCode;
    public double Quantity;
    public String ExpiryDate;
    /**
     * -1 means no new quantity has been entered; both constructors leave it at -1 because neither
     * assigns it.
     */
    public double NewQuantity = -1;
    public String LastStocktake;

    public Batch() {

    }

    public Batch(String StockCode, int Location, String BatchCode, double Quantity, String ExpiryDate, String Reason) {
        this.StockCode = StockCode;
        this.Location = Location;
        this.BatchCode = BatchCode;
        this.Quantity = Quantity;
        this.ExpiryDate = ExpiryDate;
        this.Reason = Reason;
    }

    /**
     * Copies every field, including NewQuantity, LastStocktake and Reason, into a fresh Batch; all
     * fields are primitives or immutable strings, so the copy shares no mutable state.
     */
    public Batch clone () {
        Batch batchClone  = new Batch();
        batchClone.StockCode = StockCode;
        batchClone.Location = Location;
        batchClone.BatchCode = BatchCode;
        batchClone.Quantity = Quantity;
        batchClone.ExpiryDate = ExpiryDate;
        batchClone.NewQuantity = NewQuantity;
        batchClone.LastStocktake = LastStocktake;
        batchClone.Reason = Reason;
        return batchClone;
    }
}
