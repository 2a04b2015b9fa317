/*
 * Renders each StockManagementViewItem as one row of a stock management list, inflating
 * stock_management_list_item and filling its three text views. Section items show only their
 * heading, while other items show a display name and a value, with red text marking values that
 * cannot be edited.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.StockManagementViewItem;

public class StockManagementAdapter extends ArrayAdapter<StockManagementViewItem> 
{
	/**
	 * Kept so getView can fetch the layout inflater service.
	 */
	private Context mContext;

	  public StockManagementAdapter(Context context, int textViewResourceId,
	      ArrayList<StockManagementViewItem> objects) 
	  {
	    // textViewResourceId is handed to ArrayAdapter, but getView builds every row from
	    // stock_management_list_item instead.
	    super(context, textViewResourceId, objects);
	    mContext = context;
	  }

	 @Override
	  public View getView(int position, View convertView, ViewGroup parent) 
	  {

	    LayoutInflater inflater = (LayoutInflater) mContext
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View row = inflater.inflate(R.layout.stock_management_list_item, parent, false);
	    
	    TextView sectionItem = (TextView) row.findViewById (R.id.stock_management_list_item_section);
	    TextView columnNameItem = (TextView) row.findViewById (R.id.stock_management_list_item_column_name);
	    TextView dataValueItem = (TextView) row.findViewById (R.id.stock_management_list_item_data_value);

	    StockManagementViewItem item;
	    item = getItem(position);   

	    // Section rows hide the name and value views, so only the heading takes space.
	    if (item.IsSection)
	    {
	    	sectionItem.setText(item.SectionName);
	    	columnNameItem.setVisibility(View.GONE);
	    	dataValueItem.setVisibility(View.GONE);
	    }
	    else
	    {
		    sectionItem.setVisibility(View.GONE);
		    
		    columnNameItem.setText(item.DisplayName);
	    	dataValueItem.setText(item.NewDataValue);
	    	
	    	// Non-editable values get red text and keep the layout's default background.
	    	if (item.CanEdit == false)
	    	{
	    		dataValueItem.setTextColor(Color.RED);
	    	}
	    	else
	    	{
				// alternate row background colours for editable items
				if(position % 2 == 0)
				{
					// position is the index in the whole list, sections included. Positions 0 and
					// 2 get black and 1 and 3 get #0b2538, even when a section row sits between
					// them.
					columnNameItem.setBackgroundColor(Color.parseColor("#000000"));
					dataValueItem.setBackgroundColor(Color.parseColor("#000000"));
				}
				else
				{
					columnNameItem.setBackgroundColor(Color.parseColor("#0b2538"));
					dataValueItem.setBackgroundColor(Color.parseColor("#0b2538"));
				}
	    	}
	    }
	    
	    return row;	    	    
	 }
}
