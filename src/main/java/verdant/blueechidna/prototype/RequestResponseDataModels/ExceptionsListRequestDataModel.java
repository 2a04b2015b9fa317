/*
 * Names only the location whose exceptions are listed; shared fields come from baseRequest.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class ExceptionsListRequestDataModel extends BaseRequestDataModel {

	public int Location;

	public ExceptionsListRequestDataModel(BaseRequestDataModel baseRequest, int location) {
		super(baseRequest);
		Location = location;
	}
}
