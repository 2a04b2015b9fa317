package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the serial number list in the serial tracking and asset tag dialogs. The rows are the
 * caller's list itself, so getItemAtPosition gives back the serial number shown. Callers pass null
 * when the item is not tracked both in and out (no stock serials to offer); that shows an empty
 * list.
 */
public class SerialTrackingAdapter extends ArrayAdapter<String> {

	private Context mContext;
	private int mResource;

	public SerialTrackingAdapter(Context context, int resource, List<String> items) {
		super(context, resource, items != null ? items : new ArrayList<String>());
		this.mContext = context;
		this.mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View itemView = convertView;
		if (itemView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemView = inflater.inflate(mResource, parent, false);
		}
		TextView itemSerialNumber = (TextView) itemView.findViewById(R.id.serial_tracking_list_item_serial_number);
		itemSerialNumber.setText(getItem(position));

		return itemView;
	}
}
