package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;

public class StockAdjustNewRequestDataModel extends BaseRequestDataModel {

	/**
	 * Only the numeric code is sent; the codes must not be renumbered.
	 */
	public static enum MultiBinUpdateExoType {

		RollingStocktake(0),
		BinStocktake(1),
		SingleItemStocktake(2),
		SingleItemStocktakeNonMultiBin(3),
		SystemStocktake(4);

		private int code;

		private MultiBinUpdateExoType(int code) { this.code = code; }

		public int getCode() { return code; }
	}

	/**
	 * The update type of a multibin stocktake screen's usage; null for a usage that is no stocktake.
	 */
	public static MultiBinUpdateExoType ConvertUsageType(ApplicationData.UsageType usageType) {
		switch (usageType) {
			case RollingStocktake:
				return MultiBinUpdateExoType.RollingStocktake;
			case BinStocktake:
				return MultiBinUpdateExoType.BinStocktake;
			case SingleItemStocktake:
				return MultiBinUpdateExoType.SingleItemStocktake;
			case SystemStocktake:
				return MultiBinUpdateExoType.SystemStocktake;
			default:
				return null;
		}
	}

	public int AdjustType;
	public List<StockItemSummary> StockItems;
	public int Location;

	/**
	 * AdjustType stores the enum's code rather than the enum itself.
	 */
	public StockAdjustNewRequestDataModel(BaseRequestDataModel baseRequest, MultiBinUpdateExoType adjustType, List<StockItemSummary> stockItems, int location) {
		super(baseRequest);
		AdjustType = adjustType.getCode();
		StockItems = stockItems;
		Location = location;
	}
}
