/*
 * Serializable row of uncosted EXO quantity for one stock code and batch, with its supplier and
 * two header numbers.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class ExceptionItemDetailsUncosted implements Serializable
{
	public String Stockcode;
	public String Batchcode;
	public double EXO_Uncosted;
	public int SupplierAccno;
	public String SupplierName;
	public int IWG_HDR;
	public int PO_HDR;
}
