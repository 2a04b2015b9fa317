/*
 * Returns the same four header and period numbers that ExceptionsCommitRequestDataModel carries.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class ExceptionsCommitResponseDataModel extends BaseResponseDataModel {

	public int NegativeStockTransHdr;
	public int NegativePeriodSeqno;
	public int PositiveStockTransHdr;
	public int PositivePeriodSeqno;
}
