/*
 * Request to adjust stock for a list of items at a location, with an optional adjustment id and
 * four skip flags, all set by the constructor.
 */
package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.StockItemSummary;

public class StockAdjustRequestDataModel extends BaseRequestDataModel {

	public List<StockItemSummary> StockItems;
	public int Location;
	/**
	 * StockAdjustId is an Integer rather than an int, so it can be null.
	 */
	public Integer StockAdjustId;
	/**
	 * The four Skip flags are only stored and sent; nothing in this class checks or combines them.
	 */
	public boolean SkipBins;
	public boolean SkipLatLon;
	public boolean SkipStockcodes;
	public boolean SkipStockAdjustReason;

	public StockAdjustRequestDataModel(BaseRequestDataModel baseRequest, List<StockItemSummary> stockItems, int location, Integer stockAdjustId, boolean skipBins, boolean skipLatLon, boolean skipStockcodes, boolean skipStockAdjustReason) {
		super(baseRequest);
		StockItems = stockItems;
		Location = location;
		StockAdjustId = stockAdjustId;
		SkipBins = skipBins;
		SkipLatLon = skipLatLon;
		SkipStockcodes = skipStockcodes;
		SkipStockAdjustReason = skipStockAdjustReason;
	}
}
