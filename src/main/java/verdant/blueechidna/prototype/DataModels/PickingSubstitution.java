/*
 * Records one stock code and quantity replaced by another stock code and quantity, with the
 * replaced order item's id.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class PickingSubstitution implements Serializable {
    public String SubstitutedStockCode;
    public int SubstitutedOrderItemId;
    public double SubstitutedQty;
    public String SubstituteToStockCode;
    public double SubstituteToQty;
}
