/*
 * Request model for the user list, carrying nothing beyond the base request.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class UserListRequestDataModel extends BaseRequestDataModel {

	public UserListRequestDataModel(BaseRequestDataModel baseRequest) {
		super(baseRequest);
	}
}
