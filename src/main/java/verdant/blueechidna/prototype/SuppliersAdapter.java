/*
 * Lists supplier summaries, one row per supplier with its account number and name, from its own
 * ArrayList. updateDataSet fills that list with the elements of a given list and notifies the
 * view. getCount, getItem and getView all read this list.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import verdant.blueechidna.prototype.DataModels.SupplierSummary;

public class SuppliersAdapter extends ArrayAdapter<SupplierSummary> {

	private Context mContext;
    /**
     * Filled element by element from the given list by updateDataSet, rather than holding that
     * list itself.
     */
    ArrayList<SupplierSummary> mItems;

    public SuppliersAdapter(Context context, int resource,
	   List<SupplierSummary> items) {
		super(context, resource, items);
		this.mContext = context;
		// On the first call mItems is still null, so updateDataSet creates the list.
		this.updateDataSet(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   // A new row is inflated on every call; convertView is never reused.
		   View row = vi.inflate(R.layout.suppliers_screen_list_item, parent, false);
	
     	TextView accountNumText = (TextView)row.findViewById(R.id.suppliers_screen_list_item_account_no);
        TextView supplierNameText = (TextView)row.findViewById(R.id.suppliers_screen_list_item_supplier_name);	
        

        if (accountNumText != null) {
        	// Converted to a String first, because TextView.setText(int) would treat the number as
        	// a resource id.
        	accountNumText.setText(Integer.toString(this.mItems.get(position).Acc_No));
        }
        if (supplierNameText != null) {
        	supplierNameText.setText(this.mItems.get(position).Name);
        }
        return row;
	}
	
	public void updateDataSet(List<SupplierSummary> items)
	{
		// Later calls clear and refill the same list object instead of replacing it.
		if(this.mItems == null)
			this.mItems = new ArrayList<SupplierSummary>();
		else
			this.mItems.clear();
		
		for(SupplierSummary item: items)
			this.mItems.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.mItems.size();
	}

	@Override
	public SupplierSummary getItem(int position) {
		return this.mItems.get(position);
	}

}
