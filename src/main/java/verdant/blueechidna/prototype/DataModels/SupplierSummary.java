/*
 * Holds a supplier's account number and name.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class SupplierSummary implements Serializable {
    public int Acc_No;
    public String Name;
}
