/*
 * Stock enquiry search request holding free search text and the location to search in.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class StockEnquiryRequestDataModel extends BaseRequestDataModel {

	public String SearchText;
	public int Location;

	public StockEnquiryRequestDataModel(BaseRequestDataModel baseRequest, String searchText, int location) {
		super(baseRequest);
		SearchText = searchText;
		Location = location;
	}
}
