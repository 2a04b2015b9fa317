/*
 * Response with one stock item's enquiry details and its list of multibin location entries.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.DataModels.StockEnquiry;

public class StockEnquiryDetailsResponseDataModel extends BaseResponseDataModel {

	public StockEnquiry StockEnquiry;
	public List<PutawayStockLocBinInfo> MultiBinList;
}
