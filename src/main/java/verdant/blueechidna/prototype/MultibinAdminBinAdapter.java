/*
 * Turns each Bin into an admin row showing its bin code, barcode, sort order, and the names of its
 * efficiency and storage types.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import verdant.blueechidna.prototype.DataModels.Bin;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

public class MultibinAdminBinAdapter extends ArrayAdapter<Bin>
{
    private Context mContext;

    /**
     * Rows appear in the order the SortedArrayList holds, because ArrayAdapter shows items in list
     * order.
     */
    public MultibinAdminBinAdapter(Context context, int textViewResourceId, SortedArrayList<Bin> objects)
    {
        super(context, textViewResourceId, objects);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {


        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View adapterView = mLayoutInflater.inflate(R.layout.multibin_admin_bin_list_item, parent, false);

        TextView binCode = (TextView) adapterView.findViewById(R.id.multibin_admin_bincode);
        TextView brcode = (TextView) adapterView.findViewById(R.id.multibin_admin_barcode);
        TextView sort = (TextView) adapterView.findViewById(R.id.multibin_admin_sort_order);
        TextView efficiency = (TextView) adapterView.findViewById(R.id.multibin_admin_efficiency_type);
        TextView storage = (TextView) adapterView.findViewById(R.id.multibin_admin_storage_type);

        Bin bin = getItem(position);

        // Each field is set only when the layout has the matching view.
        if (binCode != null) {
            binCode.setText(bin.getBinCode());
        }

        if (brcode != null ) {
            brcode.setText(bin.getBarCode());
        }

        if (sort != null ) {
            // A null BinSortOrder shows the text Not set instead of a number.
            if (bin.BinSortOrder == null) {
                sort.setText("Not set");
            } else {
                sort.setText(String.valueOf(bin.BinSortOrder));
            }
        }

        if (efficiency != null ) {
            // Both type fields hold indexes, and ApplicationSettings maps each index to the text
            // shown.
            efficiency.setText(ApplicationSettings.Instance().getBinEfficiencyTypeByIndex(bin.BinEfficiencyType));
        }

        if (storage != null ) {
            storage.setText(ApplicationSettings.Instance().getBinStorageTypeByIndex(bin.BinStorageType));
        }

        return adapterView;
    }
}
