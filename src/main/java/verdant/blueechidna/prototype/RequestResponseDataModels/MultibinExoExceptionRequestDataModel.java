/*
 * Request naming the one location whose multibin exceptions are asked for, alongside the base
 * request fields.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class MultibinExoExceptionRequestDataModel extends BaseRequestDataModel {

	public int Location;

	public MultibinExoExceptionRequestDataModel(BaseRequestDataModel baseRequest, int location) {
		super(baseRequest);
		Location = location;
	}
}
