/*
 * Array adapter that renders staff summaries as rows showing login id and name. The constructor
 * copies the given list into its own mItems through updateDataSet, and getView, getCount and
 * getItem all read that copy. Changes the caller later makes to its own list are not shown until
 * updateDataSet is called again with them.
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

import verdant.blueechidna.prototype.DataModels.StaffSummary;

public class ViewStaffAdapter extends ArrayAdapter<StaffSummary>
{
    private Context mContext;
    ArrayList<StaffSummary> mItems;

    public ViewStaffAdapter(Context context, int textViewResourceId, List<StaffSummary> objects) {
        super(context, textViewResourceId, objects);

        mContext = context;

        this.updateDataSet(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and convertView is not reused.
        view = vi.inflate(R.layout.view_staff_list_item, parent, false);

        TextView LoginIdTextView = (TextView) view.findViewById(R.id.view_staff_login_id_list_item_label);
        TextView NameTextView = (TextView) view.findViewById(R.id.view_staff_name_list_item_label);

        if(LoginIdTextView != null) {
            LoginIdTextView.setText(mItems.get(position).LoginId);
        }
        if(NameTextView != null) {
            NameTextView.setText(mItems.get(position).Name);
        }
        return view;
    }

    public void updateDataSet(List<StaffSummary> staff) {
        if (mItems == null) {
            mItems = new ArrayList<StaffSummary>();
        }
        else {
            // The existing list is cleared before copying, so repeated calls replace the rows
            // rather than append to them.
            mItems.clear();
        }

        // Copy the references into our own list rather than keeping the caller's list.
        for(StaffSummary item: staff) {
            mItems.add(item);
        }
        // Tells the attached view that the rows have changed, so it redraws from the new copy.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public StaffSummary getItem(int position) {
        return mItems.get(position);
    }
}
