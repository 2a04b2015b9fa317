/*
 * Shows the order items still to be packed, along with the container chosen for packing and
 * buttons to select or add a container. The dialogs themselves belong to the parent
 * ScanPackActivity, so setParent must be called before the view is created. Tapping an item opens
 * the activity's number picker, limited to that item's remaining quantity and aimed at the
 * currently selected container.
 */
package verdant.blueechidna.prototype;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import verdant.blueechidna.prototype.DataModels.Container;
import verdant.blueechidna.prototype.DataModels.OrderItem;

public class ScanPackStockItemFragment extends Fragment {
    private ListView mStockListView;
    private TextView txtSelectedContainer;
    private Button btnSelectContainer;
    private Button btnAddContainer;
    private ScanPackStockItemsAdapter mAdapter;
    private ScanPackActivity parent;

    /**
     * Must run after onCreateView has set txtSelectedContainer. It marks the container expanded
     * and asks the activity to rebuild the container rows, so that container opens in the top
     * list.
     */
    public void setSelectedContainer(Container container) {
        txtSelectedContainer.setText(container.name + "(" + ApplicationSettings.Instance().getDecimalFormat().format(container.getQuantity()) + ")");

        // Automatically expand the selected container in the top list once it has been selected;
        container.expanded = true;

        parent.setContainerViewListItemsFromData();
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
        View layoutView = inflater.inflate(R.layout.scan_pack_stock_item_fragment, container, false);
        txtSelectedContainer = (TextView)layoutView.findViewById(R.id.txt_selected_container);
        btnAddContainer = (Button)layoutView.findViewById(R.id.btn_add_container);

        // Restores the selection label when the view is recreated, if the activity already has a
        // container selected.
        if(parent.getSelectedStockItemContainer() != null) {
            setSelectedContainer(parent.getSelectedStockItemContainer());
        }

        txtSelectedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parent.showSelectContainerDialog();
            }
        });
        btnAddContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parent.showAddContainerDialog();
            }
        });
        mStockListView = (ListView) layoutView.findViewById(R.id.stock_items_list);

        View vwHeader = View.inflate(this.parent, R.layout.scan_pack_stock_item_list_header, null);
        mStockListView.addHeaderView(vwHeader);

        mStockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header row has no data item, so it yields null and opens no picker.
                OrderItem oi = (OrderItem)parent.getItemAtPosition(position);

                if(oi != null) {
                    Container selectedContainer = ScanPackStockItemFragment.this.parent.getSelectedStockItemContainer();
                    // The picker range runs from 0 up to the item's remaining quantity; for
                    // example, an item with 5 still to pack allows 0 to 5.
                    ScanPackStockItemFragment.this.parent.showNumberPickerDialog(0.0, oi.getRemainingAmountToPackQty(), oi, selectedContainer);
                }
            }
        });
        return layoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(mStockListView != null) {
            // Backed directly by the activity's order item list, so packing changes there show up
            // once the adapter is notified.
            mAdapter = new ScanPackStockItemsAdapter(ScanPackStockItemFragment.this.parent, R.layout.scan_pack_stock_item_list_item,
                    ScanPackStockItemFragment.this.parent.getOrderItems());
            mStockListView.setAdapter(mAdapter);
        }
    }
}
