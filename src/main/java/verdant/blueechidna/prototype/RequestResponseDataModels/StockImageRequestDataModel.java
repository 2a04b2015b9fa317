/*
 * Request for the stored image of one stock code.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class StockImageRequestDataModel extends BaseRequestDataModel {

	public String Stockcode;

	public StockImageRequestDataModel(BaseRequestDataModel baseRequest, String stockcode) {
		super(baseRequest);
		Stockcode = stockcode;
	}
}
