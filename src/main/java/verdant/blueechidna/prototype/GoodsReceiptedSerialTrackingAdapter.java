/*
 * An ArrayAdapter that shows serial numbers, one per row, from its own list.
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

/**
 * Holds its own copy of the items in mItems, which the count, the items and getView read.
 */
public class GoodsReceiptedSerialTrackingAdapter extends ArrayAdapter<String> {

	ArrayList<String> mItems;
	private Context mContext;
	
	/**
	 * Swaps in the given list by reference and redraws. The list passed to the constructor's super
	 * call is left as it was.
	 */
	public void setItems(ArrayList<String> items)
	{
		mItems = items;
		notifyDataSetChanged();
	}
	
	public ArrayList<String> getItems()
	{
		return mItems;
	}
	/**
	 * The row layout id goes only to super. getView inflates its own row layout and ignores it.
	 */
	public GoodsReceiptedSerialTrackingAdapter(Context context, int textViewResourceId, List<String> items) {
		super(context, textViewResourceId, items);
		this.mContext = context;
		mItems = new ArrayList<String>();
		for (String item : items) {
			mItems.add(item);
		}

	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public String getItem(int position) {
		return mItems.get(position);
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // convertView is never reused, so each call inflates a fresh row.
        View itemView = inflater.inflate( R.layout.goods_receipted_serial_tracking_list_item, parent, false);
        TextView itemSerialNumber = (TextView) itemView.findViewById( R.id.goods_receipted_serial_tracking_list_item_serial_number );        
        itemSerialNumber.setText(mItems.get(position));
        
        return itemView;
    }
}
