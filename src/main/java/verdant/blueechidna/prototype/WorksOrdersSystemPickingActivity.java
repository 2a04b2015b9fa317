/*
 * Runs the picking screen for one works order. It fetches the order from the server and shows it
 * on three pages, To Pick, Picked and Summary, kept in step with matching action bar tabs. Scans
 * and manual entries go through doPickItem, which may first ask for a batch or serial number and
 * park the pick in a StockPickHelper until that dialog completes. It then posts the pick, and
 * PickResponseListener moves the item between lists and updates multibin quantities. mOrder, the
 * item expanded in the To Pick list and the progress dialog (used as a busy flag) are shared by
 * most handlers. The screen ends by submitting, sending the order back, or stopping, each of which
 * releases the wake lock.
 */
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.BarcodeGS1Formatter;
import verdant.blueechidna.prototype.DataModels.Item;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.DataModels.StockBatchNumber;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.DataModels.WorksOrder;
import verdant.blueechidna.prototype.DataModels.WorksOrderItem;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OrderRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PickRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PickResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SubmitResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.WorksOrderChangeProductQtyRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.WorksOrderDetailResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.WorksOrderResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.WorksOrderSubmitRequestDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.MultibinOrderTypeEnum;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.SortedArrayList;
import verdant.blueechidna.prototype.Utility.WebServiceWorksOrders;
import verdant.blueechidna.prototype.Views.ConfirmDialogFragment;
import verdant.blueechidna.prototype.Views.NumberKeypadDialogFragment;
import verdant.blueechidna.prototype.Views.NumberPickerDialogFragment;

/**
 * Implements the callback interfaces of the bin, number picker, enter-number, keypad and
 * damaged-stock dialogs, so each of those dialogs reports its result back into this activity.
 */
public class WorksOrdersSystemPickingActivity extends BasePickingFragmentActivity implements ViewBinsDialog.ActivityInterface, NumberPickerDialogFragment.OnNumberPickerCompleteListener, EnterNumberDialog.OnEnterNumberCompleteListener, NumberKeypadDialogFragment.OnNumberKeypadCompleteListener, DamagedStockDialog.OnDamagedStockCompleteListener {
	protected static final String TAG = "Picking Activity";
	private ViewPager mViewPager;
	private PSPagerAdapter mAdapter;
	private ActionBar mActionBar;
	/**
	 * Stays null until LoadOrderResponseListener gets a successful response; almost every handler
	 * below dereferences it, so they assume the load has finished.
	 */
	private WorksOrder mOrder;
	/**
	 * Order number taken from the launching intent; requests use it as the order number and bin
	 * info uses it as OrderSeqNo, while mOrder.getBackEndId() is what goes into OrderId fields.
	 */
	private int mOrderNumber;
	private WebServiceWorksOrders mWebService;
	private WorksOrdersSystemToPickFragment mToPickFragment;
	private WorksOrdersSystemPickedFragment mPickedFragment;
	private WorksOrdersSystemSummaryFragment mSummaryFragment;
	private DefaultHttpClient hc;
	private BaseRequestDataModel mBaseRequestDataModel;
	/**
	 * Set by unPickItem and reportDamagedStock, then read by the confirm or damaged-stock callback
	 * that follows, so only one reset can be pending at a time.
	 */
	private WorksOrderItem mPickItemToReset;
	/**
	 * When true, loadRemoteOrder calls the Override variant of the picking request endpoint
	 * instead of the normal one.
	 */
	private boolean forceTakeover;

	private SerialTrackingFragment mSerialTrackerFragment;
	private BatchTrackingFragment mBatchTrackerFragment;
	/**
	 * Acquired at the end of onCreate and released in doConfirmPausePicking.
	 */
	private PowerManager.WakeLock wl;
	/**
	 * Decremented by GenericResponseListener each time a reset or damaged-stock request answers.
	 */
	private int httpRequestsOpen = 0;
	/**
	 * Request codes that substituteItem passes to startActivityForResult, one for the multibin
	 * selection screen and one for the plain substitution screen.
	 */
	private final int SUBSTITUTE_ITEM_ACTIVITY = 99;
	private final int MULTIBIN_SUBSTITUTE_ITEM_ACTIVITY = 98;
	private ApplicationSettings as = ApplicationSettings.Instance();
	
	// maintain state information for events that must be delayed until serial or batch number
	// completion event
	class StockPickHelper
	{
		/**
		 * Snapshot of a pick (item, quantity, scan or manual) held while a serial or batch dialog
		 * is open, so the pick can be replayed once the number is entered.
		 */
		public WorksOrderItem mItem;
		public double mdQuantity;
		public WorksOrderPickRequestDataModel.PickingType mePickType;
		
		public StockPickHelper()
		{
		}
		/**
		 * Copy constructor; BatchTrackingCompleteListener copies the shared helper and clears the
		 * field before replaying the pick from the copy.
		 */
		public StockPickHelper(StockPickHelper other)
		{
			mePickType = other .mePickType;
			mItem = other.mItem;
			mdQuantity = other.mdQuantity;
		}
	}
	
	/**
	 * Kept so OnEnterNumberComplete can dismiss the dialog only after a valid value; after an
	 * invalid one the alert shows and the dialog stays open for another try.
	 */
	private EnterNumberDialog mEnterNumberDialog = null;
	/**
	 * Pending pick waiting on a batch or serial dialog; null when nothing is pending.
	 */
	private StockPickHelper moStockPickHelper = null;
	
	public WorksOrder getOrderHeader() {
		return mOrder;
	}
	
	public WorksOrdersSystemToPickFragment getToPickFragment() {
		return mToPickFragment;
	}
	/**
	 * Returns -1 when getUser_2 yields no user.
	 */
	public int getUserID() {
		User u = getUser_2();
		if (u != null)
			return u.UserId;
		else
			return -1;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		Bundle extras = getIntent().getExtras();
		// The "user" extra must be present, because mUser.UserId is dereferenced a few lines
		// below.
		mUser = (User) extras.getSerializable("user");
		mOrderNumber = extras.getInt("OrderNumber");
		forceTakeover = extras.getBoolean("forceTakeover");
		final String installationID = Installation.id(getApplicationContext());
		
		// Carries the user id and installation id into every request model built by this activity.
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, installationID);
		mWebService = new WebServiceWorksOrders(mUser, gson);
		// The fragments are created before the load is started, so the load listener can hand the
		// order straight to them.
		mToPickFragment = new WorksOrdersSystemToPickFragment();
		mPickedFragment = new WorksOrdersSystemPickedFragment();
		mSummaryFragment = new WorksOrdersSystemSummaryFragment();
		// Dismissed by LoadOrderResponseListener whatever the outcome; every later request guard
		// checks whether a progress dialog is showing.
		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Retrieving data ...", true);
		mSummaryFragment.mUser = mUser;
		loadRemoteOrder();
		
		mAdapter = new PSPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager)findViewById(R.id.pager);
		mViewPager.setAdapter(mAdapter);

		// With three pages, a limit of 2 keeps every page alive when the user moves between them.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the selected action bar tab in step with the page the user swiped to.
				getActionBar().setSelectedNavigationItem(position);
				// Save user input on the summary tab before switching pages
				if (mSummaryFragment != null)
					mSummaryFragment.saveInputFields();
				
				// Each case breaks only inside its if; when a fragment or its adapter is null,
				// control runs into the next case, so a null To Pick adapter still refreshes the
				// Picked list and the summary.
				switch (position) {
					case 0:
					{
						if (mToPickFragment != null && mToPickFragment.getAdapter() != null) {
							mToPickFragment.getAdapter().notifyDataSetChanged();
							break;
						}
					}
					case 1:
					{
						if (mPickedFragment != null && mPickedFragment.getAdapter() != null) {
							mPickedFragment.getAdapter().notifyDataSetChanged();
							break;
						}
					}
					case 2:
					{
						if (mSummaryFragment != null)
							mSummaryFragment.refreshData();
						break;
					}
				}
			}
		});
		
		// Tabs are added in the same order as the pager indices 0, 1, 2 returned by
		// PSPagerAdapter.getItem, so a tab position maps directly to a page.
		mActionBar = getActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mActionBar.setDisplayShowTitleEnabled(false);
		
		ActionBar.TabListener listener = new ActionBar.TabListener() {
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				// Selecting a tab moves the pager, whose onPageSelected then sets the same
				// navigation item again.
				mViewPager.setCurrentItem(tab.getPosition());
			}
			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) { }
			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) { }
		};
		
		mActionBar.addTab(mActionBar.newTab().setText(R.string.to_pick).setTabListener(listener));
		mActionBar.addTab(mActionBar.newTab().setText(R.string.picked).setTabListener(listener));
		mActionBar.addTab(mActionBar.newTab().setText(R.string.summary).setTabListener(listener));
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE); 
	    // A screen-dim wake lock keeps the screen from fully sleeping while picking is in
	    // progress.
	    wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
	    wl.acquire();
	}
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	// ----------------------------------------------------------------------------
	// Menu:
	// ----------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds three entries whose numeric ids are matched in onOptionsItemSelected.
		super.onCreateOptionsMenu(menu);
		menu.add(0, 202020, 0, "Stop Picking");
		menu.add(0, 30303030, 0, "Send Order Back To Office");
		menu.add(0, 4, 0, "Change product quantity");
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any id not added in onCreateOptionsMenu is passed to the superclass.
		switch(item.getItemId())
		{
			case 4:
				changeProductQuantity();
				return true;
			case 202020:
				stopPicking();
				return true;
			case 30303030:
				sendIncompleteOrderBackToOffice();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
		
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	@Override
    protected void onPause()
	{
		super.onPause();
	}
	@Override
	public WebServiceWorksOrders getWebService() {
		return mWebService;
	}
	protected void sendIncompleteOrderBackToOffice() {
		// No just closes the dialog; Yes continues to the inherited doSendBackToOfficeWithReason.
		AlertDialog d = new AlertDialog.Builder(this)
        	.setTitle("Really send order back?")
    		.setMessage("Are you sure you want to send this order back to the office?")
    		.setNegativeButton(android.R.string.no, null)
    		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				doSendBackToOfficeWithReason();
    			}
    		}).create();
		
		d.show();
	}
	@Override
	protected boolean doScannedData(char[] a) {
		// Only the To Pick page (index 0) reacts to scans; an open batch or serial dialog takes
		// the scan before any product lookup.
		if (mViewPager != null && mViewPager.getCurrentItem() == 0) {
			if (isBatchDialogShowing())
			{
				String s = null;
				// With 2D barcodes enabled the GS1 formatter pulls out the batch field, otherwise
				// the raw scan minus line feeds is used; a null result leaves the dialog unchanged
				// but the scan still counts as handled.
				if (ConfigSettingsManager.getInstance().getBarcode2DEnabled())
				{
					BarcodeGS1Formatter bf = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
					bf.setBarcode(new String(a));
					s = bf.getBatchCode();
				}
				else
					s = CommonUtils.stripLineFeeds(new String(a));
				
				if (s!= null)
					mBatchTrackerFragment.setBatchNumber(s);
				return true;
			}
			else if (isSerialDialogShowing())
			{
				String s = null;
				if (ConfigSettingsManager.getInstance().getBarcode2DEnabled())
				{
					BarcodeGS1Formatter bf = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
					bf.setBarcode(new String(a));
					s = bf.getSerialNo();
				}
				else
					s = CommonUtils.stripLineFeeds(new String(a));

				if (s != null)
					mSerialTrackerFragment.setSerialNumber(s);
				return true;
			}
			else if (confirmFragment != null && confirmFragment.getDialog() != null && confirmFragment.getDialog().isShowing()) {
				CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.ATTENTION);
				return false;
			}
			
			if (mToPickFragment != null && mToPickFragment.getAdapter() != null) {
				String theData;
				// A 2D barcode with no product information gives null and the scan is dropped
				// without a sound.
				if (ConfigSettingsManager.getInstance().getBarcode2DEnabled())
				{
					BarcodeGS1Formatter bf = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
					bf.setBarcode(new String(a));
					String b = bf.getProductInfoFromBarcode();
					if (b!=null)
					{
						char[] tmpa = b.toCharArray();
						theData = new String(tmpa);
					}
					else
						theData = null;
				}
				else
					theData = new String(a);

				if (theData != null)
				{
					// The To Pick adapter matches the barcode to a line; no match plays the pick
					// error sound.
					WorksOrderItem item = mToPickFragment.getAdapter().findItemByBarcode(theData);
					if (item != null)
					{
						// The quantity comes from the stock item's own reading of the barcode and
						// then goes through the bin, over-pick and whole-quantity checks in
						// tryScanPickItem.
						Double qty = item.getStockItem().getQuantityToPickFromBarcode(theData);
						tryScanPickItem(item, qty);
					}
					else {
						CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);
					}
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Starts the order request; LoadOrderResponseListener receives the result and fills the pages.
	 */
	private void loadRemoteOrder() {
		hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
		HttpContext httpContext = new BasicHttpContext();
		OrderRequestDataModel requestDataModel = new OrderRequestDataModel( mBaseRequestDataModel, mOrderNumber, ApplicationSettings.Instance().getLocationId(this), null); 
		
		// The endpoint name is appended to the configured server string, with the Override variant
		// chosen when forceTakeover was passed in the intent.
		String url = forceTakeover ? ApplicationSettings.Instance().getServerString() + "RequestWorksOrderForPickingOverride/" : ApplicationSettings.Instance().getServerString() + "RequestWorksOrderForPicking/";
		
		NetworkComm.TaskResponseListener responseListener = new LoadOrderResponseListener();
		NetworkComm rt = new NetworkComm(hc,httpContext, responseListener, 0, gson.toJson(requestDataModel), url, "");
		rt.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// When the Works Order Load Completes, notify the fragments and launch dialog with Order Notes
	///////////////////////////////////////////////////////////////////////////////////////////////
	public class LoadOrderResponseListener implements NetworkComm.TaskResponseListener {
		/**
		 * Parses the order detail, dismisses the progress dialog and, on SUCCESS, passes the order
		 * to all three pages; a parse failure leaves orderDetail null and shows the generic
		 * no-response alert.
		 */
		@Override
		public void onTaskResponse(int responseCode, String response, Object context) {
			WorksOrderDetailResponseDataModel orderDetail = null;
			try {
				orderDetail = gson.fromJson(response, WorksOrderDetailResponseDataModel.class);
			} 
			catch (Exception e) { }
			mProgressDialog.dismiss();
			
        	if (orderDetail != null)
        	{
        		if (orderDetail.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
        		{
		    		mOrder = orderDetail.WorksOrder;
		    		// The multibin list is loaded into the order before any fragment reads items
		    		// or bin quantities from it.
		    		mOrder.initialiseMultibinList(orderDetail.MultiBinList);
		    		
		    		// Inform To Pick Fragment
		    		if (mToPickFragment != null) {
		    			mToPickFragment.setOrder(mOrder);
		    			
						// After the lines are added, the first To Pick line is expanded so it is
						// ready for the first scan.
						SortedArrayList<WorksOrderItem> toPickItems = mOrder.getToPickItems();
						if (toPickItems.size() > 0 && mToPickFragment.getAdapter() != null) {
							mToPickFragment.getAdapter().addAll(toPickItems);
							mToPickFragment.getAdapter().setExpanded(0, true);
							mToPickFragment.getAdapter().notifyDataSetChanged();
						}
		    		}
		    		// Inform Picked Fragment
		    		if (mPickedFragment != null) {
		    			mPickedFragment.setOrder(mOrder);
		    			SortedArrayList<WorksOrderItem> pickedItems = mOrder.getPickedItems();
		    			if (pickedItems.size() > 0 && mPickedFragment.getAdapter() != null) {
							mPickedFragment.getAdapter().addAll(pickedItems);
							mPickedFragment.getAdapter().notifyDataSetChanged();
						}
		    		}
		    		// Inform Summary Fragment
		    		if (mSummaryFragment != null)
		    			mSummaryFragment.setOrder(mOrder);
		    		
		    		// Refreshes the pager so its pages see the order that was just set.
		    		mAdapter.notifyDataSetChanged();
		    		
		    		// if Works Order Notes field is defined, show it in a dialog
		    		if( mOrder.getNotes() != null && !mOrder.getNotes().equals("") ) {
		    			String msg = "\n\nWorks Order Notes:\n\n" + mOrder.getNotes();
		    			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(WorksOrdersSystemPickingActivity.this);
		    			dlgAlert.setMessage(msg)
		    					.setCancelable(false)
		    					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    						public void onClick(DialogInterface dialog,int id) {
		    						}
		    					});
		    			AlertDialog alert = dlgAlert.create();
		    			alert.show();
		    		}
		    		if( mOrder.getSalesOrdInternalNotes() != null && !mOrder.getSalesOrdInternalNotes().equals("") ) {
		    			String msg = "\n\nSales Order Internal Notes:\n\n" + mOrder.getSalesOrdInternalNotes();
		    			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(WorksOrdersSystemPickingActivity.this);
		    			dlgAlert.setMessage(msg)
		    					.setCancelable(false)
		    					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    						public void onClick(DialogInterface dialog,int id) {
		    						}
		    					});
		    			AlertDialog alert = dlgAlert.create();
		    			alert.show();
		    		}
		    		// When nothing is left to pick, the pager jumps to the Summary page (index 2).
		    		if (mToPickFragment != null && mToPickFragment.getAdapter() != null &&
		    				mToPickFragment.getAdapter().getItems().size() == 0) {
		    			mViewPager.setCurrentItem(2);
		    		}
        		}
        		else
        			showAlert(orderDetail.StatusMessage);
    		}
        	else
        		showAlert("Error: No response received from the WebService.");
		}
	}
	/**
	 * Takes the quantity from toPickItem's remaining amount, but doManualPick applies it to
	 * whichever line is expanded in the To Pick list.
	 */
	protected void fastPickItem(WorksOrderItem toPickItem) {
		doPreviewManualPick(toPickItem.getRemainingAmountToPick());
	}
	
	@Override
	public void doConfirmSendBackToOffice(String reason) {
		// Does nothing while another request's progress dialog is showing, so a second tap cannot
		// send the order back twice.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;
		
		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Sending order back to office ...", true);
		mWebService.RequestSendBackToOffice(mOrderNumber, reason, new SendOrderBackRequestResponseListener());
	}
	protected void stopPicking() {
		// Asks for confirmation with a dialog tagged CONFIRM_PAUSE_PICKING rather than leaving
		// straight away.
		ConfirmDialogFragment df = ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_PAUSE_PICKING, "Are you sure you want to stop picking this order?");
		df.show(getSupportFragmentManager(), "dialog");
	}
	@Override
	protected void doConfirmPausePicking() {
		// Releases the wake lock taken in onCreate before closing; the submit and send-back
		// success paths also end here.
		wl.release();
		finish();
	}
	/**
	 * Runs the checks for a scanned pick: bin not empty in multibin mode, no more than the total
	 * still to pick, and an extra confirmation when less than one whole unit remains.
	 */
	protected void tryScanPickItem(WorksOrderItem theItem, double dSelectedQuantity) {
		int index = mToPickFragment.getAdapter().getPosition(theItem);
		if (index != -1) {
			mToPickFragment.getAdapter().setExpanded(index, false);
			mToPickFragment.getAdapter().notifyDataSetChanged();
			mToPickFragment.getListView().smoothScrollToPosition(index);
		}
		
		if (ConfigSettingsManager.getInstance().getEnableMultibin())
		{
			// if quantity in the bin is 0 or less, don't allow pick
			double qty = mOrder.getMultiBinListManager().getBatchOrStockQuantityInBin(theItem).doubleValue();
			if (qty <= 0.0)
			{
				CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);
				new AlertDialog.Builder(this)
					.setTitle("Selected bin is empty")
					.setMessage("The selected bin is empty.  You will not be permitted to pick any more of this stock item from that bin.")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// do nothing - allow user to select a new location
						}
					}).setIcon(android.R.drawable.ic_dialog_alert).show();
	
				return;
			}
		}
		
		// Example: 4 still to pick and a barcode worth 6 gives 4 < 6, so the pick is refused with
		// an error sound.
		double rem = theItem.getTotalAmountToPickQty();
		if (rem < dSelectedQuantity) {
			CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);
			new AlertDialog.Builder(this)
				.setTitle("Error")
				.setMessage("You are attempting to pick more than the required amount of this item.  This is not permitted.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
			return;
		}
		// Example: 0.5 remaining is below 1, so instead of picking at once a confirmation shows
		// the formatted 0.5, and doConfirmPickNotWholeQuantityPositiveClick continues the pick on
		// the expanded line.
		if (rem < 1)
		{
			String msg = "This item is not a whole product.  Please confirm you have only picked " + as.getDecimalFormatBillomat().format(rem) + ".";
			confirmFragment = ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_PICK_NOT_WHOLE_QUANTITY, msg);
			confirmFragment.show(getSupportFragmentManager(), "dialog");
		} else
			doPreviewScanPick(theItem, dSelectedQuantity);
	}
	protected void manualPickItem(WorksOrderItem p) {
		// A serial-tracked item is picked one unit at a time, so the helper stores quantity 1.00
		// and the serial dialog's completion performs the pick.
		if (p.getStockItem().isSerialTracked())
		{
			moStockPickHelper = new StockPickHelper();
			moStockPickHelper.mdQuantity = 1.00;
			moStockPickHelper.mItem = p;
			moStockPickHelper.mePickType = WorksOrderPickRequestDataModel.PickingType.MANUAL;
			
			showSerialTrackerDialog(p.getStockItem(), p.getBincode());
		}
		else
		{
			// Other items need a selected multibin; with none selected the tap does nothing.
			PutawayStockLocBinInfo bi = mToPickFragment.getAdapter().getExpanded().getSelectedMultiBin();
			
			if (bi != null){
				double	binQty = as.roundDecimalBillomat(bi.Quantity.doubleValue());
				double pickQty = as.roundDecimalBillomat(p.getToManualPickQty());
				double max= 0;
				double baseQty = 0;
				
				// The picker maximum is the smaller of bin quantity and quantity left to pick
				// manually, both rounded first; example: bin 4 and pick 6 gives a maximum of 4.
				if (pickQty > binQty) {
					max = binQty;
				} else {
					max = pickQty;
				}
				
				showNumberPickerDialog(baseQty, max);
			}
		}
	}
	protected void unPickItem(WorksOrderItem item) {
		// In multibin mode the user must first confirm returning stock to its bins; otherwise the
		// reset runs at once without confirmation.
		mPickItemToReset = item;

		if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
			ConfirmDialogFragment df = ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_RESET_PICK, "You must return the items to their original bin(s)");
			df.show(getSupportFragmentManager(), "dialog");
		} else {
			doConfirmResetPick(false);
		}
	}
	protected void reportDamagedStock(WorksOrderItem item) {
		// Remembers the picked line, then opens the damaged-stock dialog with the order's product
		// code and description and the quantity picked so far on that line.
		mPickItemToReset = item;

		DamagedStockDialog df = new DamagedStockDialog();
		df.setParams(this, this, mOrder.getProdCode(), mOrder.getProdDescription(), item.getPickedQty(), getAppData().getDamagedStockReasons());
		df.show(getSupportFragmentManager(), "dialog");
	}	
	/**
	 * Reduces the picked quantity by the damaged amount, drops the line from Picked when nothing
	 * is left picked, and returns it to To Pick with a server request carrying the reason.
	 */
	@Override
	public void OnDamagedStockComplete(String itemUniqueID, double quantity, String reason)
	{
		// Reset the item as normal - adjust ordered quantity to remove what the damaged stock was
		if (mPickItemToReset != null) {
			// The multibin manager is adjusted only when the order has one, so non-multibin orders
			// skip it.
			if (mOrder.getMultiBinListManager() != null) {
				mOrder.getMultiBinListManager().removeDamagedStock(mPickItemToReset.getStockCode(), MultibinOrderTypeEnum.WORKS_ORDER, mOrder.getBackEndId(), mPickItemToReset.getStockItem(), quantity);
			}
			
			mPickItemToReset.resetDamagedStock(quantity);
			
			if (mPickItemToReset.getPickedQty() <= 0) {
				mPickedFragment.removeItem(mPickItemToReset);
			}
			removeDamagedStock(mPickItemToReset, quantity, reason);
		}
	}
	/**
	 * Undoes the whole pick on mPickItemToReset locally and in multibin tracking, moves it back to
	 * To Pick, and tells the server.
	 */
	@Override
	protected void doConfirmResetPick(boolean forceConfirm) {
		if (mPickItemToReset != null) {
			if (mOrder.getMultiBinListManager() != null) {
				mOrder.getMultiBinListManager().resetItem(mPickItemToReset.getStockCode(), MultibinOrderTypeEnum.WORKS_ORDER, mOrder.getBackEndId(), mPickItemToReset.getStockItem());
			}
			mPickItemToReset.resetItem();
			mPickedFragment.removeItem(mPickItemToReset);
			resetItem(mPickItemToReset);
		}
	}
	/**
	 * Puts the line back at the top of To Pick and posts a reset request whose reply only
	 * decrements httpRequestsOpen.
	 */
	protected void resetItem(WorksOrderItem item) {
		mToPickFragment.addItem(item);
		mToPickFragment.getAdapter().setExpanded(0, false);
		CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);

		// The bin info is read before the selected bin is cleared, because getMultiBinPickInfo
		// uses the selected bin when one is set; outside multibin mode it returns null.
		PutawayStockLocBinInfo missingLoc = getMultiBinPickInfo(item, 1.0, null);
		item.setSelectedMultiBin(null);
		// load helper pick request to server
		PickRequestDataModel requestDataModel = new PickRequestDataModel(mBaseRequestDataModel, item.getBackEndId(), 0, null, null, 0.0, missingLoc, ""); 
		requestDataModel.OrderId = mOrder.getBackEndId();
		String url = ApplicationSettings.Instance().getServerString() + "RequestWorksOrderResetPickItem/";
		
		hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
		HttpContext httpContext = new BasicHttpContext();
		NetworkComm rt = new NetworkComm(hc,httpContext, new GenericResponseListener(), 0, gson.toJson(requestDataModel), url, "");
		rt.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}
	
	/**
	 * Same flow as resetItem, but sends the damaged quantity and reason to the damaged-stock
	 * endpoint.
	 */
	protected void removeDamagedStock(WorksOrderItem item, double quantity, String reason) {
		mToPickFragment.addItem(item);
		mToPickFragment.getAdapter().setExpanded(0, false);
		CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);

		PutawayStockLocBinInfo missingLoc = getMultiBinPickInfo(item, 1.0, null);
		item.setSelectedMultiBin(null);
		// load helper pick request to server
		PickRequestDataModel requestDataModel = new PickRequestDataModel(mBaseRequestDataModel, item.getBackEndId(), quantity, null, null, 0.0, missingLoc, reason); 
		requestDataModel.OrderId = mOrder.getBackEndId();
		String url = ApplicationSettings.Instance().getServerString() + "RequestWorksOrderRemoveDamagedStock/";
		
		hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
		HttpContext httpContext = new BasicHttpContext();
		NetworkComm rt = new NetworkComm(hc,httpContext, new GenericResponseListener(), 0, gson.toJson(requestDataModel), url, "");
		rt.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}

	/**
	 * Multibin mode opens the multibin stock selection screen with the item, quantity, order item
	 * id and order id; otherwise the plain substitution screen gets the item to omit and the base
	 * request model.
	 */
	protected void substituteItem(OrderItem item) {
		if (ConfigSettingsManager.getInstance().getEnableMultibin())
		{
			Intent substitutionActicity = new Intent(this, MultiBinStocktakeSelectStockActivity.class);
			substitutionActicity.putExtra("user", mUser);
			substitutionActicity.putExtra("title", "Substitute Item");
			substitutionActicity.putExtra("usagetype", ApplicationData.UsageType.PickingSubstitutions);
			substitutionActicity.putExtra("tosubstockcode", item.getItem().getBackEndId());
			substitutionActicity.putExtra("tosubqty", item.getToPickQty());
			substitutionActicity.putExtra("tosuborderitemid", item.getOrderItemId());
			substitutionActicity.putExtra("orderbackendid", mOrder.getBackEndId());
			
			startActivityForResult(substitutionActicity, MULTIBIN_SUBSTITUTE_ITEM_ACTIVITY);
		}
		else
		{
			Intent substitutionActicity = new Intent(this, SubstituteActivity.class);
			substitutionActicity.putExtra("itemToOmit", item.getItem().getBackEndId());
			substitutionActicity.putExtra("baseRequestDataModel", mBaseRequestDataModel);
			startActivityForResult(substitutionActicity, SUBSTITUTE_ITEM_ACTIVITY);
		}
	}
	/**
	 * Continues the whole-quantity confirmation by reading the quantity from the saved scan string
	 * for the expanded line.
	 */
	@Override
	public void doConfirmPickNotWholeQuantityPositiveClick(String scanning) {
		WorksOrderItem e = mToPickFragment.getAdapter().getExpanded();
		if (e != null) {
			double qtyFromBarcode = e.getStockItem().getQuantityToPickFromBarcode(scanning);
			doPreviewScanPick(e, qtyFromBarcode);
		}
	}
	/**
	 * Marks the expanded line to be picked even though it is inactive, then picks the barcode
	 * quantity as a scan.
	 */
	@Override
	public void doConfirmInactivePositiveClick(String scanning) {
		WorksOrderItem e = mToPickFragment.getAdapter().getExpanded();
		if (e != null) {
			e.setWillPickInActive();
			double qtyFromBarcode = e.getStockItem().getQuantityToPickFromBarcode(scanning);
			doPreviewScanPick(e, qtyFromBarcode);
		}
	}
	public void doPreviewManualPick(double dQuantityToPick) {
		doManualPick(dQuantityToPick);
	}
	/**
	 * Case-insensitive match of a batch code against the list's BatchNumber values; an empty list
	 * returns false.
	 */
	public static boolean containsBatchCode(String theBatchCode, ArrayList<StockBatchNumber> batchNumbers) {
		for (StockBatchNumber c : batchNumbers) {
			if (c.BatchNumber.equalsIgnoreCase(theBatchCode))
				return true;
		}
		return false;
	}
	public void doPreviewScanPick(WorksOrderItem e, double theQuantityFromBarcode) {
		doScanPickItem(e, theQuantityFromBarcode);
	}
	/**
	 * Picks from the line expanded in the To Pick list, never from a line passed in.
	 */
	public void doManualPick(double dQuantityToPick) {
		WorksOrderItem p = mToPickFragment.getAdapter().getExpanded();
		doPickItem(WorksOrderPickRequestDataModel.PickingType.MANUAL, p, null, dQuantityToPick);
	}
	protected void doScanPickItem(WorksOrderItem p, double theQuantityFromBarcode) {
		doPickItem(WorksOrderPickRequestDataModel.PickingType.SCAN, p, null, theQuantityFromBarcode);
	}
	
	/**
	 * Single path for scan and manual picks; it may stop to ask for a batch or serial number, in
	 * which case the dialog's listener calls it again with the missing value.
	 */
	protected void doPickItem(WorksOrderPickRequestDataModel.PickingType ePickType, WorksOrderItem p, String serialNumber, double dQuantity) {
		// If this is a batch tracked item, then we must get the batch number first, then perform the pick procedure.
		if (p.getStockItem().isBatchTracked() && p.getBatchCode() == null) {
			// Maintain a local copy of the stock pick data while the user is prompted for a batch number
			moStockPickHelper = new StockPickHelper();
			// The batch check runs first; BatchTrackingCompleteListener sets the batch code, so
			// the replayed call skips this branch.
			moStockPickHelper.mdQuantity = dQuantity;
			moStockPickHelper.mItem = p;
			moStockPickHelper.mePickType = ePickType;

			showBatchTrackerDialog(dQuantity);
			return;
		}
		// If this is a serial tracked item, then we must get the serial number first, then perform the pick procedure.
		if (p.getStockItem().isSerialTracked() && serialNumber == null) {
			// Maintain a local copy of the stock pick data if we need to prompt the user for a serial number
			moStockPickHelper = new StockPickHelper();
			// Serial-tracked items with no serial yet open the serial dialog;
			// SerialTrackingCompleteListener replays the call with the entered serial.
			moStockPickHelper.mdQuantity = dQuantity;
			moStockPickHelper.mItem = p;
			moStockPickHelper.mePickType = ePickType;
			
			showSerialTrackerDialog(p.getStockItem(), p.getBincode());
			return;
		}
		// Do nothing while a progress dialog is already showing
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;
		// This progress dialog is dismissed by PickResponseListener; while it shows, further picks
		// return early at the guard above.
		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Submitting pick data ...", true);
		
		// If the item should not be allowed over-picking, cap picked QTY to the remaining value.
		if (!ConfigSettingsManager.getInstance().getWorksOrdersAllowOverPicking())
			dQuantity = Math.min(dQuantity, p.getRemainingAmountToPick());

		// Example with over-picking disabled: a request for 5 with 3 remaining is capped to 3
		// before the bin info and request are built.
		PutawayStockLocBinInfo missingLoc = null;
		if (ConfigSettingsManager.getInstance().getEnableMultibin())
			missingLoc = getMultiBinPickInfo(p, dQuantity, serialNumber);
		else
		{
			 // Outside multibin mode the bin info is built from the line itself, with -1 as Seqno
			 // and Location.
			 missingLoc = new PutawayStockLocBinInfo();
			 missingLoc.Seqno = -1;
			 missingLoc.OrderType= MultibinOrderTypeEnum.WORKS_ORDER;
			 missingLoc.OrderSeqNo= mOrderNumber;
			 missingLoc.Location = -1;
			 missingLoc.Stockcode = p.getStockCode();
			 missingLoc.Bincode = p.getBincode();
			 missingLoc.Batchcode = p.getBatchCode();
			 missingLoc.Serialno = serialNumber;
			 missingLoc.Quantity = BigDecimal.valueOf(dQuantity);
		}
		// The listener keeps its own copy of pick type, item, quantity and bin info, because the
		// helper field may be cleared or replaced before the reply arrives.
		mWebService.RequestWorksOrderPickItem(p.getBackEndId(), mOrder.getBackEndId(), dQuantity, missingLoc, ePickType, new PickResponseListener(ePickType, p, dQuantity, missingLoc));
		
		// If we are not processing multiple serial numbers, or the serial number dialog has since been closed, remove the stock pick helper
		if (!isSerialDialogShowing() || !ConfigSettingsManager.getInstance().multipleSerialNumberScanningEnabled())
			moStockPickHelper = null;
	}
	/**
	 * Builds the bin record for a multibin pick; it returns null when multibin is off or no bin
	 * could be found.
	 */
	private PutawayStockLocBinInfo getMultiBinPickInfo(WorksOrderItem p, double dQuantity, String serialNumber) {
		PutawayStockLocBinInfo missingLoc = null;
		
		if (ConfigSettingsManager.getInstance().getEnableMultibin())
		{
			missingLoc = new PutawayStockLocBinInfo();

			PutawayStockLocBinInfo bi = null;
			
			// Uses the bin the user selected, or else the order's next stocked bin for this stock
			// code.
			if (p.getSelectedMultiBin() == null)
				bi =  mOrder.getNextStockedBin(p.getStockCode(), null);
			else 
				bi = p.getSelectedMultiBin();
			
			if (bi != null)
			{
				missingLoc.Batchcode = p.getBatchCode();
				missingLoc.Bincode = bi.Bincode;
				
				missingLoc.Location = bi.Location;
				missingLoc.Quantity = BigDecimal.valueOf(dQuantity);
				missingLoc.OrderType = MultibinOrderTypeEnum.WORKS_ORDER;
				missingLoc.OrderSeqNo = mOrderNumber;
				missingLoc.Seqno = bi.Seqno;
				missingLoc.Serialno = serialNumber;
				missingLoc.Stockcode = bi.Stockcode;
			}
		}
		return missingLoc;
	}
	/**
	 * Sends the whole order, including Summary page fields, to the submit endpoint.
	 */
	public void doSubmit() {
		// Do nothing while a progress dialog is already showing
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;
		
		// Display a loading progress dialog while submitting the order to the server
		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Submitting order ...", true);
		
		hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
		HttpContext httpContext = new BasicHttpContext();
		// Summary input is saved into the order before the request model is built from it, so
		// edits on that page are part of the submission.
		mSummaryFragment.saveInputFields();
		WorksOrderSubmitRequestDataModel requestDataModel = new WorksOrderSubmitRequestDataModel( mBaseRequestDataModel, mOrder); 
		String url = ApplicationSettings.Instance().getServerString() + "RequestWorksOrderSubmit/";
		NetworkComm.TaskResponseListener responseListener = new SubmitResponseListener();
		NetworkComm rt = new NetworkComm(hc,httpContext, responseListener, 0, gson.toJson(requestDataModel), url, "");
		rt.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}
	public class SubmitResponseListener implements NetworkComm.TaskResponseListener {
		@Override
		public void onTaskResponse(int responseCode, String response, Object context) {
			// Dismisses the progress dialog, then on SUCCESS returns status PICKED to the caller
			// and closes through doConfirmPausePicking; a parse failure is reported as no Wi-Fi
			// connection.
			mProgressDialog.dismiss();
			
			// Parse JSON
			SubmitResponseDataModel submitResponseDataModel = null;
			try {
				submitResponseDataModel = gson.fromJson(response, SubmitResponseDataModel.class);
			}
			catch ( Exception e ) { }
			
			if ( submitResponseDataModel != null )
			{
		        if ( submitResponseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
		        {
		        	CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);
		        	showAlert("Submit Success.");
		        	Intent intent = new Intent();
		        	intent.putExtra("status", WorksOrder.WorksOrderCompleteStatusEnum.PICKED);
					setResult(RESULT_OK, intent);
					doConfirmPausePicking();
		        }
		        else
		        	showAlert(submitResponseDataModel.StatusMessage);
			}
			else
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
		}
	}
	
	public class SendOrderBackRequestResponseListener implements NetworkComm.TaskResponseListener {
		@Override
		public void onTaskResponse(int responseCode, String response, Object context) {
			// Any status other than SUCCESS or ERROR_SENDING_EMAIL keeps the screen open and shows
			// the server's message.
			mProgressDialog.dismiss();
			
			WorksOrderResponseDataModel decodedResponse = null;
			try {
				decodedResponse = gson.fromJson(response, WorksOrderResponseDataModel.class);
			}
			catch ( Exception e ) { }
			
			if ( decodedResponse != null )
			{
				if ( decodedResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS
						|| decodedResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.ERROR_SENDING_EMAIL)
				{
					// Sent back even when only the e-mail failed, so the screen closes in both cases.
					if (decodedResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
						showAlert("Order " + String.valueOf(mOrderNumber) + " successfully sent back to office.");
					else
						showAlert(decodedResponse.StatusMessage);
					Intent intent = new Intent();
					intent.putExtra("status", WorksOrder.WorksOrderCompleteStatusEnum.SENTBACKTOOFFICE);
					setResult(RESULT_OK, intent);
					doConfirmPausePicking();
				}
				else
					showAlert(decodedResponse.StatusMessage);
			}
			else
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
		}
	}
	
	public class GenericResponseListener implements NetworkComm.TaskResponseListener {
		@Override
		public void onTaskResponse(int responseCode, String response, Object context) {
			// The response body is ignored; only the open-request counter changes.
			httpRequestsOpen--;
		}
	}
	
	/**
	 * Applies a successful pick reply locally: updates the line, the multibin quantities, the
	 * serial dialog and the two lists.
	 */
	public class PickResponseListener implements NetworkComm.TaskResponseListener 
	{
		private WorksOrderPickRequestDataModel.PickingType mePickType;
		private double mdPickQuantity;
		private WorksOrderItem moItem;
		private PutawayStockLocBinInfo mBinInfo;
		
		public PickResponseListener(WorksOrderPickRequestDataModel.PickingType pickType, WorksOrderItem p, double dPickQuantity, PutawayStockLocBinInfo theBinInfo )
		{
			mePickType = pickType;
			mdPickQuantity = dPickQuantity;
			moItem = p;
			mBinInfo = theBinInfo;
		}
		
		@Override
		public void onTaskResponse(int responseCode, String response, Object context) {
			// Dismissed before parsing, so a failed pick still frees the busy guard in doPickItem.
			mProgressDialog.dismiss(); // Dismiss the progress dialog from the pick operation
			
			// Parse JSON
			PickResponseDataModel pickResponseDataModel = null;
			try {
				pickResponseDataModel = gson.fromJson(response, PickResponseDataModel.class);
			}
			catch ( Exception e ) { }
			if (pickResponseDataModel == null)
			{
				showAlert("Error: No response received from the Web Service, check your network connection.");
				return;
			}
			
			if (pickResponseDataModel.Status.equals(BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS))
			{
				// The pick is applied to the line expanded now; moItem is used only for the serial
				// list refresh below.
				WorksOrderItem p = mToPickFragment.getAdapter().getExpanded();
				// Picked item. Remove from To Pick fragment, add to Picked item.
				if (mePickType == WorksOrderPickRequestDataModel.PickingType.SCAN){
					p.scanPick(mdPickQuantity, false);
				}else{
					p.manualPick(mdPickQuantity, false);
				}
				
				MultiBinListManager mlm = mOrder.getMultiBinListManager();
				if (mlm != null && mBinInfo != null)
				{
					// Converts the picked quantity to BigDecimal for the multibin manager, which
					// records it against the bin, batch and serial from mBinInfo.
					BigDecimal bdPickQuantity = new BigDecimal(mdPickQuantity);
					mlm.processPickedItem(p.getStockCode(), mBinInfo.Bincode, mBinInfo.Batchcode, mBinInfo.Serialno, bdPickQuantity, MultibinOrderTypeEnum.WORKS_ORDER, mOrder.getBackEndId(), p.getStockItem());
				}
				
				mOrder.setStatusInProduction();
				
				// Amounts are compared as formatted strings, so anything that formats like zero
				// counts as zero; an empty bin with stock still to pick moves to the next bin,
				// otherwise the current bin location is shown.
				if (ConfigSettingsManager.getInstance().getEnableMultibin())
				{
					double dRemaining = p.getRemainingAmountToPick();
					double qty = mOrder.getMultiBinListManager().getBatchOrStockQuantityInBin(p).doubleValue();
					
					if (as.getDecimalFormatBillomat().format(qty).equals(as.getDecimalFormatBillomat().format(0)) 
							&& !as.getDecimalFormatBillomat().format(dRemaining).equals(as.getDecimalFormatBillomat().format(0)))
					{
						mToPickFragment.selectNextBin();
					}
					else
					{
						mToPickFragment.showBinLocation();
					}
				}
				
				// When the serial dialog stays open for more scans, its available serial list is
				// refreshed; the list is null unless the item is tracked both in and out.
				if (isSerialDialogShowing())
				{
					SortedArrayList si = null;
					if (moItem.getStockItem().isSerialTrackIn() && moItem.getStockItem().isSerialTrackOut()){
						si = mOrder.getAvailableStockSerialNumbers(moItem.getStockCode(), moItem.getBincode());
					}

					mSerialTrackerFragment.updateSerialList(si);
					mSerialTrackerFragment.completeProcessingEnteredSerialNumber();
				}
				
				// Any status other than NOT_ACTIONED takes the line off To Pick; with NOT_ACTIONED
				// it is only added to Picked and stays in To Pick, with a different sound.
				if (p.getStatus() != WorksOrderItem.PickingStatus.NOT_ACTIONED) {
					mToPickFragment.removeItem(p);
					mPickedFragment.addItem(p);
					CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);
				}
				else
				{
					mPickedFragment.addItem(p);
					CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_SUCCESS);
				}
				mToPickFragment.getAdapter().notifyDataSetChanged();
			}
			else
				showAlert(pickResponseDataModel.StatusMessage);
		}
	}
	/**
	 * The picker's value becomes a manual pick of the expanded line.
	 */
	@Override
	public void OnNumberPickerComplete(double thePickQty) {
		doPreviewManualPick(thePickQty);
	}
	/**
	 * Opens the entry dialog; the value is validated in OnEnterNumberComplete.
	 */
	public void changeProductQuantity() {
		mEnterNumberDialog = new EnterNumberDialog();
		mEnterNumberDialog.setTitle("Enter new product quantity");
		mEnterNumberDialog.setParent(this);
		mEnterNumberDialog.setListener(this);

		mEnterNumberDialog.show(getSupportFragmentManager(), "enterNumberFragment");
	}
	/**
	 * Takes the largest picked/ordered ratio over the lines and scales the product quantity by it;
	 * example: ratios 0.5 and 0.2 with product quantity 10 give 5.
	 */
	public double getMinimumProductQuantity(ArrayList<WorksOrderItem> theItems) {
		double dMinProdQty = 0.0;
		for (WorksOrderItem i : theItems) {
			double qty = i.getPickedQty() / i.getOrderedQty();
			if (qty > dMinProdQty)
				dMinProdQty = qty;
		}
		return dMinProdQty * mOrder.getProductQuantity();
	}
	@Override
	public void OnEnterNumberComplete(double theProductQty) {
		// Zero is refused first; the sign of the new value must then match the sign of the current
		// product quantity.
		if (theProductQty == 0.0) {
			showAlert("The new product quantity can not be 0");
			return;
		}
		// Negative example: quantity -10 and ratio 0.5 give -5, so -3 is refused and -8 is
		// accepted.
		if (mOrder.getProductQuantity() < 0.0) {
			double minProdQty = getMinimumProductQuantity(mOrder.getItems());
			if (theProductQty > 0.0) {
				showAlert("You must enter a negative value");
				return;
			}
			if (theProductQty > minProdQty) {
				showAlert("The value entered is less than the minimum product quantity of: " + as.getDecimalFormatBillomat().format(minProdQty));
				return;
			}
			mEnterNumberDialog.dismiss();
			doChangeProductQuantity(theProductQty);
		} else {
			// Positive example: quantity 10 and ratio 0.5 give 5, so 4 is refused and 6 is
			// accepted.
			double minProdQty = getMinimumProductQuantity(mOrder.getItems());
			if (theProductQty < 0.0) {
				showAlert("You must enter a positive value");
				return;
			}
			if (theProductQty < minProdQty) {
				showAlert("The value entered is less than the minimum product quantity of: " + as.getDecimalFormatBillomat().format(minProdQty));
				return;
			}
			mEnterNumberDialog.dismiss();
			doChangeProductQuantity(theProductQty);
		}
	}
	public void doChangeProductQuantity(double theProdQty) {
		// Do nothing while a progress dialog is already showing
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;
		
		// Display a loading progress dialog while updating the order on the server
		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Updating works order ...", true);
		
		hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
		HttpContext httpContext = new BasicHttpContext();
		// Sends only the order id and the new quantity; the screen closes on success.
		WorksOrderChangeProductQtyRequestDataModel requestDataModel = new WorksOrderChangeProductQtyRequestDataModel( mBaseRequestDataModel, mOrder.getBackEndId(), theProdQty); 
		String url = ApplicationSettings.Instance().getServerString() + "RequestWorksOrderChangeProductQty/";
		NetworkComm.TaskResponseListener responseListener = new WorksOrderChangeProductQtyRequestResponseListener();
		NetworkComm rt = new NetworkComm(hc,httpContext, responseListener, 0, gson.toJson(requestDataModel), url, "");
		rt.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
	}
	public class WorksOrderChangeProductQtyRequestResponseListener implements NetworkComm.TaskResponseListener {
		@Override
		public void onTaskResponse(int responseCode, String response, Object context) {
			// On SUCCESS the activity finishes without setting a result; parse failures are
			// reported as no Wi-Fi connection.
			WorksOrderResponseDataModel decodedResponse = null;
			try {
				decodedResponse = gson.fromJson(response, WorksOrderResponseDataModel.class);
			}
			catch ( Exception e ) { }
			mProgressDialog.dismiss();
			
			if ( decodedResponse != null )
			{
		        if ( decodedResponse.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
		        {
		        	showAlert("Order " + String.valueOf(mOrder.getBackEndId()) + " product quantity has been updated.");
		        	finish(); // send works order back to home screen
		        }
		        else
		        	showAlert(decodedResponse.StatusMessage);
			}
			else
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
		}
	}
	
	/**
	 * Serves the activity's own three fragment instances, and any index outside 0 to 2 gets the To
	 * Pick fragment.
	 */
	public class PSPagerAdapter extends FragmentStatePagerAdapter {
		public PSPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int i) {
			switch (i) {
				case 0:
					return mToPickFragment;
				case 1:
					return mPickedFragment;
				case 2:
					return mSummaryFragment;
				default:
					return mToPickFragment;
			}
		}
		/**
		 * Removes the fragment through its own FragmentManager instead of the default state
		 * saving, so the same instance is used again when getItem is next called.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Fragment f = (Fragment)object;
			FragmentManager fm = f.getFragmentManager();
			
			androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
			ft.remove(f);
			ft.commit();
		}
		@Override
		public int getCount() {
			// Matches the three tabs added in onCreate.
			return 3;
		}
	}

	/**
	 * Sets the image only on lines for this stock code that have no picture yet, refreshing the
	 * list after each match.
	 */
	@Override
	public void handleStockImage(StockImageResponseDataModel dataModel)
	{
		for (WorksOrderItem p : getToPickFragment().getAdapter().getItems()) {
			if (p != null && p.getStockCode().equalsIgnoreCase(dataModel.Stockcode) && p.getStockItem().PictureBase64 == null) {
				p.getStockItem().PictureBase64 = dataModel.Base64Image;
				getToPickFragment().getAdapter().notifyDataSetChanged();
			}
		}
	}
	/**
	 * Filters the expanded line's bins from the order's multibin list; batched takes precedence
	 * over serialNumbers.
	 */
	@Override
	public ArrayList<PutawayStockLocBinInfo> getBins(boolean batched, boolean serialNumbers) {
		WorksOrderItem p = mToPickFragment.getAdapter().getExpanded();
		if (batched)
			return ViewBinsDialog.getBinsForStockItemWithBatches(p.getStockItem().getStockCode(), mOrder.getMultiBinListManager().getMultibinList());
		else if (serialNumbers)
			return ViewBinsDialog.getBinsForStockItemWithSerials(p.getStockItem().getStockCode(), mOrder.getMultiBinListManager().getMultibinList());
		else
			return ViewBinsDialog.getBinsForStockItemWithoutBatchesOrSerials(p.getStockItem().getStockCode(), mOrder.getMultiBinListManager().getMultibinList());
		
	}
	/**
	 * Stores the chosen bin and its batch on the expanded line, then unless disabled re-sorts the
	 * lines, collapses the first, and scrolls to the top.
	 */
	@Override
	public void selectBin(PutawayStockLocBinInfo bin) {
		WorksOrderItem e = mToPickFragment.getAdapter().getExpanded();

		if (bin != null) {
			e.setSelectedMultiBin(bin);
			e.setLastAllocatedBatchNumber(mOrder.getMultiBinListManager(), bin.Batchcode);
		}
		
		if (!ConfigSettingsManager.getInstance().getPickingMultibinDisableSortOnBinSelect())
		{
			mToPickFragment.getAdapter().sortOrderLines(e, mOrder);
			mToPickFragment.getAdapter().setExpanded(0, false);
		}
		mToPickFragment.getAdapter().notifyDataSetChanged();
		mToPickFragment.getListView().smoothScrollToPosition(0);
	}
	
	/**
	 * Opens the serial dialog for the expanded line, offering existing serials only when the item
	 * is tracked both in and out.
	 */
	void showSerialTrackerDialog(Item p, String binCode) {
		boolean bSerialTrackedIn = p.isSerialTrackIn();
		boolean bSerialTrackedInternal = p.isSerialTrackInternal();
		boolean bSerialTrackedOut = p.isSerialTrackOut();
		WorksOrderItem wto = mToPickFragment.getAdapter().getExpanded();
		
		SortedArrayList si = null;
		if (bSerialTrackedIn && bSerialTrackedOut){
			si = mOrder.getAvailableStockSerialNumbers(p.getBackEndId(), binCode);
		}

		CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_SUCCESS);
		mSerialTrackerFragment = SerialTrackingFragment.newInstance(SerialTrackingFragment.EModuleType.ePicking, new SerialTrackingCompleteListener(), new SerialTrackingTrmovedListener(), bSerialTrackedIn, bSerialTrackedInternal, bSerialTrackedOut, wto, si);
		mSerialTrackerFragment.show(getSupportFragmentManager(), "serialDialog");
	}
	/**
	 * True only while the serial dialog exists and is on screen; scan routing and helper clearing
	 * depend on it.
	 */
	boolean isSerialDialogShowing()
	{
		return mSerialTrackerFragment != null && mSerialTrackerFragment.getDialog() != null && mSerialTrackerFragment.getDialog().isShowing();
	}
	public class SerialTrackingCompleteListener implements SerialTrackingFragment.OnSerialTrackingCompleteListener {
		/**
		 * An empty or null serial is ignored; in multibin mode the line's selected bin is first
		 * swapped for the record holding that serial, which needs a selected bin to be set.
		 */
		@Override
		public void OnSerialTrackingComplete(String theSerialNumber) {
			boolean isMultibin = ConfigSettingsManager.getInstance().getEnableMultibin() ;
			if (theSerialNumber != null && theSerialNumber.length() > 0) {
				if (moStockPickHelper != null){
					WorksOrderItem item = moStockPickHelper.mItem;
					if (isMultibin){
						PutawayStockLocBinInfo wbi = mOrder.getMultiBinListManager().getBinInfoSerialTrackedItem(item.getStockCode(), item.getSelectedMultiBin().Bincode, theSerialNumber, MultibinOrderTypeEnum.WAREHOUSE, -1);
						item.setSelectedMultiBin(wbi);
					}
					// Replays the parked pick with the serial; doPickItem keeps the helper for
					// later serials only while the dialog stays open and multi-serial scanning is
					// on.
					doPickItem(moStockPickHelper.mePickType, moStockPickHelper.mItem, theSerialNumber, moStockPickHelper.mdQuantity);
				}
				else
					showAlert("Error: Pick information was null.");
			}

		}
	}
	public class SerialTrackingTrmovedListener implements SerialTrackingFragment.OnSerialTrackingRemovedItemListener {
		@Override
		public void OnSerialTrackingRemovedItem(String theStockCode) {
			showAlert("Serial tracking removed item");
		}
	}
	/**
	 * Offers the batch numbers available in the expanded line's bin; a non-batch-tracked line only
	 * gets an error alert.
	 */
	void showBatchTrackerDialog(double dBaseQty) {
		WorksOrderItem e = mToPickFragment.getAdapter().getExpanded();
		if (e.getStockItem().isBatchTracked()){
			SortedArrayList<StockBatchNumber> availableBatchNumbers = mOrder.getAvailableStockBatchNumbers(e.getStockCode(), e.getBincode());
			mBatchTrackerFragment = BatchTrackingFragment.newInstance(e.getStockCode(), new BatchTrackingCompleteListener(), dBaseQty, availableBatchNumbers);
			mBatchTrackerFragment.show(getSupportFragmentManager(), "batchDialog");
		}else
			showAlert("Error: Not a batch tracked item.");
	}
	public class BatchTrackingCompleteListener implements BatchTrackingFragment.OnBatchTrackingCompleteListener {
		/**
		 * Sets the batch on the expanded line and, in multibin mode, switches to that batch's bin.
		 */
		@Override
		public void OnBatchTrackingComplete(String theBatchNumber, double dBaseQty) {
			if (theBatchNumber != null && theBatchNumber.length() > 0) {
				WorksOrderItem e = mToPickFragment.getAdapter().getExpanded();
				e.setBatchCode(theBatchNumber);
				
				if (ConfigSettingsManager.getInstance().getEnableMultibin())
					e.setSelectedMultiBin(mOrder.getMultiBinListManager().getBin(e.getStockCode(), e.getSelectedMultiBin().Bincode, theBatchNumber));
				
				// A base quantity of 0 only records the batch; any other value replays the parked
				// pick.
				if (dBaseQty == 0.0)
					mToPickFragment.getAdapter().notifyDataSetChanged();
				else {
					if (moStockPickHelper != null) {
						moStockPickHelper.mItem.setBatchCode(theBatchNumber);
						// The helper is copied and the field cleared before the replay, so
						// doPickItem starts with no pending pick and can park a new one if it then
						// asks for a serial.
						StockPickHelper spheler = new StockPickHelper(moStockPickHelper);
						moStockPickHelper = null;
						
						doPickItem(spheler.mePickType, spheler.mItem, null, spheler.mdQuantity);
					}
				} 
			}
		}
		/**
		 * Cancelling drops the parked pick, so a later batch completion cannot replay it.
		 */
		public void OnBatchTrackingCancel()
		{
			moStockPickHelper = null;
		}
	}
	boolean isBatchDialogShowing()
	{
		return mBatchTrackerFragment != null && mBatchTrackerFragment.getDialog() != null && mBatchTrackerFragment.getDialog().isShowing();
	}
	
	void showNumberPickerDialog(double baseQuantity, double theMaxQuantity) {
		if (mToPickFragment.getAdapter().getExpanded().getItem().isBatchTracked() && (ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled() || ConfigSettingsManager.getInstance().getWorksOrdersAllowOverPicking()))
		{
			doPreviewManualPick(1.0);
		}
		else
		{
			// Mode -1 always uses the picker wheel; a positive mode uses it up to that maximum;
			// example: mode 20 uses the wheel for a maximum of 12 and the keypad for 30, and mode
			// 0 always uses the keypad.
			int indicator = ConfigSettingsManager.getInstance().getPickingWheelMode();
			// -1 always uses the picker wheel; a positive mode uses it up to that quantity
			if (indicator == -1 || (indicator > 0 && theMaxQuantity <= indicator))
			{
				NumberPickerDialogFragment numberDialog = NumberPickerDialogFragment.newInstance(this, baseQuantity, theMaxQuantity, mToPickFragment.getAdapter().getExpanded().getItem().UseDecimal);
				numberDialog.show(getSupportFragmentManager(), "numberDialog");
			}
			else
			{
				showNumberEntryDialog(baseQuantity, theMaxQuantity);
			}
		}
	}
	
	void showNumberEntryDialog(double baseQuantity, double theMaxQuantity){
		
		// Keypad alternative to the picker wheel, reporting back through OnNumberKeypadComplete.
		NumberKeypadDialogFragment numberDialog = NumberKeypadDialogFragment.newInstance(this, baseQuantity, theMaxQuantity, 1);
		numberDialog.show(getSupportFragmentManager(), "numberDialog");
	}
	/**
	 * Keypad entry becomes a manual pick of the expanded line, as with the picker wheel.
	 */
	@Override
	public void OnNumberKeypadComplete(double thePickQty) {
		doPreviewManualPick(thePickQty);
	}
	@Override
	public void selectBatch(PutawayStockLocBinInfo bin) {
		
	}
}
