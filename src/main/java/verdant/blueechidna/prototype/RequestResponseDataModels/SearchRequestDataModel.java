/*
 * Item search request holding the text to search for and one item to leave out.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class SearchRequestDataModel extends BaseRequestDataModel {

	public String SearchText;
	public String ItemToOmit;

	public SearchRequestDataModel(BaseRequestDataModel baseRequest, String searchText, String itemToOmit) {
		super(baseRequest);
		SearchText = searchText;
		ItemToOmit = itemToOmit;
	}
}
