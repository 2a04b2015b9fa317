/*
 * Request model asking for the login details tied to the given admin name.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class UserLoginAdminDetailsRequestDataModel extends BaseRequestDataModel {

	public String AdminName;

	public UserLoginAdminDetailsRequestDataModel(BaseRequestDataModel baseRequest, String adminName) {
		super(baseRequest);
		AdminName = adminName;
	}
}
