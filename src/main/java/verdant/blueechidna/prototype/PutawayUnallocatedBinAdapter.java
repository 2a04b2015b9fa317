/*
 * Fills each row of the unallocated putaway list with one item's Stockcode, Description, formatted
 * Quantity and Batchcode.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;

/** Adapter class for displaying the unallocated putaway stock items list. */
public class PutawayUnallocatedBinAdapter extends ArrayAdapter<PutawayStockLocBinInfo>{
	
	private Context mContext;
	
	// application settings
	private ApplicationSettings appSettings = ApplicationSettings.Instance();
	
	/**
	 * The given list is the adapter's backing data, so in-place changes to it appear after
	 * notifyDataSetChanged.
	 */
	public PutawayUnallocatedBinAdapter(Context context, int resourceId,
			List<PutawayStockLocBinInfo> items) {
		super(context, resourceId, items);
		
		this.mContext = context;
	}
	
	//returns the view for a specific item on the list
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//get the inflater and inflate the xml layout for each item
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// A new row is inflated on every call and convertView is never reused; each label is
		// filled only if the layout contains it.
		View view = inflater.inflate(R.layout.putaway_unallocated_bin_list_item, parent, false);
		
		TextView stockCodeLbl = (TextView) view.findViewById(R.id.putaway_unallocated_bins_list_item_stockcode_label);
		TextView descLbl = (TextView) view.findViewById(R.id.putaway_unallocated_bins_list_item_desc_label);
		TextView quantityLbl = (TextView) view.findViewById(R.id.putaway_unallocated_bins_list_item_quantity_label);
		TextView batchLbl = (TextView) view.findViewById(R.id.putaway_unallocated_bins_list_item_batch_label);
		
		if (stockCodeLbl != null) {
			stockCodeLbl.setText(getItem(position).Stockcode);
		}
		
		if (descLbl != null) {
			descLbl.setText(getItem(position).Description);
		}
		
		if(quantityLbl != null){
			// Quantity is shown through the application's decimal format, so its precision follows
			// that setting.
			quantityLbl.setText(appSettings.getDecimalFormat().format(getItem(position).Quantity));
		}
		
		if(batchLbl != null){
			batchLbl.setText(getItem(position).Batchcode);
		}
		
		return view;
	}

}
