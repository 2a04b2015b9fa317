/*
 * Builds one row per scanner name for the Bluetooth settings list by inflating a new row layout on
 * each call and placing the name in its label.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class BluetoothSettingsItemAdapter extends ArrayAdapter<String>
{
	private Context mContext;
	private ApplicationSettings as = ApplicationSettings.Instance();

	public BluetoothSettingsItemAdapter(Context context, int resource, List<String> objects) 
	{
		super(context, resource, objects);
		mContext = context;
	}
	
	/**
	 * convertView is ignored, so every call inflates a new row; a missing label leaves the row
	 * blank, and any exception while setting the text is swallowed.
	 */
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflate the layout
		View rowView = inflater.inflate(R.layout.bluetooth_scanner_settings_list_item, parent, false);
		
		TextView scannerLabel = (TextView)rowView.findViewById(R.id.bluetooth_scanner_settings_list_item_scanner_label);
		
		if(scannerLabel != null)
		{
			try
			{
				scannerLabel.setText(getItem(position));
			}
			catch (Exception e)
			{
			}
		}
		
		return rowView;
	}

}
