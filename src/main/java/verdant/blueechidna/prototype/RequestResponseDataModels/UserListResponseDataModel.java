/*
 * Response model whose only added field is the list of users.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.User;

public class UserListResponseDataModel extends BaseResponseDataModel {

	public ArrayList<User> UserList;
}
