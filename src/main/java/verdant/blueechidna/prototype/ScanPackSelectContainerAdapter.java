/*
 * Adapter that shows each Container by name, reusing recycled row views and inflating the
 * select-container row layout only when no view is supplied.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.Container;

public class ScanPackSelectContainerAdapter extends ArrayAdapter<Container> {
    private ApplicationSettings as = ApplicationSettings.Instance();
    private Context mContext;

    public ScanPackSelectContainerAdapter(Context context, int textViewResourceId,
                                          List<Container> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.scan_pack_select_container_list_item,
                    parent, false);
        }

        TextView txtName = (TextView) convertView.findViewById(R.id.txt_container_name);


        // A layout without the name view still yields a row; that row simply stays blank.
        if (txtName != null) {

            txtName.setText(getItem(position).name);

        }

        return convertView;
    }
}
