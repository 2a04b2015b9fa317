/*
 * Names a location and a stock code for an exception item detail lookup, plus shared request
 * fields.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class ExceptionsItemDetailRequestDataModel extends BaseRequestDataModel {

	public int Location;
	public String StockCode;

	public ExceptionsItemDetailRequestDataModel(BaseRequestDataModel baseRequest, int location, String stockCode) {
		super(baseRequest);
		Location = location;
		StockCode = stockCode;
	}
}
