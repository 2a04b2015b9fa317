/*
 * Runs a three-page swipe screen for packing boxes onto one sales order: a to-pick list of box
 * types, the boxes picked so far, and a summary. The ViewPager pages and the action bar tabs
 * mirror each other, so picking a tab moves the pager and swiping selects the tab and refreshes
 * that page. The box-type list is fetched with an asynchronous NetworkComm request only when the
 * application data holds none, and savePDF later sends the packing summary to the server. Both
 * requests share one static progress dialog that also blocks new requests and scans while it
 * shows. Scanner broadcasts are handled only between onResume and onPause, and
 * BoxPackingEditDialog calls back into the protected helpers here.
 */
package verdant.blueechidna.prototype;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.ViewGroup;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.BarcodeGS1Formatter;
import verdant.blueechidna.prototype.DataModels.BoxPackingSummaryDataModel;
import verdant.blueechidna.prototype.DataModels.PackingBox;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PackingBoxesRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PackingBoxesResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PackingBoxesSavePDFRequestDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.DeviceInfo;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class BoxPackingBoxSelectionActivity extends PickingSystemPickingFragmentActivity {
	
	private ActionBar mActionBar;
    private ViewPager mViewPager;
    private PSPagerAdapter mAdapter;
	/**
	 * Static, so every instance of this activity shares it; while it is showing,
	 * downloadPackingBoxList and savePDF do nothing and doScannedData ignores scans.
	 */
	protected static ProgressDialog mProgressDialog;
	/**
	 * Taken from the application data at the start of each request rather than created here.
	 */
	private DefaultHttpClient hc;
	private BoxPackingToPickFragment mToPickFragment;
	private BoxPackingPickedFragment mPickedFragment;
	private BoxPackingSummaryFragment mSummaryFragment;
	private BaseRequestDataModel mBaseRequestDataModel;
	/**
	 * Read from the "order" extra; stamped into the summary before each refresh and quoted in the
	 * PDF success message.
	 */
	private int mSalesOrderNumber;
	private PowerManager.WakeLock wl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Precondition: the starting intent must carry a serialized User under "user" and the
		// order number under "order"; if it has no extras at all, extras is null and this method
		// cannot continue.
		Bundle extras = getIntent().getExtras();
		mUser = (User) extras.getSerializable("user");
		mSalesOrderNumber = extras.getInt("order");
		String localIFV = Installation.id(this.getApplicationContext());
		// Every request model built in this class wraps this base model, which carries the user id
		// and the installation id.
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, localIFV);
		
		// get application data
		ScannerSettingsApplication sst = (ScannerSettingsApplication) this.getApplicationContext();
		ApplicationData appData = sst.getAppData();
		
		// download packing box list, if necessary
		if(appData.getPackingBoxListCount() == 0) {
			this.downloadPackingBoxList();
		}
		
		// set up fragments
		mToPickFragment = new BoxPackingToPickFragment();
		mPickedFragment = new BoxPackingPickedFragment();
		mSummaryFragment = new BoxPackingSummaryFragment();
		mToPickFragment.setParent(this);
		mPickedFragment.setParent(this);
		mSummaryFragment.setParent(this);
	    
		// set up swipe tabs
		mAdapter = new PSPagerAdapter(this.getSupportFragmentManager());

	    mViewPager = (ViewPager)findViewById(R.id.pager);
	    mViewPager.setAdapter(mAdapter);
	    // With three pages, a limit of 2 keeps every page alive whichever one is current, so the
	    // fragments and their adapters are not torn down by swiping.
	    mViewPager.setOffscreenPageLimit(2);
	    mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
	        @Override
	        public void onPageSelected(int position) {
	            // When swiping between pages, select the corresponding tab.
	        	getActionBar().setSelectedNavigationItem(position);
	        	// a page whose adapter isn't ready falls through to the following pages
	        	switch(position) {
	        		// Example: selecting page 0 before the to-pick adapter exists notifies the
	        		// picked adapter instead, and if that is missing too, refreshes the summary.
	        		case 0:
	        			if(mToPickFragment != null && mToPickFragment.getAdapter() != null) {
	        				mToPickFragment.getAdapter().notifyDataSetChanged();
	        				break;
	        			}
	        		case 1:
	        			if(mPickedFragment != null && mPickedFragment.getAdapter() != null) {
	        				mPickedFragment.getAdapter().notifyDataSetChanged();
	        				break;
	        			}
	        		case 2: // summary screen
	        			if(mSummaryFragment != null) {
		        			// refresh summary data
		        			BoxPackingBoxSelectionActivity.this.refreshSummaryScreen();
	        			}
	        			break;
	        	}
	        }
	    });
	    
	    // set up action bar
		mActionBar = this.getActionBar();
	    // Tabs are added in the same order as the pager positions 0 to 2, so tab.getPosition() can
	    // be used directly as the pager index.
	    mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	    mActionBar.setDisplayShowTitleEnabled(false);
		    
	    // swipe tab functionality
	    ActionBar.TabListener tabListener = new ActionBar.TabListener() {
	        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	            mViewPager.setCurrentItem(tab.getPosition());
	        }
	        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) { }
	        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) { }
	    };
	        
	    // create swipe tabs
	    mActionBar.addTab(mActionBar.newTab().setText(R.string.to_pick).setTabListener(tabListener));
	    mActionBar.addTab(mActionBar.newTab().setText(R.string.picked).setTabListener(tabListener));
	    mActionBar.addTab(mActionBar.newTab().setText(R.string.summary).setTabListener(tabListener));
	    
	    // set up wakelock
	    PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
	    // Acquired once per onCreate. Released on the two unreadable-response paths, right
	    // before finish(), and in onDestroy if still held.
	    wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
	    wl.acquire();
	}
	
	/**
	 * Called when the summary page is selected; the picked fragment builds the summary, and the
	 * order number is set here because that fragment does not supply it.
	 */
	private void refreshSummaryScreen() {
		// refresh summary data
		BoxPackingSummaryDataModel summaryData = mPickedFragment.getSummary();
		summaryData.OrderNumber = mSalesOrderNumber;
		mSummaryFragment.refreshData(summaryData);
	}
    
    /**
     * Returns the prebuilt fragments instead of creating new ones; any position other than 1 or 2
     * maps to the to-pick fragment, and the page count is fixed at 3.
     */
    public class PSPagerAdapter extends FragmentStatePagerAdapter {

		public PSPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment curFragment = null;
			switch(position) {
				case 0:
					curFragment = mToPickFragment;
					break;
				case 1:
					curFragment = mPickedFragment;
					break;
				case 2:
					curFragment = mSummaryFragment;
					break;
				default:
					curFragment = mToPickFragment;
					break;
			}
			return curFragment;
		}

		@Override
		public int getCount() {
			return 3;
		}
		
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        FragmentManager manager = ((Fragment) object).getFragmentManager();
	        androidx.fragment.app.FragmentTransaction trans = manager.beginTransaction();
	        trans.remove((Fragment) object);
	        trans.commit();
	    }
	}
    
    private void downloadPackingBoxList() {
    	// The dialog doubles as a busy flag, so a second call while a request is running starts
    	// nothing.
    	if(mProgressDialog == null || !mProgressDialog.isShowing()) {
    		// create progress dialog
    		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Retrieving data ...", true);
    		
    		// get the HTTP client
    		hc = ((ScannerSettingsApplication) this.getApplicationContext()).getAppData().getHTTPClient();
    		
        	// create http context
    		BasicHttpContext localContext = new BasicHttpContext();
        	
        	// construct request data
        	PackingBoxesRequestDataModel requestObject = new PackingBoxesRequestDataModel(mBaseRequestDataModel);
            
	    	// set the URL
	    	String url = ApplicationSettings.Instance().getServerString() + 
	    					"RequestBoxesForPacking/";
	    	
	    	// create task response listener
	    	DownloadPackingBoxResponseListener myRL = new DownloadPackingBoxResponseListener();
	    	
	    	// assign to async task
	    	NetworkComm getDataTask = new NetworkComm(hc, localContext, myRL,
	    			0, gson.toJson(requestObject), 
	    			url, "");
	    	
	    	// send the request
	    	ConfigSettingsManager cfg = ConfigSettingsManager.getInstance();
	    	int timeout = cfg.getServerResponseTimeout();
	    	// The same request pattern is repeated in savePDF: JSON body from gson, a new listener
	    	// object, and the server response timeout from ConfigSettingsManager.
	    	getDataTask.startWithTimeLimit(timeout);
    	}
    }
    
    /**
     * Handles the box-list reply in three ways: a non-success status shows an alert and the
     * activity stays open, success stores and displays the list, and an unreadable reply closes
     * the activity.
     */
    public class DownloadPackingBoxResponseListener implements NetworkComm.TaskResponseListener
    {
	    public void onTaskResponse(int taskCode, String response,
				Object callbackParameter) {

			// de-serialize the response object
	        PackingBoxesResponseDataModel taskResponse = null;
	        try {
				 // A parse exception is swallowed, and Gson returns null for a null or empty
				 // response, so both cases reach the unexpected-error branch.
				 taskResponse = gson.fromJson(response, PackingBoxesResponseDataModel.class);
	        }
	        catch (Exception ex) { }
			
	        // kill progress dialog
			mProgressDialog.dismiss();
			
			// see what the response was
			if(taskResponse != null) {
				// see if it was a success
				if(taskResponse.Status != BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					// display error alert
					String errorMsg = "Unable to download list of pacakge types.  Error: " + taskResponse.StatusMessage;
					AlertDialog.Builder builder = new AlertDialog.Builder(BoxPackingBoxSelectionActivity.this);
					builder.setMessage(errorMsg)
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
				else {
					// store the data
					ScannerSettingsApplication sst = (ScannerSettingsApplication) BoxPackingBoxSelectionActivity.this.getApplicationContext();
					ApplicationData appData = sst.getAppData();
					// Once stored, later launches see a non-zero count in onCreate and skip the
					// download.
					appData.setPackingBoxList(taskResponse.PackingBoxes);
					
					// populate data
					if(mToPickFragment != null && mToPickFragment.getAdapter() != null) {
						mToPickFragment.getAdapter().clear();
						mToPickFragment.getAdapter().addAll(taskResponse.PackingBoxes);
        				mToPickFragment.getAdapter().notifyDataSetChanged();
        			}
					
					// tell listener that data is ready
					mAdapter.notifyDataSetChanged();
				}
			}
			else {
				// display "unknown error" alert
				String errorMsg = "An unexpected error occurred while downloading list of pacakge types.";
				AlertDialog.Builder builder = new AlertDialog.Builder(BoxPackingBoxSelectionActivity.this);
				builder.setMessage(errorMsg)
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
				
				// The box list is required for this screen, so the wake lock is released and the
				// activity finished; onDestroy's isHeld check stops a second release.
				if(wl != null)
					wl.release();
				
				// since we couldn't download the box list, we need to quit
				BoxPackingBoxSelectionActivity.this.finish();
			}
	    }
    }
    
    @Override
	protected void onResume() {
		//register the broadcast receivers
		super.onResume();
		// One receiver is registered under three filters, and the single unregisterReceiver call
		// in onPause removes all three registrations.
		this.registerReceiver(newItemsReceiver,mFilterDataArrival);
		this.registerReceiver(newItemsReceiver,mFilterScannerArrival);
		this.registerReceiver(newItemsReceiver,mFilterErrorArrival);
		
		// Paired with decreaseViewCount in onPause, so the counter rises and falls once per
		// visible period.
		ScannerSettingsApplication.getInstance().increaseViewCount(); // adjust the activity counter
		
		// set the title
		ScannerSettingsApplication sst = (ScannerSettingsApplication) this.getApplicationContext();
		ApplicationData appData = sst.getAppData();
		this.setTitle(appData.getTitleStr() + " -SCANPACK-");
	}
	@Override
	protected void onPause() {
		//unregister the broadcast receivers
		super.onPause();
		this.unregisterReceiver(newItemsReceiver);
		ScannerSettingsApplication.getInstance().decreaseViewCount(); // adjust the activity counter
	}
	@Override
	protected void onDestroy() {
		if(wl != null && wl.isHeld())
			wl.release();
		super.onDestroy();
	}
    
    protected final BroadcastReceiver newItemsReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dispatch is by action name, ignoring case; scanner arrival selects the first device
			// in the list, which must therefore hold at least one entry.
			if (intent.getAction().equalsIgnoreCase(ScannerSettingsApplication.NOTIFY_SCANNER_ARRIVAL))
			{
					ScannerSettingsApplication thisApp = ScannerSettingsApplication.getInstance();
					DeviceInfo device = (DeviceInfo) thisApp.getDevicesList().get(0);
					thisApp.setCurrentSelectedDevice(device);
			}
			else
			if (intent.getAction().equalsIgnoreCase(ScannerSettingsApplication.NOTIFY_ERROR_MESSAGE))
			{
				String text = intent.getStringExtra(ScannerSettingsApplication.EXTRA_ERROR_MESSAGE);

				showAlert(text);
			} 
			else
			if (intent.getAction().equalsIgnoreCase(ScannerSettingsApplication.NOTIFY_DATA_ARRIVAL))
			{
				char[] decoded = intent.getCharArrayExtra(ScannerSettingsApplication.EXTRA_DECODEDDATA);
		
				doScannedData(decoded);
			}
		}  
	};
    
	protected void doScannedData(char[] decoded) {
		// ignore scans while a request is in progress
		if(!mProgressDialog.isShowing()) {
			// ensure barcode is being scanned on box selection screen
			if(mViewPager != null && mViewPager.getCurrentItem() == 0) {
				// get string from data barcode
				String decodedStr;
				// With 2D support on, the configured GS1 formatter parses the barcode and only its
				// batch code is used; otherwise the raw text is used with line feeds stripped.
				if(ConfigSettingsManager.getInstance().getBarcode2DEnabled()) { // is 2D support enabled?
					BarcodeGS1Formatter gs1fmtr = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
					gs1fmtr.setBarcode(new String(decoded));
					decodedStr = gs1fmtr.getBatchCode();
				}
				else {
					decodedStr = new String(decoded);
					decodedStr = CommonUtils.stripLineFeeds(decodedStr);
				}
				
				// automatically apply scanned text to search
				if(decodedStr != null && decodedStr.length() > 0) {
					mToPickFragment.setSearchText(decodedStr);
				}
			}
		}
	}
	
	/**
	 * Called from BoxPackingEditDialog once for each unit of the entered quantity; merging is left
	 * to the picked fragment.
	 */
	protected void addPickedItem(PackingBox itmData) {
		mPickedFragment.addOrUpdatePackingBox(itmData);
	}
	
	protected void setDefaultBoxValues() {
		mPickedFragment.setDefaultBoxValues();
	}
	
	protected void removePickedLine() {
		mPickedFragment.removePickedLine();
	}
	
	/**
	 * Sends the packing summary along with the base request data; the dialog busy check means an
	 * unfinished save or download blocks a new save.
	 */
	public void savePDF(BoxPackingSummaryDataModel packingSummary) {
		
		if(mProgressDialog == null || !mProgressDialog.isShowing()) {
    		// create progress dialog
    		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Saving PDF to EXO ...", true);
    		
    		// get the HTTP client
    		hc = ((ScannerSettingsApplication) this.getApplicationContext()).getAppData().getHTTPClient();
    		
        	// create http context
    		BasicHttpContext localContext = new BasicHttpContext();
        	
        	// construct request data
        	PackingBoxesSavePDFRequestDataModel requestObject = new PackingBoxesSavePDFRequestDataModel(mBaseRequestDataModel, packingSummary);
            
    		// set the URL
	    	String url = ApplicationSettings.Instance().getServerString() + 
	    					"RequestPackingBoxesSavePDF/";
	    	
	    	// create task response listener
	    	SavePDFResponseListener myRL = new SavePDFResponseListener();
	    	
	    	// assign to async task
	    	NetworkComm getDataTask = new NetworkComm(hc, localContext, myRL,
	    			0, gson.toJson(requestObject), 
	    			url, "");
	    	
	    	// send the request
	    	ConfigSettingsManager cfg = ConfigSettingsManager.getInstance();
	    	int timeout = cfg.getServerResponseTimeout();
	    	getDataTask.startWithTimeLimit(timeout);
    	}
	}
	
	public class SavePDFResponseListener implements NetworkComm.TaskResponseListener
    {
	    /**
	     * A non-success status or a success only shows an alert, but an unreadable reply releases
	     * the wake lock and closes the activity.
	     */
	    public void onTaskResponse(int taskCode, String response,
				Object callbackParameter) {

			// de-serialize the response object
	        PackingBoxesResponseDataModel taskResponse = null;
	        try {
				 taskResponse = gson.fromJson(response, PackingBoxesResponseDataModel.class);
	        }
	        catch (Exception ex) { }
			
	        // kill progress dialog
			mProgressDialog.dismiss();
			
			// see what the response was
			if(taskResponse != null) {
				// see if it was a success
				if(!taskResponse.Status.equals(BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)) {
					// display error alert
					BoxPackingBoxSelectionActivity.this.showAlert("ERROR: " + taskResponse.StatusMessage);
				}
				else {
					BoxPackingBoxSelectionActivity.this.showAlert("PDF saved in EXO for sales order " + mSalesOrderNumber);
				}
			}
			else {
				// display "unknown error" alert
				String errorMsg = "An unexpected error occurred while saving PDF.";
				AlertDialog.Builder builder = new AlertDialog.Builder(BoxPackingBoxSelectionActivity.this);
				builder.setMessage(errorMsg)
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
				
				// Same shutdown as the box-list download: release the wake lock first, then
				// finish, leaving onDestroy's isHeld check to skip a second release.
				if(wl != null)
					wl.release();
				
				// unreadable response, so quit
				BoxPackingBoxSelectionActivity.this.finish();
			}
	    }
    }
}
