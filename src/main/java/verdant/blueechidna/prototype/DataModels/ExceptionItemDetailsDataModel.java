/*
 * Serializable details for one exception item: its summary, bulk bin and lists of bin, uncosted,
 * batch, history and serial rows. No list is created here, so each list stays null until it is
 * assigned.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;
import java.util.ArrayList;

public class ExceptionItemDetailsDataModel implements Serializable
{
	public ExceptionItem Summary;
	public boolean AllowUncostedGoods;
	public String Bulkbin;
	public int BulkbinSeqno;
	
	public ArrayList<ExceptionItemDetailsMultibin> MultibinDetails;
	public ArrayList<ExceptionItemDetailsUncosted> UncostedDetails;
	public ArrayList<ExceptionItemDetailsEXOBatches> EXOBatchDetails;
	
	public ArrayList<ExceptionItemDetailsStockTransHistory> EXOStockTransHistory;
	
	public ArrayList<String> EXOSerialNos;
}
