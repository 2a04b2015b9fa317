/*
 * Hosts the packed-container list, with buttons to add a container, expand or collapse every
 * container, and edit the selected one. The activity has to be handed in through setParent before
 * onCreateView, because inflating the header and refreshing the buttons both use it. The list
 * adapter is created only in onActivityCreated. For that reason, the refreshData call during view
 * creation only updates the button states.
 */
package verdant.blueechidna.prototype.AeroBoxPacking;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.BoxPackingContainerViewListItem;
import verdant.blueechidna.prototype.R;

public class AeroBoxPackingPackedFragment extends Fragment {
    private AeroBoxPackingPackedAdapter mAdapter;
    private ListView mContainerList;
    private AeroBoxPackingMainActivity mParent;
    private Button mBtnAddContainer;
    private Button mBtnExpand;
    private Button mBtnEditBox;
    private Button mBtnSubmit;
    /**
     * True means the next press expands everything, so the button reads "Expand All"; each press
     * flips it.
     */
    private boolean mbExpand = true;
    /**
     * Given to the adapter as its backing list, which the adapter clears and refills on every
     * rebuild.
     */
    private ArrayList<BoxPackingContainerViewListItem> mContainerViewListItems = new ArrayList<BoxPackingContainerViewListItem>();

    public AeroBoxPackingPackedFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.aero_box_packing_container_list_fragment, container, false);
        mContainerList = view.findViewById(R.id.containers_list);

        View viewHeader = View.inflate(mParent, R.layout.aero_box_packing_container_list_header, null);
        // Added with isSelectable false, so the header row cannot be selected like a container
        // row.
        mContainerList.addHeaderView(viewHeader, null, false);

        mBtnAddContainer = view.findViewById(R.id.btn_add_container);
        mBtnAddContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mParent.showAddContainerDialog();

            }
        });
        mBtnExpand = view.findViewById(R.id.btn_collapse_expand);

        mBtnExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: on the first press mbExpand is true, so all containers expand, the flag
                // becomes false, and the label changes to "Collapse All".
                if(mbExpand){
                    mAdapter.ExpandAll();
                }else{
                    mAdapter.CollapseAll();
                }
                mbExpand = !mbExpand;
                updateExpandCollapse();
            }
        });

        mBtnEditBox = view.findViewById(R.id.btn_edit_box);

        mBtnEditBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the parent's selected index; updateEditBox keeps this button disabled
                // unless containers exist and the index is zero or greater.
                mParent.openEditDialog(mParent.getSelectedContainerIndex());
            }
        });

        // On first creation mAdapter is still null here, so only the two button states are
        // refreshed.
        refreshData();
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mContainerList != null) {
            // Built only when onCreateView has set up the list view; the adapter constructor fills
            // mContainerViewListItems straight away.
            mAdapter = new AeroBoxPackingPackedAdapter(mParent, R.layout.aero_box_packing_container_list_item, mContainerViewListItems);

            mContainerList.setAdapter(mAdapter);
        }
    }

    public void setParent(AeroBoxPackingMainActivity parent){
        mParent = parent;
    }
    public AeroBoxPackingMainActivity getParent(){return mParent;}

    /**
     * Safe to call before the adapter exists, though it still needs the buttons from onCreateView
     * and the parent from setParent.
     */
    public void refreshData(){
        updateExpandCollapse();
        updateEditBox();

        if(mAdapter != null) {
            mAdapter.updateAdapter();
        }

    }

    /**
     * The button is enabled only when the parent reports items; its label follows mbExpand
     * regardless of whether it is enabled.
     */
    public void updateExpandCollapse(){
        if(mParent.hasItems()){
            mBtnExpand.setEnabled(true);
            mBtnExpand.setTextColor(Color.WHITE);
        }else{
            mBtnExpand.setEnabled(false);
            mBtnExpand.setTextColor(Color.GRAY);
        }
        if(mbExpand){
            mBtnExpand.setText("Expand All");
        }else{
            mBtnExpand.setText("Collapse All");
        }
    }

    public void updateEditBox(){
        if(mParent.getContainerCount() > 0 && mParent.getSelectedContainerIndex() >= 0){
            mBtnEditBox.setEnabled(true);
            mBtnEditBox.setTextColor(Color.WHITE);
        }else{
            mBtnEditBox.setEnabled(false);
            mBtnEditBox.setTextColor(Color.GRAY);
        }
    }
}
