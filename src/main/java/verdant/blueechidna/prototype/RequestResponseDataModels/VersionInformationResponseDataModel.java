package verdant.blueechidna.prototype.RequestResponseDataModels;

/**
 * Reply to RequestVersionInformation: the versions of the web service and of its two databases,
 * and whether the service runs in test mode.
 */
public class VersionInformationResponseDataModel extends BaseResponseDataModel {

	public String WebServiceVersion;
	public String BEDatabaseVersion;
	public String EXODatabaseVersion;
	public boolean TestMode;
}
