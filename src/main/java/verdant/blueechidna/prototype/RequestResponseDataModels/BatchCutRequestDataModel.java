/*
 * Carries a batch cut for one order item at a location: the old batch code and quantity, and the
 * new batch code and quantity, with shared request fields taken from baseRequest.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import verdant.blueechidna.prototype.DataModels.OrderItem;

public class BatchCutRequestDataModel extends BaseRequestDataModel {

	public int Location;
	public OrderItem OrderItem;
	public String OldBatchcode;
	public double OldQty;
	public String NewBatchcode;
	public double NewQty;

	public BatchCutRequestDataModel(BaseRequestDataModel baseRequest, int location, OrderItem orderItem, String oldBatchcode, double oldQty, String newBatchcode, double newQty) {
		super(baseRequest);
		Location = location;
		OrderItem = orderItem;
		OldBatchcode = oldBatchcode;
		OldQty = oldQty;
		NewBatchcode = newBatchcode;
		NewQty = newQty;
	}
}
