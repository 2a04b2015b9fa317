/*
 * Returns the stock locations along with a list of stock transfer reason strings.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.Location;

public class LocationsResponseDataModel extends BaseResponseDataModel {

	public List<Location> StockLocations;
	public List<String> StockTransferReasons;
}
