/*
 * Pairs one EXO batch row with a list of BE bin rows; the constructor makes the list empty, while
 * the EXO row stays null until it is set.
 */
package verdant.blueechidna.prototype.DataModels;

import java.util.ArrayList;

public class ExceptionItemEXOToBEMapping
{
	public ExceptionItemEXOToBEMapping()
	{
		BEBAtchDetails = new ArrayList<ExceptionItemDetailsMultibin>();
	}

	public ExceptionItemDetailsEXOBatches EXOBatchDetails;
	public ArrayList<ExceptionItemDetailsMultibin> BEBAtchDetails;
}
