/*
 * Adapter for a flattened container tree in which each row is one of two kinds. A container row
 * has a container but no order item, and shows the container's name, its total quantity in
 * parentheses, and a +/- toggle. An item row shows an order item's description and packed
 * quantity. The context must be a ScanPackActivity, because the toggle calls back into it to
 * rebuild the rows.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import verdant.blueechidna.prototype.DataModels.ScanOrderContainerViewListItem;

public class ScanPackContainerListAdapter extends ArrayAdapter<ScanOrderContainerViewListItem> {
    private ApplicationSettings as = ApplicationSettings.Instance();
    private ScanPackActivity mContext;

    public ScanPackContainerListAdapter(Context context, int textViewResourceId,
                                        List<ScanOrderContainerViewListItem> objects) {
        super(context, textViewResourceId, objects);
        // The cast throws if any other kind of context is passed.
        mContext = (ScanPackActivity)context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.scan_pack_container_list_item, parent, false);
        }

        TextView txtExpand = (TextView)convertView.findViewById(R.id.txt_expand);
        TextView txtContainer = (TextView) convertView.findViewById(R.id.txt_container_name);
        TextView txtStockItem = (TextView) convertView.findViewById(R.id.txt_stock_item);
        TextView txtQuantity = (TextView) convertView.findViewById(R.id.txt_quantity);

        final ScanOrderContainerViewListItem listItem = getItem(position);
        if(listItem.container != null && listItem.orderItem == null) {
            txtContainer.setText(listItem.container.name);
            // Prints the container's total in brackets using the shared decimal format; for
            // example, a quantity of 3 might show as "(3)" or "(3.00)", depending on that format.
            txtQuantity.setText("(" + ApplicationSettings.Instance().getDecimalFormat().format(listItem.container.getQuantity()) + ")");

            // Each branch sets every visibility explicitly, because a recycled convertView may
            // come from the other row kind.
            txtStockItem.setVisibility(View.GONE);
            txtContainer.setVisibility(View.VISIBLE);
            txtExpand.setVisibility(View.VISIBLE);

            // "-" marks an expanded container and "+" a collapsed one.
            if(listItem.container.expanded) {
                txtExpand.setText("-");
            }
            else {
                txtExpand.setText("+");
            }
            txtExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the flag on the shared Container object and then asks the activity to
                    // rebuild the row list from its data.
                    listItem.container.expanded = !listItem.container.expanded;
                    mContext.setContainerViewListItemsFromData();
                }
            });
        }
        else
        if(listItem.orderItem != null) {
            txtStockItem.setText(listItem.orderItem.getItem().getDescription());
            txtQuantity.setText(ApplicationSettings.Instance().getDecimalFormat().format(listItem.orderItem.PackedQty));
            txtContainer.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the toggle's width, so item rows stay indented
            // under their container.
            txtExpand.setVisibility(View.INVISIBLE);
            txtStockItem.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
