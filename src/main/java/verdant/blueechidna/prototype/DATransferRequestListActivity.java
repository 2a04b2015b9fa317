package verdant.blueechidna.prototype;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import verdant.blueechidna.prototype.DataModels.DATransferRequestSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.DATransferRequestsRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.DATransferRequestsResponseDataModel;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.WebServiceDATransfer;
import verdant.blueechidna.prototype.Views.ConfirmDialogFragment;

//This activity supports navigation to the 
//picking and checking workflows from a list of 
//stock transfer requests 
public class DATransferRequestListActivity extends BaseFragmentActivity {
	
    private ActionBar mActionBar;
    private ViewPager mViewPager;
    private PSPagerAdapter mAdapter;
    
    private DATransferTransferListFragment mTransferFragment;
    private DATransferReceiveListFragment mReceiveFragment;
    
    private WebServiceDATransfer mWebService;
    
    /**
     * -1 means no transfer request is selected; loadOrder refuses to start while it holds this
     * value.
     */
    private int mTransferRequestNumber = -1;
    
    //Transfer - stores a list of the last set of requests retrieved for Data Transferring
    public ArrayList<DATransferRequestSummary> mTransferRequests;
        
    //Receiving - stores a list of the last set of requests retrieved for receipt by the user
    public ArrayList<DATransferRequestSummary> mReceiveRequests;
    
    //TODO: localise the string for this item
    private MenuItem mMenuPreferences;
    /**
     * Must be a compile-time constant to serve as a case label, and must not clash with any other
     * menu item id.
     */
    private final int iMENU_PREFERENCES = 10000001;	
    /*******************************************************************************************
     * Provide a way for the pager adapater to respond to changes and add/remove pages as necessary
     *******************************************************************************************/
    public class PSPagerAdapter extends FragmentStatePagerAdapter{
    	
    	public PSPagerAdapter(FragmentManager fm){
    		super(fm);
    	}

		@Override
        public Fragment getItem(int i) {
            // Returns the instances built in onCreate. Page order must match the tab order and the
            // index switch in loadOrder; any other index falls back to the transfer page.
            switch (i) {
            	case 0: return mTransferFragment;
                case 1: return mReceiveFragment;
            }
            return mTransferFragment;
        }
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the fragment directly instead of calling super. With two pages and an
			// offscreen limit of 2 both pages stay alive, so this is not reached while swiping.
			Fragment frag = ( Fragment ) object;
		    FragmentManager manager = frag.getFragmentManager();
		    androidx.fragment.app.FragmentTransaction trans = manager.beginTransaction();
		    trans.remove(frag);
		    trans.commit();
		}
		
        @Override
        public int getCount() {
            return 2;
        }
    }
    
    /*******************************************************************************************
     * Callback when the activity is created
     *******************************************************************************************/	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		//Get the user info
		mUser = (User) getIntent().getExtras().getSerializable("user");
		
		mWebService = new WebServiceDATransfer(mUser, gson);
		
		//Instantiate fragments
		mTransferFragment = new DATransferTransferListFragment();
		mReceiveFragment = new DATransferReceiveListFragment();
		
        mAdapter = new PSPagerAdapter(getSupportFragmentManager());
         
		//Setup the viewer
        mViewPager = (ViewPager)findViewById(R.id.pager);
        mViewPager.setAdapter(mAdapter); 
        // Keeps both pages and their adapters alive so switching tabs does not rebuild a list.
        mViewPager.setOffscreenPageLimit(2);
        
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                //When swiping between pages, select the corresponding tab.
            	getActionBar().setSelectedNavigationItem(position);
            	
            	//notify the adapters the underlying, potentially rebuilt, data has changed
            	switch(position){	            		            		
            		case 0:
            			// Returns once the transfer adapter is notified, so the receive adapter is
            			// only notified here when the transfer page has no adapter yet.
            			if(mTransferFragment != null){
            				if(mTransferFragment.getAdapter() != null){
            					mTransferFragment.getAdapter().notifyDataSetChanged();
            					return;
            				}
            			}
            			//no break here.  If nothing to notify fall through to the next picking type
            			//to see if there is an adapter to notify
            		case 1:
            			if(mReceiveFragment != null){
            				if(mReceiveFragment.getAdapter() != null){
            					mReceiveFragment.getAdapter().notifyDataSetChanged();
            				}
            			}
            			break;
            	}
            }
        });
        
		// Set up the action bar.
        mActionBar = getActionBar();        
        // Tabs are added Transfer then Receipt, which must match pager positions 0 and 1.
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mActionBar.setDisplayShowTitleEnabled(false);
        
        //initialise a tab listener
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
        	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        		// When the given tab is selected, switch to the corresponding page in
        		// the ViewPager
        		mViewPager.setCurrentItem(tab.getPosition());
        	}


        	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}     
        	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
        	
        };
        
        //Set the tabs
        mActionBar.addTab(mActionBar.newTab().setText("Transfer").setTabListener(tabListener));
        mActionBar.addTab(mActionBar.newTab().setText("Receipt").setTabListener(tabListener));	
	}
	
	
	/*******************************************************************************************
	 * Construct the options menu 
	 *******************************************************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		//Add preferences menu
		mMenuPreferences = menu.add(0, iMENU_PREFERENCES, 0, "Preferences");		
		return true;
	}
	
	/*******************************************************************************************
	 * Trap the menu option
	 *******************************************************************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();		
	    switch (itemId) {
	    case iMENU_PREFERENCES:
	    	showPreferences();
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	   //refresh the data
		mTransferFragment.doRefreshButtonOnClick();
		mReceiveFragment.doRefreshButtonOnClick();
	}


	/*******************************************************************************************
	 * Confirm whether this device should take over this order from another
	 *******************************************************************************************/
	@Override
	protected void doConfirmTakeOverOrder(){
		
		loadOrder(true);
	}
	
	protected void loadOrder(boolean forceTakeover){
		//Now load the chosen transfer request into the picking activity
		if(mTransferRequestNumber == -1){
			showAlert("Attempting to load an uninitialized order");
			return;
		}
		
		//Load the order into the system picking activity
		Intent systemPicking = new Intent(this, DATransferRequestsSystemPickingActivity.class);
		systemPicking.putExtra("OrderNumber", mTransferRequestNumber);             
		systemPicking.putExtra("user", mUser);
		systemPicking.putExtra("forceTakeover", forceTakeover);
		
		//set a string indicating what type of picking will be completed.  This is used to inform the activity
		//what to do with the oder once it is loaded.
		String pickReceiptFlag = "";
		
		//switch based on the active tab
		final int currentIndex = getActionBar().getSelectedNavigationIndex();
		// The selected tab decides the mode: index 0 sends "picking", index 1 "receipting"; any
		// other index aborts without starting the activity.
		switch(currentIndex){
			case 0:
				pickReceiptFlag = "picking";
				break;
			case 1:
				pickReceiptFlag = "receipting";
				break;
			default:
				showAlert("Ubnknown page selected, unable to continue");
				return;					
		}
		
		systemPicking.putExtra("pickReceiptFlag", pickReceiptFlag);
		
		//Start the next activity
		startActivity(systemPicking);
	}
	
	/**********************************************************************************************
	 * Retrieve the stock transfer requests requiring picking and/or check outs
	 **********************************************************************************************/
	public void getTransferRequests(String requestNumber, boolean showCompleted){
		// Clears the list and disables search before the request; the response listener calls
		// stopProgress.
		mTransferFragment.startProgress();
		
		// A null requestNumber asks for all requests for this location.
		final DATransferRequestsRequestDataModel dc = new DATransferRequestsRequestDataModel(mWebService.getBaseDataModel(), requestNumber, ApplicationSettings.Instance().getLocationId(this), showCompleted);
		mWebService.RequestDATransferRequests(dc, new DATransferRequestsRequestResponseListener());	
	}	
		
	/**********************************************************************************************
	 * Retrieve the stock transfer requests requiring receipting
	 **********************************************************************************************/
	public void getReceiveRequests(String requestNumber, boolean showCompleted){
		mReceiveFragment.startProgress();
		
		final DATransferRequestsRequestDataModel dc = new DATransferRequestsRequestDataModel(mWebService.getBaseDataModel(), requestNumber, ApplicationSettings.Instance().getLocationId(this), showCompleted);
		mWebService.RequestDATransferRequestsReceipting(dc, new DATransferReceiveResponseListener());	
	}	
	
	public class DATransferRequestsRequestResponseListener implements NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int taskId, String response, Object result) {			
			//A response that cannot be parsed is treated the same as no response
			DATransferRequestsResponseDataModel dcResponse = null;
			try {
				// Any parse error, and Gson's null result for a null response, end in the Wi-Fi
				// alert below.
				dcResponse = gson.fromJson(response, DATransferRequestsResponseDataModel.class);
			} catch (Exception e) {}

			// stopProgress must come before loadList, otherwise the list stays hidden after it is
			// filled.
			mTransferFragment.stopProgress();			
		
			if (dcResponse != null){
				if(dcResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS){
					
					//Populate the transfer request summaries.
					mTransferRequests = new ArrayList<DATransferRequestSummary>();
					
					if(dcResponse.TransferRequests != null){
						for(DATransferRequestSummary drs : dcResponse.TransferRequests){
							mTransferRequests.add(drs);
						}                                        
					}				
					
					mTransferFragment.loadList();
				}
				else{
					// The server's message is shown as sent; the current list stays cleared.
					showAlert(dcResponse.StatusMessage);
				}
			}
			else{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}	
	
	public class DATransferReceiveResponseListener implements NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int taskId, String response, Object result) {			
			// The progress state is cleared even when parsing fails, so search is enabled again.
			mReceiveFragment.stopProgress();

			//A response that cannot be parsed is treated the same as no response
			DATransferRequestsResponseDataModel dcResponse = null;
			try {
				dcResponse = gson.fromJson(response, DATransferRequestsResponseDataModel.class);
			} catch (Exception e) {}
		
			if (dcResponse != null){
				if(dcResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS){
					
					//Populate the transfer request summaries.
					mReceiveRequests = new ArrayList<DATransferRequestSummary>();
					
					if(dcResponse.TransferRequests != null){
						for(DATransferRequestSummary pl : dcResponse.TransferRequests){
							mReceiveRequests.add(pl);
						}                                        
					}				
					
					mReceiveFragment.loadList();
				}
				else{
					showAlert(dcResponse.StatusMessage);
				}
			}
			else{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}	
		
	/*******************************************************************************************
	 * Allocate the transfer request as long as some basic rules are satisified 
	 *******************************************************************************************/
	public void tryAndGetOrder(int transferId){
		//cache the order being processed
		mTransferRequestNumber = transferId;
		
		// A showing dialog means a check is already in flight, so no second request is sent.
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				return;
			}
		}
		
		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Checking transfer request details ...", true);
		mWebService.TryRequestDATransferRequestForPicking(transferId, new TransferRequestRequestResponseListener());
	}
	
	//When trying to start a fresh picking request we need to check for allocation to another user / device
	public class TransferRequestRequestResponseListener implements NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int taskId, String response, Object result) {
			
			//A response that cannot be parsed is treated the same as no response
			BaseResponseDataModel dcResponse = null;
			try {
				dcResponse = gson.fromJson(response, BaseResponseDataModel.class);
			} catch (Exception e) {}
			// mProgressDialog is always set by tryAndGetOrder before this request is sent, so it
			// is non-null here.
			mProgressDialog.dismiss();
			if(dcResponse != null)
			{
				if (dcResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{
					loadOrder(false);
				}
				else if (dcResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.ERROR_DEVICE_DOES_NOT_OWN_ORDER || dcResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.ERROR_USER_DOES_NOT_OWN_ORDER){
					String message;
					if (dcResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.ERROR_DEVICE_DOES_NOT_OWN_ORDER){
						//TODO: Localize message
						message = "This transfer request has already been allocated to another device.  Please confirm you would like to take over picking/checking.";
					}
					else{
						//TODO: Localize message
						message = "This transfer request has already been allocated to another user.  Please confirm you would like to take over picking/checking.";
					}
					
					//Request confirmation to take over order
					confirmFragment = ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_TAKE_OVER_ORDER, message);
					confirmFragment.show(getSupportFragmentManager(), "dialog");
				}
				else {
					// Any other failure clears the selection so loadOrder cannot start a stale
					// order.
					mTransferRequestNumber = -1;
					showAlert(dcResponse.StatusMessage);
				}
			}
			else {
				mTransferRequestNumber = -1;
    			//TODO: Localize message
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}	
	
}
