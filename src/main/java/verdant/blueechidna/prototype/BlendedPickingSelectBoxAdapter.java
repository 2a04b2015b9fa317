/*
 * Builds one row per packing box. Each getView call inflates a fresh row from the layout id passed
 * to the constructor, without reusing convertView, and copies the box at that position into six
 * labels. The list of boxes is held and indexed by ArrayAdapter.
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

/**
 * Rows of the blended picking box picker: one packing box each, with its type, description,
 * weight and three dimensions.
 */
public class BlendedPickingSelectBoxAdapter extends ArrayAdapter<PackingBox> {
	private Context mContext;

	/**
	 * The constructor's resource id doubles as the row layout, so that layout must contain the six
	 * label ids used in getView.
	 */
	private int layoutId;

	public BlendedPickingSelectBoxAdapter(Context context, int tvResId, List<PackingBox> objects) {
		super(context, tvResId, objects);
		this.mContext = context;

		layoutId = tvResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(layoutId, parent, false);

		TextView lblType = (TextView) v.findViewById(R.id.box_packing_to_pick_list_item_pkg_type_label);
		TextView lblDesc = (TextView) v.findViewById(R.id.box_packing_to_pick_list_item_pkg_desc_label);
		TextView lblWeight = (TextView) v.findViewById(R.id.box_packing_to_pick_list_item_pkg_weight_label);
		TextView lblXCMS = (TextView) v.findViewById(R.id.box_packing_to_pick_list_item_pkg_xcms_label);
		TextView lblYCMS = (TextView) v.findViewById(R.id.box_packing_to_pick_list_item_pkg_ycms_label);
		TextView lblZCMS = (TextView) v.findViewById(R.id.box_packing_to_pick_list_item_pkg_zcms_label);

		PackingBox box = getItem(position);

		// In select mode the rows are containers, so the type carries the container's display
		// index, e.g. "2. CTN".
		if (box.miPalletDisplayIndex != -1) {
			lblType.setText(box.miPalletDisplayIndex + ". " + box.PkgType);
		} else {
			lblType.setText(box.PkgType);
		}

		// Numbers are shown through string concatenation rather than formatting, so they appear
		// exactly as Java prints them.
		lblDesc.setText(box.PkgDesc);
		lblWeight.setText(box.Weight + "");
		lblXCMS.setText(box.XCMS + "");
		lblYCMS.setText(box.YCMS + "");
		lblZCMS.setText(box.ZCMS + "");

		return v;
	}
}
