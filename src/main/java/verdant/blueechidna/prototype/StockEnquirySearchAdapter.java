/*
 * Turns a list of stock item summaries into rows of the stock enquiry results, reusing recycled
 * row views. Each bind reads the multibin setting and the shared decimal format again.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.StockItemSummary;

/**
 * Stock enquiry search rows: stock code, description, bin and quantity. The bin column is hidden in
 * multibin mode, as the search header hides its bin title.
 */
public class StockEnquirySearchAdapter extends ArrayAdapter<StockItemSummary> {

	private Context mContext;

	public StockEnquirySearchAdapter(Context context, int resource, List<StockItemSummary> items) {
		super(context, resource, items);
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Inflates only when the list has no recycled row to reuse; a recycled row already has
		// this layout.
		if (row == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = vi.inflate(R.layout.stock_enquiry_list_item, parent, false);
		}

		StockItemSummary item = getItem(position);

		TextView stockcodeText = (TextView) row.findViewById(R.id.stock_enquiry_list_item_stockcode);
		TextView descriptionText = (TextView) row.findViewById(R.id.stock_enquiry_list_item_description);
		TextView binCodeText = (TextView) row.findViewById(R.id.stock_enquiry_list_item_bin_code);
		TextView qtyText = (TextView) row.findViewById(R.id.stock_enquiry_list_item_qty);

		stockcodeText.setText(item.StockCode);
		descriptionText.setText(item.getDescription());
		// The setting is read on every bind, so a change shows on the next redraw without
		// rebuilding the adapter.
		if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
			binCodeText.setVisibility(View.GONE);
		} else {
			// A recycled row may have been hidden by an earlier bind in multibin mode, so
			// visibility is set in both branches.
			binCodeText.setVisibility(View.VISIBLE);
			binCodeText.setText(item.BinCode);
		}
		// The quantity goes through the app's shared decimal format rather than the double's own
		// string form.
		qtyText.setText(ApplicationSettings.Instance().getDecimalFormat().format(item.Qty));

		return row;
	}
}
