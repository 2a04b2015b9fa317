package verdant.blueechidna.prototype;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.Utility.CommonUtils;

/**
 * Lists the stock items of a system or rolling stocktake. Counted items are taken from the owning
 * StocktakeFragmentActivity's modified list and coloured by their status.
 */
public class StockItemsAdapter extends ArrayAdapter<StockItemSummary> {

    public enum StockItemStatus {
        AdjustIn,
        AdjustOut,
        Done
    }

    /**
     * A counted quantity for one stock code, with the reason sent to the server on upload.
     */
    public static class ModifiedStockItem {
        private String mStockCode;
        private double mNewQty;
        private String mNewQtyReason;
        private StockItemStatus mStockItemStatus;

        public ModifiedStockItem(String stockCode, double newQty, String newQtyReason, StockItemStatus status) {
            mStockCode = stockCode;
            mNewQty = newQty;
            mNewQtyReason = newQtyReason;
            mStockItemStatus = status;
        }

        public String getStockCode() {
            return mStockCode;
        }

        public double getNewQty() {
            return mNewQty;
        }

        public String getNewQtyReason() {
            return mNewQtyReason;
        }

        public StockItemStatus getStockItemStatus() {
            return mStockItemStatus;
        }
    }

    private StocktakeFragmentActivity mParent;
    private ApplicationSettings as = ApplicationSettings.Instance();

    public StockItemsAdapter(StocktakeFragmentActivity context, int textViewResourceId, List<StockItemSummary> items) {
        super(context, textViewResourceId, items);
        mParent = context;
    }

    /**
     * Records the count in modifiedItems, replacing any entry with the same stock code. A non-null
     * summary also replaces the parent's summary with that stock code, which the upload reads.
     */
    public void setStockItemStatus(StockItemStatus status, double newQty, String newQtyReason, String stockCode,
                                   Batch batch, ArrayList<ModifiedStockItem> modifiedItems, StockItemSummary summary) {
        ModifiedStockItem modified = new ModifiedStockItem(stockCode, newQty, newQtyReason, status);

        int index = -1;
        for (int i = 0; i < modifiedItems.size(); i++) {
            if (modifiedItems.get(i).getStockCode().equals(stockCode)) {
                index = i;
                break;
            }
        }
        if (index >= 0)
            modifiedItems.set(index, modified);
        else
            modifiedItems.add(modified);

        if (summary != null) {
            ArrayList<StockItemSummary> summaries = mParent.getModifiedStockItemSummaries();
            int summaryIndex = -1;
            for (int i = 0; i < summaries.size(); i++) {
                if (summaries.get(i).StockCode.equals(summary.StockCode)) {
                    summaryIndex = i;
                    break;
                }
            }
            if (summaryIndex >= 0)
                summaries.set(summaryIndex, summary);
            else
                summaries.add(summary);
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the parent's modified entry for the item's stock code, or null when it is not counted.
     */
    public ModifiedStockItem getModifiedStockItem(StockItemSummary summary) {
        ArrayList<ModifiedStockItem> modifiedItems = mParent.getModifiedStockItems();
        if (modifiedItems != null) {
            for (ModifiedStockItem modified : modifiedItems) {
                if (modified.getStockCode().equals(summary.StockCode))
                    return modified;
            }
        }
        return null;
    }

    /**
     * Returns the first item with a matching barcode, its Position set to the ListView position
     * (adapter index plus one for the header row), or null when none matches.
     */
    public StockItemSummary findItemByBarcode(char[] barcode) {
        String scanned = CommonUtils.stripLineFeeds(new String(barcode));
        for (int i = 0; i < getCount(); i++) {
            StockItemSummary item = getItem(i);
            if (item.isBarcode(scanned)) {
                item.Position = i + 1;
                return item;
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.stock_items_screen_list_item, parent, false);

        StockItemSummary item = getItem(position);
        ModifiedStockItem modified = getModifiedStockItem(item);

        TextView stockCodeText = (TextView) row.findViewById(R.id.stock_items_screen_list_item_stockcode);
        TextView descriptionText = (TextView) row.findViewById(R.id.stock_items_screen_list_item_description);
        TextView binCodeText = (TextView) row.findViewById(R.id.stock_items_screen_list_item_bin_code);
        TextView orgQtyText = (TextView) row.findViewById(R.id.stock_items_screen_list_item_org_qty);
        TextView newQtyText = (TextView) row.findViewById(R.id.stock_items_screen_list_item_new_qty);
        TextView notesText = (TextView) row.findViewById(R.id.stock_items_screen_list_item_notes);

        if (stockCodeText != null) {
            stockCodeText.setText(item.StockCode);
            setTextColour(modified, stockCodeText);
        }

        if (descriptionText != null) {
            descriptionText.setText(item.getDescriptionWithDecals());
            setTextColour(modified, descriptionText);
        }

        if (binCodeText != null) {
            binCodeText.setText(item.BinCode);
            setTextColour(modified, binCodeText);
        }

        if (orgQtyText != null) {
            orgQtyText.setText(as.getDecimalFormat().format(item.Qty));
            setTextColour(modified, orgQtyText);
        }

        if (newQtyText != null) {
            // A pending count comes first; otherwise a NewQty of -1 means not counted and is blank.
            if (modified != null)
                newQtyText.setText(as.getDecimalFormat().format(modified.getNewQty()));
            else if (item.NewQty != -1)
                newQtyText.setText(as.getDecimalFormat().format(item.NewQty));
            else
                newQtyText.setText("");
            setTextColour(modified, newQtyText);
        }

        if (notesText != null) {
            if (item.Notes != null && !item.Notes.equals("")) {
                notesText.setVisibility(View.VISIBLE);
                notesText.setText(item.Notes);
                setTextColour(modified, notesText);
            } else {
                notesText.setVisibility(View.GONE);
            }
        }

        return row;
    }

    /**
     * Green for a count above the recorded quantity, orange below, gray equal. Uncounted items
     * keep the layout's colour.
     */
    private void setTextColour(ModifiedStockItem modified, TextView tv) {
        if (modified == null)
            return;

        if (modified.getStockItemStatus() == StockItemStatus.AdjustIn)
            tv.setTextColor(Color.GREEN);
        else if (modified.getStockItemStatus() == StockItemStatus.AdjustOut)
            tv.setTextColor(Color.rgb(255, 106, 0));
        else if (modified.getStockItemStatus() == StockItemStatus.Done)
            tv.setTextColor(Color.GRAY);
    }
}
