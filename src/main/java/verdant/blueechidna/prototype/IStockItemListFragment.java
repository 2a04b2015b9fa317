/*
 * A contract for a fragment that lists stock items: it exposes its StockItemsAdapter and takes a
 * status update for one stock item, with quantity, description, batch, modified items and summary.
 */
package verdant.blueechidna.prototype;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;

public interface IStockItemListFragment {
	void setStockItemStatus(StockItemsAdapter.StockItemStatus status, String stockItem, double quantity, String description, Batch batch, ArrayList<StockItemsAdapter.ModifiedStockItem> modifiedItems, StockItemSummary brands);
	StockItemsAdapter getAdapter();

}
