package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.StockItemSummary;

/**
 * A bill-of-materials search also sets bomSearch and bomQty, the number of bills the stock on hand can make.
 */
public class StockItemsResponseDataModel extends BaseResponseDataModel {

	public List<StockItemSummary> StockItems;
	public boolean bomSearch;
	public int bomQty;
}
