/*
 * Request naming the one order item, by its id, that an out-of-stock report concerns.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class OutOfStockRequestDataModel extends BaseRequestDataModel {

	public int OrderItemId;

	public OutOfStockRequestDataModel(BaseRequestDataModel baseRequest, int orderItemId) {
		super(baseRequest);
		OrderItemId = orderItemId;
	}
}
