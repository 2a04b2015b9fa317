/*
 * Turns the parent activity's packing containers into a flat list of rows, where each container
 * row is followed by its packed order items whenever that container is expanded. updateAdapter
 * rebuilds that list from mContext.getContainers() and is called after every change made from a
 * row. getView chooses the container layout or the item layout for each row. Clicking a container
 * name selects it, a long press opens the edit dialog, and a long press on an item row asks before
 * calling undoPack.
 */
package verdant.blueechidna.prototype.AeroBoxPacking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import verdant.blueechidna.prototype.ApplicationSettings;
import verdant.blueechidna.prototype.DataModels.BoxPackingContainerViewListItem;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PackingBox;
import verdant.blueechidna.prototype.DataModels.PackingBoxContainer;
import verdant.blueechidna.prototype.R;

/**
 * The Context passed in must be an AeroBoxPackingMainActivity, since the constructor casts it
 * without checking.
 */
public class AeroBoxPackingPackedAdapter extends ArrayAdapter<BoxPackingContainerViewListItem> {

    private AeroBoxPackingMainActivity mContext;

    private ApplicationSettings as = ApplicationSettings.Instance();

    /**
     * The constructor calls updateAdapter at once, which clears the supplied list and refills it
     * with rows built from the activity's containers, so the caller's list ends up holding those
     * rows.
     */
    public AeroBoxPackingPackedAdapter(Context context, int resource, List<BoxPackingContainerViewListItem> items){
        super(context, resource, items);
        mContext = (AeroBoxPackingMainActivity)context;

        updateAdapter();
    }

    /**
     * Views are recycled, so each branch sets visibility, text and typeface explicitly, and the
     * listeners are attached again on every call so they capture the current row's item.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (v == null) {
            v = vi.inflate(R.layout.aero_box_packing_container_list_item, parent, false);
        }

        TextView txtExpand = v.findViewById(R.id.txt_expand);
        TextView txtContainerName = v.findViewById(R.id.txt_container_name);
        TextView txtStockItem = v.findViewById(R.id.txt_stock_item);
        TextView txtQuantity = v.findViewById(R.id.txt_quantity);

        final BoxPackingContainerViewListItem item = getItem(position);

        //container row; rows carrying an order item show a packed item
        if(item.container != null && item.orderItem == null){
            // Label example: a display index of 2 with type "Carton" gives "2. Carton", and a box
            // that differs from its default adds " [12.5, 40, 30, 20]" (weight, then X, Y, Z).
            PackingBox oBox = item.container.moBox;
            String strPackingBox = "";
            if(item.container.moBox.miPalletDisplayIndex != -1){
                strPackingBox += ("" + item.container.moBox.miPalletDisplayIndex + ". ");
            }
            strPackingBox += oBox.PkgType;
            PackingBox oDefaultBox = mContext.getDefaultBox(oBox);
            // The empty branch means a box that matches its defaults shows only its type, with no
            // dimensions.
            if(oDefaultBox != null && oBox.CompareForDefaults(oDefaultBox)) {

            }
            else{
                strPackingBox +=  " [" + oBox.Weight + ", " + oBox.XCMS +
                        ", " + oBox.YCMS + ", " + oBox.ZCMS + "]" ;
            }
            txtContainerName.setText(strPackingBox);
            txtQuantity.setText(ApplicationSettings.Instance().getDecimalFormat().format(item.container.getItemCount()));
            txtStockItem.setVisibility(View.GONE);
            txtContainerName.setVisibility(View.VISIBLE);

            txtExpand.setVisibility(View.VISIBLE);
            // The marker is a blank when the container has no order items, "-" when it is expanded
            // and "+" when it is collapsed.
            txtExpand.setText(item.container.mOrderItems.size() == 0 ? " " : item.container.mbExpanded ? "-" : "+");

            // Only container rows get iContainerIndex in updateAdapter, so the bold selection
            // check applies just to this branch.
            if(mContext.getSelectedContainerIndex() == item.iContainerIndex){
                txtContainerName.setTypeface(null, Typeface.BOLD);
            }else{
                txtContainerName.setTypeface(null, Typeface.NORMAL);
            }
        }
        else if(item.orderItem != null){
            // Item rows hide the name and the expand marker, so only the stock text and the packed
            // quantity show.
            txtStockItem.setText(item.orderItem.getDescriptionWithBatchSerialNumbers(true));
            txtQuantity.setText(ApplicationSettings.Instance().getDecimalFormat().format(item.orderItem.PackedQty));

            txtContainerName.setVisibility(View.GONE);
            txtExpand.setVisibility(View.INVISIBLE);
            txtStockItem.setVisibility(View.VISIBLE);

        }
        // Toggling the flag has no visible effect until updateAdapter rebuilds the rows, adding or
        // removing this container's item rows.
        txtExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                item.container.mbExpanded = !item.container.mbExpanded;
                updateAdapter();
            }
        });

        txtContainerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.setSelectedContainer(item.iContainerIndex);
                updateAdapter();
            }
        });

        // iContainerIndex is the container's position in getContainers(), which is the index the
        // edit dialog expects.
        txtContainerName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mContext.openEditDialog(item.iContainerIndex);
                updateAdapter();
                return true;
            }
        });

        txtStockItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert)
                        .setTitle("Unpack item?")
                        .setMessage("Are you sure you want to unpack this item?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mContext.undoPack(item);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                return true;
            }
        });

        return v;
    }

    /**
     * Goes through every current row, including item rows; they share their container's object, so
     * the same flag is set more than once before the rebuild.
     */
    public void ExpandAll(){
        for(int i = 0; i < getCount(); i++) {
            BoxPackingContainerViewListItem item = getItem(i);
            item.container.mbExpanded = true;
        }
        updateAdapter();
    }

    public void CollapseAll(){
        for(int i = 0; i < getCount(); i++) {
            BoxPackingContainerViewListItem item = getItem(i);
            item.container.mbExpanded = false;
        }
        updateAdapter();
    }

    /**
     * Example: containers A (expanded, two items) and B (collapsed) become the rows A, A-item1,
     * A-item2, B, with iContainerIndex 0 for A and 1 for B.
     */
    public void updateAdapter(){

        ArrayList<BoxPackingContainerViewListItem> oNewList = new ArrayList<BoxPackingContainerViewListItem>();
        ArrayList<PackingBoxContainer> oContainers = mContext.getContainers();

        int i = 0;
        for(PackingBoxContainer oContainer : oContainers){
            BoxPackingContainerViewListItem boxPackingContainerViewListItem = new BoxPackingContainerViewListItem();
            boxPackingContainerViewListItem.iContainerIndex = i++;
            boxPackingContainerViewListItem.container = oContainer;

            oNewList.add(boxPackingContainerViewListItem);

            if(oContainer.mbExpanded){
                for(OrderItem oOrderItem : oContainer.mOrderItems){
                    BoxPackingContainerViewListItem boxPackingContainerViewListItem2 = new BoxPackingContainerViewListItem();
                    boxPackingContainerViewListItem2.orderItem = oOrderItem;
                    boxPackingContainerViewListItem2.container = oContainer;

                    oNewList.add(boxPackingContainerViewListItem2);
                }
            }

        }
        // Clears the adapter's list and adds the new rows before notifying, so the ListView
        // redraws from the rebuilt rows only.
        clear();
        addAll(oNewList);
        notifyDataSetChanged();

    }
}
