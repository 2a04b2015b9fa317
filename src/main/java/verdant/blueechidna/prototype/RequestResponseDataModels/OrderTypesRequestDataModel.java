/*
 * Request for the list of order types, carrying only the base request fields.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class OrderTypesRequestDataModel extends BaseRequestDataModel {

	public OrderTypesRequestDataModel(BaseRequestDataModel baseRequest) {
		super(baseRequest);
	}
}
