/*
 * Backs an expandable list in which each group is a packing container taken from the header list.
 * A group's children are the order items stored under that container in the map. Group and child
 * positions index straight into that list and map, and the ids are those positions. The selection
 * indices are only stored and read back here; the caller sets them and nothing in the adapter
 * changes or checks them.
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
import verdant.blueechidna.prototype.DataModels.PackingBoxContainer;

/**
 * Picked list of a blended order: each container is a group, and the order items packed into it
 * are its children.
 */
public class BlendedPickedExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    /**
     * The order of this list sets the group order; each element is also the key for looking up its
     * children in the map below.
     */
    private List<PackingBoxContainer> _listDataHeader; // containers
    // packed order items keyed by container
    private HashMap<PackingBoxContainer, List<OrderItem>> _listDataChild;

    /**
     * -1 means no selection.
     */
    private int mSelectedGroupItem = -1;
    /**
     * Like the group index, the child index is a position, and it keeps -1 until the caller sets
     * it.
     */
    private int mSelectedChildItem = -1;


    public BlendedPickedExpandableListAdapter(Context context, List<PackingBoxContainer> listDataHeader,
                                              HashMap<PackingBoxContainer, List<OrderItem>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // This assumes the map has a list for the group. The list view only asks for child
        // positions below getChildrenCount, which is 0 when the map has no entry.
        return _listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    // One packed order item: its stockcode and description (with batch or serial numbers) and the
    // quantity packed into this container.
    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        OrderItem orderItem = (OrderItem) getChild(groupPosition, childPosition);

        // A recycled row is reused as it is, which works because both texts are overwritten below
        // on every call.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.blended_picked_expandable_list_item, null);
        }

        TextView txtListChild = (TextView) convertView.findViewById(R.id.picked_expandable_list_item_batchcode);
        txtListChild.setText(orderItem.getStockCode() + " " + orderItem.getDescriptionWithBatchSerialNumbers(true));

        txtListChild = (TextView) convertView.findViewById(R.id.picked_expandable_list_item_quantity);
        // The quantity shown is what was packed into this container (getPackedQty).
        txtListChild.setText(ApplicationSettings.Instance().getDecimalFormat().format(orderItem.getPackedQty()));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        List<OrderItem> orderItems = _listDataChild.get(_listDataHeader.get(groupPosition));

        // A container with no entry in the map still shows as a group, with no children.
        if (orderItems == null) {
            return 0;
        } else {
            return orderItems.size();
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

    // One container: "index. box description", whether it is closed, and how much it holds.
    // Closed containers are grey, open ones green.
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        PackingBoxContainer container = (PackingBoxContainer) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = infalInflater.inflate(R.layout.blended_picked_expandable_list_group, null);
        }

        // Closed containers are drawn grey and open ones green; the same colour is applied to all
        // three texts of the group row.
        int textColour = container.mbIsClosed ? Color.GRAY : Color.GREEN;

        // When miPalletDisplayIndex is -1 there is no prefix; an index of 3 gives "3. " before
        // PkgDesc.
        String strPackingBoxinstanceID = container.miPalletDisplayIndex != -1 ? container.miPalletDisplayIndex + ". " : "";

        TextView titleTextView = (TextView) convertView.findViewById(R.id.picked_expandable_group_item_stockcode);
        // Bold type and colour are set again on every call because a recycled group row may carry
        // another container's styling.
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setText(strPackingBoxinstanceID + container.moBox.PkgDesc);
        titleTextView.setTextColor(textColour);

        titleTextView = (TextView) convertView.findViewById(R.id.picked_expandable_group_item_description);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setText(container.mbIsClosed ? "Closed" : "Open");
        titleTextView.setTextColor(textColour);

        titleTextView = (TextView) convertView.findViewById(R.id.picked_expandable_group_item_quantity);
        titleTextView.setTypeface(null, Typeface.BOLD);
        // The count comes from the container's getItemCount, formatted with the app's decimal
        // format.
        titleTextView.setText(ApplicationSettings.Instance().getDecimalFormat().format(container.getItemCount()));
        titleTextView.setTextColor(textColour);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable, or the list view would not deliver child clicks to the
        // caller.
        return true;
    }

    /**
     * No range check is made; getSelectedGroupItem later indexes the header list with this value,
     * so only -1 or a valid group position should be passed.
     */
    public void setSelectedGroupItem(int groupItem) {
        mSelectedGroupItem = groupItem;
    }

    public void setSelectedChildItem(int childItem) {
        mSelectedChildItem = childItem;
    }

    /**
     * @return the selected child index, or -1 if a container row (or nothing) was selected.
     */
    public int getSelectedChildItem() {
        return mSelectedChildItem;
    }

    /**
     * With a stored index past the end of the header list, the get call throws rather than
     * returning null.
     */
    public PackingBoxContainer getSelectedGroupItem() {
        if (mSelectedGroupItem == -1) {
            return null;
        } else {
            return this._listDataHeader.get(mSelectedGroupItem);
        }
    }
}
