/*
 * Carries a batch reset for one order item's batch at a location, with shared request fields from
 * baseRequest.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import verdant.blueechidna.prototype.DataModels.OrderItem;

public class BatchResetRequestDataModel extends BaseRequestDataModel {

	public int Location;
	public OrderItem OrderItem;
	public String BatchNumber;
	/**
	 * The constructor leaves this at 0, and the container id too, until a caller sets them.
	 */
	public double BlendedResetQuantity;
	public int BlendedResetContainerId;

	public BatchResetRequestDataModel(BaseRequestDataModel baseRequest, int location, OrderItem orderItem, String batchNumber) {
		super(baseRequest);
		Location = location;
		OrderItem = orderItem;
		BatchNumber = batchNumber;
	}
}
