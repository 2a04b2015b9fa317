/*
 * Request for one stock item, looked up by its stock code at a location.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class StockItemByStockcodeRequestDataModel extends BaseRequestDataModel {

	public String Stockcode;
	public int Location;

	public StockItemByStockcodeRequestDataModel(BaseRequestDataModel baseRequest, String stockcode, int location) {
		super(baseRequest);
		Stockcode = stockcode;
		Location = location;
	}
}
