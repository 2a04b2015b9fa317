package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.io.Serializable;

/**
 * Carries the logged-in user and this device's installation id in every request.
 */
public class BaseRequestDataModel implements Serializable {

	public int UserId;
	public String DeviceId;

	public BaseRequestDataModel(int userId, String deviceId) {
		UserId = userId;
		DeviceId = deviceId;
	}

	/**
	 * Copies the user and device from baseRequest; a null base (no logged-in user) leaves both unset.
	 */
	public BaseRequestDataModel(BaseRequestDataModel baseRequest) {
		if (baseRequest != null) {
			UserId = baseRequest.UserId;
			DeviceId = baseRequest.DeviceId;
		}
	}
}
