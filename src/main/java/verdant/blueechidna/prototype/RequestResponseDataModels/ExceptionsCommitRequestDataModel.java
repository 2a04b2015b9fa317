/*
 * Carries an exception item's details at a location for a commit, along with two pairs of numbers,
 * one negative and one positive, each holding a stock transaction header and a period seqno.
 * ExceptionsCommitResponseDataModel has the same four int fields, named alike, and shared request
 * fields come from baseRequest.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import verdant.blueechidna.prototype.DataModels.ExceptionItemDetailsDataModel;

public class ExceptionsCommitRequestDataModel extends BaseRequestDataModel {

	public int Location;
	public ExceptionItemDetailsDataModel ItemDetails;
	public int NegativeStockTransHdr;
	public int NegativePeriodSeqno;
	public int PositiveStockTransHdr;
	public int PositivePeriodSeqno;

	public ExceptionsCommitRequestDataModel(BaseRequestDataModel baseRequest, int location, ExceptionItemDetailsDataModel itemDetails, int negativeStockTransHdr, int negativePeriodSeqno, int positiveStockTransHdr, int positivePeriodSeqno) {
		super(baseRequest);
		Location = location;
		ItemDetails = itemDetails;
		NegativeStockTransHdr = negativeStockTransHdr;
		NegativePeriodSeqno = negativePeriodSeqno;
		PositiveStockTransHdr = positiveStockTransHdr;
		PositivePeriodSeqno = positivePeriodSeqno;
	}
}
