/*
 * Request naming one stock code and one location for an exception stock adjustment; the
 * constructor sets both fields once.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class MultibinExoExceptionsStockAdjustRequestDataModel extends BaseRequestDataModel {

	public String StockCode;
	public int Location;

	public MultibinExoExceptionsStockAdjustRequestDataModel(BaseRequestDataModel baseRequest, String stockCode, int location) {
		super(baseRequest);
		StockCode = stockCode;
		Location = location;
	}
}
