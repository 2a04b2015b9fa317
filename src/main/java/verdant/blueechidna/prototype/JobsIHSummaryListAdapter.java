/*
 * Renders each stock item as a row with its code, description, pack, formatted quantity and a
 * checkbox, and lets the checkbox write straight back to the item's Checked field.
 * findItemPosByBarcode scans the same items to find the row for a scanned barcode.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.StockItemSummary;

public class JobsIHSummaryListAdapter extends ArrayAdapter<StockItemSummary>
{
	private Context mContext;
	private boolean checkExoSync = false;
	private ApplicationSettings applicationSettings = ApplicationSettings.Instance();
	
	public JobsIHSummaryListAdapter(Context context, int resource, List<StockItemSummary> objects)
	{
		super(context, resource, objects);
		mContext = context;
	}
	
	public void setCheckExoSync(boolean doCheck)
	{
		checkExoSync = doCheck;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.jobs_ih_summary_list_item, parent, false);
		
		TextView stockCodeView = (TextView) rowView.findViewById(R.id.jobs_ih_summary_list_item_stockcode);
		TextView qtyView = (TextView) rowView.findViewById(R.id.jobs_ih_summary_list_item_qty);
		TextView descriptionView = (TextView) rowView.findViewById(R.id.jobs_ih_summary_list_item_description);
		TextView unitView = (TextView) rowView.findViewById(R.id.jobs_ih_summary_list_item_unit);
		CheckBox checkedView = (CheckBox) rowView.findViewById(R.id.jobs_ih_summary_list_item_checked);
		
		if (stockCodeView != null)
			stockCodeView.setText(getItem(position).StockCode);

		if (descriptionView != null)
			descriptionView.setText(getItem(position).getDescription());
		
		if (unitView != null)
			unitView.setText(getItem(position).Pack);
		
		if (qtyView != null)
			qtyView.setText(applicationSettings.getDecimalFormat().format(getItem(position).Qty));
		
		// The checked state is applied before the listener is attached, so binding the row does
		// not write back to the item.
		if (checkedView != null)
			checkedView.setChecked(getItem(position).Checked);
		
		checkedView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
				{
					// position is captured as final, so the listener updates whichever item held
					// that index when the row was built.
					JobsIHSummaryListAdapter.this.getItem(position).Checked = isChecked;
				}
			});
		
		return rowView;
	}
	
	/**
	 * Linear scan in list order: returns the first item whose isBarcode matches, or -1 if none
	 * match or the list is empty.
	 */
	public int findItemPosByBarcode(String barcode)
	{
		for (int i = 0; i < this.getCount(); i++)
		{
			StockItemSummary item = getItem(i);
			if (item.isBarcode(barcode))
				return i;
		}
		return -1;
	}
}
