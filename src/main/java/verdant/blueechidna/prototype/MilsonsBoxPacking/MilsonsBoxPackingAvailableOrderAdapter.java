/*
 * Shows sales orders awaiting box packing as list rows, each displaying the order's Seqno as
 * decimal text and its Name. The row layout id given to the constructor is inflated for every row,
 * and each text field is filled only if that layout contains it.
 */
package verdant.blueechidna.prototype.MilsonsBoxPacking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.ApplicationSettings;
import verdant.blueechidna.prototype.DataModels.SalesOrderForBoxPacking;
import verdant.blueechidna.prototype.R;

public class MilsonsBoxPackingAvailableOrderAdapter extends ArrayAdapter<SalesOrderForBoxPacking> {
	private Context mContext;
	private int layoutId;
	private ApplicationSettings applicationSettings = ApplicationSettings.Instance();
	
	public MilsonsBoxPackingAvailableOrderAdapter(Context context, int textViewResourceId, List<SalesOrderForBoxPacking> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		layoutId = textViewResourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a new row from layoutId without attaching it to parent; convertView
		// is not used.
		View itemView = mInflater.inflate(layoutId, parent, false);
		TextView mOrderNumberText = (TextView) itemView.findViewById(R.id.box_packing_available_orders_list_item_order_number);
		TextView mNameText = (TextView) itemView.findViewById(R.id.box_packing_available_orders_list_item_name);

		if (mOrderNumberText != null) {
			// Seqno is an int, so it is converted to text first, for example 1042 shows as "1042";
			// passing the int to setText directly would be read as a string resource id.
			mOrderNumberText.setText(Integer.toString(this.getItem(position).Seqno));
		}
		
		if (mNameText != null) {
			mNameText.setText(this.getItem(position).Name);
		}
		
		return itemView;
	}
}
