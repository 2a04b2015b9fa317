/*
 * Runs the job screen, a four-tab activity where stock items are picked by tap or barcode scan and
 * sent on through a bin breakdown, a batch or serial lookup, and a quantity dialog. doScannedData
 * sends each scan to whichever dialog is showing, or else to whichever list fragment is attached.
 * doScanClick picks the next step for an item: a multibin stock item opens a bin breakdown; any
 * other item has its tracking checked once with the server. The response listeners store that
 * result on the StockItemSummary and then open the batch-select or quantity dialog. mAddItemState
 * and mBOMStateEnum record which fragment each tab must reattach, and onBackPressed unwinds them
 * one level at a time.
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
import verdant.blueechidna.prototype.DataModels.BillofMaterialsHeader;
import verdant.blueechidna.prototype.DataModels.JobSummary;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.CheckIfBatchTrackedRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.CheckIfBatchTrackedResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferCheckIfBatchOrSerialTrackedRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockTransferCheckIfBatchOrSerialTrackedResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

public class JobsSelectStockItemActivity extends BaseScanningFragmentActivity {
	
	/**
	 * Tab content fragments are looked up by tag in onCreate, so a recreated activity reuses the
	 * fragments the FragmentManager still holds.
	 */
	private JobsSelectStockItemFragment mStockItemListFragment;
	/**
	 * Null while no bin breakdown is open; doScanClick creates it, and closeBinBreakdownFragment
	 * and onBackPressed set it back to null.
	 */
	private MultibinJobsBinBreakdownFragment mBinBreakdownFragment;
	/**
	 * Kept so doScannedData can tell when the serial dialog is showing and absorb scans meant for
	 * it.
	 */
	private MultiBinStockTransferSerialsSelectDialog mSerialsSelectDialog;
	private JobsSummaryFragment mSummaryFragment;
	private JobsBOMFragment mBOMFragment;
	/**
	 * Null until a BOM header is picked; doScanClick creates a new one for each header.
	 */
	private JobsBOMItemsFragment mBOMLinesFragment;
	private JobsPendingFragment mPendingFragment;
	private DefaultHttpClient hc;
	private ApplicationSettings as = ApplicationSettings.Instance();
	/**
	 * Holds the most recent quantity dialog. Scans go to it while it shows, and the stock image
	 * response writes its picture into it.
	 */
	private MultiBinStockTransferStockQtyDialog mQtyDialog;
	private MultiBinStockTransferBatchSelectDialog mBatchSelectDialog;
	private String mTitle;
	private JobSummary mJob;
	/**
	 * Built once in onCreate from the user id and the installation id, and wrapped into every
	 * server request this activity sends.
	 */
	private BaseRequestDataModel mBaseRequestDataModel;
	private ActionBar mActionBar;
	
	/**
	 * Headers or Lines; tells the BOMs tab whether to attach the header list or the lines for the
	 * chosen header.
	 */
	private BOMStateEnum mBOMStateEnum;
	/**
	 * Tells the Add item tab and barcode lookups whether the user is at the stock list or inside a
	 * bin breakdown.
	 */
	private AddItemStateEnum mAddItemState;
	
	/**
	 * This activity assigns only StockItem and Bin; on the Add item tab, any other value shows an
	 * alert instead of attaching a fragment.
	 */
	protected enum AddItemStateEnum {
		StockItem, Bin, ToBin, ToBinOtherBin
	}
	
	protected enum BOMStateEnum {
		Headers, Lines
	}
	
	protected JobsBOMItemsFragment getJobsBOMItemFragment() {
		return mBOMLinesFragment;
	}
	
	protected AddItemStateEnum getAddItemState() {
		return mAddItemState;
	}
	
	protected JobsPendingFragment getJobsPendingFragment() {
		return mPendingFragment;
	}
	
	protected JobsSummaryFragment getJobsSummaryFragment() {
		return mSummaryFragment;
	}
	
	protected JobsSelectStockItemFragment getJobsSelectStockItemFragment() {
		return mStockItemListFragment;
	}
	
	protected MultibinJobsBinBreakdownFragment getBinBreakdownFragment() {
		return mBinBreakdownFragment;
	}
	
	protected MultiBinStockTransferBatchSelectDialog getBatchSelectDialog() {
		return mBatchSelectDialog;
	}
	
	protected JobSummary getJob() {
		return mJob;
	}
	
	protected void setStockQtyDialog(MultiBinStockTransferStockQtyDialog sqd) {
		mQtyDialog = sqd;
	}
	
	/**
	 * tabNo is the index in the order onCreate adds the tabs: 0 Add item, 1 BOMs, 2 Pending, 3
	 * Summary. Selecting a tab runs the tab listener, which swaps the visible fragment.
	 */
	protected void selectTab(int tabNo) {
		mActionBar.selectTab(mActionBar.getTabAt(tabNo));
	}
	
	/**
	 * Applies a picked amount to every list entry with the same StockCode. In Bin state the bin
	 * SeqNo must also match; in StockItem state the bin is ignored; in any other state nothing
	 * changes. Because && binds tighter than ||, the test reads as (Bin and same bin) or
	 * StockItem.
	 */
	protected void updateStockItemQty(ArrayList<StockItemSummary> items, StockItemSummary summary, Batch batch, AddItemStateEnum state, boolean updateQty) {
		for(StockItemSummary i : items) {
			if(i.StockCode.equals(summary.StockCode)) {
				if(state == AddItemStateEnum.Bin && i.Bin.SeqNo == summary.Bin.SeqNo ||
						state == AddItemStateEnum.StockItem) {
					// For batch-tracked entries, batch must be non-null, because its BatchCode is
					// read; only the batch with the same code is reduced by NewQty.
					if(i.IsBatchTracked) {
						for(Batch b : i.Batches) {
							if(b.BatchCode.equals(batch.BatchCode)) {
								b.Quantity -= summary.NewQty;
							}
						}
					} else if(i.IsSerialTracked && i.isSerialTrackIn()) {
						// A negative NewQty marks a reversal, so the serials go back into the
						// entry's list; a positive one takes them out.
						for(String serial : summary.SerialCodes) {
							// if in, add negatives to serials
							if(summary.NewQty < 0) {
								i.SerialCodes.add(serial);
							} else {
								i.SerialCodes.remove(serial);
							}
						}
					}
					
					// Example: Qty 10 with NewQty 3 gives 7; with NewQty -3, a reversal, it gives
					// 13.
					if(updateQty) {
						i.Qty -= summary.NewQty;
					}
				}
			}
		}
	}
	
	/**
	 * Drops the breakdown reference and switches to the Pending tab. mAddItemState is left as it
	 * is; the Add item tab falls back to the stock list because the reference is now null.
	 */
	public void closeBinBreakdownFragment() {
		mBinBreakdownFragment = null;
		mActionBar.setSelectedNavigationItem(2);
	}
	
	/**
	 * Checks run in a fixed order: quantity dialog, batch dialog, serial dialog, attached stock
	 * list, attached bin breakdown. Returning true marks the scan as consumed, and false leaves it
	 * unhandled.
	 */
	@Override
	protected boolean doScannedData(char[] data) {
		// clean up the barcode
		String strData = CommonUtils.stripLineFeeds(new String(data));
		
		// if quantity dialog is showing
		if(mQtyDialog != null && mQtyDialog.getDialog() != null
				&& mQtyDialog.getDialog().isShowing()) {
			// do scan quantity
			mQtyDialog.doScanQty(strData);
			
			// The quantity dialog gets the stripped text and parses the scan itself.
			return true;
		// if batch select dialog is showing
		} else if (mBatchSelectDialog != null && mBatchSelectDialog.getDialog() != null
				&& mBatchSelectDialog.getDialog().isShowing()) {
			// do scan batch
			doScanBatch(data);
			
			// The raw characters are passed on, because doScanBatch strips them or parses them as
			// GS1 itself.
			return true;
		
		// if serial select dialog is showing
		} else if (mSerialsSelectDialog != null && mSerialsSelectDialog.getDialog() != null
				&& mSerialsSelectDialog.getDialog().isShowing()) {
			// The scan is absorbed without action so it cannot reach a list underneath the serial
			// dialog.
			return true;
			
		// if the stock item list fragment is in focus/not detached
		} else if (! mStockItemListFragment.isDetached()) {
			// With 2D barcodes enabled, the GS1 formatter gets the unstripped text and only its
			// stock code field is used for the lookup.
			if(ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
				BarcodeGS1Formatter formatter = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
				formatter.setBarcode(new String(data));
				
				getStockItems(formatter.getStockCode(), true);
			} else {
				getStockItems(strData, true);
			}
			
			return true;
		// if the bin breakdown fragment is in focus/not detached
		} else if(mBinBreakdownFragment != null && ! mBinBreakdownFragment.isDetached()) {
			// The bin breakdown gets the raw characters, without line-feed stripping, in both
			// settings.
			char[] binStockCode = null;
			if(ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
				binStockCode = data;
			} else {
				binStockCode = data;
			}
			
			getBinFromBarcode(binStockCode);
			
			return true;
			
		} else {
			return false;
		}
	}
	
	/**
	 * Helper method for getting stock items
	 * @param strBarcode
	 */
	private void getStockItems(String strBarcode, boolean scanned) {
		// Multibin lookups need no location here; the non-multibin one passes the stored location
		// id and whether the code came from a scan.
		if(ConfigSettingsManager.getInstance().getEnableMultibin()) {
			mStockItemListFragment.getMultibinStockItems(strBarcode);
		} else {
			mStockItemListFragment.getNonMultibinStockItems(strBarcode, as.getLocationId(this), scanned);
		}
	}
	
	private void doScanBatch(char[] data) {
		// A 2D barcode yields its batch field through the GS1 formatter; otherwise the whole
		// stripped scan is taken as the batch code.
		if(ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
			BarcodeGS1Formatter formatter = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
			formatter.setBarcode(new String(data));
			
			mBatchSelectDialog.doScanBatch(formatter.getBatchCode());
	} else {
		// clean up the barcode
		String strData = CommonUtils.stripLineFeeds(new String(data));
		mBatchSelectDialog.doScanBatch(strData);
	}
	}
	
	private void getBinFromBarcode(char[] data) {
		// The range check rejects both -1 (no match) and any position beyond the list. A hit
		// behaves like tapping that bin row in Bin state; a miss plays the pick error sound.
		int pos = mBinBreakdownFragment.getAdapter().findItemPosByBarcode(data);
		
		if(pos > -1 && pos < mBinBreakdownFragment.getStockItemSummaries().size()) {
			doScanClick(mBinBreakdownFragment.getStockItemSummaries().get(pos), AddItemStateEnum.Bin, null, null);
		} else {
			CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);
		}
	}
	
	private void getStockItemFromBarcode(String strBarcode) {
		// Same pattern as getBinFromBarcode, but against the stock list and using the current
		// mAddItemState.
		int pos = mStockItemListFragment.getAdapter().findItemPosByBarcode(strBarcode);
		
		if(pos > -1 && pos < mStockItemListFragment.getStockItems().size()) {
			doScanClick(mStockItemListFragment.getStockItems().get(pos), mAddItemState, null, null);

		} else {
			CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);
		}
	}
	/**
	 * Main event handler from lines fragment click
	 * @param item
	 */
	protected void doScanClick(StockItemSummary item, AddItemStateEnum state, BOMStateEnum bomState, BillofMaterialsHeader header) {
		// A non-null item is a stock pick. A null item with the Headers state is a BOM header
		// pick. Status is upper-cased first, so "s" and "S" behave alike.
		if(item != null) {
			// if multibin and clicking on a valid stock item
			if(ConfigSettingsManager.getInstance().getEnableMultibin()
					&& state == AddItemStateEnum.StockItem
					&& item.Status.toUpperCase().equals("S")) {
				mBinBreakdownFragment = new MultibinJobsBinBreakdownFragment();
				mBinBreakdownFragment.setParent(this);
				mBinBreakdownFragment.setStockItem(item);
				mBinBreakdownFragment.setUsageType(ApplicationData.UsageType.Jobs);
				mBinBreakdownFragment.setLocation(as.getLocationId(this));
				mAddItemState = AddItemStateEnum.Bin;
				
				// The stock list is detached, not removed, so back press or the Add item tab can
				// reattach the same instance with its loaded items.
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.detach(mStockItemListFragment);
				ft.add(android.R.id.content, mBinBreakdownFragment, "BinBreakdownFragment");
				ft.commit();
			} else if(state == AddItemStateEnum.Bin 
					|| ! ConfigSettingsManager.getInstance().getEnableMultibin()
					|| item.Status.toUpperCase().equals("L")){
			
				// Status "L" goes straight to the quantity dialog and skips any tracking check.
				if(item.Status.toUpperCase().equals("L")) {
					jobsOpenStockQtyDialog(item);
				} else if(item.BatchTrackingChecked || item.SerialTrackingChecked) {
					if(item.IsBatchTracked) {
						jobsOpenBatchSelectDialog(item, item.Batches);
					} else {
						jobsOpenStockQtyDialog(item);
					}
				} else {
					if(ConfigSettingsManager.getInstance().getEnableMultibin()) {
						// The multibin request sends item.Bin.SeqNo, so the item must carry a bin,
						// as the bin breakdown entries do.
						multibinCheckIfBatchOrSerialTracked(item);
					} else {
						// No adapter position and no batch code are known from a click, so -1 and
						// null are passed.
						nonMultibinCheckIfBatchOrSerialTracked(-1, item, null);
					}
				}
			}
		} else if(bomState != null && bomState == BOMStateEnum.Headers) { // if the BOM header is selected
			// A fresh lines fragment is built for each header. The Pending fragment is switched to
			// BOM usage, and the state moves to Lines so the BOMs tab reattaches the lines.
			mBOMLinesFragment = new JobsBOMItemsFragment();
			mBOMLinesFragment.setParent(this);
			mBOMLinesFragment.setUsageType(ApplicationData.UsageType.JobsBOM);
			mBOMLinesFragment.setBOMHeader(header);
			
			mPendingFragment.setUsageType(ApplicationData.UsageType.JobsBOM);

			mBOMStateEnum = BOMStateEnum.Lines;
			
			FragmentTransaction ft = getFragmentManager().beginTransaction();			
			ft.detach(mBOMFragment);
			ft.add(android.R.id.content, mBOMLinesFragment, "BOMLinesFragment");
			ft.commit();
		}
	}
	
	// opens the serial select dialog
	public void jobsOpenSerialTrackingDialog(StockItemSummary item) {
		// Stored so doScannedData can see it showing. Dialogs use getSupportFragmentManager, while
		// tab fragments use getFragmentManager.
		mSerialsSelectDialog = new MultiBinStockTransferSerialsSelectDialog();
		mSerialsSelectDialog.setParent(this);
		mSerialsSelectDialog.setSummary(item);
		mSerialsSelectDialog.setUsageType(ApplicationData.UsageType.Jobs);
		mSerialsSelectDialog.show(getSupportFragmentManager(), "jobsSerialsDetailsFragment");

	}
	
	// opens the stock quantity dialog
	private void jobsOpenStockQtyDialog(StockItemSummary item) {
		// Replacing the reference sends later scans and any stock image reply to this new dialog.
		mQtyDialog = new MultiBinStockTransferStockQtyDialog();
		mQtyDialog.setStockItem(item);
		mQtyDialog.setParent(this);
		mQtyDialog.setUsageType(ApplicationData.UsageType.Jobs);
		mQtyDialog.show(getSupportFragmentManager(), "jobsAddStockItemDialog");
	}
	
	// opens the batch select dialog
	private void jobsOpenBatchSelectDialog(StockItemSummary item, List<Batch> batches) {
		// Marks the item batch tracked and attaches the batch list before the dialog reads the
		// summary.
		mBatchSelectDialog = new MultiBinStockTransferBatchSelectDialog();
		mBatchSelectDialog.setParent(this);
		item.IsBatchTracked = true;
		item.Batches = batches;
		mBatchSelectDialog.setUsageType(ApplicationData.UsageType.Jobs);
		mBatchSelectDialog.setSummary(item);
		mBatchSelectDialog.show(getSupportFragmentManager(), "batchDetailsFragment");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The extras must carry "user", "title" and "job"; mUser is needed straight away to build
		// the request model.
		Bundle b = getIntent().getExtras();
		mUser = (User) b.getSerializable("user");
		mTitle = (String) b.getSerializable("title");
		mJob = (JobSummary) b.getSerializable("job");
		
		setTitle(mTitle);
		
		mActionBar = getActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mActionBar.setDisplayShowTitleEnabled(false);
		
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));
		
		mStockItemListFragment = (JobsSelectStockItemFragment) getFragmentManager().findFragmentByTag("StockItemListFragment");
		// A fragment found by tag is reused; a new one is made only when none exists. Either way
		// its parent and usage type are set again for this activity instance.
		if (mStockItemListFragment == null) mStockItemListFragment = new JobsSelectStockItemFragment();
		mStockItemListFragment.setUsageType(ApplicationData.UsageType.Jobs);
		mStockItemListFragment.setParent(this);
		
		mSummaryFragment = (JobsSummaryFragment) getFragmentManager().findFragmentByTag("SummaryFragment");
		if (mSummaryFragment == null) mSummaryFragment = new JobsSummaryFragment();
		mSummaryFragment.setParent(this);
		mSummaryFragment.setJob(mJob);
		
		mBOMFragment = (JobsBOMFragment) getFragmentManager().findFragmentByTag("BOMFragment");
		if (mBOMFragment == null) mBOMFragment = new JobsBOMFragment();
		mBOMFragment.setParent(this);
		mBOMFragment.setUsageType(ApplicationData.UsageType.JobsBOM);
		
		mPendingFragment = (JobsPendingFragment) getFragmentManager().findFragmentByTag("pendingFragment");
		if (mPendingFragment == null) mPendingFragment = new JobsPendingFragment();
		mPendingFragment.setUsageType(ApplicationData.UsageType.Jobs);
		mPendingFragment.setParent(this);
		
		// Only fragments not yet added go into the transaction, so a restored activity does not
		// add them twice. All of them share android.R.id.content, and the tab listener detaches
		// all but one.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (!mSummaryFragment.isAdded()) ft.add(android.R.id.content, mSummaryFragment, "SummaryFragment");
		if (!mStockItemListFragment.isAdded()) ft.add(android.R.id.content, mStockItemListFragment, "StockItemListFragment");
		if (!mBOMFragment.isAdded()) ft.add(android.R.id.content, mBOMFragment, "BOMFragment");
		if (!mPendingFragment.isAdded()) ft.add(android.R.id.content, mPendingFragment, "pendingFragment");
		ft.commit();
		
		// Both states must be set before the tabs are added, because adding the first tab selects
		// it and runs the listener, which reads them.
		mAddItemState = AddItemStateEnum.StockItem;
		mBOMStateEnum = BOMStateEnum.Headers;
		
		ActionBar.TabListener tabListener = new ActionBar.TabListener() {

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				// Every attached fragment is detached first so that only the one chosen below is
				// shown. The breakdown and BOM lines are null-checked because they exist only
				// after a click.
				if(! mStockItemListFragment.isDetached()) {
					ft.detach(mStockItemListFragment);
				}
				if(mBinBreakdownFragment != null && ! mBinBreakdownFragment.isDetached()) {
					ft.detach(mBinBreakdownFragment);
				}
				if(! mSummaryFragment.isDetached()) {
					ft.detach(mSummaryFragment);
				}
				if(! mPendingFragment.isDetached()) {
					ft.detach(mPendingFragment);
				}
				if(! mBOMFragment.isDetached()) {
					ft.detach(mBOMFragment);
				}
				if(mBOMLinesFragment != null && ! mBOMLinesFragment.isDetached()) {
					ft.detach(mBOMLinesFragment);
				}
				
				switch(tab.getPosition()) {
				case 0: // add item
					// re-attach whatever fragment the item was on
					if(mAddItemState == AddItemStateEnum.StockItem || mBinBreakdownFragment == null) {
						ft.attach(mStockItemListFragment);
					} else if(mAddItemState == AddItemStateEnum.Bin) {
						ft.attach(mBinBreakdownFragment);
					} else {
						showAlert("Unknown add item state");
					}
					
					break;
				case 1: // BOMs
					// A bin breakdown opened from BOM lines is shown ahead of the lines while it
					// exists.
					if(mBOMStateEnum == BOMStateEnum.Headers) {
						ft.attach(mBOMFragment);
					} else if(mBOMStateEnum == BOMStateEnum.Lines) {
						// bin breakdown takes priority
						if(mBinBreakdownFragment != null) {
							ft.attach(mBinBreakdownFragment);
						} else if(mBOMLinesFragment != null) {
							ft.attach(mBOMLinesFragment);
						} else {
							showAlert("Unknown add item state");
						}
					} else {
						showAlert("Unknown add item state");
					}
					
					break;
				case 2: // pending
					// Pending and Summary always reattach the same fragment, whatever the state
					// fields hold.
					ft.attach(mPendingFragment);
					break;
				case 3: // summary
					ft.attach(mSummaryFragment);
					break;
				default:
					break;
				}
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
				
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		};
		
		mActionBar.addTab(mActionBar.newTab()
				.setText("Add item")
				.setTabListener(tabListener));
		mActionBar.addTab(mActionBar.newTab()
				.setText("BOMs")
				.setTabListener(tabListener));
		mActionBar.addTab(mActionBar.newTab()
				.setText("Pending")
				.setTabListener(tabListener));
		mActionBar.addTab(mActionBar.newTab()
				.setText("Summary")
				.setTabListener(tabListener));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();


	}
	
	@Override
	public void onBackPressed() {
		// Back unwinds one level at a time: the visible breakdown is removed and the stock list
		// reattached with the state reset. If instead the BOM lines show, they are removed and the
		// headers come back. Otherwise a confirmation is needed before leaving.
		if(mBinBreakdownFragment != null && mBinBreakdownFragment.isVisible()) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(mBinBreakdownFragment);
			ft.attach(mStockItemListFragment);
			ft.commit();
			mBinBreakdownFragment = null;
			mAddItemState = AddItemStateEnum.StockItem;
		} else if(mBOMLinesFragment != null && mBOMLinesFragment.isVisible()) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(mBOMLinesFragment);
			ft.attach(mBOMFragment);
			ft.commit();
			mBOMStateEnum = BOMStateEnum.Headers;
		} else {
			new AlertDialog.Builder(this)
				.setTitle("Really go back?")
			    .setMessage("If you go back you will lose your changes to pending items.  Are you sure you want to go back?")
			    .setNegativeButton(android.R.string.no, null)
			    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			            // Calls the superclass handler so the activity really goes back only after
			            // the user confirms.
			            JobsSelectStockItemActivity.super.onBackPressed();
			        }
			    }).create().show();
		}
	}
	
	/**
	 * Multibin check if batch or serial tracked request
	 * @param item
	 */
	public void multibinCheckIfBatchOrSerialTracked(StockItemSummary item) {
		
		// A showing progress dialog marks a request in flight; further taps are ignored until the
		// response listener dismisses it.
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			return;
		}
		
		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Loading data ...", true);
		
		// Sends the stock code, the stored location and the bin SeqNo, so the reply covers batches
		// and serials in that one bin.
		StockTransferCheckIfBatchOrSerialTrackedRequestDataModel req = new StockTransferCheckIfBatchOrSerialTrackedRequestDataModel(mBaseRequestDataModel, item.StockCode, ApplicationSettings.Instance().getLocationId(this), item.Bin.SeqNo);
		
		String json = gson.toJson(req);
		
		// The HTTP client is shared through the application object; each request gets its own
		// fresh HttpContext.
		hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext httpContext = new BasicHttpContext();
		String serverUrl = ApplicationSettings.Instance().getServerString() + "RequestStockTransferCheckIfBatchOrSerialTracked/";
		MultibinCheckIfBatchOrSerialTrackedRequestResponseListener taskResponseListener = new MultibinCheckIfBatchOrSerialTrackedRequestResponseListener(item);
		
		NetworkComm networkComm = new NetworkComm(hc, httpContext, taskResponseListener, 0, json, serverUrl, "");
		// The server response timeout comes from the config settings; the listener's
		// onTaskResponse runs with whatever response text arrives.
		networkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}
	
	public void nonMultibinCheckIfBatchOrSerialTracked(int adapterPos, StockItemSummary item, String strBatchCode) {
		
		// Uses the same in-flight guard as the multibin check.
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			return;
		}
		
		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Loading data ...", true);
		
		CheckIfBatchTrackedRequestDataModel req = new CheckIfBatchTrackedRequestDataModel(mBaseRequestDataModel, item.StockCode, ApplicationSettings.Instance().getLocationId(this));
		// CheckSerials is set so one reply reports both batch tracking and serial tracking.
		req.CheckSerials = true;
		
		String json = gson.toJson(req);
		
		hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext httpContext = new BasicHttpContext();
		String serverUrl = ApplicationSettings.Instance().getServerString() + "RequestCheckIfBatchTracked/";
		// The adapter position and batch code travel with the listener, along with the summary it
		// updates.
		NonMultibinCheckIfBatchTrackedRequestResponseListener taskResponseListener = new NonMultibinCheckIfBatchTrackedRequestResponseListener(adapterPos, item, strBatchCode);
		
		NetworkComm networkComm = new NetworkComm(hc, httpContext, taskResponseListener, 0, json, serverUrl, "");
		networkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}
	
	/**
	 * Server stock image request
	 * @param strStockCode - stock code to return
	 */
	public void getStockImage(String strStockCode) {
		// No progress dialog or in-flight guard is used here. The reply is written into the
		// current mQtyDialog, so a quantity dialog is expected to exist when it arrives.
		hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
		BasicHttpContext httpContext = new BasicHttpContext();
		
		StockImageRequestDataModel req = new StockImageRequestDataModel(mBaseRequestDataModel, strStockCode);
		
		String serverUrl = ApplicationSettings.Instance().getServerString() + "RequestStockImage/";
		StockImageRequestResponseListener asyncTaskResponseListener = new StockImageRequestResponseListener();
		
		String json = gson.toJson(req);
				
		NetworkComm networkComm = new NetworkComm(hc, httpContext, asyncTaskResponseListener, 0, json, serverUrl, "");
		networkComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
		
	}
	
	/**
	 * Handles the location-wide tracking reply for non-multibin items and stores what it learns on
	 * the summary it was built with.
	 */
	public class NonMultibinCheckIfBatchTrackedRequestResponseListener implements NetworkComm.TaskResponseListener {

		private int position;
		private StockItemSummary summary;
		private String strBatchCode;
		
		public NonMultibinCheckIfBatchTrackedRequestResponseListener(int position, StockItemSummary summary, String batchCode) {
			this.position = position;
			this.summary = summary;
			this.strBatchCode = batchCode;
		}
		
		@Override
		public void onTaskResponse(int requestCode, String response, Object exceptionGet) {
			// A parse failure leaves resp null, and that case is reported the same way as a
			// missing connection.
			CheckIfBatchTrackedResponseDataModel resp = null;
			try {
				resp = gson.fromJson(response, CheckIfBatchTrackedResponseDataModel.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Dismissing first releases the in-flight guard, whatever the outcome.
			mProgressDialog.dismiss();
			
			if(resp != null) {

				if(resp.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					summary.BatchTrackingChecked = true;
					summary.SerialTrackingChecked = true;
					
					if(resp.IsBatchTracked) {
						summary.IsBatchTracked = true;
						summary.Batches = resp.Batches;
						// Before the batch dialog opens, the Pending fragment adjusts this item's
						// batch quantities against the stock list in StockItem state.
						getJobsPendingFragment().updateBatchOrSerialQuantitiesForStockItem(getJobsSelectStockItemFragment().getStockItems(), AddItemStateEnum.StockItem, summary);
						jobsOpenBatchSelectDialog(summary, summary.Batches);
					} else if(resp.IsSerialTracked) {
						summary.IsSerialTracked = true;
						summary.SerialCodes = resp.Serials;
						// Serial-tracked items store their serials and tracking type, then go to
						// the quantity dialog rather than a selection dialog.
						summary.setSerialTrackingType(resp.SerialTrackingType);
						getJobsPendingFragment().updateBatchOrSerialQuantitiesForStockItem(getJobsSelectStockItemFragment().getStockItems(), AddItemStateEnum.StockItem, summary);
						jobsOpenStockQtyDialog(summary);
					} else {
						jobsOpenStockQtyDialog(summary);
					}
				} else {
					// on non-success, show the normal error dialog
					showAlert(resp.StatusMessage);
				}
				
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}

	}
	
	/**
	 * Same flow as the non-multibin listener, but it uses the bin-level batch and serial lists and
	 * adjusts against the bin breakdown entries in Bin state.
	 */
	public class MultibinCheckIfBatchOrSerialTrackedRequestResponseListener implements NetworkComm.TaskResponseListener {

		private StockItemSummary summary;
		
		public MultibinCheckIfBatchOrSerialTrackedRequestResponseListener(StockItemSummary summary) {
			this.summary = summary;

		}
		
		@Override
		public void onTaskResponse(int requestCode, String response, Object exceptionGet) {
			StockTransferCheckIfBatchOrSerialTrackedResponseDataModel resp = null;
			try {
				resp = gson.fromJson(response, StockTransferCheckIfBatchOrSerialTrackedResponseDataModel.class);
			} catch (Exception e) {
				
			}
			
			// Releases the in-flight guard before any dialog or alert is shown.
			mProgressDialog.dismiss();
				
			if(resp != null) {
				if(resp.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					summary.BatchTrackingChecked = true;
					summary.SerialTrackingChecked = true;
					
					if(resp.IsBatchTracked) {
						summary.IsBatchTracked = true;
						summary.Batches = resp.BatchesInBin;
						// This needs the bin breakdown fragment to still be open when the reply
						// arrives.
						getJobsPendingFragment().updateBatchOrSerialQuantitiesForStockItem(getBinBreakdownFragment().getStockItemSummaries(), AddItemStateEnum.Bin, summary);
						jobsOpenBatchSelectDialog(summary, summary.Batches);
					} else if(resp.IsSerialTracked) {
						summary.IsSerialTracked = true;
						summary.SerialCodes = resp.SerialNumbersInBin;
						summary.setSerialTrackingType(resp.SerialTrackingType);
						getJobsPendingFragment().updateBatchOrSerialQuantitiesForStockItem(getBinBreakdownFragment().getStockItemSummaries(), AddItemStateEnum.Bin, summary);
						jobsOpenStockQtyDialog(summary);
					} else {
						jobsOpenStockQtyDialog(summary);
					}
					
				} else {
					// on non-success, show an alert
					showAlert(resp.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}

			
		}

	}
	
	
	/**
	 * Fills in the open quantity dialog's picture from the server reply.
	 */
	public class StockImageRequestResponseListener implements NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int requestCode, String response, Object exceptionGet) {

			StockImageResponseDataModel resp = null;
			try {
				resp = gson.fromJson(response, StockImageResponseDataModel.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
				
			if(resp != null) {
				if(resp.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
					// When NoImage is set, the dialog's image view is left unchanged; otherwise
					// the Base64 text is stored on the item and decoded to a bitmap for the view.
					if(! resp.NoImage) {
						mQtyDialog.getStockItem().PictureBase64 = resp.Base64Image;
						mQtyDialog.getStockImageView().setImageBitmap(CommonUtils.stringToBitMap(mQtyDialog.getStockItem().PictureBase64));
					}
				} else {
					// on non-success, show an alert
					showAlert(resp.StatusMessage);
				}
			} else {
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}
}
