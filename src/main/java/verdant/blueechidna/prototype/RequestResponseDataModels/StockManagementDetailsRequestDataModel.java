/*
 * Request for the stock management details of one stock code.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class StockManagementDetailsRequestDataModel extends BaseRequestDataModel {

	public String Stockcode;

	public StockManagementDetailsRequestDataModel(BaseRequestDataModel baseRequest, String stockcode) {
		super(baseRequest);
		Stockcode = stockcode;
	}
}
