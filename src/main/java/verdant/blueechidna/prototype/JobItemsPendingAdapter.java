package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;

/**
 * Rows for pending stock items. The columns shown depend on the multibin setting and the usage
 * type.
 */
public class JobItemsPendingAdapter extends ArrayAdapter<StockItemSummary> {

	private Context mContext;
	private ApplicationData.UsageType usageType;
	private ApplicationSettings as = ApplicationSettings.Instance();

	public JobItemsPendingAdapter(Context context, int textViewResourceId,
			List<StockItemSummary> objects, ApplicationData.UsageType usageType) {
		super(context, textViewResourceId, objects);
		mContext = context;
		this.usageType = usageType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// assign the view we are converting to a local variable
		View v = convertView;

		// first check to see if the view is null. if so, we have to inflate it.
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Recycled rows are reused, so every field and visibility set below stays on the row for
		// later items.
		if (v == null) {
			v = inflater.inflate(R.layout.jobs_pending_list_item, parent, false);
		}
		
		TextView tvStockCode = (TextView) v
				.findViewById(R.id.jobs_pending_item_stockcode);
		TextView tvQty = (TextView) v
				.findViewById(R.id.jobs_pending_item_item_qty);
		TextView tvDescription = (TextView) v
				.findViewById(R.id.jobs_pending_item_description);
		TextView tvBinCode = (TextView) v.findViewById(R.id.jobs_pending_item_bin);
		TextView tvBatchCode = (TextView) v.findViewById(R.id.jobs_pending_item_batchcode);
		TextView tvToBinCode = (TextView) v.findViewById(R.id.jobs_pending_item_to_bin);

		tvStockCode.setText(getItem(position).StockCode);
		tvDescription.setText(getItem(position).getDescription());
		tvQty.setText(as.getDecimalFormat()
				.format(getItem(position).NewQty));
		// With multibin off, the bin column is hidden rather than left blank.
		if (ConfigSettingsManager.getInstance().getEnableMultibin() == false) {
			tvBinCode.setVisibility(View.GONE);
		} else {
			tvBinCode.setText(getItem(position).BinCode);
		}
		tvBatchCode.setText(getItem(position).BatchCode);

		// Stock transfers show the destination bin in place of the description. ToBin must be set
		// for every item in this mode.
		if (usageType == ApplicationData.UsageType.MultiBinStockTransfer) {
			tvDescription.setVisibility(View.GONE);
			tvToBinCode.setVisibility(View.VISIBLE);
			tvToBinCode.setText(getItem(position).ToBin.BinCode);
		}
		
		// Appends NewQty / Weight / 1000, e.g. NewQty 500 and Weight 0.25 give " (2.0)". The check
		// drops the hint when the quotient is infinite or NaN, as NewQty divided by a zero Weight is.
		if (ConfigSettingsManager.getInstance().getEnabledJuiceProductsHint()
				&& !Double.isInfinite((getItem(position).NewQty / (getItem(position).Weight)))
				&& !Double.isNaN((getItem(position).NewQty / (getItem(position).Weight)))
				) {
			tvQty.setText(tvQty.getText() 
					+ " (" + getItem(position).NewQty / getItem(position).Weight
					/ 1000 + ")"
					);
		}

		// the view must be returned to our activity
		return v;
	}

	/**
	 * Returns the position of the first item whose isBarcode accepts the scan, or -1 when none
	 * matches or the list is empty.
	 */
	public int findItemPosByBarcode(String scannedBarcode) {
		int i = 0;
		for (i = 0; i < getCount(); i++)
			if (getItem(i).isBarcode(scannedBarcode))
				return i;
		return -1;
	}
}
