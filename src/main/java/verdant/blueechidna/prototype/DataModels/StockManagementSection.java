/*
 * Pairs a section name with the sequence number used to order it.
 */
package verdant.blueechidna.prototype.DataModels;

public class StockManagementSection {
    public int SEQNO;
    public String SECTION;
}
