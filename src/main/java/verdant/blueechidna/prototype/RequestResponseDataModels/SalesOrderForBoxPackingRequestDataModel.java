/*
 * Request for sales orders for box packing at a location.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class SalesOrderForBoxPackingRequestDataModel extends BaseRequestDataModel {

	public int Location;

	/**
	 * This form leaves Location at 0, the int default.
	 */
	public SalesOrderForBoxPackingRequestDataModel(BaseRequestDataModel baseRequest) {
		super(baseRequest);
	}

	public SalesOrderForBoxPackingRequestDataModel(BaseRequestDataModel baseRequest, int location) {
		super(baseRequest);
		Location = location;
	}
}
