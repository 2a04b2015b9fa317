/*
 * Builds one list row per packing box, filling in type, description, weight and three dimensions,
 * and remembers which list position was last selected. Both the to-pick and picked fragments use
 * this adapter over their own box lists and read back the selection.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.PackingBox;

public class BoxPackingToPickAdapter extends ArrayAdapter<PackingBox> {
	
	private Context mContext;
    private ApplicationSettings as;
    private int layoutId;
    /**
     * Holds a list-view position in which 0 is the header row the fragments add. The fragments
     * treat 0 as nothing selected and subtract one to reach an item.
     */
    private int mSelectedPosition = 0; 
   
    public BoxPackingToPickAdapter(Context context, int textViewResourceId, List<PackingBox> objects) {
        super(context, textViewResourceId, objects);
        
        as = ApplicationSettings.Instance();
        mContext = context;
        layoutId = textViewResourceId;
    }
   
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
  
        // A fresh row is inflated on every call and convertView is not reused.
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Use LayoutInflater for adding a row from the layout xml file
        View rowView = inflater.inflate(R.layout.box_packing_to_pick_list_item, parent, false);
  
        // Get the text views from the rowView object
        TextView pkgType = (TextView) rowView.findViewById(R.id.box_packing_to_pick_list_item_pkg_type_label);
        TextView pkgDesc = (TextView) rowView.findViewById(R.id.box_packing_to_pick_list_item_pkg_desc_label);
        TextView pkgWeight = (TextView) rowView.findViewById(R.id.box_packing_to_pick_list_item_pkg_weight_label);
        TextView pkgXcms = (TextView) rowView.findViewById(R.id.box_packing_to_pick_list_item_pkg_xcms_label);
        TextView pkgYcms = (TextView) rowView.findViewById(R.id.box_packing_to_pick_list_item_pkg_ycms_label);
        TextView pkgZcms = (TextView) rowView.findViewById(R.id.box_packing_to_pick_list_item_pkg_zcms_label);

        // Each label is filled only if the row layout contains it, so a layout that lacks some of
        // these views still renders the rest.
        if (pkgType != null) {
        	pkgType.setText(getItem(position).PkgType);
        }
        
        if (pkgDesc != null) {
        	pkgDesc.setText(getItem(position).PkgDesc);
        }
        
        if (pkgWeight != null) {
        	// Numeric fields are turned into text by concatenation with an empty string.
        	pkgWeight.setText("" + getItem(position).Weight);
        }
        
        if (pkgXcms != null) {
        	pkgXcms.setText("" + getItem(position).XCMS);
        }
        
        if (pkgYcms != null) {
        	pkgYcms.setText("" + getItem(position).YCMS);
        }
        
        if (pkgZcms != null) {
        	pkgZcms.setText("" + getItem(position).ZCMS);
        }
        
        return rowView;
    } 
    
    public void setSelectedPosition(int position) {
    	// Stores the raw position with no range check against the item count.
    	mSelectedPosition = position; 	
    }
    
    public int getSelectedPosition() {
    	return mSelectedPosition ; 	
    }
  
}
