/*
 * Names a bill code and a location whose BOM lines are requested, plus shared request fields.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class JobsGetBOMItemsRequestDataModel extends BaseRequestDataModel {

	public String Billcode;
	public int Location;

	public JobsGetBOMItemsRequestDataModel(BaseRequestDataModel baseRequest, String billcode, int location) {
		super(baseRequest);
		Billcode = billcode;
		Location = location;
	}
}
