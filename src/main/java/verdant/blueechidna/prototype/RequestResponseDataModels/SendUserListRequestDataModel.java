/*
 * Request sending one User record along with the base request fields.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import verdant.blueechidna.prototype.DataModels.User;

public class SendUserListRequestDataModel extends BaseRequestDataModel {

	public User User;

	public SendUserListRequestDataModel(BaseRequestDataModel baseRequest, User user) {
		super(baseRequest);
		User = user;
	}
}
