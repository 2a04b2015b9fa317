/*
 * Runs a stock transfer that uses one from-location rather than multiple bins. onCreate reads the
 * user and title from the intent, takes a default from-location from settings, builds an "Add
 * item" tab and a "Pending" tab that swap two fragments, and then asks the user to confirm the
 * location. The dialog's choice arrives through OnSelectBinComplete. A scan goes to whichever
 * quantity, batch or serial dialog is showing; otherwise it looks up stock items at the current
 * from-location. Picking an item opens a dialog chosen by its lot status and tracking flags, and
 * asks the server first when tracking is still unknown.
 */
package verdant.blueechidna.prototype;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.BarcodeGS1Formatter;
import verdant.blueechidna.prototype.DataModels.Batch;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.CheckIfBatchTrackedRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.CheckIfBatchTrackedResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class NonMultibinStockTransferActivity extends BaseScanningFragmentActivity implements PutawayChangeBinLocationDialog.OnSelectBinCompleteListener {
	
	private ActionBar 											mActionBar; 
	private JobsSelectStockItemFragment 						mStockItemListFragment;
	private JobsPendingFragment 								mPendingFragment;
	private String 												mTitle;
	/**
	 * These dialog fields hold the most recently created instance of each dialog. doScannedData
	 * checks whether each one is showing to decide where a scan goes.
	 */
	private MultiBinStockTransferStockQtyDialog					mQtyDialog;
	private MultiBinStockTransferBatchSelectDialog				mBatchSelectDialog;
	private MultiBinStockTransferSerialsSelectDialog 			mSerialsSelectDialog;
	private BaseRequestDataModel 								mBaseRequestDataModel;
	/**
	 * Reassigned from the application's shared HTTP client before every request.
	 */
	private DefaultHttpClient 									hc;
	
	private ApplicationSettings as = ApplicationSettings.Instance();
	/**
	 * Starts as the settings location in onCreate and is replaced by the location-confirm dialog's
	 * choice. Stock lookups and the batch-tracking request both read it.
	 */
	private int fromLocation;

	/**
	 * Called back by PutawayChangeBinLocationDialog, which is opened at the end of onCreate.
	 */
	@Override
	public void OnSelectBinComplete(int newSelection) {
		fromLocation = newSelection;
	}
	
	public int getFromLocation() {
		return fromLocation;
	}
	
	protected JobsPendingFragment getStockTransferPendingFragment() {
		return mPendingFragment;
	}
	
	protected JobsSelectStockItemFragment getStockTransferSelectStockItemFragment() {
		return mStockItemListFragment;
	}
		
	protected MultiBinStockTransferBatchSelectDialog getBatchSelectDialog() {
		return mBatchSelectDialog;
	}
	
	protected void setStockQtyDialog(MultiBinStockTransferStockQtyDialog dialog) {
		mQtyDialog = dialog;
	}
		
	public void refreshStockItemList() {
		if (mStockItemListFragment !=null) {
			mStockItemListFragment.populateList();
		}
	}
	
	/**
	 * Position 0 is "Add item" and 1 is "Pending", in the order the tabs are added in onCreate.
	 * Selecting a tab runs the tab listener, which swaps the attached fragment.
	 */
	protected void selectTab(int position) {
		mActionBar.selectTab(mActionBar.getTabAt(position));
	}
	
	/**
	 * Walks every item whose StockCode matches the summary, with no early break, so duplicate
	 * entries are each updated. Batch quantity and serial lists change whatever isAdd is, but Qty
	 * changes only when isAdd is true. For example, Qty 10 with NewQty 3 gives 7, and NewQty -3
	 * gives 13.
	 */
	protected void updateStockItemQty(ArrayList<StockItemSummary> stockItems, StockItemSummary summary, Batch batch, boolean isAdd) {
		for (StockItemSummary stockItem : stockItems) {
			//update total qty
			if (!stockItem.StockCode.equals(summary.StockCode)) continue;
			if (stockItem.IsBatchTracked) {	
				for (Batch b : stockItem.Batches) {
					if (b.BatchCode.equals(batch.BatchCode)) {
						b.Quantity -= summary.NewQty;
					}
				}
			} else if (stockItem.IsSerialTracked) {
				if (stockItem.isSerialTrackIn()) {
					for (String serialCode : summary.SerialCodes) {
						// A negative NewQty puts the summary's serials back on the item; zero or
						// positive removes them.
						if (summary.NewQty < 0) {
							stockItem.SerialCodes.add(serialCode);
						} else {
							stockItem.SerialCodes.remove(serialCode);
						}
					}
				}
			}
			
			if (isAdd) stockItem.Qty -= summary.NewQty; 
		}
	}
	

	
	/**
	 * Dialogs are checked in a fixed order: quantity, then batch, then serial. Returning true
	 * marks the scan as handled; false is returned only when no dialog is showing and the item
	 * list is detached.
	 */
	@Override
	protected boolean doScannedData(char[] scannedData) {
		
		String barcode = CommonUtils.stripLineFeeds(new String(scannedData));
		boolean isPreviousFragment = false;
		
		// pass the scan to whichever dialog is showing
		if ((mQtyDialog != null) && (mQtyDialog.getDialog() != null) && (mQtyDialog.getDialog().isShowing())) {
			mQtyDialog.doScanQty(barcode);
			isPreviousFragment = true;
		} else if ((mBatchSelectDialog != null) && (mBatchSelectDialog.getDialog() != null) && (mBatchSelectDialog.getDialog().isShowing())) {
			doScanBatch(scannedData);
			isPreviousFragment = true;
		} else if ((mSerialsSelectDialog != null) && (mSerialsSelectDialog.getDialog() != null) && (mSerialsSelectDialog.getDialog().isShowing())) {
			mSerialsSelectDialog.doScanSerial(barcode);
			isPreviousFragment = true;
		}
		
		// Returning here stops a scan meant for a dialog from also starting a stock lookup.
		if (isPreviousFragment) return true;
		
		// get details for stock item selected
		if (!mStockItemListFragment.isDetached()) {
			// With 2D barcodes, the raw scan with line feeds still in it goes to the GS1
			// formatter, which extracts the stock code.
			if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
				BarcodeGS1Formatter formatter = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
				formatter.setBarcode(new String(scannedData));
				getStockItems(formatter.getStockCode(), true);
			} else {
				getStockItems(barcode, true);
			}
			return true;
		}
		
		return false;
	}
	
	private void getStockItems(String barcode, boolean doSoundEffect) {
		mStockItemListFragment.getNonMultibinStockItems(barcode, getFromLocation(), doSoundEffect);	
	}
	
	/**
	 * Mirrors the stock lookup path: the batch code comes from the GS1 formatter when 2D barcodes
	 * are enabled, otherwise from the stripped scan text.
	 */
	private void doScanBatch(char[] scannedData) {

		if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
			BarcodeGS1Formatter formatter = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
			formatter.setBarcode(new String(scannedData));
			mBatchSelectDialog.doScanBatch(formatter.getBatchCode());
		} else {
			String barcode = CommonUtils.stripLineFeeds(new String(scannedData));
			mBatchSelectDialog.doScanBatch(barcode);
		}
	}
	
	/**
	 * A position of -1 means no match. The size check also rejects an adapter position beyond the
	 * fragment's list. Either miss plays the pick-error sound.
	 */
	private void getStockItemFromBarcode(String barcode) {
		int pos = mStockItemListFragment.getAdapter().findItemPosByBarcode(barcode);
		if ((pos > -1) && (pos < mStockItemListFragment.getStockItems().size())) {
			StockItemSummary summary = mStockItemListFragment.getStockItems().get(pos);
			doScanClick(summary);
		} else {
			//not found
			CommonUtils.getInstance().playSound(getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ERROR);
		}
	}

	/**
	 * Status "L", compared without regard to case, goes straight to the quantity dialog. Other
	 * items need tracking info first. Serial-tracked items also end in the quantity dialog.
	 */
	protected void doScanClick(StockItemSummary summary) {
		
		if (summary == null) return;
		
		if (summary.Status.toUpperCase().equals("L")) {
			//Lot item
			stockTransferOpenStockQtyDialog(summary);
		} else {
			
			// Both flags are set true together by the tracking listener on success, so each item
			// is queried at most once after a successful reply.
			if (!summary.BatchTrackingChecked && !summary.SerialTrackingChecked) {
				nonMultibinCheckIfBatchOrSerialTracked(-1, summary, null);
			} 
			else if (summary.IsBatchTracked) {
				stockTransferOpenBatchSelectDialog(summary, summary.Batches);
			} 
			else {
				stockTransferOpenStockQtyDialog(summary);
			}				
		}
	}
	
	/**
	 * Storing the dialog lets doScannedData route serial scans to it while it is showing.
	 */
	public void stockTransferOpenSerialTrackingDialog(StockItemSummary summary) {
		mSerialsSelectDialog = new MultiBinStockTransferSerialsSelectDialog();
		mSerialsSelectDialog.setParent(this);
		mSerialsSelectDialog.setSummary(summary);
		mSerialsSelectDialog.setUsageType(ApplicationData.UsageType.NonMultiBinStockTransfer);
		mSerialsSelectDialog.show(getSupportFragmentManager(), "jobsSerialsDetailsFragment"); 
	}
	
	private void stockTransferOpenStockQtyDialog(StockItemSummary summary) {
		mQtyDialog = new MultiBinStockTransferStockQtyDialog();
		mQtyDialog.setStockItem(summary);
		mQtyDialog.setParent(this);
		mQtyDialog.setUsageType(ApplicationData.UsageType.NonMultiBinStockTransfer);
		mQtyDialog.show(getSupportFragmentManager(), "jobsAddStockItemDialog");
	}
		
	/**
	 * Marks the shared summary as batch-tracked and attaches the batches before handing it to the
	 * dialog. The list fragment's entry therefore changes too.
	 */
	private void stockTransferOpenBatchSelectDialog(StockItemSummary summary, List<Batch> batches) {
		mBatchSelectDialog = new MultiBinStockTransferBatchSelectDialog();
		mBatchSelectDialog.setParent(this);
		summary.IsBatchTracked = true;
		summary.Batches = batches;

		mBatchSelectDialog.setUsageType(ApplicationData.UsageType.NonMultiBinStockTransfer);
		mBatchSelectDialog.setSummary(summary);
		mBatchSelectDialog.show(getSupportFragmentManager(), "batchDetailsFragment");
	}
	
	public void showTransferDialog() {

		StockTransferDialog dialog = new StockTransferDialog();
		dialog.setParent(this);
		dialog.setUsageType(ApplicationData.UsageType.NonMultiBinStockTransfer);
		dialog.show(getFragmentManager(), "transferFragment");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Extras must contain "user" and "title". mUser is used just below to build the base
		// request model.
		Bundle extras = getIntent().getExtras();
        this.mUser = (User) extras.getSerializable("user");
        mTitle = (String) extras.getSerializable("title");
        this.setTitle(mTitle);
        
        fromLocation = as.getLocationId(this);
        
        mActionBar = getActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mActionBar.setDisplayShowTitleEnabled(false);
        
        mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));
       
		// Reusing fragments found by tag after recreation avoids adding duplicates. Both fragments
		// are added to the content view; the tab listener then leaves only the selected one
		// attached.
		mStockItemListFragment = (JobsSelectStockItemFragment) getFragmentManager().findFragmentByTag("StockItemListFragment");
		if (mStockItemListFragment == null) mStockItemListFragment = new JobsSelectStockItemFragment();
		mStockItemListFragment.setUsageType(ApplicationData.UsageType.NonMultiBinStockTransfer);
		mStockItemListFragment.setParent(this);
		mPendingFragment = (JobsPendingFragment) getFragmentManager().findFragmentByTag("pendingFragment");
		if (mPendingFragment == null) mPendingFragment = new JobsPendingFragment();
		mPendingFragment.setUsageType(ApplicationData.UsageType.NonMultiBinStockTransfer);
		mPendingFragment.setParent(this);
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (!mStockItemListFragment.isAdded()) ft.add(android.R.id.content, mStockItemListFragment, "StockItemListFragment");
		if (!mPendingFragment.isAdded()) ft.add(android.R.id.content, mPendingFragment, "pendingFragment");
		ft.commit();
		
		ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) 
            {
				// Both fragments are detached first so that exactly one is attached after the
				// switch.
				if (!mStockItemListFragment.isDetached()) ft.detach(mStockItemListFragment);
				if (!mPendingFragment.isDetached()) ft.detach(mPendingFragment);
				
				switch (tab.getPosition()) 
				{
                    case 0:
                        ft.attach(mStockItemListFragment);  
                        break;
                    case 1:
                        ft.attach(mPendingFragment);  
                        break;
				}
				
            }
            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft){}
            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft){}
		};
		
		mActionBar.addTab(mActionBar.newTab().setText("Add item").setTabListener(tabListener));
		mActionBar.addTab(mActionBar.newTab().setText("Pending").setTabListener(tabListener));
		
		// Opened last, so the user confirms or changes the default location before scanning.
		openChangeBinLocationDialog();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	/**
	 * Only the positive button calls the superclass's onBackPressed; "no" just closes the prompt.
	 */
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this)
		.setTitle("Really go back?")
		.setMessage("If you go back you will lose your changes to pending items.  Are you sure you want to go back?")
		.setNegativeButton(android.R.string.no, null)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogInterface, int which) {
				NonMultibinStockTransferActivity.super.onBackPressed();
			}
		}).create().show();
	}
	
	private void openChangeBinLocationDialog() {
		PutawayChangeBinLocationDialog dialog = new PutawayChangeBinLocationDialog();
		// Pre-selects the current from-location, which at this point is the settings value.
		dialog.setDefaultLocationId(fromLocation);
		dialog.setTitle("Confirm Location");
		dialog.show(getSupportFragmentManager(), "changeBinLocationFragment");		
	}

	/**
	 * Handles the reply to nonMultibinCheckIfBatchOrSerialTracked and updates the summary given to
	 * its constructor.
	 */
	public class NonMultibinCheckIfBatchTrackedRequestResponseListener implements NetworkComm.TaskResponseListener {
		private StockItemSummary summary;
		private String strBatchCode;
		private int position;
		
	    public NonMultibinCheckIfBatchTrackedRequestResponseListener(int position, StockItemSummary summary, String strBatchCode) {
	    	super();
	    	this.position = position;
	    	this.summary = summary;
	    	this.strBatchCode = strBatchCode;
	    }
	    	    
		public void onTaskResponse(int statusCode, String messageContent, Object argument) {
			
			// A parse failure leaves result null, which is reported as a missing Wi-Fi connection.
			CheckIfBatchTrackedResponseDataModel result = null;
			try {
				result = gson.fromJson(messageContent, CheckIfBatchTrackedResponseDataModel.class);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			// Dismissed before any branch, so the progress dialog from the request method closes
			// on every outcome. It also clears the in-flight guard.
			mProgressDialog.dismiss();
			
			if (result != null) {
				
				if (result.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					
					// Both flags are set before any dialog opens, so later taps on this item skip
					// the server request.
					summary.BatchTrackingChecked = true;
					summary.SerialTrackingChecked = true;
					
					// Batch tracking is checked before serial tracking, so an item reported as
					// both is treated as batch-tracked.
					if (result.IsBatchTracked) {
						summary.IsBatchTracked = true;
						summary.Batches = result.Batches;
						
						// set qty on summary
						getStockTransferPendingFragment().updateBatchOrSerialQuantitiesForStockItem(getStockTransferSelectStockItemFragment().getStockItems(), JobsSelectStockItemActivity.AddItemStateEnum.StockItem, summary);
						
						// open batch select dialog
						stockTransferOpenBatchSelectDialog(summary, summary.Batches);
						
					} else if (result.IsSerialTracked) {
						
						summary.IsSerialTracked = true;
						summary.SerialCodes = result.Serials;
						summary.setSerialTrackingType(result.SerialTrackingType);

						// set qty on summary
						getStockTransferPendingFragment().updateBatchOrSerialQuantitiesForStockItem(getStockTransferSelectStockItemFragment().getStockItems(), JobsSelectStockItemActivity.AddItemStateEnum.StockItem, summary);
						
						stockTransferOpenStockQtyDialog(summary);
						
					} else {
						//StockItem is without batch and serial tracking
						stockTransferOpenStockQtyDialog(summary);
					}
				} else {
					showAlert(result.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
				return;
			}
		};
	};
	
	/**
	 * A showing progress dialog means a request is already in flight, so a second tap is ignored.
	 * The request sends the stock code and current from-location, with serials also checked. The
	 * listener above handles the response within the configured timeout.
	 */
	public void nonMultibinCheckIfBatchOrSerialTracked(int position, StockItemSummary summary, String strBatchCode) {
		
		if ((mProgressDialog != null) && mProgressDialog.isShowing()) return;
		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Loading data ...", true);
		
		CheckIfBatchTrackedRequestDataModel req = new CheckIfBatchTrackedRequestDataModel(mBaseRequestDataModel, summary.StockCode, getFromLocation());
		req.CheckSerials = true;
		String requestJson = gson.toJson(req);
        
		hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
        BasicHttpContext localContext = new BasicHttpContext();
        
        String url = ApplicationSettings.Instance().getServerString() + "RequestCheckIfBatchTracked/";
        NonMultibinCheckIfBatchTrackedRequestResponseListener listener = new NonMultibinCheckIfBatchTrackedRequestResponseListener(position, summary, strBatchCode);
        NetworkComm networkComm = new NetworkComm(hc, localContext, listener, 0, requestJson, url, "");
     	networkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());   
	}
    
	/**
	 * The response writes into mQtyDialog, so the quantity dialog must already exist when the
	 * reply arrives.
	 */
	public void getStockImage(String stockCode) {
	
        hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
        BasicHttpContext localContext = new BasicHttpContext();
        StockImageRequestDataModel req = new StockImageRequestDataModel(mBaseRequestDataModel, stockCode);
        String url = ApplicationSettings.Instance().getServerString() + "RequestStockImage/";
        StockImageRequestResponseListener listener = new StockImageRequestResponseListener();
        String requestJson = gson.toJson(req);
        NetworkComm networkComm = new NetworkComm(hc, localContext, listener, 0, requestJson, url, "");
     	networkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}

	public class StockImageRequestResponseListener implements NetworkComm.TaskResponseListener {

		public void onTaskResponse(int statusCode, String messageContent, Object argument) {
			
			StockImageResponseDataModel result = null;
			
			try {
	           	result = gson.fromJson(messageContent, StockImageResponseDataModel.class);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		
			if (result != null) {

				if (result.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					// The Base64 image is stored on the dialog's stock item and then decoded into
					// its image view.
					if (result.NoImage == false) {
						mQtyDialog.getStockItem().PictureBase64 = result.Base64Image;
						mQtyDialog.getStockImageView().setImageBitmap(CommonUtils.stringToBitMap(mQtyDialog.getStockItem().PictureBase64));
					}
				} else {
					showAlert(result.StatusMessage);
				}
				
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}
}
