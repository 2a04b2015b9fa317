/*
 * Sends stock item summaries, the type JobItemsResponseDataModel returns, for import into a job at
 * a location, with an int BomQuantity and shared request fields from baseRequest.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.StockItemSummary;

public class JobStockItemsImportRequestDataModel extends BaseRequestDataModel {

	public ArrayList<StockItemSummary> StockItems;
	public int JobNo;
	public int Location;
	public int BomQuantity;

	public JobStockItemsImportRequestDataModel(BaseRequestDataModel baseRequest, ArrayList<StockItemSummary> stockItems, int jobNo, int location, int bomQuantity) {
		super(baseRequest);
		StockItems = stockItems;
		JobNo = jobNo;
		Location = location;
		BomQuantity = bomQuantity;
	}
}
