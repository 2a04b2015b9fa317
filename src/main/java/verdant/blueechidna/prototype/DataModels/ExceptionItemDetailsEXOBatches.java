/*
 * Serializable row giving one EXO batch's quantity and uncosted quantity for a stock code.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class ExceptionItemDetailsEXOBatches implements Serializable
{
	public String Stockcode;
	public String Batchcode;
	public double Quantity;
	public double Uncosted;
}
