/*
 * Carries the search text for a customer lookup, with shared fields from baseRequest.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class CustomersRequestDataModel extends BaseRequestDataModel {

	public String SearchText;

	public CustomersRequestDataModel(BaseRequestDataModel baseRequest, String searchText) {
		super(baseRequest);
		SearchText = searchText;
	}
}
