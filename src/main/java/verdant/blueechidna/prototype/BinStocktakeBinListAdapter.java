/*
 * Shows one row per bin and lets the caller find the row of a scanned bin barcode. getView builds
 * a new row for each position from the bin at that index. findItemPosByBarcode walks the same
 * items in adapter order and returns the index of the first match.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.Bin;
import verdant.blueechidna.prototype.Utility.CommonUtils;

/**
 * One row per bin: bin code, item count and last stocktake date.
 */
public class BinStocktakeBinListAdapter extends ArrayAdapter<Bin> {

    private Context mContext;
    /**
     * The shared settings instance supplies the decimal format used for the item count.
     */
    private ApplicationSettings as = ApplicationSettings.Instance();

    public BinStocktakeBinListAdapter(Context context, int textViewResourceId, List<Bin> bins) {
        super(context, textViewResourceId, bins);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call rather than reusing convertView, so each row is
        // built only from its own bin.
        View row = inflater.inflate(R.layout.bin_stocktake_bin_list_item, parent, false);

        Bin bin = getItem(position);

        TextView binCodeText = (TextView) row.findViewById(R.id.bin_stocktake_list_item_bincode);
        TextView itemCountText = (TextView) row.findViewById(R.id.bin_stocktake_list_item_item_count);
        TextView lastStocktakeText = (TextView) row.findViewById(R.id.bin_stocktake_list_item_last_stocktake);

        // Each view is null-checked, so the row layout may leave out any of the three columns.
        if (binCodeText != null)
            binCodeText.setText(bin.BinCode);

        if (itemCountText != null)
            itemCountText.setText(as.getDecimalFormat().format(bin.ItemCount));

        if (lastStocktakeText != null)
            lastStocktakeText.setText(bin.LastStocktake);

        return row;
    }

    /**
     * Returns the adapter index of the first bin whose barcode equals the scan without line feeds,
     * or -1 when none does.
     */
    public int findItemPosByBarcode(char[] barcode) {
        // The scan arrives as a char array, so it is turned into a String before the line feeds
        // are stripped and it is compared.
        String barcodeString = CommonUtils.stripLineFeeds(new String(barcode));
        for (int i = 0; i < getCount(); i++) {
            Bin bin = getItem(i);
            // Bins without a BarCode are skipped. When two bins share a barcode, the lower index
            // wins.
            if (bin.BarCode != null && bin.BarCode.equals(barcodeString))
                return i;
        }
        return -1;
    }
}
