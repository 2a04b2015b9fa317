package verdant.blueechidna.prototype;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;

/**
 * Count dialog of the system and rolling stocktakes (StocktakeFragmentActivity screens). OK records
 * the count in the parent's item list and stock adjust list.
 */
public class StockItemDetailsFragment extends StocktakeBaseStockItemDetailsDialog {

    @Override
    public StocktakeFragmentActivity getParent() {
        return (StocktakeFragmentActivity) super.getParent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scans and stock images reach whichever count dialog the parent holds.
        getParent().setStockItemDetailsFragment(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected boolean doOk() {
        if (!super.doOk())
            return false;

        recordCount(getParent(), getStockItemSummary(), getEditedQty(), getReason(), null);

        dismiss();
        return true;
    }

    /**
     * Records the count in the parent's item list and stock adjust list, with its status against
     * the item's recorded quantity, and refreshes the parent's lists and completion check.
     */
    static void recordCount(StocktakeFragmentActivity parent, StockItemSummary summary, double newQty, String reason,
                            Batch batch) {
        StockItemsAdapter.StockItemStatus status;
        if (newQty > summary.Qty)
            status = StockItemsAdapter.StockItemStatus.AdjustIn;
        else if (newQty < summary.Qty)
            status = StockItemsAdapter.StockItemStatus.AdjustOut;
        else
            status = StockItemsAdapter.StockItemStatus.Done;

        parent.getItemListFragment().setStockItemStatus(status, summary.StockCode, newQty, reason, batch,
                parent.getModifiedStockItems(), null);
        parent.getItemListFragment().setStockItemStatus(status, summary.StockCode, newQty, reason, batch,
                parent.getStockAdjustModifiedStockItems(), summary);

        parent.notifyStockAdjustListChanged();
        parent.notifyStockItemListChanged();
        parent.checkAllDone();
    }
}
