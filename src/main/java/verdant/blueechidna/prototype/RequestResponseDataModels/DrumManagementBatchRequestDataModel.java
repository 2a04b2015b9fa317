/*
 * Names a stock code and a location whose drum batches are looked up; baseRequest supplies the
 * shared fields.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class DrumManagementBatchRequestDataModel extends BaseRequestDataModel {

	public String StockCode;
	public int Location;

	public DrumManagementBatchRequestDataModel(BaseRequestDataModel baseRequest, String stockCode, int location) {
		super(baseRequest);
		StockCode = stockCode;
		Location = location;
	}
}
