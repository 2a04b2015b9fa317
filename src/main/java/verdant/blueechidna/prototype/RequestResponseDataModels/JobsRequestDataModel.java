/*
 * Carries the search text for a job lookup, with shared fields from baseRequest.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class JobsRequestDataModel extends BaseRequestDataModel {

	public String SearchText;

	public JobsRequestDataModel(BaseRequestDataModel baseRequest, String searchText) {
		super(baseRequest);
		SearchText = searchText;
	}
}
