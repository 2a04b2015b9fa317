/*
 * Request body asking the server to add a quantity of a stock code to an order at a location, with
 * user and device copied from the base.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class AddItemRequestDataModel extends BaseRequestDataModel {

	public int OrderId;
	public String StockCode;
	public double Quantity;
	public int Location;

	public AddItemRequestDataModel(BaseRequestDataModel baseRequest, int orderId, String stockCode, double quantity, int location) {
		super(baseRequest);
		OrderId = orderId;
		StockCode = stockCode;
		Quantity = quantity;
		Location = location;
	}
}
