/*
 * Serializable summary of a sales order: its seqno, order date text and total.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class SalesOrderSummary implements Serializable {
    public int SeqNo;
    public String OrderDate;
    public double OrderTotal;
}
