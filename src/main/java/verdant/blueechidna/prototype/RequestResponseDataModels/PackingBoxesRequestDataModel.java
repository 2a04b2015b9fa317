/*
 * Request for packing boxes, with an optional flag for completed orders.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class PackingBoxesRequestDataModel extends BaseRequestDataModel {

	public boolean IsCompletedOrders;

	/**
	 * Leaves IsCompletedOrders false, the Java default for a boolean field.
	 */
	public PackingBoxesRequestDataModel(BaseRequestDataModel baseRequest) {
		super(baseRequest);
	}

	public PackingBoxesRequestDataModel(BaseRequestDataModel baseRequest, boolean isCompletedOrders) {
		super(baseRequest);
		IsCompletedOrders = isCompletedOrders;
	}
}
