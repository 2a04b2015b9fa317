/*
 * Lists batch code and formatted expiry date pairs, one row per entry. The constructor copies the
 * given entries into mItems, and getView reads from that copy, inflating a new row on each call.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import verdant.blueechidna.prototype.DataModels.GoodsReceiptedBatchCodeStockItemExpiryDate;

public class GoodsReceiptedBatchExpiryAdapter extends ArrayAdapter<GoodsReceiptedBatchCodeStockItemExpiryDate> {

    private Context mContext;
    /**
     * Filled once in the constructor; add or remove calls on the ArrayAdapter change its own list
     * but not this one.
     */
    ArrayList<GoodsReceiptedBatchCodeStockItemExpiryDate> mItems;


    public GoodsReceiptedBatchExpiryAdapter(Context context, int textViewResourceId, List<GoodsReceiptedBatchCodeStockItemExpiryDate> objects) {
        super(context, textViewResourceId, objects);

        mContext = context;

        mItems = new ArrayList<>();
        for (GoodsReceiptedBatchCodeStockItemExpiryDate object : objects) {
            mItems.add(object);
        }

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is not used, so every row is inflated anew.
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.goods_receipted_batch_expiry_list_item, parent, false);

        TextView batchCodeTextView = (TextView)rowView.findViewById(R.id.goods_receipted_batch_expiry_list_item_batch_code);
        TextView expiryTextView = (TextView)rowView.findViewById(R.id.goods_receipted_batch_expiry_list_item_expiry);


        batchCodeTextView.setText(mItems.get(position).getBatchCode());
        expiryTextView.setText(mItems.get(position).getFormattedExpiryDate());


        return rowView;
    }

}
