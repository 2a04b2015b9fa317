/*
 * Holds totals of cube, cartons and pallets.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;
import java.math.BigDecimal;

public class PickingSummaryExtraFields implements Serializable {

    public double TotalCube;
    public int NumberOfCartons;
    public int NumberOfPallets;

    public PickingSummaryExtraFields() {
    }

    public PickingSummaryExtraFields(BigDecimal totalCube, int numberOfCartons, int numberOfPallets) {

        // The BigDecimal must be non-null. It is stored as a double, so very precise values are
        // rounded.
        TotalCube = totalCube.doubleValue();
        NumberOfCartons = numberOfCartons;
        NumberOfPallets = numberOfPallets;
    }
}
