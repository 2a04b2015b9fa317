/*
 * Serializable record of a staff number, login id and name.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class StaffSummary implements Serializable {
    public int StaffNo;
    public String LoginId;
    public String Name;
}
