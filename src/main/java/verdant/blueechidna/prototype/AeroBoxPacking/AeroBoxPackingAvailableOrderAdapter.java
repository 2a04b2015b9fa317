/*
 * Renders one row per box-packing sales order, filling four text views with the order's sequence
 * number, name, line count and item count. All four texts share one colour chosen from the order's
 * lock state, compared against the staff number given at construction.
 */
package verdant.blueechidna.prototype.AeroBoxPacking;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.ApplicationSettings;
import verdant.blueechidna.prototype.DataModels.SalesOrderForBoxPacking;
import verdant.blueechidna.prototype.R;

public class AeroBoxPackingAvailableOrderAdapter extends ArrayAdapter<SalesOrderForBoxPacking>  {

    private Context mContext;
    private int layoutId;
	private int miStaffNo;
	private ApplicationSettings as = ApplicationSettings.Instance();	
	
	
	/**
	 * The third argument is the row layout resource id; it goes to the superclass and is kept in
	 * layoutId for inflation. iStaffNo is the staff number treated as the current user when
	 * choosing the colour.
	 */
	public AeroBoxPackingAvailableOrderAdapter(Context context, int iStaffNo, int position, List<SalesOrderForBoxPacking> objects) {
		super(context, position, objects);
		this.mContext = context;
		this.miStaffNo = iStaffNo;
		this.layoutId = position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layoutId, parent, false);
		
		TextView textView = (TextView) view.findViewById(R.id.box_packing_available_orders_list_item_order_number);
		TextView txtName = (TextView) view.findViewById(R.id.box_packing_available_orders_list_item_name);
		TextView txtLines = (TextView) view.findViewById(R.id.box_packing_available_orders_list_item_lines);
		TextView txtItems = (TextView) view.findViewById(R.id.box_packing_available_orders_list_item_items);
		
		// getItem reads from the list passed to the constructor, so rows show whatever that list
		// holds when the adapter is notified.
		SalesOrderForBoxPacking sofbp = getItem(position);

        if (sofbp != null) {

            // Orders locked by another staff member are shown in red
            int iColour;
            // A LockedByStaffNo of -1 means unlocked; with miStaffNo 7, a lock of -1 or 7 gives
            // white text and a lock of 12 gives red.
            if (sofbp.LockedByStaffNo == -1 || sofbp.LockedByStaffNo == miStaffNo)
                iColour = Color.WHITE;
            else
                iColour = Color.RED;
            // Each view is null-checked, so a layout lacking one of these ids still shows the
            // rest.
            if (textView != null)
			{
				textView.setText(Integer.toString(sofbp.Seqno));
				textView.setTextColor(iColour);
			}
            if (txtName != null)
            {
                txtName.setText(sofbp.Name);
                txtName.setTextColor(iColour);
            }
            if (txtLines != null)
			{
				// The cast to int shows the count as a whole number.
				txtLines.setText(String.valueOf((int) sofbp.LineCount));
				txtLines.setTextColor(iColour);
			}
            if (txtItems != null)
			{
				txtItems.setText(String.valueOf((int) sofbp.ItemCount));
				txtItems.setTextColor(iColour);
			}
       }

       return view;
    }

}
