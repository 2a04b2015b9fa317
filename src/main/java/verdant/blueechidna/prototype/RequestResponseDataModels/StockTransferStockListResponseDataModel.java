/*
 * Response model carrying the stock item summaries listed for a stock transfer.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.StockItemSummary;

public class StockTransferStockListResponseDataModel extends BaseResponseDataModel {

	public List<StockItemSummary> StockItems;
}
