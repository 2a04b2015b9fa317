package verdant.blueechidna.prototype.RequestResponseDataModels;

public class LoginAdminForceUserLogoutRequestDataModel extends BaseRequestDataModel {

	public String AdminName;
	public String Username;
	public String UserDeviceId;

	/**
	 * userDeviceId is the device of the user to log out; DeviceId (inherited) is this device.
	 */
	public LoginAdminForceUserLogoutRequestDataModel(BaseRequestDataModel baseRequest, String adminName, String username, String userDeviceId) {
		super(baseRequest);
		AdminName = adminName;
		Username = username;
		UserDeviceId = userDeviceId;
	}
}
