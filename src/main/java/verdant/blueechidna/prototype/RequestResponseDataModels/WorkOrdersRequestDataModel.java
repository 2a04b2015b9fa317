package verdant.blueechidna.prototype.RequestResponseDataModels;

public class WorkOrdersRequestDataModel extends BaseRequestDataModel {

	public String Code;
	public int Location;

	/**
	 * A null code lists every works order of the location.
	 */
	public WorkOrdersRequestDataModel(BaseRequestDataModel baseRequest, String code, int location) {
		super(baseRequest);
		Code = code;
		Location = location;
	}
}
