/*
 * Shows the items already picked for an order in an expandable list and lets the user un-pick
 * them, cut batches and close containers. In a normal pick, each picked order item is a group and
 * its batch or serial numbers are its children. In a blended pick, each packing container is a
 * group and the order items packed in it are its children. onActivityCreated chooses the mode
 * once, builds the matching header list and child map, and binds the matching adapter.
 * updateAdapter rebuilds the same structures from the activity's orders after changes. A long
 * press records the selected group and child in the adapter and opens a contextual action bar,
 * whose actions read that selection back.
 */
package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import verdant.blueechidna.prototype.DataModels.DrumBatchSummary;
import verdant.blueechidna.prototype.DataModels.ItemBatchNumber;
import verdant.blueechidna.prototype.DataModels.Order;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PackingBoxContainer;
import verdant.blueechidna.prototype.DataModels.PickedExpandableListChildItem;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.SortedArrayList;
import verdant.blueechidna.prototype.Views.BlendedPickCloseContainerDialogFragment;

public class PickingSystemPickedFragment extends Fragment implements BatchCuttingFragment.OnBatchCuttingCompleteListener {

    /**
     * Shared settings singleton, used here only for the decimal format of batch quantities.
     */
    private static ApplicationSettings applicationSettings = ApplicationSettings.Instance();

    /**
     * Set through setOrder before the view is created; onActivityCreated seeds mItems from it, and
     * batch cuts are applied to it.
     */
    private Order mOrder;

    private ExpandableListView mListView;

    // Normal pick
    private PickedExpandableListAdapter mExpandableAdapter;
    /**
     * Group rows for the normal pick. A group's index here matches its group position in the list
     * view, so header lookups by position are direct.
     */
    private ArrayList<OrderItem> mExpandableListHeaderItems;
    /**
     * Child rows keyed by their header item. Items with no batch or serial numbers get no entry.
     */
    private HashMap<OrderItem, List<PickedExpandableListChildItem>> mExpandableListChildItems;

    // Blended pick
    private BlendedPickedExpandableListAdapter mBlendedExpandableAdapter;
    private ArrayList<PackingBoxContainer> mBlendedExpandableListHeaderItems;
    /**
     * Each value is the container's own mOrderItems list, not a copy, so removing from
     * container.mOrderItems also changes the displayed children.
     */
    private HashMap<PackingBoxContainer, List<OrderItem>> mBlendedExpandableListChildItems;

    /**
     * Picked items that feed the normal list and the batch and stock code lookups; updateAdapter
     * refills it from every order in the activity.
     */
    private SortedArrayList<OrderItem> mItems = new SortedArrayList<OrderItem>();

    public PickingSystemPickingActivity pickingActivity;

    /**
     * Copied from the activity in onActivityCreated, after which it decides which adapter, data
     * maps and actions are used.
     */
    private boolean mBlendedOrderSelected = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.picked_fragment, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        setUserVisibleHint(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mOrder != null){
            // At first only this fragment's order supplies picked items; updateAdapter later
            // widens this to all of the activity's orders.
            mItems  = mOrder.getPickedItems();
        }

        mListView = (ExpandableListView) getView().findViewById(R.id.list);

        final TextView tv = (TextView) getView().findViewById(android.R.id.empty);
        mListView.setEmptyView(tv);

        mListView.setItemsCanFocus(true);

        // Only the adapter for the chosen mode is created, so getAdapter and the action callbacks
        // must use the one matching this flag.
        mBlendedOrderSelected = ((PickingSystemPickingActivity)getActivity()).mBlendedOrderSelected;

        if (!mBlendedOrderSelected) {
            // preparing list data
            mExpandableListHeaderItems = new ArrayList<OrderItem>();
            mExpandableListChildItems = new HashMap<OrderItem, List<PickedExpandableListChildItem>>();

            initializeExpandableListData();

            mExpandableAdapter = new PickedExpandableListAdapter(getActivity(), mExpandableListHeaderItems, mExpandableListChildItems);

            // setting list adapter;
            mListView.setAdapter(mExpandableAdapter);

            // Show all rows expanded
            for (int i = 0; i < mExpandableAdapter.getGroupCount(); i++) {
                // Groups start collapsed when the adapter is set, so each is expanded explicitly.
                mListView.expandGroup(i);
            }
        } else {
            // preparing list data
            mBlendedExpandableListHeaderItems = new ArrayList<PackingBoxContainer>();
            mBlendedExpandableListChildItems = new HashMap<PackingBoxContainer, List<OrderItem>>();

            initializeBlendedExpandableListData();

            mBlendedExpandableAdapter = new BlendedPickedExpandableListAdapter(getActivity(), mBlendedExpandableListHeaderItems, mBlendedExpandableListChildItems);

            // setting list adapter;
            mListView.setAdapter(mBlendedExpandableAdapter);

            // Show all rows expanded
            for (int i = 0; i < mBlendedExpandableAdapter.getGroupCount(); i++) {
                mListView.expandGroup(i);
            }
        }

        // Registers the list for a context menu, while the long-press listener below starts a
        // contextual action mode.
        registerForContextMenu(mListView);

        mListView.setGroupIndicator(null);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            // Returning true consumes the click, so tapping a header never collapses its group.
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                //do nothing as we want to keep the group expanded
                return true;
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long id) {
                // Converts the flat list index into a packed group/child position. Type 0 is a
                // group and type 1 is a child; anything else is a null position.
                long packedPosition = mListView.getExpandableListPosition(i);

                int itemType = ExpandableListView.getPackedPositionType(packedPosition);
                int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);

                switch (itemType) {
                    case 0: //Group Item
                        // Start the CAB using the ActionMode.Callback defined below
                        if (mActionMode != null) {
                            // Only one action mode may be open at a time; onDestroyActionMode
                            // clears mActionMode to allow the next one.
                            return false;
                        }

                        if (!mBlendedOrderSelected) {
                            mExpandableAdapter.setSelectedGroupItem(groupPosition);
                            // A child index of -1 marks a group selection, which the un-pick
                            // action reads as "un-pick the whole item".
                            mExpandableAdapter.setSelectedChildItem(-1);
                        } else {
                            mBlendedExpandableAdapter.setSelectedGroupItem(groupPosition);
                            mBlendedExpandableAdapter.setSelectedChildItem(-1);
                        }
                        // The callback reads the selection stored in the adapter just above, so
                        // the selection must be set before the mode starts.
                        mActionMode = getActivity().startActionMode(mActionModeCallback);
                        return true;
                    case 1: //Child item
                        // Start the CAB using the ActionMode.Callback defined below
                        if (mActionMode != null) {
                            return false;
                        }

                        if (!mBlendedOrderSelected) {
                            mExpandableAdapter.setSelectedGroupItem(groupPosition);
                            mExpandableAdapter.setSelectedChildItem(childPosition);
                        } else {
                            mBlendedExpandableAdapter.setSelectedGroupItem(groupPosition);
                            mBlendedExpandableAdapter.setSelectedChildItem(childPosition);
                        }
                        mActionMode = getActivity().startActionMode(mActionModeCallback);
                        return true;
                    default:
                        // Null item was long-pressed
                        return false;
                }
            }
        });

        // add listener for cut batch only when RECEIPTING_AUTO_GENERATE_BatchCODE_PER_ROLL is enabled
        if (ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled() && !mBlendedOrderSelected) {
            // add listener for cut batch
            mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // This uses the normal-pick structures, which is why the listener is only
                    // attached when no blended order is selected.
                    OrderItem item = mExpandableListHeaderItems.get(groupPosition);
                    if(item != null){
                        PickedExpandableListChildItem child = mExpandableListChildItems.get(item).get(childPosition);
                        // Serial children have IsBatch false, so tapping them does nothing; only
                        // batch rows open the cutting dialog.
                        if (child != null && child.IsBatch) {
                            doCuttingDialog(item, child);
                        }
                    }

                    // Returning false leaves the click unconsumed, so the list's default
                    // child-click handling still runs.
                    return false;
                }
            });
        }
    }

    // cut batch from scan result
    public void selectBatchForCuttingFromScan(String batchcode) {
        // Looks up the item only among picked items, and only for 20-character codes. An unknown
        // or wrongly sized code plays the pick error sound instead.
        OrderItem item = getItemByBatchcode(batchcode);
        if (item != null) {
            SortedArrayList<ItemBatchNumber> batchItems = item.getBatchNumbers();
            for (ItemBatchNumber itemBatchNumber : batchItems) {
                // The dialog opens for every batch entry on the item whose number equals the
                // scanned code.
                if (itemBatchNumber.BatchNumber.equals(batchcode)) {
                    doCuttingDialog(item, itemBatchNumber.BatchNumber, itemBatchNumber.Quantity);
                }
            }
        } else {
            CommonUtils.getInstance().playSound(getActivity().getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ERROR);
        }
    }

    // cut batch from select batch
    private void doCuttingDialog(OrderItem item, PickedExpandableListChildItem childItem) {
        // Quantity holds display text, so the numeric quantity is taken from the item's batch
        // with the same code.
        for (ItemBatchNumber itemBatchNumber : item.getBatchNumbers()) {
            // If no batch on the item has this code, the method returns without opening any
            // dialog.
            if (itemBatchNumber.BatchNumber.equals(childItem.Batchcode)) {
                doCuttingDialog(item, childItem.Batchcode, itemBatchNumber.Quantity);
                return;
            }
        }
    }

    private void doCuttingDialog(OrderItem item, String batchcode, double qty){
        // Only batch codes exactly 20 characters long can be cut. For example, a 19-character code
        // shows the alert instead of the cutting dialog.
        if (batchcode.length() == 20) {
            FragmentManager fm = getFragmentManager();
            // Passes this fragment as the listener, so OnBatchCuttingComplete is called back once
            // the cut is confirmed.
            BatchCuttingFragment batchDialog = BatchCuttingFragment.newInstance(this, item, batchcode, qty);
            batchDialog.show(fm, "batchDialog");
        } else {
            ((BaseFragmentActivity) getActivity()).showAlert("The selected batch# was not auto-generated by Acme Warehouse, and is therefore not suitable for cutting");
        }
    }

    /**
     * Receives the result of a batch cut. The split is applied to mOrder first, so that
     * updateAdapter, which rebuilds from each order's picked items, already shows both batches.
     * After that, the to-pick list is refreshed, the server is told, and the old batch is moved
     * back to be picked. Two print requests follow: one for the remaining old batch, with -1
     * passed where an order id goes, and one for the new batch, with this order's id.
     */
    @Override
    public void OnBatchCuttingComplete(OrderItem oldItem, String oldBatchcode, double oldQty, String NewBatchcode, double newQty) {

        // update mOrder's pickedItem
        mOrder.splitBatchcodeForRolls(oldItem.getItem().getBackEndId(), oldBatchcode, oldQty, NewBatchcode, newQty);

        // update picked list
        updateAdapter();

        // refresh the to-pick list
        PickingSystemPickingActivity pickingActivity = ((PickingSystemPickingActivity) getActivity());
        // The to-pick fragment reads the same order data, so its adapter is told to redraw after
        // the split.
        pickingActivity.getToPickFragment().getAdapter().notifyDataSetChanged();


        // notify server
        pickingActivity.notifyServerBatchCut(oldItem, oldBatchcode, oldQty, NewBatchcode, newQty);

        // move cut batch from picked to to pick
        pickingActivity.resetBatch(oldItem, oldBatchcode);

        ((PickingSystemPickingActivity) getActivity()).sendPrintReceiptedBatchcodeRequest("PICKING_BATCH_ITEM_CUT", -1, oldItem.getItem().getBackEndId(), oldBatchcode, oldQty);
        ((PickingSystemPickingActivity) getActivity()).sendPrintReceiptedBatchcodeRequest("PICKING_BATCH_ITEM_CUT", mOrder.getBackEndId(), oldItem.getItem().getBackEndId(), NewBatchcode, newQty);

    }

    // pick from picked
    private void initializeExpandableListData(){
        // Both structures are cleared before rebuilding, so repeated calls from updateAdapter do
        // not duplicate groups.
        mExpandableListHeaderItems.clear();
        mExpandableListChildItems.clear();

        // Tracks the index of the header just added, so get(groupCounter) returns the current
        // orderItem itself.
        int groupCounter = 0;
        for (OrderItem orderItem : mItems) {
            mExpandableListHeaderItems.add(orderItem);

            // Child items
            // batch managed child items
            if (orderItem.isBatchTracked()) {

                SortedArrayList<ItemBatchNumber> batchList = orderItem.getBatchNumbers();
                if (batchList != null && batchList.size() > 0) {

                    List<PickedExpandableListChildItem> pickedExpandableListChildItem = new ArrayList<PickedExpandableListChildItem>();
                    for (ItemBatchNumber itemBatchNumber : batchList) {
                        PickedExpandableListChildItem expandableChildItem = new PickedExpandableListChildItem();

                        expandableChildItem.Batchcode = itemBatchNumber.BatchNumber;
                        // Quantity becomes display text here, which is why the cutting code later
                        // looks up the numeric quantity from the batch list.
                        expandableChildItem.Quantity = getFormattedValue(itemBatchNumber.Quantity);

                        // JP
                        // add 'drums' node
                        pickingActivity = (PickingSystemPickingActivity) getActivity();
                        // The same drum list from the activity is appended to every batch row. For
                        // example, drums 7 and 9 add "  Drums:  7 9" after the formatted quantity.
                        ArrayList<DrumBatchSummary> jpBarcodes = pickingActivity.getJPBarcodes();
                        if(ConfigSettingsManager.getInstance().getEnabledJuiceProductsHint() && jpBarcodes != null) {
                            expandableChildItem.Quantity += "  Drums: ";
                            for (DrumBatchSummary barcode : jpBarcodes) {
                                expandableChildItem.Quantity += " " + barcode.DrumNumber;
                            }
                        }

                        expandableChildItem.IsBatch = true;
                        pickedExpandableListChildItem.add(expandableChildItem);
                    }
                    // Only items with at least one batch get a child list; an empty or null batch
                    // list leaves the item without children.
                    mExpandableListChildItems.put(mExpandableListHeaderItems.get(groupCounter), pickedExpandableListChildItem);
                }
            }

            if (orderItem.isSerialTracked()) {
                ArrayList<String> serialNumbers = orderItem.SerialNumbers;
                if (serialNumbers != null && serialNumbers.size() > 0) {
                    List<PickedExpandableListChildItem> pickedExpandableListChildItem = new ArrayList<PickedExpandableListChildItem>();

                    for (String serialNumber : serialNumbers) {
                        PickedExpandableListChildItem expandableChildItem = new PickedExpandableListChildItem();
                        expandableChildItem.Batchcode = serialNumber;
                        // Each serial number is its own row with quantity "1", stored in the
                        // Batchcode field with IsSerial set, so un-pick can tell it apart from a
                        // batch.
                        expandableChildItem.Quantity = "1";
                        expandableChildItem.IsSerial = true;
                        pickedExpandableListChildItem.add(expandableChildItem);
                    }

                    // Uses the same key as the batch branch, so if an item is both batch and
                    // serial tracked, the serial list replaces the batch list in the map.
                    mExpandableListChildItems.put(mExpandableListHeaderItems.get(groupCounter), pickedExpandableListChildItem);
                }
            }

            groupCounter++;
        }
    }

    public String getFormattedValue(double value) {
        // Formats with the application-wide decimal format, so every batch quantity shows the same
        // precision.
        return applicationSettings.getDecimalFormat().format(value);
    }

    // blended pick from picked
    public void initializeBlendedExpandableListData() {
        // Containers come from the activity on each call, so the list reflects containers opened
        // or closed since the last rebuild.
        mBlendedExpandableListHeaderItems.clear();
        mBlendedExpandableListChildItems.clear();

        // loop through containers creating list of container header items and then the child items linked to the container itself
        List<PackingBoxContainer> containers = ((PickingSystemPickingActivity) getActivity()).getContainers();
        for (PackingBoxContainer container : containers) {
            mBlendedExpandableListHeaderItems.add(container);
            mBlendedExpandableListChildItems.put(container, container.mOrderItems);
        }
    }

    public void setOrder(Order order){
        mOrder = order;
    }

    /**
     * Returns the adapter for the current mode, for callers such as the activity that must notify
     * the list of changes.
     */
    public BaseExpandableListAdapter getAdapter(){

        if (!mBlendedOrderSelected) {
            return mExpandableAdapter;
        } else {
            return mBlendedExpandableAdapter;
        }
    }

    /**
     * Rebuilds the list from the activity's current orders and redraws it. Orders that are null
     * are skipped. Groups are expanded again because notifyDataSetChanged can add new groups,
     * which start collapsed.
     */
    public void updateAdapter(){
        mItems.clear();

        for(Order order : ((PickingSystemPickingActivity) getActivity()).getOrderList()){
            if (order != null) {
                mItems.addAll(order.getPickedItems());
            }
        }

        if (!mBlendedOrderSelected) {
            initializeExpandableListData();
            mExpandableAdapter.notifyDataSetChanged();

            for(int i=0; i < mExpandableAdapter.getGroupCount(); i++) {
                mListView.expandGroup(i);
            }
        } else {
            initializeBlendedExpandableListData();
            mBlendedExpandableAdapter.notifyDataSetChanged();

            for(int i=0; i < mBlendedExpandableAdapter.getGroupCount(); i++) {
                mListView.expandGroup(i);
            }
        }
    }

    /**
     * Holds the open contextual action mode, or null when none is open; the long-press handler
     * checks it to avoid starting a second mode.
     */
    private ActionMode mActionMode;
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            // Inflates the menu with every action; onPrepareActionMode then hides what does not
            // apply.
            MenuInflater inflater = actionMode.getMenuInflater();
            inflater.inflate(R.menu.picked_menu, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            MenuItem closeContainerItem = menu.findItem(R.id.action_close_container);
            MenuItem unpickITem = menu.findItem(R.id.action_un_pick);

            // remove/hide the blended menu option
            closeContainerItem.setVisible(false);

            if (mBlendedOrderSelected) {
                // blended order selected so show blended actions
                PackingBoxContainer container = mBlendedExpandableAdapter.getSelectedGroupItem();

                // A missing selection or a container already closed keeps the close action hidden.
                if (container != null && !container.mbIsClosed) {
                    closeContainerItem.setVisible(true);
                }

                // In a blended pick un-pick is always hidden here, so the blended un-pick branch
                // in onActionItemClicked is reached only if the menu is shown another way.
                unpickITem.setVisible(false);
            }

            return false;
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_close_container: {

                    final PackingBoxContainer container = mBlendedExpandableAdapter.getSelectedGroupItem();
                    // A container with items goes straight to the close dialog; an empty one needs
                    // the user's confirmation first.
                    if (container.getItemCount() > 0) {
                        BlendedPickCloseContainerDialogFragment d = BlendedPickCloseContainerDialogFragment.newInstance((PickingSystemPickingActivity)getActivity(),container.miSeqno, container.moBox.ZCMS);
                        d.show(getActivity().getSupportFragmentManager(), "closeContainerDialog");
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Are you sure you wish to close this empty container?")
                                .setCancelable(true);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Reads the selected container again when OK is tapped, instead of
                                // reusing the one read when the action was chosen.
                                PackingBoxContainer container = mBlendedExpandableAdapter.getSelectedGroupItem();
                                BlendedPickCloseContainerDialogFragment d = BlendedPickCloseContainerDialogFragment.newInstance((PickingSystemPickingActivity)getActivity(),container.miSeqno, container.moBox.ZCMS);
                                d.show(getActivity().getSupportFragmentManager(), "closeContainerDialog");

                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }

                    // Runs right after the dialogs are shown, so the action bar closes while the
                    // confirmation may still be open.
                    actionMode.finish(); // Action picked, so close the CAB

                    return true;
                }
                case R.id.action_un_pick:

                    if (!mBlendedOrderSelected) {
                        OrderItem item = mExpandableAdapter.getSelectedGroupItem();
                        int childPosition = mExpandableAdapter.getSelectedChildItem();

                        // -1 means a group row was long-pressed, so the whole item is un-picked
                        // rather than a single batch or serial.
                        if (childPosition == -1) {
                            ((PickingSystemPickingActivity)getActivity()).unPickItem(item);
                        } else {
                            List<PickedExpandableListChildItem> lst = mExpandableListChildItems.get(item);
                            PickedExpandableListChildItem child = lst.get(childPosition);
                            if (child != null) {
                                // Batch rows reset that batch; serial rows reset that serial; the
                                // row's code is passed in both cases.
                                if (child.IsBatch)
                                    ((PickingSystemPickingActivity)getActivity()).resetBatch(item, child.Batchcode);
                                else if (child.IsSerial)
                                    ((PickingSystemPickingActivity)getActivity()).resetSerial(item, child.Batchcode);
                            }
                        }

                    } else {
                        PackingBoxContainer container = mBlendedExpandableAdapter.getSelectedGroupItem();
                        int childPosition = mBlendedExpandableAdapter.getSelectedChildItem();

                        // In a blended pick only child rows can be un-picked; a selected container
                        // alone does nothing except close the action bar.
                        if (childPosition != -1) {
                            // remove child item
                            List<OrderItem> lst = mBlendedExpandableListChildItems.get(container);
                            OrderItem child = lst.get(childPosition);
                            // Maps the packed row back to the picked item with the same stock code
                            // (and batch, if any) that the activity tracks.
                            OrderItem item = findActualOrderItem(child);
                            if (item != null) {
                                // A non-empty BatchCode marks a batch row; it is removed from the
                                // container and its packed quantity is reset for that container.
                                if (child.BatchCode != null && child.BatchCode.length() > 0) {
                                    // batch item
                                    container.mOrderItems.remove(child);
                                    ((PickingSystemPickingActivity) getActivity()).resetBlendPickedBatch(container.miSeqno, item, child.BatchCode, child.getPackedQty());
                                } else {
                                    // Serial-tracked rows without a batch code are left unchanged
                                    // here.
                                    if (!item.isSerialTracked()) {
                                        // simple item so we can just treat it as not received for stock code
                                        container.mOrderItems.remove(child);
                                        // The reset quantity and container id are stored on the
                                        // item before unPickItem is called, so the activity can
                                        // read them during the un-pick.
                                        item.BlendedPickingResetQuantity = child.getPickedQty();
                                        item.BlendedPickingResetContainerId = container.miSeqno;
                                        ((PickingSystemPickingActivity) getActivity()).unPickItem(item);
                                    }
                                }
                            }
                        }
                    }
                    actionMode.finish(); // Action picked, so close the CAB
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Clearing the reference lets the next long press open a new action mode.
            mActionMode = null;
        }
    };

    /**
     * Clears the stored mode without finishing it, so it can be called when the mode is already
     * gone elsewhere.
     */
    public void destroyActionMode(){
        mActionMode = null;
    }

    // find the picked orderItem with the same stock code, holding the batch if one is given
    private OrderItem findActualOrderItem(OrderItem scannedItem) {

        // Returns the first match in mItems. With no batch code, the stock code alone decides.
        // With one, the item must also hold that batch: for a row with code X, an item with the
        // same stock code but no batch X is skipped.
        for(OrderItem item : mItems){
            if (item.getStockCode().equals(scannedItem.getStockCode())
                    && (scannedItem.BatchCode == null || scannedItem.BatchCode.length() <= 0
                    || item.getBatchItem(scannedItem.BatchCode) != null)) {

                return item;
            }
        }
        return null;
    }

    // find first picked orderItem by batchcode
    public OrderItem getItemByBatchcode(String batchcode){
        // Only 20-character codes are searched, matching the length required for cutting; other
        // lengths return null straight away.
        if (batchcode.length() == 20) {
            for (OrderItem item : mItems) {
                for (ItemBatchNumber batchItem : item.getBatchNumbers()) {
                    if (batchItem.BatchNumber.equals(batchcode)) {
                        return item;
                    }
                }
            }
        }
        // Null is returned when no picked item holds the batch, which
        // selectBatchForCuttingFromScan answers with an error sound.
        return null;
    }
}
