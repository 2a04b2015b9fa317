package verdant.blueechidna.prototype.RequestResponseDataModels;

public class OrderRequestDataModel extends BaseRequestDataModel {

	public int OrderId;
	public int Location;
	public String Notes;
	public boolean BlendedOrder;

	/**
	 * notes is null when the action takes none; a works order send-back passes its reason code here.
	 */
	public OrderRequestDataModel(BaseRequestDataModel baseRequest, int orderId, int location, String notes) {
		super(baseRequest);
		OrderId = orderId;
		Location = location;
		Notes = notes;
	}

	public OrderRequestDataModel(BaseRequestDataModel baseRequest, int orderId, int location) {
		this(baseRequest, orderId, location, null);
	}
}
