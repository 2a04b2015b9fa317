/*
 * Serializable summary of one invoice, giving its sales order seqno, number, amount and
 * transaction date held as text.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class InvoiceSummary implements Serializable
{		
	public int SalesOrderSeqno;	
	public String InvNo;
	public double Amount;
	public String TransDate;
}
