/*
 * ArrayAdapter that draws each freight mapping as a row showing its stockcode, description and
 * quantity. It also stores a selected position for callers; the row drawing does not use it.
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
import verdant.blueechidna.prototype.DataModels.FreightMapping;
import verdant.blueechidna.prototype.R;

public class MilsonsBoxPackingPickedAdapter extends ArrayAdapter<FreightMapping>
{
	private int layoutId;
	private Context mContext;
	/**
	 * Starts at 0 and changes only through setSelectedPosition.
	 */
	private int mSelectedPosition = 0;
	private ApplicationSettings as = ApplicationSettings.Instance();
	
	public MilsonsBoxPackingPickedAdapter(Context context, int resource, List<FreightMapping> objects)
	{
		super(context, resource, objects);
		mContext = context;
		layoutId = resource;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = null;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is never reused.
		rowView = inflater.inflate(R.layout.milsons_box_packing_picked_list_item, parent, false);
				
		TextView stockcodeTV = (TextView) rowView.findViewById(R.id.milsons_box_packing_picked_list_item_stockcode_label);
		TextView descTV = (TextView) rowView.findViewById(R.id.milsons_box_packing_picked_list_item_desc_label);
		TextView qtyTV = (TextView) rowView.findViewById(R.id.milsons_box_packing_picked_list_item_qty_label);
		
		// Each label is null-checked, so the row layout may leave any of them out.
		if (stockcodeTV != null)
		{
			stockcodeTV.setText(getItem(position).Stockcode);
		}
		
		if (descTV != null)
		{
			descTV.setText(getItem(position).Description);
		}
		
		if (qtyTV != null)
		{
			// Concatenating with "" turns the int into text, so setText does not treat it as a
			// string resource id.
			qtyTV.setText(getItem(position).Quantity + "");
		}

		return rowView;
	}
	
	public void setSelectedPosition(int position)
	{
		mSelectedPosition = position;
	}
	
	public int getSelectedPosition()
	{
		return mSelectedPosition;
	}
}
