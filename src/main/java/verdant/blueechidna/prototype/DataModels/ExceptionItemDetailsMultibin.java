/*
 * Serializable row for one stock quantity at a bin and batch, with a recount value, a counted flag
 * and order references.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

import verdant.blueechidna.prototype.Utility.CommonUtils;

public class ExceptionItemDetailsMultibin implements Serializable
{
	public int Seqno;
	public String Stockcode;
	public String Bincode;
	public int BincodeSeqno;
	public String Batchcode;
	public double Quantity;
	public String SerialNo;

	public double NewQuantity;
	public boolean Counted;

	public int OrderType;
	public int OrderSeqno;
	public int TransferOrderSeqno;
	
	// Compare the Bin and Batch codes, handling nulls and empties as necessary.
	public boolean compareBinAndBatch(String bincode, String batchcode)
	{
		// bincode must be non-null because it is the receiver of the call; the bin comparison
		// ignores case.
		if (!bincode.equalsIgnoreCase(Bincode))
			return false;
		
		// A null batch code and an empty one count as equal here, so null compared with ""
		// matches.
		if (CommonUtils.isNullOrEmpty(batchcode) && CommonUtils.isNullOrEmpty(Batchcode))
			return true;
		
		return Batchcode != null && Batchcode.equalsIgnoreCase(batchcode);
	}
}
