package verdant.blueechidna.prototype.RequestResponseDataModels;

/**
 * Sent before any user has logged in, so it carries no user or device.
 */
public class ConfigSettingsRequestDataModel extends BaseRequestDataModel {

	public ConfigSettingsRequestDataModel() {
		super((BaseRequestDataModel) null);
	}
}
