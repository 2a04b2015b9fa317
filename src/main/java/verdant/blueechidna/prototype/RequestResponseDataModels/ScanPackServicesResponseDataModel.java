/*
 * Response listing the scan-pack services, plus the one service given as the default.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.ScanPackService;

public class ScanPackServicesResponseDataModel extends BaseResponseDataModel {

	public List<ScanPackService> Services;
	public ScanPackService DefaultService;
}
