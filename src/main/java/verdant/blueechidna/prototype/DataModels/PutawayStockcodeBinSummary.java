/*
 * Holds a bincode and a quantity as plain public fields.
 */
package verdant.blueechidna.prototype.DataModels;

import java.math.BigDecimal;

public class PutawayStockcodeBinSummary {

    public String Bincode;
    public BigDecimal Quantity;

    public PutawayStockcodeBinSummary(){}
}
