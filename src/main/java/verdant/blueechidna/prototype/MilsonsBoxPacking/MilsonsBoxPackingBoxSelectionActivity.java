/*
 * Lets a user load the freight mappings for one sales order, move them into a picked list and save
 * that list back to the server. onCreate reads the user and order number from the intent, starts
 * the download, and shows two prebuilt fragments as pages of a ViewPager that are kept in step
 * with two action-bar tabs. The download listener fills the to-pick list and replays the order's
 * existing lines into the picked fragment. Scans set the to-pick search text. A screen-dim wake
 * lock is acquired in onCreate and released before finish() or in onDestroy.
 */
package verdant.blueechidna.prototype.MilsonsBoxPacking;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.ApplicationSettings;
import verdant.blueechidna.prototype.BaseScanningFragmentActivity;
import verdant.blueechidna.prototype.ConfigSettingsManager;
import verdant.blueechidna.prototype.DataModels.BarcodeGS1Formatter;
import verdant.blueechidna.prototype.DataModels.FreightMapping;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.R;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.FreightMappingRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.FreightMappingResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.MilsonsPackingBoxesSaveRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.MilsonsPackingBoxesSaveResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class MilsonsBoxPackingBoxSelectionActivity extends BaseScanningFragmentActivity
{
	/**
	 * Static, so it is shared by every instance of this activity. It also serves as the busy flag:
	 * downloads and saves start only when it is not showing, and scans are ignored while it is
	 * showing.
	 */
	protected static ProgressDialog mProgressDialog;
	
	private ViewPager mViewPager;
	private PSPagerAdapter mAdapter;
	private ActionBar mActionBar;
	
	private MilsonsBoxPackingPickedFragment mPickedFragment;
	private MilsonsBoxPackingToPickFragment mToPickFragment;
	
	private PowerManager.WakeLock wl;
	
	/**
	 * Taken from the "order" extra and sent in both the download and the save request.
	 */
	private int mSalesOrderNumber;
	
	private BaseRequestDataModel mBaseRequestDataModel;
	/**
	 * The full mapping list shown on the to-pick page; it is cleared and refilled on each
	 * successful download.
	 */
	private ArrayList<FreightMapping> mFreightMappings;
	/**
	 * The lines already on the order; each one is passed to the picked fragment with duplicates
	 * merged.
	 */
	private ArrayList<FreightMapping> mFreightMappingsSalesOrderLines;
	
	private DefaultHttpClient hc;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		
		Bundle extras = getIntent().getExtras();
		// The intent must carry a serialized User under "user". If "order" is absent, getInt
		// returns 0.
		this.mUser = (User) extras.getSerializable("user");
		mSalesOrderNumber = extras.getInt("order");
		
		String uuid = Installation.id(getApplicationContext());
		
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, uuid);
		
		mFreightMappings = new ArrayList<FreightMapping>();
		mFreightMappingsSalesOrderLines = new ArrayList<FreightMapping>();
		// The download starts before the fragments exist, so the response listener null-checks the
		// to-pick fragment and its adapter before filling it.
		downloadFreightMappings();
		
		// Each fragment is created once here, and the pager adapter's getItem returns these same
		// instances.
		mToPickFragment = new MilsonsBoxPackingToPickFragment();
    	mPickedFragment = new MilsonsBoxPackingPickedFragment();
    	
    	mToPickFragment.setParent(this);
    	mPickedFragment.setParent(this);
    	
    	mAdapter = new PSPagerAdapter(getSupportFragmentManager());
    	
    	mViewPager = (ViewPager) findViewById(R.id.pager);
    	mViewPager.setAdapter(mAdapter);
    	// With only two pages, an offscreen limit of 1 keeps both fragments alive while the other
    	// page is shown.
    	mViewPager.setOffscreenPageLimit(1);
    	
    	mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
    	{
    		@Override
    		public void onPageSelected(int position)
    		{
    			// Keeps the selected tab in step with swipes. The tab listener below does the
    			// reverse.
    			getActionBar().setSelectedNavigationItem(position);
    			
    			switch (position)
    			{
    				// If the to-pick adapter is missing, the break is skipped and control falls
    				// into case 1, which refreshes the picked adapter instead.
    				case 0:
    				{
    					if (mToPickFragment != null && mToPickFragment.getAdapter() != null)
    					{
    						mToPickFragment.getAdapter().notifyDataSetChanged();
    						break;
    					}
    				}
    				case 1:
    				{
    					if (mPickedFragment != null && mPickedFragment.getAdapter() != null)
    					{
    						mPickedFragment.getAdapter().notifyDataSetChanged();
    					}
    					break;
    				}
    			}
    		}
    	});
    
        mActionBar = getActionBar();
	    mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	    mActionBar.setDisplayShowTitleEnabled(false);
	    
	    ActionBar.TabListener tl = new ActionBar.TabListener()
	    {
	        @Override
	        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}
	        
	        @Override
	        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) 
	        {
	            mViewPager.setCurrentItem(tab.getPosition());
	        }
	        
	        @Override
	        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
	    };
	    
	    // The order in which tabs are added must match the pager positions: tab 0 is to-pick and
	    // tab 1 is picked.
	    mActionBar.addTab(mActionBar.newTab().setText(R.string.milsons_box_packing_to_pick).setTabListener(tl));
	    mActionBar.addTab(mActionBar.newTab().setText(R.string.milsons_box_packingpicked).setTabListener(tl));
	    
	    PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
	    // Held until released before finish() or in onDestroy().
	    wl = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
	    // Acquired with no timeout, so every path that ends the activity must release it.
	    wl.acquire();
	}
	
	// Retrieve the freight mappings for the sales order from the server
	private void downloadFreightMappings()
	{
		// Skips the request while another request's progress dialog is showing, so two requests
		// never overlap.
		if (mProgressDialog == null || !mProgressDialog.isShowing())
		{
			mProgressDialog = ProgressDialog.show(this, "Please wait...", "Retrieving data ...", true);
			
			hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
			
			BasicHttpContext localContext = new BasicHttpContext();
			
			FreightMappingRequestDataModel requestDataModel = new FreightMappingRequestDataModel(mBaseRequestDataModel, mSalesOrderNumber);
			String request = gson.toJson(requestDataModel);
			
			String url = ApplicationSettings.Instance().getServerString() + "RequestFreightMappings/";
			DownloadFreightMappingResponseListener listener = new DownloadFreightMappingResponseListener();
			
		    NetworkComm downloadTask = new NetworkComm(hc, localContext, listener, 0, request, url, "");
		    
		    int serverResponseTimeout = ConfigSettingsManager.getInstance().getServerResponseTimeout();
		    // The time limit comes from the shared configuration and is the same value the save
		    // request uses.
		    downloadTask.startWithTimeLimit(serverResponseTimeout);
		}
	}
	
	@Override
	protected void onResume()
	{		
		super.onResume();
		
		setTitle(((ScannerSettingsApplication) getApplicationContext()).getAppData().getTitleStr() + " -SCANPACK-");
	}
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		if (wl != null && wl.isHeld())
		{
			wl.release();
		}
		super.onDestroy();
	}
	

	protected ArrayList<FreightMapping> getFreightMappings()
	{
		return mFreightMappings;
	}
	
	/**
	 * Picked lines pass through here from both the download listener (with merging) and the edit
	 * dialog (Add merges, Update does not).
	 */
	protected void addPickedItem(FreightMapping item, boolean mergeDuplicates)
	{		
		mPickedFragment.addOrUpdateFreightMapping(item, mergeDuplicates);
	}

	@Override
    protected boolean doScannedData(char[] scannedData)
    {
		// Returns false while a request is in progress or when the picked page is shown. Otherwise
		// it returns true, even if nothing usable was decoded.
		if ((mProgressDialog != null && mProgressDialog.isShowing()) ||
			 (mViewPager != null && mViewPager.getCurrentItem() != 0))
		{
			return false;
		}
		
		String decoded = "";
		
		// With 2D barcodes enabled, only the GS1 batch code is used. Otherwise the raw scan is
		// used with line feeds stripped.
		if (ConfigSettingsManager.getInstance().getBarcode2DEnabled())
		{
			BarcodeGS1Formatter f = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
			f.setBarcode(new String(scannedData));
			decoded = f.getBatchCode();
		}
		else
		{
			decoded = CommonUtils.stripLineFeeds(new String(scannedData));
		}		
		
		// A null or empty result leaves the current search text unchanged.
		if (decoded != null && decoded.length() > 0)
		{	
			mToPickFragment.setSearchText(decoded);
		}

		return true;
    }
	
	protected void removePickedLine()
	{
		mPickedFragment.removePickedLine();		
	}
	
	/**
	 * Sends the lines together with the order number and the device's location id. The response
	 * listener decides whether the activity closes.
	 */
	protected void saveFreightLinesToExo(ArrayList<FreightMapping> lines)
	{
		if (mProgressDialog == null || !mProgressDialog.isShowing())
		{
			MilsonsBoxPackingBoxSelectionActivity.mProgressDialog = ProgressDialog.show(this, "Please wait...", "Saving PDF to EXO ...", true);
			
			this.hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
			BasicHttpContext localContext = new BasicHttpContext();
			
			MilsonsPackingBoxesSaveRequestDataModel requestDataModel = new MilsonsPackingBoxesSaveRequestDataModel(mBaseRequestDataModel, lines, mSalesOrderNumber, ApplicationSettings.Instance().getLocationId(this));
			String request = gson.toJson(requestDataModel);
			
			String url = ApplicationSettings.Instance().getServerString() + "RequestMilsonsPackingBoxesSaveFreight/";
			SaveMilsonsPackingBoxesResponseListener listener = new SaveMilsonsPackingBoxesResponseListener();
			
			NetworkComm downloadTask = new NetworkComm(hc, localContext, listener, 0, request, url, "");
			int serverResponseTimeout = ConfigSettingsManager.getInstance().getServerResponseTimeout();
			downloadTask.startWithTimeLimit(serverResponseTimeout);
		}
	}
	
	/**
	 * Always serves the two prebuilt fragments. Any position other than 0 or 1 falls back to the
	 * to-pick fragment.
	 */
	public class PSPagerAdapter extends FragmentStatePagerAdapter
	{
	    public PSPagerAdapter(FragmentManager fm)
	    {
	        super(fm);
	    }
	 
	    @Override
	    public Fragment getItem(int position)
	    {
	        switch (position)
	        {
	        	case 0:
	        	{
	        		return mToPickFragment;
	        	}

				case 1:
				{
					return mPickedFragment;
				}
			}
	 
	        return mToPickFragment;
	    }
	    
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object)
	    {
	         Fragment item = (Fragment) object;
	         
	         // Removes the fragment in its own transaction and does not call super.
	         androidx.fragment.app.FragmentTransaction ft = item.getFragmentManager().beginTransaction();
	         ft.remove(item);
	         ft.commit();
	    }
	 
	    @Override
	    public int getCount()
	    {
	        // Must stay equal to the number of tabs added in onCreate.
	        return 2;
	    }
	}
	
	/**
	 * Handles the save response. On success it shows a message, releases the wake lock and
	 * finishes. On an error status it shows an alert and stays open, so the user can retry. A
	 * response that fails to parse leaves the model null, and the activity finishes once the user
	 * presses OK.
	 */
	public class SaveMilsonsPackingBoxesResponseListener implements NetworkComm.TaskResponseListener
	{
		@Override
		public void onTaskResponse(int responseCode, String response, Object extra)
		{
			MilsonsPackingBoxesSaveResponseDataModel responseDataModel = null;
			
			try
			{
				responseDataModel = gson.fromJson(response, MilsonsPackingBoxesSaveResponseDataModel.class);
			}
			catch (Exception e) {}
			
			// Dismissed before branching so that the busy checks in doScannedData and in the
			// request methods clear whatever the outcome.
			mProgressDialog.dismiss();
			
			if (responseDataModel != null)
			{
				if (responseDataModel.Status.equals(BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS))
				{
					showInformation("Sales Order " + mSalesOrderNumber + " updated!");

					if (wl != null && wl.isHeld())
					{
						wl.release();
					}

					MilsonsBoxPackingBoxSelectionActivity.this.finish();
				}
				else
				{
					showAlert("ERROR: " + responseDataModel.StatusMessage);
				}
			}
			else
			{					
				AlertDialog.Builder builder = new AlertDialog.Builder(MilsonsBoxPackingBoxSelectionActivity.this);
				builder.setMessage("An unexpected error occurred while saving freight lines.")
				       .setCancelable(false)
				       .setPositiveButton("OK", new DialogInterface.OnClickListener()
				       {
				           public void onClick(DialogInterface dialog, int id)
				           {
				               if (wl != null && wl.isHeld())
				               {
				                   wl.release();
				               }

				               MilsonsBoxPackingBoxSelectionActivity.this.finish();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}
	
	/**
	 * Handles the download response. On success it replaces both lists and refreshes the views. On
	 * an error status it shows an alert and leaves the activity open with the lists unchanged. A
	 * response that cannot be parsed closes the activity after OK.
	 */
	public class DownloadFreightMappingResponseListener implements NetworkComm.TaskResponseListener
	{
		@Override
		public void onTaskResponse(int responseCode, String response, Object extra)
		{
			FreightMappingResponseDataModel responseDataModel = null;
			
			try
			{
				responseDataModel = gson.fromJson(response, FreightMappingResponseDataModel.class);
			}
			catch (Exception e) {}
			
			mProgressDialog.dismiss();
			
			if (responseDataModel != null)
			{
				if (responseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
				{
					// Clearing first means a repeated download replaces the lists instead of
					// appending duplicates.
					mFreightMappings.clear();
					mFreightMappingsSalesOrderLines.clear();
					
					if (responseDataModel.FreightMappings != null)
						mFreightMappings.addAll(responseDataModel.FreightMappings);
					
					if (responseDataModel.FreightMappingsSalesOrderLines != null)
					{
						mFreightMappingsSalesOrderLines.addAll(responseDataModel.FreightMappingsSalesOrderLines);
						
						for (FreightMapping item : mFreightMappingsSalesOrderLines)
						{
							 // Merging duplicates means an order holding the same mapping on
							 // several lines appears as combined entries in the picked list.
							 addPickedItem(item, true);
						}
					}

					if (mToPickFragment != null && mToPickFragment.getAdapter() != null)
					{
						mToPickFragment.getAdapter().clear();
						mToPickFragment.getAdapter().addAll(mFreightMappings);
						mToPickFragment.getAdapter().notifyDataSetChanged();
					}

					// Also tells the pager to refresh its pages once both lists are updated.
					mAdapter.notifyDataSetChanged();
				}
				else
				{				
					String msg = "Unable to download list of freight mappings.  Error: " + responseDataModel.StatusMessage;
					
					AlertDialog.Builder builder = new AlertDialog.Builder(MilsonsBoxPackingBoxSelectionActivity.this);
					builder.setMessage(msg)
					       .setCancelable(false)
					       .setPositiveButton("OK", new DialogInterface.OnClickListener()
					       {
					           public void onClick(DialogInterface dialog, int id) {}
					       });
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
			else
			{					
				AlertDialog.Builder builder = new AlertDialog.Builder(MilsonsBoxPackingBoxSelectionActivity.this);
				builder.setMessage("An unexpected error occurred while downloading list of freight mappings.")
				       .setCancelable(false)
				       .setPositiveButton("OK", new DialogInterface.OnClickListener()
				       {
				           public void onClick(DialogInterface dialog, int id)
				           {
				               if (wl != null && wl.isHeld())
				               {
				                   wl.release();
				               }

				               MilsonsBoxPackingBoxSelectionActivity.this.finish();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}
}
