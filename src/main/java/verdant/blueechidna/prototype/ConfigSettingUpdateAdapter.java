/*
 * Binds each config setting to a list row, writing the setting's Name and Value into the row's two
 * text views. The activity that owns the backing list refreshes the rows by changing that list and
 * calling notifyDataSetChanged.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.ConfigSetting;

public class ConfigSettingUpdateAdapter extends ArrayAdapter<ConfigSetting>
{
	private Context mContext;
	
	public ConfigSettingUpdateAdapter(Context context, int textViewResourceId, List<ConfigSetting> objects)
	{
		super(context, textViewResourceId, objects);

		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This layout is used whatever resource id was passed to the constructor, and a new row is
		// inflated on each call.
		View row = inflater.inflate(R.layout.config_settings_list_item, parent, false);
		
		TextView txtConfigSettingName = (TextView)row.findViewById(R.id.config_settings_item_name);
		TextView txtConfigSettingValue = (TextView)row.findViewById(R.id.config_settings_item_value);
		
		// Either text view may be missing from the layout; that field is then left unset instead
		// of throwing.
		if(txtConfigSettingName != null)
		{
			txtConfigSettingName.setText(getItem(position).Name);
		}
		
		if(txtConfigSettingValue != null)
		{
			txtConfigSettingValue.setText(getItem(position).Value);
		}
		
		return row;
	}
}
