package verdant.blueechidna.prototype.RequestResponseDataModels;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.StockItemSummary;

/**
 * When FinalizeCompleted is false, StockItems lists the items not yet in sync with EXO.
 */
public class MultiBinSystemStocktakeFinalizeResponseDataModel extends BaseResponseDataModel {

	public boolean FinalizeCompleted;
	public List<StockItemSummary> StockItems;
}
