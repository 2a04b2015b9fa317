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

/**
 * Stock lines of one bin: stock code, description, optional custom field, recorded count and the
 * new count once one is entered. Counted lines are coloured against the recorded count.
 */
public class BinStocktakeStockListAdapter extends ArrayAdapter<StockItemSummary> {

    private Context mContext;
    private ApplicationSettings as = ApplicationSettings.Instance();

    public BinStocktakeStockListAdapter(Context context, int textViewResourceId, List<StockItemSummary> items) {
        super(context, textViewResourceId, items);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.bin_stocktake_stock_list_item, parent, false);

        StockItemSummary item = getItem(position);

        TextView stockCodeText = (TextView) row.findViewById(R.id.bin_stocktake_stock_list_item_stockcode);
        TextView descText = (TextView) row.findViewById(R.id.bin_stocktake_stock_list_item_desc);
        TextView customFieldText = (TextView) row.findViewById(R.id.bin_stocktake_stock_list_item_custom_field);
        TextView orgCountText = (TextView) row.findViewById(R.id.bin_stocktake_stock_list_item_org_item_count);
        TextView newCountText = (TextView) row.findViewById(R.id.bin_stocktake_stock_list_item_new_item_count);

        if (stockCodeText != null) {
            stockCodeText.setText(item.StockCode);
            setColour(stockCodeText, item);
        }

        if (descText != null) {
            descText.setText(item.getDescriptionWithDecals());
            setColour(descText, item);
        }

        // The custom field column shows only when a custom field name is configured, as its header does.
        if (customFieldText != null) {
            if (!ConfigSettingsManager.getInstance().getStocktakeCustomField().equals("")) {
                customFieldText.setVisibility(View.VISIBLE);
                customFieldText.setText(item.CustomField);
                setColour(customFieldText, item);
            } else {
                customFieldText.setVisibility(View.GONE);
            }
        }

        if (orgCountText != null) {
            orgCountText.setText(as.getDecimalFormat().format(item.Qty));
            setColour(orgCountText, item);
        }

        if (newCountText != null) {
            // A NewQty of -1 means the line is not counted yet.
            if (item.NewQty != -1)
                newCountText.setText(as.getDecimalFormat().format(item.NewQty));
            else
                newCountText.setText("");
            setColour(newCountText, item);
        }

        return row;
    }

    /**
     * Returns the adapter index of the first line matching the barcode, or -1 when none does.
     */
    public int findItemPosByBarcode(String barcode) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).isBarcode(barcode))
                return i;
        }
        return -1;
    }

    /**
     * Green for a count above the recorded quantity, orange below, gray equal. Uncounted lines keep
     * the layout's colour.
     */
    private void setColour(TextView tv, StockItemSummary item) {
        if (item.NewQty == -1)
            return;

        if (item.NewQty > item.Qty)
            tv.setTextColor(Color.GREEN);
        else if (item.NewQty < item.Qty)
            tv.setTextColor(Color.rgb(255, 106, 0));
        else
            tv.setTextColor(Color.GRAY);
    }
}
