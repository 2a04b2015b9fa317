/*
 * Carries the User to delete as a whole object, with shared request fields from baseRequest.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import verdant.blueechidna.prototype.DataModels.User;

public class DeleteUserRequestDataModel extends BaseRequestDataModel {

	public User User;

	public DeleteUserRequestDataModel(BaseRequestDataModel baseRequest, User user) {
		super(baseRequest);
		User = user;
	}
}
