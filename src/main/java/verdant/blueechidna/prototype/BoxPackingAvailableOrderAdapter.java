/*
 * Binds each sales order awaiting box packing to one row of a list, showing the order's Seqno as
 * the order number and its Name as the customer name, using the row layout passed to the
 * constructor.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.SalesOrderForBoxPacking;

public class BoxPackingAvailableOrderAdapter extends ArrayAdapter<SalesOrderForBoxPacking> {
	private ApplicationSettings as = ApplicationSettings.Instance();
	private Context mContext;
	private int layoutId;

	public BoxPackingAvailableOrderAdapter(Context context, int textViewResourceId,
			List<SalesOrderForBoxPacking> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		layoutId = textViewResourceId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so the two text views
		// are looked up again each time.
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(layoutId, parent, false);
		TextView orderNumber = (TextView) rowView.findViewById(R.id.box_packing_available_orders_list_item_order_number);
		TextView customerName = (TextView) rowView.findViewById(R.id.box_packing_available_orders_list_item_name);
		
		// Each text view is filled only if the row layout contains it, so a layout without one of
		// the two ids still renders.
		if (orderNumber != null) {
			// Seqno is an int and is turned into text, so order 1042 shows as "1042".
			orderNumber.setText(Integer.toString(this.getItem(position).Seqno));
		}
		
		if (customerName != null) {
			customerName.setText(this.getItem(position).Name);
		}
		
		return rowView;
	}
}
