/*
 * Shows each pending StockItemSummary as a row with its stock code, BOM name, description, pack
 * unit and new quantity, formatted with the app's decimal format. It can also look up an item's
 * position by barcode.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import verdant.blueechidna.prototype.DataModels.StockItemSummary;

public class JobsBomPendingListAdapter extends ArrayAdapter<StockItemSummary> {
	private Context mContext;
	private ApplicationSettings as = ApplicationSettings.Instance();

	public JobsBomPendingListAdapter(final Context context, final int fsor, final List<StockItemSummary> items) {
		super(context, fsor, items);
		mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = null;
		// A recycled row is reused when given. Otherwise it always inflates
		// jobs_bom_pending_list_item, whatever layout id was passed to the constructor.
		if (convertView == null) {
			v = vi.inflate(R.layout.jobs_bom_pending_list_item, parent, false);
		} else {
			v = convertView;
		}
		TextView stockCodeView = (TextView) v.findViewById(R.id.jobs_bom_pending_item_stockcode);
		TextView bomNameView = (TextView) v.findViewById(R.id.jobs_bom_pending_item_bomname);
		TextView descriptionView = (TextView) v.findViewById(R.id.jobs_bom_pending_item_description);
		TextView unitView = (TextView) v.findViewById(R.id.jobs_bom_pending_item_unit);
		TextView qtyView = (TextView) v.findViewById(R.id.jobs_bom_pending_item_item_qty);

		stockCodeView.setText(getItem(position).StockCode);
		bomNameView.setText(getItem(position).BomName);
		descriptionView.setText(getItem(position).getDescription());
		unitView.setText(getItem(position).Pack);

		// The quantity format comes from application settings, so the number of decimal places
		// follows those settings rather than this adapter.
		DecimalFormat formatqty = as.getDecimalFormat();
		
		qtyView.setText(formatqty.format(getItem(position).NewQty));

		return v;
	}

	public int findItemPosByBarcode(final String barcode) {
		// position of the first item matching the barcode
		for(int ii=0; ii<getCount(); ++ii) {
			if(getItem(ii).isBarcode(barcode)) {
				return ii;
			}
		}
		// Returned when no shown item matches the barcode, including when the list is empty.
		return -1;
	}
}
