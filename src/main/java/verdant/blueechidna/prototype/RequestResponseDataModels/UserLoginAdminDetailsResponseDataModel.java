/*
 * Response model returning a list of admin login user details.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.LoginAdminUserDetails;

public class UserLoginAdminDetailsResponseDataModel extends BaseResponseDataModel {

	public List<LoginAdminUserDetails> UserDetailsList;
}
