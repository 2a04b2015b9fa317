/*
 * Pairs a bin storage type name with its sequence number; no behaviour.
 */
package verdant.blueechidna.prototype.DataModels;

public class BinStorageType {
    public String Type;

    public int Seqno;

}
