/*
 * Request for the staff list, carrying only the base request fields.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class StaffListRequestDataModel extends BaseRequestDataModel {

	public StaffListRequestDataModel(BaseRequestDataModel baseRequest) {
		super(baseRequest);
	}
}
