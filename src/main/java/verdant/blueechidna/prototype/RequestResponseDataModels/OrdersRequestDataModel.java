/*
 * Request for orders at one location, filtered by a stock code; the constructor sets both fields
 * once.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class OrdersRequestDataModel extends BaseRequestDataModel {

	public int Location;
	public String Stockcode;

	public OrdersRequestDataModel(BaseRequestDataModel baseRequest, int location, String stockcode) {
		super(baseRequest);
		Location = location;
		Stockcode = stockcode;
	}
}
