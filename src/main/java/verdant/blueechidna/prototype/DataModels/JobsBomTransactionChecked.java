/*
 * Pairs a job transaction sequence number with a checked flag.
 */
package verdant.blueechidna.prototype.DataModels;

public class JobsBomTransactionChecked {
    public boolean Checked;
    public int JobTransactionSeqno;
}
