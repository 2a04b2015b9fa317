/*
 * Drives packing one sales order's lines into containers, with every change confirmed by a web
 * service before local state moves. onCreate reads the user and order from the intent extras and
 * builds the tab fragments in a ViewPager: To Pack only when item packing is required, then Packed
 * and Summary. It then requests box types, services and order lines. Scans, dialogs and fragment
 * callbacks send add, undo and container requests, and the matching response listeners update the
 * shared lists (mOrderItems, maContainers, the selected index) and refresh the fragments. The
 * mProgressDialog field doubles as a busy flag, so only one blocking request (load lines, add
 * item, undo, submit) runs at a time. Submit appears once nothing is left to pack.
 */
package verdant.blueechidna.prototype.AeroBoxPacking;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.impl.client.DefaultHttpClient;

import verdant.blueechidna.prototype.BaseFragmentActivity.SoundEnum;
import verdant.blueechidna.prototype.BaseScanningFragmentActivity;
import verdant.blueechidna.prototype.BatchTrackingFragment;
import verdant.blueechidna.prototype.ConfigSettingsManager;
import verdant.blueechidna.prototype.DataModels.BarcodeGS1Formatter;
import verdant.blueechidna.prototype.DataModels.BoxPackingContainerViewListItem;
import verdant.blueechidna.prototype.DataModels.BoxPackingSummaryDataModel;
import verdant.blueechidna.prototype.DataModels.Item;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PackingBox;
import verdant.blueechidna.prototype.DataModels.PackingBoxContainer;
import verdant.blueechidna.prototype.DataModels.SalesOrderForBoxPacking;
import verdant.blueechidna.prototype.DataModels.ScanPackService;
import verdant.blueechidna.prototype.DataModels.StockBatchNumber;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.R;
import verdant.blueechidna.prototype.RequestResponseDataModels.AeroAddContainerResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.AeroScanPackAddItemResponse;
import verdant.blueechidna.prototype.RequestResponseDataModels.BasePickRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PackingBoxesResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.ScanPackSalesOrderLinesResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.ScanPackServicesResponseDataModel;
import verdant.blueechidna.prototype.SerialTrackingFragment;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.SortedArrayList;
import verdant.blueechidna.prototype.Utility.WebServiceAeroScanPack;
import verdant.blueechidna.prototype.Views.NumberKeypadDialogFragment;
import verdant.blueechidna.prototype.Views.NumberPickerDialogFragment;

public class AeroBoxPackingMainActivity extends BaseScanningFragmentActivity {
    /**
     * Process-wide counter used as the key that ties an add-container request to its response.
     * getAndIncrement is atomic, so concurrent callers never share a value. The cast to int keeps
     * only the low 32 bits, so values wrap to negative past Integer.MAX_VALUE.
     */
    private static AtomicLong s_idCounter = new AtomicLong();
    public static int getUniqueInt() {
        return (int) s_idCounter.getAndIncrement();
    }
    
	/**
	 * mStockItemFragment stays null when item packing is not required, which is why most refresh
	 * calls below check it for null. The packed and summary fragments are always created in
	 * onCreate.
	 */
	private AeroBoxPackingStockItemFragment mStockItemFragment;
	private AeroBoxPackingPackedFragment mPackedFragment;
	private AeroBoxPackingSummaryFragment mSummaryFragment;
	
	private DefaultHttpClient mHttpClient;
	private WebServiceAeroScanPack mWebService;
	
	/**
	 * Set from the "item-packing" extra. It decides whether the To Pack tab and fragment exist,
	 * and whether the pager has 3 pages or 2.
	 */
	private boolean mbPackingRequired;
	/**
	 * Besides showing progress, this acts as the busy flag. While it is non-null and showing,
	 * getSalesOrderLines, undoPack, addItemToContainerInternal and submitContainers return at
	 * once. Their response listeners dismiss it and set it back to null.
	 */
	private ProgressDialog mProgressDialog = null;
	private SalesOrderForBoxPacking mOrder;

	private BaseRequestDataModel mBaseRequestDataModel;
	private BoxPackingPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private ActionBar mActionBar;
	private String mTitle;

    /**
     * mOrderItems holds the order lines, whose PackedQty is the running total across all
     * containers. Each container in maContainers keeps its own OrderItem entries with the quantity
     * packed into that container.
     */
    private ArrayList<OrderItem> mOrderItems = new ArrayList<OrderItem>();
    private ArrayList<PackingBoxContainer> maContainers = new ArrayList<PackingBoxContainer>();
    private AeroBoxPackingSelectBoxAdapter mSelectBoxDialogListAdapter = null;
	
	/**
	 * An index into maContainers, or -1 for no selection. getSelectedContainer turns any
	 * out-of-range value into null rather than throwing.
	 */
	private int miSelectedContainerIndex = -1;
	public int getSelectedContainerIndex() { return miSelectedContainerIndex; }
	public PackingBoxContainer getSelectedContainer() {
	    if (miSelectedContainerIndex >= 0 && miSelectedContainerIndex < maContainers.size()) {
	        return maContainers.get(miSelectedContainerIndex);
	    }
	    return null;
	}
	/**
	 * Stores the index without checking its range; an invalid index just makes
	 * getSelectedContainer return null. mPackedFragment needs no null check because onCreate
	 * always creates it.
	 */
	public void setSelectedContainer(int i) {
	    miSelectedContainerIndex = i;
	    if (mStockItemFragment != null) {
            mStockItemFragment.refreshData();
	    }
        mPackedFragment.refreshData();
	}
	
	private MenuItem mnuSubmit = null;

	public ArrayList<OrderItem> getOrderItems() { return mOrderItems; }
	/**
	 * Builds a new list of the lines that still have something left to pack. The response
	 * listeners show the Submit menu item exactly when this list is empty.
	 */
	public ArrayList<OrderItem> getToPackItems() {
	    ArrayList<OrderItem> outOrderItems = new ArrayList<OrderItem>();
	    ArrayList<OrderItem> items = getOrderItems();
	    for (OrderItem orderItem : items) {
    	    double remainingPackAmount = orderItem.getRemainingAmountToPackQty();
	        if (remainingPackAmount > 0) {
	            outOrderItems.add(orderItem);
	        }
	    }
	    return outOrderItems;
	}

	private ArrayList<ScanPackService> mServices = new ArrayList<ScanPackService>();
	public ArrayList<ScanPackService> getServiceList() { return mServices; }

    public ArrayList<PackingBoxContainer> getContainers() { return maContainers; }
    public int getContainerCount() { return maContainers.size(); }
    /**
     * Sums each container's getItemCount, so an empty container adds 0 and no containers gives 0.
     */
    public int getContainerItemCount() {
        int iCount = 0;
        ArrayList<PackingBoxContainer> containers = getContainers();
        for (final PackingBoxContainer container : containers) {
            iCount += container.getItemCount();
        }
        return iCount;
    }
    
    public SalesOrderForBoxPacking getOrder() {
        return mOrder;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.aero_box_packing_main_activity);

        // The extras must be present with these keys. The int and boolean casts unbox the
        // serialized values, so a missing key throws NullPointerException here.
        final Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();
        mUser = (User) bundle.getSerializable("user");
        mTitle = (String) bundle.getSerializable("title");
        mbPackingRequired = (boolean) bundle.getSerializable("item-packing");
        mWebService = new WebServiceAeroScanPack(mUser, gson);
        
        mOrder = new SalesOrderForBoxPacking();
        mOrder.Seqno = (int) bundle.getSerializable("order");
        mOrder.Name = (String) bundle.getSerializable("name");
        mOrder.SessionNumber = (int) bundle.getSerializable("SessionNumber");
        mOrder.CustomField = (String) bundle.getSerializable("CustomField");

        mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));
        mProgressDialog = null;
        // Must exist before any addContainer call, since that method and the add-container
        // listener read and write this map without a null check.
        maNewBoxes = new HashMap<Integer, PackingBox>();
        
        // The stock fragment is created only when packing is required; its presence later gates
        // order-line scan matching and the To Pack tab.
        if (isPackingRequired()) {
            mStockItemFragment = new AeroBoxPackingStockItemFragment();
            mStockItemFragment.setParent(this);
        }
        mPackedFragment = new AeroBoxPackingPackedFragment();
        mPackedFragment.setParent(this);
        
        mSummaryFragment = new AeroBoxPackingSummaryFragment();
        mSummaryFragment.setParent(this);
        
        mAdapter = new BoxPackingPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mAdapter);
        // The limit covers every other page, 2 of 3 or 1 of 2, so all fragments stay attached
        // while the user switches tabs.
        if (isPackingRequired()) {
            mViewPager.setOffscreenPageLimit(3);
        } else {
            mViewPager.setOffscreenPageLimit(2);
        }

        // Keeps the action bar tab in step with swipes. It refreshes every fragment on each page
        // change so each one shows the current shared lists.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getActionBar().setSelectedNavigationItem(position);
                
                if (mStockItemFragment != null) {
                    mStockItemFragment.refreshData();
                }
                if (mPackedFragment != null) {
                    mPackedFragment.refreshData();
                }
                if (mSummaryFragment != null) {
                    mSummaryFragment.refreshData();
                }
            }
        });

        // For each of the sections in the app, add a tab to the action bar.
        mActionBar = getActionBar();

        // Tabs are added in the same order as BoxPackingPagerAdapter.getItem positions. The To
        // Pack tab is added only when the stock fragment exists, so tab positions line up with
        // pager positions in both modes.
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mActionBar.setDisplayShowTitleEnabled(false);
        

        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
        };
        
        if (mStockItemFragment != null) {
            mActionBar.addTab(mActionBar.newTab().setText("To Pack").setTabListener(tabListener));
        }
        mActionBar.addTab(mActionBar.newTab().setText("Packed").setTabListener(tabListener));
        mActionBar.addTab(mActionBar.newTab().setText("Summary").setTabListener(tabListener));

        // These three requests run asynchronously and may complete in any order. The services
        // response touches only mServices and the summary fragment, the lines response fills
        // mOrderItems and maContainers, and the box download fills the app-wide box type cache.
        downloadPackingBoxListIfNeccessary();
        
        getServices();
        getSalesOrderLines();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.scan_pack_menu, menu);
        // Every add or undo response calls mnuSubmit.setVisible with no null check, so this must
        // run before such a response arrives.
        mnuSubmit = menu.findItem(R.id.action_scan_pack_submit);
        // Stays hidden until a pack or undo response finds nothing left to pack.
        mnuSubmit.setVisible(false);
        
        return true;
    }

    @Override 
    public boolean onOptionsItemSelected(MenuItem item) { 
        // Only the submit item is handled here; every other item goes to the base activity.
        int id = item.getItemId();
        switch (id) {
        case R.id.action_scan_pack_submit:
            submitContainers();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Handles the services response. A parse exception shows an alert and leaves the model null,
     * so the no-connection alert below is shown as well.
     */
    public class ServicesRequestResponseListener implements NetworkComm.TaskResponseListener {
        @Override
        public void onTaskResponse(int requestCode, String response, Object passThrough) {
            ScanPackServicesResponseDataModel scanPackResponse = null;
            try { 
                scanPackResponse = gson.fromJson(response, ScanPackServicesResponseDataModel.class); 
            } 
            catch (Exception e) { 
                showAlert("Error retrieving services.");
            }
            
            if (scanPackResponse != null) {
                if (scanPackResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    // Replaced in place with clear and addAll, so callers that kept the list from
                    // getServiceList see the new contents.
                    mServices.clear();
                    mServices.addAll(scanPackResponse.Services);
                    if (mSummaryFragment != null) {
                        mSummaryFragment.mDefaultService = scanPackResponse.DefaultService;
                        mSummaryFragment.refreshData();
                    }
                }
                else {
                    showAlert(scanPackResponse.StatusMessage);
                }
            }
            else {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }
    /**
     * Not guarded by mProgressDialog, so it runs alongside the sales order line request started
     * right after it in onCreate.
     */
    private void getServices() {
        mWebService.RequestAeroScanPackGetServices(mOrder.Seqno, new ServicesRequestResponseListener());
    }
    
    public class SalesOrderLinesRequestResponseListener implements NetworkComm.TaskResponseListener {
        public SalesOrderLinesRequestResponseListener( ) {
        }
        
        @Override
        public void onTaskResponse(int requestCode, String response, Object passThrough) {
            // Assumes getSalesOrderLines set mProgressDialog before sending; that is the only
            // caller shown that creates this listener.
            mProgressDialog.dismiss();
            mProgressDialog = null;
            ScanPackSalesOrderLinesResponseDataModel scanPackSalesOrderLinesResponseDataModel = null;
            try { 
                scanPackSalesOrderLinesResponseDataModel = gson.fromJson(response, ScanPackSalesOrderLinesResponseDataModel.class); 
            } 
            catch (Exception e) { 
                showAlert("Error retrieving sales order line.");
            }
            
            if (scanPackSalesOrderLinesResponseDataModel != null) {
                if (scanPackSalesOrderLinesResponseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    mOrderItems.clear();
                    mOrderItems.addAll(scanPackSalesOrderLinesResponseDataModel.OrderItems);
                    
                    // Display indices are 1-based and follow the order in which the server lists
                    // the containers.
                    int counter = 1;
                    for (PackingBoxContainer container : scanPackSalesOrderLinesResponseDataModel.Containers) {
                        // Adds each container entry's PackedQty to the first order line that
                        // equals it, so line totals include work already packed on the server.
                        // Example: a line with PackedQty 0 whose item sits in two containers with
                        // 2 and 3 ends at 5.
                        for (OrderItem containerOrderItem : container.mOrderItems) {
                            ArrayList<OrderItem> orderItems = getOrderItems();
                            for (OrderItem orderItem : orderItems) {
                                if (orderItem.equals(containerOrderItem)) {
                                    orderItem.PackedQty += containerOrderItem.PackedQty;
                                    break;
                                }
                            }
                        }
                        container.miPalletDisplayIndex = counter;
                        container.moBox.miPalletDisplayIndex = counter;
                        // Containers are appended to maContainers, not replaced, in the server's
                        // order.
                        maContainers.add(container);
                        counter++;
                    }
                    // Selects the first container when any exist, so packing can start without
                    // opening the select dialog.
                    if (maContainers.size() > 0) {
                        setSelectedContainer(0);
                    }
                    if (mStockItemFragment != null) {
                        mStockItemFragment.refreshData();
                    }
                    mPackedFragment.refreshData();
                }
                else {
                    showAlert(scanPackSalesOrderLinesResponseDataModel.StatusMessage); 
                }
            }
            else {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }

    /**
     * Returns without sending when another blocking request is in flight, so a second tap does not
     * start a duplicate load.
     */
    public void getSalesOrderLines() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }
        
        mProgressDialog = ProgressDialog.show(this, "Please wait...", "Loading data ...", true);
        
        mWebService.RequestAeroScanPackGetSalesOrderLines(getOrder().Seqno, new SalesOrderLinesRequestResponseListener());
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
    protected boolean doScannedData(final char[] scannedData) {
        boolean bScannedHandled = false;
        
        // The stripped text is used for item and box matching. The batch and serial branches parse
        // the raw scan when 2D barcodes are enabled.
        String s = CommonUtils.stripLineFeeds(new String(scannedData));

        String stockCodeOrBarcode = s;

        if (isBatchDialogShowing()) {
            String batchCode = null;
            // With 2D barcodes enabled, the GS1 formatter pulls out the batch field; otherwise the
            // whole stripped scan is taken as the batch. A null batch code is ignored, but the
            // scan still counts as handled, so no mismatch alert follows.
            if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
            	BarcodeGS1Formatter barcodeParser = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
            	barcodeParser.setBarcode(new String(scannedData));
            	batchCode = barcodeParser.getBatchCode(); 
            }
            else {
                batchCode = CommonUtils.stripLineFeeds(new String(scannedData));
            }
            if (batchCode != null) {
                mBatchTrackerFragment.setBatchNumber(batchCode);
            }
            bScannedHandled = true;
        }
        else if (isSerialDialogShowing()) {
            // Same pattern as the batch branch: the GS1 serial field when 2D is enabled, otherwise
            // the whole stripped scan. A null result is not passed to the dialog.
            String serialCode = "";
            if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
            	BarcodeGS1Formatter barcodeParser = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
            	barcodeParser.setBarcode(new String(scannedData));
            	serialCode = barcodeParser.getSerialNo();
            }
            else {
                serialCode = CommonUtils.stripLineFeeds(new String(scannedData));
            }
            if (serialCode != null) {
                mSerialTrackerFragment.setSerialNumber(serialCode);
            }
            bScannedHandled = true;
        }
        else {
            // Check whether the order line is in the list
            if (mStockItemFragment != null) {
                OrderItem currentOrderItem = getScannedOrderItem(stockCodeOrBarcode);
                if (currentOrderItem != null) {
                    // The quantity the scanned barcode stands for on this item; it is passed on to
                    // the batch dialog or used directly as the amount to add.
                    double qtyFromBarcode = currentOrderItem.getStockItem().getQuantityToPickFromBarcode(stockCodeOrBarcode);
                    
                    // Batch-tracked lines go to batch selection and serial-out lines go to serial
                    // entry. Anything else is added when enough remains. Example: remaining 2 and
                    // barcode quantity 1 adds 1; remaining 0 shows the already-packed alert,
                    // because getScannedOrderItem can return a fully packed line.
                    if (currentOrderItem.isBatchTracked()) {
                        showBatchTrackerDialog(currentOrderItem.getStockCode(), qtyFromBarcode, true);
                    }
                    else if (currentOrderItem.getStockItem().isSerialTrackOut()) {
                        showSerialTrackerDialog(currentOrderItem, true);
                    }
                    else if (currentOrderItem.getRemainingAmountToPackQty() >= qtyFromBarcode) {
                        // The selected container may be null here; addItemToContainerInternal then
                        // shows the no-container alert instead of sending.
                        addItemToContainer(qtyFromBarcode, getSelectedContainer(), currentOrderItem, true);
                    }
                    else {
                        CommonUtils.getInstance().playSound(this, SoundEnum.PICK_ERROR);
                        showAlert(currentOrderItem.getStockCode() + " has already been packed.");
                    }
                    // Marked handled even on the already-packed error, so the generic mismatch
                    // alert does not also appear.
                    bScannedHandled = true;
                }
            }
            if (!bScannedHandled) {
                // Check whether a box was scanned
                PackingBox  currentBox = getScannedPackingBox(stockCodeOrBarcode);
                if (currentBox != null) {
                    addContainer(currentBox);
                    bScannedHandled = true;
                    if (moAddContainerDialog != null && moAddContainerDialog.isVisible()) {
                        moAddContainerDialog.dismiss();
                    }
                }
            }
        }
        if (!bScannedHandled) {
            CommonUtils.getInstance().playSound(this, SoundEnum.PICK_ERROR);
            showAlert("The scanned barcode " + stockCodeOrBarcode + " does not match any of the listed items");
        }
        
        return true;
    }
    
    /**
     * Returns the first line whose item matches the barcode and still has quantity to pack. If
     * none has quantity left, it returns the last matching line, or null when no line matches.
     * Example: lines A (0 left), B (1 left), C (0 left) sharing a barcode give B; if B also had 0
     * left, the result is C.
     */
    private OrderItem getScannedOrderItem(String scannedBarcode) {
        OrderItem matchedOrderLine = null;
        
        ArrayList<OrderItem> orderLines = mOrderItems;
        for (OrderItem orderItem : orderLines) {
            final Item stockItem = orderItem.getStockItem();
            if (stockItem != null) {
                boolean bIsBarcode = stockItem.isBarcode(scannedBarcode);
                if (bIsBarcode) {
                    double remainingToPack = orderItem.getRemainingAmountToPackQty();
                    if (remainingToPack > 0) {
                        matchedOrderLine = orderItem;
                        break;
                    }
                    else {
                        matchedOrderLine = orderItem;
                    }
                }
            }
        }
        
        return matchedOrderLine;
    }
    
    private PackingBox getScannedPackingBox(String scannedBarcode) {
        PackingBox matchedPackingBox = null;

        // Reads the app-wide cached box types. The cast requires the application object to be a
        // ScannerSettingsApplication, and before the download succeeds the list is empty and no
        // box can match.
        ArrayList<PackingBox> packingBoxes = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getPackingBoxList();
        for (PackingBox packingBox : packingBoxes) {
            if (packingBox != null) {
                boolean bIsBarcode = packingBox.isBarcode(scannedBarcode);
                if (bIsBarcode) {
                    matchedPackingBox = packingBox;
                    break;
                }
            }
        }
        
        return matchedPackingBox;
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private Dialog selectContainerDialog;
	public void showSelectContainerDialog() {
	    // setLayout(-1, -1) uses MATCH_PARENT for both sides, so the dialog fills the screen once
	    // started.
	    selectContainerDialog = new Dialog(this){
            @Override
            public void onStart() {
                getWindow().setLayout(-1,-1);
            }                   
	    };
	    selectContainerDialog.setContentView(R.layout.aero_box_packing_select_box_dialog);
	    selectContainerDialog.setTitle("Select Container");
	    ListView lstView = (ListView) selectContainerDialog.findViewById(R.id.containers_list);
	    // The header is added as non-selectable, so list positions are offset by one from
	    // maContainers indices.
	    lstView.addHeaderView(View.inflate(this, R.layout.aero_box_packing_to_pick_list_header, null), null, false);
        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the header row. Example: tapping the second container row, position 2,
                // selects index 1.
                int iIndexToUse = position - 1;
                setSelectedContainer(iIndexToUse);
                selectContainerDialog.dismiss();
            }
        });
        
        // Boxes are collected in maContainers order, so row position minus one maps straight back
        // to the container index.
        ArrayList<PackingBox> boxes = new ArrayList<PackingBox>();
        for (PackingBoxContainer container : maContainers) {
            boxes.add(container.moBox);
        }
	    mSelectBoxDialogListAdapter = new AeroBoxPackingSelectBoxAdapter(this, R.layout.aero_box_packing_to_pick_list_item, boxes);
	    lstView.setAdapter(mSelectBoxDialogListAdapter);

        selectContainerDialog.show();
	}	

////////////////////////////////////////////////////////////////////////////////////////////////////
// Adding items to a container

    void showNumberPickerDialog(final double dOriginalValue, final double dRemainingPackQty, final OrderItem orderItem, final PackingBoxContainer container) {
        // Mode -1 always uses the wheel. Mode 0 or any other value below 0 always uses the keypad.
        // A positive mode n uses the wheel when the remaining quantity is at most n and the keypad
        // above it. Example: mode 10 with 12 remaining opens the keypad; with 8 remaining, the
        // wheel.
        int iPickingWheelMode = ConfigSettingsManager.getInstance().getPickingWheelMode();
        if (iPickingWheelMode != -1 && (iPickingWheelMode <= 0 || dRemainingPackQty > iPickingWheelMode)) {
            showNumberEntryDialog(dOriginalValue, dRemainingPackQty, orderItem, container);
        }
        else {
            final AeroBoxPackingMainActivity currentParent = this;
            NumberPickerDialogFragment.newInstance(new NumberPickerDialogFragment.OnNumberPickerCompleteListener() {
                @Override
                public void OnNumberPickerComplete(double number) {
                    // Values from the picker go through addItemToContainer with bScanned false, so
                    // they are sent as manual entries.
                    currentParent.addItemToContainer(number, container, orderItem, false);
                }
            }, dOriginalValue, dRemainingPackQty, orderItem.getItem().UseDecimal).show(getSupportFragmentManager(), "numberDialog");
        }
    }
 
	/**
	 * Asks the server to remove the whole packed quantity of one container entry. Nothing changes
	 * locally until UndoItemResponseListener gets a success, and the call is dropped while another
	 * blocking request is in flight.
	 */
	public void undoPack(final BoxPackingContainerViewListItem containerViewListItem) {
	    if (mProgressDialog != null && mProgressDialog.isShowing()) {
	        return;
	    }
	    
	    final OrderItem orderItemToRemove = containerViewListItem.orderItem;
	    mProgressDialog = ProgressDialog.show(this, "Please wait...", "Loading data ...", true);
        
        String serialNoToUndoPack = null;
        // Only the entry's first serial number is sent. An entry created by
        // AddItemResponseListener for a serial-tracked item holds one serial.
        if (orderItemToRemove.SerialNumbers != null && orderItemToRemove.SerialNumbers.size() > 0) {
            serialNoToUndoPack = orderItemToRemove.SerialNumbers.get(0);
        }
	    // The quantity is read now and stored in the listener, along with the container and entry
	    // to remove on success.
	    UndoItemResponseListener undoItemResponseListener = new UndoItemResponseListener(this, containerViewListItem.container, orderItemToRemove, orderItemToRemove.PackedQty);
	    
        mWebService.RequestAeroScanPackRemoveItem(containerViewListItem.container.miSeqno, 
                getOrder().Seqno, orderItemToRemove, orderItemToRemove.PackedQty, BasePickRequestDataModel.PickingType.MANUAL,
                orderItemToRemove.BatchCode, 
                serialNoToUndoPack,
                0, null,
                undoItemResponseListener);
	}

	/**
	 * Linear search by back-end id. Returns the first match from the given list, or null when none
	 * matches or the list is empty.
	 */
	private OrderItem getOriginalOrderItem(final OrderItem orderItemToLookup, final ArrayList<OrderItem> orderItems) {
	    OrderItem item = null;
	    
	    for (OrderItem orderItem : orderItems) {
	        if (orderItem.getBackEndId() == orderItemToLookup.getBackEndId()) {
	            item = orderItem;
	            break;
	        }
	    }
	    
	    return item;
	}
	/**
	 * Undoes a container entry locally by subtracting its PackedQty from the first order line with
	 * the same back-end id. Example: line PackedQty 5 minus entry 3 leaves 2. If no line matches,
	 * a clone with PackedQty 0 is added, so the item shows as to pack again. The entry is then
	 * dropped from the container.
	 */
	public void removeItemFromContainerInternal(PackingBoxContainer container, OrderItem orderItem) {
        // remove from packed order items.
        boolean bOrderItemUpdated = false;
        for (OrderItem packedItem : mOrderItems) {
            if (packedItem.getBackEndId() == orderItem.getBackEndId()) {
                packedItem.PackedQty -= orderItem.PackedQty;
                bOrderItemUpdated = true;
                break;
            }
        }
        if (!bOrderItemUpdated) {
            OrderItem newOrderItem = orderItem.clone();
            newOrderItem.PackedQty = 0;
            mOrderItems.add(newOrderItem);
        }
        container.mOrderItems.remove(orderItem);
	}
	
	// Entry point
	public void addItem(OrderItem originalOrderItem) {
        // With no selection, it selects the first container. If there are none, it opens the
        // add-container dialog; that container is created asynchronously, so the selection is
        // still null and the method returns, and the user must add the item again afterwards.
        PackingBoxContainer container = getSelectedContainer();
        if (container == null) {
            if (getContainers().size() == 0) {
                showAddContainerDialog();
            }
            else {
                setSelectedContainer(0);
            }
            container = getSelectedContainer();
            if (container == null) {
                return ;
            }
        }

        Item stockItem = originalOrderItem.getStockItem();
        // Serial-tracked items take one unit per serial through the serial dialog; other items
        // open the quantity picker, starting at 0 and capped at what remains.
        if (stockItem.isSerialTrackOut()) {
            showSerialTrackerDialog(originalOrderItem, false);
        }
        else {
            showNumberPickerDialog(0, originalOrderItem.getRemainingAmountToPackQty(), originalOrderItem, container);
        }
	}
	
    /**
     * Serial-out items are sent to the serial dialog and the given quantity is not used; every
     * other item is sent with no serial number.
     */
    public void addItemToContainer(final double quantityToPick, PackingBoxContainer selectedContainer, final OrderItem orderItem, boolean bScanned) {
        Item stockItem = orderItem.getStockItem();
        if (stockItem.isSerialTrackOut()) {
            showSerialTrackerDialog(orderItem, bScanned);
        }
        else {
            addItemToContainerInternal(quantityToPick, selectedContainer, orderItem, null, bScanned);
        }
    }
    
    /**
     * Captures the container, line, quantity and serial when the request is sent, so the response
     * updates those objects even if the selection has changed since.
     */
    public class AddItemResponseListener implements NetworkComm.TaskResponseListener {
        private AeroBoxPackingMainActivity moParent;
        private PackingBoxContainer moSelectedContainer;
        private OrderItem mOrderItem;
        private double  mdPackQuantity;
        private String  msSerialNumber;
        
        public AddItemResponseListener(AeroBoxPackingMainActivity parent, PackingBoxContainer selectedContainer, OrderItem orderItem, double packQuantity, String serialNumber) {
            moParent = parent;
            moSelectedContainer = selectedContainer;
            mOrderItem = orderItem;
            mdPackQuantity = packQuantity;
            msSerialNumber = serialNumber;
        }
        
        @Override
        public void onTaskResponse(int requestCode, String response, Object passThrough) {
            // Dismissed before parsing so that the busy flag clears on every outcome, including
            // parse failures and server errors.
            mProgressDialog.dismiss();
            mProgressDialog = null;
            AeroScanPackAddItemResponse scanPackItemResponseDataModel = null;
            try { 
                scanPackItemResponseDataModel = gson.fromJson(response, AeroScanPackAddItemResponse.class); 
            } 
            catch (Exception e) { 
                showAlert("Error retrieving sales order line.");
            }
            
            if (scanPackItemResponseDataModel != null) {
                if (scanPackItemResponseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    if (moSelectedContainer == null) {
                        return;
                    }

                    // update the container info
                    moSelectedContainer.moBox.Weight = scanPackItemResponseDataModel.mContainerWeight;
                    
                    // update the order item
                    if (mdPackQuantity != 0) {
                        double remainingToPack = mOrderItem.getRemainingAmountToPackQty();
                        // The remaining quantity is checked again locally. Example: 1 remaining
                        // and 2 confirmed by the server leaves the local counts unchanged and
                        // shows the over-pack alert.
                        if (remainingToPack >= mdPackQuantity) {
                            mOrderItem.PackedQty += mdPackQuantity;
                            
                            // add the item to the package list
                            OrderItem containerOrderItem = null;
                            // Non-serial quantities merge into an existing container entry that
                            // equalsScanPack the line. With a serial number, the search is
                            // skipped, so each serial gets its own entry.
                            if (msSerialNumber == null) {
                                for (OrderItem packageCheckItem : moSelectedContainer.mOrderItems) {
                                    if (packageCheckItem.equalsScanPack(mOrderItem)) {
                                        containerOrderItem = packageCheckItem;
                                        break;
                                    }
                                }
                            }
                            if (containerOrderItem == null) {
                                // A new entry starts from a clone with PackedQty 0 and no serials,
                                // so after the increment below it holds exactly this pack's
                                // quantity and serial.
                                containerOrderItem = mOrderItem.clone();
                                containerOrderItem.PackedQty = 0;
                                if (containerOrderItem.SerialNumbers != null) {
                                    containerOrderItem.SerialNumbers.clear();
                                }
                                moSelectedContainer.mOrderItems.add(containerOrderItem);
                            }
                            if (containerOrderItem != null) {
                                if (msSerialNumber != null) {
                                    containerOrderItem.SerialNumbers.add(msSerialNumber);
                                }
                                containerOrderItem.PackedQty += mdPackQuantity;
                            }
                            // Submit becomes visible once no line has quantity left to pack.
                            mnuSubmit.setVisible(getToPackItems().size() == 0);
                            if (mStockItemFragment != null) {
                                mStockItemFragment.refreshData();
                                mStockItemFragment.updateSelectedContainer();
                            }
                            if (mPackedFragment != null) {
                                mPackedFragment.refreshData();
                            }
                            remainingToPack = mOrderItem.getRemainingAmountToPackQty();
                            // A distinct sound marks the line as fully packed; otherwise the
                            // normal success sound plays.
                            if (remainingToPack == 0) {
                                CommonUtils.getInstance().playSound(moParent, SoundEnum.PICK_ALL_DONE);
                            }
                            else {
                                CommonUtils.getInstance().playSound(moParent, SoundEnum.PICK_SUCCESS);
                            }
                            
                            // When the serial dialog is still open, its list is rebuilt without
                            // the serial just packed, and its pending entry is completed so the
                            // next serial can be scanned.
                            if (isSerialDialogShowing()) {
                                SortedArrayList<String> availableStockSerialNumbers = getAvailableStockSerialNumbers(mOrderItem);
                                mSerialTrackerFragment.updateSerialList(availableStockSerialNumbers);
                                mSerialTrackerFragment.completeProcessingEnteredSerialNumber();
                            }
                            
                            showInformation(containerOrderItem.getDescriptionWithBatchSerialNumbers(true) + " (" + mdPackQuantity + ")");
                        }
                        else {
                            CommonUtils.getInstance().playSound(moParent, SoundEnum.PICK_ERROR);
                            showAlert("You cannot pack more than the total quantity of an item!");
                        }
                    }
                }
                else {
                    showAlert(scanPackItemResponseDataModel.StatusMessage); 
                }
            }
            else {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }
    
    /**
     * Applies a confirmed undo using the container, entry and quantity captured in undoPack.
     */
    public class UndoItemResponseListener implements NetworkComm.TaskResponseListener {
        private AeroBoxPackingMainActivity moParent;
        private PackingBoxContainer moSelectedContainer;
        private OrderItem mOrderItemToRemove;
        private double  mdPackQuantity;
        
        public UndoItemResponseListener(AeroBoxPackingMainActivity parent, PackingBoxContainer selectedContainer, OrderItem orderItem, double packQuantity) {
            moParent = parent;
            moSelectedContainer = selectedContainer;
            mOrderItemToRemove = orderItem;
            mdPackQuantity = packQuantity;
        }
        
        @Override
        public void onTaskResponse(int requestCode, String response, Object passThrough) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            AeroScanPackAddItemResponse scanPackItemResponseDataModel = null;
            try { 
                scanPackItemResponseDataModel = gson.fromJson(response, AeroScanPackAddItemResponse.class); 
            } 
            catch (Exception e) { 
                showAlert("Error retrieving sales order line.");
            }
            
            if (scanPackItemResponseDataModel != null) {
                if (scanPackItemResponseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    // The entry is removed and the order line adjusted before the weight update
                    // and refreshes, so the fragments redraw from the updated lists.
                    removeItemFromContainerInternal(moSelectedContainer, mOrderItemToRemove);
                    
                    moSelectedContainer.moBox.Weight = scanPackItemResponseDataModel.mContainerWeight;
                    
                    mnuSubmit.setVisible(getToPackItems().size() == 0);
                    if (mStockItemFragment != null) {
                        // The adapter is notified because removeItemFromContainerInternal may have
                        // appended a new line to mOrderItems.
                        mStockItemFragment.getAdapter().notifyDataSetChanged();
                        mStockItemFragment.refreshData();
                    }
                    mPackedFragment.refreshData();
                    CommonUtils.getInstance().playSound(moParent, SoundEnum.PICK_SUCCESS);
                }
                else {
                    showAlert(scanPackItemResponseDataModel.StatusMessage); 
                }
            }
            else {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }
    
    /**
     * The null checks come before the busy check, so a missing container always alerts. A request
     * made while another is in flight is dropped silently, for example a second scan before the
     * first response.
     */
    private void addItemToContainerInternal(final double quantityToPick, PackingBoxContainer selectedContainer, final OrderItem orderItem, String serialNumberToPick, boolean bScanned) {
	    if (selectedContainer == null || orderItem == null) {
	        showAlert("Error: No container selected.");
	        return;
	    }

	    if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
	    }
	    
	    mProgressDialog = ProgressDialog.show(this, "Please wait...", "Loading data ...", true);

	    AddItemResponseListener addItemResponseListener = new AddItemResponseListener(this, selectedContainer, orderItem, quantityToPick, serialNumberToPick);
	    // The item's weight for this quantity is sent with the request. The server's weight for
	    // the whole container comes back in the response and is stored locally.
	    double weightOfItem = orderItem.getItem().getWeightOfPickedQuantity(quantityToPick);
	    mWebService.RequestAeroScanPackAddItem(bScanned, selectedContainer.miSeqno, getOrder().Seqno, orderItem, quantityToPick, weightOfItem, 
	            BasePickRequestDataModel.PickingType.MANUAL, orderItem.BatchCode, serialNumberToPick, 
	            0, null, 
	            addItemResponseListener);
	    
	}	
	
    /**
     * The keypad path, used when the picking wheel mode rules out the wheel. Confirmed values go
     * through addItemToContainer with bScanned false.
     */
    void showNumberEntryDialog(final double dOriginalValue, final double dRemainingPackQty, final OrderItem orderItem, final PackingBoxContainer container) {
        final AeroBoxPackingMainActivity currentParent = this;
        NumberKeypadDialogFragment.newInstance(new NumberKeypadDialogFragment.OnNumberKeypadCompleteListener() {

            @Override
            public void OnNumberKeypadComplete(double pickedNumber) {
                currentParent.addItemToContainer(pickedNumber, container, orderItem, false);
            }
            
        }, dOriginalValue, dRemainingPackQty, 0).show(getSupportFragmentManager(), "numberDialog");
    }
////////////////////////////////////////////////////////////////////////////////////////////////////

    public class SubmitResponseListener implements NetworkComm.TaskResponseListener {
        /**
         * Handles the submit response. Parse errors are swallowed, so an unreadable response takes
         * the unexpected-error branch.
         */
        public SubmitResponseListener( ) {
        }
        
        @Override
        public void onTaskResponse(int requestCode, String response, Object passThrough) {
            PackingBoxesResponseDataModel packingBoxResponseDataModel = null;
            try { packingBoxResponseDataModel = gson.fromJson(response, PackingBoxesResponseDataModel.class); } catch (Exception e) { }

            mProgressDialog.dismiss();
            mProgressDialog = null;
            if (packingBoxResponseDataModel != null) {
                if (packingBoxResponseDataModel.Status.equals(BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)) {
                    // On success it shows the message and finishes the activity, ending this
                    // packing session.
                    showAlert("PDF saved in EXO for sales order " + getOrder().Seqno);   
                    finish();
                }
                else {
                    // On a server-reported error, the activity stays open, so the user can change
                    // the containers or service and submit again.
                    String sStatusMessage = "ERROR: " + packingBoxResponseDataModel.StatusMessage;
                    showAlert(sStatusMessage);
                }
            }
            else {
                // An unreadable response shows the alert and then finishes the activity straight
                // after showing it.
                String sStatusMessage = "An unexpected error occurred while saving PDF.";
                AlertDialog.Builder builder = new AlertDialog.Builder(AeroBoxPackingMainActivity.this);
                builder.setMessage(sStatusMessage)
                       .setCancelable(false)
                       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                       });
                AlertDialog alert = builder.create();
                alert.show();
                finish();
            }
        }
    }
    
    /**
     * Guarded by the busy flag. It reads the chosen service and printer from the summary fragment
     * and adds every container object in maContainers to the summary model before posting it.
     */
    public void submitContainers() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }
        
        mProgressDialog = ProgressDialog.show(this, "Please wait...", "Saving data to EXO ...", true);

        int iServiceType = mSummaryFragment.getSelectedServiceNo();
        int iPrinterID = mSummaryFragment.getSelectedPrinterID();

        BoxPackingSummaryDataModel summaryModel = new BoxPackingSummaryDataModel();
        summaryModel.OrderNumber = getOrder().Seqno;

        for (PackingBoxContainer container : maContainers) {
            summaryModel.maPackingBoxInfo.add(container);
        }
        
        mWebService.RequestAeroScanPackSubmit(summaryModel, iServiceType, iPrinterID, new SubmitResponseListener());
    }
    
    /**
     * moAddContainerDialog is created on first use and reused after that. maNewBoxes holds box
     * types awaiting an add-container response, keyed by getUniqueInt; an entry is removed when a
     * success response finds its key.
     */
    private AeroBoxPackingSelectBoxDialog moAddContainerDialog;
    private HashMap<Integer, PackingBox> maNewBoxes; 
    
    /**
     * Handles the box type download. On success, it stores the list in app-wide data, refills the
     * add-container dialog's adapter if one exists, and notifies the pager adapter.
     */
    public class DownloadPackingBoxResponseListener implements NetworkComm.TaskResponseListener {
        @Override
        public void onTaskResponse(int requestCode, String response, Object passThrough) {
            PackingBoxesResponseDataModel packingBoxesResponseDataModel = null;
            try { packingBoxesResponseDataModel = gson.fromJson(response, PackingBoxesResponseDataModel.class); } catch (Exception e) { }
            
            if (packingBoxesResponseDataModel != null) {
                if (packingBoxesResponseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    ScannerSettingsApplication appData = (ScannerSettingsApplication)getApplicationContext();
                    appData.getAppData().setPackingBoxList(packingBoxesResponseDataModel.PackingBoxes, false);
                    if (moAddContainerDialog != null && moAddContainerDialog.getAdapter() != null) {
                        moAddContainerDialog.getAdapter().clear();
                        moAddContainerDialog.getAdapter().addAll(packingBoxesResponseDataModel.PackingBoxes);
                        moAddContainerDialog.getAdapter().notifyDataSetChanged();
                    }
                    // Notifies the pager adapter after the box type cache is refilled.
                    mAdapter.notifyDataSetChanged();
                }
                else {
                    String sStatusMessage = "Unable to download list of pacakge types.  Error: " + packingBoxesResponseDataModel.StatusMessage;
                    AlertDialog.Builder builder = new AlertDialog.Builder(AeroBoxPackingMainActivity.this);
                    builder.setMessage(sStatusMessage)
                           .setCancelable(false)
                           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                           });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
            else {
                // An unreadable download response shows an alert and finishes the activity, while
                // a server error in the branch above only alerts.
                String sStatusMessage = "An unexpected error occurred while downloading list of pacakge types.";
                AlertDialog.Builder builder = new AlertDialog.Builder(AeroBoxPackingMainActivity.this);
                builder.setMessage(sStatusMessage)
                       .setCancelable(false)
                       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                       });
                AlertDialog alert = builder.create();
                alert.show();
                finish();
            }
        }
    }
    
    /**
     * Sends the download only while the cached list is empty, so once filled, the cache is reused
     * by later calls and other screens using the same app data.
     */
    private void downloadPackingBoxListIfNeccessary() {
        ScannerSettingsApplication appData = (ScannerSettingsApplication)getApplicationContext();
        int packingBoxListCount = appData.getAppData().getPackingBoxListCount(false);
        if (packingBoxListCount == 0) {
            mWebService.RequestAeroScanPackBoxesForPacking(new DownloadPackingBoxResponseListener(), false);
        }
    }
    
    /**
     * The dialog is shown at once, even when a download has just been started; its adapter is
     * filled when DownloadPackingBoxResponseListener runs.
     */
    public void showAddContainerDialog() {
        downloadPackingBoxListIfNeccessary();
        
        if (moAddContainerDialog == null) {
            moAddContainerDialog = new AeroBoxPackingSelectBoxDialog();
            moAddContainerDialog.setParent(this);
        }
        moAddContainerDialog.show(getSupportFragmentManager(), "dialog");
    }
    
    /**
     * Turns a confirmed container addition into a local PackingBoxContainer, using the key in the
     * response to find the box type chosen when the request was sent.
     */
    public class AddContainerResponseListener implements NetworkComm.TaskResponseListener {
        private AeroBoxPackingMainActivity moParent;
        
        public AddContainerResponseListener(AeroBoxPackingMainActivity parent) {
            moParent = parent;
        }
        
        @Override
        public void onTaskResponse(int requestCode, String response, Object passThrough) {
            AeroAddContainerResponseDataModel scanPackContainersResponseDataModel = null;
            try { 
                scanPackContainersResponseDataModel = gson.fromJson(response, AeroAddContainerResponseDataModel.class); 
            } 
            catch (Exception e) { 
                showAlert("Error retrieving sales order line.");
            }
            
            if (scanPackContainersResponseDataModel != null) {
                if (scanPackContainersResponseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    // A key missing from maNewBoxes, or already removed, makes a success response
                    // do nothing.
                    PackingBox box = maNewBoxes.get(scanPackContainersResponseDataModel.miKey);
                    if (box != null) {
                        PackingBoxContainer container = new PackingBoxContainer();
                        // The container gets its own copy of the box type, so later edits to its
                        // box do not change the cached list entry.
                        container.moBox = new PackingBox(box);
                        container.miSeqno = scanPackContainersResponseDataModel.miSeqno;
                        
                        maContainers.add(container);
                        // Appended last with a 1-based display index equal to the new size, and
                        // then selected. Example: with two containers present, the new one gets
                        // display index 3 and selected index 2.
                        container.miPalletDisplayIndex = maContainers.size();
                        container.moBox.miPalletDisplayIndex = maContainers.size();
                        setSelectedContainer(maContainers.size()-1);
                        
                        CommonUtils.getInstance().playSound(moParent, SoundEnum.PICK_SUCCESS);
                        maNewBoxes.remove(scanPackContainersResponseDataModel.miKey);
                    }
                }
                else {
                    CommonUtils.getInstance().playSound(moParent, SoundEnum.PICK_ERROR);
                    showAlert(scanPackContainersResponseDataModel.StatusMessage); 
                }
            }
            else {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }
 
    /**
     * Not guarded by the busy flag, so several container additions can be pending at once; the
     * unique key tells their responses apart.
     */
    protected void addContainer(PackingBox addedPackingBox) {
        // Generate the key for the returned data
        int miKey = getUniqueInt();
        maNewBoxes.put(miKey, addedPackingBox);
        
        AddContainerResponseListener addContainerResponse = new AddContainerResponseListener(this);
	    mWebService.RequestAeroScanPackAddContainer(getOrder().Seqno, miKey, maNewBoxes.get(miKey), addContainerResponse);
    }
 
    /**
     * On success, replaces the container's box with the box passed to editContainer itself, not a
     * copy.
     */
    public class EditContainerResponseListener implements NetworkComm.TaskResponseListener {
        private AeroBoxPackingMainActivity moParent;
        private PackingBoxContainer mSelectedeContainer;
        private PackingBox mNewBox;
        
        public EditContainerResponseListener(AeroBoxPackingMainActivity parent, PackingBoxContainer selectedContainer, PackingBox newBox) {
            moParent = parent;
            mSelectedeContainer = selectedContainer;
            mNewBox = newBox;
        }
        
        @Override
        public void onTaskResponse(int requestCode, String response, Object passThrough) {
            AeroAddContainerResponseDataModel scanPackContainersResponseDataModel = null;
            try { 
                scanPackContainersResponseDataModel = gson.fromJson(response, AeroAddContainerResponseDataModel.class); 
            } 
            catch (Exception e) { 
                showAlert("Error retrieving sales order line.");
            }
            
            if (scanPackContainersResponseDataModel != null) {
                if (scanPackContainersResponseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    mSelectedeContainer.moBox = mNewBox;
                    mPackedFragment.refreshData();
                    CommonUtils.getInstance().playSound(moParent, SoundEnum.PICK_SUCCESS);
                }
                else {
                    CommonUtils.getInstance().playSound(moParent, SoundEnum.PICK_ERROR);
                    showAlert(scanPackContainersResponseDataModel.StatusMessage); 
                }
            }
            else {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }
    
    protected void editContainer(int iContainerIndex, PackingBox box) {
        // ArrayList.get throws IndexOutOfBoundsException for an out-of-range index. The null check
        // only covers a null element stored in the list.
        PackingBoxContainer container = getContainers().get(iContainerIndex);
        if (container != null) {
            EditContainerResponseListener addContainerResponse = new EditContainerResponseListener(this, container, box);
    	    mWebService.RequestAeroScanPackEditContainer(getOrder().Seqno, container.miSeqno, box, addContainerResponse);
        }
    }
    
    /**
     * On success, returns each packed quantity to its order line, drops the container and clears
     * the selection.
     */
    public class RemoveContainerResponseListener implements NetworkComm.TaskResponseListener {
        private AeroBoxPackingMainActivity moParent;
        private PackingBoxContainer moContainer;
        
        public RemoveContainerResponseListener(AeroBoxPackingMainActivity parent, PackingBoxContainer container) {
            moParent = parent;
            moContainer = container;
        }
        
        @Override
        public void onTaskResponse(int requestCode, String response, Object passThrough) {
            AeroAddContainerResponseDataModel scanPackContainersResponseDataModel = null;
            try { 
                scanPackContainersResponseDataModel = gson.fromJson(response, AeroAddContainerResponseDataModel.class); 
            } 
            catch (Exception e) { 
                showAlert("Error retrieving sales order line.");
            }
            
            if (scanPackContainersResponseDataModel != null) {
                if (scanPackContainersResponseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    // Iterates over a copy, because removeItemFromContainerInternal removes
                    // entries from moContainer.mOrderItems and changing the list being iterated
                    // would throw ConcurrentModificationException.
                    ArrayList<OrderItem> packedItems = new ArrayList<OrderItem>(moContainer.mOrderItems);
                    for (OrderItem orderItem : packedItems) {
                        removeItemFromContainerInternal(moContainer, orderItem);
                    }
                    maContainers.remove(moContainer);
                    // The selection is cleared rather than moved, since removing a container
                    // shifts the indices of those after it.
                    miSelectedContainerIndex = -1;
                    mPackedFragment.refreshData();
                    if (mStockItemFragment != null) {
                        mStockItemFragment.refreshData();
                    }
                    CommonUtils.getInstance().playSound(moParent, SoundEnum.PICK_SUCCESS);
                }
                else {
                    CommonUtils.getInstance().playSound(moParent, SoundEnum.PICK_ERROR);
                    showAlert(scanPackContainersResponseDataModel.StatusMessage); 
                }
            }
            else {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }
    
    /**
     * Only containers with a positive server seqno are sent for removal; for any other container,
     * the call does nothing.
     */
    public void removeContainer(int iIndex) {
        final PackingBoxContainer container = maContainers.get(iIndex);

        if (container.miSeqno > 0) {
            mWebService.RequestAeroScanPackRemoveContainer(container.miSeqno, new RemoveContainerResponseListener(this, container));
        }
        
    }
    
    /**
     * setupEditMode decides whether the container index can be edited; if not, an alert is shown
     * and no dialog opens.
     */
    public void openEditDialog(int iContainerItemIndex) {
        AeroBoxPackingEditDialog dialogEdit = new AeroBoxPackingEditDialog();
        if (dialogEdit.setupEditMode(this, iContainerItemIndex)) {
            dialogEdit.show(mPackedFragment.getFragmentManager(), "BoxPackingToPickFragment");
        }
        else {
            showAlert("Unable to edit that container.");
        }
    }
	
    /**
     * Returns true as soon as any container has at least one entry; false with no containers or
     * only empty ones.
     */
    public boolean hasItems() {
        boolean bHasItems = false;
        for (PackingBoxContainer container : maContainers) {
            int iItemCount = container.mOrderItems.size();
            if (iItemCount > 0) {
                bHasItems = true;
                break;
            }
        }
        return bHasItems;
    }
    
    /**
     * Returns the first cached box type whose PkgType equals the searched box's, or null if none
     * matches. A null PkgType on searchBox throws on equals.
     */
    public PackingBox getDefaultBox(PackingBox searchBox) {
        PackingBox foundBox = null;
        
        ArrayList<PackingBox> userBoxes = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getPackingBoxList();
        for (PackingBox box : userBoxes) {
            final String type1 = searchBox.PkgType;
            final String type2 = box.PkgType;
            if (type1.equals(type2)) {
                foundBox = box;
                break;
            }
        }

        return foundBox;
    }

    /**
     * Holds the most recently opened serial dialog; scan routing and AddItemResponseListener use
     * it to feed the dialog while it is showing.
     */
    private SerialTrackingFragment mSerialTrackerFragment;
    
    /**
     * The container is taken when the dialog opens, so serials go to that container even if the
     * selection changes while the dialog is open.
     */
    public class SerialTrackingCompleteListener implements SerialTrackingFragment.OnSerialTrackingCompleteListener {
        private OrderItem mOrderLine;
        private PackingBoxContainer mContainer;
        private boolean mScanned;

        public SerialTrackingCompleteListener(OrderItem orderLine, boolean bScanned) {
            mOrderLine = orderLine;
            mContainer = getSelectedContainer();
            mScanned = bScanned;
        }

        @Override
        public void OnSerialTrackingComplete(final String serialTrackedNumber) {
            final boolean bIsMultibin = ConfigSettingsManager.getInstance().getEnableMultibin();
            // Each serial number packs a quantity of exactly 1; an empty or null serial only shows
            // an alert.
            if (serialTrackedNumber != null && serialTrackedNumber.length() > 0) {
                addItemToContainerInternal(1, mContainer, mOrderLine, serialTrackedNumber, mScanned);
            }
            else {
                showAlert("Error: No serieal number provided.");
            }
        }
    }
    /**
     * Only shows an alert for a serial removed in the dialog; no local or server state changes.
     */
    public class SerialTrackingTrmovedListener implements SerialTrackingFragment.OnSerialTrackingRemovedItemListener {
        @Override
        public void OnSerialTrackingRemovedItem(String serialNumber) {
            showAlert("Serial tracking removed item");
        }
    }
    
    /**
     * Searches every container's entries with the same stock code for the serial, returning true
     * on the first hit.
     */
    public boolean isStockSerialNumberAlreadyPacked(String stockCode, String serialNumber) {
        for (PackingBoxContainer container : getContainers()) {
            for (OrderItem containerOrderItem : container.mOrderItems) {
                if (containerOrderItem.getStockCode().equals(stockCode)) {
                    if (containerOrderItem.isSerialNumberPresent(serialNumber)) {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Starts from the order line's serial list and keeps only serials not yet packed in any
     * container; returns an empty list when the line has no serials.
     */
    SortedArrayList<String> getAvailableStockSerialNumbers(OrderItem orderItem) {
        SortedArrayList<String> showSerialNumbers = new SortedArrayList<String>();
        
        if (orderItem.SerialNumbers != null) {
            ArrayList<String> serialNumbers = orderItem.SerialNumbers;
            for (String serialNumber : serialNumbers) {
                String stockCode = orderItem.getStockCode();
                if (!isStockSerialNumberAlreadyPacked(stockCode, serialNumber)) {
                    showSerialNumbers.add(serialNumber);
                }
            }
        }
        
        return showSerialNumbers;
    }
    
    /**
     * True only while the latest serial dialog has a dialog that is showing; false before any has
     * been opened.
     */
    private boolean isSerialDialogShowing() {
        boolean bDialogShowing = false;
        
        if (mSerialTrackerFragment != null && mSerialTrackerFragment.getDialog() != null) {
            bDialogShowing = mSerialTrackerFragment.getDialog().isShowing();
        }
        
        return bDialogShowing;
    }
    
    /**
     * Plays the success sound as the dialog opens and passes the item's in, internal and out
     * serial tracking flags together with the serials still available.
     */
    void showSerialTrackerDialog(OrderItem orderItem, boolean scanned) {
        final Item stockItem = orderItem.getItem();
        boolean bTrackSerialNumberIn = stockItem.isSerialTrackIn();
        boolean bTrackSerialNumberWIP = stockItem.isSerialTrackInternal();
        boolean bTrackSerialNumberOut = stockItem.isSerialTrackOut();
        
        SortedArrayList<String> showSerialNumbers = getAvailableStockSerialNumbers(orderItem);
        
        CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_SUCCESS);
        mSerialTrackerFragment = SerialTrackingFragment.newInstance(SerialTrackingFragment.EModuleType.eScanPack, 
                new SerialTrackingCompleteListener(orderItem, scanned), 
                new SerialTrackingTrmovedListener(), 
                bTrackSerialNumberIn, bTrackSerialNumberWIP, bTrackSerialNumberOut, 
                orderItem, 
                showSerialNumbers);
        mSerialTrackerFragment.show(getSupportFragmentManager(), "serialDialog");
    }
    
    /**
     * Set only when more than one batch is available; with one batch, the dialog is skipped and
     * this field keeps its previous value.
     */
    private BatchTrackingFragment mBatchTrackerFragment;
    
    /**
     * The container is captured when the batch choice begins, so the pack goes to that container.
     */
    public class BatchTrackingCompleteListener implements BatchTrackingFragment.OnBatchTrackingCompleteListener {
        String mStockCode;
        PackingBoxContainer mContainer;
        boolean mScanned;
        
        public BatchTrackingCompleteListener(String stockCode, boolean scanned, PackingBoxContainer container) {
            mStockCode = stockCode;
            mContainer = container;
            mScanned = scanned;
        }

        @Override
        public void OnBatchTrackingComplete(String batchTrackedNumber, double serialTrackingQuantity) {
            // Packs into the first order line with the same stock code and the chosen batch code.
            // With no such line, or an empty batch, nothing is sent.
            if (batchTrackedNumber != null && batchTrackedNumber.length() > 0) {
                for (OrderItem orderItem : mOrderItems) {
                    boolean bStockCodeMatch = orderItem.getStockCode().equals(mStockCode);
                    if (bStockCodeMatch) {
                        if (orderItem.BatchCode != null && orderItem.BatchCode.equals(batchTrackedNumber)) {
                            addItemToContainerInternal(serialTrackingQuantity, mContainer, orderItem, null, mScanned);
                            break;
                        }
                    }
                }
            }
        }
        @Override
        public void OnBatchTrackingCancel() {
        }
    }
    
    boolean isBatchDialogShowing() {
        boolean bDialogShowing = false;
        
        if (mBatchTrackerFragment != null && mBatchTrackerFragment.getDialog() != null) {
            bDialogShowing = mBatchTrackerFragment.getDialog().isShowing();
        }
        
        return bDialogShowing;
    }
    
    public boolean isPackingRequired() {
        return mbPackingRequired;
    }
    
    /**
     * One entry per order line whose stock code matches case-insensitively and that still has
     * quantity left, with that remaining quantity. Example: batch B1 with 2 left and B2 with 0
     * left yields only B1.
     */
    SortedArrayList<StockBatchNumber> getAvailableStockBatchNumbers(String stockCode) {
        SortedArrayList<StockBatchNumber> sortedBatchNumbers = new SortedArrayList<StockBatchNumber>();
        
        for (OrderItem orderItem : mOrderItems) {
            if (orderItem.getStockCode().equalsIgnoreCase(stockCode)) {
                StockBatchNumber batchItem = new StockBatchNumber();
                batchItem.Stockcode = stockCode;
                batchItem.BatchNumber = orderItem.BatchCode;
                batchItem.Quantity = orderItem.getRemainingAmountToPackQty();
                if (batchItem.Quantity > 0) {
                    sortedBatchNumbers.add(batchItem);
                }
            }
        }
        
        return sortedBatchNumbers;
    }
    
    void showBatchTrackerDialog(String stockCode, double serialTrackingQuantity, boolean scanned) {
        SortedArrayList<StockBatchNumber> availableNumbers = getAvailableStockBatchNumbers(stockCode);

        // No batch left shows an error. Exactly one calls the listener directly with that batch,
        // so the user is not asked to choose.
        if (availableNumbers.size() == 0) {
            showAlert("Error: No batch items found for " + stockCode + ".");
        }
        else if (availableNumbers.size() == 1) {
            // Only one option - Don't display
            BatchTrackingCompleteListener listener = new BatchTrackingCompleteListener(stockCode,scanned, getSelectedContainer());
            listener.OnBatchTrackingComplete(availableNumbers.get(0).BatchNumber, serialTrackingQuantity);
        }
        else {
            mBatchTrackerFragment = BatchTrackingFragment.newInstance(stockCode,
                    new BatchTrackingCompleteListener(stockCode, scanned, getSelectedContainer()),
                    serialTrackingQuantity,
                    availableNumbers);
            mBatchTrackerFragment.show(getSupportFragmentManager(), "batchDialog");
        }
    }


    /**
     * Serves the fragments built in onCreate, not new instances, so the activity's fields always
     * point at the fragments on screen.
     */
    public class BoxPackingPagerAdapter extends FragmentStatePagerAdapter {

        public BoxPackingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // With packing required, positions are 0 To Pack, 1 Packed, 2 Summary; without it, 0
            // Packed, 1 Summary. These match the tabs added in onCreate.
            if (isPackingRequired()) {
                if (i == 0) {
                    return mStockItemFragment;
                }
                else if (i == 1) {
                    return mPackedFragment;
                }
                return mSummaryFragment;
            }
            else {
                if (i == 0) {
                    return mPackedFragment;
                }
                return mSummaryFragment;
            }
            
        }

        @Override
        public int getCount() {
            // 3 pages with the To Pack page, 2 without it.
            int iCount = 2;
            if (isPackingRequired()) {
                iCount = 3;
            }
            return iCount;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the fragment through its own manager and commits, instead of using the base
            // class's state-saving removal.
            Fragment f = (Fragment) object;

            FragmentManager fm = f.getFragmentManager();

            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            ft.remove(f);
            ft.commit();
        }
   }
}
