/*
 * Request model for listing system stock items at one location, narrowed by a search filter
 * string.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

public class SystemStockItemsRequestDataModel extends BaseRequestDataModel {

	public int Location;
	public String SearchFilter;

	public SystemStockItemsRequestDataModel(BaseRequestDataModel baseRequest, int location, String searchFilter) {
		super(baseRequest);
		Location = location;
		SearchFilter = searchFilter;
	}
}
