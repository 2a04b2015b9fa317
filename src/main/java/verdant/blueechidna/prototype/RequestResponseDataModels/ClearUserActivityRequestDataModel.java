/*
 * Carries only the shared request fields, taken from baseRequest; it adds none of its own.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class ClearUserActivityRequestDataModel extends BaseRequestDataModel {

	public ClearUserActivityRequestDataModel(BaseRequestDataModel baseRequest) {
		super(baseRequest);
	}
}
