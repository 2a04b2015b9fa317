/*
 * Carries one config setting to update, with the shared request fields passed on from baseRequest
 * to the base constructor.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import verdant.blueechidna.prototype.DataModels.ConfigSetting;

public class ConfigSettingUpdateRequestDataModel extends BaseRequestDataModel {

	public ConfigSetting ConfigSetting;

	public ConfigSettingUpdateRequestDataModel(BaseRequestDataModel baseRequest, ConfigSetting configSetting) {
		super(baseRequest);
		ConfigSetting = configSetting;
	}
}
