/*
 * Request model asking whether one stock code is batch or serial tracked, scoped to a location and
 * a bin sequence number.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class StockTransferCheckIfBatchOrSerialTrackedRequestDataModel extends BaseRequestDataModel {

	public String StockCode;
	public int Location;
	public int BinSeqNo;

	public StockTransferCheckIfBatchOrSerialTrackedRequestDataModel(BaseRequestDataModel baseRequest, String stockCode, int location, int binSeqNo) {
		super(baseRequest);
		StockCode = stockCode;
		Location = location;
		BinSeqNo = binSeqNo;
	}
}
