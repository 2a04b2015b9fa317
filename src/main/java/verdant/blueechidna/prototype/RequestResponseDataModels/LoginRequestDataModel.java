/*
 * Carries a username and password, and passes null rather than a base request to the base
 * constructor.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class LoginRequestDataModel extends BaseRequestDataModel {

	public String Username;
	public String Password;

	public LoginRequestDataModel(String username, String password) {
		super((BaseRequestDataModel) null);
		Username = username;
		Password = password;
	}
}
