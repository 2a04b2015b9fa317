/*
 * Runs the in-house job picking screen: three pager pages (Quote, Costed, Summary) kept in step
 * with action bar tabs, a wake lock held while the screen is in front, and server requests for job
 * lines and stock images. onCreate reads the user, title and job from the intent, builds the
 * fragments and the pager, then requests the job lines. The reply fills mIHJobLines and
 * mIHStockcodeQuantities, works out kit quantities, and has the Quote and Pending fragments
 * rebuild their lists. Scans on the Quote page go to the Quote fragment's pickLine. doManualPick
 * opens JobsIHItemQtyDialog, which reads stock through getStockOnHand.
 */
package verdant.blueechidna.prototype;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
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

import verdant.blueechidna.prototype.DataModels.BarcodeGS1Formatter;
import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.IH_JobLine;
import verdant.blueechidna.prototype.DataModels.IH_StockcodeQuantity;
import verdant.blueechidna.prototype.DataModels.JobSummary;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.IHJobLinesRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.IHJobLinesResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class JobsIHMainActivity extends	BaseScanningFragmentActivity {

	// Fragments and References to them
	private JobsIHQuoteFragment mJobsIHQuoteFragment;
	private JobsIHPendingFragment mJobsIHPendingFragment;
	private JobsIHSummaryFragment mJobsIHSummaryFragment;

	/**
	 * Last dialog opened; the stock image listener writes into this one, so a late image lands on
	 * whichever dialog is current.
	 */
	private JobsIHItemQtyDialog mItemQtyDialog;

	// Title
	private String mTitle;

	// Job
	private JobSummary mJob;
	private PagerAdapter mAdapter;
	private ViewPager mViewPager;
	private PowerManager.WakeLock mWakeLock;

	private ActionBar mActionBar;

	// Base request
	private BaseRequestDataModel mBaseRequestDataModel;
	/**
	 * Taken again from the application data before each request.
	 */
	private DefaultHttpClient hc;
	
	private ApplicationSettings appSettings = ApplicationSettings.Instance();

	protected JobsIHQuoteFragment getJobsIHQuoteFragment() {
		return mJobsIHQuoteFragment;
	}

	protected JobsIHSummaryFragment getJobsIHSummaryFragment() {
		return mJobsIHSummaryFragment;
	}

	protected JobSummary getJob() {
		return mJob;
	}

	protected JobsIHPendingFragment getJobsIHPendingFragment() {
		return mJobsIHPendingFragment;
	}

	/**
	 * Only the Quote page (index 0) takes scans; returning false on other pages leaves the data
	 * unhandled here.
	 */
	@Override
	protected boolean doScannedData(char[] data) {
		if (mViewPager != null && mViewPager.getCurrentItem() == 0) {

			String input = CommonUtils.stripLineFeeds(new String(data));

			// In 2D mode the formatter gets the raw data, not the copy with line feeds stripped,
			// and only the stock code it extracts is matched.
			if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {

				// Parse barcode and take the StockCode.
				BarcodeGS1Formatter ft = ConfigSettingsManager.getInstance()
						.getBarcode2DFormatter();
				ft.setBarcode((new String(data)));
				input = ft.getStockCode();

				// Both branches let scans reach kit component lines.
				handleScannedBarcode(input, true);
			} else {
				handleScannedBarcode(input, true);
			}
			return true;
		} else {
			return false;
		}
	}

	// List of Line Items from server
	private ArrayList<IH_JobLine> mIHJobLines = new ArrayList<IH_JobLine>();
	/**
	 * Stock on hand per code, replaced with every job line reply and read by getStockOnHand.
	 */
	private ArrayList<IH_StockcodeQuantity> mIHStockcodeQuantities = new ArrayList<IH_StockcodeQuantity>();
	
	public ArrayList<IH_JobLine> getJobLines() {
		return mIHJobLines;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);


		// Set user & Title
		Bundle extras = getIntent().getExtras();
		// The intent must carry "user", "title" and "job" extras; the user and job feed every
		// server request below.
		mUser = (User) extras.getSerializable("user");
		mTitle = (String) extras.getSerializable("title");
		mJob = (JobSummary) extras.getSerializable("job");

		mActionBar = getActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mActionBar.setDisplayShowTitleEnabled(false);

		// Setup Request
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId,
				Installation.id(getApplicationContext()));

		// The fragments are created once here and handed out by PagerAdapter.getItem, so these
		// references are the pages on screen.
		mJobsIHQuoteFragment = new JobsIHQuoteFragment();
		mJobsIHQuoteFragment.setParent(this);

		mJobsIHPendingFragment = new JobsIHPendingFragment();
		mJobsIHPendingFragment.setParent(this);

		mJobsIHSummaryFragment = new JobsIHSummaryFragment();
		mJobsIHSummaryFragment.setParent(this);
		mJobsIHSummaryFragment.setJobSummary(mJob);

		mAdapter = new PagerAdapter(getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAdapter);
		// A limit of 2 keeps both neighbours of any page loaded, which with three pages means all
		// of them.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// This method will be invoked when a new page becomes selected.
			@Override
			public void onPageSelected(int position) {
				// Set the tab in the action bar to match the selected pager
				// slide
				getActionBar().setSelectedNavigationItem(position);

				// Returning to the Quote page redraws its list, since picks made elsewhere may
				// have changed it.
				if (position == 0) {

					if ((mJobsIHQuoteFragment != null) && (mJobsIHQuoteFragment.getAdapter() != null)) {
						mJobsIHQuoteFragment.getAdapter().notifyDataSetChanged();
					}
				} 
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Tab click listener.
		ActionBar.TabListener listener = new ActionBar.TabListener() {

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				// Tab taps move the pager, and onPageSelected moves the tab back, keeping the two
				// in step.
				mViewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		};

		// One tab per page: Quote, Costed (the pending page) and Summary.
		mActionBar.addTab(mActionBar.newTab().setText("Quote").setTabListener(listener));
		mActionBar.addTab(mActionBar.newTab().setText("Costed").setTabListener(listener));
		mActionBar.addTab(mActionBar.newTab().setText("Summary").setTabListener(listener));

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,"My Tag");
		// Acquired here; onResume acquires again only when the lock is not held and onPause
		// releases it, so the lock is never acquired twice.
		mWakeLock.acquire();
		
		// Requested last, after the fragments exist, because the reply handler calls into them.
		getIHJobLines();

	}


	@Override
	protected void onResume() {
		super.onResume();
		if (mWakeLock != null && !mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	// A job line picked manually from the fragment.
	protected void doManualPick(IH_JobLine aJobLine) {
		// A null line is ignored.
		if (aJobLine != null) {
			openItemQtyDialog(aJobLine);
		}
	}

	private void openItemQtyDialog(IH_JobLine aJobLine) {
		mItemQtyDialog = new JobsIHItemQtyDialog();
		// setParent must come before setJobLine, which reads stock on hand through the parent.
		mItemQtyDialog.setParent(this);
		mItemQtyDialog.setJobLine(aJobLine);
		mItemQtyDialog.show(getSupportFragmentManager(), "JobsBOMItemQtyDialog");

	}
	
	

	/**
	 * Serves the three fixed fragments by index; any index outside 0 to 2 falls back to the Quote
	 * page.
	 */
	public class PagerAdapter extends FragmentStatePagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			switch (index) {
			case 0:
				return mJobsIHQuoteFragment;
			case 1:
				return mJobsIHPendingFragment;
			case 2:
				return mJobsIHSummaryFragment;
			}

			return mJobsIHQuoteFragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// The page being dropped is removed through its own fragment manager, and the
			// transaction is committed at once.
			Fragment f = (Fragment) object;
			androidx.fragment.app.FragmentTransaction trans = f.getFragmentManager()
					.beginTransaction();

			trans.remove(f);
			trans.commit();
		}

		@Override
		public int getCount() {
			return 3;
		}
	}

	protected void doScanPick(IH_JobLine ih_jobLine, double qty) {
	}
	
	/**
	 * Posts the stock code as JSON to the server's RequestStockImage/ endpoint under the
	 * configured timeout; StockImageRequestResponseListener handles the reply.
	 */
	public void getStockImage(String aStockCode) {
		hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();

		BasicHttpContext localContext = new BasicHttpContext();
		StockImageRequestDataModel stockImageRequestDataModel = new StockImageRequestDataModel(mBaseRequestDataModel, aStockCode);

		String urlToUse = ApplicationSettings.Instance().getServerString();
		urlToUse += "RequestStockImage/";

		StockImageRequestResponseListener requestResponseListener = new StockImageRequestResponseListener();
		String json = gson.toJson(stockImageRequestDataModel);

		NetworkComm networkComm = new NetworkComm(hc, localContext, requestResponseListener,
				0, json, urlToUse, "");
		networkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());

	}

	public class StockImageRequestResponseListener implements NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int requestType, String response, Object userData) {
			StockImageResponseDataModel r = null;

			try
			{
				r = gson.fromJson(response, StockImageResponseDataModel.class);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			// A reply that cannot be parsed leaves r null and is reported as a lost Wi-Fi
			// connection.
			if (r != null) {
				if (r.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					if (!r.NoImage) {
						if (mItemQtyDialog != null) {
							// Caches the image on the open dialog's job line so that opening it
							// again skips the request, then draws it.
							mItemQtyDialog.getJobLine().StockItemSummary.PictureBase64 = r.Base64Image;
							mItemQtyDialog.getStockImageView().setImageBitmap(CommonUtils.stringToBitMap(r.Base64Image));
						}
					}
				} else {
					// Request failed.
					showAlert(r.StatusMessage);
					return;
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	/**
	 * Applies searchItem.NewQty to every entry with the same stock code. Batch-tracked items add
	 * it to the batch whose code matches batch, so batch must not be null for them. Serial-tracked
	 * inbound items move serials, and Qty changes only when increasePickedQty is set.
	 */
	protected void updateStockItemQty(ArrayList<StockItemSummary> fittedItems,
			StockItemSummary searchItem, Batch batch, boolean increasePickedQty) {
		for (StockItemSummary s : fittedItems) {
			if (s.StockCode.equals(searchItem.StockCode)) {
				if (s.IsBatchTracked) {
					for (Batch b : s.Batches) {
						if (b.BatchCode.equals(batch.BatchCode)) {
							b.Quantity += searchItem.NewQty;
						}
					}
				} else if (s.IsSerialTracked && s.isSerialTrackIn()) {
					for (String serialCode : searchItem.SerialCodes) {
						// A negative NewQty puts searchItem's serials back in the list, and any
						// other value removes them. For example, NewQty -2 with the flag set
						// returns the serials and lowers Qty by 2.
						if (searchItem.NewQty < 0) {
							s.SerialCodes.add(serialCode);
						} else {
							s.SerialCodes.remove(serialCode);
						}
					}
				}
				if (increasePickedQty) {
					s.Qty += searchItem.NewQty;
				}
			}
		}
	}

	// Pending TAB swipe
	protected void updateAddItemsFragmentFromPending() {
		// Copies the Pending page's current lines into the Quote page.
		ArrayList<IH_JobLine> items = mJobsIHPendingFragment
				.getPendingStockItems();
		mJobsIHQuoteFragment.updateItemsFromPending(items);
	}
	
	
	// The first quote line of the code is picked as a tap picks it; kit components only with includeSubParts.
	protected void handleScannedBarcode(String stockCode, boolean includeSubParts) {
		for (IH_JobLine line : mJobsIHQuoteFragment.getJobLines()) {
			// Kit parent lines (LINETYPE 1) never match a scan.
			if (line.STOCKCODE.equals(stockCode) && line.LINETYPE != 1 && (line.LINETYPE != 2 || includeSubParts)) {
				// Only the first matching line is tried: if pickLine refuses it, the loop stops
				// and the error sound plays, even when a later line has the same code.
				if (mJobsIHQuoteFragment.pickLine(line))
					return;
				break;
			}
		}
		// Reached when no line matches or the pick was refused.
		playSound(SoundEnum.PICK_ERROR);
	}
	
	
	/**
	 * Asks the server for this job's lines at the device's location and with the configured
	 * timeout; IHJobLinesRequestResponseListener handles the reply.
	 */
	private void getIHJobLines() {
		hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();

		BasicHttpContext localContext = new BasicHttpContext();
		int locationId = appSettings.getLocationId(getApplicationContext());
		IHJobLinesRequestDataModel requestDataModel = new IHJobLinesRequestDataModel(mBaseRequestDataModel, locationId, mJob.JobCode);

		String urlToUse = ApplicationSettings.Instance().getServerString();
		urlToUse += "RequestIHJobLines/";

		IHJobLinesRequestResponseListener requestResponseListener = new IHJobLinesRequestResponseListener();
		String json = gson.toJson(requestDataModel);

		NetworkComm networkComm = new NetworkComm(hc, localContext, requestResponseListener,
				0, json, urlToUse, "");
		networkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());

	}

	public class IHJobLinesRequestResponseListener implements NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int requestType, String response, Object userData) {
			IHJobLinesResponseDataModel r = null;

			try
			{
				r = gson.fromJson(response, IHJobLinesResponseDataModel.class);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			if (r != null) {
				if (r.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					
					// Both lists are cleared before refilling, so a repeated reply replaces the
					// data rather than adding to it.
					mIHJobLines.clear();
			    	mIHStockcodeQuantities.clear();

					mIHJobLines.addAll(r.JobLines);
					mIHStockcodeQuantities.addAll(r.StockcodeQuantities);
					
					// Kit quantities must be filled in before the Quote and Pending fragments build
					// their lists from the lines.
					updateJobLinesForKits();		
				
					// Before its view exists the Quote page builds its list when the view is made.
					if (mJobsIHQuoteFragment.getAdapter() != null)
						mJobsIHQuoteFragment.populateJobLinesForQuote();
					mJobsIHPendingFragment.populateJobLinesForQuote();

				} else {
					// Failed to get job lines.
					showAlert(r.StatusMessage);
					return;
				}
			} else {
				// A reply that cannot be parsed is reported as a lost Wi-Fi connection.
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	/**
	 * Returns the quantity of the first entry with this code, or 0 when the code is absent.
	 */
	public double getStockOnHand(String stockCode) {
		
		double stock = 0;

		for (IH_StockcodeQuantity stockCodeQty : mIHStockcodeQuantities) {
			if (stockCodeQty.Stockcode.equals(stockCode)) {
				stock = stockCodeQty.Quantity;
				break;
			}
		}

		return stock;
	}
	
	/**
	 * Works in two passes. Kit parents first copy QUOTE_QTY into NUM_KITS_QTY; each component then
	 * takes its parent's kit count and its quantity per kit. A parent quoting 3 kits and a
	 * component quoting 12 give 3 kits with 4 per kit.
	 */
	private void updateJobLinesForKits() {
		
		// First go through and pre-fill in all the NUM_KITS_QTY fields for the "parent" lines
		
		for (IH_JobLine jobLine : mIHJobLines) {
			if (jobLine.BOMTYPE.equals("K") && jobLine.LINETYPE == 1) {
				// This is a "parent" line.  Populate the NUM_KITS field.
				jobLine.NUM_KITS_QTY = jobLine.QUOTE_QTY;
			}
		}
		
		// Second go through and find any "component" lines.  For each of these will need to determine how many "kits" they are.
		for (IH_JobLine jobLine : mIHJobLines) {
			if (jobLine.BOMTYPE.equals("K") && jobLine.LINETYPE == 2) {
				// This is a "component" line.  
				// Find the corresponding "parent" line now with the "kit" quantity
				for (IH_JobLine parentJobLine : mIHJobLines) {
					// The parent is found by a matching KITSEQNO.
					if (parentJobLine.BOMTYPE.equals("K") && parentJobLine.LINETYPE == 1 && parentJobLine.KITSEQNO == jobLine.KITSEQNO) {
						jobLine.NUM_KITS_QTY = parentJobLine.NUM_KITS_QTY;
						// A parent quoting 0 gives 0 per kit rather than dividing by zero.
						if (parentJobLine.QUOTE_QTY == 0) {
							jobLine.NUM_COMPONENTS_PER_KIT = 0;
						} else {
							jobLine.NUM_COMPONENTS_PER_KIT = jobLine.QUOTE_QTY / parentJobLine.QUOTE_QTY;
						}
					}
				}
			} 
		}
		
		
	}
	
	protected void playSound(SoundEnum sound) {
		// Plays the sound with the application context.
		CommonUtils.getInstance().playSound(getApplicationContext(), sound);
	}
	
}
