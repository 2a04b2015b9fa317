/*
 * Runs a multi-step stock transfer screen on a scanning device. The user picks a stock item, then
 * the bin to take it from, then a destination bin (from the to-location breakdown or a searched
 * other bin), then batch, serial or quantity details, and items collect on a Pending tab. Two
 * action bar tabs swap detached fragments in and out, and mAddItemState records the current
 * add-item step so that tab switches, back presses and scans reach the right fragment. Server
 * calls go through NetworkComm, and inner listener classes parse the JSON with the shared gson and
 * continue the flow. fromLocation and toLocation are set at creation or through the location
 * dialog, and later lookups read them.
 */
package verdant.blueechidna.prototype;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.ActionBar.TabListener;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.BaseFragmentActivity.SoundEnum;
import verdant.blueechidna.prototype.JobsSelectStockItemActivity.AddItemStateEnum;
import verdant.blueechidna.prototype.PutawayChangeBinLocationDialog.Mode;
import verdant.blueechidna.prototype.PutawayChangeBinLocationDialog.OnSelectBinCompleteListener;
import verdant.blueechidna.prototype.DataModels.ApplicationData.UsageType;
import verdant.blueechidna.prototype.DataModels.BarcodeGS1Formatter;
import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.Bin;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel.OrderResponseStatusEnum;
import verdant.blueechidna.prototype.RequestResponseDataModels.CheckIfBatchTrackedRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.CheckIfBatchTrackedResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.LocationsRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.LocationsResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferBinListRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferBinListResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferCheckIfBatchOrSerialTrackedRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferCheckIfBatchOrSerialTrackedResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.NetworkComm.TaskResponseListener;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

/**
 * Receives the location dialog's result through OnSelectBinComplete, and overrides doScannedData
 * to route scanner input to whichever dialog or step is active.
 */
public class NewMultibinStockTransferActivity extends BaseScanningFragmentActivity implements OnSelectBinCompleteListener {
	

	/***********************************************
	*                 PROPERTIES
	 ***********************************************/
	

	private ApplicationSettings as = ApplicationSettings.Instance();
	
	//Base request passed to server on each request
	//to identify this user.
	private BaseRequestDataModel mBaseRequestDataModel;
	
	/**
	 * Null until a stock item is picked; doScanClick creates a fresh instance for each pick, so
	 * the tab and scan code null-check it.
	 */
	private StockTransferFromBinBreakdownFragment mFromBinBreakdownFragment;
	/**
	 * Created once a from bin is chosen and to-bin selection applies; its StockItemSummary is the
	 * object later steps read and fill in (ToBin, tracking flags).
	 */
	private StockTransferToBinBreakdownFragment mToBinBreakdownFragment;

	/**
	 * First step of the add-item flow; onCreate reuses the instance the fragment manager restored
	 * under its tag, if there is one.
	 */
	private JobsSelectStockItemFragment mStockItemListFragment;
	private JobsPendingFragment mPendingFragment;
	/**
	 * Most recently opened location dialog; its mode tells OnSelectBinComplete which end of the
	 * transfer was chosen.
	 */
	private PutawayChangeBinLocationDialog locationDialog;
	/**
	 * Kept so doScannedData can send serial scans to it while it shows.
	 */
	private MultiBinStockTransferSerialsSelectDialog mSerialsSelectDialog;
	/**
	 * Kept so doScannedData can send batch scans to it while it shows.
	 */
	private MultiBinStockTransferBatchSelectDialog mBatchSelectDialog; 
	/**
	 * Kept so doScannedData can send quantity scans to it; also read by the stock image listener.
	 */
	private MultiBinStockTransferStockQtyDialog mQtyDialog;
	/**
	 * Current add-item step, moved StockItem -> Bin -> ToBin -> ToBinOtherBin by doScanClick and
	 * openOtherBinFragment, and back by the back handlers.
	 */
	private AddItemStateEnum mAddItemState;
	
	private boolean mReplenish = false;
	/**
	 * A non-empty value makes back close the activity and makes addItemToPendingForReplenishment
	 * submit the transfer at once.
	 */
	private String mReplenishStockcode = "";
	private String mReplenishBincode = "";
	/**
	 * 0 by default; the code comments treat 1 as transfer from bulk and 2 as transfer to bulk, and
	 * both pin one side to location 1.
	 */
	private int mJobTransferMode = 0;
	private boolean mReplenishVehicle = false;
	
	private ActionBar mActionBar;
	private Tab mTab0;
	private Tab mTab1;
	private ActionBar.TabListener mTabListener;
	/**
	 * Location the stock is taken from; used for stock searches and tracking checks.
	 */
	private int fromLocation;
	/**
	 * Location the stock goes to; used for bin list searches and the to-bin breakdown.
	 */
	private int toLocation;
	private NewMultibinStockTransferToBinFragment mToBinOtherBinFragment;
	/**
	 * Reassigned from the application's client before each request.
	 */
	private DefaultHttpClient hc;
	/**
	 * Stays null when the intent carries no job_code.
	 */
	private String mJobCode = null;

	private String mTitle;
	private NewMultibinStockTransferActivity mThis;



	/**
	 * A FromLoc choice then opens the ToLoc dialog unless mode 2 has pinned the to side; a ToLoc
	 * choice finishes the pair. With no dialog ever opened nothing is stored.
	 */
	@Override
	public void OnSelectBinComplete(int location) {

		if (locationDialog != null) {
			Mode mode = locationDialog.getMode();
			if (mode == Mode.FromLoc) {
				fromLocation = location;
				if (mJobTransferMode == 2) {
					// Transfer to Bulk
					toLocation = 1;
				} else {
					openChangeBinLocationDialog(Mode.ToLoc);
				}
			} else if (mode == Mode.ToLoc) {
				toLocation = location;
				// Runs after toLocation is stored, so the fragment sees the new value if it reads
				// getToLocation.
				if(mStockItemListFragment != null){
					mStockItemListFragment.refreshReplenishCheckBox();
				}
			}
		}
	}
	
	public int getToLocation(){
		return toLocation;
	}

	public int getFromLocation(){
		return fromLocation;
	}
	
	public String getJobCode(){
		return this.mJobCode;
	}
	
	protected NewMultibinStockTransferToBinFragment getToBinOtherBinFragment() {
		return mToBinOtherBinFragment;
	}

	protected JobsPendingFragment getStockTransferPendingFragment(){
		return mPendingFragment;
	}

	public JobsSelectStockItemFragment getStockTransferSelectStockItemFragment(){
		return mStockItemListFragment;
	}

	protected MultiBinStockTransferBatchSelectDialog getBatchSelectDialog() {
		return mBatchSelectDialog;
	}

	/**
	 * Lets a quantity dialog opened elsewhere register itself, so doScannedData routes quantity
	 * scans to it.
	 */
	protected void setStockQtyDialog(MultiBinStockTransferStockQtyDialog dialog) {
		mQtyDialog = dialog;
		
	}
	
	 
	/**
	 * Reads the intent extras, builds the request identity, adds the list and pending fragments,
	 * sets up the tabs, and then settles the two locations.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mThis = NewMultibinStockTransferActivity.this;

		// The intent must carry extras and a user, since mUser.UserId is read below.
		Bundle receivedInfo = getIntent().getExtras();
		mUser = (User)receivedInfo.getSerializable("user");
		mTitle = (String) receivedInfo.getSerializable("title");
		mReplenish = receivedInfo.getBoolean("Replenish", false);
		mReplenishStockcode = receivedInfo.getString("ReplenishStockcode", "");
		mReplenishBincode = receivedInfo.getString("ReplenishBincode", "");
		mJobTransferMode = receivedInfo.getInt("job_transfer_mode", 0);
		mReplenishVehicle = receivedInfo.getBoolean("replenish_vehicle", false);
		mJobCode = receivedInfo.getString("job_code", null);

		setTitle(mTitle);

		// Default from location; the mode checks at the end of onCreate and the location dialog
		// may overwrite it.
		fromLocation = as.getLocationId(this);
		
        mActionBar = getActionBar();
        // Tab navigation; the two tabs built below decide which fragment is attached.
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        //Hide the Title
        mActionBar.setDisplayShowTitleEnabled(false);
		
		//Create base request DataModel that all
		//requests will need.
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));

		//Create initial fragment to display.
		mStockItemListFragment = (JobsSelectStockItemFragment) getFragmentManager().findFragmentByTag("StockItemListFragment");
		// After a recreation the fragment manager restores the tagged fragment; looking it up
		// stops a second copy being added, and the setters below wire it to this new activity.
		if (mStockItemListFragment == null) mStockItemListFragment = new JobsSelectStockItemFragment();
		mStockItemListFragment.setUsageType(UsageType.MultiBinStockTransfer);
		mStockItemListFragment.setParent(this);
		mStockItemListFragment.setJobTransferMode(mJobTransferMode);
		mStockItemListFragment.setReplenishVehicle(mReplenishVehicle);

		// Only replenishment preloads the list with the stock code to find.
		if(mReplenish){
			mStockItemListFragment.setReplenishStockcode(this.mReplenishStockcode);
		}
		
		mPendingFragment = (JobsPendingFragment) getFragmentManager().findFragmentByTag("pendingFragment");
		if (mPendingFragment == null) mPendingFragment = new JobsPendingFragment();
		mPendingFragment.setUsageType(UsageType.MultiBinStockTransfer);
		mPendingFragment.setParent(this);
		
		FragmentManager fm = getFragmentManager();

		// Add the fragments to the activity.
		FragmentTransaction ft = fm.beginTransaction();
		// Both fragments share android.R.id.content; the tab listener detaches all but the one to
		// show, and the isAdded checks skip fragments that were restored.
		if (!mStockItemListFragment.isAdded()) ft.add(android.R.id.content, mStockItemListFragment, "StockItemListFragment");
		if (!mPendingFragment.isAdded()) ft.add(android.R.id.content, mPendingFragment, "pendingFragment");
		ft.commit();
		// Each creation starts the add-item flow at the stock list.
		mAddItemState = AddItemStateEnum.StockItem;
		
		// Shared by both tabs; on each selection it detaches every fragment and then attaches one,
		// so only one is ever visible.
		mTabListener = new TabListener() {
			
			@Override
			public void onTabUnselected(Tab tab, FragmentTransaction ft) {
			}
			
			@Override
			public void onTabSelected(Tab selectedTab, FragmentTransaction ft) {
				//Set the correct fragment as displayed, based on tab selected.
				
				//Detach all fragments
				if (!mStockItemListFragment.isDetached()) {
					ft.detach(mStockItemListFragment);
				}
				// The breakdown and other-bin fragments are created lazily, so each is
				// null-checked before detaching.
				if(mFromBinBreakdownFragment != null && !mFromBinBreakdownFragment.isDetached()){
					ft.detach(mFromBinBreakdownFragment);
				}
				if(mToBinBreakdownFragment != null && !mToBinBreakdownFragment.isDetached()){
					ft.detach(mToBinBreakdownFragment);
				}
				if(getToBinOtherBinFragment() != null && !getToBinOtherBinFragment().isDetached()){
					ft.detach(getToBinOtherBinFragment());
				}
				if(!mPendingFragment.isDetached()){
					ft.detach(mPendingFragment);
				}
				
				// Position 0 is Add item and 1 is Pending, the order they are added below.
				int tabId = selectedTab.getPosition();
				switch(tabId){
					case 0: //Add Item
						// Reattaches whichever step was current, so leaving Pending resumes the
						// flow at the same step.
						if (mAddItemState == AddItemStateEnum.StockItem) {
							ft.attach(mStockItemListFragment); 	
						} else if (mAddItemState == AddItemStateEnum.Bin) {
							ft.attach(mFromBinBreakdownFragment);	
						}else if (mAddItemState == AddItemStateEnum.ToBin) {
							ft.attach(mToBinBreakdownFragment);
						} else if (mAddItemState == AddItemStateEnum.ToBinOtherBin) {
							ft.attach(getToBinOtherBinFragment());
						} else {
							showAlert("Unknown add item state");
						}
						
						break;
					case 1: //Pending
						ft.attach(mPendingFragment);	
						break;
				}
			}
			
			@Override
			public void onTabReselected(Tab selectedTab, FragmentTransaction ft) {
				//Do nothing.
			}
		};

		mTab0 = mActionBar.newTab()
		                .setText("Add item")
		                .setTabListener(this.mTabListener);

		mTab1 = mActionBar.newTab()
        .setText("Pending")
        .setTabListener(this.mTabListener);

        // Adding the first tab selects it, which runs onTabSelected and shows the stock list.
        mActionBar.addTab(mTab0);
        mActionBar.addTab(mTab1);
        
        // Mode 1 is tested first, so it wins even in replenishment; it sets both locations without
        // a server call. A plain transfer asks the server for locations; replenishment uses the
        // device location for both ends.
        if(mJobTransferMode == 1){
			// Transfer from Bulk
			fromLocation = 1;
			toLocation = ApplicationSettings.Instance().getLocationId(this);
        } else if (!mReplenish) {
            getLocations();
		} else {
			toLocation = fromLocation = ApplicationSettings.Instance().getLocationId(this);
        }
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Selecting Pending and then Add item forces onTabSelected for tab 0 (reselection does
		// nothing), which reattaches the current step's fragment.
		if(mReplenish){
			mTab1.select();
			mTab0.select();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
		

	// Pumps scanned data to the relevant class
	@Override
	protected boolean doScannedData(char[] data) {
		
		// Line feeds are stripped for plain scans; the GS1 paths below hand the raw string to the
		// formatter.
		String dataString = CommonUtils.stripLineFeeds(new String(data));
	
		// Check if quantity dialog is showing
		if (mQtyDialog != null
				&& mQtyDialog.getDialog() != null
				&& mQtyDialog.getDialog().isShowing()) {
			// A quantity scan is handed over as text and the method stops there.
			mQtyDialog.doScanQty(dataString);
			return true;
		}
		
		// Check if batch select dialog is showing
		if (mBatchSelectDialog != null 
			&& mBatchSelectDialog.getDialog() != null 
			&& mBatchSelectDialog.getDialog().isShowing()) {
			doScanBatch(data);
			return true;
		}
	
		// Check if serial select dialog is showing
		if (mSerialsSelectDialog != null 
				&& mSerialsSelectDialog.getDialog() != null 
				&& mSerialsSelectDialog.getDialog().isShowing()) {
			mSerialsSelectDialog.doScanSerial(dataString);
			return true;
		}
		
		// Check if we are selecting a stockcode.
		if (!mStockItemListFragment.isDetached()) {
			// With 2D barcodes enabled the GS1 formatter pulls the stock code out of the raw scan;
			// either way the search is flagged as a barcode search.
			if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
				BarcodeGS1Formatter formatter = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
				formatter.setBarcode(new String(data));
				String stockCode = formatter.getStockCode();
				getStockItems(stockCode, true);
			} else {
				getStockItems(dataString, true);
			}
			return true;
		}
	
		// Check if we are selecting a from bin.
		if(mFromBinBreakdownFragment != null && !mFromBinBreakdownFragment.isDetached()){
			if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
				// From-bin and to-bin scans both go to getBinFromBarcode, which picks the fragment
				// from mAddItemState.
				getBinFromBarcode(data);
			} else {
				getBinFromBarcode(data);
			}
			return true;
		}
		
		// Check if we are selecting a to bin.
		if(mToBinBreakdownFragment != null && !mToBinBreakdownFragment.isDetached()){
			if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
				getBinFromBarcode(data);
			} else {
				getBinFromBarcode(data);
			}
			return true;
		}
		
		// Check if we are selecting an other to bin.
		if(getToBinOtherBinFragment() != null && !getToBinOtherBinFragment().isDetached()){
			if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
				String t = CommonUtils.stripLineFeeds(String.valueOf(data));
				// Other-bin scans start a full-match barcode search for bins in toLocation.
				getStockTransferBinList(t, true, true);
			} else {
				getStockTransferBinList(CommonUtils.stripLineFeeds(String.valueOf(data)), true, true);
			}
			return true;
		}
	
		// No dialog or attached step took the scan.
		return false;
	}

	protected StockTransferToBinBreakdownFragment getToBinBreakdownFragment() {
		return mToBinBreakdownFragment;
	}

	protected StockTransferFromBinBreakdownFragment getBinBreakdownFragment() {
		return mFromBinBreakdownFragment;
	}

	 /**
	  * Matches the scan against the current breakdown list and continues as if that row had been
	  * tapped. Callers must be in the Bin or ToBin state; any other state throws.
	  */
	 private void getBinFromBarcode(char[] barcodeChar) {
	        StockTransferBinBreakdownFragment binBreakdownFragment;
	        if (mAddItemState == AddItemStateEnum.Bin) {
	            binBreakdownFragment = mFromBinBreakdownFragment;
	        } else if (mAddItemState == AddItemStateEnum.ToBin) {
	            binBreakdownFragment = mToBinBreakdownFragment;
	        } else {
	            throw new RuntimeException("Method called from unexpected AddItemState");
	        }
	        int pos = binBreakdownFragment.getAdapter().findItemPosByBarcode(barcodeChar);
	        // A negative position or one past the end of the list plays PICK_ERROR instead of
	        // selecting a row.
	        if (pos > -1 && pos < binBreakdownFragment.getStockItemSummaries().size()) {
	            StockItemSummary si = binBreakdownFragment.getStockItemSummaries().get(pos);
	            doScanClick(si, mAddItemState);
	        } else {
	            CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);
	        }
	    }

	private void getStockItems(String stockCode, boolean barcode) {
		// The search is limited to the from location.
		mStockItemListFragment.getNonMultibinStockItems(stockCode, getFromLocation(),barcode);
	}
	
	/**
	 * Takes the batch code from the GS1 formatter when 2D barcodes are on, otherwise from the
	 * stripped scan, and hands it to the open batch dialog.
	 */
	private void doScanBatch(char[] data) {
		String batchCode;
		if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
			BarcodeGS1Formatter formatter = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
			formatter.setBarcode(new String(data));
			batchCode = formatter.getBatchCode();
		} else {
			batchCode = CommonUtils.stripLineFeeds(new String(data));
		}
		
		mBatchSelectDialog.doScanBatch(batchCode);
	}

	/**
	 * Same lookup as getBinFromBarcode, but against the stock item list and always in the
	 * StockItem state.
	 */
	private void getStockItemFromBarcode(String barcode) {
		int pos = mStockItemListFragment.getAdapter().findItemPosByBarcode(barcode);
		if (pos > -1 && pos < mStockItemListFragment.getStockItems().size()) {
			StockItemSummary si = mStockItemListFragment.getStockItems().get(pos);
			doScanClick(si, AddItemStateEnum.StockItem);
		} else {
			CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);
		}
	}

	/**
	 * Sets the searched bin as the destination of the item carried by the to-bin fragment. A bin
	 * with the same SeqNo as the source, for example 5 and 5, is refused with an alert.
	 */
	protected void selectOtherBin(Bin b) {
		
		if (b.SeqNo == mToBinBreakdownFragment.getStockItem().Bin.SeqNo) {
			showAlert("You cannot transfer an item into the same bin it came from.");
			return;
		}
		mToBinBreakdownFragment.getStockItem().ToBin = b;
		// Tracking not yet checked goes to the server; known batch items open the batch dialog;
		// anything else opens the quantity dialog.
		if (!mToBinBreakdownFragment.getStockItem().BatchTrackingChecked && !mToBinBreakdownFragment.getStockItem().SerialTrackingChecked) {
			multibinCheckIfBatchOrSerialTracked(mToBinBreakdownFragment.getStockItem());
		} else if (mToBinBreakdownFragment.getStockItem().IsBatchTracked) {
			stockTransferOpenBatchSelectDialog(mToBinBreakdownFragment.getStockItem(), mToBinBreakdownFragment.getStockItem().Batches);
		} else {
			stockTransferOpenStockQtyDialog(mToBinBreakdownFragment.getStockItem());
		}
	}
	
	/**
	 * Builds a new other-bin fragment each time, sharing the same StockItemSummary object, so a
	 * bin chosen there lands on the to-bin fragment's item.
	 */
	protected void openOtherBinFragment() {
		mToBinOtherBinFragment = new NewMultibinStockTransferToBinFragment();
		mToBinOtherBinFragment.setParent(this);
		mToBinOtherBinFragment.setStockItem(mToBinBreakdownFragment.getStockItem());
		mToBinOtherBinFragment.setUsageType(UsageType.MultiBinStockTransfer);
		mAddItemState = AddItemStateEnum.ToBinOtherBin;

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.detach(mToBinBreakdownFragment);
        ft.add(android.R.id.content, mToBinOtherBinFragment, "ToBinBreakdownFragment");
        ft.commit();
	}
	
	//Called when a stock item or bin is selected or scanned from a list view,
	//and further info is needed.
	protected void doScanClick(StockItemSummary item, AddItemStateEnum state) {
        // In IH jobs a row whose required van quantity is 0 or less is ignored, for example
        // required 0 with any selection.
        if (ConfigSettingsManager.getInstance().getIHJobEnabled()) {
            if (item.IHRequiredTransferToVanQty <= 0) {
                //Dont allow selection of an IH item if no more qty is required
                return;
            }
        }

		if (item != null) {
            // Only rows whose Status is "S", compared ignoring case, move on to the from-bin
            // breakdown; other rows do nothing here.
            if (state == AddItemStateEnum.StockItem && item.Status.toUpperCase().equals("S")) {
				//create a new from bin breakdown fragment
				mFromBinBreakdownFragment = new StockTransferFromBinBreakdownFragment();
				mFromBinBreakdownFragment.setParent(this);
				mFromBinBreakdownFragment.setStockItem(item);
				mFromBinBreakdownFragment.setLocation(getFromLocation());
				mFromBinBreakdownFragment.setReplenishBincode(mReplenishBincode);
				// The from step passes false and the to step true; both take the replenish bin
				// code.
				mFromBinBreakdownFragment.setDoReplenishment(false);
				mAddItemState = AddItemStateEnum.Bin;

		        FragmentManager fm = getFragmentManager();
		        FragmentTransaction ft = fm.beginTransaction();
		        // The list is detached, not removed, so onBackPressed can reattach it with its
		        // state.
		        ft.detach(mStockItemListFragment);
		        ft.add(android.R.id.content, mFromBinBreakdownFragment, "BinBreakdownFragment");
		        ft.commit();
			} else if (state == AddItemStateEnum.Bin) {
				// The to-bin breakdown is offered when config allows bin choice on cross-location
				// transfers or both ends are the same location; otherwise the item goes to the
				// configured bulk area bin.
				if (ConfigSettingsManager.getInstance().enableSelectBinOnCrossLocTransfer() || toLocation == fromLocation) {
					//create a new to bin breakdown fragment for selecting the to bin location
					mToBinBreakdownFragment = new StockTransferToBinBreakdownFragment();
					mToBinBreakdownFragment.setParent(this);
					mToBinBreakdownFragment.setStockItem(item);
					mToBinBreakdownFragment.setLocation(getToLocation());
					mToBinBreakdownFragment.setReplenishBincode(mReplenishBincode);
					mToBinBreakdownFragment.setDoReplenishment(true);
					mAddItemState = AddItemStateEnum.ToBin;
	
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.detach(mFromBinBreakdownFragment);
					ft.add(android.R.id.content, mToBinBreakdownFragment, "ToBinBreakdownFragment");
					ft.commit();
				} else {
					// default to bulk to bin for quantity entry
					item.ToBin = new Bin(ConfigSettingsManager.getInstance().getBulkAreaBinLabel(), null, -1, toLocation);

					// Same order as selectOtherBin: server tracking check first, then the batch
					// dialog for batch items, then the quantity dialog.
					if (!item.BatchTrackingChecked && !item.SerialTrackingChecked) {
						multibinCheckIfBatchOrSerialTracked(item);
					} else if (item.IsBatchTracked) {
						stockTransferOpenBatchSelectDialog(item, item.Batches);
					} else {
						stockTransferOpenStockQtyDialog(item);
					}
				}
			} else if (state == AddItemStateEnum.ToBin) {
				// The tapped row supplies only its Bin; the item being moved stays the summary
				// held by the to-bin fragment.
				mToBinBreakdownFragment.getStockItem().ToBin = item.Bin;

				//Check if serial or batch tracked.
				if (!mToBinBreakdownFragment.getStockItem().BatchTrackingChecked && !mToBinBreakdownFragment.getStockItem().SerialTrackingChecked) {
					// Once tracking is known this path opens the quantity dialog even for batch
					// items, whereas selectOtherBin opens the batch dialog for them.
					multibinCheckIfBatchOrSerialTracked(mToBinBreakdownFragment.getStockItem());
				} else {
					stockTransferOpenStockQtyDialog(mToBinBreakdownFragment.getStockItem());
				}
			}
		}
	}

	/**
	 * Stored in mSerialsSelectDialog so serial scans reach it while it shows.
	 */
	public void stockTransferOpenSerialTrackingDialog(StockItemSummary summary) {
		mSerialsSelectDialog = new MultiBinStockTransferSerialsSelectDialog();
		mSerialsSelectDialog.setParent(this);
		mSerialsSelectDialog.setSummary(summary);
		mSerialsSelectDialog.setUsageType(UsageType.MultiBinStockTransfer);
		mSerialsSelectDialog.show(getSupportFragmentManager(), "jobsSerialsDetailsFragment");
	}
	
	/**
	 * Not cancelable, so the dialog itself must end the step; it also gets the replenish stock
	 * code.
	 */
	private void stockTransferOpenStockQtyDialog(StockItemSummary summary) {
		mQtyDialog = new MultiBinStockTransferStockQtyDialog();
		mQtyDialog.setCancelable(false);
		mQtyDialog.setStockItem(summary);
		mQtyDialog.setParent(this);
		mQtyDialog.setUsageType(UsageType.MultiBinStockTransfer);
		mQtyDialog.setReplenishStockcode(this.mReplenishStockcode);
		mQtyDialog.show(getSupportFragmentManager(), "jobsAddStockItemDialog");
	}

	/**
	 * Marks the summary as batch tracked and sets its Batches to the given list before showing the
	 * dialog.
	 */
	private void stockTransferOpenBatchSelectDialog(StockItemSummary summary, List<Batch> batches) {
		mBatchSelectDialog = new MultiBinStockTransferBatchSelectDialog();
		mBatchSelectDialog.setParent(this);
		summary.IsBatchTracked = true;
		summary.Batches = batches;
		mBatchSelectDialog.setUsageType(UsageType.MultiBinStockTransfer);
		mBatchSelectDialog.setSummary(summary);
		mBatchSelectDialog.show(getSupportFragmentManager(), "batchDetailsFragment");
	}
	
	/**
	 * Shown through the platform fragment manager and not cancelable.
	 */
	public void showTransferDialog() {
		StockTransferDialog dialog = new StockTransferDialog();
		dialog.setCancelable(false);
		dialog.setParent(this);
		dialog.setUsageType(UsageType.MultiBinStockTransfer);
		dialog.show(getFragmentManager(), "transferFragment");
	}

	@Override
	public void onBackPressed() {
		//Step back through the add item screens; from the first screen,
		//confirm before losing pending items.
		if(!"".equals(mReplenishStockcode)){
			this.finish();
			return;
		}
		// Each branch steps back one screen, judged by which fragment is visible now.
		if(mFromBinBreakdownFragment != null && mFromBinBreakdownFragment.isVisible()){
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			//Remove current fragment.
			ft.remove(mFromBinBreakdownFragment);
			//Show previous fragment.
			ft.attach(mStockItemListFragment);
			ft.commit();
			mAddItemState = AddItemStateEnum.StockItem;
		} else if(mToBinBreakdownFragment != null && mToBinBreakdownFragment.isVisible()){
			goBackToFromBinFragment();
		} else if(mPendingFragment != null && mPendingFragment.isVisible()){
			//Switch back to the AddItem screen.
			if(mFromBinBreakdownFragment != null){
				// If the user left the flow at the from-bin step, that step is dropped so Add item
				// reopens at the stock list.
				if(mFromBinBreakdownFragment.isDetached()){
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.remove(mFromBinBreakdownFragment);
					ft.attach(mStockItemListFragment);
					ft.commit();
					mAddItemState = AddItemStateEnum.StockItem;
				}
			}
			mActionBar.selectTab(mTab0);
			// The flag is cleared before the search so the search runs once per return from
			// Pending.
			if (mStockItemListFragment.autoSearchRequired) {
			    mStockItemListFragment.autoSearchRequired = false;
			    mStockItemListFragment.doSearchButtonOnClick();
			}
		} else if(getToBinOtherBinFragment() != null && getToBinOtherBinFragment().isVisible()){
			goBackToToBinFragment();
		} else if (mPendingFragment != null && !mPendingFragment.getStockItems().isEmpty()) {
			new AlertDialog.Builder(this).setTitle("Really go back?")
			.setMessage("If you go back you will lose your changes to pending items.  Are you sure you want to go back?")
			.setNegativeButton(android.R.string.no, null)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Qualified super reaches the base back handling from inside the anonymous
					// listener.
					NewMultibinStockTransferActivity.super.onBackPressed();
				}
			}).create().show();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Discards the other-bin fragment (openOtherBinFragment builds a new one) and returns to the
	 * to-bin breakdown.
	 */
	protected void goBackToToBinFragment(){
		FragmentManager fm = getFragmentManager();
		//Remove current fragment.
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(getToBinOtherBinFragment());
		//Show previous fragment.
		ft.attach(mToBinBreakdownFragment);
		ft.commit();
		mAddItemState = AddItemStateEnum.ToBin;
	}
	
	protected void goBackToFromBinFragment(){
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		//Remove current fragment.
		//Only remove the to Bin other fragment if it's in the view hierarchy.
		if(getToBinOtherBinFragment() != null && getToBinOtherBinFragment().isVisible()){
			ft.remove(getToBinOtherBinFragment());
		}
		
		ft.remove(mToBinBreakdownFragment);
		//Show previous fragment.
		ft.attach(mFromBinBreakdownFragment);
		ft.commit();
		mAddItemState = AddItemStateEnum.Bin;
	}

	/**
	 * Both modes default the dialog to fromLocation; the result comes back through
	 * OnSelectBinComplete.
	 */
	private void openChangeBinLocationDialog(Mode mode) {
		this.locationDialog = new PutawayChangeBinLocationDialog();
		locationDialog.setMode(mode);
		this.locationDialog.setDefaultLocationId(fromLocation);
		if (mode == Mode.FromLoc) this.locationDialog.setTitle("From Location");
		else if (mode == Mode.ToLoc)  this.locationDialog.setTitle("To Location");
		locationDialog.setJobTransferMode(mJobTransferMode);
		locationDialog.show(getSupportFragmentManager(), "changeBinLocationFragment");
	}
	
    //Asks the server if the stock item is batch/serial tracked
	public void nonMultibinCheckIfBatchOrSerialTracked(int pos, StockItemSummary si, String scannedBatchCode) {
        // A showing progress dialog means a request is already in flight, so a second call does
        // nothing; the listener dismisses it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog = ProgressDialog.show(this, "Please wait...", "Loading data ...",true);
        // The check uses the from location and asks for serials too, so the reply can report
        // either kind of tracking.
        CheckIfBatchTrackedRequestDataModel model = new CheckIfBatchTrackedRequestDataModel(mBaseRequestDataModel, si.StockCode, getFromLocation());
        model.CheckSerials = true;
        String data = gson.toJson(model);
        hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
        BasicHttpContext localContext = new BasicHttpContext();
        String loginUrl = ApplicationSettings.Instance().getServerString() + "RequestCheckIfBatchTracked/";
        // The listener keeps the row position, the summary and the scanned batch code from this
        // request.
        NonMultibinCheckIfBatchTrackedRequestResponseListener listener = new NonMultibinCheckIfBatchTrackedRequestResponseListener(pos, si, scannedBatchCode);
        new NetworkComm(hc, localContext, listener, 0, data, loginUrl, "").startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }

	/**
	 * No progress dialog here; the reply writes into mQtyDialog, so a quantity dialog must be set
	 * before it arrives.
	 */
	public void getStockImage(String stockCode) {
		hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient(); 
		BasicHttpContext localContext = new BasicHttpContext();
		StockImageRequestDataModel model = new StockImageRequestDataModel(mBaseRequestDataModel, stockCode);
		String loginUrl = ApplicationSettings.Instance().getServerString() + "RequestStockImage/";
		StockImageRequestResponseListener listener = new StockImageRequestResponseListener();
		String data = gson.toJson(model);
		NetworkComm c = new NetworkComm(hc, localContext, listener, 0, data, loginUrl, "");
		c.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}

	public void multibinCheckIfBatchOrSerialTracked(StockItemSummary si) {
		// Same in-flight guard as the other tracking check.
		if (mProgressDialog != null && mProgressDialog.isShowing()) return;

		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Loading data ...",true);

		StockTransferCheckIfBatchOrSerialTrackedRequestDataModel model = new
		StockTransferCheckIfBatchOrSerialTrackedRequestDataModel(mBaseRequestDataModel, si.StockCode, fromLocation, si.Bin.SeqNo);
		String data = gson.toJson(model);
		hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient(); 
		BasicHttpContext localContext = new BasicHttpContext();
		String loginUrl = ApplicationSettings.Instance().getServerString() + "RequestStockTransferCheckIfBatchOrSerialTracked/";
		MultibinCheckIfBatchOrSerialTrackedRequestResponseListener listener = new MultibinCheckIfBatchOrSerialTrackedRequestResponseListener(si);
		new NetworkComm(hc, localContext, listener, 0, data, loginUrl, "").startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}
	
	public void getStockTransferBinList(String light, boolean fullStockCode, boolean barcode) {
		// Null or empty search text returns before any dialog or request.
		if(light == null || light.length() == 0){
			return;
		}
		
		if (mProgressDialog != null && mProgressDialog.isShowing()) return;

		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching bins ...",true);

		// Bins are always searched in the to location.
		int location = toLocation;
		StockTransferBinListRequestDataModel model = new StockTransferBinListRequestDataModel(mBaseRequestDataModel, location, light);
		model.FindFullMatchOnly = fullStockCode;
		model.SearchByBarcode = barcode;

		String data = gson.toJson(model);
		hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient(); 
		BasicHttpContext localContext = new BasicHttpContext();
		String loginUrl = ApplicationSettings.Instance().getServerString() + "RequestStockTransferBinList/";

		// The listener hands the full-match flag back to the other-bin fragment with the results.
		StockTransferBinListRequestResponseListener listener = new StockTransferBinListRequestResponseListener(fullStockCode);
		new NetworkComm(hc, localContext, listener, 0, data, loginUrl, "").startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}
	

	
	/**
	 * A row matches on stock code. In bin-based states it must also match the bin SeqNo and, for a
	 * batch row, the item's batch. States other than StockItem and the bin states never match.
	 * Batch stock reduces the batch named by the item's BatchCode. Track-in serials are removed
	 * for a positive NewQty and added back for a negative one. Qty changes only when toPending is
	 * set: Qty 10 with NewQty 3 gives 7, and NewQty -3 gives 13.
	 */
	protected void updateStockItemQty(ArrayList<StockItemSummary> stockItems, StockItemSummary item, Batch batch, AddItemStateEnum addedFrom, boolean toPending) {
		// A null list is ignored.
		if(stockItems != null){
			for(StockItemSummary si : stockItems) {
				if (si.StockCode.equals(item.StockCode)) {
					if (addedFrom == AddItemStateEnum.Bin || addedFrom == AddItemStateEnum.ToBin
							|| addedFrom == AddItemStateEnum.ToBinOtherBin) {
						// && binds before ||, so a row is skipped when its bin differs, or when it
						// is batch tracked and its batch differs.
						if (si.Bin.SeqNo != item.Bin.SeqNo || si.IsBatchTracked && !si.BatchCode.equals(item.BatchCode)) continue;
					} else if (addedFrom != AddItemStateEnum.StockItem) {
						continue;
					}
					
					// Batch and serial changes happen whether or not toPending is set.
					if(si.IsBatchTracked){
						for (Batch b : si.Batches) {
							if (b.BatchCode.equals(item.BatchCode)) {
								// Batch Quantity 8 with NewQty 3 becomes 5; NewQty -3 gives 11.
								b.Quantity -= item.NewQty;
							}
						}
					} else if(si.IsSerialTracked) {
						// Only rows whose serial tracking is track-in keep a serial list to
						// adjust.
						if (si.isSerialTrackIn()) {
							for (String code : item.SerialCodes) {
								if (item.NewQty < 0) { //add serial back to stock list
									si.SerialCodes.add(code);
								} else { //remove serial from stock list
									si.SerialCodes.remove(code);
								}
							}
						}
					}
				
					if (toPending) {
						si.Qty -= item.NewQty;
					}
					
					// The IH required quantity also moves only with toPending: 4 with NewQty 3
					// leaves 1.
					if (ConfigSettingsManager.getInstance().getIHJobEnabled()) {
						if (toPending) {
							si.IHRequiredTransferToVanQty -= item.NewQty;                	
						}
					}
				}
			}
		}
	}

	protected AddItemStateEnum getAddItemState(){
		return mAddItemState;
	}
	
	/**
	 * Lowers ItemCount on bins matching the item's source SeqNo: 12 with NewQty 2 gives 10, and a
	 * negative NewQty adds back.
	 */
	protected void updateBinQty(ArrayList<Bin> bins, StockItemSummary item) {
		for (Bin bin : bins) {
			if (bin.SeqNo == item.Bin.SeqNo) {
				bin.ItemCount -= item.NewQty;
			}
		}
	}
	
	/**
	 * Handles the tracking check for a bin-based item and opens the next dialog for the summary
	 * captured here.
	 */
	public class MultibinCheckIfBatchOrSerialTrackedRequestResponseListener implements TaskResponseListener {
		private StockItemSummary summary;

		public MultibinCheckIfBatchOrSerialTrackedRequestResponseListener(StockItemSummary si) {
			this.summary = si;
		}

		@Override
		public void onTaskResponse(int responseCode, String responseData, Object extra) {
			StockTransferCheckIfBatchOrSerialTrackedResponseDataModel model = null;
			try {
				model = gson.fromJson(responseData, StockTransferCheckIfBatchOrSerialTrackedResponseDataModel.class);
			} catch(Exception ex) {
				ex.printStackTrace();
			}

			// The progress dialog is dismissed for any reply, before the result is checked.
			mProgressDialog.dismiss();

			// A null model, from a failed parse or an empty reply, is reported as a lost
			// connection.
			if(model != null) {
				if(model.Status == OrderResponseStatusEnum.SUCCESS){

					// Both flags are set on success, so later selections of this summary skip the
					// server call.
					summary.BatchTrackingChecked = true;
					summary.SerialTrackingChecked = true;
					//Check to see if this stockcode is batch tracked.

					if(model.IsBatchTracked) {
						//Mark the item as batch tracked.
						summary.IsBatchTracked = true;
						// Batches with zero quantity are dropped: quantities 5, 0 and -2 keep 5
						// and -2.
						summary.Batches = new ArrayList<Batch>();
						for (Batch b : model.BatchesInBin) {
							if (b.Quantity != 0) {
								summary.Batches.add(b);
							}
						}
						// Pending quantities are applied against the from-bin list in the Bin
						// state, so the from-bin fragment must exist when the reply arrives.
						getStockTransferPendingFragment().updateBatchOrSerialQuantitiesForStockItem(getBinBreakdownFragment().getStockItemSummaries(), AddItemStateEnum.Bin, summary);
						// The batch list is already on the summary, so batch items go straight to
						// the quantity dialog here.
						stockTransferOpenStockQtyDialog(summary);
					} else if (model.IsSerialTracked) {
						summary.IsSerialTracked = true;
						summary.SerialCodes = model.SerialNumbersInBin;
						summary.setSerialTrackingType(model.SerialTrackingType);
						getStockTransferPendingFragment().updateBatchOrSerialQuantitiesForStockItem(getBinBreakdownFragment().getStockItemSummaries(), AddItemStateEnum.Bin, summary);

						stockTransferOpenStockQtyDialog(summary);
					} else {

						stockTransferOpenStockQtyDialog(summary);
					}
				} else{
					showAlert(model.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	/**
	 * Puts the returned image on the quantity dialog's item and view unless the server reports no
	 * image.
	 */
	public class StockImageRequestResponseListener implements TaskResponseListener {
		@Override
		public void onTaskResponse(int responseCode, String responseData, Object extra) {
			StockImageResponseDataModel model = null;
			try {
				model = gson.fromJson(responseData, StockImageResponseDataModel.class);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if(model != null){
				if(model.Status == OrderResponseStatusEnum.SUCCESS){
					if(model.NoImage == false){
						// The Base64 text is kept on the item as well as decoded into the view.
						mQtyDialog.getStockItem().PictureBase64 = model.Base64Image;
						mQtyDialog.getStockImageView().setImageBitmap(CommonUtils.stringToBitMap(mQtyDialog.getStockItem().PictureBase64));
					}
				} else{
					showAlert(model.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	/**
	 * Adds the item to pending with the current add-item state.
	 */
	public void addItemToPendingForReplenishment(StockItemSummary summary, Batch batch) {
		mPendingFragment.addStockItemSummary(summary, batch, null, getAddItemState(), true);

		// With a replenish stock code the transfer is submitted straight after adding.
		if(!"".equals(mReplenishStockcode)){
			mPendingFragment.doMultibinStockTransfer(-1, "");
		} else {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.attach(mStockItemListFragment);
		}
	}
	/***********************************************
	*                  NESTED CLASSES
	 ***********************************************/
	
		
	public class NonMultibinCheckIfBatchTrackedRequestResponseListener implements TaskResponseListener {
		/**
		 * Row position and scanned batch code from the originating request.
		 */
		private int position;
		private StockItemSummary summary;
		private String strBatchCode;

		public NonMultibinCheckIfBatchTrackedRequestResponseListener (int position, StockItemSummary si, String batchCode) {
			this.position = position;
			this.summary = si;
			this.strBatchCode = batchCode;
		}

		@Override
		public void onTaskResponse(int responseCode, String responseData, Object extra) {
			// The response is parsed in a try/catch, like the other listeners.
			CheckIfBatchTrackedResponseDataModel model = null;
			try {
				model = gson.fromJson(responseData, CheckIfBatchTrackedResponseDataModel.class);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			
			mProgressDialog.dismiss();

			if(model != null){
				if(model.Status == OrderResponseStatusEnum.SUCCESS){
					// Both flags are set on success, so later selections of this summary skip the
					// server call.
					summary.BatchTrackingChecked = true;
					summary.SerialTrackingChecked = true;

					if(model.IsBatchTracked) {
						summary.IsBatchTracked = true;
						// Server batches are used as sent; unlike the bin-based check, zero
						// quantities are not filtered out.
						summary.Batches = model.Batches;

						// Pending quantities are applied against the stock item list in the
						// StockItem state before the dialog opens.
						getStockTransferPendingFragment().updateBatchOrSerialQuantitiesForStockItem(getStockTransferSelectStockItemFragment().getStockItems(), AddItemStateEnum.StockItem, summary);
						stockTransferOpenBatchSelectDialog(summary, summary.Batches);
					} else if (model.IsSerialTracked) {
						summary.IsSerialTracked = true;
						summary.SerialCodes = model.Serials;
						summary.setSerialTrackingType(model.SerialTrackingType);
						getStockTransferPendingFragment().updateBatchOrSerialQuantitiesForStockItem(getStockTransferSelectStockItemFragment().getStockItems(), AddItemStateEnum.StockItem, summary);

						stockTransferOpenStockQtyDialog(summary);
					} else {
						stockTransferOpenStockQtyDialog(summary);
					}

				} else{
					showAlert(model.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}
	
	/**
	 * Feeds bin search results to the pending and other-bin fragments.
	 */
	public class StockTransferBinListRequestResponseListener implements TaskResponseListener {
		private boolean findFullMatchOnly;

		public StockTransferBinListRequestResponseListener(boolean findFullMatch) {
			this.findFullMatchOnly = findFullMatch;
		}

		@Override
		public void onTaskResponse(int responseCode, String responseData, Object extra) {
			StockTransferBinListResponseDataModel model = null;
			try {
				model = gson.fromJson(responseData, StockTransferBinListResponseDataModel.class);
			} catch(Exception ex) {
				ex.printStackTrace();
			}

			mProgressDialog.dismiss();

			if (model != null) {
				if (model.Status == OrderResponseStatusEnum.SUCCESS) {
					ArrayList<Bin> bins = new ArrayList<Bin>();
					// A successful reply with null Bins changes nothing and shows no message.
					if(model.Bins != null){
						for(Bin b : model.Bins){
							bins.add(b);
						}
						// The same list goes to both fragments.
						mPendingFragment.updateBins(bins);
						mToBinOtherBinFragment.setBins(bins);
						mToBinOtherBinFragment.updateBinList(findFullMatchOnly);
					}
				} else {
					showAlert(model.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}
	
	/**
	 * Finishes location setup after getLocations by fixing the bulk side or asking the user to
	 * choose.
	 */
	public class LocationsResponseListener implements TaskResponseListener {
		@Override
		public void onTaskResponse(int responseCode, String responseData, Object extra) {
			LocationsResponseDataModel model = null;
			try {
				model = gson.fromJson(responseData, LocationsResponseDataModel.class);
			} catch(Exception ex) {
				ex.printStackTrace();
			}

			mProgressDialog.dismiss();

			if(model != null){
				if(model.Status == OrderResponseStatusEnum.SUCCESS){
					// The transfer mode is tested before the location count, so bulk modes always
					// open a dialog for the other side.
					if (mJobTransferMode == 1) {
						// Transfer from Bulk
						fromLocation = 1;
						openChangeBinLocationDialog(Mode.ToLoc);
					} else if (mJobTransferMode == 2) {
						// Transfer to Bulk
						toLocation = 1;
						openChangeBinLocationDialog(Mode.FromLoc);
					} else if (model.StockLocations.size() > 1) {
						openChangeBinLocationDialog(Mode.FromLoc);
					} else {
						// With a single location both ends match, which also lets doScanClick
						// offer to-bin selection.
						toLocation = fromLocation;
					}
				} else {
					showAlert(model.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	/**
	 * Called from onCreate for plain transfers; unlike the other requests it has no in-flight
	 * guard and sends no base request model.
	 */
	private void getLocations() {
		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching locations ...", true);
		LocationsRequestDataModel model = new LocationsRequestDataModel();
		String data = gson.toJson(model);
		hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient(); 
		BasicHttpContext localContext = new BasicHttpContext();
		String loginUrl = ApplicationSettings.Instance().getServerString() + "RequestStockLocations/";
		LocationsResponseListener listener = new LocationsResponseListener();
		new NetworkComm(hc, localContext, listener, 0, data, loginUrl, "").startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}
}
