/*
 * Feeds an Android expandable list of picked order items. Each header is an OrderItem, and its
 * children are batch-code rows looked up in the map under that same OrderItem. Group rows are
 * coloured by comparing the picked quantity with the required quantity, and the quantity text
 * switches to a packed figure once setBlendedOrder has been called. Selection is kept as plain
 * indices set by the caller, and getSelectedGroupItem resolves the group index against the header
 * list when asked.
 */
package verdant.blueechidna.prototype;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PickedExpandableListChildItem;

/**
 * class to handle the expandable list of picked order items. Main UI list.
 */
public class PickedExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<OrderItem> _listDataHeader; // header order items
    // child data keyed by header order item
    private HashMap<OrderItem, List<PickedExpandableListChildItem>> _listDataChild;

    /**
     * A value of -1 means nothing is selected, and getSelectedGroupItem returns null for it.
     */
    private int mSelectedGroupItem = -1;
    private int mSelectedChildItem = -1;

    /**
     * Nothing in this class sets this back to false, so blended display stays on for the rest of
     * the adapter's life.
     */
    private boolean mBlendedOrderSelected = false;


    public PickedExpandableListAdapter(Context context, List<OrderItem> listDataHeader,
                                       HashMap<OrderItem, List<PickedExpandableListChildItem>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    public void setBlendedOrder(){
        mBlendedOrderSelected = true;
    }


    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Goes from the position to its header, then to that header's child list, so both indices
        // must be in range for their lists.
        return _listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, which is why hasStableIds reports false.
        return childPosition;
    }

    // This view is for the child/info section.
    // based on the OrderItem info, will display the batch codes and quantity pulled from the batch code.
    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        PickedExpandableListChildItem childText = (PickedExpandableListChildItem) getChild(groupPosition, childPosition);

        // A recycled row is reused as is, and a layout is inflated only when none is passed in.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.picked_expandable_list_item, null);
        }

        TextView txtListChild = (TextView) convertView.findViewById(R.id.picked_expandable_list_item_batchcode);
        txtListChild.setText(childText.Batchcode);

        txtListChild = (TextView) convertView.findViewById(R.id.picked_expandable_list_item_quantity);
        txtListChild.setText(childText.Quantity);


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        OrderItem orderItem = _listDataHeader.get(groupPosition);
        List<PickedExpandableListChildItem> pickedExpandableListChildItems = _listDataChild.get(orderItem);

        // A header with no entry in the map shows as a group with no children instead of failing.
        if (pickedExpandableListChildItems == null) {
            return 0;
        } else {
            return pickedExpandableListChildItems.size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        OrderItem listOrderItem = (OrderItem)getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = infalInflater.inflate(R.layout.picked_expandable_list_group, null);
        }



        // For example, picked 70 of 60 gives red, 30 of 60 gives yellow, and 60 of 60 gives green.
        // The same colour is then applied to all four texts in the row.
        int textColour;

        if(listOrderItem.getPickedQty() > listOrderItem.getTotalAmountToPickQty()){
            textColour = Color.RED;
        }
        else if(listOrderItem.getPickedQty() < listOrderItem.getTotalAmountToPickQty()){
            textColour = Color.YELLOW;
        }
        else{ // the order item has met the quantity required.
            textColour = Color.GREEN;
        }

        TextView textViewQuantity = (TextView) convertView.findViewById(R.id.picked_expandable_group_item_quantity);
        textViewQuantity.setTypeface(null, Typeface.BOLD);

        //set if there has been a blended order selected.
        if(!mBlendedOrderSelected){
            // The empty string at the front turns the whole expression into text before setText
            // gets it.
            textViewQuantity.setText("" + listOrderItem.getFormattedPickedQty() + " of " + listOrderItem.getTotalAmountToPickQty()); //"30 of 60"

        }
        else{
            // Blended mode shows only the packed quantity, but the colour still comes from picked
            // versus required.
            textViewQuantity.setText("" + listOrderItem.getPackedQty());
        }
        textViewQuantity.setTextColor(textColour);



        TextView titleTextView = (TextView) convertView.findViewById(R.id.picked_expandable_group_item_stockcode);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setText(listOrderItem.getItem().getBackEndId());
        titleTextView.setTextColor(textColour);

        titleTextView = (TextView) convertView.findViewById(R.id.picked_expandable_group_item_description);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setText(listOrderItem.getItem().getDescription());
        titleTextView.setTextColor(textColour);

        titleTextView = (TextView) convertView.findViewById(R.id.picked_expandable_group_item_orderno);
        titleTextView.setTypeface(null, Typeface.BOLD);
        // Concatenating with an empty string turns the order number into text before it is set.
        titleTextView.setText("" +  listOrderItem.getExoOrderNumber() );
        titleTextView.setTextColor(textColour);




        return convertView;
    }


    @Override
    public boolean hasStableIds() {
        // Ids are positions that move whenever the header list changes, so they cannot be stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * the following 2 set... methods, store the index of the corresponding item.
     */
    public void setSelectedGroupItem(int groupItem){
        // The index is stored without a range check and is only checked against the list when
        // getSelectedGroupItem reads it.
        mSelectedGroupItem = groupItem;
    }

    public void setSelectedChildItem(int childItem)
    {
        mSelectedChildItem = childItem;
    }

    /**
     * @return the selected child index, or -1 if no child has been selected.
     */
    public int getSelectedChildItem(){
        return mSelectedChildItem;

    }

    public OrderItem getSelectedGroupItem(){
        // For -1 this returns null. Any other value indexes the header list directly, so the index
        // has to still be inside the list when this is called.
        if(mSelectedGroupItem == -1){
            return null;
        }
        else{
            return  this._listDataHeader.get(mSelectedGroupItem);
        }

    }
}
