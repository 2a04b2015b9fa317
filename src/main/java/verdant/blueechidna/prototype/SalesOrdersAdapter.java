/*
 * Shows sales order summaries in a list, one row each with order number, order date and order
 * total, the total formatted with the application's decimal format. The adapter keeps its own
 * list, mItems, which updateDataSet refills, and getView reads rows from that list rather than
 * from the ArrayAdapter's storage.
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

import verdant.blueechidna.prototype.DataModels.SalesOrderSummary;

public class SalesOrdersAdapter extends ArrayAdapter<SalesOrderSummary> {
    private Context mContext;
    ArrayList<SalesOrderSummary> mItems;
    private ApplicationSettings settings = ApplicationSettings.Instance();

    public SalesOrdersAdapter(Context context, int textViewResourceId, List<SalesOrderSummary> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;

        // mItems is still null at this point, so updateDataSet creates the list and copies the
        // initial objects into it.
        updateDataSet(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused; each text view is
        // null-checked so a layout without one of the fields still works.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listItem = inflater.inflate(R.layout.sales_order_list_item, parent, false);

        TextView orderNoTextView = (TextView) listItem.findViewById(R.id.sales_order_list_item_order_number);
        TextView orderDateTextView = (TextView) listItem.findViewById(R.id.sales_order_list_item_order_date);
        TextView orderTotalTextView = (TextView) listItem.findViewById(R.id.sales_order_list_item_order_total);

        if (orderNoTextView != null)
            orderNoTextView.setText(Integer.toString(mItems.get(position).SeqNo));
        if (orderDateTextView != null)
            orderDateTextView.setText(mItems.get(position).OrderDate);
        if (orderTotalTextView != null)
            orderTotalTextView.setText(settings.getDecimalFormat().format(mItems.get(position).OrderTotal));

        return listItem;
    }

    public void updateDataSet(List<SalesOrderSummary> objects)
    {
        // The existing list is cleared and reused rather than replaced, so the copy never shares
        // the caller's list; a null argument throws when the loop runs.
        if (mItems == null)
            mItems = new ArrayList<>();
        else
            mItems.clear();

        for (SalesOrderSummary item : objects) {
            mItems.add(item);
        }
    }
}
