/*
 * Serializable summary of one drum: number, weight, status, stock code, master and sub batch,
 * production and expiry text, and a Checked flag that starts false.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class DrumBatchSummary implements Serializable {
    public boolean Checked = false ;

    public int DrumNumber;
    public double Weight;
    public String Status;

    public String Stockcode;
    public String Masterbatch;
    public String Subbatch;
    public String ProductionDate;
    public String ExpiryDate;
}
