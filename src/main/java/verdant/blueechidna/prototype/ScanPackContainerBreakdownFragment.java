/*
 * Shows one container's name and its order items in a list with a header row. setOrderItems and
 * setParent must both be called before the view is created, because onCreateView reads the
 * container's name and uses the parent activity to inflate the header. The adapter is attached in
 * onActivityCreated over this fragment's own copy of the container's items.
 */
package verdant.blueechidna.prototype;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.Container;
import verdant.blueechidna.prototype.DataModels.OrderItem;

public class ScanPackContainerBreakdownFragment extends Fragment {
    private ListView mContainerBreakdownListView;
    private ScanPackStockItemsAdapter mAdapter;
    private ScanPackActivity parent;
    private ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>();
    private Container container;

    /**
     * Copies the container's items into a private list, so later changes to container.orderItems
     * are not shown until this method is called again.
     */
    public void setOrderItems(Container container) {
        orderItems.clear();
        orderItems.addAll(container.orderItems);
        this.container = container;
    }

    public ScanPackStockItemsAdapter getAdapter() {
        return mAdapter;
    }

    public void setParent(ScanPackActivity parent) {
        this.parent = parent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.scan_pack_container_breakdown_fragment, container, false);
        TextView txtContainer = (TextView)layoutView.findViewById(R.id.scan_pack_container);

        mContainerBreakdownListView = (ListView) layoutView.findViewById(R.id.container_breakdown_list);
        txtContainer.setText(this.container.name);
        // The header is inflated with the parent activity as context, which is why setParent is
        // required first.
        View vwHeader = View.inflate(this.parent, R.layout.scan_pack_stock_item_list_header, null);
        mContainerBreakdownListView.addHeaderView(vwHeader);

        mContainerBreakdownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderItem item = (OrderItem)parent.getItemAtPosition(position);
            }
        });
        return layoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(mContainerBreakdownListView != null) {
            // Created only after the activity exists, with the parent activity as the adapter
            // context.
            mAdapter = new ScanPackStockItemsAdapter(this.parent, R.layout.scan_pack_stock_item_list_item, orderItems);
            mContainerBreakdownListView.setAdapter(mAdapter);
        }
    }
}
