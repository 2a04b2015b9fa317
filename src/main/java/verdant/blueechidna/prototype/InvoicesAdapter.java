/*
 * Turns InvoiceSummary items into list rows for the invoice search screen, reusing the sales-order
 * row layout. Each row shows the invoice number, transaction date and formatted amount, plus the
 * sales order number when it is non-zero.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.InvoiceSummary;

public class InvoicesAdapter extends ArrayAdapter<InvoiceSummary> {

	private Context mContext;
	private ApplicationSettings as = ApplicationSettings.Instance();

	public InvoicesAdapter(Context context, int textViewResourceId,
			List<InvoiceSummary> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
	}

	/**
	 * convertView is ignored, so recycled rows are never reused. Each call therefore starts from a
	 * freshly inflated row with no stale text from another invoice.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// always inflate a fresh row view
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.sales_order_list_item, parent, false);
		
		TextView tvOrderNumber = (TextView) v
				.findViewById(R.id.sales_order_list_item_order_number);
		TextView tvOrderDate = (TextView) v
				.findViewById(R.id.sales_order_list_item_order_date);
		TextView tvOrderTotal = (TextView) v
				.findViewById(R.id.sales_order_list_item_order_total);
		TextView tvOrderNumberTwo = (TextView) v
				.findViewById(R.id.sales_order_list_item_order_number_2);

		if (tvOrderNumber != null)
			tvOrderNumber.setText(getItem(position).InvNo);
		if (tvOrderDate != null)
			tvOrderDate.setText(getItem(position).TransDate);
		if (tvOrderTotal != null) {
			// Amounts use the shared ApplicationSettings decimal format, the same format the other
			// adapters use for quantities.
			tvOrderTotal.setText(as.getDecimalFormat().format(getItem(position).Amount));
		}
		if (tvOrderNumberTwo != null) {
			tvOrderNumberTwo.setVisibility(TextView.VISIBLE);
		}
		// A SalesOrderSeqno of 0 leaves the column visible with whatever text the layout gives it.
		if (getItem(position).SalesOrderSeqno != 0) {
			tvOrderNumberTwo.setText(String.valueOf(getItem(position).SalesOrderSeqno));
		}
		
		// the view must be returned to our activity
		return v;
	}
}
