/*
 * Shows the lines still to be picked across the picking activity's loaded orders as a list in
 * which one row at a time is expanded to full detail and line actions. dataLoaded gathers every
 * order's to-pick items. When multibin is on, it also picks a starting bin for each item. It then
 * builds a ToPickAdapter and expands the first row. Taps in the expanded row and the contextual
 * action bar (opened by long-press or the row's menu button) call methods on the hosting
 * PickingSystemPickingActivity, which does the actual picking, out-of-stock, substitution and
 * container work. Each drawing of an expanded row reassigns the fields mLocation, orderedQty,
 * toPick and mActionButton. So showBinLocation and RefreshOrderedAndToPickQty act on the most
 * recently drawn expanded row.
 */
package verdant.blueechidna.prototype;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.Customer;
import verdant.blueechidna.prototype.DataModels.Order;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PackingBoxContainer;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.MultibinOrderTypeEnum;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.SortedArrayList;
import verdant.blueechidna.prototype.Views.BlendedPickCloseContainerDialogFragment;

/**
 * Must be hosted by PickingSystemPickingActivity: getPickingActivity casts getActivity() to that
 * type, so any other host throws ClassCastException on first use.
 */
public class PickingSystemToPickFragment extends ListFragment {
    /**
     * Views from the most recently drawn expanded row. displayExpandedListItem assigns them and
     * RefreshOrderedAndToPickQty writes to them; they are null until an expanded row has been
     * drawn.
     */
    private TextView orderedQty;
    private TextView toPick;
    private Button mWorksOrderButton;
    private Button mActionButton;
    /**
     * Settings singleton whose number formats are used for the bin quantities, available stock and
     * the "Prev. Picked" value.
     */
    private ApplicationSettings as = ApplicationSettings.Instance();
    /**
     * Module mode copied from the activity on every getView call. onCreateActionMode reads it:
     * value 0 is required for the add-item action, and value 1 makes the substitute action visible
     * even when substitutions are disabled in config.
     */
    private int mMode;

    /**
     * Static, so one handle is shared by every instance of this fragment. Null means no contextual
     * action bar is open. The long-press and menu-button handlers check it so that they never
     * start a second bar, and onDestroyActionMode sets it back to null.
     */
    private static ActionMode mActionMode;

    /**
     * Created only in dataLoaded. removeItem, getLineCount, addItem, showBinLocation and the
     * action callbacks all dereference it, so they must not run before the data has loaded.
     */
    private ToPickAdapter mAdapter;

    private Button mAddContainerButton;
    private Button mSelectContainerButton;
    private ListView mListView;
    private LinearLayout mContainerLayout;
    private TextView mTxtEmpty;
    /**
     * Bin location view of the most recently drawn expanded row. displayExpandedListItem assigns
     * it before calling showBinLocation, which writes the location text into it.
     */
    private TextView mLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The empty message and the list both start hidden, so neither a blank list nor the
        // "empty" text shows before dataLoaded supplies items.
        View v = inflater.inflate(R.layout.to_pick_fragment, container, false);
        mTxtEmpty = (TextView) v.findViewById(R.id.picking_list_empty);
        mTxtEmpty.setVisibility(View.GONE);
        mListView = (ListView) v.findViewById(android.R.id.list);
        // Lets the clickable views inside the expanded row (stock code, description, picked count,
        // buttons) take focus and receive taps, instead of the whole row swallowing them.
        mListView.setItemsCanFocus(true);
        mListView.setVisibility(View.GONE);

        mContainerLayout = (LinearLayout) v.findViewById(R.id.container_layout);
        // The container bar is only made visible for blended orders. Otherwise it keeps whatever
        // visibility the layout gives it.
        if (getPickingActivity().mBlendedOrderSelected) {
            mContainerLayout.setVisibility(View.VISIBLE);
        }
        
        mAddContainerButton = (Button) v.findViewById(R.id.btn_add_container);
        mAddContainerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add button passes false and the select button passes true to the same
                // activity dialog method.
                getPickingActivity().showSelectContainerDialog(false);
            }
        });
        mSelectContainerButton = (Button) v.findViewById(R.id.txt_selected_container);
        mSelectContainerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the selected-container button do nothing until at least one container is
                // open.
                if (getPickingActivity().getOpenContainerCount() > 0) {
                    getPickingActivity().showSelectContainerDialog(true);
                }
            }
        });
        
        // Sets the container label when a container is already selected. refreshData on the next
        // step calls updateSelectedContainer again in every case, so the label is always set
        // before the view is returned.
        if (getPickingActivity() != null && getPickingActivity().getSelectedContainer() != null) {
            updateSelectedContainer();
        }

        // refreshData only updates the container label here. The list itself is filled later, when
        // the activity calls dataLoaded.
        refreshData();
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // After the base class saves state, the fragment is marked as visible to the user again.
        setUserVisibleHint(true);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Done here rather than in onCreateView's caller because mListView is only assigned once
        // onCreateView has inflated the layout.
        registerForContextMenu(mListView);
    }

    public PickingSystemPickingActivity getPickingActivity() {
        // Returns null once the fragment is detached. Callers that dereference the result without
        // a check rely on being attached.
        return (PickingSystemPickingActivity) getActivity();
    }

    /**
     * Merges the to-pick lines of every order into one sorted list and chooses a starting multibin
     * bin for each line. With enforcePickingDefaultBinFirst on, the item gets the first bin from
     * getAllBinsForStock, which is also given the item's DefaultPickBin. Otherwise it gets the
     * non-empty bin whose Bincode matches the item's stock location. For example, bins B1, B2, B3
     * with location B2 select B2, while location Z9 matches nothing and falls back to B1. Items
     * with no bins keep whatever bin they already had.
     */
    public void dataLoaded() {
        SortedArrayList<OrderItem> allOrderItems = new SortedArrayList<OrderItem>();

        if (getPickingActivity()!=null) {
	        ArrayList<Order> orders = getPickingActivity().getOrderList();
            if (orders != null && orders.size() > 0) {
	            for (Order o : orders) {
                    SortedArrayList<OrderItem> items = o.getToPickItems();
                    // Bins are only preselected when multibin is enabled and the order has lines.
                    // The lines are still added to the combined list in every case.
                    if (ConfigSettingsManager.getInstance().getEnableMultibin() && !items.isEmpty()) {
                        if (ConfigSettingsManager.getInstance().enforcePickingDefaultBinFirst()) {
                            for (OrderItem item : items) {
                                ArrayList<PutawayStockLocBinInfo> bins;
                                bins = o.getMultiBinListManager().getAllBinsForStock(item.getStockCode(), MultibinOrderTypeEnum.WAREHOUSE, -1, item.DefaultPickBin);
                                if (bins.size() > 0) {
                                    item.setSelectedMultiBin(bins.get(0));
                                }
                            }
                        } else {
                            for (OrderItem item : items) {
                                ArrayList<PutawayStockLocBinInfo> bins;
                                bins = o.getMultiBinListManager().getNonEmptyBinsForStock(item.getStockCode(), MultibinOrderTypeEnum.WAREHOUSE, -1);
                                if (bins.size() > 0) {
                                    // The loop never breaks, so if several bins share the location
                                    // code, the last match wins. Index 0 is used when nothing
                                    // matches.
                                    int selected = 0;
                                    for (int i = 0; i < bins.size(); i++) {
                                        if (item.getItem().getLocation().equals(bins.get(i).Bincode)) {
                                            selected = i;
                                        }
                                    }
                                    item.setSelectedMultiBin(bins.get(selected));
                                }
                            }
                        }
                    }
                    allOrderItems.addAll(items);
	            }
        	}
        }

        // The adapter gets the combined lines of all orders, but only the activity's currently
        // selected order is passed as its current order.
        mAdapter = new ToPickAdapter(getActivity(), R.layout.to_pick_list_item, allOrderItems, getPickingActivity().getSelectedOrder());
        setListAdapter(mAdapter);
        // Sorting happens before row 0 is expanded, so the row expanded is the first line in
        // picking order, not the first line loaded.
        mAdapter.sortOrderLines(getPickingActivity().getMultibinManager());
        if (allOrderItems.size() > 0) {
            // Expanding the first line at once means the detail view, bin location and actions are
            // shown without a tap. An empty list leaves nothing expanded.
            mAdapter.setExpanded(0, true);
        }
        mListView.setVisibility(View.VISIBLE);
        // The empty view is attached only now, so the "empty" message appears only after loading
        // has actually produced no lines.
        mListView.setEmptyView(mTxtEmpty);

        // Uses the customer of the activity's selected order, not of each order in the merged
        // list.
        final Customer customer = getPickingActivity().getSelectedOrder().getCustomer();

        // **************** CUSTOMER ALERT MESSAGE *****************
        if (ConfigSettingsManager.getInstance().getPickingCustomerAlertMsgEnabled() && customer.getAlertMessageRequired()) {
            new AlertDialog.Builder(
                    getActivity(),
                    android.R.style.Theme_Material_Dialog_Alert)
                    .setTitle("Customer Alert - " + customer.getName())
                    .setMessage(customer.AlertMessage)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            customer.AlertResponse = "Y";
                            sendCustomerAlertResponseToServer(customer);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            customer.AlertResponse = "N";
                            sendCustomerAlertResponseToServer(customer);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    private void sendCustomerAlertResponseToServer(Customer customer) {
        // Forwards to the activity, which owns the server communication.
        getPickingActivity().sendCustomerAlertResponseToServer(customer);
    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
        // Marks the tapped line expanded and redraws, so that getView draws it with the expanded
        // layout.
        mAdapter.setExpanded(position, true);
        mAdapter.notifyDataSetChanged();

        // Scrolls the list so the newly expanded row is in view.
        lv.setSelection(position);

        // Makes the tapped line's order the activity's selected order. In a merged multi-order
        // list, later actions then apply to that line's order.
        getPickingActivity().setSelectedOrder(mAdapter.getItem(position).getExoOrderNumber());
    }

    public ToPickAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Removes a line and keeps a nearby row expanded. The expanded index is read before removal
     * and then clamped to the new last index. For example, with the fifth of five lines expanded
     * (index 4), removing it leaves four lines and min(4, 3) expands index 3. When the list
     * empties on a blended order that has a selected container, the close-container dialog is
     * offered instead.
     */
    public void removeItem(OrderItem item) {

        int currentPosition = mAdapter.getExpandedIndex();
        mAdapter.remove(item);
        if (mAdapter.getCount() == 0 && getPickingActivity().mBlendedOrderSelected) {
            PackingBoxContainer container = getPickingActivity().getSelectedContainer();
            if (container != null) {
                // Passes the container's sequence number and its box's ZCMS value to the close
                // dialog.
                BlendedPickCloseContainerDialogFragment.newInstance((PickingSystemPickingActivity) getActivity(), container.miSeqno, container.moBox.ZCMS).show(
                        getActivity().getSupportFragmentManager(), "closeContainerDialog");
            }
        }
        int count = mAdapter.getItems().size();
        // When no lines remain nothing is expanded. The final notify still redraws the now-empty
        // list.
        if (count > 0) {
            int newPosition = Math.min(currentPosition, count - 1);
            mAdapter.setExpanded(newPosition, true);
            getListView().smoothScrollToPosition(newPosition);
        }
        mAdapter.notifyDataSetChanged();
    }

    public int getLineCount() {
        // Number of lines still shown as to pick; this needs dataLoaded to have created the
        // adapter.
        return mAdapter.getCount();
    }

    public void addItem(OrderItem item) {
        // Lines already present (by the item's equals) are skipped. insertSorted places a new line
        // in sorted position without re-sorting the list or changing which row is expanded.
        if (!mAdapter.getItems().contains(item)) {
            mAdapter.getItems().insertSorted(item);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes the expanded item's location text into mLocation, so a drawn expanded row must exist.
     * Under multibin, a lookup item shows "LOOKUP". Otherwise, if a bin is selected, it shows the
     * bin code, followed by the batch-or-stock quantity in brackets unless the item is
     * batch-tracked with no batch allocated yet. Without multibin, it shows the item's stock
     * location and the quantity still available there, e.g. location quantity 50 with 8 already
     * picked for that stock code gives the location followed by "(42)".
     */
    public void showBinLocation() {
        final OrderItem item = mAdapter.getExpanded();
        if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
            // Update the Bin Location on the page
            if (item.LookupStatus) {
                mLocation.setText("LOOKUP");
            }
            // if the selected bin not set then set to 1st in the list
            ArrayList<PutawayStockLocBinInfo> shortbins = getPickingActivity().getSelectedOrder()
                    .getMultiBinListManager().getNonEmptyBinsForStock(item.getStockCode(), MultibinOrderTypeEnum.WAREHOUSE, -1);

            // A bin is only chosen here when none is set or the set one is empty, so a choice made
            // in dataLoaded or in the bins dialog is kept.
            if ((item.getSelectedMultiBin()==null || item.getSelectedMultiBin().isEmpty()) && shortbins.size() > 0) {
                // TODO : select correct default bin

                item.setSelectedMultiBin(shortbins.get(0));
            }

            // Lookup items skip this block, so the "LOOKUP" text written above stays in place.
            if (!item.LookupStatus && item.getSelectedMultiBin()!=null) {
                String bincode = item.getSelectedMultiBin().Bincode;

                String displayText = "";

                // A batch-tracked item with no allocated batch shows only the bin code; every
                // other case appends the quantity from getBatchOrStockQuantity.
                if (item.isBatchTracked() && item.getLastAllocatedBatchNumber() == null) {
                    displayText = bincode;
                } else {
                    double q = getPickingActivity().getSelectedOrder().getMultiBinListManager().getBatchOrStockQuantity(item).doubleValue();
                    displayText = bincode + "(" + as.getNoDecimalPlacesFormat().format(q) + ")";
                }
                mLocation.setText(displayText);
            }
        } else {
            // Totals what has been picked for this stock code through the activity, so available
            // stock reflects picks made on other lines of the same stock.
            BigDecimal totalpicked = getPickingActivity().getTotalPickedForStockcode(item.getItem().getBackEndId());
            BigDecimal available = new BigDecimal(item.getExoLocationQuantity()).subtract( totalpicked );

            if (item.LookupStatus) {
                mLocation.setText("LOOKUP");
            } else {
                // The quantity is formatted with the settings' no-decimal-places format, the same
                // one used for multibin quantities.
                mLocation.setText(item.getItem().getLocation() + "(" + as.getNoDecimalPlacesFormat().format(available) + ")");
            }
        }
    }

    public void selectNextBin() {
        // Opens the bin chooser for the expanded item, passing the item's stock location as the
        // pick-face bin. It is reached by tapping the location text when multibin is on.
        ViewBinsDialog dialog = new ViewBinsDialog();
        final OrderItem item = mAdapter.getExpanded();
        dialog.setItem(item);
        dialog.setPickFaceBin(item.getItem().getLocation());

        dialog.show(getFragmentManager(), "pickingBinFragment");
    }

    /**
     * Asks the selected order's multibin manager for the bin after the given one, passing the
     * order's default pick bin for that location. The selected order is switched first to the
     * expanded line's order, so the manager used is that line's order's manager.
     */
    private PutawayStockLocBinInfo getBinLocation(String binLocation, PutawayStockLocBinInfo bin) {
        // TODO : Handle Next Bin Which May Not Be Available
        PutawayStockLocBinInfo currentBin = null;
        ((ScannerSettingsApplication) getActivity().getApplicationContext()).getAppData();
        OrderItem item = mAdapter.getExpanded();
        getPickingActivity().setSelectedOrder(item.getExoOrderNumber());
        currentBin = getPickingActivity().getSelectedOrder().getMultiBinListManager().getNextBin(binLocation, bin,
                getPickingActivity().getSelectedOrder().getDefaultPickBin(binLocation));


        return currentBin;
    }



    /**
     * Sets the container button text and colour. It shows "Add Container" when no container is
     * open. When one is open and selected, it shows the display index, package description and
     * formatted item count, e.g. index 2, "Carton" and 5 items give "2. Carton (5)". The "2. "
     * prefix is dropped when the index is -1. When containers are open but none is selected, it
     * shows "Select Container".
     */
    public void updateSelectedContainer() {
        String containerDescription = "Add Container";
        int selectedContainers = getPickingActivity().getOpenContainerCount();
        if (selectedContainers > 0) {
	        PackingBoxContainer container = getPickingActivity().getSelectedContainer();
	        if (container != null) {
	            String strPackingBoxinstanceID = container.miPalletDisplayIndex != -1 ?  container.miPalletDisplayIndex + ". " : "" ;
	            containerDescription = strPackingBoxinstanceID + container.moBox.PkgDesc + " ("+ApplicationSettings.Instance().getDecimalFormat().format(container.getItemCount())+")";
	        } else {
	            containerDescription = "Select Container";
	        }
        }
        mSelectContainerButton.setText(containerDescription);
        // White marks the button as worth tapping: more than one open container, or a selection
        // still needed. Gray covers no open containers or a single selected one. The check
        // compares against the literal label, so changing the text assigned above also means
        // changing this comparison.
        if (selectedContainers > 1 || containerDescription.equals("Select Container")) {
            mSelectContainerButton.setTextColor(Color.WHITE);
        } else {
            mSelectContainerButton.setTextColor(Color.GRAY);
        }
    }

    public void refreshData() {
    	// Only the container label is refreshed. List contents change through dataLoaded, addItem
    	// and removeItem.
    	updateSelectedContainer();
    }

    /**
     * Contextual action bar for the expanded line. onCreateActionMode decides which actions show
     * from config settings and the line's state, and onActionItemClicked forwards the chosen
     * action to the activity and closes the bar.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.to_pick_menu, menu);
            OrderItem orderItem = mAdapter.getExpanded();
            
            // Close-container is shown only for a selected container that holds items and is not
            // already closed; otherwise it keeps the menu resource's visibility.
            MenuItem menuItem = menu.findItem(R.id.action_close_container);
            PackingBoxContainer container = getPickingActivity().getSelectedContainer();
            if (container != null && container.mOrderItems.size() > 0 && !container.mbIsClosed) {
            	menuItem.setVisible(true);
            } 
            
            menuItem = menu.findItem(R.id.action_works_order);
            if (menuItem != null) {
                // Works-order is shown only when the activity finds a works order number other
                // than -1 for the expanded line.
                boolean enabled = getPickingActivity().GetWorksOrderNumber(orderItem) != -1;
                menuItem.setVisible(enabled);
                menuItem.setEnabled(enabled);
            }

            menuItem = menu.findItem(R.id.action_out_of_stock);
            if (menuItem != null) {
                boolean enabled = true;
                // Out-of-stock is hidden when quantity changes are allowed and the line's item has
                // a locked quantity. This check reads the activity's selected order item, not the
                // adapter's expanded item.
                if (ConfigSettingsManager.getInstance().getPickingAllowOrderQtyChange() && getPickingActivity().getSelectedOrderItem().getItem().X_BE_Lock_Qty) {
                    enabled = false;
                }
                menuItem.setVisible(enabled);
                menuItem.setEnabled(enabled);
            }

            menuItem = menu.findItem(R.id.action_user_defined_out_of_stock);
            String outOfStockTitle = ConfigSettingsManager.getInstance().getOutOfStockTitle();
            boolean enabled = true;
            // The user-defined out-of-stock action appears only when a non-empty title is
            // configured, and that title becomes its label.
            if (menuItem != null && !outOfStockTitle.equals("")) {

                menuItem.setVisible(true);
                menuItem.setEnabled(true);
                menuItem.setTitle(outOfStockTitle);
            } else {
                menuItem.setVisible(false);
            }

            menuItem = menu.findItem(R.id.action_substitute);
            if (menuItem != null) {
                boolean pickingEnableSubstitutions = ConfigSettingsManager.getInstance().getPickingEnableSubstitutions();
                // Substitute shows when substitutions are enabled or the mode is 1. It is hidden
                // whenever quantity changes are allowed and the quantity is locked. It is
                // disabled, though still visible, once anything on the line has been picked.
                boolean substitution = pickingEnableSubstitutions || mMode == 1;
                menuItem.setVisible(ConfigSettingsManager.getInstance().getPickingAllowOrderQtyChange() && getPickingActivity().getSelectedOrderItem().getItem().X_BE_Lock_Qty ? false : substitution);
                menuItem.setEnabled(!orderItem.isAnythingPicked());
            }

            menuItem = menu.findItem(R.id.action_not_delivered);
            if (menuItem != null) {
                enabled = ConfigSettingsManager.getInstance().getEnablePickingNotDelivered();
                menuItem.setVisible(enabled);
                menuItem.setEnabled(enabled);
            }

            menuItem = menu.findItem(R.id.action_fast_pick);
            if (menuItem != null) {
                enabled = ConfigSettingsManager.getInstance().getEnableFastPick();
                menuItem.setVisible(enabled);
                menuItem.setEnabled(enabled);
            }

            menuItem = menu.findItem(R.id.action_add_item);
            if (menuItem != null) {
                enabled = ConfigSettingsManager.getInstance().getEnableAddItemsToSalesOrder();
                // Adding items needs both the config setting and module mode 0.
                enabled = enabled && (mMode == 0);
                menuItem.setVisible(enabled);
                menuItem.setEnabled(enabled);
            }

            menuItem = menu.findItem(R.id.action_refresh_order);
            if (menuItem != null) {
                // Refresh and replenish are both tied to multibin being enabled.
                enabled = ConfigSettingsManager.getInstance().getEnableMultibin();
                menuItem.setVisible(enabled);
                menuItem.setEnabled(enabled);
            }

            menuItem = menu.findItem(R.id.action_replenish);
            if (menuItem != null) {
                enabled = ConfigSettingsManager.getInstance().getEnableMultibin();
                menuItem.setVisible(enabled);
                menuItem.setEnabled(enabled);
            }

            // Returning true is what makes the action bar actually appear.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the shared handle lets the next long-press or menu-button press open a
            // fresh bar, and the menu button's icon goes back to the "more" icon.
            mActionMode = null;
            if (mActionButton!=null) {
                mActionButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_menu_more,0,0);
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu is not rebuilt while open. Visibility is worked out
            // once, when the bar is created.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Every action applies to the currently expanded line. With no expanded line, nothing
            // is handled and false is returned.
            OrderItem orderItem = mAdapter.getExpanded();

            if (orderItem != null) {
                switch (item.getItemId()) {
                    case R.id.action_out_of_stock:
                        // Bonus lines are refused when bonus out-of-stock is set to 0. When kit
                        // components may not be marked out of stock, kit and build components are
                        // refused too. When kit components are allowed, build components pass as
                        // well, since the component checks sit inside that branch.
                        if (orderItem.isBonus() && ConfigSettingsManager.getInstance().getEnableBonusItemOOS()== 0) {
                            ((PickingSystemPickingActivity)getActivity()).showAlert("Cannot Out of Stock Bonus Item.");
                        }
                        else if (!ConfigSettingsManager.getInstance().getAllowKitComponentsOutOfStock() == true) {                         	
                        	if (orderItem.isKitComponent() == true) {
                        		((PickingSystemPickingActivity)getActivity()).showAlert("Cannot Out of Stock Kit Item.");
                        	} else if (orderItem.isBuildComponent() == true) {
                                ((PickingSystemPickingActivity)getActivity()).showAlert("Cannot Out of Stock Build component item.");
                            } else {
                            	((PickingSystemPickingActivity)getActivity()).outOfStockItem(orderItem);
                            }                            
                        } else {
                        	((PickingSystemPickingActivity)getActivity()).outOfStockItem(orderItem);
                        }
                        mode.finish(); // Action picked, so close the CAB
                        return true;

                    case R.id.action_user_defined_out_of_stock:
                        // Unlike the standard out-of-stock action, this one refuses kit and build
                        // components whatever the kit-component setting says, and then calls the
                        // same outOfStockItem.
                        if (orderItem.isBonus() && ConfigSettingsManager.getInstance().getEnableBonusItemOOS()== 0) {
                            ((PickingSystemPickingActivity)getActivity()).showAlert("Cannot Out of Stock Bonus Item.");
                        } else if (orderItem.isKitComponent()) {
                            ((PickingSystemPickingActivity)getActivity()).showAlert("Cannot Out of Stock Kit Item.");
                        } else if (orderItem.isBuildComponent()) {
                            ((PickingSystemPickingActivity)getActivity()).showAlert("Cannot Out of Stock Build component item.");
                        } else {
                            ((PickingSystemPickingActivity)getActivity()).outOfStockItem(orderItem);
                        }
                        mode.finish(); // Action picked, so close the CAB
                        return true;

                    case R.id.action_substitute:

                        // Checks run in order: the customer must allow substitution, a kit
                        // component needs kit substitution enabled, and build components are
                        // always refused. The first failing check shows its alert and the rest are
                        // skipped.
                        if (!getPickingActivity().getSelectedOrder().getCustomer().isAllowsSubstitution()) {
                            ((PickingSystemPickingActivity)getActivity()).showAlert("This customer does not allow substitution.");
                        } else if (orderItem.isKitComponent() == true && ConfigSettingsManager.getInstance().getPickingAllowKitSubstitution() == false) {
                            ((PickingSystemPickingActivity)getActivity()).showAlert("Cannot Substitute Kit component item.");
                        } else if (orderItem.isBuildComponent() == true) {
                            ((PickingSystemPickingActivity)getActivity()).showAlert("Cannot Substitute Build component item.");
                        } else {
                            ((PickingSystemPickingActivity)getActivity()).substituteItem(orderItem);
                        }

                        mode.finish(); // Action picked, so close the CAB
                        return true;

                    case R.id.action_not_delivered:
                        if (orderItem != null) {
                            ((PickingSystemPickingActivity) getActivity()).notDeliveredItem(orderItem);
                        }
                        mode.finish(); // Action picked, so close the CAB
                        return true;
                    case R.id.action_fast_pick:
                        if (orderItem != null) {
                            ((PickingSystemPickingActivity) getActivity()).fastPickItem(orderItem);
                        }
                        mode.finish(); // Action picked, so close the CAB
                        return true;
                    case R.id.action_refresh_order:
                        // The bar is closed before the orders are refreshed.
                        mode.finish(); // Action picked, so close the CAB
                        getPickingActivity().refreshOrders();
                        return true;
                    case R.id.action_add_item:
                        if (orderItem != null) {
                            ((PickingSystemPickingActivity) getActivity()).addStockItem(orderItem);
                        }
                        mode.finish(); // Action picked, so close the CAB
                        return true;
                    case R.id.action_replenish:
                        mode.finish(); // Action picked, so close the CAB
                        orderItem = mAdapter.getExpanded();
                        // An empty bin code is passed when the line has no selected bin, or the
                        // bin has no code.
                        String binCode = "";
                        if (orderItem!=null) {
                            PutawayStockLocBinInfo bin = orderItem.getSelectedMultiBin();
                            if (bin!=null && bin.Bincode!=null) {
                                binCode = bin.Bincode;
                            }
                        }

                        // Starts a multibin stock transfer for the expanded line's stock code and
                        // the bin code worked out above.
                        getPickingActivity().launchMultiBinStockTransferForReplenish(mAdapter.getExpanded().getItem().getStockCode(), binCode);
                        return true;

                    case R.id.action_works_order:
                        if (orderItem != null) {
                            // Loads the works order whose number the activity finds for this line.
                            getPickingActivity().tryAndGetOrder(getPickingActivity().GetWorksOrderNumber(orderItem));
                        }
                        mode.finish(); // Action picked, so close the CAB
                        return true;

                    case R.id.action_close_container:
                        PackingBoxContainer container = getPickingActivity().getSelectedContainer();
                        // Reached only when the menu showed the action, which requires a selected,
                        // non-closed container holding items.
                        BlendedPickCloseContainerDialogFragment.newInstance((PickingSystemPickingActivity) getActivity(), container.miSeqno, container.moBox.ZCMS)
                                .show(getActivity().getSupportFragmentManager(), "closeContainerDialog");
                        mode.finish(); // Action picked, so close the CAB
                        return true;

                    default:
                        // Unknown action ids are left for the system to handle.
                        return false;
                }
            } else {
                return false;
            }

        }
    };


    ///////////////////////////////////////////////////
    // ARRAY ADAPTER TO DISPLAY THE LISTVIEW
    ///////////////////////////////////////////////////


    public class ToPickAdapter extends PickingSystemPickingArrayAdapter implements
            SerialTrackingFragment.OnSerialTrackingCompleteListener{

        /**
         * Items and the current order go to PickingSystemPickingArrayAdapter. The mItems list read
         * by getView comes from that superclass.
         */
        public ToPickAdapter(Context context, int resource, SortedArrayList<OrderItem> items, Order oCurrentOrder) {
            super(context, resource, items, oCurrentOrder);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The module mode is refreshed on every draw, because the action-bar callbacks read
            // mMode instead of asking the activity.
            mMode = ((PickingSystemPickingActivity )getActivity()).getModuleMode();

            final OrderItem item = mItems.get(position);
            View row;
            // Each line's expanded flag chooses between the detailed and the compact layout.
            if (item.isExpanded()) {
                row = displayExpandedListItem(convertView, item);
            } else {
                row = displayListItem(convertView, item);
            }

            return row;
        }


        public View displayExpandedListItem(View row, final OrderItem oOrderItem) {
            // Inflate your view
            if (row==null || row.getId()!=R.layout.to_pick_list_item_expanded) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.to_pick_list_item_expanded, null);
            }

            // Long-pressing the expanded row opens the action bar only when none is open. When one
            // is, returning false leaves the event unconsumed.
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mActionMode!=null) {
                        return false;
                    }
                    mActionMode = getActivity().startActionMode(mActionModeCallback);
                    v.setSelected(true);
                    v.setActivated(true);
                    return true;
                }
            });

            ConfigSettingsManager.getInstance().getPickingToPickDisplayMode();

            LinearLayout batchCodeLayout = (LinearLayout) row.findViewById(R.id.batch_layout);

            // Batch-tracked lines show the last allocated batch, or "Not selected" when it is null
            // or empty. With per-roll batch auto-generation, the label reads "Last Recorded Batch"
            // and is not tappable. Otherwise a tap opens the activity's batch tracker dialog.
            if (oOrderItem.isBatchTracked())
            {
                TextView batchCode = (TextView) row.findViewById(R.id.to_pick_expanded_batchcode);
                TextView batchCodeText = (TextView) row.findViewById(R.id.batch_code_text);

                if (ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled())
                {
                    batchCodeText.setText("Last Recorded Batch");
                    String lastAllocated = oOrderItem.getLastAllocatedBatchNumber()==null || oOrderItem.getLastAllocatedBatchNumber().length()==0 ? "Not selected" : oOrderItem.getLastAllocatedBatchNumber();
                    batchCode.setText(lastAllocated);
                } else {
                    batchCode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((PickingSystemPickingActivity) getActivity()).showBatchTrackerDialog(0);
                        }
                    });
                    String lastAllocated = oOrderItem.getLastAllocatedBatchNumber()==null || oOrderItem.getLastAllocatedBatchNumber().length()==0 ? "Not selected" : oOrderItem.getLastAllocatedBatchNumber();
                    batchCode.setTextColor(Color.parseColor("#99CC00"));
                    batchCode.setText(lastAllocated);
                }
            } else {
                batchCodeLayout.setVisibility(View.GONE);
            }

            // The minimum order quantity row appears only when the MOQ is positive and no larger
            // than the ordered quantity. For example, MOQ 6 with 12 ordered shows it, while 4
            // ordered does not.
            if (ConfigSettingsManager.getInstance().getPickingMOQEnabled()) {
                double moq = oOrderItem.getItem().X_BE_MOQ;
                if (moq > 0 && moq <= oOrderItem.getOrderedQty()) {
                    LinearLayout moq_layout = (LinearLayout )row.findViewById(R.id.moq_layout);
                    moq_layout.setVisibility(View.VISIBLE);
                    TextView moq_text = (TextView) row.findViewById(R.id.moq_text);
                    moq_text.setText(""+ CommonUtils.getFormattedValue(moq));
                }
            }

            // mActionButton is reassigned on every expanded draw. Its click toggles the action
            // bar, swapping between the close and "more" icons; finishing the bar also triggers
            // onDestroyActionMode, which resets the icon.
            mActionButton = (Button) row.findViewById(R.id.button_menu);
            if (mActionButton!= null) {
                mActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActionMode==null) {
                            mActionMode = getActivity().startActionMode(mActionModeCallback);
                            v.setSelected(true);
                            v.setActivated(true);
                            mActionButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_menu_close_clear_cancel,0,0);
                        } else {
                            mActionMode.finish();
                            mActionButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_menu_more,0,0);
                        }
                    }
                });
            }

            mWorksOrderButton = (Button) row.findViewById(R.id.button_works_orders);
            if (mWorksOrderButton != null) {
                if (oOrderItem != null) {
                    // The works-order button is shown only when a works order number other than -1
                    // exists for this line; a tap loads that works order.
                    if (getPickingActivity().GetWorksOrderNumber(oOrderItem) != -1) {
                        mWorksOrderButton.setVisibility(View.VISIBLE);
                        mWorksOrderButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getPickingActivity().tryAndGetOrder( getPickingActivity().GetWorksOrderNumber(oOrderItem));
                            }
                        });
                    } else {
                        mWorksOrderButton.setVisibility(View.GONE);
                    }
                } else {
                    mWorksOrderButton.setVisibility(View.GONE);
                }
            }

            ImageView iv = (ImageView) row.findViewById(R.id.stock_image);
            // When stock images are enabled, the image comes either from the item's base64 data or
            // from a file. The file path is the plain concatenation of the image folder and the
            // picture URL, with no separator added. A missing file raises an alert only when debug
            // features are on. With images disabled, the whole image area is hidden.
            if (ConfigSettingsManager.getInstance().showStockImages()) {
                if (ConfigSettingsManager.getInstance().enableDownloadStockImagesFromServer()) {
                    if (oOrderItem.getItem().PictureBase64 != null && oOrderItem.getItem().PictureBase64.length() > 0) {
                        iv.setImageBitmap(CommonUtils.stringToBitMap(oOrderItem.getItem().PictureBase64));
                    }
                } else {
                    String PictureURL = oOrderItem.getItem().getPictureUrl();
                    if (PictureURL != null && PictureURL.length() > 0) {
                        String imageFolder = ConfigSettingsManager.getInstance().getImageFolder();
                        File imgFile = new  File(imageFolder + PictureURL);
                        if (imgFile.exists()) {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            iv.setImageBitmap(BitmapFactory.decodeFile(imageFolder + PictureURL, opts));
                        } else if (ConfigSettingsManager.getInstance().getEnableDebugFeatures() == true) {
                            ((PickingSystemPickingActivity)getActivity()).showAlert(String.format("Cannot find image: [%s]",imageFolder + PictureURL));
                        }
                    }
                }

            } else {
                LinearLayout pictureLayout = (LinearLayout) row.findViewById(R.id.ll_image);
                pictureLayout.setVisibility(View.GONE);
            }

            TextView bincodeText = (TextView) row.findViewById(R.id.bin_code_text);

            mLocation = (TextView) row.findViewById(R.id.location);
            // Under multibin, the location is highlighted and tapping it opens the bin chooser.
            // Without multibin, it is shown unless the hide-bin setting is on, in which case
            // INVISIBLE hides it but keeps its space in the row.
            if (mLocation!=null && bincodeText!=null) {
                if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
                        // Set the location text color
                        mLocation.setTextColor(Color.parseColor("#99CC00"));
                        // This depends on mLocation having just been set to this row's view, since
                        // showBinLocation writes into that field and reads the adapter's expanded
                        // item.
                        showBinLocation();

                        mLocation.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                selectNextBin();
                            }
                        });
                } else {
                    if (!ConfigSettingsManager.getInstance().getPickingHideBinField()) {
                        showBinLocation();
                    } else {
                        bincodeText.setVisibility(View.INVISIBLE);
                        mLocation.setVisibility(View.INVISIBLE);
                    }
                }
            }

            TextView stockcode = (TextView) row.findViewById(R.id.to_pick_expanded_stockcode);
            if (stockcode != null) {
                stockcode.setText(oOrderItem.getItem().getBackEndId());
                stockcode.setTextColor(Color.parseColor("#99CC00"));
                // The tap reads the expanded item from the adapter instead of capturing this row's
                // item.
                stockcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	OrderItem item = mAdapter.getExpanded();
                        getPickingActivity().showStockDetails(item.getStockItem());
                    }
                });
            }

            TextView orderNumber = (TextView) row.findViewById(R.id.order_number);
            if (orderNumber != null) {
                // With line sequence display on, e.g. order 1050 and line id 7 give "1050 (7)",
                // and a line whose back-end id is -1 gives "1050 (New)".
                String orderNumberText = oOrderItem.getExoOrderNumber()+"";
                if (ConfigSettingsManager.getInstance().getBooleanSetting("PICKING_DISPLAY_ORDER_LINE_SEQNO")) {
                	if (oOrderItem.getBackEndId() != -1) {
                		orderNumberText += " ("+oOrderItem.getBackEndId()+")";
                	} else {
                		orderNumberText += " (New)";
                	}
                }
                orderNumber.setText(orderNumberText);
            }

            TextView description = (TextView) row.findViewById(R.id.description);
            if (description != null) {
                description.setText(oOrderItem.getDescriptionWithDecals());

                // A tap shows the full description. A long press toggles the global
                // alternate-description setting and redraws every row.
                description.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	OrderItem item = mAdapter.getExpanded();
                    	((BasePickingFragmentActivity) getActivity()).showInformation(item.getDescriptionWithDecals());
                    }
                });

                description.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ApplicationSettings.Instance().toggleDisplayAlternateDescription();
                        mAdapter.notifyDataSetChanged();
                        return true;
                    }
                });

            }

            ConfigSettingsManager configs = ConfigSettingsManager.getInstance();

            // Show the custom fields on the screen
            UpdateCustomField(row,R.id.custom_field_1_lbl,R.id.custom_field_1, configs.getPickingCustomField1Name(), oOrderItem.getCustomField1(),"Prev. Picked", as.getDecimalFormat().format(oOrderItem.getOrderedQty() - oOrderItem.getTotalAmountToPickQty()));

            UpdateCustomField(row,R.id.custom_field_2_lbl,R.id.custom_field_2, configs.getPickingCustomField2Name(), oOrderItem.getCustomField2(),null,null);

            UpdateCustomField(row,R.id.custom_field_3_lbl,R.id.custom_field_3, configs.getPickingCustomField3Name(), oOrderItem.getCustomField3(),null,null);

            if (ConfigSettingsManager.getInstance().getEnableFastPick()) {
                TextView customField3 = (TextView) row.findViewById(R.id.custom_field_3);
                // The fast-pick button is hidden when custom field 3 is on screen. Otherwise a tap
                // fast-picks the expanded line.
                if (customField3 != null && customField3.getVisibility() != View.GONE) {
                    Button fastPickButton = (Button) row.findViewById(R.id.btn_fast_pick);
                    fastPickButton.setVisibility(View.GONE);
                } else {
                    Button fastPickButton = (Button) row.findViewById(R.id.btn_fast_pick);
                    fastPickButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            OrderItem orderItem = mAdapter.getExpanded();
                            if (orderItem != null) {
                                ((PickingSystemPickingActivity) getActivity()).fastPickItem(orderItem);
                            }
                        }
                    });
                }
            } else {
                Button fastPickButton = (Button) row.findViewById(R.id.btn_fast_pick);
                fastPickButton.setVisibility(View.GONE);
            }

            orderedQty = (TextView) row.findViewById(R.id.ordered_qty);
            if (orderedQty != null) {
                orderedQty.setText(oOrderItem.getFormattedOrderedQty());
                orderedQty.setTextColor(Color.parseColor("#33B5E5"));

                // When quantity changes are allowed and the item's quantity is not locked, the
                // ordered quantity is recoloured. A long press then asks the activity to change
                // it, passing the line id, order number and current quantity.
                if (ConfigSettingsManager.getInstance().getPickingAllowOrderQtyChange() && !oOrderItem.getItem().X_BE_Lock_Qty) {
                orderedQty.setTextColor(Color.parseColor("#99CC00"));
                    orderedQty.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            getPickingActivity().OnOrderQtyLongPress(oOrderItem.getBackEndId(), oOrderItem.getExoOrderNumber(), oOrderItem.getOrderedQty());
                            return true;
                        }
                    });
	            }
            }

            toPick = (TextView) row.findViewById(R.id.to_pick);
            if (toPick != null) {
                toPick.setText(oOrderItem.getFormattedAmountToPickQty());
            }

            TextView picked = (TextView) row.findViewById(R.id.picked);
            if (picked != null) {
                picked.setText(oOrderItem.getFormattedPickedQty());

                // Manual picking by tap is blocked when the first pick must be a scan and this
                // line has not been scanned, or when every pick must be a scan. For a blended
                // order without a selected container, the tap opens the container dialog instead
                // of picking.
                picked.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if( ConfigSettingsManager.getInstance().getEnforceScanPickFirstTimeEnabled() && !oOrderItem.ItemHasBeenScanned){
                            return;
                        }

                        if( ConfigSettingsManager.getInstance().getEnforceScanPickEnabled()){
                            return;
                        }

                        if (getPickingActivity().mBlendedOrderSelected) {
                            if (getPickingActivity().getSelectedContainer() != null) {
                                ((PickingSystemPickingActivity) getActivity()).manualPickItem(mAdapter.getExpanded());
                            } else {
                                getPickingActivity().showSelectContainerDialog(false);
                            }
                        } else {
                            ((PickingSystemPickingActivity) getActivity()).manualPickItem(mAdapter.getExpanded());
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            TextView orderedqtyJP = (TextView) row.findViewById(R.id.ordered_qty_jp);
            TextView toPickJP = (TextView) row.findViewById(R.id.to_pick_jp);
            TextView pickedJP = (TextView) row.findViewById(R.id.picked_jp);
            TextView orderedQtyTextLabelJP = (TextView) row.findViewById(R.id.ordered_qty_text_label_jp);
            TextView toPickTextLabelJP = (TextView) row.findViewById(R.id.to_pick_text_label_jp);
            TextView pickedTextLabelJP = (TextView) row.findViewById(R.id.picked_text_label_jp);

            // Extra quantity hints. With the juice-products hint off and enableHitechHint on, a
            // pack size other than 1.0 shows carton figures, while a pack size of exactly 1.0
            // hides all six views. With enableHitechHint off, the views are left as the layout has
            // them. With the juice-products hint on, the weight-based figures below are used.
            if (!ConfigSettingsManager.getInstance().getEnabledJuiceProductsHint()) {
                if (ConfigSettingsManager.getInstance().enableHitechHint() == true) {
                    if (oOrderItem.getHitechPackSize() != 1.0) {
                        orderedQtyTextLabelJP.setText("Cartons Ordered:");
                        orderedqtyJP.setText(oOrderItem.getFormattedHitechCartonQuantity());

                        toPickTextLabelJP.setText("Cartons to pick:");
                        toPickJP.setText(oOrderItem.getFormattedHitechCartonToPick());

                        pickedTextLabelJP.setText("Cartons picked:");
                        pickedJP.setText(oOrderItem.getFormattedHitechCartonPicked());
                        return row;
                    }
                } else {
                    return row;
                }

                orderedqtyJP.setVisibility(View.GONE);
                toPickJP.setVisibility(View.GONE);
                pickedJP.setVisibility(View.GONE);
                orderedQtyTextLabelJP.setVisibility(View.GONE);
                toPickTextLabelJP.setVisibility(View.GONE);
                pickedTextLabelJP.setVisibility(View.GONE);
                return row;
            }

            // Infinite and NaN checks on the quotient reject a zero weight (and 0/0), hiding the
            // hint views in that case.
            double itemWeight = getPickingActivity().getItemWeightForOrderItem(oOrderItem.getBackEndId());
            if(!Double.isInfinite(oOrderItem.getOrderedQty() / itemWeight) && !Double.isNaN(oOrderItem.getOrderedQty() / itemWeight)) {
                DecimalFormat df = new DecimalFormat("0");

                String labelText = ConfigSettingsManager.getInstance().getJuiceProductsLabel();

                // Quantities are divided by weight over 1000. For example, weight 500 gives a
                // divisor of 0.5, so 6 ordered shows "(12.0)", since a double concatenated into a
                // string keeps its ".0".
                double calculatedQty = itemWeight / 1000.0;
                double orderedQuantity = oOrderItem.getOrderedQty() / calculatedQty;
                orderedqtyJP.setText("(" + orderedQuantity + ")");
                toPickJP.setText("(" + oOrderItem.getToPickQty() / calculatedQty + ")");
                pickedJP.setText("(" + oOrderItem.getPickedQty() / calculatedQty + ")");

                orderedQtyTextLabelJP.setText(labelText);
                toPickTextLabelJP.setText(labelText);
                pickedTextLabelJP.setText(labelText);
            }
            else
            {
                orderedqtyJP.setVisibility(View.GONE);
                toPickJP.setVisibility(View.GONE);
                pickedJP.setVisibility(View.GONE);
                orderedQtyTextLabelJP.setVisibility(View.GONE);
                toPickTextLabelJP.setVisibility(View.GONE);
                pickedTextLabelJP.setVisibility(View.GONE);
            }

            return row;
        }

        /**
         * Updates the quantity views of the most recently drawn expanded row without redrawing the
         * list. Each view is skipped while it is still null.
         */
        public void RefreshOrderedAndToPickQty(String orderedqty, String toPickqty){

            if(orderedQty != null) {
                orderedQty.setText(orderedqty);
            }

            if(toPick != null){
                toPick.setText(toPickqty);
            }
        }

        /**
         * The second header and value are used only when the first header is null or empty. When
         * both headers are empty, label and value are hidden. A shown field with an empty or null
         * value reads "Not specified.". For example, an empty header with "Prev. Picked" as the
         * second header shows the second value.
         */
        public void UpdateCustomField(View row, int labelID, int valueID, String headerText, String valueText, String headerText2, String valueText2) {

            // Fall back to the second header and value when the first header is empty
            if (headerText == null || headerText.length() == 0) {
                headerText = headerText2;
                valueText = valueText2;
            }
            // See if you need to hide text
            boolean hide = (headerText == null || headerText.length() == 0);

            // Set the custom field label
            TextView tvCustomFieldLabel = (TextView) row.findViewById(labelID);
            if (tvCustomFieldLabel != null) {
                if (hide) {
                    tvCustomFieldLabel.setVisibility(View.GONE);
                } else {
                    tvCustomFieldLabel.setText(headerText);
                }
            }

            TextView tvCustomField = (TextView) row.findViewById(valueID);
            if (tvCustomField != null) {
                if (hide) {
                    tvCustomField.setVisibility(View.GONE);
                } else {
                    // Dont show null things
                    valueText = (valueText == null || valueText.length() == 0) ? "Not specified." : valueText;
                    tvCustomField.setText(valueText);
                }
            }
        }

        /**
         * The compact row shows bin code, stock code, description and ordered quantity. A null
         * item leaves the inflated or recycled row unchanged.
         */
        public View displayListItem(View row, OrderItem oOrderItem) {
            // Inflate your view
            if (row==null || row.getId()!=R.layout.to_pick_list_item) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.to_pick_list_item, null);
            }

            if (oOrderItem !=null) {
                TextView tvBincode = (TextView) row.findViewById(R.id.picking_to_pick_bincode);
                TextView tvStockcode = (TextView) row.findViewById(R.id.picking_to_pick_stockcode);
                TextView tvDescription = (TextView) row.findViewById(R.id.picking_to_pick_description);
                TextView tvQuantity = (TextView) row.findViewById(R.id.picking_to_pick_quantity);

                if (tvBincode != null) {
                    tvBincode.setText(oOrderItem.getCurrentBincode());
                }
                if (tvStockcode != null) {
                    tvStockcode.setText(oOrderItem.getItem().getBackEndId());
                }
                if (tvDescription != null) {
                    tvDescription.setText(oOrderItem.getDescriptionWithDecals());
                }
                if (tvQuantity != null) {
                    tvQuantity.setText(oOrderItem.getFormattedOrderedQty());
                }
            }

            return row;
        }

        @Override
        public void OnSerialTrackingComplete(String serialNumber) {
            // adds the scanned serial to the expanded order item
            OrderItem oSelectedItem = mAdapter.getExpanded();
            // The serial is attached to the adapter's expanded item, so an expanded line must
            // exist when the serial tracking screen completes.
            oSelectedItem.addSerialTrackingNumber(serialNumber);
            mAdapter.notifyDataSetChanged();
        }
    }


}
