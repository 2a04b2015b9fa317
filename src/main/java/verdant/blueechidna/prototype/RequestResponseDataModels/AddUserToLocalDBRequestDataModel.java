/*
 * Sends one User object together with the requesting user and device.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import verdant.blueechidna.prototype.DataModels.User;

public class AddUserToLocalDBRequestDataModel extends BaseRequestDataModel {

	public User User;

	public AddUserToLocalDBRequestDataModel(BaseRequestDataModel baseRequest, User user) {
		super(baseRequest);
		User = user;
	}
}
