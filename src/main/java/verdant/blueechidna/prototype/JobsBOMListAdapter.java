/*
 * Shows each bill of materials header as a list row with its bill code and description, inflating
 * the jobs_bom_list_item layout only when the list supplies no recycled row.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.BillofMaterialsHeader;

public class JobsBOMListAdapter extends ArrayAdapter<BillofMaterialsHeader> {
    private Context mContext;
    private ApplicationSettings as = ApplicationSettings.Instance();

    public JobsBOMListAdapter(Context context, int textViewResourceId, List<BillofMaterialsHeader> objects)
    {
        // objects is the list of bill of materials headers
        super(context, textViewResourceId, objects);
        mContext = context;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // reuse the recycled view if there is one
        View v = view;
        // The inflater is looked up on every call, including when a recycled row is reused and it
        // goes unused.
        LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (v == null) {
            v = vi.inflate(R.layout.jobs_bom_list_item, parent, false);
        }
        // and populate the appropriate fields
        TextView BillCodeTextView = (TextView)v.findViewById(R.id.jobs_bom_list_item_billcode);
        TextView DescriptionTextView = (TextView)v.findViewById(R.id.jobs_bom_list_item_description);

        // Either text view may be absent from the layout, so each is filled only if found; getItem
        // is read separately for each field.
        if (BillCodeTextView != null)
            BillCodeTextView.setText(getItem(position).Billcode);

        if (DescriptionTextView != null)
            DescriptionTextView.setText(getItem(position).Description);



        // the view must be returned to the list
        return v;
    }
}
