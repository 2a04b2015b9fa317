package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.PutawayStockcodeBinSummary;

/**
 * Lists the bins that already hold the stock code, with the quantity in each. The pick face bin
 * is marked. In IH jobs mode the only row is the job's reserve bin, whose quantity means nothing,
 * so the quantity is left blank.
 */
public class PutawayBinSelectionAdapter extends ArrayAdapter<PutawayStockcodeBinSummary>
{
	private Context mContext;
	private int mLayoutId;
	private String mPickFaceBin = "";
	private boolean mIHJobsMode = false;
	private ApplicationSettings as = ApplicationSettings.Instance();

	public PutawayBinSelectionAdapter(Context context, int layoutId, ArrayList<PutawayStockcodeBinSummary> items)
	{
		super(context, layoutId, items);
		mContext = context;
		mLayoutId = layoutId;
	}

	public void setpickFaceBin(String pickFaceBin)
	{
		mPickFaceBin = pickFaceBin;
	}

	public void setIHJobsMode(boolean ihJobsMode)
	{
		mIHJobsMode = ihJobsMode;
	}

	/**
	 * Replaces the rows. The callers may pass the very list the adapter holds, so it is copied
	 * before the adapter is cleared.
	 */
	public void updateDataSet(ArrayList<PutawayStockcodeBinSummary> items)
	{
		ArrayList<PutawayStockcodeBinSummary> copy = new ArrayList<PutawayStockcodeBinSummary>(items);
		setNotifyOnChange(false);
		clear();
		addAll(copy);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(mLayoutId, parent, false);

		PutawayStockcodeBinSummary item = getItem(position);

		TextView binLabel = (TextView) row.findViewById(R.id.putaway_bin_selection_list_item_bin_label);
		TextView quantityLabel = (TextView) row.findViewById(R.id.putaway_bin_selection_list_item_quantity_label);

		if (binLabel != null)
		{
			if (mPickFaceBin != null && mPickFaceBin.length() > 0 && item.Bincode != null && item.Bincode.equals(mPickFaceBin))
				binLabel.setText(item.Bincode + " (PICK-FACE)");
			else
				binLabel.setText(item.Bincode);
		}

		if (quantityLabel != null)
		{
			if (mIHJobsMode || item.Quantity == null)
				quantityLabel.setText("");
			else
				quantityLabel.setText(as.getDecimalFormat().format(item.Quantity));
		}

		return row;
	}
}
