/*
 * Shows the parent activity's list of items still to pack, plus two buttons: one shows the
 * selected container and opens the selection dialog, the other adds a container. Tapping an item
 * row passes its OrderItem to the parent's addItem. setParent must run before the view is created,
 * because the parent is used to inflate the header, supply the adapter's data and open both
 * dialogs. The parent calls refreshData and updateSelectedContainer to bring the button label and
 * list in line with its own state.
 */
package verdant.blueechidna.prototype.AeroBoxPacking;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import verdant.blueechidna.prototype.ApplicationSettings;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PackingBoxContainer;
import verdant.blueechidna.prototype.R;

public class AeroBoxPackingStockItemFragment extends Fragment   {

    private ListView mStockListView;
    private AeroBoxPackingStockItemsAdapter mAdapter;
    private Button btnSelectContainer;
    private Button btnAddContainer;
    private AeroBoxPackingMainActivity mParent;

    public AeroBoxPackingStockItemFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.aero_box_packing_stock_item_fragment, container, false);

        btnSelectContainer = (Button)rootView.findViewById(R.id.txt_selected_container);
        btnSelectContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing until at least one container exists; the label tells the
                // user to add one instead.
                if (getParent().getContainerCount() > 0) {
                    mParent.showSelectContainerDialog();
                }
            }
        });

        // The label is filled here only when a container is already selected. Otherwise the button
        // keeps the layout's text until updateSelectedContainer is called.
        if(mParent!=null&&mParent.getSelectedContainer()!=null){
            updateSelectedContainer();
        }

        btnAddContainer = (Button)rootView.findViewById(R.id.btn_add_container);
        btnAddContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mParent.showAddContainerDialog();
            }
        });

        mStockListView = (ListView)rootView.findViewById(R.id.stock_items_list);
        View header = View.inflate(mParent, R.layout.aero_box_packing_stock_item_list_header, null);
        // With a header present, getItemAtPosition maps list positions past the header to adapter
        // items and returns the header's data, null here, for position 0.
        mStockListView.addHeaderView(header, null, false);
        mStockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                OrderItem item = (OrderItem) adapterView.getItemAtPosition(i);
                // A null item means the header was tapped, so nothing is added.
                if(item!=null){
                    mParent.addItem(item);
                }
            }
        });


        // The adapter is built here only when none exists yet; onActivityCreated repeats the same
        // check in case creation was skipped.
        if(mAdapter == null )  {
            mAdapter = new AeroBoxPackingStockItemsAdapter(mParent, R.layout.aero_box_packing_stock_item_list_item,
                    mParent.getToPackItems());
            mStockListView.setAdapter(mAdapter);
        }

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(mStockListView != null && mAdapter == null ) {
            mAdapter = new AeroBoxPackingStockItemsAdapter(mParent, R.layout.aero_box_packing_stock_item_list_item, mParent.getToPackItems());
            mStockListView.setAdapter(mAdapter);

        }
    }

    public void refreshData(){
        updateSelectedContainer();
        // Instead of refreshing the old adapter, a new one is built over the parent's current
        // to-pack list and set on the list view.
        mAdapter = new AeroBoxPackingStockItemsAdapter(mParent, R.layout.aero_box_packing_stock_item_list_item,
                mParent.getToPackItems());
        mStockListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    public void updateSelectedContainer(){
        int containerCount = getParent().getContainerCount();
        String text = "";
        // There are three label cases. No containers gives "Add Container", and containers with
        // none selected gives "Select Container". A selected container gives, for example, index
        // 2, description "Small box" and 5 items as "2. Small box (5)", with the count formatted
        // by the app's decimal format.
        if(containerCount>0) {
            PackingBoxContainer selectedContainer = getParent().getSelectedContainer();
            if (selectedContainer != null) {
                if (selectedContainer.miPalletDisplayIndex != -1) {
                    text += selectedContainer.miPalletDisplayIndex + ". ";
                }
                text += selectedContainer.moBox.PkgDesc + " (" +
                        ApplicationSettings.Instance().getDecimalFormat().format(selectedContainer.getItemCount()) + ")";
            } else {
                text += "Select Container";
            }
        }
        else{
            text = "Add Container";
        }

        btnSelectContainer.setText(text);

        // The text is white only when more than one container exists. With exactly one it is gray,
        // though tapping still opens the selection dialog.
        if (containerCount > 1) {
            btnSelectContainer.setTextColor(Color.WHITE);
        } else {
            btnSelectContainer.setTextColor(Color.GRAY);
        }
    }

    public AeroBoxPackingStockItemsAdapter getAdapter()
    {
        return mAdapter;
    }

    public void setParent(AeroBoxPackingMainActivity parent)
    {
        this.mParent = parent;
    }

    public AeroBoxPackingMainActivity getParent(){
        return mParent;
    }
}
