/*
 * Lists pending stock adjustments. Each ModifiedStockItem is paired, by stock code, with the
 * original StockItemSummary from the owning StocktakeFragmentActivity, and the row shows bin,
 * description, code, original and new quantity. The text colour follows the item's adjustment
 * status. A row whose code has no original is inflated but hidden. All lookups are linear scans by
 * stock code, and findOriginalItem runs up to four times for each visible row.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.StockItemsAdapter.ModifiedStockItem;

public class StockAdjustAdapter extends ArrayAdapter<ModifiedStockItem> {
    /**
     * The owning activity. Its getModifiedStockItemSummaries list is read on every lookup, so rows
     * reflect that list as it is when drawn.
     */
    private StocktakeFragmentActivity parent;

    /**
     * Scans the adapter's items in order and returns the first whose stock code equals that of the
     * given summary, or null when none does.
     */
    public ModifiedStockItem getModifiedStockItem(StockItemSummary stockitemsum){
        for(int i=0; i<getCount(); i++){
            ModifiedStockItem mod = getItem(i);
            if(mod.getStockCode().equals(stockitemsum.StockCode)){
                return mod;
            }
        }
        return null;
    }

    /**
     * Takes the activity type rather than a plain Context because findOriginalItem needs its
     * summaries.
     */
    public StockAdjustAdapter(StocktakeFragmentActivity context,
                               int resourceId, List<ModifiedStockItem> items) {
        super(context, resourceId, items);
        this.parent = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // this.parent is the activity field; the bare parent in this method is the ViewGroup
        // argument, which shadows it.
        LayoutInflater inflater = (LayoutInflater) this.parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call, and any recycled convertView is discarded.
        convertView = inflater.inflate(R.layout.stock_adjust_screen_list_item, parent, false);

        // Returning here means the lookups below, which read fields of the original directly,
        // never get null.
        if(findOriginalItem(getItem(position).getStockCode()) == null){
            convertView.setVisibility(View.GONE);
            return convertView;
        } else {
            convertView.setVisibility(View.VISIBLE);
        }

        TextView binText = (TextView) convertView.findViewById(R.id.stock_adjust_screen_list_item_bin_code);
        TextView descText = (TextView) convertView.findViewById(R.id.stock_adjust_screen_list_item_description);
        TextView scodeText = (TextView) convertView.findViewById(R.id.stock_adjust_screen_list_item_stockcode);
        TextView originalText = (TextView) convertView.findViewById(R.id.stock_adjust_screen_list_item_original_qty);
        TextView newText = (TextView) convertView.findViewById(R.id.stock_adjust_screen_list_item_new_qty);

        if (binText != null) {
            binText.setText(findOriginalItem(getItem(position).getStockCode()).BinCode);
            setTextColour(getItem(position), binText);
        }

        if (descText != null) {
            descText.setText(findOriginalItem(getItem(position).getStockCode()).Description);
            setTextColour(getItem(position), descText);
        }

        if (scodeText != null) {
            scodeText.setText(getItem(position).getStockCode());
            setTextColour(getItem(position), scodeText);
        }

        // Both quantity columns use the shared decimal format from the settings.
        ApplicationSettings as = ApplicationSettings.Instance();

        if (originalText != null) {
            originalText.setText(as.getDecimalFormat().format(findOriginalItem(getItem(position).getStockCode()).Qty));
            setTextColour(getItem(position), originalText);
        }

        if (newText != null){
            newText.setText(as.getDecimalFormat().format(getItem(position).getNewQty()));
            setTextColour(getItem(position), newText);
        }

        return convertView;

    }

    /**
     * AdjustIn is shown green, AdjustOut orange (255, 106, 0) and Done grey. Any other status
     * keeps the text colour from the layout.
     */
    public void setTextColour(ModifiedStockItem mod, TextView tv){
       if(mod.getStockItemStatus() == StockItemsAdapter.StockItemStatus.AdjustIn){
           tv.setTextColor(Color.GREEN);
       } else if(mod.getStockItemStatus() == StockItemsAdapter.StockItemStatus.AdjustOut){
           tv.setTextColor(Color.rgb(255, 106, 0));
       } else if(mod.getStockItemStatus() == StockItemsAdapter.StockItemStatus.Done){
           tv.setTextColor(Color.GRAY);
       }
    }

    /**
     * Returns the first original summary with this stock code, or null when there is none. A
     * summary whose StockCode is null makes the comparison throw.
     */
    public StockItemSummary findOriginalItem(String scode){
        List<StockItemSummary> original = parent.getModifiedStockItemSummaries();
        for(StockItemSummary stocksum : original){
            if(stocksum.StockCode.equals(scode)){
                return stocksum;
            }
        }
        return null;
    }
}
