package verdant.blueechidna.prototype;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.AssetTag;
import verdant.blueechidna.prototype.DataModels.BarcodeGS1Formatter;
import verdant.blueechidna.prototype.DataModels.CourierPackingDetailsModel;
import verdant.blueechidna.prototype.DataModels.Customer;
import verdant.blueechidna.prototype.DataModels.DefaultPickBin;
import verdant.blueechidna.prototype.DataModels.DrumBatchSummary;
import verdant.blueechidna.prototype.DataModels.Item;
import verdant.blueechidna.prototype.DataModels.ItemSerialNumber;
import verdant.blueechidna.prototype.DataModels.Order;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PackingBox;
import verdant.blueechidna.prototype.DataModels.PackingBoxContainer;
import verdant.blueechidna.prototype.DataModels.PickingSubmitInfo;
import verdant.blueechidna.prototype.DataModels.PickingSubstitution;
import verdant.blueechidna.prototype.DataModels.PickingSummaryExtraFields;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.DataModels.ScanPackService;
import verdant.blueechidna.prototype.DataModels.ShortPickedCode;
import verdant.blueechidna.prototype.DataModels.StockBatchNumber;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.DataModels.StockManagementUpdateDataModel;
import verdant.blueechidna.prototype.DataModels.StockSerialNumber;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.DataModels.WorkOrderSummary;
import verdant.blueechidna.prototype.DataModels.WorksOrder;
import verdant.blueechidna.prototype.Interfaces.IHandlePrinting;
import verdant.blueechidna.prototype.RequestResponseDataModels.AddItemRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.AddItemResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.AeroAddContainerResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.AeroCloseContainerResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BatchCutRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BatchResetRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OrderDetailResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OrderRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OrderResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OutOfStockRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OutOfStockResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PackingBoxesResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PickRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PickResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SalesOrderTransferRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.ScanPackServicesResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SubmitRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SubmitResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SubstituteItemRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SubstituteItemResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.UpdateSalesOrderLineQuantityResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.WorksOrderResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.MultibinOrderTypeEnum;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.PrintingUtil;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.SortedArrayList;
import verdant.blueechidna.prototype.Utility.WebServiceAeroScanPack;
import verdant.blueechidna.prototype.Utility.WebServicePicking;
import verdant.blueechidna.prototype.Views.BlendedPickCloseContainerDialogFragment;
import verdant.blueechidna.prototype.Views.ConfirmDialogFragment;
import verdant.blueechidna.prototype.Views.NumberKeypadDialogFragment;
import verdant.blueechidna.prototype.Views.NumberPickerDialogFragment;

/**
 * Implements the listener interfaces of the tracking fragments, number dialogs, bin dialog,
 * container close dialog, ordered quantity dialog and damaged stock dialog, so each of them
 * reports its result by calling back into this activity, which then continues the pick or reset it
 * started.
 */
public class PickingSystemPickingActivity extends BasePickingFragmentActivity implements 
	SerialTrackingFragment.OnSerialTrackingCompleteListener, SerialTrackingFragment.OnSerialTrackingRemovedItemListener,
	BatchTrackingFragment.OnBatchTrackingCompleteListener,
	NumberPickerDialogFragment.OnNumberPickerCompleteListener,
	NumberKeypadDialogFragment.OnNumberKeypadCompleteListener,
	IHandlePrinting,
    ViewBinsDialog.ActivityInterface,
    BlendedPickCloseContainerDialogFragment.BlendedPickCloseContainerCompleteListener,
    ToPickEditOrderedQtyDialogFragment.OnEditOrderQuantityCompleteListener,
    DamagedStockDialog.OnDamagedStockCompleteListener 
{
	protected static final String TAG = "Picking Activity"; 
	
	/**
	 * Source of the temporary keys handed out by getUniqueInt; being static, the count keeps
	 * rising across every instance of this activity in the process.
	 */
	private static AtomicLong s_idCounter = new AtomicLong();
	
	/**
	 * Reassigned from the application's shared client just before most requests rather than held
	 * from onCreate.
	 */
	private DefaultHttpClient hc;			// HttpClient for web services
	
	/**
	 * Maps pager positions 0, 1 and 2 to the to-pick, picked and summary fragments created once in
	 * onCreate; getItem hands back those same instances, so the activity's fields and the pages
	 * refer to the same objects.
	 */
	public class PSPagerAdapter extends FragmentStatePagerAdapter {

	
	    public PSPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    
	    @Override
	    public Fragment getItem(int i) {
	        Fragment fragment = null ;
	        
	        switch (i) {
	        case 0:	fragment = mToPickFragment;	break;
	        case 1:	fragment = mPickedFragment;	break;
	        case 2: fragment = mSummaryFragment;break;
	        // getCount is 3, so positions past 2 are not requested; the default falls back to the
	        // to-pick page.
	        default:fragment = mToPickFragment;	break;
	        }
	        
	        return fragment;
	    }
	
	    @Override
	    public int getCount() {
	        // Must stay equal to the number of tabs added in onCreate, because the tab and page
	        // listeners use tab positions and page positions interchangeably.
	        return 3;
	    }
	    
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        Fragment fragment = (Fragment)object;
	        androidx.fragment.app.FragmentTransaction trans = fragment.getFragmentManager().beginTransaction();
	        trans.remove(fragment);
	        trans.commit();	    
	    }	
	    
	}
	
	/**
	 * Returns the UserId of getUser_2, or -1 when that gives no user, so callers must treat -1 as
	 * no user.
	 */
	public int getUserID() {
		
		User u = getUser_2();
		
		if (u != null) {
			return u.UserId;
		}
			
		return -1;
	}
	
	/**
	 * Count of fire-and-forget requests, lowered by GenericResponseListener each time one of them
	 * answers.
	 */
	private int httpRequestsOpen = 0;

	/**
	 * Works order chosen in tryAndGetOrder and opened by loadWorksOrder; the works order listener
	 * sets it to -1 when the order cannot be retrieved, and loadWorksOrder refuses -1.
	 */
	private int mWorksOrderNumber;
	
	/**
	 * Adds up the picked quantity of every line in every loaded order, not just the selected one,
	 * whose item back-end id equals aStockcode. getCurrentStockLevel subtracts this from the
	 * location quantity when multibin is off. Example: two orders with 3 and 2.5 picked of the
	 * same code give 5.5.
	 */
	public BigDecimal getTotalPickedForStockcode(String aStockcode)
	{
		BigDecimal aRunningTotal = BigDecimal.ZERO;
		
		for (Order anOrder : mOrderList) {
			for (final OrderItem anItem : anOrder.getItems()) {
				if (anItem.getItem().getBackEndId().equals(aStockcode)) {
					// new BigDecimal(double) keeps the exact binary value of the double, so the
					// sum may carry long fractions; getCurrentStockLevel rounds it to 4 places
					// afterwards.
					aRunningTotal = aRunningTotal.add(new BigDecimal(anItem.getPickedQty()));
				}
			}
		}
		
		return aRunningTotal;
	}
	
	/**
	 * Leaves mSelectedOrder unchanged when no loaded order has the id. Both pick classes call this
	 * with the line's order number before building a request, so mSelectedOrder matches the line
	 * being picked.
	 */
	public void setSelectedOrder(int aSelectedOrderBackendID)
	{
		for (final Order anOrder : mOrderList) {
			if (anOrder.getBackEndId() == aSelectedOrderBackendID) {
				mSelectedOrder = anOrder;
				mPickedFragment.setOrder(mSelectedOrder);
				break;
			}
		}
	}
	
	public Order getSelectedOrder() {
		return mSelectedOrder;
	}


	/**
	 * Returns the same order as getSelectedOrder; the tracking dialog helpers and
	 * validateSerialNumber read the order through this name.
	 */
	public Order getOrderHeader() {
		return mSelectedOrder;
	}
	
	/**
	 * Line awaiting the answer of a confirm dialog: set by outOfStockItem and notDeliveredItem and
	 * read by doOutOfStockPositiveClick, doNotDeliveredPositiveClick and their listeners.
	 */
	private OrderItem mCurrentItem;
	/**
	 * Substitution returned by the multibin substitute activity under request code 98.
	 */
	private PickingSubstitution mCurrentSubstitute;
	/**
	 * Line that resetOneLine and OnDamagedStockComplete act on; set by unPickItem,
	 * reportDamagedStock and by each pass of the reset-all loop.
	 */
	private OrderItem mPickItemToReset;
	/**
	 * Successful reset replies still awaited before ResetPickResponseListener reloads the orders.
	 * A reset-all sets it to the line count; otherwise it stays at 0, so a single reset reloads on
	 * its first successful reply.
	 */
	private int mResetPickedItemCount;

	public PickingSystemToPickFragment getToPickFragment(){
		return mToPickFragment;
	}
	
	/**
	 * Order shown on the picked page and used by most actions and requests. The first order loaded
	 * becomes selected, and after a submit or send-back the first remaining order takes its place.
	 */
	private Order mSelectedOrder;
	private PickingSystemToPickFragment mToPickFragment;
	private PickingSystemPickedFragment mPickedFragment;
	private PickingSystemSummaryFragment mSummaryFragment;
	
	private ViewPager mViewPager;
	private PSPagerAdapter mAdapter;
	
	private ActionBar mActionBar;
	/**
	 * Kept from onCreateOptionsMenu so showHideStockManagementMenuItem can find the stock
	 * management item later; null until the menu has been created, in which case that method does
	 * nothing.
	 */
	private Menu mMenu;
	/**
	 * Carries the user id and the installation id; every request model built here starts from it.
	 */
	private BaseRequestDataModel mBaseRequestDataModel;
	
	/**
	 * 0 for picking, 1 for sales order transfer; chosen in onCreate from the intent's mode label
	 * and used to choose the tab labels.
	 */
	private int mMode;
	private ArrayList<Order> mOrderList;
	/**
	 * Queue of order numbers still to load. loadRemoteOrder reads only its head and
	 * LoadOrderResponseListener removes that head before loading the next, so orders arrive one
	 * after another.
	 */
	private ArrayList<String> mLoadOrderNumberList;
	/**
	 * Unchanging copy of the requested numbers; refreshOrders and AddItemResponseListener refill
	 * the queue from it, since loading empties the queue.
	 */
	private ArrayList<String> mOriginalLoadOrderNumberList;
	
	private BatchTrackingFragment mBatchTrackerFragment;
	private SerialTrackingFragment mSerialTrackerFragment;
	/**
	 * True when the batch or serial dialog was opened from a manual pick, so its completion builds
	 * a PickClassManualMode; false when opened from a scan, giving a PickClassScanMode.
	 */
	private boolean mBatchTrackingManualMode;
	private boolean mSerialTrackingManualMode;

	/**
	 * Activity-wide bin list manager passed into every Order built from a load reply;
	 * refreshOrders clears it before the orders are loaded again.
	 */
	private transient MultiBinListManager mMultiBinListManager;
	
	/**
	 * Order item ids whose low stock warning has been answered with Yes in this activity; created
	 * on first use by the two accessors that read and write it.
	 */
	private ArrayList<Integer> maStockLevelShownWarnings;

	
	
	/**
	 * Screen-dim wake lock taken in onCreate and released when pausing, when the stop request
	 * succeeds, or in onDestroy if still held.
	 */
	private PowerManager.WakeLock wl;

	/**
	 * Options menu item ids; onCreateOptionsMenu adds items under them and onOptionsItemSelected
	 * switches on them.
	 */
	private final int
	
	iMENU_ORDER_NARATIVE 				= 100001,
	iMENU_RESET_ALL_LINES				= 100002,
	iMENU_PAUSE_PICKING 				= 101010,
	iMENU_CANCEL_PICKING 				= 202020,
	iMENU_NOTIFY_OFFICE 				= 300001,
	iMENU_SEND_ORDER_BACK_TO_OFFICE		= 303030,
	
	iMENU_PICK_ALL						= 404040,
	iMENU_STOCK_MANAGEMENT				= 505050
	;
	
	/**
	 * Request codes for startActivityForResult. onActivityResult and most of the start calls write
	 * these numbers as literals, so a changed constant must be changed there too.
	 */
	private final int SUBSTITUTE_ITEM_ACTIVITY 				= 99;
	private final int MULTIBIN_SUBSTITUTE_ITEM_ACTIVITY 	= 98;
	private final int WORKS_ORDER_ACTIVITY					= 97;
	private final int MULTIBIN_ADD_ITEM_ACTIVITY            = 96;
	private final int ADD_ITEM_ACTIVITY                     = 95;
	private final int ADD_PACKAGING_RESULT  				= 112;
	private final int STOCK_MANAGEMENT_ACTIVITY				= 115;
	
	
	/**
	 * Boxes sent with add-container requests, keyed by a getUniqueInt value;
	 * AddContainerResponseListener finds the box again by the key echoed in the reply and removes
	 * the entry once the container is built.
	 */
	private HashMap<Integer, PackingBox> maNewBoxes;
	
	private boolean mRegisterScanner = false;
	
	/**
	 * Submit counts saved by preSubmit, so the works order confirmation and the print callback can
	 * finish the submit later; null until preSubmit has run.
	 */
	private PickingSubmitInfo psi=null; 
	
	private boolean scanFlag = false;//set while a scan is being handled so further scans are ignored
	private boolean scanWebServiceFlag = false;//set while a scanned item is being sent to the server
	/**
	 * Box selection dialog, created on first use by showSelectContainerDialog and reused
	 * afterwards; DownloadPackingBoxResponseListener refills its adapter.
	 */
	private BlendedPickingSelectBoxDialog mSelectBoxDialog;
	
	/**
	 * Settings singleton that supplies the location id and the decimal format used when comparing
	 * quantities.
	 */
	private ApplicationSettings as;
	
	/**
	 * Sent unchanged inside the submit request built by doSubmit.
	 */
	public ArrayList<DrumBatchSummary> maJPBarcodeList;
	public DrumBatchSummary mDrum;
	
	/**
	 * Containers of a blended pick. Each order load replaces the list, the add-container reply
	 * appends to it and the remove-container reply takes one out; the selected one is addressed by
	 * miSelectedContainerIndex.
	 */
	private ArrayList<PackingBoxContainer> mContainers;
	/**
	 * -1 means no container is selected, as after one is removed.
	 * Set to -1 when the selected container is closed.
	 */
	private int miSelectedContainerIndex;
	
	/**
	 * While true, a scan is stored as asset tag text instead of being matched to a line.
	 */
	private boolean mIsAssetTagDialogOpen;
	private String mAssetTagString;
	/**
	 * Serial number recorded with any asset tag added by showAssetTagDialog.
	 */
	public String mSerialNumber;
	
	/**
	 * To-pick list position saved before a works order is opened, so the load listener can
	 * reselect it after the orders reload; -1 when there is nothing to restore.
	 */
	private int mSelectedListPositionForOrderReload;
	
	/**
	 * Non-empty while a replenish stock transfer launched from here is running; onResume uses it
	 * to reload the orders once.
	 */
	private String mReplenishStockcode;
	
	/**
	 * Services received by ServicesRequestResponseListener; the same list object is handed out by
	 * getServiceList.
	 */
	private ArrayList<ScanPackService> mServices;

    /**
     * Runs before onCreate, so only fields that need neither a context nor the intent are set
     * here.
     */
    public PickingSystemPickingActivity() {

		as = ApplicationSettings.Instance();

		
    	maJPBarcodeList = new ArrayList<DrumBatchSummary>();   	
    	mDrum = null;
    	
		
    	//Courier Packing
    	mContainers = new ArrayList<>();
    	// No container is selected until a load reply or an add-container reply selects one.
    	miSelectedContainerIndex = -1;
    	
    	mBlendedOrderSelected = false;
    	mBlendedResetAllLinesSelected = false;
    	
    	//Courier Packing
    	mCourierPackingDetails = new ArrayList<CourierPackingDetailsModel>();
    	
    	mIsAssetTagDialogOpen = false;
    	mAssetTagString = "";
    	mSerialNumber = "";
    	
    	mSelectedListPositionForOrderReload = -1;
    	
    	mReplenishStockcode = "";
    	
    	mServices = new ArrayList<ScanPackService>();
    	
    }
    
	
	/**
	 * Read from the intent's blendedOrder extra; when true a scan on page 0 first requires a
	 * selected container, and Reset All Lines goes through the send-back path.
	 */
	public boolean mBlendedOrderSelected;
	/**
	 * Set by Reset All Lines on a blended order and passed to RequestSendBackToOffice by
	 * doConfirmSendBackToOffice.
	 */
	public boolean mBlendedResetAllLinesSelected;
	
	
	//Courier Packing
	public ArrayList<CourierPackingDetailsModel> mCourierPackingDetails;
	



/**
 * Reads the intent, builds the request model, both web services and the three fragments, starts
 * loading the first order, then sets up the pager, tabs and wake lock. The order load is started
 * before mAdapter exists, and its listener calls mAdapter.notifyDataSetChanged when the reply is
 * handled.
 */
@Override
public void onCreate(Bundle savedInstanceState) {

	
	super.onCreate(savedInstanceState);
	
	setContentView(R.layout.main);
	

	//pick up any data passed to activity
	Bundle extras = getIntent().getExtras();
	// The launching intent must carry extras with a serialized user and a mode label; getExtras
	// returns null when there are none.
	mUser = (User)extras.getSerializable("user");
	
	mBlendedOrderSelected = extras.getBoolean("blendedOrder");

	mMode = 0; // picking module by default
	// Any label other than "Sales Order Transfer" keeps the picking mode 0.
	String label = extras.getString("mode");
	if (label.equals("Sales Order Transfer")) 
		mMode = 1;
	
    maNewBoxes = new HashMap<>();
		
	
	//if the original load order number list is not null, take a copy of it
	mLoadOrderNumberList = extras.getStringArrayList("orderNumbers");  
	
	// This copy is what refreshOrders and AddItemResponseListener refill the queue from, because
	// loading removes entries from mLoadOrderNumberList.
	mOriginalLoadOrderNumberList = new ArrayList<String>();
	
	if (mLoadOrderNumberList != null) {
		mOriginalLoadOrderNumberList.addAll(mLoadOrderNumberList);
	}
	

	
    // Installation id, sent with every request through mBaseRequestDataModel.
    String strUDID = Installation.id(getApplicationContext());

    mMultiBinListManager = new MultiBinListManager();

    mOrderList = new ArrayList<Order>();
    
    mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, strUDID);
    
    mWebService = new WebServicePicking(mUser, gson);
    
    // Second service, used for container, box and shipping service requests.
    mAeroWebService = new WebServiceAeroScanPack(mUser, gson);
    
    //Create the fragments
    mToPickFragment = new PickingSystemToPickFragment();
    mPickedFragment = new PickingSystemPickedFragment();
    mSummaryFragment = new PickingSystemSummaryFragment();
    // The summary fragment gets its parent and user set directly on it.
    mSummaryFragment.setParent(this);
    mSummaryFragment.mUser = mUser;
    
    // Starts with the head of the queue; the remaining numbers load from
    // LoadOrderResponseListener.
    loadRemoteOrder();
 
	mAdapter = new PSPagerAdapter(getSupportFragmentManager());
    
    mViewPager = (ViewPager) findViewById(R.id.pager);
    mViewPager.setAdapter(mAdapter);
    // A limit of 2 keeps all three pages created, so the fragments' adapters stay in place while
    // listeners update them from whichever page is showing.
    mViewPager.setOffscreenPageLimit(2);
    // Refreshes the page that was selected. Each case falls into the next when its fragment or
    // adapter is not ready, so selecting page 0 before its adapter exists refreshes the picked
    // page, and failing that the summary.
    mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            //When swiping between different sections, select the corresponding tab.
            //Can't just do the setCurrentItem call here, since then we would not
            //be notified when the user selects a tab and we'd get stuck in a loop.
            getActionBar().setSelectedNavigationItem(position);
            
            switch (position)
            {
	            case 0:
	            {
	            	//update the data
	    			if (mToPickFragment != null && mToPickFragment.getAdapter() != null)
	    			{
	    				showHideStockManagementMenuItem();
	    				mToPickFragment.getAdapter().notifyDataSetChanged();
	    				return;
	    			}
	            }
	            // falls through to the next page's refresh when this one is not ready
	            
	            case 1:
	            {
	            	//update the data
	    			if (mPickedFragment != null && mPickedFragment.getAdapter() != null)
	    			{
	    				showHideStockManagementMenuItem();
	    				mPickedFragment.getAdapter().notifyDataSetChanged();
	    				return;
	    			}
	            }
	            // falls through to the summary refresh when this one is not ready
	            
	            case 2:
	            {
	            	//update the data
	    			if (mSummaryFragment != null)
	    			{
	    				showHideStockManagementMenuItem();
	    				mSummaryFragment.refreshData();
	    			}
	            }
	            break;
	        }
        }
    });
    
    mActionBar = getActionBar();
    // Tabs mirror the pager: a tab selection moves the pager and a page change selects the tab of
    // the same position.
    mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    mActionBar.setDisplayShowTitleEnabled(false);
    
	ActionBar.TabListener tabListener = new ActionBar.TabListener() {

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            //Show the Fragment associated with the selected tab
        	mViewPager.setCurrentItem(tab.getPosition());	
        	
        	// Recomputed because the stock management item depends on the page now showing.
        	showHideStockManagementMenuItem(); 

        }
        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft){}
        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft){}
    };

    // Picking mode uses the configured labels for the first two tabs; transfer mode uses fixed
    // strings.
    if (mMode == 0) { 

		String customModuleLabel = ConfigSettingsManager.getInstance().getCustomModuleNamePickingToPick();	
		String customModuleLabel2 = ConfigSettingsManager.getInstance().getCustomModuleNamePickingPicked();
		
		mActionBar.addTab(mActionBar.newTab().setText(customModuleLabel).setTabListener(tabListener));
		mActionBar.addTab(mActionBar.newTab().setText(customModuleLabel2).setTabListener(tabListener));
		mActionBar.addTab(mActionBar.newTab().setText(R.string.summary).setTabListener(tabListener));
	} else {
		mActionBar.addTab(mActionBar.newTab().setText(R.string.sales_order_transfer_to_transfer).setTabListener(tabListener));
		mActionBar.addTab(mActionBar.newTab().setText(R.string.sales_order_transfer_pending).setTabListener(tabListener));
		mActionBar.addTab(mActionBar.newTab().setText(R.string.sales_order_transfer_summary).setTabListener(tabListener));
	}
    
    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    // Acquired without a timeout, so the screen stays on until one of the release points in
    // doConfirmPausePicking, StopPickResponseListener or onDestroy.
    wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
    wl.acquire();

}

    /**
     * Shows the Stock Management item only on page 0 while the to-pick list has at least one line,
     * because the menu action reads the expanded line's stock code. Pages 1 and 2 and any other
     * page hide it.
     */
    private void showHideStockManagementMenuItem()
    {
    	if (mMenu == null)
    		return;
    	
    	MenuItem anItem = mMenu.findItem(iMENU_STOCK_MANAGEMENT);
    
    	if (anItem == null)   		
    		return;
    	
    	switch (mViewPager.getCurrentItem()) 
    	{
	        case 0:
	        {
	        	if (mToPickFragment != null && mToPickFragment.getAdapter() != null)
	        	{
	        		if (mToPickFragment.getAdapter().getCount() != 0)
	        			anItem.setVisible(true);	
	        		else
	        			anItem.setVisible(false);
	        	}
	        	else
	        		anItem.setVisible(false);;

	        }
	        break;
	        
	        // Case 1 runs on into case 2; both hide the item.
	        case 1:
	        {
	    		anItem.setVisible(false);
	        }  
	        
	        case 2:
	        {
	    		anItem.setVisible(false);
	        }  
	        
	        break;
	        
	        default:
	        {
	    		anItem.setVisible(false);
	        }
	        
	    
    	}
    }

/**
 * Only the base state is saved; none of the orders or selections of this activity are written to
 * the bundle.
 */
@Override
protected void onSaveInstanceState(Bundle outState) {
	
    super.onSaveInstanceState( outState );
}


/**
 * Pick All and Notify Office appear only when their settings are on. Stock Management is always
 * added and is shown or hidden afterwards by showHideStockManagementMenuItem.
 */
@Override
public boolean onCreateOptionsMenu(Menu menu) {

	
	mMenu = menu;//first save our menu handle
	
	super.onCreateOptionsMenu(menu);
	
	//get the config settings
	ConfigSettingsManager aConfigSettingsManager = ConfigSettingsManager.getInstance();
	
	//Pick All
	if (aConfigSettingsManager.getEnablePickAll())
		menu.add(0, iMENU_PICK_ALL, 0, "Pick All");
	
	//Order narrative
	menu.add(0, iMENU_ORDER_NARATIVE, 0, "Show Order Narrative");
	
	//Reset all lines
	menu.add(0, iMENU_RESET_ALL_LINES, 0, "Reset All Lines");
			
	//pause picking
	menu.add(0,iMENU_PAUSE_PICKING,0,"Pause Pick/Check");
		
	//cancel picking
	menu.add(0,iMENU_CANCEL_PICKING,0,"Cancel Pick/Check");
	
	//notify office
	if (aConfigSettingsManager.getPickingNotifyOfficeEnabled())
		menu.add(0,iMENU_NOTIFY_OFFICE,0,"Notify Office");
		
	//send order back to office
	menu.add(0,iMENU_SEND_ORDER_BACK_TO_OFFICE,0,"Send Order Back To Office");
	
	//Stock Management
	menu.add(0, iMENU_STOCK_MANAGEMENT, 0, "Stock Management");
	
	return true;
}


/**
 * Each handled id returns true; unknown ids go to the superclass.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {

	switch (item.getItemId()) {
	
		case iMENU_PICK_ALL:
			pickAll();
			return true;
		
		case iMENU_ORDER_NARATIVE:
			showOrderNarrativesDialog(mSelectedOrder, true);//force show narrative items
			return true;
			
		// A plain order resets its lines locally and on the server; a blended order sets
		// mBlendedResetAllLinesSelected and goes through the send-back confirmation instead.
		case iMENU_RESET_ALL_LINES:
			if (mBlendedOrderSelected == false) {
			    doConfirmResetPick(true);
			} else {
        	    mBlendedResetAllLinesSelected = true;
				sendIncompleteOrderBackToOffice();
			}
			return true;
			
		case iMENU_NOTIFY_OFFICE:
			notifyOffice();	
			return true;	
			
		case iMENU_PAUSE_PICKING:
			pausePicking();
			return true;

		case iMENU_CANCEL_PICKING:
			stopPicking();
			return true;

		case iMENU_SEND_ORDER_BACK_TO_OFFICE:
			sendIncompleteOrderBackToOffice();
			return true;

		case iMENU_STOCK_MANAGEMENT:
			
			Intent i = new Intent(PickingSystemPickingActivity.this, StockManagementActivity.class);
			i.putExtra("user", mUser);
			
			// Relies on an expanded line, which is why the item is hidden when the to-pick list is
			// empty.
			String aSelectedStockcode = mToPickFragment.getAdapter().getExpanded().getItem().getBackEndId();
			
			i.putExtra("stockcode", aSelectedStockcode);		
			// The changed columns come back under request code 115 and are applied by
			// processStockManagementUpdates.
			startActivityForResult(i, STOCK_MANAGEMENT_ACTIVITY);
			return true;
		
		default:
			return super.onOptionsItemSelected(item);
	
	}

}


@Override
protected void onResume() {
    super.onResume();
  
    // Set by launchMultiBinStockTransferForReplenish; coming back from that activity clears it and
    // reloads every order from the server.
    if (mReplenishStockcode != "")
    {
    	mReplenishStockcode = "";
		refreshOrders();
    }
    
}


@Override
protected void onPause() {
    super.onPause();
}


@Override
protected void onDestroy() {
    // Release is only attempted while the lock is held, because releasing a lock no longer held
    // throws and the lock may already have been released by pausing or stopping.
    if (wl != null && wl.isHeld()) {
        wl.release();
    }
    super.onDestroy();
}


    /**
     * Handles the reply to a notify-office request. A reply that cannot be parsed, or is empty,
     * leaves the model null and is reported as a lost Wi-Fi connection; otherwise the status
     * chooses between a success text and the server's message.
     */
    public class NotifyOfficeListener implements NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int taskID, String response, Object sender) {
			
			OrderResponseDataModel aOrderResponseDataModel = null;
			
			try {
				aOrderResponseDataModel = gson.fromJson(response, OrderResponseDataModel.class);
            } 
            catch (Exception e) {
            }

			// Closes the progress dialog opened by doConfirmNotifyOffice before any alert is
			// shown.
			mProgressDialog.dismiss();

			if (aOrderResponseDataModel != null) {

				if (aOrderResponseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					showAlert("Data sent successfully to office.");							
				} else {
					showAlert(aOrderResponseDataModel.StatusMessage);
				}
	        	
			} 
			else {
	    		showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
			
		}	    	
	}
    

    /**
     * Same handling as NotifyOfficeListener, for the reply to sendCustomerAlertResponseToServer.
     */
    public class SaveCustomerAlertResponseListener implements NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int taskID, String response, Object sender) {
			
			OrderResponseDataModel aOrderResponseDataModel = null;
			
			try {
				aOrderResponseDataModel = gson.fromJson(response, OrderResponseDataModel.class);
            } 
            catch (Exception e) {
            }

			mProgressDialog.dismiss();

			if (aOrderResponseDataModel != null) {

				if (aOrderResponseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					
					showAlert("Data sent successfully to office.");							
				
				} else {
				
					showAlert(aOrderResponseDataModel.StatusMessage);
					
				}
	        	
			} 
			else {
	    		showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
			
		}	    	
	}
    
	@Override
	public WebServicePicking getWebService()
	{
		return mWebService;
	}

	private WebServicePicking mWebService;
	private WebServiceAeroScanPack mAeroWebService;
	/**
	 * Asks for free text to send to the office about the selected order; the title shows -1 when
	 * no order is selected.
	 */
	protected void notifyOffice() {

		int orderRef = -1;
		if (mSelectedOrder != null)
			orderRef = mSelectedOrder.getBackEndId();

		//Display a dialog showing option
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Notify office for order #: " + orderRef);

		// Set up the input
		final EditText input = new EditText(this);
		// Multi-line plain text input
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

		builder.setView(input);
		
		builder.setPositiveButton("Send", 
			new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) {
					String aNotifactionText = input.getText().toString();
					// Under 3 characters only an alert is shown and nothing is sent; the dialog
					// closes either way, as alert dialog buttons dismiss it.
					if (aNotifactionText.length() < 3) {
						showAlert("Please enter at least 3 characters.");
					} else {				
						doConfirmNotifyOffice(aNotifactionText);
					}
				}
			}
	    );

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 
			  public void onClick(DialogInterface dialog, int which) {
			    dialog.cancel();
			  }
			}
		);
		
		builder.show();		

	}
	
	/**
	 * Returns without sending while a progress dialog is showing, so a second tap cannot start a
	 * second request; NotifyOfficeListener closes the dialog. A fresh WebServicePicking is used
	 * for the request instead of mWebService.
	 */
	protected void doConfirmNotifyOffice(String aNotificationText) {

		//Show dialog
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				return;
			}
		}
		
		mProgressDialog = ProgressDialog.show(this, "Please wait...",
				"Send data to office ...", true);
		
		WebServicePicking aWebService = new WebServicePicking(mUser, gson);
		
		aWebService.RequestNotifyOffice(this.mSelectedOrder.getBackEndId(), aNotificationText, new NotifyOfficeListener());		
		
	}
	
	/**
	 * Sends the customer's alert message and the response recorded for it against the selected
	 * order, with the same progress dialog guard as doConfirmNotifyOffice.
	 */
	public void sendCustomerAlertResponseToServer(Customer aCustomer) {

		//Show dialog
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				
				return;
			}
		}
		
		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Send data to office ...", true);
		
		WebServicePicking aWebService = new WebServicePicking(mUser, gson);
		
		aWebService.RequestSaveCustomerAlertResponse(mSelectedOrder.getBackEndId(), aCustomer.AlertMessage, aCustomer.AlertResponse, new SaveCustomerAlertResponseListener());		
		
	}
	
	public int getModuleMode() {
		return mMode;
	}
	
	/**
	 * True only while the pager shows page 2, the summary.
	 */
	public boolean isSummaryTabShown() {
		if (mViewPager != null) {
			return (mViewPager.getCurrentItem() == 2);
		}
		return false;
	}



    /**
     * Asks for confirmation first; a yes hands off to the inherited doSendBackToOfficeWithReason.
     */
    protected void sendIncompleteOrderBackToOffice() {
        // present a dialog
        new AlertDialog.Builder(this)
                .setTitle("Warning: Order# " + mSelectedOrder.getBackEndId())
                .setMessage("Sending order# " + mSelectedOrder.getBackEndId() + " back to office will reset ALL lines for ALL locations!  Are you sure you want to send this order back to the office?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        doSendBackToOfficeWithReason();
                    }
                }).create().show();
    }

    /**
     * Routes one scan by page and by which dialog is open. On page 0 a blended order without a
     * selected container opens the container dialog; an open batch or serial dialog receives the
     * code; an open asset tag dialog stores it; an open confirm dialog only beeps; otherwise the
     * code is matched to a to-pick line and tryScanPickItem starts a pick. On page 1, with
     * per-roll batch codes, the scan selects a batch to cut. Returns true on every path.
     */
    @Override
    protected boolean doScannedData(char[] data) {
        // A scan arriving while scanFlag is set is ignored and still reported as handled.
        if (!this.scanFlag) {
            this.scanFlag = true;


            if (this.mViewPager != null) {
                if (this.mViewPager.getCurrentItem() == 0) {

                    //check if blended and a container is required then open select container dialog for scan
                    if (this.mBlendedOrderSelected && this.getSelectedContainer() == null) {
                        // The flag is cleared before returning because no pick was started, so the
                        // next scan after choosing a container is taken.
                        this.showSelectContainerDialog(false);
                        this.scanFlag = false;
                        return true;
                    }

                    if (this.mBatchTrackerFragment != null && this.mBatchTrackerFragment.getDialog() != null && this.mBatchTrackerFragment.getDialog().isShowing()) {
                        // Batch tracking dialog is present

                        if (data != null && data.length > 0) {
                            String s = "";
                            // With 2D barcodes on, the configured GS1 formatter pulls the batch
                            // code out of the whole scan; otherwise the raw text minus line feeds
                            // is used.
                            if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
                                BarcodeGS1Formatter helper = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
                                helper.setBarcode(new String(data));
                                s = helper.getBatchCode();
                            } else
                                s = CommonUtils.stripLineFeeds(new String(data));

                            // A null batch code from the formatter leaves the dialog unchanged.
                            if (s != null)
                                this.mBatchTrackerFragment.setBatchNumber(s);
                        }
                    } else {
                        if (this.mSerialTrackerFragment != null && this.mSerialTrackerFragment.getDialog() != null && this.mSerialTrackerFragment.getDialog().isShowing()) {
                            // Serial tracking dialog is present

                            if (data != null && data.length > 0) {
                                // if 2d processing enabled find the serial data in the collect scan
                                String s;
                                // Same choice as for batches, with the formatter giving the serial
                                // number.
                                if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
                                    BarcodeGS1Formatter helper = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
                                    helper.setBarcode(new String(data));
                                    s = helper.getSerialNo();
                                } else
                                    s = CommonUtils.stripLineFeeds(new String(data));

                                if (s != null)
                                    this.mSerialTrackerFragment.setSerialNumber(s);
                            }
                        }

                        // While the asset tag dialog is open the raw scan text is kept as the tag.
                        if (this.mIsAssetTagDialogOpen) {
                            this.mAssetTagString = new String(data);
                        } else if (this.confirmFragment != null && this.confirmFragment.getDialog() != null && this.confirmFragment.getDialog().isShowing()) {
                            // Confirm dialog is present, so play attention sound
                            CommonUtils.getInstance().playSound(this.getApplicationContext(), SoundEnum.ATTENTION);
                        } else {
                            if (data != null && data.length > 0) {
                                if (this.mToPickFragment != null && this.mToPickFragment.getAdapter() != null) {
                                    OrderItem item = null;
                                    // With 2D barcodes the product part of the scan finds the
                                    // line, and the serial and batch parts travel with the pick.
                                    if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
                                        // if 2d processing enabled find the barcode & serial data in the collect scan
                                        BarcodeGS1Formatter helper = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
                                        helper.setBarcode(new String(data));

                                        // find item using fnc1 barcode
                                        String s = helper.getProductInfoFromBarcode();
                                        // A formatter that finds no product information gives
                                        // null, and the scan then counts as unmatched.
                                        if (s != null)
                                            item = this.mToPickFragment.getAdapter().findItemByBarcode(s.toCharArray());

                                        if (item != null) {
                                            // add item using serial number retrieved from 2d barcode
                                            String serialNumber = helper.getSerialNo();
                                            String batchNumber = helper.getBatchCode();
                                            // Guards against a second pick request while one is in
                                            // flight; such a scan is dropped without a sound.
                                            if (!this.scanWebServiceFlag) {
                                                this.scanWebServiceFlag = true;
                                                // tryScanPickItem passes its second and third
                                                // arguments on to doPreviewScanPick, which uses them
                                                // as serial number and batch code.
                                                tryScanPickItem(item, serialNumber, batchNumber, new String(data));
                                            }
                                        } else {
                                            // No to-pick line matches the scan.
                                            CommonUtils.getInstance().playSound(this.getApplicationContext(), SoundEnum.PICK_ERROR);
                                        }
                                    } else {
                                        // if 2d processing disabled just find item based on raw barcode scanned
                                        if (ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled()) {
                                            item = this.mToPickFragment.getAdapter().findItemByBatchcode(data, this.mSelectedOrder);
                                        } else {
                                            item = this.mToPickFragment.getAdapter().findItemByBarcode(data);
                                        }

                                        if (item != null) {
                                            if (!this.scanWebServiceFlag) {
                                                this.scanWebServiceFlag = true;
                                                // Plain barcodes carry no serial or batch, so the
                                                // tracking dialogs supply them later if the item
                                                // needs them.
                                                tryScanPickItem(item, null, null, new String(data));
                                            }
                                        } else {
                                            CommonUtils.getInstance().playSound(this.getApplicationContext(), SoundEnum.PICK_ERROR);
                                        }
                                    }
                                }
                            }
                        }
                    }

                } else if (this.mViewPager.getCurrentItem() == 1) {

                    // On the picked page a scan only matters with per-roll batch codes, where it
                    // selects the scanned batch for cutting.
                    if (ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled()) {
                        if (data != null && data.length > 0) {

                            String searchBatchCode = CommonUtils.stripLineFeeds(new String(data));

                            mPickedFragment.selectBatchForCuttingFromScan(searchBatchCode);

                        }
                    }


                }
            }
        }

        // When a pick request was started, scanWebServiceFlag stays set and scanFlag with it until
        // the pick's listener or a later dialog clears them. Early returns in the pick path run
        // before this line and only clear scanWebServiceFlag, relying on this check to clear
        // scanFlag.
        if (!this.scanWebServiceFlag) {
            this.scanFlag = false;
        }

        return true;
    }

    /**
     * Sends a load request for the head of the queue only; LoadOrderResponseListener removes the
     * head and calls back here until the queue is empty. Does nothing on an empty queue.
     */
    private void loadRemoteOrder() {
        if (mLoadOrderNumberList.size() == 0) {
            return;
        }

        hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();

        BasicHttpContext localContext = new BasicHttpContext();

        int remoteOrderNumber = -1;
        try {
            // A head that is not an integer leaves remoteOrderNumber at -1, and then no request is
            // sent.
            remoteOrderNumber = Integer.parseInt(mLoadOrderNumberList.get(0));
        } catch (Exception ignored) {
        }

        if (remoteOrderNumber > -1) {
            // The order number, the handset's location and a null last field make up the request
            // to RequestOrderForPickingOverride.
            OrderRequestDataModel params = new OrderRequestDataModel(mBaseRequestDataModel, remoteOrderNumber, ApplicationSettings.Instance().getLocationId(this), null);
            String method = "RequestOrderForPickingOverride/";
            String requestAddress = ApplicationSettings.Instance().getServerString() + method;

            LoadOrderResponseListener responseParser = new LoadOrderResponseListener();
            NetworkComm httpComm = new NetworkComm(hc, localContext, responseParser, 0, gson.toJson(params), requestAddress, "");
            httpComm.startInBackgroundWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
        }
    }

    /**
     * Returns null when no loaded order has the id; getOrderFromBackEndId does the same search.
     */
    public Order getOrder(int backEndId) {
        for (Order order : mOrderList) {
            if (order.getBackEndId() == backEndId) {
                return order;
            }
        }
        return null;
    }

    /**
     * Builds the narrative from the customer's notes and then the order's notes, with a blank line
     * between; either part is left out when empty. With nothing to show, validateDataExists
     * decides between an alert, as when opened from the menu, and silence, as after an order load.
     */
    public void showOrderNarrativesDialog(Order order, boolean validateDataExists) {
        //retrieve notes from order
        String narrativeMsg = "";
        if (order != null) {
            if (order.getCustomer() != null && order.getCustomer().getNotes() != null && order.getCustomer().getNotes().length() > 0) {
                narrativeMsg = "Customer Notes:\n\n" + order.getCustomer().getNotes();
            }

            if (order.getNotes() != null && order.getNotes().length() > 0) {
                if (narrativeMsg.length() > 0)
                    narrativeMsg += "\n\n";
                narrativeMsg += "Order Notes:\n\n" + order.getNotes();
            }
        }

        //show dialog if notes exist.
        if (narrativeMsg.length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(narrativeMsg)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //do nothing useful
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } else if (validateDataExists) {
            showAlert("No narative found for this order.");
        }
    }

    @Override
    public void doConfirmSendBackToOffice(String msg) {
        // The progress dialog doubles as a guard: a second confirmation while one request is
        // running returns without sending.
        if (!(this.mProgressDialog != null && this.mProgressDialog.isShowing()))
            this.mProgressDialog = ProgressDialog.show(this, "Please wait...", "Checking order details ...", true);
        else
            return;

        WebServicePicking wsPick = new WebServicePicking(mUser, gson);
        // mBlendedResetAllLinesSelected travels with the request, so a blended Reset All Lines and
        // a plain send-back share this path.
        wsPick.RequestSendBackToOffice(mSelectedOrder.getBackEndId(), msg, mBlendedResetAllLinesSelected, new SendBackToOfficeListener());
    }


    /**
     * Opens a confirm dialog; the pause itself happens in doConfirmPausePicking.
     */
    protected void pausePicking() {
        ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.newInstance(BaseFragmentActivity.DialogEnum.CONFIRM_PAUSE_PICKING, "Are you sure you want to pause picking or checking this order?  You will still own the order and can resume it later.");
        confirmDialogFragment.show(getSupportFragmentManager(), "dialog");

    }

    /**
     * Opens a confirm dialog; the ownership release runs in doConfirmStopPicking.
     */
    protected void stopPicking() {
        ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.newInstance(BaseFragmentActivity.DialogEnum.CONFIRM_STOP_PICKING, "Are you sure you want to stop picking or checking this order?  You will no longer own this order.");
        confirmDialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Leaves the activity without any request, so nothing changes on the server. Also used by the
     * load listener on errors and by the submit listeners once no order remains.
     */
    @Override
    protected void doConfirmPausePicking() {
        if (this.wl != null)
            this.wl.release();

        this.finish();
    }

    /**
     * Sends RequestStopPickOrder for the selected order; StopPickResponseListener releases the
     * wake lock and finishes only when the server reports success.
     */
    @Override
    public void doConfirmStopPicking() {
        if (!(this.mProgressDialog != null && this.mProgressDialog.isShowing()))
            this.mProgressDialog = ProgressDialog.show(this, "Please wait...", "Removing ownership of order ...", true);
        else
            return;

        // Release ownership of the order
        this.hc = ((ScannerSettingsApplication) this.getApplicationContext()).getAppData().getHTTPClient();

        BasicHttpContext localContext = new BasicHttpContext();

        OrderRequestDataModel params = new OrderRequestDataModel(this.mBaseRequestDataModel, this.mSelectedOrder.getBackEndId(), ApplicationSettings.Instance().getLocationId(this), null);

        String method = "RequestStopPickOrder/";
        String requestAddress = ApplicationSettings.Instance().getServerString() + method;

        StopPickResponseListener responseParser = new StopPickResponseListener();
        String json = gson.toJson(params);

        NetworkComm httpComm = new NetworkComm(this.hc, localContext, responseParser, 0, json, requestAddress, "");
        httpComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }

    /**
     * Overwrites be_json.txt at the root of external storage with data; an I/O failure is shown as
     * an alert.
     */
    private void writeToFile(String data) {
        try {
            File phoneFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "be_json.txt");
            FileOutputStream fOut = new FileOutputStream(phoneFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.write(data);
            myOutWriter.close();
        } catch (IOException ioe) {
            this.showAlert("File write failed: " + ioe.toString());
        }
    }

    /**
     * Dispatches on literal request codes that match the constants: 112 packaging, 97 works order,
     * 98 multibin substitute, 99 substitute, 95 add item and 115 stock management.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 112) {
            // Replaces the courier packing details that doSubmit sends.
            this.mCourierPackingDetails = (ArrayList<CourierPackingDetailsModel>) data.getSerializableExtra("courierPackingList");
        } else if (requestCode == 97) {

            if (resultCode == RESULT_OK) {
                WorksOrder.WorksOrderCompleteStatusEnum status = (WorksOrder.WorksOrderCompleteStatusEnum) data.getSerializableExtra("status");

                //get the original wo from view so we can modify it
                WorkOrderSummary wo = mSelectedOrder.getWorksOrderFromNumber(this.mWorksOrderNumber);
                wo.OrdStatus = WorksOrder.WorksOrderStatusEnum.COMPLETED.getCode();

                if (status == WorksOrder.WorksOrderCompleteStatusEnum.PICKED) {
                    // link the works order batch to the expanded item
                    OrderItem item = mToPickFragment.getAdapter().getExpanded();
                    double qtyToAllocate = (item.getToPickQty() < wo.ProdQty) ? item.getToPickQty() : wo.ProdQty;
                    // Makes the works order's batch the line's last allocated batch, which
                    // doPreviewManualPick and doPreviewScanPick pick from next.
                    item.setLastAllocatedBatchNumber(this.getMultibinManager(), wo.BatchCode);

                    // Reloads every order; the load listener then restores the list position saved
                    // by loadWorksOrder.
                    refreshOrders();
                }
            }
        } else if (requestCode == 98) {
            if (resultCode == RESULT_OK) {
                // The multibin substitute activity returns the substitution, a new order line and
                // the serials, batches and bins that belong to it.
                this.mCurrentSubstitute = (PickingSubstitution) data.getSerializableExtra("substitute");
                OrderItem substituteOrderItem = (OrderItem) data.getSerializableExtra("suborderitem");
                //update the substitutions for item repliancations
                @SuppressWarnings("unchecked")
                ArrayList<StockSerialNumber> serials = (ArrayList<StockSerialNumber>) data.getSerializableExtra("subserials");
                @SuppressWarnings("unchecked")
                ArrayList<StockBatchNumber> batchcodes = (ArrayList<StockBatchNumber>) data.getSerializableExtra("subbatchcodes");
                @SuppressWarnings("unchecked")
                ArrayList<PutawayStockLocBinInfo> multiBinJson = (ArrayList<PutawayStockLocBinInfo>) data.getSerializableExtra("submultibin");

                // The substitute line takes the expanded line's place in the to-pick list and is
                // expanded; the original goes onto the summary's substitute list and keeps a link
                // to the new line, which resetItem later reads to remove the substitute again.
                OrderItem currentlySelectedItem = mToPickFragment.getAdapter().getExpanded();
                currentlySelectedItem.setSubstitutedOrderItemId(substituteOrderItem.getOrderItemId());
                currentlySelectedItem.setSubstituteOrderItem(substituteOrderItem);
                mToPickFragment.removeItem(currentlySelectedItem);
                mToPickFragment.addItem(substituteOrderItem);
                mToPickFragment.getAdapter().setExpanded(this.mToPickFragment.getAdapter().getItemPos(substituteOrderItem), false);
                mSummaryFragment.addSubstituteItem(currentlySelectedItem);
                // The substitute's serials, batches and bins are merged into the order so the new
                // line can be picked like any other.
                mSelectedOrder.addOrderItem(substituteOrderItem);
                mSelectedOrder.addSubstituteExtraData(serials, batchcodes, multiBinJson);
            }
        } else if (requestCode == 99) {
            if (resultCode == RESULT_OK) {

                // The substitute is only sent to the server here; the lists change in
                // SubstituteItemResponseListener when the reply succeeds.
                double substituteQuantity = data.getDoubleExtra("substituteQty", 0);
                Item substituteItem = (Item) data.getSerializableExtra("substituteItem");

                OrderItem originalItem = this.mToPickFragment.getAdapter().getExpanded();
                SubstituteItemRequestDataModel params = new SubstituteItemRequestDataModel(this.mBaseRequestDataModel, originalItem.getOrderItemId(), substituteItem.getBackEndId(), substituteQuantity, ApplicationSettings.Instance().getLocationId(this));
                String method = "RequestSubstituteItem/";
                String requestAddress = ApplicationSettings.Instance().getServerString() + method;
                // Returns without sending while another request shows its progress dialog.
                if (!(mProgressDialog != null && mProgressDialog.isShowing())) {
                    mProgressDialog = ProgressDialog.show(this, "Please wait...", "Submitting substitute data ...", true);
                } else
                    return;

                hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
                BasicHttpContext localContext = new BasicHttpContext();
                SubstituteItemResponseListener responseParser = new SubstituteItemResponseListener(originalItem, substituteItem, substituteQuantity);
                NetworkComm httpComm = new NetworkComm(hc, localContext, responseParser, 0, gson.toJson(params), requestAddress, "");
                httpComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
            }
        } else if (requestCode == 95) {
            if (resultCode == RESULT_OK) {

                // SubstituteActivity serves both substitution and adding, so the added item and
                // quantity arrive under the substitute extra names.
                double addQuantity = data.getDoubleExtra("substituteQty", 0);
                Item addItem = (Item) data.getSerializableExtra("substituteItem");

                // Adds the item to the selected order on the server; AddItemResponseListener
                // reloads every order on success.
                AddItemRequestDataModel params = new AddItemRequestDataModel(this.mBaseRequestDataModel, this.mSelectedOrder.getBackEndId(), addItem.getBackEndId(), addQuantity, ApplicationSettings.Instance().getLocationId(this));
                String method = "RequestAddItemToSalesOrder/";
                String requestAddress = ApplicationSettings.Instance().getServerString() + method;
                if (!(mProgressDialog != null && mProgressDialog.isShowing())) {
                    mProgressDialog = ProgressDialog.show(this, "Please wait...", "Submitting data ...", true);
                } else
                    return;

                hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
                BasicHttpContext localContext = new BasicHttpContext();
                AddItemResponseListener responseParser = new AddItemResponseListener(addItem, addQuantity);
                NetworkComm httpComm = new NetworkComm(hc, localContext, responseParser, 0, gson.toJson(params), requestAddress, "");
                httpComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
            }
        } else if (requestCode == 115) {
            if (resultCode == RESULT_OK) {
                @SuppressWarnings("unchecked")
                ArrayList<StockManagementUpdateDataModel> updates = (ArrayList<StockManagementUpdateDataModel>) data.getSerializableExtra("ColumnDataList");
                // No change list in the result means nothing to apply.
                if (updates != null)
                    processStockManagementUpdates(updates);
            }
        }
    }

    /**
     * Copies changed barcode and barcode quantity columns into the expanded line's item, matching
     * column names after upper-casing them; unrecognised columns are skipped. Quantity values are
     * parsed as doubles, so a non-numeric value throws NumberFormatException. The orders are
     * reloaded afterwards.
     */
    private void processStockManagementUpdates(ArrayList<StockManagementUpdateDataModel> updates) {
        // apply the updates to the in memory datamodel
        Item item = mToPickFragment.getAdapter().getExpanded().getItem();
        for (StockManagementUpdateDataModel update : updates) {
            if ("BARCODE1".equals(update.ColumnName.toUpperCase()))
                item.Barcode1 = update.NewDataValue;
            else if ("X_VERDANT_BARCODE1_QTY".equals(update.ColumnName.toUpperCase()))
                item.Barcode1Qty = Double.parseDouble(update.NewDataValue);
            else if ("BARCODE2".equals(update.ColumnName.toUpperCase()))
                item.Barcode2 = update.NewDataValue;
            else if ("X_VERDANT_BARCODE2_QTY".equals(update.ColumnName.toUpperCase()))
                item.Barcode2Qty = Double.parseDouble(update.NewDataValue);
            else if ("BARCODE3".equals(update.ColumnName.toUpperCase()))
                item.Barcode3 = update.NewDataValue;
            else if ("X_VERDANT_BARCODE3_QTY".equals(update.ColumnName.toUpperCase()))
                item.Barcode3Qty = Double.parseDouble(update.NewDataValue);
            else if ("X_VERDANT_BARCODE4".equals(update.ColumnName.toUpperCase()))
                item.Barcode4 = update.NewDataValue;
            else if ("X_VERDANT_BARCODE4_QTY".equals(update.ColumnName.toUpperCase()))
                item.Barcode4Qty = Double.parseDouble(update.NewDataValue);
            else if ("X_VERDANT_BARCODE5".equals(update.ColumnName.toUpperCase()))
                item.Barcode5 = update.NewDataValue;
            else if ("X_VERDANT_BARCODE5_QTY".equals(update.ColumnName.toUpperCase()))
                item.Barcode5Qty = Double.parseDouble(update.NewDataValue);
            else if ("X_VERDANT_BARCODE6".equals(update.ColumnName.toUpperCase()))
                item.Barcode6 = update.NewDataValue;
            else if ("X_VERDANT_BARCODE6_QTY".equals(update.ColumnName.toUpperCase()))
                item.Barcode6Qty = Double.parseDouble(update.NewDataValue);
            else if ("X_VERDANT_BARCODE7".equals(update.ColumnName.toUpperCase()))
                item.Barcode7 = update.NewDataValue;
            else if ("X_VERDANT_BARCODE7_QTY".equals(update.ColumnName.toUpperCase()))
                item.Barcode7Qty = Double.parseDouble(update.NewDataValue);
        }

        //reload the orders
        this.refreshOrders();
    }

	/**
	 * Listener for fire-and-forget requests: the reply is not parsed and only the open request
	 * count is lowered.
	 */
	public class GenericResponseListener implements NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int requestCode, String result,
								   Object requestTag)
		{
			httpRequestsOpen--;
		}
	}

	/**
	 * Starts the stock transfer activity in replenish mode for stockcode and bincode without
	 * waiting for a result; the stored stock code makes onResume reload the orders when the user
	 * comes back.
	 */
	public void launchMultiBinStockTransferForReplenish(String stockcode, String bincode) {
		Intent intent = new Intent(this, NewMultibinStockTransferActivity.class);
		intent.putExtra("user", mUser);
		intent.putExtra("title", getTitle());
		intent.putExtra("Replenish", true);
		intent.putExtra("ReplenishStockcode", stockcode);
		intent.putExtra("ReplenishBincode", bincode);
		mReplenishStockcode = stockcode;
		startActivity(intent);
	}

	/**
	 * Empties the orders, the bin list and every adapter, refills the load queue from the original
	 * numbers and loads again. The first order reloaded becomes selected because the load listener
	 * selects an order while mOrderList holds one entry.
	 */
	public void refreshOrders() {
		mOrderList.clear();
		mMultiBinListManager.clearList();

		if (mToPickFragment != null && mToPickFragment.getAdapter() != null) {
			mToPickFragment.getAdapter().clear();
			mToPickFragment.getAdapter().notifyDataSetChanged();
		}

		if (mPickedFragment != null)
			mPickedFragment.updateAdapter();

		if (mSummaryFragment != null && mSummaryFragment.getOutOfStockAdapter() != null) {
			mSummaryFragment.getOutOfStockAdapter().clear();
			mSummaryFragment.getOutOfStockAdapter().notifyDataSetChanged();
		}

		if (mSummaryFragment != null && mSummaryFragment.getSubstituteAdapter() != null) {
			mSummaryFragment.getSubstituteAdapter().clear();
			mSummaryFragment.getSubstituteAdapter().notifyDataSetChanged();
		}

		// Reload the orders that were originally requested
		mLoadOrderNumberList.clear();
		// The queue is emptied first, so it ends up holding exactly the original numbers.
		mLoadOrderNumberList.addAll(mOriginalLoadOrderNumberList);
		loadRemoteOrder();
	}

	/**
	 * Prepares a manual pick of the expanded line. Under multibin a line needs a selected bin
	 * unless LookupStatus is set. Serial-tracked-out items pick one at a time: with multiple
	 * serial scanning the serial dialog opens at once, otherwise a picker from 0 to 1. Other items
	 * offer 0 up to the manual quantity, capped under multibin by a non-zero bin quantity.
	 * Example: 10 to pick and 4 in the bin give a picker to 4; a bin quantity of 0 leaves 10.
	 */
	protected void manualPickItem(OrderItem item) {
		Item resultItem = item.getItem();
		if (ConfigSettingsManager.getInstance().getEnableMultibin()
				&& item.getSelectedMultiBin() == null && !item.LookupStatus) {
			showAlert("This item cannot be picked as it is not assigned to any bin");
			return;
		}
		if (resultItem != null && resultItem.isSerialTrackOut()) {
			if (ConfigSettingsManager.getInstance()
					.multipleSerialNumberScanningEnabled()) {
				// -1 is passed as the amount, which the serial path does not use.
				doPreviewManualPick(-1.0);
			} else {
				showNumberPickerDialog(0, 1);
			}
			return;
		}

		double qty = item.getToManualPickQty();
		if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
			double manualQty = mSelectedOrder.getMultiBinListManager()
					.getBatchOrStockQuantity(item).doubleValue();
			if (manualQty != 0 && manualQty < qty)
				qty = manualQty;
		}
		// With per-roll batch codes the picker step runs even when nothing remains, since
		// showNumberPickerDialog sends those batch lines to the batch path.
		if (qty > 0
				|| ConfigSettingsManager.getInstance()
						.getReceiptingAutoGenerateBatchcodePerRollEnabled()) {
			showNumberPickerDialog(0, qty);
		}
	}

	/**
	 * Under multibin the user confirms with a reminder to return the stock to its bins; otherwise
	 * the line resets at once.
	 */
	protected void unPickItem(OrderItem item) {
		mPickItemToReset = item;
		if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
			ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_RESET_PICK,
					"You must return the items to their original bin(s)").show(
					getSupportFragmentManager(), "dialog");
		} else {
			doConfirmResetPick(false);
		}
	}

	/**
	 * Opens the damaged stock dialog with the line's code, description, picked quantity and the
	 * configured reasons; the answer arrives in OnDamagedStockComplete.
	 */
	protected void reportDamagedStock(OrderItem item) {
        mPickItemToReset = item;

        DamagedStockDialog dialog = new DamagedStockDialog();

        dialog.setParams(this, this, item.getStockCode(), item.getDescription(),
                item.getPickedQty(), getAppData().getDamagedStockReasons());

        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Removes the damaged quantity from the order's bin list, from the line and, through
     * removeDamagedStock, on the server. Does nothing unless reportDamagedStock has set
     * mPickItemToReset.
     */
    @Override
    public void OnDamagedStockComplete(String selectedBinCode, double quantity,
                                       String reason) {
        if (mPickItemToReset == null)
            return;

        if (mSelectedOrder.getMultiBinListManager() != null) {
            mSelectedOrder.getMultiBinListManager().removeDamagedStock(
                    mPickItemToReset.getStockCode(),
                    MultibinOrderTypeEnum.SALES_ORDER,
                    mSelectedOrder.getBackEndId(), mPickItemToReset.getStockItem(), quantity);
        }

        mPickItemToReset.resetDamagedStock(quantity);

        removeDamagedStock(mPickItemToReset, quantity, reason);

        mPickedFragment.updateAdapter();
        // Order weight is recomputed because the picked quantity changed.
        updateWeightDueToPickChange();
    }

	/**
	 * Resets one line or every line of the selected order, plays the done sound, then re-sorts the
	 * to-pick list, switches to page 0 and expands its first line.
	 */
	@Override
	protected void doConfirmResetPick(boolean isResetAll) {
		if (!isResetAll) {
			// A single reset leaves mResetPickedItemCount as it is, normally 0, so its successful
			// reply reloads the orders.
			resetOneLine();
		} else {
			// Under multibin, resetting a line can remove its substitute line from the order, so
			// the loop walks a copy and skips lines already gone, taking each off the expected
			// reply count. Example: 5 lines, one a substitute removed by resetting its original,
			// give 4 resets and a count of 4, so ResetPickResponseListener reloads after the
			// fourth successful reply.
			mResetPickedItemCount = mSelectedOrder.getItems().size();
			for (OrderItem orderItem : new ArrayList<>(mSelectedOrder.getItems())) {
				if (!mSelectedOrder.getItems().contains(orderItem)) {
					mResetPickedItemCount--;
					continue;
				}
				mPickItemToReset = orderItem;
				resetOneLine();
			}
		}

		CommonUtils.getInstance().playSound(getApplicationContext(),
				SoundEnum.PICK_ALL_DONE);

		// Put the current line item in to the expanded state
		if (mToPickFragment != null && mToPickFragment.getAdapter() != null
				&& mToPickFragment.getAdapter().getItems().size() > 0) {
			mToPickFragment.getAdapter().sortOrderLines(mMultiBinListManager);
			mViewPager.setCurrentItem(0);
			mToPickFragment.getAdapter().setExpanded(0, true);
			mToPickFragment.getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Takes the line off whichever summary list its status put it on, then resets it locally and
	 * sends the reset through resetItem(OrderItem). The status checks come before
	 * mPickItemToReset.resetItem().
	 */
	private void resetOneLine() {
		if (mPickItemToReset.getStatus() == OrderItem.PickingStatus.PICKED_SUBSTITUTED)
			mSummaryFragment.removeSubstituteItem(mPickItemToReset);

		if (mPickItemToReset.getStatus() == OrderItem.PickingStatus.PICKED_AND_OUT_OF_STOCK)
			mSummaryFragment.removeOutOfStockItem(mPickItemToReset);

		mPickItemToReset.resetItem();
		resetItem(mPickItemToReset);
		updateWeightDueToPickChange();
		mPickedFragment.updateAdapter();
	}

	/**
	 * Starts putting the line out of stock. With the MOQ check on, a line partly picked below its
	 * MOQ is refused with an explanation; otherwise a confirm dialog asks either about
	 * back-ordering the rest or about the out of stock itself. Example: MOQ 6 with 4 picked is
	 * refused; 0 or 6 picked passes.
	 */
	protected void outOfStockItem(OrderItem item) {

		boolean pickingBackorderPromptEnabled = ConfigSettingsManager
				.getInstance().getPickingBackorderPromptEnabled();

		boolean pickingMOQEnabled = ConfigSettingsManager.getInstance()
				.getPickingMOQEnabled();

		mCurrentItem = item;
		
		double moq = mCurrentItem.getItem().X_BE_MOQ;
		
		double pickedQty = mCurrentItem.getPickedQty();
		
		if (pickingMOQEnabled && mCurrentItem.getItem().X_BE_MOQ > 0
				&& mCurrentItem.getPickedQty() > 0
				&& mCurrentItem.getPickedQty() < mCurrentItem.getItem().X_BE_MOQ) {

			String message = String.format(
					"The picked quantity (%s) is less than the MOQ (%s).  You must either unpick the line, or pick a minimum of %s before you can out of stock the line.",
					CommonUtils.getFormattedValue(mCurrentItem.getPickedQty()),
					CommonUtils.getFormattedValue(mCurrentItem.getItem().X_BE_MOQ),
					CommonUtils.getFormattedValue(mCurrentItem.getItem().X_BE_MOQ));

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("MOQ Not Reached").setMessage(message).setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			builder.create().show();

		} 
		else
        if (pickingBackorderPromptEnabled)
        {
			String message = "Add remaining quantity to back order for "
					+ mCurrentItem.getItem().getDescription() + "?";

			ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_BACKORDER_YES,
					message).show(getSupportFragmentManager(), "dialog");
		}
		else
		{
			String message = "Are you sure you want to out of stock the "
					+ mCurrentItem.getItem().getDescription() + "?";

			ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_OUT_OF_STOCK,
					message).show(getSupportFragmentManager(), "dialog");
		}
	}

	/**
	 * Adding items is only offered without multibin; the chosen item returns under request code
	 * 95.
	 */
	protected void addStockItem(OrderItem currentItem) {
		if (!ConfigSettingsManager.getInstance().getEnableMultibin()) {
            Intent intent = new Intent(this, SubstituteActivity.class);
            intent.putExtra("baseRequestDataModel", mBaseRequestDataModel);
            PickingSystemPickingActivity.this.startActivityForResult(intent,
                    95);
		}
	}

	/**
	 * Confirms before marking the line not delivered; doNotDeliveredPositiveClick sends the
	 * request.
	 */
	protected void notDeliveredItem(OrderItem item) {
		mCurrentItem = item;

		String message = "Are you sure you want to not deliver item "
				+ mCurrentItem.getItem().getDescription() + "?";

		ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_NOT_DELIVERED,
				message).show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Reset picked item as substitute
	 */
	protected void unSubstituteItem(OrderItem item) {
		item.resetItem();

		// -1 clears the link to the substitute line.
		item.setSubstitutedOrderItemId(-1);

		mSummaryFragment.removeSubstituteItem(item);

		resetItem(item);

		mPickedFragment.updateAdapter();
	}

	/**
	 * Undoes an out of stock: the line leaves the summary's list and is reset locally and on the
	 * server.
	 */
	protected void unOutOfStockItem(OrderItem item) {
		item.resetItem();
		mSummaryFragment.removeOutOfStockItem(item);
		resetItem(item);
		mPickedFragment.updateAdapter();
	}

	/**
	 * Returns null when no loaded order has the id.
	 */
	private Order getOrderFromBackEndId(int backEndId) {
		for (Order order : mOrderList) {
			if (order.getBackEndId() == backEndId)
				return order;
		}

		return null;
	}

	/**
	 * Takes qty of one batch out of a blended line and its order, resets the line's bins, tells
	 * the server which container the batch came from, and puts the line back in the to-pick list
	 * sorted with the first line expanded. The server's reply is not examined.
	 */
	protected void resetBlendPickedBatch(int containerId,
			OrderItem orderItem, String batchNUmber, double qty) {

		orderItem.resetBlendedBatch(batchNUmber, qty);

		// The line's order must be loaded, as the next statement uses the result without a null
		// check.
		Order order = this.getOrderFromBackEndId((orderItem
                .getExoOrderNumber()));

		order.resetBlendedBatch(orderItem.getItem().getBackEndId(), batchNUmber, qty);

		order.getMultiBinListManager().resetItem(orderItem.getItem().getBackEndId(), MultibinOrderTypeEnum.SALES_ORDER, order.getBackEndId(), orderItem.getItem());

		// Play sound that we have finished the pick/received items.
		CommonUtils.getInstance().playSound(getApplicationContext(),	SoundEnum.PICK_ALL_DONE);


		BatchResetRequestDataModel batchResetRequestDataModel = new BatchResetRequestDataModel(mBaseRequestDataModel,
				ApplicationSettings.Instance().getLocationId(this), orderItem, batchNUmber);

		batchResetRequestDataModel.BlendedResetQuantity = qty;
		batchResetRequestDataModel.BlendedResetContainerId = containerId;

		String urlString = ApplicationSettings.Instance().getServerString()
				+ "RequestResetBlendedPickItemBatchcode/";

		// Get the HTTP client
		ScannerSettingsApplication appData = (ScannerSettingsApplication) PickingSystemPickingActivity.this
				.getApplicationContext();

		hc = appData.getAppData().getHTTPClient();

		// Send request to API to reset the pick
		NetworkComm network = new NetworkComm(hc, new BasicHttpContext(),
				new GenericResponseListener(), 0,
				gson.toJson(batchResetRequestDataModel), urlString, "");
		network.startWithTimeLimit(ConfigSettingsManager.getInstance()
				.getServerResponseTimeout());

		mPickedFragment.updateAdapter();

		mToPickFragment.addItem(orderItem);

		if (mToPickFragment != null && mToPickFragment.getAdapter() != null) {
			mToPickFragment.getAdapter().sortOrderLines(mMultiBinListManager);
			mToPickFragment.getAdapter().setExpanded(0, true);
			mToPickFragment.getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * With one batch the whole line resets through resetItem. With several only that batch is
	 * removed, the order's available batches are rebuilt and RequestResetPickItemBatchcode is
	 * sent, the line returning to the to-pick list. A line with no batches is left alone.
	 */
	protected void resetBatch(OrderItem orderItem, String batchNumber) {
		// If only one batch for this item then just resetItem line
		if (orderItem.getBatchNumbers().size() == 1) {
			orderItem.resetBatch(batchNumber);
			resetItem(orderItem);
			mPickedFragment.updateAdapter();
		} else if (orderItem.getBatchNumbers().size() > 1) // If multiple batches
		// for this items
		{
			Order order = this.getOrderFromBackEndId((orderItem
                    .getExoOrderNumber()));

			// Throws when the line's order is not among the loaded orders.
			if (order == null)
				throw new RuntimeException("Order was unexpectedly null");

			orderItem.resetBatch(batchNumber);

			order.initialiseAvailableBatchNumbers();

			// Play sound that we have finished the pick/received items.
			CommonUtils.getInstance().playSound(getApplicationContext(),
					SoundEnum.PICK_ALL_DONE);

			BatchResetRequestDataModel batchResetRequestDataModel = new BatchResetRequestDataModel(
					mBaseRequestDataModel, ApplicationSettings.Instance()
							.getLocationId(this), orderItem, batchNumber);

			String urlString = ApplicationSettings.Instance()
					.getServerString() + "RequestResetPickItemBatchcode/";

			// Get the HTTP client
			ScannerSettingsApplication appData = (ScannerSettingsApplication) PickingSystemPickingActivity.this
					.getApplicationContext();

			hc = appData.getAppData().getHTTPClient();

			// Send request to API to reset the pick
			NetworkComm network = new NetworkComm(hc,
					new BasicHttpContext(), new GenericResponseListener(),
					0, gson.toJson(batchResetRequestDataModel), urlString,
					"");
			network.startWithTimeLimit(ConfigSettingsManager.getInstance()
					.getServerResponseTimeout());

			mPickedFragment.updateAdapter();

			mToPickFragment.addItem(orderItem);

			if (mToPickFragment != null && mToPickFragment.getAdapter() != null) {
				mToPickFragment.getAdapter().sortOrderLines(
						mMultiBinListManager);
				mToPickFragment.getAdapter().setExpanded(0, true);
				mToPickFragment.getAdapter().notifyDataSetChanged();
			}

		}
	}

	/**
	 * Resets the whole line, as resetBatch does for a line with a single batch.
	 */
	protected void resetSerial(OrderItem orderItem, String serialNumber) {
		orderItem.resetItem();
		resetItem(orderItem);
	}

    /**
     * Resets a line locally and sends RequestResetPickItem. The line returns to the to-pick list;
     * under multibin any substitute line is removed with its serials, batches and bins and the
     * line's bin quantities are reset; its serial numbers return to the order; its batches are
     * cleared; then a pick of 0 is sent with the bin it was picked from. ResetPickResponseListener
     * handles the reply.
     */
    protected void resetItem(OrderItem orderItem) {
		Order order = this.getOrderFromBackEndId((orderItem
                .getExoOrderNumber()));

		// Throws when the line's order is not loaded.
		if (order == null)
			throw new RuntimeException("Order was unexpectedly null");

		// Show reset item in to pick
		mToPickFragment.addItem(orderItem);

		if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
			OrderItem substituteItem = orderItem.getSubstituteOrderItem();

			// The substitute's stock code leaves the order's serials, batches and bin list before
			// the substitute line itself is removed.
			if (substituteItem != null) {
				String stockCode = substituteItem.getItem().getBackEndId();
				order.removeAvailableSerialNumbers(stockCode);
				order.removeAvailableBatchCodes(stockCode);
                order.getMultiBinListManager().removeStockcode(
						stockCode, mOrderList,
						order.getBackEndId());

				order.removeOrderItem(substituteItem);
				orderItem.setSubstituteOrderItem(null);
				// Remove substitute item from pick list.
				mToPickFragment.removeItem(substituteItem);
				mPickedFragment.updateAdapter();
			}


			order.getMultiBinListManager().resetItem(orderItem.getItem().getBackEndId(),MultibinOrderTypeEnum.SALES_ORDER , order.getBackEndId(), orderItem.getItem());
		}

		if (orderItem.getItem().isSerialTrackOut()) {
			// Out-tracked serials of the code are reset in the order, and for items also tracked
			// in, the in-tracked serials too.
			order.resetSerialNumbersForStockcodeOutTracked(orderItem.getItem().getBackEndId());
			if (orderItem.getItem().isSerialTrackIn())
				order.resetSerialNumbersForStockcodeInTracked(orderItem.getItem().getBackEndId());
		}

		// Batches are cleared before the order rebuilds its available batch list, so the returned
		// quantities count as available again.
		orderItem.resetBatchNumbers();
		order.initialiseAvailableBatchNumbers();

		orderItem.setLastAllocatedBatchNumber(getMultibinManager(), null);

		// Built before setSelectedMultiBin(null), so the request names the bin the line was picked
		// from; after clearing, getMultiBinPickInfo would fall back to the next bin. The batch is
		// already null at this point.
		PutawayStockLocBinInfo stockLocBinInfo = getMultiBinPickInfo(order,
				orderItem, 1, null, false);

		// Remove the bin from display
		orderItem.setSelectedMultiBin(null);

		// Update the display
		mPickedFragment.updateAdapter();

		// A picked quantity of 0 and an empty reason mark a reset.
		PickRequestDataModel pickRequestDataModel = new PickRequestDataModel(
                mBaseRequestDataModel, orderItem.getOrderItemId(), 0.0, null,
                null, 0.0, stockLocBinInfo, "");

		// Blended picks also send the container and the manual and scan quantities.
		pickRequestDataModel.BlendedPickingResetContainerId = orderItem.BlendedPickingResetContainerId;
		pickRequestDataModel.BlendedPickingManualQty = orderItem.getManualPickedQty();
		pickRequestDataModel.BlendedPickingScanQty = orderItem.getScanPickedQty();

		String urlString = ApplicationSettings.Instance().getServerString()
				+ "RequestResetPickItem/";

		// Get the HTTP client
		ScannerSettingsApplication appData = (ScannerSettingsApplication) this
				.getApplicationContext();

		hc = appData.getAppData().getHTTPClient();

		// Send request to API to reset the pick
		NetworkComm network = new NetworkComm(hc, new BasicHttpContext(),
				new ResetPickResponseListener(), 0,
				gson.toJson(pickRequestDataModel), urlString, "");
		network.startWithTimeLimit(ConfigSettingsManager.getInstance()
				.getServerResponseTimeout());
	}

    /**
     * Follows the same local reset as resetItem(OrderItem), then re-sorts and expands the first
     * to-pick line on page 0, and sends qtyToRemove with reason to
     * RequestPickingRemoveDamagedStock; ResetPickResponseListener handles the reply.
     */
    private void removeDamagedStock(OrderItem orderItem, double qtyToRemove, String reason) {

        final Order order = getOrderFromBackEndId(orderItem.getExoOrderNumber());

        if (order == null) throw new RuntimeException("Order was unexpectedly null");

        mToPickFragment.addItem(orderItem);

        if (ConfigSettingsManager.getInstance().getEnableMultibin()) {

            // Find corresponding substitute
            if (orderItem.getSubstituteOrderItem() != null) {

                OrderItem suborderitem = orderItem.getSubstituteOrderItem();

                String subStockCode = suborderitem.getItem().getBackEndId();

                order.removeAvailableSerialNumbers(subStockCode);
                order.removeAvailableBatchCodes(subStockCode);

                // Remove from multibin manager
                order.getMultiBinListManager().removeStockcode(subStockCode, mOrderList, order.getBackEndId());

                order.removeOrderItem(suborderitem);

                orderItem.setSubstituteOrderItem(null);

                mToPickFragment.removeItem(suborderitem);
                mPickedFragment.updateAdapter();
            }

            // Reset pick bins if needed
            order.getMultiBinListManager().resetItem(orderItem.getItem().getBackEndId(), MultibinOrderTypeEnum.SALES_ORDER, order.getBackEndId(), orderItem.getItem());
        }

        // Reset serial numbers
        if (orderItem.getItem().isSerialTrackOut()) {

            order.resetSerialNumbersForStockcodeOutTracked(orderItem.getItem().getBackEndId());

            if (orderItem.getItem().isSerialTrackIn()) {
                order.resetSerialNumbersForStockcodeInTracked(orderItem.getItem().getBackEndId());
            }

        }

        // Reset batches
        orderItem.resetBatchNumbers();
        order.initialiseAvailableBatchNumbers();
        orderItem.setLastAllocatedBatchNumber(getMultibinManager(), null);

        // Update bin
        PutawayStockLocBinInfo multiBin = getMultiBinPickInfo(order, orderItem, 1.0, null, false);
        orderItem.setSelectedMultiBin(null);

        mPickedFragment.updateAdapter();
        // Re-sort the to-pick list and expand its first line
        if (mToPickFragment != null && mToPickFragment.getAdapter() != null && mToPickFragment.getAdapter().getItems().size() > 0) {
            mToPickFragment.getAdapter().sortOrderLines(mMultiBinListManager);
            mViewPager.setCurrentItem(0);

            mToPickFragment.getAdapter().setExpanded(0, true);
            mToPickFragment.getAdapter().notifyDataSetChanged();
        }

        // Publish to service
        PickRequestDataModel pickData = new PickRequestDataModel(mBaseRequestDataModel, orderItem.getOrderItemId(), qtyToRemove, null,
                null, 0.0, multiBin, reason);
        pickData.BlendedPickingResetContainerId = orderItem.BlendedPickingResetContainerId;
        pickData.BlendedPickingManualQty = orderItem.getManualPickedQty();
        pickData.BlendedPickingScanQty = orderItem.getScanPickedQty();

        String url = ApplicationSettings.Instance().getServerString() + "RequestPickingRemoveDamagedStock/";

        hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();

        NetworkComm nc = new NetworkComm(hc,
                new BasicHttpContext(), new ResetPickResponseListener(),
                0, gson.toJson(pickData), url, "");

        nc.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }

    /**
     * Under multibin the substitute is chosen in a selection activity that receives the stock
     * code, quantity to pick, line id and order, returning under 98; otherwise SubstituteActivity
     * leaves out the line's own item and returns under 99.
     */
    protected void substituteItem(OrderItem orderItem) {
        if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
            Intent intent = new Intent(PickingSystemPickingActivity.this, PickingSystemSelectSubstituteItemActivity.class);

            intent.putExtra("user", mUser);
            intent.putExtra("title", "Substitute Item");
            intent.putExtra("usagetype", ApplicationData.UsageType.PickingSubstitutions);
            intent.putExtra("tosubstockcode", orderItem.getItem().getBackEndId());
            intent.putExtra("tosubqty", orderItem.getToPickQty());
            intent.putExtra("tosuborderitemid", orderItem.getOrderItemId());
            intent.putExtra("orderbackendid", mSelectedOrder.getBackEndId());

            startActivityForResult(intent, 98);
        } else {
            Intent intent = new Intent(PickingSystemPickingActivity.this, SubstituteActivity.class);

            intent.putExtra("itemToOmit", orderItem.getItem().getBackEndId());
            intent.putExtra("baseRequestDataModel", mBaseRequestDataModel);

            startActivityForResult(intent, 99);
        }
    }

    /**
     * Called by the bins dialog: the bins come from the selected order's bin list for the expanded
     * line's item, filtered for batches when hasBatches is set, else for serials, else for
     * neither.
     */
    @Override
    public ArrayList<PutawayStockLocBinInfo> getBins(boolean hasBatches, boolean hasSerials) {

        OrderItem orderItem = mToPickFragment.getAdapter().getExpanded();

        ArrayList<PutawayStockLocBinInfo> bins = new ArrayList<>();

        if (hasBatches)
            bins = ViewBinsDialog.getBinsForStockItemWithBatches(orderItem.getItem().getBackEndId(), mSelectedOrder.getMultiBinListManager().getMultibinList());
        else if (hasSerials)
            bins = ViewBinsDialog.getBinsForStockItemWithSerials(orderItem.getItem().getBackEndId(), mSelectedOrder.getMultiBinListManager().getMultibinList());
        else
            bins = ViewBinsDialog.getBinsForStockItemWithoutBatchesOrSerials(orderItem.getItem().getBackEndId(), mSelectedOrder.getMultiBinListManager().getMultibinList());

        return bins;
    }

    /**
     * Assigns bin to the expanded line and makes its batch the last allocated one. With wave
     * picking the bin goes to every line of the same stock code through selectBinWavePick instead.
     * A null bin assigns nothing but the list is still re-sorted unless that is turned off.
     */
    @Override
    public void selectBin(PutawayStockLocBinInfo bin) {

        OrderItem orderItem = mToPickFragment.getAdapter().getExpanded();

        if (bin != null) {

            if (ConfigSettingsManager.getInstance().getWavePickingUpdateDefaultBinEnabled()) {
                // Wave picking: apply the bin to every line with this stock code
                selectBinWavePick(bin);

                return;
            }

            // Select bin for this order line only
            orderItem.setSelectedMultiBin(bin);
            orderItem.setLastAllocatedBatchNumber(getMultibinManager(), bin.Batchcode);
        }

        // Unless sorting on bin selection is turned off, the list is re-sorted and its first line
        // expanded; either way it is scrolled to the top.
        if (!ConfigSettingsManager.getInstance().getPickingMultibinDisableSortOnBinSelect()) {
            mToPickFragment.getAdapter().sortOrderLines(orderItem, mSelectedOrder);
            mToPickFragment.getAdapter().setExpanded(0, false);
        }

        mToPickFragment.getAdapter().notifyDataSetChanged();
        mToPickFragment.getListView().smoothScrollToPosition(0);
    }

    /**
     * Applies bin and its batch to every to-pick line sharing the expanded line's stock code, then
     * re-sorts with the bin list manager.
     */
    private void selectBinWavePick(PutawayStockLocBinInfo bin) {

        String selectedStockcode = mToPickFragment.getAdapter().getExpanded().getStockCode();

        // Apply the selected bin to all lines with the same stock code
        for (OrderItem orderItem : mToPickFragment.getAdapter().getItems()) {

            if (orderItem.getStockCode().equals(selectedStockcode)) {

                orderItem.setSelectedMultiBin(bin);
                orderItem.setLastAllocatedBatchNumber(getMultibinManager(), bin.Batchcode);
            }
        }

        if (!ConfigSettingsManager.getInstance().getPickingMultibinDisableSortOnBinSelect()) {
            mToPickFragment.getAdapter().sortOrderLines(mMultiBinListManager);
            mToPickFragment.getAdapter().setExpanded(0, false);
        }

        mToPickFragment.getAdapter().notifyDataSetChanged();
        mToPickFragment.getListView().smoothScrollToPosition(0);
    }


    /**
     * Picks the line's whole remaining amount through the manual pick path.
     */
    protected void fastPickItem(OrderItem orderItem) {
        doPreviewManualPick(orderItem.getTotalAmountToPickQty());
    }


    /**
     * Puts mCurrentItem out of stock. With confirmation on (setting 0) the line changes only when
     * OutOfStockClickResponseListener sees success; with it off the request goes in the background
     * and the line changes at once, whatever the reply.
     */
    @Override
    public void doOutOfStockPositiveClick() {
        OutOfStockRequestDataModel outOfStockData = new OutOfStockRequestDataModel(mBaseRequestDataModel, mCurrentItem.getOrderItemId());

        String url = ApplicationSettings.Instance().getServerString() + "RequestOutOfStockItem/";

        if (ConfigSettingsManager.getInstance().getDisablePickConfirmation() == 0) {

            //Prevent multiple presses of the 'Out Of Stock' button
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                return;
            }

            mProgressDialog = ProgressDialog
                    .show(PickingSystemPickingActivity.this, "Please wait...", "Submitting out of stock data ...", true);

            hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();

            NetworkComm nc = new NetworkComm(hc,
                    new BasicHttpContext(), new OutOfStockClickResponseListener(),
                    0, gson.toJson(outOfStockData), url, "");

            nc.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
        } else {
            hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();

            NetworkComm nc = new NetworkComm(hc,
                    new BasicHttpContext(), new GenericResponseListener(),
                    0, gson.toJson(outOfStockData), url, "");

            nc.startInBackgroundWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
            mCurrentItem.outOfStock();
            mToPickFragment.removeItem(mCurrentItem);
            mSummaryFragment.addOutOfStockItem(mCurrentItem);
            mPickedFragment.updateAdapter();

            CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);
        }
    }

    /**
     * Sends RequestNotDeliveredItem for mCurrentItem behind the progress dialog guard;
     * NotDeliveredResponseListener moves the line on success.
     */
    @Override
    public void doNotDeliveredPositiveClick() {
        OutOfStockRequestDataModel notDeliveredData = new OutOfStockRequestDataModel(mBaseRequestDataModel, mCurrentItem.getOrderItemId());
        String url = ApplicationSettings.Instance().getServerString() + "RequestNotDeliveredItem/";

        //Prevent multiple presses of the 'Not Delivered' button
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }

        mProgressDialog = ProgressDialog
                .show(PickingSystemPickingActivity.this, "Please wait...", "Submitting Not For Delivery data ...", true);

        hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();

        NetworkComm nc = new NetworkComm(hc,
                new BasicHttpContext(), new NotDeliveredResponseListener(),
                0, gson.toJson(notDeliveredData), url, "");

        nc.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }

    /**
     * Resumes a scan pick after the user accepted a fractional quantity. Serial and batch go in as
     * null, so serial and batch parts of a 2D scan are not carried over, and the inactive check of
     * tryScanPickItem is skipped.
     */
    @Override
    public void doConfirmPickNotWholeQuantityPositiveClick(String scanCode) {
        OrderItem orderItem = mToPickFragment.getAdapter().getExpanded();

        if (orderItem != null) {
            doPreviewScanPick(orderItem, null, null, scanCode);
        }
    }

    /**
     * Marks the line so later scans skip the inactive prompt, then resumes the pick.
     */
    @Override
    public void doConfirmInactivePositiveClick(String scanCode) {
        OrderItem orderItem = mToPickFragment.getAdapter().getExpanded();

        if (orderItem != null) {
            orderItem.setWillPickInActive();

            doPreviewScanPick(orderItem, null, null, scanCode);
        }
    }

    /**
     * Chooses how a manual pick of amount proceeds. Serial-tracked-out items open the serial
     * dialog and ignore amount. Batch-tracked items pick from the last allocated batch when it
     * still holds stock, else open the batch dialog. Other items pick amount directly. Under
     * multibin, a pick the bin cannot cover stops after stockLevelForPickIsTooLow shows its error.
     */
    public void doPreviewManualPick(double amount) {

        OrderItem orderItem = mToPickFragment.getAdapter().getExpanded();

        // No expanded line means nothing to pick.
        if (orderItem == null) {
            CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);

            return;
        }

        //Item is serial tracked out
        if (orderItem.getItem().isSerialTrackOut()) {
            mSerialTrackingManualMode = true;

            // Under multibin a serial pick needs a selected bin, since its Bincode is read without
            // a null check.
            String selectedBin = ConfigSettingsManager.getInstance().getEnableMultibin() ? orderItem.getSelectedMultiBin().Bincode : null;

            showSerialTrackerDialog(orderItem.getItem().isSerialTrackIn(), orderItem.getItem().isSerialTrackInternal(), orderItem.getItem().isSerialTrackOut(), selectedBin);
        } else if (orderItem.getItem().isBatchTracked()) {
            mBatchTrackingManualMode = true;

            // With no batch allocated, or with per-roll batch codes, the user chooses the batch.
            if (orderItem.getLastAllocatedBatchNumber() == null || ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled()) {
                showBatchTrackerDialog(amount);
            } else {
                double quantityFromBatch = mSelectedOrder.getAvailableBatchNumberCount(orderItem.getItem().getBackEndId(),
                        orderItem.getLastAllocatedBatchNumber());

                // The allocated batch is used up, so the user chooses another.
                if (quantityFromBatch == 0) {
                    CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_SUCCESS);

                    showBatchTrackerDialog(amount);
                } else {
                    String batchNumber = orderItem.getLastAllocatedBatchNumber();
                    if (ConfigSettingsManager.getInstance().getEnableMultibin() && stockLevelForPickIsTooLow(amount, batchNumber)) {
                        return;
                    }
                    // May lower amount to what the batch holds, and reserves that much.
                    double availableQuantity = allocateBatchNumbers(batchNumber, amount);

                    CheckStockMinimumAndDoPick(new PickClassManualMode(this, null, batchNumber, availableQuantity, false));
                }
            }
        } else {
            if (ConfigSettingsManager.getInstance().getEnableMultibin() && stockLevelForPickIsTooLow(amount, null)) {
                return;
            }
            CheckStockMinimumAndDoPick(new PickClassManualMode(this, null, null, amount, false));
        }
    }

    /**
     * Case-insensitive match of batchCode against the batch numbers; a null batchCode or an empty
     * list gives false.
     */
    public static boolean containsBatchCode(String batchCode, ArrayList<StockBatchNumber> batchNumbers) {
        for (StockBatchNumber batchNumber : batchNumbers) {
            if (batchNumber.BatchNumber.equalsIgnoreCase(batchCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Expands and scrolls to the scanned line, then applies three checks before doPreviewScanPick:
     * a bin under multibin, at least one whole unit left, and an active item. A confirm dialog
     * carries scanCode so its positive handler can resume the pick.
     */
    protected void tryScanPickItem(OrderItem orderItem, String magLastScanData, String fileName, String scanCode) {
        int orderItemNum = mToPickFragment.getAdapter().getPosition(orderItem);
        if (orderItemNum != -1) {
            mToPickFragment.getAdapter().setExpanded(orderItemNum, false);
            mToPickFragment.getAdapter().notifyDataSetChanged();
            mToPickFragment.getListView().smoothScrollToPosition(orderItemNum);
        }
        // A line with LookupStatus set may be scanned without a selected bin.
        // No request follows these early returns, so the scan flag is cleared for the next scan.
        if (ConfigSettingsManager.getInstance().getEnableMultibin() && orderItem.getSelectedMultiBin() == null && !orderItem.LookupStatus) {
            scanWebServiceFlag = false;
            showAlert("This item cannot be picked as it is not assigned to any bin");
            return;
        }
        // Without custom quantities a scan picks 1, so a line with less than 1 left, such as 0.5,
        // needs confirmation first.
        if (!ConfigSettingsManager.getInstance().isScanPickCustomQtysEnabled()) {
            double scanQuantity = orderItem.getToPickQty();
            if (scanQuantity < 1) {
                String msg = "This item is not a whole product.  Please confirm you have only picked "
                        + as.getDecimalFormat().format(scanQuantity) + ".";

                scanWebServiceFlag = false;
                confirmFragment = ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_PICK_NOT_WHOLE_QUANTITY, msg, scanCode);
                confirmFragment.show(getSupportFragmentManager(), "dialog");
                return;
            }
        }
        // An inactive item asks once; doConfirmInactivePositiveClick marks the line so the prompt
        // is not repeated.
        if (!orderItem.getItem().isActive() && !orderItem.getWillPickInActive()) {
            String msg = "This item is not active.  Please confirm you would like to pick it.";
            scanWebServiceFlag = false;
            confirmFragment = ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_INACTIVE, msg, scanCode);
            confirmFragment.show(getSupportFragmentManager(), "dialog");

            return;
        }
        doPreviewScanPick(orderItem, magLastScanData, fileName, scanCode);
    }

    /**
     * Works out the scan quantity, refuses over-picks and picks from an empty bin, then routes by
     * tracking: serial items validate or open the serial dialog, batch items find or ask for a
     * batch, and others pick straight away.
     */
    public void doPreviewScanPick(OrderItem item, String serialNumber, String batchcodeFromQRCode, String barcodeScanned) {
        BigDecimal dToPick;
        // With custom quantities the barcode decides the quantity, rounded half up to 3 places, so
        // 2.0005 becomes 2.001.
        if (ConfigSettingsManager.getInstance().isScanPickCustomQtysEnabled()) {
            // check if we can get the quantity to pick from the barcode
            dToPick = new BigDecimal(item.getStockItem().getQuantityToPickFromBarcode(barcodeScanned)).setScale(3, BigDecimal.ROUND_HALF_UP);
        } else {
            // Without custom quantities each scan is one unit.
            dToPick = new BigDecimal(1.0D);
        }

        /*
         * Do not allow picking more than remains to be picked
         */
        if (dToPick.compareTo(new BigDecimal(item.getToPickQty()).setScale(3, BigDecimal.ROUND_HALF_UP)) > 0
                && !item.getItem().isSerialTracked()) {
            // Reached when the scan quantity exceeds what is left, both rounded to 3 places; 1
            // against 0.9996 left rounds to 1.000, counts as equal and does not get here.
            // Serial-tracked items skip this check.
            CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);
            // Until OK is pressed both scan flags stay set, so further scans are ignored while the
            // error shows.
            new AlertDialog.Builder(PickingSystemPickingActivity.this).setTitle("Error")
                    .setMessage("You are attempting to pick more than the required amount of this item.  This is not permitted.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            /* reset flag */
                            scanWebServiceFlag = false;
                            scanFlag = false;
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
            return;
        }

        boolean bMultibin = ConfigSettingsManager.getInstance().getEnableMultibin();
        // Setting read directly by its name from the config.
        boolean bPickIntoNegative = ConfigSettingsManager.getInstance().getBooleanSetting("PICKING_ALLOW_PICK_INTO_NEGATIVE_QUANTITY");

        // Under multibin, unless negative stock is allowed, a bin quantity of 0 or less stops the
        // pick.
        if (bMultibin && !bPickIntoNegative) {
            if (mSelectedOrder.getMultiBinListManager().getBatchOrStockQuantity(item).doubleValue() <= 0.0) {
                // we cannot allow pick since bin is empty and pick into negatives is not enabled in settings
                scanWebServiceFlag = false;

                CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);
                new AlertDialog.Builder(this).setTitle("Picking Error").setMessage("The selected bin is empty.\r\nYou will not be permitted to pick any more of this stock item from that bin.\r\nEnable config setting PICKING_ALLOW_PICK_INTO_NEGATIVE_QUANTITY to allow this behaviour.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();

                return;
            }
        }

        if (item.getItem().isSerialTrackOut()) {
            // A serial from a 2D scan that validates is picked at once; otherwise the serial
            // dialog asks for one.
            if (validateSerialNumber(serialNumber, item, item.getItem().isSerialTrackIn(), item.getItem().isSerialTrackOut())) {
                /* this is a valid serial number so just add it. */
                OnSerialTrackingComplete(serialNumber);
            } else {
                // The dialog is opened from a scan, so its completion builds a PickClassScanMode.
                mSerialTrackingManualMode = false;
                String binCodeToLookFor = null;
                if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
                    binCodeToLookFor = item.getSelectedMultiBin().Bincode;
                }
                showSerialTrackerDialog(item.getItem().isSerialTrackIn(),
                        item.getItem().isSerialTrackInternal(),
                        item.getItem().isSerialTrackOut(), binCodeToLookFor
                );
            }
        } else if (item.getItem().isBatchTracked()) {
            mBatchTrackingManualMode = false;
            // get the batches available for this stock item
            SortedArrayList<StockBatchNumber> temp;

            // Under multibin only batches available in the selected bin count.
            if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
                temp = mSelectedOrder.getAvailableStockBatchNumbers(item.getItem().getBackEndId(), item.getSelectedMultiBin().Bincode);
            } else {
                temp = mSelectedOrder.getAvailableStockBatchNumbers(item.getItem().getBackEndId(), null);
            }
            // With per-roll batch codes the scan is looked up among the batches in the expanded
            // line's bin; a match makes the scan the batch code and the batch's whole quantity the
            // pick. Example: scanning a roll whose batch holds 25.4 picks 25.4.
            if (ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled()) {
                //retrieve quantity from shipment based on stock code and batch code received from QR code.
                OrderItem selectedOrderItem = mToPickFragment.getAdapter().getExpanded();
                ArrayList<StockBatchNumber> shipmentDetail = getSelectedOrder().getAvailableStockBatchNumbers(selectedOrderItem.getStockCode(), selectedOrderItem.getCurrentBincode());
                for (StockBatchNumber displaySNumber : shipmentDetail) {
                    if (displaySNumber.BatchNumber.equals(barcodeScanned)) {
                        batchcodeFromQRCode = barcodeScanned;
                        dToPick = new BigDecimal(displaySNumber.Quantity.doubleValue());
                        break;
                    }
                }
            }
            // A batch already available completes at once with the scan quantity.
            if (PickingSystemPickingActivity.containsBatchCode(batchcodeFromQRCode, temp)) {
                //this batch already exists, so just add the batch
                OnBatchTrackingComplete(batchcodeFromQRCode, dToPick.doubleValue());
                return;
            }

            // A batch code from the scan that is not available clears the last allocated batch,
            // which sends the flow into the batch dialog below.
            if (batchcodeFromQRCode != null && !batchcodeFromQRCode.equals("")) {
                item.setLastAllocatedBatchNumber(getMultibinManager(), null);
            }
            // if doesn't contain batch, and no batch allocated, then show batch number number picker dialog
            if (item.getLastAllocatedBatchNumber() == null) {
                CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_SUCCESS);
                showBatchTrackerDialog(dToPick.doubleValue());
            }
            // if batch has been allocated but has no available stock then show batch
            else if (mSelectedOrder.getAvailableBatchNumberCount(item.getItem().getBackEndId(), item.getLastAllocatedBatchNumber()) == 0) {
                // The allocated batch is used up, so the user chooses another.
                CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_SUCCESS);
                showBatchTrackerDialog(dToPick.doubleValue());
            } else if (mSelectedOrder.getAvailableBatchNumberCount(item.getItem().getBackEndId(), item.getLastAllocatedBatchNumber()) < dToPick.doubleValue()) {
                // The allocated batch holds less than the scan quantity, so the pick is refused.
                scanWebServiceFlag = false;

                CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);
                new AlertDialog.Builder(this).setTitle("Picking Error").setMessage("The selected batch does not have enough stock for this pick operation.\r\n" + "Please adjust your pick amount to match this batch's available stock\r\n").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();

            } else {
                // pick from the batch last allocated to the item
                String s = item.getLastAllocatedBatchNumber();
                CheckStockMinimumAndDoPick(new PickClassScanMode(PickingSystemPickingActivity.this, item, null, s, dToPick.doubleValue()));
            }
        } else {
            CheckStockMinimumAndDoPick(new PickClassScanMode(PickingSystemPickingActivity.this, item, null, null, dToPick.doubleValue()));
        }

    }

    /**
     * Records a pick in the selected container: adds its weight and merges the quantity into a
     * container line of the same stock code and batch, any batch matching when batchcode is empty.
     * Example: two picks of 3 of one code and batch leave one container line of 6. Quantity is
     * added as given, so an unpick's negative quantity lowers it. With no container selected
     * nothing happens.
     */
    private void addPickedQuantityToContainer(OrderItem item, double quantity, String batchcode, String serialno) {
        PackingBoxContainer container = getSelectedContainer();
        if (container == null) return;
        container.moBox.Weight += item.getItem().getWeightOfPickedQuantity(quantity);

        OrderItem existingItem = null;
        for(OrderItem tempItem: container.mOrderItems) {
            if (tempItem.getStockCode().equals(item.getStockCode())
                    &&
                    ((batchcode == null || batchcode.length() <= 0) || (batchcode.equals(tempItem.BatchCode)))
               ) {
                existingItem = tempItem;
                break;
            }
        }

        if (existingItem != null) {
            existingItem.setManualPickedQty(existingItem.getManualPickedQty() + quantity);
            existingItem.PackedQty += quantity;
        } else {
            // A new container line copies the kit fields, batch, item and any serial of the picked
            // line.
            OrderItem newItem = new OrderItem();
            newItem.setManualPickedQty(quantity);
            newItem.PackedQty = quantity;
            newItem.setKitSeqNo(item.getKitSeqNo());
            newItem.setKitCode(item.getKitCode());
            newItem.BatchCode = batchcode;
            if (serialno != null && serialno.length() > 0) {
                newItem.addSerialNumber(serialno);
            }
            newItem.setItem(item.getItem());
            container.mOrderItems.add(newItem);
        }

    }

    /*
    * Helper method to get MultiBinPickInfo.
    * If parameter batch putaway is set then no other information from the other parameter matters, only the returned bin, location, batchcode, quantity and order info will be set
    * If batch putaway is not set then bin location, quantity and order info will be set
    *
    */
    private PutawayStockLocBinInfo getMultiBinPickInfo(Order order, OrderItem item, double quantity, String serialno, boolean batchPutaway) {
        // Returns null when multibin is off; callers pass that null on into their requests.
        PutawayStockLocBinInfo mbi = null;
        if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
            mbi = new PutawayStockLocBinInfo();
            if (batchPutaway) {
                // Batch putaway uses the configured default works order bin and Seqno -1.
                mbi.Batchcode = item.getLastAllocatedBatchNumber();
                mbi.Bincode = ConfigSettingsManager.getInstance().getWorksOrdersPutawayDefaultBinLabel();
                mbi.Location = as.getLocationId(this);
                mbi.Quantity = BigDecimal.valueOf(quantity);
                mbi.OrderType = MultibinOrderTypeEnum.SALES_ORDER;
                mbi.OrderSeqNo = order.getBackEndId();
                mbi.Seqno = -1;
                mbi.Serialno = null;
                mbi.Stockcode = item.getItem().getBackEndId();
            } else {
                mbi.Stockcode = item.getItem().getBackEndId();
                mbi.Serialno = serialno;
                mbi.OrderType = MultibinOrderTypeEnum.SALES_ORDER;
                mbi.OrderSeqNo = order.getBackEndId();
                mbi.Quantity = BigDecimal.valueOf(quantity);
                mbi.Batchcode = item.getLastAllocatedBatchNumber();

                // we need to find bin to use for order item
                PutawayStockLocBinInfo pickBin = null;
                if (item.getSelectedMultiBin() == null) {
                    // no bin selected - use the next bin for the stock item
                    pickBin = order.getMultiBinListManager().getNextBin(item.getItem().getBackEndId(), null, mSelectedOrder.getDefaultPickBin(item.getItem().getBackEndId()));
                } else {
                    pickBin = item.getSelectedMultiBin();
                }
                // Without a bin, Bincode, Location and Seqno stay unset.
                if (pickBin != null) {
                    mbi.Bincode = pickBin.Bincode;
                    mbi.Location = pickBin.Location;
                    mbi.Seqno = pickBin.Seqno;
                }
            }
        }

        return mbi;
    }

    /**
     * Continues a submit after the user accepted uncompleted works orders, reading the counts
     * saved in psi. Makes the same print-or-submit choice as preSubmit; the summary's extra fields
     * go with the submit only for submit type 2.
     */
    @Override
    protected void doConfirmIgnoreWorksOrder() {
        if (psi == null) {
            showAlert("error: PickingSubmitInfo is null");
            return;
        }

        // -1 means no printer has been chosen on the summary.
        int selectedPrinterID = mSummaryFragment.getSelectedPrinterID();

        //Only bring up the clarity pick print dialog if this type of order is being submitted
        boolean doClarityDialog =
                (psi.SubmitType == 2 &&
                        ConfigSettingsManager.getInstance().enableClarityPrintSubmitForInvoicing())
                        ||
                        (psi.SubmitType == 0 &&
                                ConfigSettingsManager.getInstance().enableClarityPrintSubmitForChecking());

        // A print dialog is needed only for submit types 2 and 0 with their print settings on and
        // no printer chosen; the chosen printer comes back through handlePrinting, which submits.
        if (doClarityDialog && selectedPrinterID == -1) {
            Bundle data = getBundleFromPickingSubmitInfo(psi);
            data.putSerializable("pickingSummaryExtraFields", mSummaryFragment.getPickingSummaryExtraFields());
            PrintingUtil.handlePrint(this, this, data, false);
        } else {
            doSubmit(psi.trolleysPickedNumber,
                    psi.cartonsPickedNumber,
                    psi.palletsPickedNumber,
                    psi.skidsPickedNumber,
                    psi.SubmitType,
                    psi.shortPickedcode,
                    (psi.SubmitType == 2 ? mSummaryFragment.getPickingSummaryExtraFields() : null),
                    selectedPrinterID);
        }

    }

    /**
     * Packs the saved counts for the print dialog; handlePrinting reads only
     * pickingSummaryExtraFields back and takes the counts from psi.
     */
    private Bundle getBundleFromPickingSubmitInfo(PickingSubmitInfo psi) {
        Bundle data = new Bundle();
        data.putInt("trolleysPickedNumber", psi.trolleysPickedNumber);
        data.putInt("cartonsPickedNumber", psi.cartonsPickedNumber);
        data.putInt("palletsPickedNumber", psi.palletsPickedNumber);
        data.putInt("skidsPickedNumber", psi.skidsPickedNumber);
        data.putInt("submitType", psi.SubmitType);
        data.putInt("shortPickedcode", psi.shortPickedcode);
        return data;
    }


    /*
     * IHandlePrinting methods
     */
    @Override
    public void handlePrinting(int selectedPrinterId, Bundle dataToPass) {
        // Called by the print dialog once a printer is chosen; submits with the counts saved in
        // psi, the extra fields from the bundle or null, and the chosen printer.
        PickingSummaryExtraFields pickingSummaryExtraFields = null;
        
        if(dataToPass.containsKey("pickingSummaryExtraFields")) {
        	pickingSummaryExtraFields = (PickingSummaryExtraFields)dataToPass.getSerializable("pickingSummaryExtraFields");
        }
        doSubmit(psi.trolleysPickedNumber,
                psi.cartonsPickedNumber,
                psi.palletsPickedNumber,
                psi.skidsPickedNumber,
                psi.SubmitType,
                psi.shortPickedcode,
                pickingSummaryExtraFields,
                selectedPrinterId);


    }

    /**
     * Saves the counts in psi first, so the works order confirmation and the print callback can
     * finish later. Uncompleted works orders ask for confirmation; otherwise the print-or-submit
     * choice is made here.
     */
    public void preSubmit(int trolleysPickedNumber, int cartonsPickedNumber,
                          int palletsPickedNumber, int skidsPickedNumber,
                          int submitType, int shortPickedcode, PickingSummaryExtraFields pickingSummaryExtraFields) {
        psi = new PickingSubmitInfo(trolleysPickedNumber, cartonsPickedNumber, palletsPickedNumber, skidsPickedNumber, submitType, shortPickedcode);
        if (mSelectedOrder.uncompletedWorksOrdersExist()) {
            confirmFragment = ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_IGNORE_WORKS_ORDER,
                    "This sales order contains uncompleted works orders.  Are you sure you want to submit?"
            );
            confirmFragment.show(getSupportFragmentManager(), "dialog");
        } else {
            int selectedPrinterID = mSummaryFragment.getSelectedPrinterID();

            //Only bring up the clarity pick print dialog if this type of order is being submitted
            boolean doClarityDialog =
                    (psi.SubmitType == 2 &&
                            ConfigSettingsManager.getInstance().enableClarityPrintSubmitForInvoicing())
                            ||
                            (psi.SubmitType == 0 &&
                                    ConfigSettingsManager.getInstance().enableClarityPrintSubmitForChecking());
            if (doClarityDialog && selectedPrinterID == -1) {
                Bundle data = getBundleFromPickingSubmitInfo(psi);
                data.putSerializable("pickingSummaryExtraFields", mSummaryFragment.getPickingSummaryExtraFields());
                PrintingUtil.handlePrint(this, this, data, false);
            } else {
                // Here the extra fields passed in go with the submit for every submit type.
                doSubmit(trolleysPickedNumber, cartonsPickedNumber, palletsPickedNumber, skidsPickedNumber, submitType, shortPickedcode, pickingSummaryExtraFields, selectedPrinterID);
            }
        }

    }

    /**
     * Writes the counts into the order, builds the submit model with a flag set when unpicked
     * locations remain, and sends RequestSubmit in the background; SubmitResponseListener handles
     * the reply.
     */
    public void doSubmit(int trolleysPickedNumber, int cartonsPickedNumber,
                         int palletsPickedNumber, int skidsPickedNumber,
                         int submitType, int shortPickedcode, PickingSummaryExtraFields pickingSummaryExtraFields,
                         int selectedPrinterID) {
        // Nothing is sent once the activity is finishing.
        if (isFinishing()) return;
        // A running request's progress dialog blocks a second submit.
        if(mProgressDialog != null && mProgressDialog.isShowing()) return;
        mProgressDialog = ProgressDialog.show(this, "Please wait...", "Submitting order ...", true);
        mSelectedOrder.setTrolleys(trolleysPickedNumber);
        mSelectedOrder.setCartons(cartonsPickedNumber);
        mSelectedOrder.setPallets(palletsPickedNumber);
        mSelectedOrder.setSkids(skidsPickedNumber);
        // Done before the request model is built from the order.
        mSelectedOrder.setSerialNumbersSetOnHandsetList();

        // The service chosen on the summary page goes with the submit.
        int serviceNo = mSummaryFragment.getSelectedServiceNo();

        hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
        BasicHttpContext localContext = new BasicHttpContext();
        SubmitRequestDataModel mSelectedBaseDataModel;
        mSelectedBaseDataModel = new SubmitRequestDataModel(mBaseRequestDataModel, mSelectedOrder, submitType, shortPickedcode,
                mSelectedOrder.getUnpickedLocationsList().size() > 0, pickingSummaryExtraFields, selectedPrinterID, maJPBarcodeList, mCourierPackingDetails, serviceNo);
        mSelectedBaseDataModel.Location = ApplicationSettings.Instance().getLocationId(this);
        CommonUtils.logToFile(getApplicationContext(), "Picking - RequestSubmit");
        String url = ApplicationSettings.Instance().getServerString() + "RequestSubmit/";
        SubmitResponseListener lstner = new SubmitResponseListener();
        String sJsStringToSend = gson.toJson(mSelectedBaseDataModel); // create JSON String out of data Model
        NetworkComm netCom = new NetworkComm(this.hc, localContext, lstner, 0, sJsStringToSend, url, "");
        // The timeout is at least 30 whatever the setting: 20 gives 30, 45 stays 45.
        netCom.startInBackgroundWithTimeLimit(Math.max(30, ConfigSettingsManager.getInstance().getServerResponseTimeout()));
    }

    /**
     * Per-roll batch lines skip quantity entry and go to the batch path with 1. Otherwise the
     * picking wheel setting chooses: -1 always the wheel, other values of 0 or less always the
     * keypad, and a positive value the wheel up to that upper bound and the keypad above. Example:
     * with 50, an upper bound of 30 gets the wheel and 80 the keypad.
     */
    void showNumberPickerDialog(double lower, double upper) {
        if (mToPickFragment.getAdapter().getExpanded().getItem().isBatchTracked()
                && ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled()) {
            doPreviewManualPick(1.0);
        } else {
            int threshold = ConfigSettingsManager.getInstance().getPickingWheelMode();
            if (threshold != -1 && (threshold <= 0 || !(upper <= threshold))) {
                showNumberEntryDialog(lower, upper);
            } else {
                // The wheel follows the item's UseDecimal flag.
                NumberPickerDialogFragment.newInstance(
                        this,
                        lower,
                        upper,
                        mToPickFragment.getAdapter().getExpanded().getItem().UseDecimal).show(getSupportFragmentManager(), "numberDialog");
            }
        }
    }

    void showNumberEntryDialog(double lower, double upper) {
        NumberKeypadDialogFragment.newInstance(this,
                lower,
                upper,
                0
        ).show(getSupportFragmentManager(), "numberDialog");
    }

    /**
     * Opens the ordered quantity editor; its result arrives in onEditOrderQuantityComplete.
     */
    void showEditOrderQtyDialog(int orderLineNo, int kitSequenceNo, double qty) {
        ToPickEditOrderedQtyDialogFragment.newInstance(this, orderLineNo, kitSequenceNo, qty).show(getSupportFragmentManager(), "editOrderQtyDialog");
    }

    /**
     * Opens the serial dialog for the expanded line with the serials it may pick.
     * scanWebServiceFlag is cleared because the dialog takes over from the scan.
     */
    void showSerialTrackerDialog(boolean isSerialTrackIn, boolean isSerialTrackInternal, boolean isSerialTrackOut, String binCode) {
        scanWebServiceFlag = false;

        Order orderHeader = getOrderHeader();
        OrderItem temp = mToPickFragment.getAdapter().getExpanded();
        String stockcode = temp.getItem().getStockCode();
        /* display a list of available serial numbers to the user so that they can select one from the list. */
        SortedArrayList<String> availableStockSerialNumbers = getAvailableStockSerialNumbers(temp);
        CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_SUCCESS);

        mSerialTrackerFragment = SerialTrackingFragment.newInstance(
                SerialTrackingFragment.EModuleType.ePicking,
                this,
                this,
                isSerialTrackIn,
                isSerialTrackInternal,
                isSerialTrackOut,
                temp,
                availableStockSerialNumbers);

        mSerialTrackerFragment.show(getSupportFragmentManager(), "serialDialog");


    }
    /**
     * Asks for an asset tag and adds it to the order's list with stockCode and the field
     * mSerialNumber. While open, mIsAssetTagDialogOpen makes scans fill mAssetTagString.
     */
    public void showAssetTagDialog(String serialNumber, final String stockCode) {
        {
            mIsAssetTagDialogOpen = true;

            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle("Asset Tag");
            alert.setMessage("Enter Asset Tag");

            // Set an EditText view to get user input
            final EditText input = new EditText(this);
            input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            alert.setView(input);

            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    mAssetTagString = input.getText().toString();

                    // An empty entry adds no tag.
                    if (mAssetTagString != null && !mAssetTagString.equals("")) {
                        mSelectedOrder.AssetTagList.add(new AssetTag(stockCode, mSerialNumber, mAssetTagString));
                    }

                    mIsAssetTagDialogOpen = false;
                }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                    mIsAssetTagDialogOpen = false;
                }
            });


            alert.show();
        }
    }

	/**
	 * A pick prepared but not yet run: line, quantity, serial and batch.
	 * CheckStockMinimumAndDoPick reads moItem and mdQuantityToPick to decide whether doPick runs
	 * now, after a warning, or not at all; a negative quantity is an unpick.
	 */
	abstract class AbstractPickClass {

        protected OrderItem moItem;
        protected double mdQuantityToPick;
        protected String mstrSerialNumber;
        protected String mstrBatchNumber;
        protected PickingSystemPickingActivity moActivity;

        public AbstractPickClass (PickingSystemPickingActivity aoActivity,
                                  double adQuantityToPick,
                                  OrderItem aoItem,
                                  String astrSerialNumber,
                                  String astrBatchNumber )
        {
            moActivity = aoActivity;
            mdQuantityToPick = adQuantityToPick;
            moItem = aoItem;
            mstrSerialNumber = astrSerialNumber;
            mstrBatchNumber = astrBatchNumber;
        }

        /**
         * Leaves every field at its default.
         */
        public AbstractPickClass(){

        }

        public abstract void doPick();
    }

	public ArrayList<Order> getOrderList(){
		return mOrderList;
	}

	/**
	 * Returns the activity-wide manager that loaded orders also share.
	 */
	public MultiBinListManager getMultibinManager() {
		return mMultiBinListManager;
	}


	/**
	 * Opens the batch dialog for the expanded line with quantity preset. Under multibin only
	 * batches in the selected bin are listed, or all when no bin is selected. scanWebServiceFlag
	 * is cleared because the dialog takes over.
	 */
	void showBatchTrackerDialog(final double quantity) {
		scanWebServiceFlag = false;
		OrderItem moi = mToPickFragment.getAdapter().getExpanded();

		SortedArrayList<StockBatchNumber> batchNumbers;
		if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
			String binCode = null;
			if (moi.getSelectedMultiBin() != null) {
				binCode = moi.getSelectedMultiBin().Bincode;
			}
			batchNumbers = getOrderHeader().getAvailableStockBatchNumbers(moi.getItem().getBackEndId(), binCode);
		} else {
			batchNumbers = getOrderHeader().getAvailableStockBatchNumbers(moi.getItem().getBackEndId(), null);
		}

		mBatchTrackerFragment = BatchTrackingFragment.newInstance(moi.getItem()
				.getStockCode(), this, quantity, batchNumbers);
		mBatchTrackerFragment.show(getSupportFragmentManager(),
				"batchDialog");
	}

	/**
	 * Picks one unit for the serial, as a manual or scan pick depending on how the dialog was
	 * opened; an empty or null serial does nothing.
	 */
	@Override
	public void OnSerialTrackingComplete(String serialNumber) {
		if ((serialNumber != null) && (serialNumber.length() > 0)) {
			if (mSerialTrackingManualMode) {
                CheckStockMinimumAndDoPick(new PickClassManualMode(this,
                        serialNumber, null, 1, false));
			} else {
                CheckStockMinimumAndDoPick(new PickClassScanMode(this,
                        mToPickFragment.getAdapter().getExpanded(), serialNumber,
                        null, 1));
			}
		}
	}

	/**
	 * Adds quantity, negative for unpicks, to the batch's pick count on the expanded line; no
	 * batch means no change.
	 */
	private void batchTrackingAfterWebCall(String batchNumber, double quantity){
		if ((batchNumber != null) && (batchNumber.length() > 0)) {
			mToPickFragment.getAdapter().getExpanded().updateBatchPickCount(batchNumber, quantity);
		}
	}
	/**
	 * Bookkeeping after a serial pick or unpick. For an unpick the serial is removed from every
	 * serial-tracked line of every order, since a serial can be on only one line; for a pick it is
	 * added to the expanded line. In-tracked serials leave the order's available list; picked
	 * out-only serials are recorded through addAvailableSerialNumber. With multiple serial
	 * scanning an open serial dialog gets the updated list.
	 */
	private void serialTrackingAfterWebCall(String serialNumber, boolean fromSerialTrackingRemovedItemListener){
		// We need to remove this serial number from the entire list
		// as it can only be in one place - but it may have been re-used
		if(fromSerialTrackingRemovedItemListener){
			ArrayList<String> toRemove = new ArrayList<String>();
			for(Order ord : mOrderList){
				for(OrderItem item : ord.getItems()){
					if(!item.isSerialTracked()){
						continue;
					}
					for(String sn : item.SerialNumbers){
						if(sn.equals(serialNumber)){
							toRemove.add(sn);
						}
					}
					if(!toRemove.isEmpty()){
						item.SerialNumbers.removeAll(toRemove);
					}
				}
				toRemove.clear();
			}
		}
		OrderItem moi = mToPickFragment.getAdapter().getExpanded();
		if (!fromSerialTrackingRemovedItemListener) {
			moi.addSerialNumber(serialNumber);
		}
		// Keep track of these serial numbers on the handset
		// as they cannot be picked twice
		if (moi.getItem().isSerialTrackIn()) {
			mSelectedOrder.moveAvailableSerialNumberToUnavailable(moi.getItem().getBackEndId(), serialNumber);
			mSelectedOrder.removeAvailableSerialNumber(moi.getItem().getBackEndId(), serialNumber);
		} else if (moi.getItem().isSerialTrackOut()) {
			if (!fromSerialTrackingRemovedItemListener) {
				mSelectedOrder.addAvailableSerialNumber(moi.getItem().getBackEndId(), serialNumber, true);
			}
		}
		if(ConfigSettingsManager.getInstance().multipleSerialNumberScanningEnabled()){
			if ( mSerialTrackerFragment != null && mSerialTrackerFragment.getDialog() != null) {
				if(mSerialTrackerFragment.getDialog().isShowing() ) {
					SortedArrayList<String> serials = getAvailableStockSerialNumbers(moi);

					mSerialTrackerFragment.updateSerialList(serials);
				}
			}
		}
	}

	/**
	 * Serials tracked in and out come from stock: under multibin from the selected bin, empty when
	 * none is selected, else from the order. Other items use
	 * getAvailableStockSerialNumbersOnHandset of the line's order.
	 */
	public SortedArrayList<String> getAvailableStockSerialNumbers(OrderItem oi){
		SortedArrayList<String> serials;
		String backendID = oi.getStockCode();
		Order ord = getOrder(oi.getExoOrderNumber());

		if(oi.getStockItem().isSerialTrackIn() && oi.getStockItem().isSerialTrackOut()) {
			if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
				if (oi.getSelectedMultiBin() == null) {
					serials = new SortedArrayList<String>();
				} else {
					serials = mMultiBinListManager.getAvailableStockSerialNumbers(backendID, oi.getSelectedMultiBin().Bincode);
				}
			} else {
				serials = ord.getAvailableStockSerialNumbers(backendID);
			}
		} else {
			serials = ord.getAvailableStockSerialNumbersOnHandset(backendID);
		}

		return serials;
	}
	/**
	 * Removes the serial from the order's available list, refreshes an open dialog, then unpicks
	 * one unit. The quantity -1 passes CheckStockMinimumAndDoPick without checks.
	 */
	@Override
	public void OnSerialTrackingRemovedItem(String serialNumber) {

		OrderItem moi = mToPickFragment.getAdapter().getExpanded();
		mSelectedOrder.removeAvailableSerialNumber(moi.getItem().getBackEndId(), serialNumber);
		if(ConfigSettingsManager.getInstance().multipleSerialNumberScanningEnabled()){
			if ( mSerialTrackerFragment != null && mSerialTrackerFragment.getDialog() != null) {
				if(mSerialTrackerFragment.getDialog().isShowing() ) {
					SortedArrayList<String> serials = getAvailableStockSerialNumbers(moi);
					mSerialTrackerFragment.updateSerialList(serials);
				}

			}
		}
		
		if (mSerialTrackingManualMode) {
            CheckStockMinimumAndDoPick(new PickClassManualMode(this,
                    serialNumber, null, -1, false));
		} else {
			CheckStockMinimumAndDoPick(new PickClassScanMode(this, moi, serialNumber,
                    null, -1L));
		}
	}

	/**
	 * Returns the quantity that will be picked from the batch and reserves it in the order.
	 * Per-roll batch codes take the whole batch. When the batch holds less than asked, the
	 * quantity drops to the batch and the line's last batch is cleared so the next pick asks
	 * again; otherwise the batch stays allocated. Example: 7 left and 10 asked give an alert and
	 * 7. An empty batch number returns quantity untouched.
	 */
	public double allocateBatchNumbers(String batchNumber, double quantity) {
		if ((batchNumber != null) && (batchNumber.length() > 0)) {

			OrderItem moi = mToPickFragment.getAdapter().getExpanded();
			String stockCodeId = moi.getItem().getBackEndId();
			double batchQuanity = mSelectedOrder
					.getAvailableBatchNumberCount(stockCodeId, batchNumber);

			if(ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled()){
				quantity = batchQuanity;
			}

			if (batchQuanity < quantity) {
				showAlert("Adjusted the pick quantity to match the batch size");
				// Clearly we dont have enough to pick!
				// Set the quantity to the amount left in the batch
				quantity = batchQuanity;
				moi.setLastAllocatedBatchNumber(getMultibinManager(), null);
			} else {
				moi.setLastAllocatedBatchNumber(getMultibinManager(), batchNumber);
			}
			mSelectedOrder.removeAvailableBatchNumbers(stockCodeId, batchNumber, quantity);
		}
		return quantity;
	}

	/**
	 * Completes the batch dialog. A quantity of 0 only allocates the batch for display; otherwise
	 * the bin check runs under multibin, the batch is reserved, and a manual or scan pick is built
	 * depending on how the dialog was opened.
	 */
	@Override
	public void OnBatchTrackingComplete(String batchNumber, double quantity) {
		
		if ((batchNumber != null) && (batchNumber.length() > 0)) {
            OrderItem moi = mToPickFragment.getAdapter().getExpanded();
			if (quantity == 0) {
				// User has opted to enter a batch code, but wants to defer choosing the quantity
				// Display the batch code on the screen, so they can focus on picking a quantity
				moi.setLastAllocatedBatchNumber(getMultibinManager(), batchNumber);
				mToPickFragment.getAdapter().notifyDataSetChanged();
			} else {
				// Under multibin a bin that cannot cover the quantity stops here after the error
				// dialog.
				if (ConfigSettingsManager.getInstance().getEnableMultibin()){
					if (stockLevelForPickIsTooLow(quantity, batchNumber)) return;
				}
				quantity = allocateBatchNumbers(batchNumber, quantity);

				if (mBatchTrackingManualMode) {
                    CheckStockMinimumAndDoPick(new PickClassManualMode(this, null,
                            batchNumber, quantity, false));
				} else {
					CheckStockMinimumAndDoPick(new PickClassScanMode(this, moi,
                            null, batchNumber, quantity));
				}
			}
		}
	}

	/**
	 * Returns true, after showing an error, when the bin, or the batch in the bin, holds less than
	 * quantity. Returns false when multibin is off, as the pick info is then null, and for lookup
	 * lines. With no selected bin, the next bin chosen by getMultiBinPickInfo is checked.
	 */
	private boolean stockLevelForPickIsTooLow(double quantity, String batchNumber) {
		PutawayStockLocBinInfo info = getMultiBinPickInfo(mSelectedOrder, mToPickFragment.getAdapter().getExpanded(), quantity, null, false);
		if (info != null){
			OrderItem moi = mToPickFragment.getAdapter().getExpanded();
			if (!moi.isLookup()){	//Don't check stock levels, if this is just a lookup order
				double stockLevel;
				if (moi.isBatchTracked()){
					stockLevel = mSelectedOrder.getMultiBinListManager().getBatchQuantityInBin(info, batchNumber).doubleValue();
				} else {
					stockLevel = mSelectedOrder.getMultiBinListManager().getStockQuantityInBin(info).doubleValue();
				}
				if (stockLevel < quantity){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Error");
					builder.setMessage("You cannot pick from that bin/batch because there is not enough stock.")
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}
						})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
					return true;
				}			
			}
		}
	return false;
	}
	/**
	 * For serials tracked in and out, valid only if the serial is available in stock; for out-only
	 * serials, valid only if not already recorded, which refuses duplicates. Items tracked in
	 * only, or not at all, give false, as do null, empty and the dialog's placeholder label.
	 */
	private Boolean validateSerialNumber(String serialNumber, OrderItem oi,
            boolean isSerialTrackedIn, boolean isSerialTrackedOut) {
		Boolean isVaidSerialNumber = false;

		if ((serialNumber == null) || (serialNumber.length() == 0)) {
			return false;
		}

		if (serialNumber
				.equals(getResources().getString(R.string.serial_tracking_dialog_required_label))) {
			return false;
		}
		
		SortedArrayList<String> serials;
		Order orderHeader = getOrderHeader();
		// Under multibin the expanded line must have a selected bin.
		if (ConfigSettingsManager.getInstance().getEnableMultibin()){
			serials = orderHeader.getAvailableStockSerialNumbers(oi.getItem().getBackEndId(), oi.getSelectedMultiBin().Bincode);			
		} else {
			serials = orderHeader.getAvailableStockSerialNumbers(oi.getItem().getBackEndId());
		}
		
		if (isSerialTrackedIn && isSerialTrackedOut) {// Check we have this
														// value already
			for (String serial : serials) {
				if (serialNumber.equals(serial)) {
					isVaidSerialNumber = true;
					break;
				}
			}
		} else if (!isSerialTrackedIn && isSerialTrackedOut) {
			// Check we don't have this value already
			isVaidSerialNumber = true;
			for (String serial : serials) {
				if (serialNumber.equals(serial)) {
					isVaidSerialNumber = false;
					break;
				}
			}

		}

		return isVaidSerialNumber;
	}

	/**
	 * Both quantity dialogs finish through doPreviewManualPick.
	 */
	@Override
	public void OnNumberPickerComplete(double quantity) {
		doPreviewManualPick(quantity);
	}

	@Override
	public void OnNumberKeypadComplete(double quantity) {
		doPreviewManualPick(quantity);}
	/**
	 * Closes the container with that seqno when it exists and the chosen value is not 0, storing
	 * the value on its box first. closeContainer receives the seqno, the chosen value and the
	 * selected printer id.
	 */
	@Override
	public void OnCloseContainerComplete(int selectedContainerSeqno, int selectedContainerZsys) {
        PackingBoxContainer container = getContainerBySeqno(selectedContainerSeqno);

        if (container != null && selectedContainerZsys != 0) {
            container.moBox.ZCMS = selectedContainerZsys;
            int printerId = mSummaryFragment.getSelectedPrinterID();
            closeContainer(selectedContainerSeqno,
                            selectedContainerZsys,
                            printerId);
        }
    }

    /**
     * Returns null when no container has the seqno.
     */
    private PackingBoxContainer getContainerBySeqno(int seqno) {
        for (PackingBoxContainer c : mContainers) {
            if (c.miSeqno == seqno) {
                return c;
            }

        }
        return null;
    }

	public int GetWorksOrderNumber( OrderItem aoOrderItem ) {
        return mSelectedOrder.GetWorksOrderNumber(aoOrderItem);
    }
	
	/**
	 * The user agreed to take over a works order owned elsewhere, so it opens with takeover
	 * forced.
	 */
	@Override
	protected void doConfirmTakeOverOrder() {
		// We need to take over the order
		loadWorksOrder(true);
	}

	/**
	 * Opens the works order picking activity for mWorksOrderNumber; -1 only shows an alert. The
	 * to-pick list position is saved so the reload after the result can restore it.
	 */
	protected void loadWorksOrder(boolean aboForceTakeover) {
		if ( mWorksOrderNumber == -1 )
        {
            showAlert("Attempting to load an uninitialized order");
        }
		else
        {
			Intent intent = new Intent(this, WorksOrdersSystemPickingActivity.class);
			intent.putExtra("OrderNumber", mWorksOrderNumber);
			intent.putExtra("user", mUser);
			intent.putExtra("forceTakeover", aboForceTakeover);
			mSelectedListPositionForOrderReload = mToPickFragment.getSelectedItemPosition();
			startActivityForResult(intent, 97);
		}
	}

	/**
	 * Asks the server whether the works order can be picked, behind the progress dialog guard;
	 * WorksOrderRequestResponseListener opens it, offers a takeover, or reports why not.
	 */
	public void tryAndGetOrder(int aiWorksOrderNumber) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
		} else {

			mProgressDialog = ProgressDialog.show(PickingSystemPickingActivity.this, "Please wait...", "Checking order details ...", true);

			mWorksOrderNumber = aiWorksOrderNumber;
			OrderRequestDataModel odrdm = new OrderRequestDataModel(mBaseRequestDataModel,
					aiWorksOrderNumber,
					ApplicationSettings.Instance().getLocationId(this),
					null);
			
			// Send as a JSON request			
			String jsonOrderGetRequest = gson.toJson(odrdm);
				
			ScannerSettingsApplication app = (ScannerSettingsApplication) getApplicationContext();
			hc = app.getAppData().getHTTPClient();
			BasicHttpContext localContext = new BasicHttpContext();
			String url = ApplicationSettings.Instance().getServerString() + "TryRequestWorksOrderForPicking/";
			
			WorksOrderRequestResponseListener listener = new WorksOrderRequestResponseListener();
			NetworkComm networkComm = new NetworkComm(hc, localContext,
					listener,
					0,
					jsonOrderGetRequest,
					url,
					"");
			int timeoutValue = ConfigSettingsManager.getInstance().getServerResponseTimeout();
			networkComm.startWithTimeLimit(timeoutValue);

		}
	}

	public OrderItem getSelectedOrderItem() {
		return mToPickFragment.getAdapter().getExpanded();
	}

	/**
	 * Shows the server message unless it is "Success", then still fills the picture of every
	 * to-pick line with the stock code, matched case-insensitively, whose picture is still null.
	 */
	@Override
	public void handleStockImage(StockImageResponseDataModel response) {
		// check message
		if (!response.StatusMessage.equals("Success")){
			showAlert(response.StatusMessage);
		}
		// find Stockcode, check if base64 is null
		for (OrderItem moi : getToPickFragment().getAdapter().getItems()){
			if (moi != null && moi.getStockCode().equalsIgnoreCase(response.Stockcode) && moi.getStockItem().PictureBase64 == null){ //Make sure we dont start clobbering things
				moi.getStockItem().PictureBase64 = response.Base64Image;
				getToPickFragment().getAdapter().notifyDataSetChanged();
			}
		}
	}

    /**
     * Under multibin, the quantity in the line's bin. Otherwise the location quantity less what
     * all loaded orders have picked of the code. Example: 12 in the location and 5.5 picked give
     * 6.5.
     */
    double getCurrentStockLevel(OrderItem oi) {
        BigDecimal stockLevel;
        if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
            stockLevel = mSelectedOrder.getMultiBinListManager().getStockQuantityInBin(oi);
        } else {
            BigDecimal totalPicked = getTotalPickedForStockcode(oi.getItem().getBackEndId());
            BigDecimal exoQuantityInLoc = new BigDecimal(oi.getExoLocationQuantity());
            stockLevel = exoQuantityInLoc.subtract(totalPicked);
        }
        int BIGDECIMAL_SCALE = 4;
        // The level is rounded half-up to 4 decimals before conversion, e.g. 2.34565 becomes 2.3457.
        int BIGDECIMAL_ROUNDING_MODE = BigDecimal.ROUND_HALF_UP;
        stockLevel = stockLevel.setScale(BIGDECIMAL_SCALE, BIGDECIMAL_ROUNDING_MODE);
        return stockLevel.doubleValue();
    }
	
	/**
	 * Gate for the pick classes. Unpicks, with negative quantity, run at once. Otherwise, unless
	 * negative stock is allowed or the line is a lookup, more than the current level is refused.
	 * Then with the minimum warning on, a pick taking the level below the line's minimum asks once
	 * per line: Yes records the line and picks, No drops the pick. Example: level 10, minimum 4,
	 * pick 7 leaves 3, so the message says will fall below.
	 */
	private void CheckStockMinimumAndDoPick(AbstractPickClass oPick) {
        // Should be able to pass in with this, but not guranteed.
        OrderItem oi = oPick.moItem;
        if (oi == null) {
            oi = mToPickFragment.getAdapter().getExpanded();
        }
        if (oPick.mdQuantityToPick < 0) {
            // We assume that by this point we are allowed to perform this pick
            oPick.doPick();
            return;
        }

        double dCurrentStockLevel = getCurrentStockLevel(oi);
        if (ConfigSettingsManager.getInstance().getBooleanSetting("PICKING_ALLOW_PICK_INTO_NEGATIVE_QUANTITY")) {
            // Pick into negative no problems
        } else if (oi.isLookup()){
        	// do pick no problems
        } else {
            if (oPick.mdQuantityToPick > dCurrentStockLevel) {
                // Both scan flags are cleared, since no request follows the refusal.
                showAlert("Not enough stock in this bin.");
                scanWebServiceFlag = false;
                scanFlag = false;
                return; //We cannot pick more than is physically available into this bin
            }
        }

        boolean bStockWarning = ConfigSettingsManager.getInstance().getOrderMinQuantityWarningEnabled();

        // Lookup lines and lines already warned about skip the warning.
        if (!oi.isLookup() && bStockWarning && !HaveWarnedAboutStockLevelThisSession(oi.getOrderItemId())) {
            String msg;
            {
                double dMinStockQuantity = oi.MinimumStockQuantity;
                int miOrderItemId = oi.getOrderItemId();
                if (dCurrentStockLevel - oPick.mdQuantityToPick < dMinStockQuantity) {
                    NumberFormat formatter = new DecimalFormat("#.##");
                    String strMinStockLevel =
                            formatter.format(dMinStockQuantity);
                    String strCurrentLevel =
                            formatter.format(dCurrentStockLevel);

                    // Initialise the beginning of the sring
                    msg = "Warning the stock level for " +
                            oi.getItem().getBackEndId() + " of " +
                            strCurrentLevel;
                    // Says is below when the level is already under the minimum before the pick.
                    if (dCurrentStockLevel < dMinStockQuantity) {
                        msg += " is below ";
                    } else {
                        msg += " will fall below ";
                    }
                    msg += " the minimum stock level of " +
                            strMinStockLevel + ", continue with pick?";
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);

                    alert.setMessage(msg);
                    alert.setCancelable(true);
                        /*
                         * user clicked yes
                         */
                    alert.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                    SetHaveWarnedAboutStockLevelThisSession(miOrderItemId);
                                    oPick.doPick();
                                }
                            });
                        /*
                         * user clicked no
                         */
                    alert.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                    // The pick is dropped, so later scans must be taken again.
                                    scanWebServiceFlag = false;
                                    scanFlag = false;
                                }
                            });
                    alert.setIcon(android.R.drawable.ic_dialog_alert);

                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                    return;
                }
            }
            oPick.doPick();
        }else {
            oPick.doPick();
        }
	}

    /**
     * Creates the list on first use; true when the line has already been warned about.
     */
    boolean HaveWarnedAboutStockLevelThisSession(int aiOrderId) {
        if (maStockLevelShownWarnings == null) {
            maStockLevelShownWarnings = new ArrayList<Integer>();
        }
        return maStockLevelShownWarnings.contains(aiOrderId);
    }

    void SetHaveWarnedAboutStockLevelThisSession(int aiOrderId) {
        if (maStockLevelShownWarnings == null) {
            maStockLevelShownWarnings = new ArrayList<Integer>();
        }
        maStockLevelShownWarnings.add(aiOrderId);
    }

	/**
	 * Submits the selected order as a transfer to its destination location, behind the progress
	 * dialog guard, with a timeout of at least 30; SubmitSalesOrderTransferResponseListener
	 * handles the reply.
	 */
	public void doSubmitForSalesOrderTransfer() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
		} else {

			mProgressDialog = ProgressDialog.show(PickingSystemPickingActivity.this, "Please wait...", "Submitting transfer request ...", true);

			//Send as a JSON request
			mSelectedOrder.setSerialNumbersSetOnHandsetList();
			ScannerSettingsApplication app = (ScannerSettingsApplication) getApplicationContext();

			hc = app.getAppData().getHTTPClient();
			BasicHttpContext localContext = new BasicHttpContext();

			SalesOrderTransferRequestDataModel sotrdm = new SalesOrderTransferRequestDataModel(mBaseRequestDataModel, mSelectedOrder);
			sotrdm.Location = ApplicationSettings.Instance().getLocationId(this);
			sotrdm.ToLocation =mSelectedOrder.getDestinationLocation();

			String url = ApplicationSettings.Instance().getServerString() + "RequestSubmitSalesOrderTransfer/";
			SubmitSalesOrderTransferResponseListener listener = new SubmitSalesOrderTransferResponseListener();
			NetworkComm networkComm = new NetworkComm(hc, localContext,
					listener,
					0,
					gson.toJson(sotrdm),
					url,
					"");
			int timeout = ConfigSettingsManager.getInstance().getServerResponseTimeout();
			if (timeout < 30){
				timeout = 30;
			}
			networkComm.startWithTimeLimit(timeout);
		}
	}

	public int getLocationId() {
		return ApplicationSettings.Instance().getLocationId(this);
	}

	/**
	 * Tells the server about a batch cut without looking at the answer.
	 */
	public void notifyServerBatchCut(OrderItem toCut, String stockCodeID, double batchQuantity, String location, double quantityOfCut){
		BatchCutRequestDataModel bcrdm = new BatchCutRequestDataModel(mBaseRequestDataModel, 
				ApplicationSettings.Instance().getLocationId(PickingSystemPickingActivity.this),
				toCut, stockCodeID, batchQuantity, location, quantityOfCut);
		
		String urlString = ApplicationSettings.Instance().getServerString() + "RequestBatchCut/";

		ScannerSettingsApplication app = (ScannerSettingsApplication) getApplicationContext();
		hc = app.getAppData().getHTTPClient();
		BasicHttpContext localContext = new BasicHttpContext();

		NetworkComm networkComm = new NetworkComm(hc, localContext,
				new GenericResponseListener(),
				0,
				gson.toJson(bcrdm),
				urlString,
				"");
		int timeout = ConfigSettingsManager.getInstance().getServerResponseTimeout();

		networkComm.startWithTimeLimit(timeout);
	}

    /**
     * Removes the container on the server; the local list only changes in
     * RemoveContainerResponseListener on success. Containers with seqno 0 or less get no request.
     */
    public void removeContainer(int indexPosition) {

        PackingBoxContainer oContainer = mContainers.get(indexPosition);

        int msbSeqno = oContainer.miSeqno;

        // Only containers that have a back-end sequence number are removed on the server
        if (msbSeqno > 0) {

            mAeroWebService.RequestAeroScanPackRemoveContainer(msbSeqno, new  RemoveContainerResponseListener(this, oContainer));
        }


    }



    public void removeItemFromContainerInternal(PackingBoxContainer oContainer, OrderItem oOrderItemToRemove) {


        // Iterate the existing orderItems and adjust the PackedQty
        for(OrderItem oExistingOrderItem : mSelectedOrder.getItems()){
            if(oExistingOrderItem.getBackEndId() == oOrderItemToRemove.getBackEndId()){

                oExistingOrderItem.PackedQty = oExistingOrderItem.PackedQty - oOrderItemToRemove.PackedQty;
                break;

            }
        }

        // If no existing item was found then add a clone with zero packedQty
        boolean bFound = false;
        for(OrderItem oExistingOrderItem : mSelectedOrder.getItems()){
            if(oExistingOrderItem.getBackEndId() == oOrderItemToRemove.getBackEndId()){
                bFound = true;
                break;
            }
        }
        if(!bFound){

            OrderItem oClonedOrderItem = oOrderItemToRemove.clone();
            oClonedOrderItem.PackedQty = 0;
            mSelectedOrder.getItems().add(oClonedOrderItem);

        }

        oContainer.mOrderItems.remove(oOrderItemToRemove);

    }

    /**
     * No range check is done here; getSelectedContainer treats an index out of range as no
     * container. The to-pick page is refreshed to show the choice.
     */
    public void setSelectedContainer(int indexPosition) {
        miSelectedContainerIndex = indexPosition;

        if (mToPickFragment !=  null) {
            mToPickFragment.refreshData();
        }
    }

    /**
     * The container changes locally only when CloseContainerResponseListener sees success.
     */
    protected void closeContainer(int seqno, int boxno, int closeReason) {

        mAeroWebService.RequestAeroScanPackCloseContainer(
                mSelectedOrder.getBackEndId(), seqno, boxno,
                closeReason, new CloseContainerResponseListener(this, seqno));
    }

    /**
     * The box is replaced only when EditContainerResponseListener sees success.
     */
    protected void editContainer(int indexPosition, PackingBox newBox) {

        PackingBoxContainer oContainer = getContainers().get(indexPosition);
        if (oContainer != null) {
            mAeroWebService.RequestAeroScanPackEditContainer(mSelectedOrder.getBackEndId(), oContainer.miSeqno, newBox, new  EditContainerResponseListener(this, oContainer, newBox));
        }
    }

    /**
     * Starts at 0 and rises by one per call.
     */
    public static int getUniqueInt(){
        return (int)s_idCounter.getAndIncrement();
    }


    /**
     * Returns null when no container is selected or the index is out of range.
     */
    public PackingBoxContainer getSelectedContainer(){
        if(miSelectedContainerIndex >= 0 && miSelectedContainerIndex < mContainers.size()) {
            return mContainers.get(miSelectedContainerIndex);
        }else{
            return null;
        }

    }

    public ArrayList<CourierPackingDetailsModel> getCourierPackingDetails() {
        return mCourierPackingDetails;
    }

    public ArrayList<PackingBoxContainer> getContainers() {
        return mContainers;
    }

    /**
     * True for an empty list.
     */
    public boolean areAllContainersClosed() {
        boolean bAllClosed = true;
        for (PackingBoxContainer oCon : mContainers) {
            if (!oCon.mbIsClosed) {
                bAllClosed = false;
                break;
            }
        }
        return bAllClosed;
    }

    public int getContainerCount() {
        return mContainers.size();
    }

    public int getOpenContainerCount(){
        int iCount = 0;
        for(PackingBoxContainer oPackingBoxContainer : mContainers){
            if(!oPackingBoxContainer.mbIsClosed){
                iCount += 1;
            }
        }
        return iCount;
    }

    /**
     * -1 when every container is closed or there are none.
     */
    public int getFirstOpenContainerIndex(){
        for(int i = 0; i < mContainers.size(); i++){
            if(!mContainers.get(i).mbIsClosed){
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps the box under a fresh key and sends it; the reply echoes the key, which finds the box
     * again.
     */
    protected void addContainer(PackingBox oPickFacePackingBox) {
        int iUniqueInt = getUniqueInt();
        maNewBoxes.put(iUniqueInt, oPickFacePackingBox);
        mAeroWebService.RequestAeroScanPackAddContainer(mSelectedOrder.getBackEndId(), iUniqueInt, maNewBoxes.get(iUniqueInt), new  AddContainerResponseListener(this));

    }


    public StockItemSummary getStockItem(){
        return null;
    }


    @Override
    public void selectBatch(PutawayStockLocBinInfo oPutawayStockLocBinInfo){}


    @Override
    public void OnBatchTrackingCancel() {}

    private void resetAllLines() {
    }

    /**
     * Marks every to-pick line fully picked through scanPick without any server request, empties
     * the to-pick list, updates the picked list and weight, and moves the pager one page to the
     * right.
     */
    protected void pickAll() {

        // Pick the remaining quantity of every item still to pick
        for (OrderItem oOrderItem : mToPickFragment.getAdapter().getItems()) {
            oOrderItem.scanPick(oOrderItem.getRemainingAmountToPick(), false);
        }

        mToPickFragment.getAdapter().clear();

        mToPickFragment.getAdapter().notifyDataSetChanged();

        mPickedFragment.updateAdapter();

        updateWeightDueToPickChange();

        CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);

        mViewPager.arrowScroll(View.FOCUS_RIGHT);
    }


    public ArrayList<DrumBatchSummary> getJPBarcodes() {
        return maJPBarcodeList;
    }


    /**
     * Starts a box list download when none is held, then shows the reused box dialog in the given
     * mode.
     */
    protected void showSelectContainerDialog(boolean blnForceWebserviceCall){

        downloadPackingBoxList(blnForceWebserviceCall);

        if(mSelectBoxDialog == null){
            mSelectBoxDialog = new BlendedPickingSelectBoxDialog();
            mSelectBoxDialog.setParent(this);
        }

        mSelectBoxDialog.setSelectMode(blnForceWebserviceCall);
        mSelectBoxDialog.show(getSupportFragmentManager(), "dialog");

    }

    /**
     * Only asks the server when the application holds no boxes; showDialog becomes the listener's
     * SelectMode.
     */
    private void downloadPackingBoxList(boolean showDialog) {
        int packingBoxListCount = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getPackingBoxListCount(true);

        if (packingBoxListCount == 0) {
            mAeroWebService.RequestAeroScanPackBoxesForPacking(new DownloadPackingBoxResponseListener(showDialog), true);
        }
    }

    /**
     * Returns the first known box with the same package type, or null.
     */
    public PackingBox getDefaultBox(PackingBox oPickFaceBox){
        ArrayList<PackingBox> packingBoxList = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getPackingBoxList();
        for (PackingBox oDefaultBox : packingBoxList) {
            if (oPickFaceBox.PkgType.equals(oDefaultBox.PkgType)) {
                return oDefaultBox;
            }
        }
        return null;
    }

    /**
     * Reply to a batch code label print: silent on success, shows the server's message otherwise
     * and a connection alert when the reply cannot be parsed. The context is not used.
     */
    public class BatchcodePrintRequestResponseListener implements NetworkComm.TaskResponseListener
    {
        public BatchcodePrintRequestResponseListener(Context context) {}

        @Override
        public void onTaskResponse(int requestId, String response, Object cargo)
        {
            BaseResponseDataModel resp = null;

            // Parse the Json response
            try
            {
                resp = gson.fromJson(response, BaseResponseDataModel.class);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                resp = null;
            }

            if (resp != null)
            {
                if (resp.Status != BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
                {
                    showAlert(resp.StatusMessage);
                }
            }
            else
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");

        }
    }

    /**
     * Opens stock enquiry details for the item with its pick face location.
     */
    public void showStockDetails(Item shortPickedItem) {
        Intent myIntent = new Intent(this, StockEnquiryDetailsActivity.class);
        myIntent.putExtra("user", mUser);
        myIntent.putExtra("title", shortPickedItem.getStockCode());
        myIntent.putExtra("stockitem", shortPickedItem);
        myIntent.putExtra("pickfacebin", shortPickedItem.getLocation());
        startActivityForResult(myIntent, 0);
    }

    public void sendPrintReceiptedBatchcodeRequest(String stockCode,int NoOfLabels, String receiptDate, String batchNo, double weight) {
        // A service of its own per label: one holds a single print until its printer is chosen.
        new WebServicePicking(mUser, gson).RequestClarityLabelPrint(this, stockCode, NoOfLabels, receiptDate, batchNo, weight, new BatchcodePrintRequestResponseListener(this));
    }

    /**
     * Does nothing without a selected order.
     */
    public void updateWeightDueToPickChange()
    {
        if (mSelectedOrder != null) {
            mSelectedOrder.updateWeightDueToPickChange();
        }
    }

    /**
     * Returns 0 when no order is selected.
     */
    public double getItemWeightForOrderItem(int iOrderItemBackEndId)
    {
        if (mSelectedOrder != null) {
            return mSelectedOrder.getItemWeight(iOrderItemBackEndId);
        }
        else
            return 0;
    }

    /**
     * Handles one order load. Builds an Order from the reply, adds it, selects it when it is the
     * first, refreshes the pages and loads the next queued number. When the queue is empty the
     * summary gets the order list, and the pager jumps to the summary if nothing is left to pick,
     * or a saved list position is restored.
     */
    public class LoadOrderResponseListener implements NetworkComm.TaskResponseListener {

        @Override
        public void onTaskResponse(int taskId, String response, Object object) {

            OrderDetailResponseDataModel resp = null;

            // Parse the Json response
            try {
                resp = gson.fromJson(response, OrderDetailResponseDataModel.class);
            } catch (Exception e) {
            }

            // A missing or unreadable reply shows an alert and leaves the activity.
            if(resp == null) {
                showAlert("Error: Unable to load order for picking, WebService returned a null response.");

                doConfirmPausePicking();

                return;
            }

            // This status only shows a message; the order is still built from the reply below.
            if (resp.Status == BaseResponseDataModel.OrderResponseStatusEnum.ERROR_ORDER_HAS_NO_ITEMS) {

                String sMsg = "Order " + resp.Order.getOrderId() + " has no lines for your location.";
                AlertDialog.Builder oBuilder = new AlertDialog.Builder(PickingSystemPickingActivity.this);
                // Add the buttons
                oBuilder.setMessage(sMsg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                });
                AlertDialog oAlert2 = oBuilder.create();
                oAlert2.show();

            } else if (resp.Status != BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {

                // Other failures show the message and leave the activity.
                String sServerResponse = resp.StatusMessage;
                showAlert("Error: " + sServerResponse);

                doConfirmPausePicking();

                return;
            }

            // Collect the order items, serial numbers and batch numbers of the response
            SortedArrayList<OrderItem> mNonSortedOrderItems = new SortedArrayList<>();
            mNonSortedOrderItems.addAll(resp.OrderItems);


            SortedArrayList<StockSerialNumber> mNonSortedInStockSerialNumberItems = new SortedArrayList<>();
            mNonSortedInStockSerialNumberItems.addAll(resp.ItemSerialNumbers);

            SortedArrayList<StockBatchNumber> mNonSortedInStockBatchNumberItems = new SortedArrayList<>();
            mNonSortedInStockBatchNumberItems.addAll(resp.ItemBatchNumbers);

            // Containers come from this reply and replace those held before.
            mContainers.clear();
            mContainers.addAll(resp.Containers);

            // When at least one container is open, the first open one is selected and every
            // container is numbered 1, 2, 3 and so on for display.
            if(mContainers.size() > 0 && getOpenContainerCount() > 0){
                setSelectedContainer(getFirstOpenContainerIndex());
                int iPalletDisplayIndex = 1;
                for(PackingBoxContainer oContainer : mContainers){
                    oContainer.miPalletDisplayIndex = iPalletDisplayIndex ;
                    oContainer.moBox.miPalletDisplayIndex = iPalletDisplayIndex ;
                    iPalletDisplayIndex += 1;
                }
            }

            SortedArrayList<ItemSerialNumber> mNonSortedInStockSerialNumberItems2  = new SortedArrayList<>();
            if(resp.Order.getItemSerialNumberList() != null){

                mNonSortedInStockSerialNumberItems2.addAll(resp.Order.getItemSerialNumberList());

                // Attach each serial number to the first order item with the same stock code
                for(ItemSerialNumber oItemSerialNumber: mNonSortedInStockSerialNumberItems2){
                    for(OrderItem oOrderItem : mNonSortedOrderItems){
                        if(oItemSerialNumber.StockCode.equals(oOrderItem.getStockCode())){
                            oOrderItem.addSerialNumber(oItemSerialNumber.SerialNumber);
                            break;
                        }
                    }
                }
            }

            SortedArrayList<PutawayStockLocBinInfo> aMultiBinList  = new SortedArrayList<>();
            if(resp.MultiBinList != null) {
                aMultiBinList.addAll(resp.MultiBinList);
            }
            SortedArrayList<ShortPickedCode> aShortPickedCodes  = new SortedArrayList<>();
            if(resp.ShortpickedCodes != null) {
                aShortPickedCodes.addAll(resp.ShortpickedCodes);
            }

            SortedArrayList<DefaultPickBin> aDefaultPickBins  = new SortedArrayList<>();
            if(resp.DefaultPickBins != null) {
                aDefaultPickBins.addAll(resp.DefaultPickBins);
            }

            // Create the order..
            Order oOrderWithItems = new Order(
                resp.Order,
                resp.Customer, mNonSortedOrderItems, mNonSortedInStockSerialNumberItems, mNonSortedInStockSerialNumberItems2, mNonSortedInStockBatchNumberItems,
                aMultiBinList, aShortPickedCodes,
                resp.WorksOrders,
                resp.LocationOrderInfoList,resp.DeliveryAddress, resp.ShipViaAddress, resp.DispatchInfo, mMultiBinListManager, aDefaultPickBins);

            // Every order built here shares mMultiBinListManager, passed to its constructor.
            mOrderList.add(oOrderWithItems);

            // The first order of each load becomes the selected order; later orders are only
            // added to mOrderList.
            if (mSelectedOrder == null || mOrderList.size() == 1) {
                mSelectedOrder = oOrderWithItems;

                mPickedFragment.setOrder(mSelectedOrder);
            }

            if(mToPickFragment != null){
                // dataLoaded and refreshData let the to-pick page show the new lines.
                mToPickFragment.dataLoaded();
                mToPickFragment.refreshData();
            }

            if(mPickedFragment != null){
                mPickedFragment.updateAdapter();
            }

            if (mSummaryFragment !=  null) {
                // The order's out of stock and substituted lines are added to the summary's lists.
                SortedArrayList<OrderItem> aOutOfStock = oOrderWithItems.getOutOfStockItems();

                if(aOutOfStock.size() > 0 && mSummaryFragment.getOutOfStockAdapter() != null) {
                    mSummaryFragment.getOutOfStockAdapter().addAll(aOutOfStock);
                    mSummaryFragment.getOutOfStockAdapter().notifyDataSetChanged();
                }
                SortedArrayList<OrderItem> aSubstituted =oOrderWithItems.getSubstitutedItems();

                if(aSubstituted.size() > 0 && mSummaryFragment.getSubstituteAdapter() != null) {
                    mSummaryFragment.getSubstituteAdapter().addAll(aSubstituted);
                    mSummaryFragment.getSubstituteAdapter().notifyDataSetChanged();
                }
            }

            /*  Notify the adapter that the data set has changed. This means
                that new views may have to be created. */
            mAdapter.notifyDataSetChanged();

            // Shown without the empty-narrative alert.
            if (ConfigSettingsManager.getInstance().salesOrderNarrativesEnabled()) {
                showOrderNarrativesDialog(oOrderWithItems, false);
            }

            // Services are fetched for the selected order after each load.
            getServices();

            // Remove the order just loaded from the list of orders to load
            if (mLoadOrderNumberList.size() > 0) {

                mLoadOrderNumberList.remove(0);
            }

            if (mLoadOrderNumberList.size() > 0) {
                loadRemoteOrder();
            }
            else
            {
                if (mSummaryFragment != null)
                {
                    mSummaryFragment.populateOrderList(mOrderList);
                }

                // Nothing left to pick: show the summary page
                if (mToPickFragment != null && mToPickFragment.getAdapter() != null && mToPickFragment.getAdapter().getItems().size() == 0)
                {
                    mViewPager.setCurrentItem(2);

                } else if (mSelectedListPositionForOrderReload > -1)
                {
                    //Force a reselection
                    mToPickFragment.setSelection(mSelectedListPositionForOrderReload);
                    // The saved position is reselected once and then reset to -1, so later loads
                    // do not reuse it.
                    mToPickFragment.getAdapter().notifyDataSetChanged();

                    mSelectedListPositionForOrderReload = -1;
                }
            }

        }
    }

    public void OnOrderQtyLongPress(int nOrderItemIndex, int nOrderItemId, double fQuantity) {
        showEditOrderQtyDialog(nOrderItemIndex, nOrderItemId, fQuantity);
    }

    /**
     * The new ordered quantity must not be below what the expanded line has picked; otherwise a
     * request is sent and EditOrderQuantityResponseListener applies it.
     */
    @Override
    public void onEditOrderQuantityComplete(int nOrderItemId, int nStockId, BigDecimal bdNewQuantity) {
        if (bdNewQuantity.doubleValue() >= getToPickFragment().getAdapter().getExpanded().getPickedQty()) {
            EditOrderQuantityResponseListener l = new EditOrderQuantityResponseListener();
            l.newValue = bdNewQuantity.doubleValue();

            mWebService.RequestUpdateSalesOrderLineQuantity(nOrderItemId, bdNewQuantity.doubleValue(), nStockId, l);
        }
        else
            showInformation("You cannot set the ordered quantity below the picked quantity: please unpick the item first.");
    }

    public ArrayList<ScanPackService> getServiceList() {
        return mServices;
    }

    /**
     * Fetches the shipping services for the selected order.
     */
    private void getServices()
    {
        mAeroWebService.RequestAeroScanPackGetServices(mSelectedOrder.getBackEndId(), new ServicesRequestResponseListener());
    }

    // Manual Stock List pick logic
    /***********************************************************************
    *
    *                    P I C K C L A S S    M O D E S
    *
    ***********************************************************************/
    class PickClassManualMode extends AbstractPickClass {
        /**
         * True when the pick puts away a works order batch; passed to getMultiBinPickInfo as its
         * batchPutaway flag.
         */
        private boolean mbIsForWorksOrder;

        public PickClassManualMode (PickingSystemPickingActivity activity, OrderItem item, String serialNumber, String batchNumber, double quantityToPick, boolean isForWorksOrder) {
            super(activity,quantityToPick,item,serialNumber,batchNumber);
            mbIsForWorksOrder = isForWorksOrder;
        }

        /**
         * Takes the expanded line as the line to pick.
         */
        public PickClassManualMode (PickingSystemPickingActivity activity, String serialNumber, String batchNumber, double quantityToPick, boolean isForWorksOrder) {
            super(activity,quantityToPick,activity.mToPickFragment.getAdapter().getExpanded(), serialNumber, batchNumber);
            mbIsForWorksOrder = isForWorksOrder;
        }

        @Override
        public void doPick() {
            doManualPick(mdQuantityToPick,mstrSerialNumber,mstrBatchNumber,mbIsForWorksOrder);
        }

        /**
         * Sends a manual pick of qty for the expanded line with the running manual total, serial,
         * batch, bin, container and weight. Example: 3 already picked manually and qty 2 give a
         * total of 5 and an increment of 2.
         */
        private void doManualPick (double qty, String serialnumber, String batchnumber, boolean isForWorksOrder) {
            // Manually pick an item from the list.

            // get the picking adapter and grab the expanded item
            OrderItem item = mToPickFragment.getAdapter().getExpanded();

            // Get the multibin pick info
            setSelectedOrder(item.getExoOrderNumber());
            // mSelectedOrder was just switched to the line's order, so the bin info uses that
            // order's bins.
            PutawayStockLocBinInfo multiBinInfo = getMultiBinPickInfo(mSelectedOrder, item, qty, serialnumber, isForWorksOrder);

            // Get the currently selected container (if one exists)
            PackingBoxContainer selectedBox = getSelectedContainer();
            // -1 when no container is selected.
            int containerId = (selectedBox != null) ? selectedBox.miSeqno : -1;

            // Get the weight of the picked quantity.
            double itemPickedWeight = item.getItem().getWeightOfPickedQuantity(qty);
            // send the request to the server.
            PickRequestDataModel reqData =
                    new PickRequestDataModel(mBaseRequestDataModel,item.getOrderItemId(), item.getManualPickedQty()+qty,  serialnumber, batchnumber, qty, multiBinInfo, containerId, itemPickedWeight);
            String jsonObject = gson.toJson(reqData);

            String url = ApplicationSettings.Instance().getServerString() + "RequestManualPickItem/";

            // Bincode of the picked bin, if there is one.
            String bincode = null;
            if (null != multiBinInfo){
                bincode = multiBinInfo.Bincode;
            }

            // With confirmation on (setting 0), the line changes only after
            // ManualPickResponseListener sees success; a running progress dialog drops this pick.
            if (ConfigSettingsManager.getInstance().getDisablePickConfirmation() == 0) { // OK, do the regular pick request logic
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    return;
                }

                mProgressDialog = ProgressDialog.show(PickingSystemPickingActivity.this, "Please wait...", "Submitting pick data ...", true);

                // Make the underlying HTTP request
                NetworkComm.TaskResponseListener responseListener = new ManualPickResponseListener(qty,serialnumber, batchnumber, bincode);

                // Setup web request
                hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
                NetworkComm comm = new NetworkComm(hc, new BasicHttpContext(), responseListener,
                        0, jsonObject, url, "");
                // Launch web request
                comm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
            } else {
                // Launch a background request.  Only purpose is to tell the
                // web service that we're harvesting more item(s).
                NetworkComm.TaskResponseListener backgroundResponseListener = new GenericResponseListener();

                // Setup web request
                hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
                // The background reply goes to GenericResponseListener and is not checked; the
                // pick is applied locally straight after.
                NetworkComm comm = new NetworkComm(hc, new BasicHttpContext(), backgroundResponseListener,
                        0, gson.toJson(reqData), url, "");
                // Launch web request
                comm.startInBackgroundWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());

                // Skip the web, update the UI immediately
                new ManualPickResponseListener(qty,serialnumber, batchnumber, bincode).performPick();
            }
        }
    }

    /**
     * Handles the send-back reply. On success the order leaves mOrderList; with none left the
     * activity finishes, otherwise its lines leave the lists and the first remaining order is
     * selected. An email error also finishes the activity after its message.
     */
    public class SendBackToOfficeListener implements NetworkComm.TaskResponseListener {

        @Override
        public void onTaskResponse(int responseCode, String response, Object cookie) {
            OrderResponseDataModel resp = null;

            try {
                resp = gson.fromJson(response, OrderResponseDataModel.class);
            }
            catch (Exception e) {
            }

            mProgressDialog.dismiss();

            if (resp != null) {
                if (resp.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    // Remove the order from the mOrderList and Adapter
                    showAlert("Order " + String.valueOf(mSelectedOrder.getBackEndId()) + " successfully sent back to office.");

                    for (int idx = 0; idx < mOrderList.size(); idx++) {
                        if (mOrderList.get(idx).getBackEndId() == mSelectedOrder.getBackEndId()) {
                            mOrderList.remove(idx);
                            break;
                        }
                    }

                    if (mOrderList.size() == 0) {
                        finish();
                        return;
                    }

                    if (mToPickFragment != null && mToPickFragment.getAdapter() != null) {
                        mToPickFragment.getAdapter().removeOrder(mSelectedOrder.getBackEndId());
                        mToPickFragment.getAdapter().notifyDataSetChanged();
                    }

                    if (mPickedFragment != null) {
                        mPickedFragment.updateAdapter();
                    }

                    if (mSummaryFragment != null) {
                        mSummaryFragment.populateOrderList(mOrderList);
                    }

                    // The list is not empty here, because the empty case finished above.
                    mSelectedOrder = mOrderList.get(0);
                    mPickedFragment.setOrder(mSelectedOrder);
                } else {
                    showAlert(resp.StatusMessage);
                    if (resp.Status == BaseResponseDataModel.OrderResponseStatusEnum.ERROR_SENDING_EMAIL) {
                        finish();
                    }
                }
            }
            else {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }

    /**
     * On success releases the wake lock and leaves; onDestroy then skips its release because the
     * lock is no longer held.
     */
    public class StopPickResponseListener implements NetworkComm.TaskResponseListener {

        @Override
        public void onTaskResponse(int responseCode, String response, Object cookie) {
            OrderResponseDataModel resp = null;

            try {
                resp = gson.fromJson(response, OrderResponseDataModel.class);
            }
            catch (Exception e) {
            }

            mProgressDialog.dismiss();

            if (resp != null) {
                if (resp.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    showAlert("Order " + String.valueOf(mSelectedOrder.getBackEndId()) + " ownership has been released, the order is now available to other users!");
                    wl.release();
                    finish();
                }
                else {
                    showAlert(resp.StatusMessage);
                }
            }
            else {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }

    /**
     * Applies a non-multibin substitution once the server accepts: the original line records the
     * substitute and quantity, leaves the to-pick list and goes on the summary's substitute list.
     */
    public class SubstituteItemResponseListener implements NetworkComm.TaskResponseListener {

        OrderItem itemToSub;
        Item substituteItem;
        double substituteQty;

        public SubstituteItemResponseListener(OrderItem item, Item subItem, double qty) {
            itemToSub = item;
            substituteItem = subItem;
            substituteQty = qty;
        }

        @Override
        public void onTaskResponse(int responseCode, String response, Object cookie) {
            SubstituteItemResponseDataModel resp = null;

            try {
                resp = gson.fromJson(response, SubstituteItemResponseDataModel.class);
            }
            catch (Exception e) {
            }

            mProgressDialog.dismiss();

            if (resp != null) {
                if (resp.Status.equals(BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)) {
                    itemToSub.substitute(substituteItem, substituteQty);
                    mToPickFragment.removeItem(itemToSub);
                    mSummaryFragment.addSubstituteItem(itemToSub);
                    mPickedFragment.updateAdapter();

                    CommonUtils utils = CommonUtils.getInstance();
                    utils.playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);
                }
                else {
                    showAlert(resp.StatusMessage);
                }
            }
            else {
                showAlert("This substitute was NOT accepted, please try again.");
            }
        }
    }

    /**
     * After a successful add, the local orders and lists are emptied and every original order
     * number is reloaded, so the added line arrives from the server.
     */
    public class AddItemResponseListener implements NetworkComm.TaskResponseListener {

        Item AddItem;
        double AddQty;

        public AddItemResponseListener(Item addItem, double qty) {
            AddItem = addItem;
            AddQty = qty;
        }

        @Override
        public void onTaskResponse(int responseCode, String response, Object cookie) {
            AddItemResponseDataModel resp = null;

            try {
                resp = gson.fromJson(response, AddItemResponseDataModel.class);
            }
            catch (Exception e) {
            }

            mProgressDialog.dismiss();

            if (resp != null) {
                if (resp.Status.equals(BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)) {

                    CommonUtils utils = CommonUtils.getInstance();
                    utils.playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);

                    mOrderList.clear();

                    // Clear the to pick list
                    if (mToPickFragment != null && mToPickFragment.getAdapter() != null) {
                        mToPickFragment.getAdapter().clear();
                        mToPickFragment.getAdapter().notifyDataSetChanged();
                    }

                    // Clear the picked list
                    if (mPickedFragment != null) {
                        mPickedFragment.updateAdapter();
                    }

                    // Clear the summary lists
                    if (mSummaryFragment != null && mSummaryFragment.getOutOfStockAdapter() != null) {
                        mSummaryFragment.getOutOfStockAdapter().clear();
                        mSummaryFragment.getOutOfStockAdapter().notifyDataSetChanged();
                    }
                    if (mSummaryFragment != null && mSummaryFragment.getSubstituteAdapter() != null) {
                        mSummaryFragment.getSubstituteAdapter().clear();
                        mSummaryFragment.getSubstituteAdapter().notifyDataSetChanged();
                    }

                    // Refills the queue from the original numbers and starts loading.
                    mLoadOrderNumberList.addAll(mOriginalLoadOrderNumberList);
                    loadRemoteOrder();
                }
                else {
                    showAlert(resp.StatusMessage);
                }
            }
            else {
                showAlert("The Add Item request failed, please try again.");
            }
        }
    }

    /**
     * Marks mCurrentItem not delivered on success and lists it with the out of stock lines on the
     * summary.
     */
    public class NotDeliveredResponseListener implements NetworkComm.TaskResponseListener {

        @Override
        public void onTaskResponse(int responseCode, String response, Object cookie) {
            OutOfStockResponseDataModel resp = null;

            try {
                // nothing really to do here, we just want to parse the response to make sure it's OK
                resp = gson.fromJson(response, OutOfStockResponseDataModel.class);
            }
            catch (Exception e) {
            }

            mProgressDialog.dismiss();

            if (resp != null) {
                if (resp.Status.equals(BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)) {
                    mCurrentItem.notDelivered();
                    mToPickFragment.removeItem(mCurrentItem);
                    mSummaryFragment.addOutOfStockItem(mCurrentItem);
                    mPickedFragment.updateAdapter();
                    CommonUtils utils = CommonUtils.getInstance();
                    utils.playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);
                }
                else {
                    showAlert(resp.StatusMessage);
                }
            }
            else {
                showAlert("This NOT DELIVERED request was NOT accepted, please try again.");
            }
        }
    }

    /**
     * Marks mCurrentItem out of stock on success, moving it from the to-pick list to the summary.
     */
    public class OutOfStockClickResponseListener implements NetworkComm.TaskResponseListener {

        @Override
        public void onTaskResponse(int responseCode, String response, Object cookie) {
            OutOfStockResponseDataModel resp = null;

            try {
                // nothing really to do here, we just want to parse the response to make sure it's OK
                resp = gson.fromJson(response, OutOfStockResponseDataModel.class);
            }
            catch (Exception e) {
            }

            mProgressDialog.dismiss();

            if (resp != null) {
                if (resp.Status.equals(BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)) {
                    mCurrentItem.outOfStock();
                    mToPickFragment.removeItem(mCurrentItem);
                    mSummaryFragment.addOutOfStockItem(mCurrentItem);
                    mPickedFragment.updateAdapter();
                    CommonUtils utils = CommonUtils.getInstance();
                    utils.playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);
                }
                else {
                    showAlert(resp.StatusMessage);
                }
            }
            else {
                showAlert("This OUT OF STOCK was NOT accepted, please try again.");
            }
        }
    }

    /**
     * Counts successful reset replies. Example: a reset-all of 4 lines sets the count to 4, each
     * success lowers it and the fourth reloads every order; a single reset starts at 0 and reloads
     * on its reply. A failure only shows the message and leaves the count.
     */
    public class ResetPickResponseListener implements NetworkComm.TaskResponseListener {

        @Override
        public void onTaskResponse(int responseCode, String response, Object cookie) {
            BaseResponseDataModel resp = null;

            try {
                resp = gson.fromJson(response, BaseResponseDataModel.class);
            }
            catch (Exception e) {
            }

            if (resp != null) {
                if (resp.Status != BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    showAlert(resp.StatusMessage);
                }
                else {
                    if (mResetPickedItemCount > 0) {
                        mResetPickedItemCount--;
                    }
                    if (mResetPickedItemCount == 0) {
                        refreshOrders();
                    }
                }
            }
            else {
                // Fall back error message when no response could be parsed.
                showAlert("Error: No response received from the web service.");
            }
        }
    }

	/**
	 * Handles the submit reply. On success the order leaves mOrderList; with none left the
	 * activity leaves through doConfirmPausePicking, otherwise its lines leave the pages and the
	 * first remaining order is selected.
	 */
	public class SubmitResponseListener
			implements NetworkComm.TaskResponseListener
	{
		@Override
		public void onTaskResponse(int aiResponseCode, final String astrResponseData, Object aoData) {

			// The dialog is closed before parsing, so even an unreadable reply frees the screen.
			mProgressDialog.dismiss();

			SubmitResponseDataModel oResponse;
			try {
				oResponse = gson.fromJson(astrResponseData, SubmitResponseDataModel.class);
			} catch (Exception moError1) {
				oResponse = null;
			}

			if (oResponse != null) {
				if (oResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);
					showSuccess("Order " + mSelectedOrder.getBackEndId() + " submitted successfully.");
					//Remove Order from list ...
					for(int i = 0; i < mOrderList.size(); i++)
					{
						if(mOrderList.get(i).getBackEndId() == mSelectedOrder.getBackEndId())
						{
							mOrderList.remove(i);
							break;
						}
					}

					if(mOrderList.size() == 0)
					{
						doConfirmPausePicking();
					}
					else
					{
						// Update Fragment Instances
						if(mToPickFragment != null && mToPickFragment.getAdapter() != null )
						{
							// Update To Pick List
							mToPickFragment.getAdapter().removeOrder(mSelectedOrder.getBackEndId());
							mToPickFragment.getAdapter().notifyDataSetChanged();
						}
						if(mPickedFragment != null)
							mPickedFragment.updateAdapter();
						if(mSummaryFragment != null)
							mSummaryFragment.populateOrderList(mOrderList);
						mSelectedOrder = mOrderList.get(0);
						// Update Picked List
						mPickedFragment.setOrder(mSelectedOrder);
					}
				} else {
					showAlert(oResponse.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	/**
	 * Same handling as SubmitResponseListener for a transfer submit, confirming with an alert
	 * instead of a success message.
	 */
	public class SubmitSalesOrderTransferResponseListener implements NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int aiResponseCode, final String astrResponseData, Object aoData) {

			mProgressDialog.dismiss();

			SubmitResponseDataModel oResponse = null;
			try {
				oResponse = gson.fromJson(astrResponseData, SubmitResponseDataModel.class);
			} catch (Exception moError1) {
				//
			}

			if (oResponse != null) {
				if (oResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);
					showAlert("Order " + mSelectedOrder.getBackEndId() + " submitted successfully.");
					//Remove Order from list ...
					for(int i = 0; i < mOrderList.size(); i++)
					{
						if(mOrderList.get(i).getBackEndId() == mSelectedOrder.getBackEndId())
						{
							mOrderList.remove(i);
							break;
						}
					}

					if(mOrderList.size() == 0)
					{
						doConfirmPausePicking();
					}
					else
					{
						// Update Fragment Instances
						if(mToPickFragment != null && mToPickFragment.getAdapter() != null )
						{
							// Update To Pick List
							mToPickFragment.getAdapter().removeOrder(mSelectedOrder.getBackEndId());
							mToPickFragment.getAdapter().notifyDataSetChanged();
						}
						if(mPickedFragment != null)
							mPickedFragment.updateAdapter();
						if(mSummaryFragment != null)
							mSummaryFragment.populateOrderList(mOrderList);
						mSelectedOrder = mOrderList.get(0);
						// Update Picked List
						mPickedFragment.setOrder(mSelectedOrder);
					}
				} else {
					showAlert(oResponse.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	/**
	 * Success opens the works order; an ownership error offers a takeover; any other failure
	 * resets mWorksOrderNumber to -1 so loadWorksOrder refuses it.
	 */
	public class WorksOrderRequestResponseListener
			implements NetworkComm.TaskResponseListener
	{
		@Override
		public void onTaskResponse(int aiResponseCode, final String astrResponseData, Object aoData) {

			WorksOrderResponseDataModel oResponse = null;
			try {
				oResponse = gson.fromJson(astrResponseData, WorksOrderResponseDataModel.class);
			} catch (Exception moError1) {
				//
			}
			mProgressDialog.dismiss();
			if (oResponse != null) {
				if (oResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					loadWorksOrder(false);
				} else if (oResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.ERROR_DEVICE_DOES_NOT_OWN_ORDER
						|| oResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.ERROR_USER_DOES_NOT_OWN_ORDER) {
					BaseFragmentActivity.confirmFragment = ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_TAKE_OVER_ORDER,
							"This works order has already been allocated to another device or user.  Please confirm you would like to take over picking/checking.");
					BaseFragmentActivity.confirmFragment.show(getSupportFragmentManager(), "dialog");
				} else {
					//Order cannot be retrieved
					mWorksOrderNumber = -1;
					showAlert(oResponse.StatusMessage);
				}
			} else {
				//Order cannot be retrieved
				mWorksOrderNumber = -1;
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}

	}
	
	/**
	 * Stores the downloaded boxes application-wide. An unreadable reply shows an error and
	 * finishes the activity; a failed status only shows the message.
	 */
	public class DownloadPackingBoxResponseListener implements NetworkComm.TaskResponseListener {
		private boolean SelectMode;

		public DownloadPackingBoxResponseListener(boolean abSelectMode) {
			SelectMode = abSelectMode;
		}

		@Override
		public void onTaskResponse(int aiResponseCode, final String astrResponseData, Object aoData) {

			PackingBoxesResponseDataModel oResponse = null;

			try {
				oResponse = gson.fromJson(astrResponseData, PackingBoxesResponseDataModel.class);
			} catch (Exception moError1) {
				//
			}

			if (oResponse != null) {
				if (oResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    ((ScannerSettingsApplication) getApplicationContext()).getAppData().setPackingBoxList(oResponse.PackingBoxes, true);

                    // The select box dialog is only refreshed when not in select mode
                    if (mSelectBoxDialog != null && mSelectBoxDialog.getAdapter() != null && !SelectMode) {
						mSelectBoxDialog.getAdapter().clear();
						mSelectBoxDialog.getAdapter().addAll(oResponse.PackingBoxes);
						mSelectBoxDialog.getAdapter().notifyDataSetChanged();
					}

					mAdapter.notifyDataSetChanged();

				} else {

					String appMsg = "Unable to download list of pacakge types.  Error: " + oResponse.StatusMessage;
					AlertDialog.Builder builder = new AlertDialog.Builder(PickingSystemPickingActivity.this);
					builder.setMessage(appMsg)
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}

									});
					AlertDialog alert = builder.create();
					alert.show();
				}

			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(PickingSystemPickingActivity.this);
				builder.setMessage("An unexpected error occurred while downloading list of pacakge types.")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}

								});
				AlertDialog alert = builder.create();
				alert.show();
				PickingSystemPickingActivity.this.finish();
			}

		}
	}

	/**
	 * Turns the server's accepted container into a local one: the box kept under the echoed key is
	 * copied, numbered after the existing containers and selected, and the key released. A reply
	 * with an unknown key changes nothing.
	 */
	public class AddContainerResponseListener
		implements NetworkComm.TaskResponseListener
	{

		private PickingSystemPickingActivity moParent;

		public AddContainerResponseListener(PickingSystemPickingActivity aoParent)
		{
			moParent = aoParent;
		}

		@Override
		public void onTaskResponse(int aiResponseCode,
				final String astrResponseData, Object aoData)
		{
			AeroAddContainerResponseDataModel oResponse = null;

			try
			{
				oResponse = gson.fromJson(astrResponseData, AeroAddContainerResponseDataModel.class);
			}
			catch (Exception moError1)
			{
				showAlert("Error retrieving sales order line.");
			}

			if (oResponse != null)
			{
				if (oResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{
					// Fill out a PackingBoxContainer
					PackingBoxContainer moContainer = null;
					PackingBox moBox = maNewBoxes.get(oResponse.miKey);

					if(moBox != null) {
						moContainer = new PackingBoxContainer();
						moContainer.moBox = new PackingBox(moBox);
						moContainer.miSeqno = oResponse.miSeqno;
						mContainers.add(moContainer);
						// The new container's display number is the list size, for example 3 when
						// it is the third.
						moContainer.miPalletDisplayIndex = mContainers.size();
						moContainer.moBox.miPalletDisplayIndex = mContainers.size();
						setSelectedContainer(mContainers.size() - 1);
						mPickedFragment.initializeBlendedExpandableListData();
						mPickedFragment.getAdapter().notifyDataSetChanged();
						CommonUtils.getInstance().playSound(moParent, SoundEnum.PICK_SUCCESS);
						maNewBoxes.remove(oResponse.miKey);
					}
				}
				else
				{
					CommonUtils.getInstance().playSound(moParent, SoundEnum.PICK_ERROR);
					showAlert(oResponse.StatusMessage);
				}
			}
			else
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	/**
	 * On success returns the container's lines to the order, removes it, renumbers the rest from 1
	 * and clears the selection.
	 */
	public class RemoveContainerResponseListener
		implements NetworkComm.TaskResponseListener
	{

		private PickingSystemPickingActivity moParent;
		private PackingBoxContainer moContainer;

		public RemoveContainerResponseListener(PickingSystemPickingActivity aoParent, PackingBoxContainer aoContainer)
		{
			moParent = aoParent;
			moContainer = aoContainer;
		}

		@Override
		public void onTaskResponse(int aiResponseCode,
				final String astrResponseData, Object aoData)
		{
			AeroAddContainerResponseDataModel oResponse = null;

			try
			{
				oResponse = gson.fromJson(astrResponseData, AeroAddContainerResponseDataModel.class);
			}
			catch (Exception moError1)
			{
				showAlert("Error retrieving sales order line.");
			}

			if (oResponse != null)
			{
				if (oResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{
					// Make copy of OrderItems array to avoid concurrent
					// exception
					for (OrderItem oItem : new ArrayList<>(moContainer.mOrderItems))
					{
						removeItemFromContainerInternal(moContainer, oItem);
					}
					mContainers.remove(moContainer);
					// The others are numbered again, since selecting one goes by its display index.
					for (int i = 0; i < mContainers.size(); i++) {
						mContainers.get(i).miPalletDisplayIndex = i + 1;
						mContainers.get(i).moBox.miPalletDisplayIndex = i + 1;
					}
					miSelectedContainerIndex = -1;
					CommonUtils.getInstance().playSound(moParent, SoundEnum.PICK_SUCCESS);
				}
				else
				{
					CommonUtils.getInstance().playSound(moParent, SoundEnum.PICK_ERROR);
					showAlert(oResponse.StatusMessage);
				}
			}
			else
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

    class PickClassScanMode
        extends AbstractPickClass
    {
        /**
         * Carries the scanned line, serial, batch and quantity for doScanPickItem.
         */
        public PickClassScanMode(PickingSystemPickingActivity aoActivity,
                                 OrderItem aoItem, String astrSerial, String astrBatch, double adQty)
        {
            super(aoActivity, adQty, aoItem, astrSerial, astrBatch);
        }

        @Override
        public void doPick()
        {
            doScanPickItem(moItem, mstrSerialNumber, mstrBatchNumber, mdQuantityToPick);
        }

        /**
         * Sends a scan pick for aoItem with its bin, container and weight. Example: without custom
         * quantities, adQty 1 with 0.4 still to pick sends 0.4.
         */
        private void doScanPickItem(OrderItem aoItem, String astrSerialNumber,
                                    String astrBatchNumber, double adQty)
        {
            // Without custom quantities, a to-pick quantity below one is picked as it is
            double dQty = adQty;
            if(!ConfigSettingsManager.getInstance().isScanPickCustomQtysEnabled())
            {
                double dToPickQty = aoItem.getToPickQty();
                if(dToPickQty < 1)
                    dQty = dToPickQty;
            }

            // Select the order that the item is associated with.
            setSelectedOrder(aoItem.getExoOrderNumber());
            // -1 when no container is selected.
            PackingBoxContainer oContainer = getSelectedContainer();
            int miSeqNo = -1;
            if(oContainer != null)
                miSeqNo = oContainer.miSeqno;

            PutawayStockLocBinInfo oLoc = getMultiBinPickInfo(mSelectedOrder, aoItem, dQty, astrSerialNumber, false);

            double dWeight = aoItem.getItem().getWeightOfPickedQuantity(dQty);

            CommonUtils.logToFile(getApplicationContext(), "Picking - Sending RequestScanPick");
            PickRequestDataModel oRequestData
                    = new PickRequestDataModel(mBaseRequestDataModel,
                    aoItem.getOrderItemId(), dQty, astrSerialNumber,
                    astrBatchNumber, dQty, oLoc, miSeqNo, dWeight);

            String url = ApplicationSettings.Instance().getServerString() + "RequestScanPickItem/";

            String strBinCode =  (oLoc != null)? oLoc.Bincode : null;

            // Either waits for the server's response, or sends in the background and picks locally
            if (ConfigSettingsManager.getInstance().getDisablePickConfirmation() == 0) {

                // The reply goes to ScanPickResponseListener, which applies the pick on success
                // and clears both scan flags.
                NetworkComm.TaskResponseListener listener
                        = new ScanPickResponseListener(astrSerialNumber, astrBatchNumber, strBinCode, dQty);

                ScannerSettingsApplication appData = (ScannerSettingsApplication) getApplicationContext();
                hc = appData.getAppData().getHTTPClient();

                NetworkComm networkComm;
                networkComm = new NetworkComm(hc, new BasicHttpContext(),
                        listener, 0, gson.toJson(oRequestData), url, "");
                networkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());

            } else {
                NetworkComm.TaskResponseListener listener = new GenericResponseListener();

                ScannerSettingsApplication appData = (ScannerSettingsApplication) getApplicationContext();
                hc = appData.getAppData().getHTTPClient();

                NetworkComm networkComm;
                networkComm = new NetworkComm(hc, new BasicHttpContext(),
                        listener, 0, gson.toJson(oRequestData), url, "");
                networkComm.startInBackgroundWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());

                ScanPickResponseListener spListener =
                        new ScanPickResponseListener(astrSerialNumber, astrBatchNumber, strBinCode, dQty);

                spListener.performPick();
                // No reply will clear the flags on this path, so they are cleared here once the
                // pick is applied locally.
                scanWebServiceFlag = false;
                scanFlag = false;
            }
        }

    }

	/**
	 * Handles a scan pick reply: success applies the pick with performPick, anything else shows a
	 * message; both scan flags are cleared either way.
	 */
	public class ScanPickResponseListener implements NetworkComm.TaskResponseListener
	{
		private String serialNumber;
		private String batchNumber;
		private String bincode;
		private double increment;

		public ScanPickResponseListener(String aSerialNumber, String aBatchNumber, String binCode, double aIncrement)
		{
			serialNumber = aSerialNumber;
			batchNumber = aBatchNumber;
			bincode = binCode;
			increment = aIncrement;
		}

		public void onTaskResponse(int taskId, String response, Object sender) {

			PickResponseDataModel model = null;

			CommonUtils.logToFile(getApplicationContext(), "Picking - Response RequestScanPick");

			try {
				CommonUtils.logToFile(getApplicationContext(), "Picking - RequestScanPick Converting JSON");
				model = gson.fromJson(response, PickResponseDataModel.class);
				CommonUtils.logToFile(getApplicationContext(), "Picking - RequestScanPick Finish Converting JSON");
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			if (model != null)
			{
				if(model.Status.equals(BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS))
				{
					performPick();
				}
				else
				{
					showAlert(model.StatusMessage);
				}
			}
			else
			{
				showAlert("Failed to contact web service.  Please try again.");
			} 

			scanWebServiceFlag = false;
			scanFlag = false;
		}

		/**
		 * Applies the pick, or an unpick when increment is negative, to the expanded line: bin
		 * list, serial and batch bookkeeping, the blended container, the serial dialog, moving to
		 * the next bin, and removing the line once it is no longer NOT_ACTIONED, except batch
		 * lines with per-roll batch codes.
		 */
		public void performPick()
		{

			OrderItem selectedItem = mToPickFragment.getAdapter().getExpanded();

			selectedItem.scanPick(increment, false);

			//Flag that the selected item has been scanned.
			selectedItem.ItemHasBeenScanned = true;

			if(ConfigSettingsManager.getInstance().getEnableMultibin())
			{
				BigDecimal quantityPicked = new BigDecimal(increment);
				mSelectedOrder.getMultiBinListManager().processPickedItem(selectedItem.getItem().getBackEndId(), bincode, batchNumber, serialNumber, quantityPicked, MultibinOrderTypeEnum.SALES_ORDER, mSelectedOrder.getBackEndId(), selectedItem.getItem());
			}

			// A negative increment is an unpick, which removes the serial from every line instead
			// of adding it.
			serialTrackingAfterWebCall(serialNumber, (increment < 0 ? true : false));
			batchTrackingAfterWebCall(batchNumber, increment);

			if(ConfigSettingsManager.getInstance().getPickingBlendedCarrierEnabled())
			{
				addPickedQuantityToContainer(selectedItem, increment, batchNumber, serialNumber);
				mToPickFragment.updateSelectedContainer();
			}

			if(mSerialTrackerFragment != null) {
				if(mSerialTrackerFragment.getDialog()!=null) {
					if(mSerialTrackerFragment.getDialog().isShowing()){
						mSerialTrackerFragment.completeProcessingEnteredSerialNumber();
					}
				}
			}

			//Move to the next bin once the current one is empty and quantity is still to be picked.
			if(ConfigSettingsManager.getInstance().getEnableMultibin())
			{
				double quantityRemaining = selectedItem.getToManualPickQty();
				double quantityInBin = mSelectedOrder.getMultiBinListManager().getBatchOrStockQuantity(selectedItem).doubleValue();

				// Comparing formatted text treats a value too small to show in the decimal format
				// as 0, so such a leftover from double arithmetic counts as an empty bin. An empty
				// bin with quantity still to pick moves the line to the next bin.
				if(as.getDecimalFormat().format(quantityInBin).equals(as.getDecimalFormat().format(0)) && 
						!as.getDecimalFormat().format(quantityRemaining).equals(as.getDecimalFormat().format(0)))
				{
					mToPickFragment.selectNextBin();
				}
				else
				{
					mToPickFragment.showBinLocation();
				}
			}

			if(selectedItem.getStatus()!=OrderItem.PickingStatus.NOT_ACTIONED)  {
				// Per-roll batch lines stay on the to-pick list after being picked.
				if(!selectedItem.isBatchTracked() || !ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled()) {
					mToPickFragment.removeItem(selectedItem);
				}
				CommonUtils.getInstance().playSound(getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ALL_DONE);
			} else {
				CommonUtils.getInstance().playSound(getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_SUCCESS);
			}

			mToPickFragment.getAdapter().notifyDataSetChanged();
			mPickedFragment.updateAdapter();

			updateWeightDueToPickChange();

		}

	}

	/**
	 * Same as ScanPickResponseListener for manual picks, with realValue as the quantity; it does
	 * not touch the scan flags.
	 */
	public class ManualPickResponseListener implements NetworkComm.TaskResponseListener
	{
		private double realValue;
		private String serialNumber;
		private String batchNumber;
		private String bincode;

		public ManualPickResponseListener(double aRealValue, String aSerialNumber, String aBatchNumber, String binCode)
		{
			realValue = aRealValue;
			serialNumber = aSerialNumber;
			batchNumber = aBatchNumber;
			bincode = binCode;
		}

		public void onTaskResponse(int taskId, String response, Object sender) {

			PickResponseDataModel model = null;

			try {
				model = gson.fromJson(response, PickResponseDataModel.class);
			} catch (Exception ex) {

			}

			mProgressDialog.dismiss();

			if (model != null)
			{
				if(model.Status.equals(BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS))
				{
					performPick();
				}
				else
				{
					showAlert(model.StatusMessage);
				}
			}
			else
			{
				showAlert("This scan was NOT accepted, please scan the item again.");
			} 

		}

		public void performPick()
		{

			OrderItem selectedItem = mToPickFragment.getAdapter().getExpanded();

			// Per-roll batch lines are picked with the second argument true.
			if(ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled() && selectedItem.isBatchTracked())
			{
				selectedItem.manualPick(realValue, true);
			}
			else
			{
				selectedItem.manualPick(realValue, false);
			}

			if(ConfigSettingsManager.getInstance().getEnableMultibin())
			{
				BigDecimal quantityPicked = new BigDecimal(realValue);
				mSelectedOrder.getMultiBinListManager().processPickedItem(selectedItem.getItem().getBackEndId(), bincode, batchNumber, serialNumber, quantityPicked, MultibinOrderTypeEnum.SALES_ORDER, mSelectedOrder.getBackEndId(), selectedItem.getItem());
			}

			serialTrackingAfterWebCall(serialNumber, (realValue < 0 ? true : false));
			batchTrackingAfterWebCall(batchNumber, realValue);

			if(ConfigSettingsManager.getInstance().getPickingBlendedCarrierEnabled())
			{
				addPickedQuantityToContainer(selectedItem, realValue, batchNumber, serialNumber);
				mToPickFragment.updateSelectedContainer();
			}

			if(mSerialTrackerFragment != null) {
				if(mSerialTrackerFragment.getDialog()!=null) {
					if(mSerialTrackerFragment.getDialog().isShowing()){
						mSerialTrackerFragment.completeProcessingEnteredSerialNumber();
					}
				}
			}

			//Move to the next bin once the current one is empty and quantity is still to be picked.
			if(ConfigSettingsManager.getInstance().getEnableMultibin())
			{
				double quantityRemaining = selectedItem.getToManualPickQty();
				double quantityInBin = mSelectedOrder.getMultiBinListManager().getBatchOrStockQuantity(selectedItem).doubleValue();

				if(as.getDecimalFormat().format(quantityInBin).equals(as.getDecimalFormat().format(0)) && 
						!as.getDecimalFormat().format(quantityRemaining).equals(as.getDecimalFormat().format(0)))
				{
					mToPickFragment.selectNextBin();
				}
				else
				{
					mToPickFragment.showBinLocation();
				}
			}

			if(selectedItem.getStatus()!=OrderItem.PickingStatus.NOT_ACTIONED)  {
				if(!selectedItem.isBatchTracked() || !ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled()) {
					mToPickFragment.removeItem(selectedItem);

				}
				CommonUtils.getInstance().playSound(getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ALL_DONE);
			} else {
				CommonUtils.getInstance().playSound(getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_SUCCESS);
			}

			mToPickFragment.getAdapter().notifyDataSetChanged();
			mPickedFragment.updateAdapter();

			updateWeightDueToPickChange();

		}
	}

	/**
	 * Applies the new ordered quantity once the server accepts. newValue must be set before the
	 * request is sent, as onEditOrderQuantityComplete does. When the line's picked quantity then
	 * equals the new ordered quantity, fastPickItem runs.
	 */
	public class EditOrderQuantityResponseListener implements NetworkComm.TaskResponseListener {

		double newValue;

		public void onTaskResponse(int taskId, String response, Object sender) {

			try {

				UpdateSalesOrderLineQuantityResponseDataModel model = gson.fromJson(response, UpdateSalesOrderLineQuantityResponseDataModel.class);

				if (model == null || model.Status != BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					showAlert(model != null ? model.StatusMessage : "Error Updating Sales Order... A valid response was not received");
					return;
				}

				String quantityString = Double.toString(newValue);

				getToPickFragment().getAdapter().getExpanded().setOrderedQty(newValue);
				getToPickFragment().getAdapter().getExpanded().resetTotalAmountToPickQty();
				getToPickFragment().getAdapter().notifyDataSetChanged();

				if(getToPickFragment().getAdapter().getExpanded().getPickedQty() == getToPickFragment().getAdapter().getExpanded().getOrderedQty()) {
					fastPickItem(getToPickFragment().getAdapter().getExpanded());
				}

			} catch (Exception ex) {
				// Any exception while applying the reply ends in the same message as a failed
				// reply.
				showAlert("Error Updating Sales Order... A valid response was not received");
			}

		}

	}

	/**
	 * Replaces mServices with the reply's services and updates the summary's default and selected
	 * service.
	 */
	public class ServicesRequestResponseListener implements NetworkComm.TaskResponseListener
	{
		public void onTaskResponse(int taskId, String response, Object sender) {

			ScanPackServicesResponseDataModel model = null;

			try {
				model = gson.fromJson(response, ScanPackServicesResponseDataModel.class);
			} catch (Exception ex) {
				showAlert("Error retrieving services.");
			}

			if (model != null)
			{
				if(model.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{

					mServices.clear();
					mServices.addAll(model.Services);

					if(mSummaryFragment!=null) {
						mSummaryFragment.mDefaultService = model.DefaultService;

						// The default is applied only when nothing is selected yet and the reply
						// carries one; with nothing selected and no default, "Not Selected" is set,
						// and an already chosen service is kept.
						if(mSummaryFragment.mSelectedService==null && model.DefaultService!=null) {
							mSummaryFragment.mSelectedService = model.DefaultService.Service;
						} else if (mSummaryFragment.mSelectedService==null) {
							mSummaryFragment.mSelectedService="Not Selected";
						}

						mSummaryFragment.refreshData();
					}

				}
				else
				{
					showAlert(model.StatusMessage);
				}
			}
			else
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			} 

		}

	}

	/**
	 * On success the container's box becomes the new box; otherwise the server message is shown.
	 */
	public class EditContainerResponseListener implements NetworkComm.TaskResponseListener
	{
		private PickingSystemPickingActivity moParent;
		private PackingBoxContainer mSelectedeContainer;
		private PackingBox mNewBox;

		public EditContainerResponseListener(PickingSystemPickingActivity parentActivity, PackingBoxContainer aSelectedContainer, PackingBox aNewBox)
		{
			moParent = parentActivity;
			mSelectedeContainer = aSelectedContainer;
			mNewBox = aNewBox;
		}

		public void onTaskResponse(int taskId, String response, Object sender) {

			AeroAddContainerResponseDataModel model = null;

			try {
				model = gson.fromJson(response, AeroAddContainerResponseDataModel.class);
			} catch (Exception ex) {
				showAlert("Error retrieving sales order line.");
			}

			if (model != null)
			{
				if(model.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{
					mSelectedeContainer.moBox = mNewBox;

					CommonUtils.getInstance().playSound(moParent, BaseFragmentActivity.SoundEnum.PICK_SUCCESS);
				}
				else
				{
					CommonUtils.getInstance().playSound(moParent, BaseFragmentActivity.SoundEnum.PICK_ERROR);
					showAlert(model.StatusMessage);
				}
			}
			else
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			} 

		}

	}

	/**
	 * On success marks the container with the seqno closed; when it was the selected one, the
	 * selection is cleared and the to-pick page refreshed.
	 */
	public class CloseContainerResponseListener implements NetworkComm.TaskResponseListener
	{
		private PickingSystemPickingActivity moParent;
		private int ContainerSeqno;

		public CloseContainerResponseListener(PickingSystemPickingActivity parentActivity, int aContainerSeqno)
		{
			moParent = parentActivity;
			ContainerSeqno = aContainerSeqno;
		}

		public void onTaskResponse(int taskId, String response, Object sender) {

			AeroCloseContainerResponseDataModel model = null;

			try {
				model = gson.fromJson(response, AeroCloseContainerResponseDataModel.class);
			} catch (Exception ex) {
				showAlert("Error retrieving sales order line.");
			}

			if (model != null)
			{
				if(model.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{
					CommonUtils.getInstance().playSound(moParent, BaseFragmentActivity.SoundEnum.PICK_SUCCESS);

					PackingBoxContainer selectedeContainer = getContainerBySeqno(ContainerSeqno);

					if(selectedeContainer != null)
					{
						selectedeContainer.mbIsClosed = true;
						mPickedFragment.getAdapter().notifyDataSetChanged();
						if(getSelectedContainer() != null && getSelectedContainer().miSeqno == selectedeContainer.miSeqno)
						{
							miSelectedContainerIndex = -1;
							mToPickFragment.refreshData();
						}
					}
				}
				else
				{
					CommonUtils.getInstance().playSound(moParent, BaseFragmentActivity.SoundEnum.PICK_ERROR);
					showAlert(model.StatusMessage);
				}
			}
			else
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			} 

		}

	}

}
