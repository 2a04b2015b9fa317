/*
 * Names a stock code and a location whose batch tracking is checked.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class CheckIfBatchTrackedRequestDataModel extends BaseRequestDataModel {

	public String StockCode;
	public int Location;
	/**
	 * The constructor does not take this, so it stays false unless set after construction.
	 */
	public boolean CheckSerials;

	public CheckIfBatchTrackedRequestDataModel(BaseRequestDataModel baseRequest, String stockCode, int location) {
		super(baseRequest);
		StockCode = stockCode;
		Location = location;
	}
}
