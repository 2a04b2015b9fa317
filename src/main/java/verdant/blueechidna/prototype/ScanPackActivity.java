/*
 * Drives a scan-and-pack screen for one sales order. It loads the order's lines from a web
 * service, lets the user create containers of configured types, and moves quantities of each line
 * into the selected container by barcode scan or number entry. A packed quantity is recorded
 * twice: on the order line, whose running total may not exceed what remains, and on a copy held in
 * the container; undo reverses both. Three fragments share the activity's lists through its
 * getters, while tabs and the back button swap which fragment is attached. Once no order lines
 * remain, a submit menu item sends all containers to the server.
 */
package verdant.blueechidna.prototype;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.AvailableOrderSummary;
import verdant.blueechidna.prototype.DataModels.Container;
import verdant.blueechidna.prototype.DataModels.ContainerType;
import verdant.blueechidna.prototype.DataModels.Item;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.ScanOrderContainerViewListItem;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.ScanPackSalesOrderLinesResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.ScanPackSubmitContainersRequestDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.WebServiceScanPack;
import verdant.blueechidna.prototype.Views.NumberKeypadDialogFragment;
import verdant.blueechidna.prototype.Views.NumberPickerDialogFragment;

public class ScanPackActivity extends BaseScanningFragmentActivity {

    /**
     * Chooses what the "Allocated Items" tab attaches: the container list for ContainerList and
     * the breakdown for ContainerBreakdown. Any other value shows an alert instead of attaching a
     * fragment.
     */
    public enum WorkflowState
    {
        ContainerList,
        ContainerBreakdown,
        OrderLines
    }

    private ApplicationSettings as = ApplicationSettings.Instance();

    /**
     * Comes from the launching intent's extras; its OrderNo keys both the order-line request and
     * the container submit.
     */
    private AvailableOrderSummary orderSummary;
    /**
     * Lines still waiting to be packed, shown on the stock item tab. A line leaves this list when
     * its remaining amount reaches zero, and undoPack puts it back.
     */
    private ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>();
    //the perfect scanned order lines
    private ArrayList<OrderItem> originalOrderItems = new ArrayList<OrderItem>();
    /**
     * Containers created through addContainer, each holding copies of order lines that carry only
     * the quantity packed into that container.
     */
    private ArrayList<Container> containers = new ArrayList<Container>();

    private String mTitle;
    private WorkflowState workflowState;

    private Dialog addContainerDialog;
    private Dialog selectContainerDialog;

    private ScanPackStockItemFragment stockItemFragment;
    private ScanPackContainerListFragment containerListFragment;
    private ScanPackContainerBreakdownFragment containerBreakdownFragment;
    private ScanPackSelectContainerAdapter selectContainerDialogListAdapter = null;

    /**
     * Target for scans and quantity entries. It is null until a container is added or picked, and
     * onEnterQuantityComplete ignores input while it is null.
     */
    private Container selectedStockItemContainer = null;

    /**
     * Built once in onCreate from the user id and the installation id, and sent as the header of
     * the submit request.
     */
    private BaseRequestDataModel mBaseRequestDataModel;

    /**
     * Replaced on each submit with the HTTP client held by the application object.
     */
    private DefaultHttpClient hc;

    private ActionBar mActionBar;

    /**
     * Flattened rows for the container list: one row per container, followed by one row per packed
     * line when that container is expanded. Rebuilt by setContainerViewListItemsFromData.
     */
    private ArrayList<ScanOrderContainerViewListItem> containerViewListItems = new ArrayList<ScanOrderContainerViewListItem>();


    /**
     * Null until the options menu is inflated; starts hidden and is shown only when the stock list
     * becomes empty.
     */
    private MenuItem mnuSubmit = null;


    public Container getSelectedStockItemContainer()
    {
        return selectedStockItemContainer;
    }

    /**
     * Returns the live list rather than a copy, so fragments that change it change the activity's
     * state.
     */
    public ArrayList<OrderItem> getOrderItems() {
        return orderItems;
    }

    public ArrayList<Container> getContainers() {
        return containers;
    }

    public ArrayList<ScanOrderContainerViewListItem> getContainerViewListItems() {
        return containerViewListItems;
    }


    /**
     * Acts only while the stock item fragment is attached; scans on other tabs are swallowed. The
     * scan is matched against each remaining line's item, the first match wins, and the quantity
     * encoded for that barcode is packed straight into the selected container without a number
     * dialog. Returns true in every case.
     */
    @Override
    protected boolean doScannedData(char[] data) {
        String strData = new String(data);
        // Line feeds are removed before matching, so a scan ending in a line break can still equal
        // a stored barcode.
        strData = CommonUtils.stripLineFeeds(strData);
        if(stockItemFragment.isDetached() == false)
        {
            //find the item that was scanned
            boolean itemFound = false;
            for(OrderItem orderItem : orderItems)
            {
                Item oStockItem = orderItem.getItem();
                if(oStockItem != null && oStockItem.isBarcode(strData))
                {
                    itemFound = true;

                    // If no container is selected or this quantity is 0, onEnterQuantityComplete
                    // does nothing, and no sound or alert follows.
                    double dQuantityToPick = oStockItem.getQuantityToPickFromBarcode(strData);

                    final Container selectedContainer = getSelectedStockItemContainer();
                    final OrderItem finalOrderItem = orderItem;
                    onEnterQuantityComplete(dQuantityToPick, selectedContainer, finalOrderItem);


                    // Required: onEnterQuantityComplete may remove orderItem from orderItems when
                    // the line is finished, and continuing the for-each after that removal could
                    // throw ConcurrentModificationException.
                    break;
                }
            }
            if(itemFound == false)
            {
                CommonUtils.getInstance().playSound(this, SoundEnum.PICK_ERROR);
                showAlert("The scanned barcode does not fit any of the listed items");
            }
        }
        return true;
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.scan_pack_menu, menu);

        // Submit stays hidden until every line has been packed. onEnterQuantityComplete and
        // undoPack toggle it through this field.
        mnuSubmit = menu.findItem(R.id.action_scan_pack_submit);
        mnuSubmit.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.action_scan_pack_submit:
                submitContainers();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        mUser = (User)extras.getSerializable("user");
        mTitle = (String)extras.getSerializable("title");
        orderSummary = (AvailableOrderSummary) extras.getSerializable("order");


        setContentView(R.layout.scan_pack_activity);

        // mUser must already be read from the extras, because its UserId goes into the header.
        mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));



        // All three fragments are added in one transaction and two are detached before commit, so
        // only the stock item list is ever attached at start. A re-created screen reuses the
        // fragments the system restored instead of adding a second set to the frame.
        FragmentManager fragMgr = getSupportFragmentManager();
        stockItemFragment = (ScanPackStockItemFragment) fragMgr.findFragmentByTag("stockItemFragment");
        if (stockItemFragment == null) stockItemFragment = new ScanPackStockItemFragment();
        stockItemFragment.setParent(this);
        containerListFragment = (ScanPackContainerListFragment) fragMgr.findFragmentByTag("containerListFragment");
        if (containerListFragment == null) containerListFragment = new ScanPackContainerListFragment();
        containerListFragment.setParent(this);
        containerBreakdownFragment = (ScanPackContainerBreakdownFragment) fragMgr.findFragmentByTag("containerBreakdownFragment");
        if (containerBreakdownFragment == null) containerBreakdownFragment = new ScanPackContainerBreakdownFragment();
        containerBreakdownFragment.setParent(this);

        // Every creation starts the Allocated Items tab on the container list, even when a
        // restored breakdown fragment exists.
        workflowState = WorkflowState.ContainerList;


        FragmentTransaction fragTrans = fragMgr.beginTransaction();
        if (!stockItemFragment.isAdded()) fragTrans.add(R.id.frame_layout, stockItemFragment, "stockItemFragment");
        if (!containerListFragment.isAdded()) fragTrans.add(R.id.frame_layout, containerListFragment, "containerListFragment");
        if (!containerBreakdownFragment.isAdded()) fragTrans.add(R.id.frame_layout, containerBreakdownFragment, "containerBreakdownFragment");
        fragTrans.attach(stockItemFragment);
        fragTrans.detach(containerListFragment);
        fragTrans.detach(containerBreakdownFragment);
        fragTrans.commit();


        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        tabLayout.addTab(tabLayout.newTab().setText("Stock Items to Pack"));
        tabLayout.addTab(tabLayout.newTab().setText("Allocated Items"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // On each selection, every attached fragment is detached first, so only one fragment
        // occupies the frame. Position 0 then attaches the stock item fragment, and position 1
        // attaches a fragment chosen by workflowState.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                if(stockItemFragment.isDetached() == false)
                    ft.detach(stockItemFragment);

                if(containerListFragment != null && containerListFragment.isDetached() == false)
                    ft.detach(containerListFragment);

                if(containerBreakdownFragment.isDetached() == false)
                    ft.detach(containerBreakdownFragment);

                switch(tab.getPosition())
                {
                    case 0:
                        ft.attach(stockItemFragment);
                        break;
                    case 1:
                        if(workflowState == WorkflowState.ContainerList)
                            ft.attach(containerListFragment);
                        else if(workflowState == WorkflowState.ContainerBreakdown)
                            ft.attach(containerBreakdownFragment);
                        else
                            showAlert("Unknown add item state");
                        break;
                }

                ft.commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });



        // Runs last because the response handler opens the container type dialog and the fragments
        // must already exist.
        this.getSalesOrderLines();


    }

    public ScanPackContainerBreakdownFragment getContainerBreakdownFragment()
    {
        return containerBreakdownFragment;
    }

    /**
     * Swaps the container list for the breakdown in the frame and records the state, so returning
     * to the second tab later shows the breakdown again.
     */
    public void showContainerBreakdownFragment()
    {
        FragmentManager fragMan = getSupportFragmentManager();
        FragmentTransaction fragTran = fragMan.beginTransaction();
        fragTran.detach(containerListFragment);
        fragTran.attach(containerBreakdownFragment);
        fragTran.commit();

        workflowState = WorkflowState.ContainerBreakdown;
    }
    @Override
    public void onBackPressed() {


        if(containerBreakdownFragment != null && containerBreakdownFragment.isVisible())//if they're viewing the container breakdown then bring them back to the container list
        {
            FragmentManager fragMan = getSupportFragmentManager();
            FragmentTransaction fragTran = fragMan.beginTransaction();
            fragTran.detach(containerBreakdownFragment);
            fragTran.attach(containerListFragment);
            fragTran.commit();

            workflowState = WorkflowState.ContainerList;
        }
        else
        {
            new AlertDialog.Builder(this)
                    .setTitle("Really go back?")
                    .setMessage("If you go back you will lose your changes to pending items.  Are you sure you want to go back?")
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface arg0, int arg1) {
                            // Calls the base class behaviour directly; calling onBackPressed()
                            // here would re-enter this override and show the dialog again.
                            ScanPackActivity.super.onBackPressed();
                        }
                    }).create().show();
        }
    }

    /**
     * Opens a full-screen list of existing containers. Tapping a row makes that container the scan
     * target, and "add new" opens the container type dialog on top. The adapter is kept in a field
     * so addContainer can refresh this list.
     */
    public void showSelectContainerDialog() {




        selectContainerDialog = new Dialog(this){
            // Setting the layout here, as the dialog starts, sizes the window to match its parent
            // in both directions.
            @Override
            public void onStart()
            {
                int height = LinearLayout.LayoutParams.MATCH_PARENT;
                int width = LinearLayout.LayoutParams.MATCH_PARENT;


                this.getWindow().setLayout(width,height);
            }
        };
        selectContainerDialog.setContentView(R.layout.scan_pack_add_item_dialog);
        selectContainerDialog.setTitle("Add a container");

        Button btnAddNew = (Button) selectContainerDialog.findViewById(R.id.btn_add_new);
        btnAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddContainerDialog();
            }
        });

        ListView containerListView = (ListView) selectContainerDialog.findViewById(R.id.containers_list);
        View vwHeader = View.inflate(this, R.layout.scan_pack_container_list_header, null);
        // With a header added, parent is the wrapping adapter, so getItemAtPosition(position)
        // already accounts for the header row when mapping a tap to a container.
        containerListView.addHeaderView(vwHeader);

        containerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedStockItemContainer = (Container) parent.getItemAtPosition(position);

                stockItemFragment.setSelectedContainer(selectedStockItemContainer);

                selectContainerDialog.dismiss();
            }

        });

        // Backed by the live containers list, so containers added later appear after
        // notifyDataSetChanged.
        selectContainerDialogListAdapter = new ScanPackSelectContainerAdapter(this, R.layout.scan_pack_select_container_list_item, containers);
        containerListView.setAdapter(selectContainerDialogListAdapter);

        selectContainerDialog.show();

    }


    /**
     * Chooses between a wheel picker and a keypad using the configured mode. A value of -1 always
     * gives the wheel, and a positive value N gives the wheel only when upper is at most N. Any
     * other case uses the keypad. Example: with mode 20, upper 15 opens the wheel and upper 25
     * opens the keypad.
     */
    void showNumberPickerDialog(double lower,  double upper, final OrderItem orderItem, final Container selectedContainer) {
        int pickMode = ConfigSettingsManager.getInstance().getPickingWheelMode();
        if (pickMode == -1 ||(pickMode > 0 && upper <= pickMode)) {
            DialogFragment newFragment = NumberPickerDialogFragment.newInstance(
                    new NumberPickerDialogFragment.OnNumberPickerCompleteListener() {
                        public void OnNumberPickerComplete(double value)
                        {
                            onEnterQuantityComplete(value, selectedContainer, orderItem);
                        }
                    }, lower, upper, orderItem.getItem().UseDecimal);
            newFragment.show(getSupportFragmentManager(), "numberDialog");
        }
        else
            showNumberEntryDialog(lower, upper, orderItem, selectedContainer);
    }




    /**
     * Linear search for a line with the same back-end id; returns the first match, or null when
     * none matches.
     */
    private OrderItem getOriginalOrderItem(OrderItem orderitem, ArrayList<OrderItem> orderItems)
    {
        for(OrderItem item : orderItems)
            if(item.getBackEndId() == orderitem.getBackEndId())
                return item;

        return null;
    }

    /**
     * Reverses one packed container row. It subtracts the row's quantity from the order line, puts
     * the line back in the stock list if it had been completed, removes the row from its
     * container, and hides submit because a line again has something left to pack. Example: a line
     * fully packed at 10 has left the stock list; undoing a row of 4 leaves it at 6 and re-adds
     * it.
     */
    public void undoPack(ScanOrderContainerViewListItem listItem)
    {
        //reset the original order Quantity to pack
        OrderItem originalOrderItem = getOriginalOrderItem(listItem.orderItem, originalOrderItems);
        // BigDecimal.valueOf goes through the double's decimal string, so sums such as 0.1 + 0.2
        // come back as exactly 0.3 instead of a binary rounding neighbour.
        originalOrderItem.PackedQty = BigDecimal.valueOf(originalOrderItem.PackedQty).subtract(BigDecimal.valueOf(listItem.orderItem.PackedQty)).doubleValue();


        //find the order item in the list
        OrderItem stockTabOrderItem = getOriginalOrderItem(listItem.orderItem, orderItems);
        // A returning line is appended to the end of the stock list, not restored to its former
        // position.
        if(stockTabOrderItem == null)
            orderItems.add(originalOrderItem);

        listItem.container.orderItems.remove(listItem.orderItem);

        mnuSubmit.setVisible(false);
        containerListFragment.getSubmitButton().setVisibility(View.GONE);
        stockItemFragment.getAdapter().notifyDataSetChanged();

        setContainerViewListItemsFromData();


    }

    /**
     * Shared end point for scans, the wheel picker and the keypad. Input is ignored when no
     * container is selected or the value is 0. The value is first added to the line's running
     * total, then the remaining amount is checked. For instance, when adding 3 drives the
     * remainder below zero, the same 3 is subtracted again and an alert is shown, leaving the line
     * unchanged.
     */
    private void onEnterQuantityComplete(double value, Container selectedContainer, OrderItem orderItem)
    {

        if (selectedContainer != null && value != 0) {

            orderItem.PackedQty = BigDecimal.valueOf(orderItem.PackedQty).add(BigDecimal.valueOf(value)).doubleValue();

            if(orderItem.getRemainingAmountToPackQty() >= 0)
            {
                //find or create the order line item to insert into the container
                boolean foundInContainer = false;
                // Quantities for the same back-end line accumulate on a single copy in each
                // container rather than adding a row per scan.
                for(OrderItem orderItemInContainer : selectedContainer.orderItems)
                    if(orderItemInContainer.getBackEndId() == orderItem.getBackEndId())
                    {
                        orderItemInContainer.PackedQty = BigDecimal.valueOf(orderItemInContainer.PackedQty).add(BigDecimal.valueOf(value)).doubleValue();
                        foundInContainer = true;
                        break;
                    }

                if(foundInContainer == false)
                {
                    // The copy's PackedQty is overwritten with this value, so it counts only what
                    // went into this container, not the line's running total.
                    OrderItem packedItem = orderItem.clone();
                    packedItem.PackedQty = value;
                    selectedContainer.orderItems.add(packedItem);
                }


                double remainingAmt = orderItem.getRemainingAmountToPackQty();
                // An exact compare on the double; the BigDecimal arithmetic above lets decimal
                // totals reach exactly zero.
                if(remainingAmt == 0) {
                    getOrderItems().remove(orderItem);
                    CommonUtils.getInstance().playSound(this, SoundEnum.PICK_ALL_DONE);
                }
                else
                    CommonUtils.getInstance().playSound(this, SoundEnum.PICK_SUCCESS);

                // Submit is only ever shown here; an emptied stock list means every line has been
                // fully packed.
                if(getOrderItems().size() == 0)
                    mnuSubmit.setVisible(true);




                stockItemFragment.getAdapter().notifyDataSetChanged();
                stockItemFragment.setSelectedContainer(selectedContainer);

            }
            else
            {
                orderItem.PackedQty = BigDecimal.valueOf(orderItem.PackedQty).subtract(BigDecimal.valueOf(value)).doubleValue();
                CommonUtils.getInstance().playSound(this, SoundEnum.PICK_ERROR);
                showAlert("You cannot pack more than the total quantity of an item!");
            }


        }
    }

    /**
     * Keypad fallback for showNumberPickerDialog. It passes its result to the same completion
     * handler, so the limits on packed quantity are enforced there.
     */
    void showNumberEntryDialog(double lower, double upper, final OrderItem orderItem, final Container container) {

        DialogFragment newFragment = NumberKeypadDialogFragment.newInstance(
                new NumberKeypadDialogFragment.OnNumberKeypadCompleteListener() {
                    public void OnNumberKeypadComplete(double value) {

                        onEnterQuantityComplete(value, container, orderItem);
                    }
                }, lower, upper, 0);
        newFragment.show(getSupportFragmentManager(), "numberDialog");
    }

    /**
     * Builds one row per three configured container types, and hides the unused buttons in the
     * last row. Example: 7 types give rows of 3, 3 and 1, and the last row hides buttons 2 and 3.
     * Each button's tag holds its type, which addContainer reads back. An empty type list shows
     * the dialog with no buttons.
     */
    public void showAddContainerDialog() {
        addContainerDialog = new Dialog(this);
        addContainerDialog.setContentView(R.layout.scan_pack_add_container_dialog);
        addContainerDialog.setTitle("Select a Container Type");

        LinearLayout baseLayout = (LinearLayout) addContainerDialog.findViewById(R.id.ll_add_container_base_layout);

        final ArrayList<ContainerType> containerTypes = ConfigSettingsManager.getInstance().getContainerTypes();


        // one row per three container types
        for (int i = 0; i < containerTypes.size(); ) {
            // Inflated with attachToRoot false so the parent's layout parameters apply, then added
            // explicitly at the end of the loop body.
            View rowView = LayoutInflater.from(this).inflate(R.layout.scan_pack_add_item_row, baseLayout, false);
            final Button btnContainer1 = (Button) rowView.findViewById(R.id.btn_container1);
            final Button btnContainer2 = (Button) rowView.findViewById(R.id.btn_container2);
            final Button btnContainer3 = (Button) rowView.findViewById(R.id.btn_container3);

            btnContainer1.setText(containerTypes.get(i).Name);
            btnContainer1.setTag(containerTypes.get(i));
            btnContainer1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addContainer(containerTypes, btnContainer1);
                }
            });
            // The counter advances once per button, three times per pass, so each pass consumes up
            // to three types.
            i++;
            if(i < containerTypes.size())
            {
                btnContainer2.setText(containerTypes.get(i).Name);
                btnContainer2.setTag(containerTypes.get(i));
                btnContainer2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addContainer(containerTypes, btnContainer2);
                    }
                });
            }
            else
                btnContainer2.setVisibility(View.GONE);
            i++;
            if(i < containerTypes.size())
            {
                btnContainer3.setText(containerTypes.get(i).Name);
                btnContainer3.setTag(containerTypes.get(i));
                btnContainer3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addContainer(containerTypes, btnContainer3);
                    }
                });
            }
            else
                btnContainer3.setVisibility(View.GONE);
            i++;


            baseLayout.addView(rowView);
        }

        addContainerDialog.show();

    }

    /**
     * Names the new container after its type plus one more than the number of existing containers
     * of that type, counted before the add. Example: with two "Box" containers already present,
     * the new one becomes "Box 3". The new container becomes the scan target at once.
     */
    private void addContainer(ArrayList<ContainerType> containerTypes, Button btnContainer)
    {
        ContainerType containerType = (ContainerType)btnContainer.getTag();

        Container container = new Container();
        container.containerTypeId = containerType.ID;
        container.name = containerType.Name + " " + (getNumberOfContainers(containerType.ID) + 1);
        containers.add(container);


        selectedStockItemContainer = container;

        //collapse all containers
        for(Container cont : getContainers())
            cont.expanded = false;

        stockItemFragment.setSelectedContainer(container);

        if(selectContainerDialogListAdapter != null)
            selectContainerDialogListAdapter.notifyDataSetChanged();

        setContainerViewListItemsFromData();

        // Only the type dialog is dismissed; a select-container dialog open underneath stays open
        // with its list refreshed.
        addContainerDialog.dismiss();
    }

    /**
     * Rebuilds the flattened rows from scratch. Rows for packed lines carry both the line and its
     * container, so undoPack can reach each. Example: an expanded A holding two lines and a
     * collapsed B give the rows A, A-line, A-line, B.
     */
    public void setContainerViewListItemsFromData()
    {
        containerViewListItems.clear();
        for(Container container : containers)
        {
            ScanOrderContainerViewListItem containerListItem = new ScanOrderContainerViewListItem();
            containerListItem.container = container;
            containerViewListItems.add(containerListItem);

            if(container.expanded)
            {
                for(OrderItem orderItem : container.orderItems)
                {
                    ScanOrderContainerViewListItem orderItemContainerListItem = new ScanOrderContainerViewListItem();
                    orderItemContainerListItem.orderItem = orderItem;
                    orderItemContainerListItem.container = container;
                    containerViewListItems.add(orderItemContainerListItem);
                }
            }
        }

        // The adapter can be null if the list fragment has not built its list yet; the rows are
        // rebuilt either way.
        if(containerListFragment.getAdapter() != null)
            containerListFragment.getAdapter().notifyDataSetChanged();

    }

    /**
     * Counts containers with the given type id, used only to number new container names.
     */
    private int getNumberOfContainers(int containerTypeId)
    {
        int num = 0;
        for(Container container : containers)
            if(container.containerTypeId == containerTypeId)
                num++;

        return num;
    }




    /**
     * Skipped while a progress dialog is already showing, which keeps requests from overlapping.
     * The request runs asynchronously, and SalesOrderLinesRequestResponseListener handles the
     * reply.
     */
    public void getSalesOrderLines() {

        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = ProgressDialog.show(this, "Please wait...",
                    "Loading data ...", true);

            WebServiceScanPack oWebService = new WebServiceScanPack(mUser, gson);
            oWebService.RequestScanPackGetSalesOrderLines(orderSummary.OrderNo, new SalesOrderLinesRequestResponseListener() );

        }
    }
    public class SalesOrderLinesRequestResponseListener implements NetworkComm.TaskResponseListener {

        /**
         * Any parse exception is swallowed and leaves the response null, which is reported with
         * the same message as a missing reply.
         */
        public void onTaskResponse(int type, String response, Object extra) {

            ScanPackSalesOrderLinesResponseDataModel orderLinesResponse = null;
            try {
                orderLinesResponse = gson.fromJson(response, ScanPackSalesOrderLinesResponseDataModel.class);
            } catch (Exception e) {

            }
            // Dismissed before branching, so every outcome closes the progress dialog.
            mProgressDialog.dismiss();

            if (orderLinesResponse != null) {
                if (orderLinesResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    orderItems.clear();
                    orderItems.addAll(orderLinesResponse.OrderItems);

                    originalOrderItems.clear();
                    // Copies the same line objects, so both lists share them; see
                    // originalOrderItems.
                    originalOrderItems.addAll(orderItems);


                    // Opens the type picker straight after loading, so the user creates a first
                    // container before scanning.
                    showAddContainerDialog();

                } else {
                    showAlert(orderLinesResponse.StatusMessage);
                }
            }
            else
            {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }

    /**
     * Uses the same progress-dialog guard as the load. It serialises the request header, the order
     * number and every container with its packed copies to JSON, then sends the result to the
     * server address plus the submit endpoint within the configured timeout.
     */
    public void submitContainers()
    {
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = ProgressDialog.show(this, "Please wait...",
                    "submitting data to server ...", true);

            ScanPackSubmitContainersRequestDataModel data = new ScanPackSubmitContainersRequestDataModel(mBaseRequestDataModel,
                                                                                                            orderSummary.OrderNo,
                                                                                                            containers);
            String message = gson.toJson(data);
            hc = ((ScannerSettingsApplication) getApplicationContext())
                    .getAppData().getHTTPClient();
            BasicHttpContext localContext = new BasicHttpContext();
            String url = ApplicationSettings.Instance()
                    .getServerString()
                    + "RequestScanPackSubmitContainers/";

            NetworkComm.TaskResponseListener listener = new ContainerSubmitRequestResponseListener();
            NetworkComm task = new NetworkComm(hc, localContext, listener, 0,
                    message, url, "");
            int timeout = ConfigSettingsManager.getInstance()
                    .getServerResponseTimeout();
            task.startWithTimeLimit(timeout);
        }
    }

    public class ContainerSubmitRequestResponseListener implements NetworkComm.TaskResponseListener {

        /**
         * A reply that fails to parse gets its own message, because the server may already have
         * recorded the packing. A non-success status shows the server's message and leaves the
         * containers in place for another submit; success closes the screen.
         */
        public void onTaskResponse(int type, String response, Object extra) {

            BaseResponseDataModel orderLinesResponse = null;
            try {
                orderLinesResponse = gson.fromJson(response, BaseResponseDataModel.class);
            } catch (Exception e) {
                mProgressDialog.dismiss();
                showAlert("The server reply could not be read. Please check whether the packing was recorded before submitting again.");
                return;
            }
            mProgressDialog.dismiss();

            if (orderLinesResponse != null) {
                if (orderLinesResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    showAlert("Packing information successfully submitted to server");
                    finish();
                } else {
                    showAlert(orderLinesResponse.StatusMessage);
                }
            }
            else
            {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }

}
