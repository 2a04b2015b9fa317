/*
 * Request model asking to replace an order item with a substitute, named by its back-end id, for a
 * quantity at a location.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class SubstituteItemRequestDataModel extends BaseRequestDataModel {

	public int OrderItemId;
	public String SubstituteBackEndId;
	public double Quantity;
	public int Location;

	public SubstituteItemRequestDataModel(BaseRequestDataModel baseRequest, int orderItemId, String substituteBackEndId, double quantity, int location) {
		super(baseRequest);
		OrderItemId = orderItemId;
		SubstituteBackEndId = substituteBackEndId;
		Quantity = quantity;
		Location = location;
	}
}
