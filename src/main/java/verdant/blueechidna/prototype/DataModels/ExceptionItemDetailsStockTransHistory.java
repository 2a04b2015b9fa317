/*
 * Serializable row of one EXO stock transaction for an item, with post time, two references,
 * batch, quantity, type and NewQuantity.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class ExceptionItemDetailsStockTransHistory implements Serializable
{
	public int Seqno;
	public String PostTime;
	public String Ref1;
	public String Ref2;
	public String Batchcode;
	public double Quantity;
	public int TransType;
	public double NewQuantity;
}
