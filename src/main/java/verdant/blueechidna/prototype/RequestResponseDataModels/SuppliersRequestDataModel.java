/*
 * Request model carrying the search text used to look up suppliers.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class SuppliersRequestDataModel extends BaseRequestDataModel {

	public String SearchText;

	public SuppliersRequestDataModel(BaseRequestDataModel baseRequest, String searchText) {
		super(baseRequest);
		SearchText = searchText;
	}
}
