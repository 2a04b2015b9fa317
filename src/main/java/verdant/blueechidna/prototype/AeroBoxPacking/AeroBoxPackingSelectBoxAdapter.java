/*
 * Shows a list of packing boxes in a fixed row layout, one row per box, with its type,
 * description, weight and three size values. When the box has a display index, the type is
 * prefixed with that index. The list and the lookup of each item come from ArrayAdapter. The
 * dialog that picks a box replaces the adapter's contents as its search filter changes. The
 * selected position is kept for callers to read and write but plays no part in drawing rows.
 */
package verdant.blueechidna.prototype.AeroBoxPacking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.ApplicationSettings;
import verdant.blueechidna.prototype.DataModels.PackingBox;
import verdant.blueechidna.prototype.R;

public class AeroBoxPackingSelectBoxAdapter extends ArrayAdapter<PackingBox>{
	private Context mContext;

    private ApplicationSettings as = ApplicationSettings.Instance();

    /**
     * Starts at 0 and is only stored and returned here; getView does not read it.
     */
    private int mSelectedPosition = 0;

    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    private int layoutId;

	public AeroBoxPackingSelectBoxAdapter(Context context, int tvResId, List<PackingBox> objects) {
        super(context, tvResId, objects);
        this.mContext = context;

		layoutId = tvResId;
    }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The row layout is this fixed resource, not the tvResId passed in, and a new row is
		// inflated on each call, so every label is set from scratch each time.
		View v = inflater.inflate(R.layout.aero_box_packing_to_pick_list_item, parent, false);
		
		TextView lblType = (TextView)v.findViewById(R.id.box_packing_to_pick_list_item_pkg_type_label);
		TextView lblDesc = (TextView)v.findViewById(R.id.box_packing_to_pick_list_item_pkg_desc_label);
		TextView lblWeight = (TextView)v.findViewById(R.id.box_packing_to_pick_list_item_pkg_weight_label);
		TextView lblXCMS = (TextView)v.findViewById(R.id.box_packing_to_pick_list_item_pkg_xcms_label);
		TextView lblYCMS = (TextView)v.findViewById(R.id.box_packing_to_pick_list_item_pkg_ycms_label);
		TextView lblZCMS = (TextView)v.findViewById(R.id.box_packing_to_pick_list_item_pkg_zcms_label);
		
		
		
		// Each label is filled only if the row layout contains it; a missing id just leaves that
		// field out.
		if(lblType != null ) {
            // A display index of -1 means none; for example index 3 with type "CTN" shows "3.
            // CTN", while -1 shows only "CTN".
            if(getItem(position).miPalletDisplayIndex != -1)
            {
                lblType.setText(getItem(position).miPalletDisplayIndex + ". " + getItem(position).PkgType);
            }
            else
            {
                lblType.setText(getItem(position).PkgType);
            }
        }
		
		if(lblDesc != null ) {
            lblDesc.setText((getItem(position).PkgDesc));
        }
		
		if(lblWeight != null ) {
            // Appending an empty string turns the number into text, so setText gets a CharSequence
            // and not a number.
            lblWeight.setText(getItem(position).Weight + "");
        }
		
		if(lblXCMS != null ) {
            lblXCMS.setText(getItem(position).XCMS + "");
        }
		
		if(lblYCMS != null ) {
            lblYCMS.setText(getItem(position).YCMS + "");
        }
		
		if(lblZCMS != null ) {
            lblZCMS.setText(getItem(position).ZCMS + "");
        }
		
		

		return v;
    }
}
