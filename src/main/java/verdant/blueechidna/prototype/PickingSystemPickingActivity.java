package verdant.blueechidna.prototype;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.impl.client.DefaultHttpClient;
import verdant.blueechidna.prototype.DataModels.CourierPackingDetailsModel;
import verdant.blueechidna.prototype.DataModels.Customer;
import verdant.blueechidna.prototype.DataModels.DrumBatchSummary;
import verdant.blueechidna.prototype.DataModels.Order;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PackingBox;
import verdant.blueechidna.prototype.DataModels.PackingBoxContainer;
import verdant.blueechidna.prototype.DataModels.PickingSubmitInfo;
import verdant.blueechidna.prototype.DataModels.PickingSubstitution;
import verdant.blueechidna.prototype.DataModels.ScanPackService;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.Interfaces.IHandlePrinting;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OrderResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.WebServiceAeroScanPack;
import verdant.blueechidna.prototype.Utility.WebServicePicking;
import verdant.blueechidna.prototype.Views.BlendedPickCloseContainerDialogFragment;
import verdant.blueechidna.prototype.Views.NumberKeypadDialogFragment;
import verdant.blueechidna.prototype.Views.NumberPickerDialogFragment;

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
	
	private static AtomicLong s_idCounter = new AtomicLong();
	
	private DefaultHttpClient hc;
	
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
	        // Never reached while getCount is 3; any other position falls back to the to-pick
	        // page.
	        default:fragment = mToPickFragment;	break;
	        }
	        
	        return fragment;
	    }
	
	    @Override
	    public int getCount() {
	        // Must stay in step with the three tabs added in onCreate and with the position
	        // switches in onPageSelected, showHideStockManagementMenuItem and isSummaryTabShown.
	        return 3;
	    }
	    
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        // Removes the fragment through its own manager. getItem hands back the same stored
	        // instances, so a removed page can be added again when it is recreated.
	        Fragment fragment = (Fragment)object;
	        androidx.fragment.app.FragmentTransaction trans = fragment.getFragmentManager().beginTransaction();
	        trans.remove(fragment);
	        trans.commit();	    
	    }	
	    
	}
	
	public int getUserID() {
		
		User u = getUser_2();
		
		// -1 stands for no user.
		if (u != null) {
			return u.UserId;
		}
			
		return -1;
	}
	
	private int httpRequestsOpen = 0;

	private int mWorksOrderNumber;
	
	/**
	 * Sums picked quantities for one stockcode across every loaded order, not just the selected
	 * one. For example, 2 picked on one order and 3 on another give 5.
	 */
	public BigDecimal getTotalPickedForStockcode(String aStockcode)
	{
		BigDecimal aRunningTotal = BigDecimal.ZERO;
		
		for (Order anOrder : mOrderList) {
			for (final OrderItem anItem : anOrder.getItems()) {
				if (anItem.getItem().getBackEndId().equals(aStockcode)) {
					aRunningTotal = aRunningTotal.add(new BigDecimal(anItem.getPickedQty()));
				}
			}
		}
		
		return aRunningTotal;
	}
	
	/**
	 * The first order with a matching backend id wins. With no match, both the selection and the
	 * picked fragment keep their previous order.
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
	 * Returns the same order as getSelectedOrder.
	 */
	public Order getOrderHeader() {
		return mSelectedOrder;
	}
	
	private OrderItem mCurrentItem;
	private PickingSubstitution mCurrentSubstitute;
	private OrderItem mPickItemToReset;
	private int mResetPickedItemCount;

	public PickingSystemToPickFragment getToPickFragment(){
		return mToPickFragment;
	}
	
	private Order mSelectedOrder;
	private PickingSystemToPickFragment mToPickFragment;
	private PickingSystemPickedFragment mPickedFragment;
	private PickingSystemSummaryFragment mSummaryFragment;
	
	private ViewPager mViewPager;
	private PSPagerAdapter mAdapter;
	
	private ActionBar mActionBar;
	private Menu mMenu;
	private BaseRequestDataModel mBaseRequestDataModel;
	
	private int mMode;
	private ArrayList<Order> mOrderList;
	private ArrayList<String> mLoadOrderNumberList;
	private ArrayList<String> mOriginalLoadOrderNumberList;
	
	private BatchTrackingFragment mBatchTrackerFragment;
	private SerialTrackingFragment mSerialTrackerFragment;
	private boolean mBatchTrackingManualMode;
	private boolean mSerialTrackingManualMode;

	private transient MultiBinListManager mMultiBinListManager;
	
	private ArrayList<Integer> maStockLevelShownWarnings;

	
	
	private PowerManager.WakeLock wl;

	/**
	 * Option menu ids. They must stay distinct because onOptionsItemSelected switches on them.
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
	 * Request codes for started activities. They must stay distinct so each result can be told
	 * apart.
	 */
	private final int SUBSTITUTE_ITEM_ACTIVITY 				= 99;
	private final int MULTIBIN_SUBSTITUTE_ITEM_ACTIVITY 	= 98;
	private final int WORKS_ORDER_ACTIVITY					= 97;
	private final int MULTIBIN_ADD_ITEM_ACTIVITY            = 96;
	private final int ADD_ITEM_ACTIVITY                     = 95;
	private final int ADD_PACKAGING_RESULT  				= 112;
	private final int STOCK_MANAGEMENT_ACTIVITY				= 115;
	
	
	private HashMap<Integer, PackingBox> maNewBoxes;
	
	private boolean mRegisterScanner = false;
	
	private PickingSubmitInfo psi=null; 
	
	private boolean scanFlag = false;
	private boolean scanWebServiceFlag = false;
	private BlendedPickingSelectBoxDialog mSelectBoxDialog;
	
	private ApplicationSettings as;
	
	public ArrayList<DrumBatchSummary> maJPBarcodeList;
	public DrumBatchSummary mDrum;
	
	private ArrayList<PackingBoxContainer> mContainers;
	private int miSelectedContainerIndex;
	
	private boolean mIsAssetTagDialogOpen;
	private String mAssetTagString;
	public String mSerialNumber;
	
	private int mSelectedListPositionForOrderReload;
	
	private String mReplenishStockcode;
	
	private ArrayList<ScanPackService> mServices;

    /**
     * Runs before onCreate, so only state that needs no context or intent data is set here.
     */
    public PickingSystemPickingActivity() {

		as = ApplicationSettings.Instance();

		
    	maJPBarcodeList = new ArrayList<DrumBatchSummary>();   	
    	mDrum = null;
    	
		
    	//Courier Packing
    	mContainers = new ArrayList<>();
    	// -1 means no container is selected.
    	miSelectedContainerIndex = -1;
    	
    	mBlendedOrderSelected = false;
    	mBlendedResetAllLinesSelected = false;
    	
    	//Courier Packing
    	mCourierPackingDetails = new ArrayList<CourierPackingDetailsModel>();
    	
    	mIsAssetTagDialogOpen = false;
    	mAssetTagString = "";
    	mSerialNumber = "";
    	
    	// -1 means no list position is waiting for an order reload.
    	mSelectedListPositionForOrderReload = -1;
    	
    	mReplenishStockcode = "";
    	
    	mServices = new ArrayList<ScanPackService>();
    	
    }
    
	
	public boolean mBlendedOrderSelected;
	public boolean mBlendedResetAllLinesSelected;
	
	
	//Courier Packing
	public ArrayList<CourierPackingDetailsModel> mCourierPackingDetails;
	



@Override
public void onCreate(Bundle savedInstanceState) {

	
	super.onCreate(savedInstanceState);
	
	setContentView(R.layout.main);
	

	//pick up any data passed to activity
	Bundle extras = getIntent().getExtras();
	// The starting intent must carry extras holding the user and the mode label; both are read
	// without a null check.
	mUser = (User)extras.getSerializable("user");
	
	mBlendedOrderSelected = extras.getBoolean("blendedOrder");

	mMode = 0; // picking module by default
	String label = extras.getString("mode");
	// Any other mode label keeps picking mode 0.
	if (label.equals("Sales Order Transfer")) 
		mMode = 1;
	
    maNewBoxes = new HashMap<>();
		
	
	//if the original load order number list is not null, take a copy of it
	mLoadOrderNumberList = extras.getStringArrayList("orderNumbers");  
	
	// A separate list, so later changes to the load list leave the original order numbers intact.
	mOriginalLoadOrderNumberList = new ArrayList<String>();
	
	if (mLoadOrderNumberList != null) {
		mOriginalLoadOrderNumberList.addAll(mLoadOrderNumberList);
	}
	

	
    String strUDID = Installation.id(getApplicationContext());

    mMultiBinListManager = new MultiBinListManager();

    mOrderList = new ArrayList<Order>();
    
    // Depends on mUser having been read from the extras above.
    mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, strUDID);
    
    mWebService = new WebServicePicking(mUser, gson);
    
    mAeroWebService = new WebServiceAeroScanPack(mUser, gson);
    
    //Create the fragments
    mToPickFragment = new PickingSystemToPickFragment();
    mPickedFragment = new PickingSystemPickedFragment();
    mSummaryFragment = new PickingSystemSummaryFragment();
    // The summary fragment is given its parent and user directly because it is constructed here
    // rather than restored.
    mSummaryFragment.setParent(this);
    mSummaryFragment.mUser = mUser;
    
    loadRemoteOrder();
 
	mAdapter = new PSPagerAdapter(getSupportFragmentManager());
    
    mViewPager = (ViewPager) findViewById(R.id.pager);
    mViewPager.setAdapter(mAdapter);
    // Keeping two pages off screen with only three pages keeps all three fragments alive, so
    // swiping never rebuilds a page and destroyItem should rarely run.
    mViewPager.setOffscreenPageLimit(2);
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
    mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    mActionBar.setDisplayShowTitleEnabled(false);
    
	// Tabs and pager drive each other. A tab press moves the pager, and a swipe selects the tab in
	// onPageSelected.
	ActionBar.TabListener tabListener = new ActionBar.TabListener() {

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            //Show the Fragment associated with the selected tab
        	mViewPager.setCurrentItem(tab.getPosition());	
        	
        	showHideStockManagementMenuItem(); 

        }
        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft){}
        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft){}
    };

    // Tab order must match pager positions 0 to 2. Picking mode takes its first two labels from
    // config settings; transfer mode uses fixed strings.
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
    // Keeps the screen on at dim level for as long as the lock is held, starting from creation.
    wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
    wl.acquire();

}

    /**
     * The Stock Management item is visible only on the to-pick page, and only when its list has at
     * least one row. It is hidden on every other page. This does nothing if the menu or the item
     * has not been created yet.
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
	        
	        // Page 1 falls through into page 2; both hide the item.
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

@Override
protected void onSaveInstanceState(Bundle outState) {
	
    super.onSaveInstanceState( outState );
}


@Override
public boolean onCreateOptionsMenu(Menu menu) {

	
	// Stored before anything else so showHideStockManagementMenuItem can find the stock management
	// item once the menu exists.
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
	
	// Returning true makes the menu display.
	return true;
}


@Override
public boolean onOptionsItemSelected(MenuItem item) {

	switch (item.getItemId()) {
	
		case iMENU_PICK_ALL:
			pickAll();
			return true;
		
		case iMENU_ORDER_NARATIVE:
			showOrderNarrativesDialog(mSelectedOrder, true);//force show narrative items
			return true;
			
		case iMENU_RESET_ALL_LINES:
			// Blended orders are not reset locally. The flag is set first, then the order goes
			// back to the office through the same path as the send-back menu item.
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
			
			// The stockcode is taken from the row currently expanded in the to-pick list.
			String aSelectedStockcode = mToPickFragment.getAdapter().getExpanded().getItem().getBackEndId();
			
			i.putExtra("stockcode", aSelectedStockcode);		
			startActivityForResult(i, STOCK_MANAGEMENT_ACTIVITY);
			return true;
		
		default:
			return super.onOptionsItemSelected(item);
	
	}

}


@Override
protected void onResume() {
    super.onResume();
  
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


    /**
     * A response that fails to parse leaves the model null and is reported as a Wi-Fi problem. The
     * progress dialog is dismissed on every path before any alert.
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
     * Handled the same way as NotifyOfficeListener: parse failure reads as no connection, and the
     * dialog is always dismissed.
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
	protected void notifyOffice() {

		// -1 appears in the dialog title when no order is selected.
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
					// Fewer than 3 characters only shows an alert. The dialog has already closed,
					// so the user must open Notify Office again.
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
		
		// Requires a selected order; the notify dialog itself still opens with order -1.
		aWebService.RequestNotifyOffice(this.mSelectedOrder.getBackEndId(), aNotificationText, new NotifyOfficeListener());		
		
	}
	
	public void sendCustomerAlertResponseToServer(Customer aCustomer) {

		//Show dialog
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				
				return;
			}
		}
		
		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Send data to office ...", true);
		
		WebServicePicking aWebService = new WebServicePicking(mUser, gson);
		
		aWebService.RequestSaveCustomerAlertResponse(aCustomer.getBackEndId(), aCustomer.AlertMessage, aCustomer.AlertResponse, new SaveCustomerAlertResponseListener());		
		
	}
	
	public int getModuleMode() {
		return mMode;
	}
	
	public boolean isSummaryTabShown() {
		if (mViewPager != null) {
			// Position 2 is the summary page.
			return (mViewPager.getCurrentItem() == 2);
		}
		return false;
	}
}
