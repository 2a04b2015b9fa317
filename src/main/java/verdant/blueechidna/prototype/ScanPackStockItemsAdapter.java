/*
 * Adapter that shows order items by stock code, description and quantity still to pack. It also
 * finds the adapter index of the first item that matches a scanned barcode.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.Item;
import verdant.blueechidna.prototype.DataModels.OrderItem;

public class ScanPackStockItemsAdapter extends ArrayAdapter<OrderItem> {
    private ApplicationSettings as = ApplicationSettings.Instance();
    private Context mContext;

    public ScanPackStockItemsAdapter(Context context, int textViewResourceId,
                                     List<OrderItem> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.scan_pack_stock_item_list_item,
                    parent, false);
        }

        TextView stockCode = (TextView) convertView.findViewById(R.id.txt_stockcode);
        TextView itemCount = (TextView) convertView.findViewById(R.id.txt_quantity);
        TextView desc = (TextView) convertView.findViewById(R.id.txt_description);

        // Stock code and description are optional in the row layout, but the quantity view must be
        // present.
        if (stockCode != null) {
            stockCode.setText(getItem(position).getItem().getBackEndId());
        }

        if (desc != null) {
            desc.setText(getItem(position).getItem().getDescription());
        }

        // Shows the remaining quantity, not the packed quantity.
        itemCount.setText(this.as.getDecimalFormat().format(getItem(position).getRemainingAmountToPackQty()));

        return convertView;
    }

    /**
     * Linear search that returns the first adapter index whose item accepts the value through
     * isBarcode, or -1 if none does. This is an adapter index, so in a list with one header row,
     * index 2 is ListView position 3.
     */
    public int findItemPosByBarcode(String Value) {
        int i = 0;
        for(i = 0; i < getCount(); i++) {
            Item item = getItem(i).getItem();

            if (item.isBarcode(Value)) {
                return i;
            }
        }

        return -1;
    }
}
