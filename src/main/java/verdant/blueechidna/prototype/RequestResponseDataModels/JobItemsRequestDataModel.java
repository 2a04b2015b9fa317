/*
 * Names the job number whose items are requested, plus shared request fields.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class JobItemsRequestDataModel extends BaseRequestDataModel {

	public int JobNo;

	public JobItemsRequestDataModel(BaseRequestDataModel baseRequest, int jobNo) {
		super(baseRequest);
		JobNo = jobNo;
	}
}
