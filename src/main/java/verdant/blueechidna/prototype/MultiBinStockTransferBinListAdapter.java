/*
 * Adapts a list of bins into rows that show each bin's code and its item count, the count
 * formatted with the application-wide decimal format held in the field as.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.Bin;

/**
 * One row per bin with its code and item count. The callers add the list header themselves.
 */
public class MultiBinStockTransferBinListAdapter extends ArrayAdapter<Bin>
{
	private Context mContext;
	private int mLayoutId;
	private ApplicationSettings as = ApplicationSettings.Instance();

	public MultiBinStockTransferBinListAdapter(Context context, int layoutId, ArrayList<Bin> bins)
	{
		super(context, layoutId, bins);
		mContext = context;
		mLayoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Each call inflates a fresh row from mLayoutId and never reuses convertView, so every
		// scroll builds new views.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(mLayoutId, parent, false);

		Bin bin = getItem(position);

		TextView txtBinCode = (TextView) row.findViewById(R.id.multibin_stock_transfer_list_item_bincode);
		TextView txtItemCount = (TextView) row.findViewById(R.id.multibin_stock_transfer_list_item_item_count);

		// The null checks let a layout that lacks one of the two text views still show the other.
		if (txtBinCode != null)
			txtBinCode.setText(bin.BinCode);

		if (txtItemCount != null)
			txtItemCount.setText(as.getDecimalFormat().format(bin.ItemCount));

		return row;
	}
}
