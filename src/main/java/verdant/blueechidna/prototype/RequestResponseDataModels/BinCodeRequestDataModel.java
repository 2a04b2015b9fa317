/*
 * Identifies a stock code and a location for a bin code lookup; baseRequest supplies the shared
 * request fields.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class BinCodeRequestDataModel extends BaseRequestDataModel {

	public String StockCode;
	public int Location;

	public BinCodeRequestDataModel(BaseRequestDataModel baseRequest, String stockCode, int location) {
		super(baseRequest);
		StockCode = stockCode;
		Location = location;
	}
}
