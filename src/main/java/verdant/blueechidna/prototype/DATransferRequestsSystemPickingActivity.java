/*
 * Runs the handheld screen for picking one DA transfer request, or for receipting it when the
 * launch flag is "receipting". It loads the order from the web service and shows it on three pager
 * tabs: to-pick, picked and summary. It turns scans, number entry and menu actions into pick,
 * reset, add, edit, remove, submit and send-back requests. A pick flows through tryScanPickItem or
 * manualPickItem, then doScanPickItem or doManualPick, into doPick, which checks it and stores a
 * StockPickHelper in moStockPickHelper; the helper is then sent through
 * CheckStockMinimumAndDoPick, either at once or from the batch or serial dialog listener.
 * PickResponseListener applies an accepted pick to the line and to the batch, serial and multibin
 * managers, which each loaded order recreates, and many actions work on whichever line is expanded
 * in the to-pick list.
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
import java.text.DecimalFormat;
import java.util.ArrayList;

import verdant.blueechidna.prototype.BatchTrackingFragment.OnBatchTrackingCompleteListener;
import verdant.blueechidna.prototype.SerialTrackingFragment.EModuleType;
import verdant.blueechidna.prototype.SerialTrackingFragment.OnSerialTrackingCompleteListener;
import verdant.blueechidna.prototype.SerialTrackingFragment.OnSerialTrackingRemovedItemListener;
import verdant.blueechidna.prototype.DataModels.BarcodeGS1Formatter;
import verdant.blueechidna.prototype.DataModels.DATransferRequest;
import verdant.blueechidna.prototype.DataModels.DATransferRequestItem;
import verdant.blueechidna.prototype.DataModels.DATransferRequestItem.PickingStatus;
import verdant.blueechidna.prototype.DataModels.Item;
import verdant.blueechidna.prototype.DataModels.ItemSerialNumber;
import verdant.blueechidna.prototype.DataModels.PickingSubstitution;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.DataModels.StockBatchNumber;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BasePickRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BasePickRequestDataModel.PickingType;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel.OrderResponseStatusEnum;
import verdant.blueechidna.prototype.RequestResponseDataModels.DATransferAddEditRemoveRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.DATransferAddEditRemoveResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.DATransferRequestDetailRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.DATransferRequestDetailResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.DATransferRequestPickRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OrderRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PickRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PickResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SubmitResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.WorksOrderResponseDataModel;
import verdant.blueechidna.prototype.Utility.BatchCodeManagerInterface;
import verdant.blueechidna.prototype.Utility.BatchCodeManagerMultibin;
import verdant.blueechidna.prototype.Utility.BatchCodeManagerSinglebin;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.MultibinOrderTypeEnum;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.SerialNumberManagerInterface;
import verdant.blueechidna.prototype.Utility.SerialNumberManagerMultibin;
import verdant.blueechidna.prototype.Utility.SerialNumberManagerSinglebin;
import verdant.blueechidna.prototype.Utility.SortedArrayList;
import verdant.blueechidna.prototype.Utility.WebServiceDATransfer;
import verdant.blueechidna.prototype.Views.ConfirmDialogFragment;
import verdant.blueechidna.prototype.Views.NumberKeypadDialogFragment;
import verdant.blueechidna.prototype.Views.NumberPickerDialogFragment;

/**
 * Activity for one transfer request; it also serves as the number picker, number keypad and
 * bin-view dialog callback target, so quantities chosen there come back into
 * OnNumberPickerComplete and selectBin here.
 */
public class DATransferRequestsSystemPickingActivity extends BasePickingFragmentActivity
									implements 	NumberPickerDialogFragment.OnNumberPickerCompleteListener,
												ViewBinsDialog.ActivityInterface,
												NumberKeypadDialogFragment.OnNumberKeypadCompleteListener
	{

	protected static final String TAG = "Picking Activity";
	
	
	//==============================================================================================================================================
	//	Member variables.
	//==============================================================================================================================================

	private boolean								forceTakeover;

	// Header
	private DATransferRequest						mOrder;

	// Pager variables.
	private PSPagerAdapter						mAdapter;
	/**
	 * Pager holding the three tab pages in the order to-pick (0), picked (1) and summary (2);
	 * scans are only handled while page 0 is current.
	 */
	private ViewPager							mViewPager;
	/**
	 * Action bar whose tabs mirror the pager pages; tab selection and page swipes each drive the
	 * other.
	 */
	private ActionBar							mActionBar;

	// Pager fragments.
	private DATransferRequestsSystemToPickFragment		mToPickFragment;
	/**
	 * Created once in onCreate and handed to the pager adapter, so the same instance is returned
	 * for page 1 every time.
	 */
	private DATransferRequestsSystemPickedFragment		mPickedFragment;
	/**
	 * Summary page, refreshed each time page 2 is selected and used as the landing page when an
	 * order has nothing left to pick.
	 */
	private DATransferRequestsSystemSummaryFragment		mSummaryFragment;

	// Serial / batch tracking support.
	private BatchTrackingFragment				mBatchTrackerFragment;
	/**
	 * Serial dialog from the most recent showSerialTrackerDialog; scans are routed to it while its
	 * dialog is showing.
	 */
	private SerialTrackingFragment				mSerialTrackerFragment;
	/**
	 * Chosen per loaded order: a multibin manager backed by the multibin list, or a single-bin
	 * manager built from the load response.
	 */
	private transient BatchCodeManagerInterface								mBatchCodeManager;
	/**
	 * Chosen alongside the batch manager from the same multibin setting, and reset with it
	 * whenever a line is un-picked.
	 */
	private transient SerialNumberManagerInterface							mSerialNumberManager;
	/**
	 * Holds the multibin list from the latest load response; it exists from onCreate, but its list
	 * is only filled once a load succeeds.
	 */
	private transient MultiBinListManager										mMultiBinListManager;
	/**
	 * Order number from the launch extras, used for loading, send-back and line add/edit/remove
	 * requests; picks use the loaded order's back-end id instead.
	 */
	private int									mOrderNumber;
	
	// Member variables for helping with async pick request / response.
	class StockPickHelper
	{
		/**
		 * Pick request to send; dialog listeners fill in batch, serial and bin details after
		 * construction, before doPick sends it.
		 */
		DATransferRequestPickRequestDataModel moRequest;
		/**
		 * Listener that applies the pick locally once the server accepts it; it also carries the
		 * order line the pick is for.
		 */
		PickResponseListener moListener;
		
		/**
		 * Returns the order line the pending pick targets, taken from the listener rather than
		 * from the expanded list row.
		 */
		public DATransferRequestItem getOrderLine()
		{
			return moListener.moItem;
		}

		/**
		 * Sends the pending pick once; while a progress dialog is still showing, the call does
		 * nothing, so repeated triggers cannot queue duplicate requests.
		 */
		public void doPick()
		{
			{
				// Check what the current status of the progress dialog is - we don't want to allow the progress dialog to get into a continuous loop.
				if ((mProgressDialog != null) && (mProgressDialog.isShowing()==true))
				{
					// The helper is left in place here, so the pick is simply not sent on this
					// call.
					return;
				}
				
				// Shown before the request so the guard above blocks re-entry until a pick
				// response dismisses it.
				mProgressDialog = ProgressDialog.show(DATransferRequestsSystemPickingActivity.this, "Please wait...", "Submitting pick data ...", true);

				// The request runs asynchronously; PickResponseListener receives the result and
				// dismisses the progress dialog.
				mWebService.RequestDATransferRequestPickItem(moRequest, moListener);
				// The helper is kept only while the serial dialog is open with multiple-serial
				// scanning enabled, so each further serial scan can reuse the same request and
				// listener; in every other case it is cleared once sent.
				if (!DATransferRequestsSystemPickingActivity.this.isSerialDialogShowing() || !ConfigSettingsManager.getInstance().multipleSerialNumberScanningEnabled())
					moStockPickHelper = null;
			}
		}
	}
	
	/**
	 * Screen-dim wake lock acquired in onCreate and released only in doConfirmPausePicking, which
	 * every finish path in this activity goes through.
	 */
	private PowerManager.WakeLock wl;

	private final int SUBSTITUTE_ITEM_ACTIVITY = 99;
	private final int MULTIBIN_SUBSTITUTE_ITEM_ACTIVITY = 98;
	private final int ADD_ITEM_ACTIVITY = 1;
	/**
	 * Decremented each time a reset response arrives.
	 */
	private int httpRequestsOpen = 0;
	private boolean scanWebServiceFlag = false;
	/**
	 * The single pick waiting to be sent; doPick and donePickItem create it, and it is cleared
	 * when sent, when a stock check refuses it, or when the user declines a stock warning.
	 */
	private StockPickHelper moStockPickHelper;
	private boolean mRegisterScanner = false;
	/**
	 * Application settings, used here only for the decimal format of the not-whole-quantity
	 * prompt.
	 */
	private ApplicationSettings as = ApplicationSettings.Instance();
	private EnterNumberDialog mEnterNumberDialog=null;
	
	/**
	 * Menu item ids; 1 and 2 appear in both modes, while 3 to 5 are added only when picking rather
	 * than receipting.
	 */
	private final int MENU_ID_RESET_ALL_LINES = 1;
	private final int MENU_ID_SEND_ORDER_BACK_TO_OFFICE = 2;
	private final int MENU_ID_EDIT_QUANTITY = 3;
	private final int MENU_ID_REMOVE_LINE = 4;
	private final int MENU_ID_ADD_LINE = 5;
	
	/** Keeps track of the order lines already warned about falling below the minimum stock level. */
	private ArrayList<Integer> maStockLevelShownWarnings;

	/**
	 * Launch flag that isReceipting compares with "receipting"; it switches tab titles, menu
	 * items, over-picking and the minimum stock warning.
	 */
	private String 								mPickingFlag;
	
	//==============================================================================================================================================
	//	Getters and setters.
	//==============================================================================================================================================

	public DATransferRequest getOrderHeader()
	{
		// Null until the first load response succeeds.
		return mOrder;
	}
	
	/**
	 * False until the to-pick fragment exists; otherwise the fragment decides whether every line
	 * has been actioned.
	 */
	public boolean getAllToPickActioned()
	{
		if (mToPickFragment!=null)
		{
			return mToPickFragment.allItemsPicked();
		}
		return false;
	}

	/**
	 * Exposes the to-pick page to fragments and to handleStockImage.
	 */
	public DATransferRequestsSystemToPickFragment getToPickFragment()
	{
		return mToPickFragment;
	}

	
	// Currently selected item etc.
	private DATransferRequestItem mCurrentItem;
	/**
	 * Line chosen by unPickItem and read by doConfirmResetPick(false); it is not cleared
	 * afterwards.
	 */
	private DATransferRequestItem mPickItemToReset;
	private PickingSubstitution mCurrentSubstitute;
	/**
	 * True while the number dialog is open for editing a line quantity rather than picking;
	 * OnNumberPickerComplete reads it and clears it.
	 */
	private boolean mNumberPickerAddEditRemoveMode;
	/**
	 * Web service client built from the launching user; every request in this activity goes
	 * through it.
	 */
	private WebServiceDATransfer mWebService;
	
	/**
	 * User id and installation id shared by every request model built here.
	 */
	private BaseRequestDataModel mBaseRequestDataModel;
	
	
	/**
	 * Returns the user id, or -1 when no user is available.
	 */
	public int getUserID()
	{
		User user =getUser_2();
		if (user!=null)
		{
			return user.UserId;
		}
		return -1;
	}


	/***************** Used to handle activity life cycle events. *****************/

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The base class is set up before the layout, extras and web service are used.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
				
		// The extras must carry "user", "OrderNumber", "forceTakeover" and "pickReceiptFlag"; a
		// missing user makes the request model below fail.
		Bundle extras = getIntent().getExtras();
		
		mUser =  (User) extras.getSerializable("user");
		mOrderNumber = extras.getInt("OrderNumber");
		forceTakeover = extras.getBoolean("forceTakeover");
		mPickingFlag = extras.getString("pickReceiptFlag");
		String installationID = Installation.id(getApplicationContext());

		// Needs mUser, so it comes after the extras are read.
		mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, installationID);
		mWebService = new WebServiceDATransfer(mUser, gson);
		
		// The three pages are built before loadRemoteOrder, so the load response always has
		// fragments to fill.
		mToPickFragment = new DATransferRequestsSystemToPickFragment();
		mPickedFragment = new DATransferRequestsSystemPickedFragment();
		mSummaryFragment = new DATransferRequestsSystemSummaryFragment();
		mMultiBinListManager = new MultiBinListManager();


		
		mSummaryFragment.setUser(mUser);
		// Starts the asynchronous load; the pager and tabs below are set up while the request is
		// outstanding.
		loadRemoteOrder();

		
	    // Initialise pager.
	    mAdapter = new PSPagerAdapter(getSupportFragmentManager());
	    mViewPager = (ViewPager) findViewById(R.id.pager);
	    mViewPager.setAdapter(mAdapter);
	    // A limit of 2 keeps all three pages alive, so the page fragments keep their adapters
	    // while the user moves between tabs.
	    mViewPager.setOffscreenPageLimit(2);
	    mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
	    {
			// Keeps the selected tab in step with swipes, then refreshes the newly shown page.
			@Override
			public void onPageSelected(int position)
			{
				// When swiping between different app sections, select the corresponding tab. 
				getActionBar().setSelectedNavigationItem(position);
				
				switch (position)
				{
					case 0:
						// When the to-pick adapter is not ready there is no break, so control
						// falls into the picked-page refresh and, if that adapter is also missing,
						// the summary refresh.
						if (mToPickFragment!=null && mToPickFragment.getAdapter()!=null)
						{
							mToPickFragment.getAdapter().notifyDataSetChanged();
							break;
						}
					// Page 1 refreshes the picked list, falling into the summary refresh when that
					// adapter does not exist yet.
					case 1:if (mPickedFragment!=null && mPickedFragment.getAdapter()!=null)
						{
							mPickedFragment.getAdapter().notifyDataSetChanged();
							break;
						}
					case 2:if (mSummaryFragment!=null) mSummaryFragment.refreshData();        	
						break;
					default:
						break;
				}

			}
	    });
	    
		

        // Tell the swipebar to on display swipe tabs.
        mActionBar = getActionBar();  	  
        // Tab navigation makes the action bar tabs the visible page selector; the title is hidden
        // to leave room for them.
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mActionBar.setDisplayShowTitleEnabled(false);

        // Selecting a tab moves the pager; together with onPageSelected this keeps both in step
        // whichever one the user touches.
        ActionBar.TabListener tabListener = new ActionBar.TabListener()
        {
			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
			{
			}
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
			{
				mViewPager.setCurrentItem(tab.getPosition());
			}
			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
			{
			}
        };
    	
        // Receipting and picking use the same three pages; only the first two tab titles differ.
        if (isReceipting())
        {
            mActionBar.addTab(mActionBar.newTab()
                    .setText("To Receipt")
                    .setTabListener(tabListener));
            
            mActionBar.addTab(mActionBar.newTab()
                    .setText("Receipted")
                    .setTabListener(tabListener));
            
            mActionBar.addTab(mActionBar.newTab()
                    .setText(R.string.summary)
                    .setTabListener(tabListener));
        }
        else
        {
            mActionBar.addTab(mActionBar.newTab()
                    .setText(R.string.to_pick)
                    .setTabListener(tabListener));
            
            mActionBar.addTab(mActionBar.newTab()
                    .setText(R.string.picked)
                    .setTabListener(tabListener));
            
            mActionBar.addTab(mActionBar.newTab()
                    .setText(R.string.summary)
                    .setTabListener(tabListener));
        }
        

        
       	// Keeps the screen on at dim level for the whole session, because picking can go long
       	// stretches without touch input.
       	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
   	    wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
   	    wl.acquire();
	}
	


	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	

	
	/**
	 * Base menu items are added first, then this screen's own entries.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		
		menu.add(0, MENU_ID_RESET_ALL_LINES, 0, "Reset All Lines");
		menu.add(0, MENU_ID_SEND_ORDER_BACK_TO_OFFICE, 0, "Send Order Back To Office");
		
		// Add stuff for transfer orders.
		if (!isReceipting())
		{
			menu.add(0, MENU_ID_EDIT_QUANTITY, 0, "Edit Quantity");
			menu.add(0, MENU_ID_REMOVE_LINE, 0, "Remove Line");
			menu.add(0, MENU_ID_ADD_LINE, 0, "Add Line");
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Items with ids not handled here go to the base class; handled ones return true.
		int id = item.getItemId();

		switch (id)
		{
			case MENU_ID_RESET_ALL_LINES:
			{
				resetAllLines();
				break;
			}
			case MENU_ID_SEND_ORDER_BACK_TO_OFFICE:
			{
				sendIncompleteOrderBackToOffice();
				break;
			}
			case MENU_ID_EDIT_QUANTITY:
			{
				editLineQuantity();
				break;
			}
			case MENU_ID_REMOVE_LINE:
			{
				removeLine();
				break;
			}
			case MENU_ID_ADD_LINE:
			{
				addLine();
				break;
			}
			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
		
		return true;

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
	public WebServiceDATransfer getWebService()
	{
		return mWebService;
	}
	
	/**
	 * Opens quantity entry for the expanded line in edit mode; nothing happens when no line is
	 * expanded.
	 */
	private void editLineQuantity()
	{
		if (mToPickFragment.getExpandedItem()==null)
		{
			return;
		}
		// Set before the dialog opens, so showNumberPickerDialog picks the keypad and the result
		// goes to sendEditLineQuantityRequest.
		mNumberPickerAddEditRemoveMode = true;
		// A 0 to 999999 range lets the new ordered quantity be raised well past the current one.
		showNumberPickerDialog(0, 999999);
	}
	
	/**
	 * Asks to remove the expanded line, only when it has nothing picked.
	 */
	private void removeLine()
	{
		DATransferRequestItem expandedItem = mToPickFragment.getExpandedItem();
		
		// Only allow the user to remove the line if it is empty (e.g. not picked yet).
		if (expandedItem==null)
		{
			return;
		}
		
		// For example a line with 2 picked is refused here until it is un-picked.
		if (expandedItem.getPickedQty()>0)
		{
			CommonUtils.displayErrorMsg("Please un-pick the DA transfer line before removing it.");
			return;
		}

		// The removal itself is sent from doConfirmRemoveDATransferRequestLine.
		ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_REMOVE_DA_TRANSFER_LINE, "Are you sure you want to remove this DA Transfer line?").show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Reuses the substitute picker screen to choose an item and quantity for a new line; the
	 * result is handled in onActivityResult under ADD_ITEM_ACTIVITY.
	 */
	private void addLine()
	{
		// Show the add substitute item dialog.
		Intent intent = new Intent(this, SubstituteActivity.class);  
		intent.putExtra("baseRequestDataModel", mBaseRequestDataModel);
		startActivityForResult(intent, ADD_ITEM_ACTIVITY);

	}
	
	/**
	 * Sends removal of the expanded line; -1 and an empty stock code fill the quantity and
	 * stock-code slots that removal does not use.
	 */
	@Override
	public void doConfirmRemoveDATransferRequestLine()
	{
		DATransferRequestItem expandedItem = mToPickFragment.getExpandedItem();
		
		// Action code 2 removes the line.
		DATransferAddEditRemoveRequestDataModel requestDataModel = new DATransferAddEditRemoveRequestDataModel(mBaseRequestDataModel, 2, mOrderNumber, expandedItem.BackEndId, -1, "");
		// On success the order is reloaded, which rebuilds the page lists instead of removing the
		// line locally.
		mWebService.RequestDATransferRemoveLine(requestDataModel, new RemoveLineResponseListener(expandedItem));
	}

	/**
	 * Only the add-line result is handled; other request codes and cancelled results do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Check which request we're responding to.
		switch (requestCode)
		{
			case ADD_ITEM_ACTIVITY :
			{
				// Make sure the request was successful.
				if (resultCode == RESULT_OK)
				{
					// Defaults to 0 when the extra is missing.
					double quantity = data.getDoubleExtra("substituteQty", 0);
					Item item = (Item) data.getSerializableExtra("substituteItem");

					// Action code 3 adds a line.
					DATransferAddEditRemoveRequestDataModel requestDataModel = new DATransferAddEditRemoveRequestDataModel(mBaseRequestDataModel, 3, mOrderNumber, -1, quantity, item.getStockCode());
					// -1 takes the line id slot because the new line has no back-end id yet;
					// success reloads the whole order.
					mWebService.RequestDATransferAddLine(requestDataModel, new AddLineResponseListener());
				}
				return;
			}
		}
	}


	// ==============================================================================================================================================
	// Response listeners for handling picking related scenarios.
	// ==============================================================================================================================================
	
	public class LoadOrderResponseListener implements NetworkComm.TaskResponseListener
	{
		/**
		 * Handles the order load response; any failure closes the screen, because there is no
		 * order to work on.
		 */
		public LoadOrderResponseListener()
		{
		}

		@Override
		public void onTaskResponse(int responseCode, String response, Object state)
		{
			// Dismissed before parsing, so it never stays up after a failure.
			mProgressDialog.dismiss();
			
			DATransferRequestDetailResponseDataModel responseDataModel = null;

			// Convert the JSON response into a response data model. If unsuccessful
			// then display an error message.
			try
			{
				responseDataModel = gson.fromJson(response, DATransferRequestDetailResponseDataModel.class);
			}
			catch (Exception ex)
			{
				// Unparseable JSON, a null model and a non-success status each alert and then
				// finish the activity through doConfirmPausePicking.
				showAlert("Error: " + ex.getMessage());
				doConfirmPausePicking();
				return;
			}

			// Check the response model is okay. If not, display an error
			// message.
			if (responseDataModel == null)
			{
				showAlert("Error: Null response received from web service.");
				doConfirmPausePicking();
				return;
			}

			// Verify the response status was "OK".
			if (responseDataModel.Status != OrderResponseStatusEnum.SUCCESS)
			{
				showAlert("Error: " + responseDataModel.StatusMessage);
				doConfirmPausePicking();
				return;
			}

			// The multibin list is loaded before the managers are created, because the multibin
			// managers read from it.
			getMultiBinListManager().initialiseList(responseDataModel.MultiBinList);
			// Managers are rebuilt on every load, including reloads after add or remove, so their
			// state always matches the latest response.
			if (ConfigSettingsManager.getInstance().getEnableMultibin())
			{
				mBatchCodeManager = new BatchCodeManagerMultibin(getMultiBinListManager());
				mSerialNumberManager = new SerialNumberManagerMultibin(getMultiBinListManager());
			}
			else
			{
				mBatchCodeManager = new BatchCodeManagerSinglebin(responseDataModel);
				mSerialNumberManager = new SerialNumberManagerSinglebin(responseDataModel);
			}
			
			// Replaces the order header; the fragments get the new instance below.
			mOrder = responseDataModel.DATransferRequest;
			
			if (mToPickFragment!=null)
			{
				mToPickFragment.setOrder(mOrder);
                // Lines still to pick or receive, chosen by mode; the adapter is cleared and
                // refilled so a reload never leaves stale lines behind.
                SortedArrayList<DATransferRequestItem> toPickItems = mOrder.getToPickItems(isReceipting());
                if (mToPickFragment.getAdapter()!=null)
                {
                	mToPickFragment.getAdapter().clear();
                	if (toPickItems.size() > 0)
                	{
                		mToPickFragment.getAdapter().addAll(toPickItems);
                		// The first line is expanded, so scans and manual picks have a target
                		// straight away.
                		mToPickFragment.getAdapter().setExpanded(0, true);
                	}
                	mToPickFragment.getAdapter().notifyDataSetChanged();
                }
			}
			
			if (mPickedFragment!=null)
			{
				mPickedFragment.setOrder(mOrder);
			}
	
			if (mSummaryFragment!=null)
			{
				mSummaryFragment.setOrder(mOrder);
			}

			// Tells the pager the page contents changed after the order was swapped in.
			mAdapter.notifyDataSetChanged();

			// Check whether we have any items to pick.
			if (mToPickFragment!=null)
			{
				// With nothing left to pick, the summary page (index 2) is shown instead of an
				// empty list.
				if ((mToPickFragment.getAdapter()!=null) && (mToPickFragment.getAdapter().getItems().size()==0))
				{
					mViewPager.setCurrentItem(2);
				}
			}
		}

	}


	/**
	 * Asks to send the order back unfinished; with multibin enabled every line must be un-picked
	 * first.
	 */
	protected void sendIncompleteOrderBackToOffice()
	{
		if (ConfigSettingsManager.getInstance().getEnableMultibin())
		{
			SortedArrayList<DATransferRequestItem> transferRequestItems = mOrder.getItems();
			if (transferRequestItems!=null)
			{
				for (DATransferRequestItem item : transferRequestItems)
				{
					// For example, a single line with 0.5 picked blocks the send-back until all
					// picks are reset.
					if (item.getPickedQty()>0)
					{
						CommonUtils.getInstance().showAlert(this, "You must reset all picks before the order can be sent back.");
						return;
					}
				}
			}
		}

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("Really send order back?");
		b.setMessage("Are you sure you want to send this order back to the office?");
		b.setNegativeButton(android.R.string.no, null);
		b.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The reason prompt and the request are handled by the base class;
				// doConfirmSendBackToOffice below sends a request with the entered text.
				doSendBackToOfficeWithReason();
			}
		});
		AlertDialog dlg = b.create();
		dlg.show();
	}
	
	
	//==============================================================================================================================================
	//	Handles barcode scans.
	//==============================================================================================================================================
	
	@Override
	protected boolean doScannedData(char[] data)
	{
		// Returns true when the scan was consumed here and false when it was not; scans arriving
		// before the pager exists are not consumed.
		if (mViewPager==null)
		{
			return false;
		}
		
		// Scans from the scanner can only be processed on the first tab (ToPickFragment) in the Picking Screen.
		if (mViewPager.getCurrentItem() != 0)
		{
			// Scans on the picked or summary pages are left unconsumed.
			return false;
		}
		
		// Open batch or serial dialogs take the scan first and it never becomes a pick here; the
		// scan counts as consumed even when no code could be read.
		if (isBatchDialogShowing() == true)
		{
			String dataString;
			// With 2D barcodes the batch code comes out of the GS1 data; otherwise the whole scan
			// minus line feeds is the batch code.
			if (ConfigSettingsManager.getInstance().getBarcode2DEnabled())
			{
				BarcodeGS1Formatter formatter = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
				formatter.setBarcode(new String(data));
				dataString = formatter.getBatchCode();
			}
			else
			{
				dataString = CommonUtils.stripLineFeeds(new String(data));
			}	
			
			if (dataString != null)
			{
				mBatchTrackerFragment.setBatchNumber(dataString);
			}
			return true;
		}
		
		if (isSerialDialogShowing())
		{
			String dataString;
			// Same split for serial numbers: a GS1 serial field, or the raw scan without line
			// feeds.
			if (ConfigSettingsManager.getInstance().getBarcode2DEnabled())
			{
				BarcodeGS1Formatter formatter = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
				formatter.setBarcode(new String(data));
				dataString = formatter.getSerialNo();
			}
			else
			{
				dataString = CommonUtils.stripLineFeeds(new String(data));
			}

			if (dataString != null)
			{
				mSerialTrackerFragment.setSerialNumber(dataString);
			}				
			return true;
		}	
		
		// While a confirmation dialog is up, the scan is refused with an attention sound rather
		// than starting another pick.
		if ((confirmFragment != null) && (confirmFragment.getDialog() != null) && (confirmFragment.getDialog().isShowing()))
		{
			CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.ATTENTION);
			return false;
		}

		// Without a to-pick adapter the scan is swallowed silently.
		if ((mToPickFragment==null) || (mToPickFragment.getAdapter()==null))
		{
			return true;
		}
		
		DATransferRequestItem foundItem = null;

		// If 2D barcode reader support is enabled, get the product information from the barcode.
		if (ConfigSettingsManager.getInstance().getBarcode2DEnabled())
		{
			// The product part of a GS1 barcode is matched against the to-pick lines; a barcode
			// without product info leaves foundItem null and gives the error sound below.
			BarcodeGS1Formatter formatter = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
			formatter.setBarcode(new String(data));
			String product = formatter.getProductInfoFromBarcode();
			
			if (product != null)
			{
				foundItem = mToPickFragment.getAdapter().findItemByBarcode(product.toCharArray());
			}
		}
		
		// Otherwise, get the expanded pick item if batch codes are auto-generated per roll.
		else if (ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled())
		{			
			// In per-roll batch mode the scan is taken as a batch code for the expanded line, not
			// as a product barcode.
			foundItem = mToPickFragment.getAdapter().getExpanded();	
			
			if (foundItem == null)
			{				
				CommonUtils.getInstance().playSound(	this.getApplicationContext(),
														SoundEnum.PICK_ERROR);
				return false;
			}
			else if (foundItem.getStockItem().isBatchTracked())
			{
				// The raw scan, line feeds included, must equal an available batch number exactly,
				// case included.
				SortedArrayList<StockBatchNumber> batchList = mBatchCodeManager.getAvailableStockBatchNumbers(foundItem);
				
				String batchNumber = new String(data);
				
				for (StockBatchNumber batch : batchList)
				{
					if (batchNumber.equals(batch.BatchNumber))
					{	
						foundItem.setSelectedBatchNumber(batch.BatchNumber);
						
						mToPickFragment.getAdapter().showBinLocation();
						
						// Picks the smaller of the batch stock and the line's remaining quantity:
						// for example a batch holding 7 against 4 still to pick picks 4.
						tryScanPickItem(foundItem, Math.min(batch.Quantity, foundItem.getToPickQty()));
						return true;
					}
				}
				// Reached only when no available batch matched the scan.
				CommonUtils.getInstance().playSound(	this.getApplicationContext(),
						SoundEnum.PICK_ERROR);

			}
		}
		
		// Otherwise, just get the item.
		else
		{
			// Plain barcode lookup among the to-pick lines.
			foundItem = mToPickFragment.getAdapter().findItemByBarcode(data);
		}
		
		// A non-batch-tracked line from per-roll mode also arrives here, with the quantity read
		// from the barcode.
		if (foundItem != null)
		{
			// try to pick something
			tryScanPickItem(foundItem, foundItem.getStockItem().getQuantityToPickFromBarcode(new String(data)));
		}
		else
		{
			// scan in unknown...do error sound
			CommonUtils.getInstance().playSound(this.getApplicationContext(), SoundEnum.PICK_ERROR);
		}
		

		// Every path that reaches this point counts the scan as consumed, including unknown
		// barcodes.
		return true;
	}
	
	
	//==============================================================================================================================================
	//	Ensures the order remains dedicated to the user and finalises the order when picking has completed.
	//==============================================================================================================================================
	
	private void loadRemoteOrder()
	{
		// Skipped while another request's progress dialog is showing, so a reload cannot overlap a
		// pick or submit.
		if (mProgressDialog!= null && mProgressDialog.isShowing())
		{
			return; 
		}
		
		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Loading order ...", true);
		

		// Requests the order for this handset's configured location.
		OrderRequestDataModel requestDataModel = new OrderRequestDataModel(	mBaseRequestDataModel,
																			mOrderNumber,
																			ApplicationSettings.Instance().getLocationId(this),
																			null);
		
		// forceTakeover asks the override endpoint, which can take the order over even when it is
		// already in progress elsewhere; both endpoints reply to the same listener.
		if (forceTakeover)
		{
			mWebService.RequestDATransferRequestForPickingOverride(requestDataModel, new LoadOrderResponseListener());
		}
		else
		{
			mWebService.RequestDATransferRequestForPicking(requestDataModel, new LoadOrderResponseListener());
		}
	}
	
	/**
	 * Marks the line out of stock for its remaining quantity, sent straight away without the bin,
	 * batch, over-pick or stock checks that doPick applies.
	 */
	protected void donePickItem(DATransferRequestItem item)
	{
		double currentQuantity = item.getToPickQty();

		// The pick type tells PickResponseListener to call outOfStockPick and to skip the multibin
		// update.
		BasePickRequestDataModel.PickingType type = PickingType.OUT_OF_STOCK;

		moStockPickHelper = new StockPickHelper();
		
		// Create request data model.
		moStockPickHelper.moRequest =	new DATransferRequestPickRequestDataModel(	mBaseRequestDataModel,
																		mOrder.getBackEndId(),
																		item.getTransferLineId(),
																		currentQuantity,
																		type,
																		item.getStockCode(),
																		item.getSelectedBatchNumber(),
																		null,
																		currentQuantity,
																		null);
		
		moStockPickHelper.moRequest.BatchNumber = item.getSelectedBatchNumber();
		moStockPickHelper.moRequest.BatchQuantity = currentQuantity;
		// The final true marks the line done once the server accepts; no bin info is sent.
		moStockPickHelper.moListener = new PickResponseListener(type, mOrder.getBackEndId(), item, null, currentQuantity, true);
		// Sent directly, not through CheckStockMinimumAndDoPick, so no minimum stock warning is
		// shown.
		moStockPickHelper.doPick();


	}

	/**
	 * Picks everything left on a line in one step.
	 */
	protected void fastPickItem(DATransferRequestItem item)
	{

		// Only this quantity comes from item; doPick applies it to the expanded line.
		double toPick = item.getTotalAmountToPickQty();
		
		doPreviewManualPick(toPick);

	}
	
	/**
	 * Sends the order back with the user's reason text, unless another request's progress dialog
	 * is still showing.
	 */
	@Override
	public void doConfirmSendBackToOffice(String userText)
	{
		if (mProgressDialog!= null && mProgressDialog.isShowing())
		{
			return; 
		}

		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Sending order back to office ...", true);
		// The reply goes to SendOrderBackRequestResponseListener, which closes the screen on
		// success.
		mWebService.RequestSendDATransferRequestBackToOffice(mOrderNumber, userText, new SendOrderBackRequestResponseListener());
	}	

	/**
	 * Asks before leaving; the actual exit is doConfirmPausePicking.
	 */
	protected void stopPicking()
	{

		ConfirmDialogFragment confirmFragment = ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_PAUSE_PICKING, "Are you sure you want to stop picking this order?");
		confirmFragment.show(getSupportFragmentManager(), "dialog");
	}


    
    @Override
	protected void doConfirmPausePicking()
	{   		
    	// Releases the wake lock from onCreate before finishing; load failures, submit and
    	// send-back all exit through here as well.
    	if (wl != null)
    		wl.release();
		
		finish();
	}

    /**
     * Brings a scanned line into view and expanded, then picks it, first asking for confirmation
     * when less than one unit remains.
     */
    protected void tryScanPickItem(DATransferRequestItem item, double quantity)
    {
		// The line is found in the to-pick adapter; -1 means it is not listed there, and the pick
		// still goes on for whatever line is expanded.
		int index = mToPickFragment.getAdapter().getPosition(item);
		
		if (index != -1)
		{
			// Expanding the scanned line matters because doPick works on the expanded line, not on
			// item.
			mToPickFragment.getAdapter().setExpanded(index, false);
			mToPickFragment.getAdapter().notifyDataSetChanged();
			mToPickFragment.getListView().smoothScrollToPosition(index);
		}
    	
		double toPick = item.getTotalAmountToPickQty();

		// Fractional remainders need confirmation: with 0.5 left the prompt asks to confirm only
		// 0.5 was picked, formatted with the app's decimal format.
		if (toPick < 1)
		{			
			String title = "This item is not a whole product.  Please confirm you have only picked " + as.getDecimalFormat().format(toPick) + ".";
			confirmFragment = ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_PICK_NOT_WHOLE_QUANTITY, title);
			confirmFragment.show(getSupportFragmentManager(), "dialog");
		}
		else
		{
			// Whole remainders go straight to the scan pick with the quantity read from the
			// barcode.
			doPreviewScanPick(item, quantity);
		}
	}
    
    /**
     * Picks the expanded line by hand after asking how many.
     */
    protected void manualPickItem(DATransferRequestItem item)
    {
        // Show the number picker dialog to obtain the quantity to pick (unless the item needs serial numbers).
		if (item.getStockItem().isSerialTrackOut())
		{
			// Serial-tracked lines pick one unit at a time, and the serial dialog that doPick
			// opens collects the number.
			doManualPick(1);
		}
		else
		{
			// The picker runs from 0 to the remaining amount; the choice comes back through
			// OnNumberPickerComplete.
			showNumberPickerDialog(0.0d, item.getRemainingAmountToPick());
		}
    }

	/**
	 * Un-picks every line; with multibin the user must first confirm they are returning stock to
	 * its bins.
	 */
	public void resetAllLines()
	{		
		// The reset-all confirmation with multibin enabled; without multibin the reset runs at
		// once.
		if (ConfigSettingsManager.getInstance().getEnableMultibin())
		{
			ConfirmDialogFragment confirmResetPickFragment = ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_RESET_ALL_PICKS, "You must return the items to their original bin(s)");
			confirmResetPickFragment.show(getSupportFragmentManager(), "dialog");
		}
		else
		{
			doConfirmResetPick(true);
		}
	}
	
    /**
     * Un-picks one line, confirming first when multibin is enabled.
     */
    public void unPickItem(DATransferRequestItem item)
    {
    	// Stored so the confirmation path can find the line later.
    	mPickItemToReset = item;

        if (ConfigSettingsManager.getInstance().getEnableMultibin())
        {
            ConfirmDialogFragment confirmResetPickFragment = ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_RESET_PICK, "You must return the items to their original bin(s)");
            confirmResetPickFragment.show(getSupportFragmentManager(), "dialog");
        }
		else
		{
			doConfirmResetPick(false);
		}
    }

	/**
	 * Resets either every line that has anything picked or the single line chosen by unPickItem.
	 */
	@Override
	protected void doConfirmResetPick(boolean resetAll)
	{
		if (resetAll)
		{
			for (DATransferRequestItem datItem : mOrder.getItems())
			{
				// With multibin the picked amount comes from the multibin list for this order and
				// stock code; otherwise from the line itself.
				double pickQty = ConfigSettingsManager.getInstance().getEnableMultibin()?
						getMultiBinListManager().getPickedQuantityForOrder(datItem.getStockCode(), MultibinOrderTypeEnum.TRANSFER_ORDER, mOrder.getBackEndId())
						:
						datItem.getPickedQty();

				// The larger of the two counts decides, so a line is reset when either source
				// shows a pick: for example 0 in the multibin list but 2 on the line still resets.
				pickQty = Math.max(pickQty, datItem.getPickedQty());

				if (pickQty > 0)
				{
					resetItemInternal(datItem);
				}
			}
		}
		else
		{
			// Does nothing if unPickItem was never called.
			if (mPickItemToReset != null)
			{
				resetItemInternal(mPickItemToReset);
			}
		}
	}

	/**
	 * Internal function to actually reset an item, either called from unPick or all picks being reset.
	 */
	private void resetItemInternal(DATransferRequestItem itemToReset)
	{
		// Batch, serial and multibin bookkeeping is undone before the line's own counts, while the
		// line still holds the values they need.
		getBatchManager().resetItem(itemToReset);
		mSerialNumberManager.resetItem(itemToReset);
		if (ConfigSettingsManager.getInstance().getEnableMultibin())
		{
			getMultiBinListManager().resetItem(itemToReset.getStockCode(), MultibinOrderTypeEnum.TRANSFER_ORDER, mOrder.getBackEndId(), itemToReset.getStockItem());
		}
		// Clears the line's picked state.
		itemToReset.resetItem();

		// The picked page is refreshed and the line is placed back in the to-pick list, which then
		// expands its first row.
		mPickedFragment.updateAdapter();
		mToPickFragment.removeItem(itemToReset);
		mToPickFragment.getAdapter().setExpanded(0, false);

		// The completion sound confirms the local reset; server failure is only reported later,
		// when ResetItemResponseListener reloads the order.
		CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);

		//Get the bins.  If there is no multibin, it will return null, hence no complications in that situation with checking null.
		PutawayStockLocBinInfo multiBin = getMultiBinPickInfo(mOrder, itemToReset, 1, null);

		//Set SelectedMultiBin to null so that all bins are listed again
		//rather than just the one selected.
		itemToReset.mSelectedMultiBin = null;


		// The reset request carries a quantity of 0 and the bin info taken before the selected bin
		// was cleared, so the server knows which bin to return stock to.
		PickRequestDataModel requestDataModel = new PickRequestDataModel(mBaseRequestDataModel, itemToReset.getTransferLineId(), 0, null, null,	0.0, multiBin, "");
		requestDataModel.OrderId = mOrder.getBackEndId();
		// The local reset above has already happened; on failure the listener reloads the order to
		// match the server.
		mWebService.RequestDATransferRequestResetPickItem(requestDataModel, new ResetItemResponseListener());
	}
	
	
	/********************** Used to handle confirmation dialogs. **********************/


	@Override
	public void doConfirmPickNotWholeQuantityPositiveClick(String barcode)
	{
		// Applies the confirmed fractional pick to the expanded line, but only if the barcode
		// belongs to that line.
		DATransferRequestItem foundItem = mToPickFragment.getAdapter().getExpanded();
		
		if (foundItem!= null)
		{
			// check if scan is from current item
			if (foundItem.getStockItem().isBarcode(barcode))
			{
				// doScanPickItem lowers the barcode quantity to the fractional remainder.
				doPreviewScanPick(foundItem, foundItem.getStockItem().getQuantityToPickFromBarcode(barcode));
			}
		}
	}

	@Override
	public void doConfirmInactivePositiveClick(String barcode)
	{
		// Same check as above, for a line whose item is inactive.
		DATransferRequestItem foundItem = mToPickFragment.getAdapter().getExpanded();
		
		if (foundItem!= null)
		{
			// check if scan is from current item
			if (foundItem.getStockItem().isBarcode(barcode))
			{
				// The line is flagged before the pick, so an inactive item can be picked.
				foundItem.setWillPickInActive();
				doPreviewScanPick(foundItem, foundItem.getStockItem().getQuantityToPickFromBarcode(barcode));
			}
		}
	}


	// ==============================================================================================================================================
	// Handles manual picking of items.
	// ==============================================================================================================================================
	
	public void doPreviewManualPick(double quantity)
	{    	
		// Manual picks go straight to doManualPick; this step adds nothing else.
		doManualPick(quantity);    	
	}
	
	/**
	 * True when any batch in the list has batchCode as its number, ignoring case; an empty list
	 * gives false.
	 */
	public static boolean containsBatchCode(final String batchCode, final ArrayList<StockBatchNumber> listToSearch)
	{
	  for (StockBatchNumber currentBatch : listToSearch)
	  {
	    if (currentBatch.BatchNumber.equalsIgnoreCase(batchCode))
	    {
	      return true;
	    }
	  }
	  return false;
	}
	
	// ==============================================================================================================================================
	// Handles preview scanning of items.
	// ==============================================================================================================================================
	
	public void doPreviewScanPick(final DATransferRequestItem item, final double quantity)
	{
	    // Scan picks go straight to doScanPickItem.
	    doScanPickItem(item, quantity);
	}
	
	// ==============================================================================================================================================
	// Handles manual picking of items.
	// ==============================================================================================================================================
	
	public void doManualPick(double quantity)
	{
		// The manual pick type makes PickResponseListener call manualPick on success.
		doPick(PickingType.MANUAL, quantity);
	}
	
	// ==============================================================================================================================================
	// Handles scanning of items.
	// ==============================================================================================================================================
	
	protected void doScanPickItem(DATransferRequestItem item, double quantity)
	{

		// Remaining quantity for the line.
		double toPick = item.getTotalAmountToPickQty();

		double pickAmount = quantity;
		// A fractional remainder replaces the scanned quantity: with 0.25 left and a barcode worth
		// 1, 0.25 is picked.
		if (toPick < 1)
		{
			pickAmount = toPick;
		}
    	// The remainder goes through doPick with the scan type.
    	doPick(PickingType.SCAN, pickAmount);
	}
	
	// ==============================================================================================================================================
	// Unified picking method used by manual and scan picking routines.
	// ==============================================================================================================================================
	
	public void doPick(PickingType type, double quantity)
	{
		
		// Read once so every check below uses the same multibin mode.
		final boolean enableMultibin = ConfigSettingsManager.getInstance().getEnableMultibin();
		
		// The pick always targets the expanded line, whichever caller started it.
		DATransferRequestItem currentItem = mToPickFragment.getAdapter().getExpanded();
				
		PutawayStockLocBinInfo multiBin = null;
		if (enableMultibin)
		{
			// With multibin every pick needs a bin; none means no selected bin and no stocked bin
			// could be found.
			multiBin = getMultiBinPickInfo(mOrder, currentItem, quantity, null);
			if (multiBin == null)
			{
				showAlert("Error: No bin selected.");
				return;
			}

		// The bin stock check runs only in multibin mode and is skipped for lookup lines.
		if (!currentItem.isLookup())
		{
			boolean stockLevelTooLow = stockLevelForPickIsTooLow(quantity, multiBin);
			if (stockLevelTooLow)
			{
				moStockPickHelper = null;
				return;
			}
		}
        }



		// In single-bin mode a chosen batch must hold enough: for example a batch with 3 refuses a
		// pick of 5.
		if (!enableMultibin && currentItem.HasBatchSelected())
		{
		    currentItem = mToPickFragment.getAdapter().getExpanded();
		    if (currentItem != null)
		    {
			    StockBatchNumber sbn = mBatchCodeManager.getStockBatchNumber(currentItem);
			    if (sbn != null)
			    {
			      if (sbn.Quantity < quantity)
			      {
				CommonUtils.getInstance().playSound(	this.getApplicationContext(),
									SoundEnum.PICK_ERROR);
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setTitle("Error");
				adb.setMessage("You cannot pick from that bin/batch because there is not enough stock.");
				adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int which)
				     {
				     }
				});
				adb.setIcon(android.R.drawable.ic_dialog_alert);
				adb.show();

				// Refused picks leave the pending helper untouched; no new helper has been built
				// yet.
				return;
			      }
			    }
		    }
		}

		// If there is batch information for this item and this stock item uses
		// batches, set the batch information for the StockPickHelper's request
		// to be passed through to the server.

		if (currentItem.getStockItem().isBatchTracked() && (currentItem.getSelectedBatchNumber() == null) && enableMultibin && multiBin!=null)
		{
			// In multibin mode a batch-tracked line with no batch takes the bin's batch code, when
			// it has one, which skips the batch dialog below.
			if(multiBin.Batchcode != null)
				currentItem.setSelectedBatchNumber(multiBin.Batchcode);
		}

		// Check that the quantity doesn't exceed the required quantity. This is
		// via a configuration setting and is disabled by default.
		boolean allowOverPicking = ConfigSettingsManager.getInstance().getDATransferAllowOverPicking();
		
		// We never allow overpicking when in the receipting workflow.
		if (isReceipting())
		{
			// The receipting override means a server setting can never allow over-receiving.
			allowOverPicking = false;
		}
		
		// Serial-tracked items skip this check, since each serial pick is one unit; for example 6
		// against 5 still to pick is refused.
		if (( !allowOverPicking ) && (quantity > currentItem.getToPickQty())&& !currentItem.getItem().isSerialTracked())
		{
			CommonUtils.getInstance().playSound(this.getApplicationContext(), SoundEnum.PICK_ERROR);

			new AlertDialog.Builder(this).setTitle("Error").setMessage("You are attempting to pick more than the required amount of this item.  This is not permitted.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener()	{
						public void onClick(DialogInterface dialog, int which) { }	}).setIcon(android.R.drawable.ic_dialog_alert).show();
			return;
		}

		// From here on the pick is accepted locally; the helper waits in moStockPickHelper until a
		// dialog or CheckStockMinimumAndDoPick sends it.
		moStockPickHelper = new StockPickHelper();

		// Create request data model.
		moStockPickHelper.moRequest =	new DATransferRequestPickRequestDataModel(	mBaseRequestDataModel,
																		mOrder.getBackEndId(),
																		currentItem.getTransferLineId(),
																		quantity,
																		type,
																		currentItem.getStockCode(),
																		currentItem.getSelectedBatchNumber(),
																		null,
																		quantity,
																		multiBin);
		
		// Set again after construction so later dialog steps can change the batch fields.
		moStockPickHelper.moRequest.BatchNumber = currentItem.getSelectedBatchNumber();
		moStockPickHelper.moRequest.BatchQuantity = quantity;
		// The final false leaves the line's done flag off after this pick.
		moStockPickHelper.moListener = new PickResponseListener(type, mOrder.getBackEndId(), currentItem, multiBin, quantity, false);
		
		// Handle batch tracked items.
		if (currentItem.getStockItem().isBatchTracked())
		{
			// If the item doesn't have a selected / scanned batch number,
			// display the batch tracker dialog.
			if (currentItem.getSelectedBatchNumber() == null)
			{
				// BatchTrackingCompleteListener finishes this pick once a batch is chosen, using
				// the helper built above.
				showBatchTrackerDialog(quantity);
			}
			// Otherwise, increase the current pick quantity for that batch.
			else
			{
				// The chosen batch's count is raised before the request is sent.
				currentItem.updateBatchPickCount(currentItem.getSelectedBatchNumber(), quantity);
				
				CheckStockMinimumAndDoPick();
			}
		}

		// Handle serial tracked items.
		else if (currentItem.getStockItem().isSerialTrackOut())
		{
			// The bin code narrows which serial numbers are offered; null when multibin is off.
			String bincode = null;
			if (enableMultibin)
				bincode = multiBin.Bincode;
			
			// SerialTrackingCompleteListener sends the pick once a serial number is entered.
			showSerialTrackerDialog(currentItem.getStockItem(), bincode);
		}
		else
		{
		    // Plain items only go through the stock checks before sending.
		    CheckStockMinimumAndDoPick();
		}
	}
	

	
    /**
     * Picks between the scrolling wheel and the keypad for entering a quantity from min to max.
     */
    void showNumberPickerDialog(double min, double max)
    {
		// -1 means always use the wheel and 0 or below means always the keypad; for example with
		// 50, a max of 20 gets the wheel and a max of 80 the keypad.
		final int pickingWheelMode = ConfigSettingsManager.getInstance().getPickingWheelMode();
		
    	// Check whether the dialog needs to be a number picker dialog OR a number entry dialog.
		boolean allowOverPicking = ConfigSettingsManager.getInstance().getDATransferAllowOverPicking();
		
		// We never allow overpicking when in the receipting workflow.
		if (isReceipting())
		{
			// Over-picking is turned off in receipting here too, so the wheel range is never
			// widened there.
			allowOverPicking = false;
		}
		
		// Edit mode always uses the number entry dialog; otherwise the wheel is only used when over picking isn't
		// allowed and the maximum fits within the configured wheel mode.
    	if 	( 	mNumberPickerAddEditRemoveMode ||
    				allowOverPicking ||
				 	(	(pickingWheelMode != -1)
						&&
						(	(pickingWheelMode <= 0) ||
							((pickingWheelMode > 0) && (max > pickingWheelMode)))))
		{
			showNumberEntryDialog(min, max);
		}
		else
		{
			// The wheel shows decimals only when the expanded line's stock item uses them.
			NumberPickerDialogFragment editNameDialog = NumberPickerDialogFragment.newInstance(DATransferRequestsSystemPickingActivity.this, min, max, mToPickFragment.getAdapter().getExpanded().getStockItem().UseDecimal);
			editNameDialog.show(getSupportFragmentManager(), "numberDialog");
		}
    }
    
    void showNumberEntryDialog(double min, double max)
    {
        // The keypad is opened with min and max plus a third argument of 0; its result comes back
        // through OnNumberKeypadComplete.
        NumberKeypadDialogFragment numberKeypadFragment = NumberKeypadDialogFragment.newInstance(DATransferRequestsSystemPickingActivity.this, min, max, 0);
        numberKeypadFragment.show(getSupportFragmentManager(), "numberDialog");
    }

	// ==============================================================================================================================================
	// Handles order submission.
	// ==============================================================================================================================================

	public void doSubmit()
	{
		// Submission is blocked while any progress dialog is showing.
		if (mProgressDialog!= null && mProgressDialog.isShowing())
		{
			return; 
		}
		
		mProgressDialog = ProgressDialog.show(this, "Please wait...", "Submitting order ...", true);
		// Sends the whole local order model, picks included.
		DATransferRequestDetailRequestDataModel requestDataModel = new DATransferRequestDetailRequestDataModel(mBaseRequestDataModel, mOrder);
		// The reply goes to SubmitResponseListener, which closes the screen on success.
		mWebService.RequestDATransferRequestSubmit(requestDataModel, new SubmitResponseListener());
	}
	
	@Override
	public void OnNumberKeypadComplete(double quantity) 
	{
		// Keypad and wheel results share one handler, so edit mode works with either dialog.
		OnNumberPickerComplete(quantity);
	}

	@Override
	/**
	 * Callback method to be invoked when the number picker has completed.
	 * quantity could be either quantity to pick or quantity to edit, depending on which mode we are currently in.
	 */
	public void OnNumberPickerComplete(double quantity)
	{

		// The same dialog result means a pick quantity or a new ordered quantity, depending on the
		// mode flag.
		if (!mNumberPickerAddEditRemoveMode)
		{
			// Manually pick the number of items selected.
	    	doPreviewManualPick(quantity);
		}
		else
		{
			// Cleared before the request, so the next dialog opens in pick mode even if the edit
			// fails.
			mNumberPickerAddEditRemoveMode = false;
			
			sendEditLineQuantityRequest(quantity);
		}
	}

	private void sendEditLineQuantityRequest(double quantity)
	{
		// Uses whichever line is expanded when the edit is confirmed.
		DATransferRequestItem expandedItem = mToPickFragment.getExpandedItem();
		
		// Make sure the edit quantity is not set below the quantity already picked.
		if (quantity<expandedItem.getAmountToPackQty())
		{
			// For example, with 3 already counted on the line, a new quantity of 2 is refused.
			CommonUtils.displayErrorMsg("You cannot set the quantity to less that the quantity already picked.  Un-pick the line before editing the quantity.");
			return;
		}
		
		// Action code 1 edits the line quantity.
		DATransferAddEditRemoveRequestDataModel requestDataModel = new DATransferAddEditRemoveRequestDataModel(mBaseRequestDataModel, 1, mOrderNumber, expandedItem.BackEndId, quantity, "");
		// The listener updates the line locally on success rather than reloading the order.
		mWebService.RequestDATransferEditQuantity(requestDataModel, new EditLineResponseListener(expandedItem, quantity));
	}
	

	/**
	 * Puts a downloaded stock image onto every to-pick line with the same stock code, ignoring
	 * case.
	 */
	@Override
	public void handleStockImage(StockImageResponseDataModel response)
	{
		ArrayList<DATransferRequestItem> items = getToPickFragment().getAdapter().getItems();
		
		for (DATransferRequestItem item : items)
		{	
			if (item != null)
			{
				if (item.getStockCode().equalsIgnoreCase(response.Stockcode))
				{
					// Lines that already have a picture keep it.
					if (item.getStockItem().getPictureBase64() == null)
					{
						item.getStockItem().setPictureBase64(response.Base64Image);
						getToPickFragment().getAdapter().notifyDataSetChanged();
					}
				}
			}			
		}
	}	
		
	/**
	 * Multibin list for this session, which the multibin batch and serial managers also read.
	 */
	public MultiBinListManager getMultiBinListManager()
	{
		return mMultiBinListManager;
	}

	public BatchCodeManagerInterface getBatchManager()
	{
		return mBatchCodeManager;
	}
	
	public SerialNumberManagerInterface getSerialManager()
	{
		return mSerialNumberManager;
	}

	/**
	 * Lists the bins holding the expanded line's stock for the bin-view dialog.
	 */
	@Override
	public ArrayList<PutawayStockLocBinInfo> getBins(boolean batches, boolean serials)
	{
		//we are expecting this to be called only if defintiely batches or serials will be returned.
		DATransferRequestItem currentItem = mToPickFragment.getAdapter().getExpanded();
		ArrayList<PutawayStockLocBinInfo> listBinLocationsForItem = new ArrayList<PutawayStockLocBinInfo>();

		String stockCode = currentItem.getStockCode();
		// When both flags are set, batches win; with neither set, bins without batches or serials
		// are returned.
		if (batches)
		{
			listBinLocationsForItem = ViewBinsDialog.getBinsForStockItemWithBatches(stockCode, getMultiBinListManager().getMultibinList());
		}
		else if (serials)
		{
			listBinLocationsForItem = ViewBinsDialog.getBinsForStockItemWithSerials(stockCode, getMultiBinListManager().getMultibinList());
		}
		else
		{
			listBinLocationsForItem = ViewBinsDialog.getBinsForStockItemWithoutBatchesOrSerials(stockCode, getMultiBinListManager().getMultibinList());
		}
		return listBinLocationsForItem;
	}

	/**
	 * Batch choice from the bin-view dialog does nothing here; batches come from selectBin or the
	 * batch dialog.
	 */
	@Override
	public void selectBatch(PutawayStockLocBinInfo bin)
	{
	}

	/**
	 * Records the bin chosen in the bin-view dialog on the expanded line and brings that line to
	 * the top.
	 */
	@Override
	public void selectBin(PutawayStockLocBinInfo bin)
	{
		DATransferRequestItem currentItem = mToPickFragment.getAdapter().getExpanded();

		//Get the selected bin on the view bins dialog (if One)
		if (bin != null)
		{
			// The bin's batch becomes the line's batch as well, so a later pick can skip the batch
			// dialog.
			currentItem.mSelectedMultiBin = bin;
			currentItem.setSelectedBatchNumber(bin.Batchcode);
		}

		//Move the order to the top
		
		mToPickFragment.getAdapter().sortOrderLines(currentItem, mOrder);
		// Sorting places the line first, so expanding row 0 keeps it as the pick target.
		mToPickFragment.getAdapter().setExpanded(0, false);
		mToPickFragment.getAdapter().notifyDataSetChanged();
		
		mToPickFragment.getListView().smoothScrollToPosition(0);
	}
    
    /**
     * Builds the bin details sent with a multibin pick; returns null when multibin is off or no
     * bin is available.
     */
    private PutawayStockLocBinInfo getMultiBinPickInfo(DATransferRequest orderHeader, DATransferRequestItem orderItem, double quantity, String serialNumber)
	{
    	final boolean enableMultibin = ConfigSettingsManager.getInstance().getEnableMultibin();

    	
    	PutawayStockLocBinInfo binToUse = null;


		// With multibin off this returns null, which callers take as "no bin info".
		if (enableMultibin)
		{
			PutawayStockLocBinInfo selectedBin;

			//Get the selected bin on the view bins dialog (if One)
			if (orderItem.mSelectedMultiBin == null)
			{
				//If this is null, then the item wasn't sorted to the top of the list,
				//because it doesn't have a bin it can get stock from.
				//In this scenario we need to pass the next bin (post sort) to SQL, where
				//we've got more functionality to pick from another bin.
				selectedBin = getMultiBinListManager().getNextStockedBin(orderItem.getStockCode(), null, "");
			}
			else
			{
				// A bin chosen in the bin-view dialog takes precedence over the manager's next
				// stocked bin.
				selectedBin = orderItem.mSelectedMultiBin;
			}


			if (selectedBin != null)
			{
				// A new object, so the quantity and serial set here never change the stored bin.
				binToUse = new PutawayStockLocBinInfo();

				// The batch comes from the line, not from the bin.
				binToUse.Batchcode = orderItem.getSelectedBatchNumber();
				binToUse.Bincode = selectedBin.Bincode;
				binToUse.Location = selectedBin.Location;
				// Built from the double quantity's canonical string form, so 0.1 stays 0.1 rather
				// than its binary expansion.
				binToUse.Quantity = BigDecimal.valueOf(quantity);
				binToUse.OrderType = MultibinOrderTypeEnum.TRANSFER_ORDER;
				binToUse.OrderSeqNo = orderHeader.getBackEndId();
				binToUse.Seqno = selectedBin.Seqno;
				binToUse.Serialno = serialNumber;
				binToUse.Stockcode = selectedBin.Stockcode;
			}
		}

		return binToUse;
	}


	/**
	 * Returns true, after an error sound and alert, when the bin or batch holds less than the
	 * quantity; callers then drop the pending pick.
	 */
	private boolean stockLevelForPickIsTooLow(double quantity, PutawayStockLocBinInfo multiBin)
	{
		BigDecimal quantityInBin = getMultiBinListManager().getBatchOrStockQuantityInBin(multiBin);
		// For example, 2 in the bin against a pick of 3 is refused.
		if (quantityInBin.doubleValue() < quantity)
		{
			CommonUtils.getInstance().playSound(this.getApplicationContext(), SoundEnum.PICK_ERROR);
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle("Error");
			adb.setMessage("You cannot pick from that bin/batch because there is not enough stock.");
			adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			adb.setIcon(android.R.drawable.ic_dialog_alert);
			adb.show();

			return true;
		}
		return false;
	}


	/**
	 * Sums the picked quantities of every line with exactly this stock code, case included, so
	 * split lines of one item count together.
	 */
	public BigDecimal getTotalPickedForStockcode(String Stockcode)
	{
		BigDecimal totalPickedForStockcode = BigDecimal.ZERO;

		for (DATransferRequestItem currentOrderLine: mOrder.TransferRequestItems)
		{
			if (currentOrderLine.getStockCode().equals(Stockcode))
			{
				// new BigDecimal(double) keeps the double's exact binary value, so the total can
				// carry long tails such as for 0.1.
				totalPickedForStockcode = totalPickedForStockcode.add(new BigDecimal(currentOrderLine.getPickedQty()));
			}
		}
		return totalPickedForStockcode;
	}


	/**
	 * Stock still available for the line: the multibin manager's bin quantity, or else the
	 * location quantity minus everything already picked for that stock code.
	 */
	double getCurrentStockLevel(DATransferRequestItem currentItem)
	{
		BigDecimal currentStockLevel;

		if (ConfigSettingsManager.getInstance().getEnableMultibin())
		{
			currentStockLevel = getMultiBinListManager().getStockQuantityInBin(currentItem);
		}
		else
		{
			BigDecimal totalPickedForStockcode = getTotalPickedForStockcode(currentItem.getStockCode());
			// For example a location quantity of 20 with two lines picked 3 and 5 leaves 12.
			currentStockLevel = new BigDecimal(currentItem.ExoLocationQuantity).subtract(totalPickedForStockcode);
		}

		return currentStockLevel.doubleValue();
	}


	/**
	 * Final checks before a pending pick is sent; moStockPickHelper must already hold the request.
	 */
	private void CheckStockMinimumAndDoPick()
	{
		double minimumStockLevel = moStockPickHelper.getOrderLine().MinimumStockQuantity;
		int orderItemID = moStockPickHelper.moRequest.OrderItemId;

		// Negative quantities return stock, so no stock or minimum checks apply.
		if (moStockPickHelper.moRequest.PickQty < 0)
		{
			// If we're moving/returning stock to the pick face, then don't do any checking (won't be pick from bin).
			moStockPickHelper.doPick();
			return;
		}
		double currentStockLevel = getCurrentStockLevel(moStockPickHelper.getOrderLine());


		// Unless picking into negative stock is allowed, a pick above current stock is refused;
		// for example 12 against 10 in stock.
		if (!ConfigSettingsManager.getInstance().getBooleanSetting("PICKING_ALLOW_PICK_INTO_NEGATIVE_QUANTITY"))
		{
			if (moStockPickHelper.moRequest.PickQty > currentStockLevel)
			{
				showAlert("Not enough stock in this bin.");
				// The helper is not cleared here, so the next pick call replaces it.
				return;
			}
		}

		// Perform a check to see if the item has already been picked beyond the minimum
		if (isReceipting() || !ConfigSettingsManager.getInstance().getOrderMinQuantityWarningEnabled() || HaveWarnedAboutStockLevelThisSession(orderItemID))
		{
			moStockPickHelper.doPick();
			return;
		}

		// Warns when the pick would leave less than the minimum: with 10 in stock, a pick of 4 and
		// a minimum of 8, 6 is left; the message says "will fall below", or "is below" when stock
		// starts under the minimum.
		if (currentStockLevel - moStockPickHelper.moRequest.PickQty < minimumStockLevel)
		{
		    // Two decimals at most, with trailing zeros dropped.
		    DecimalFormat df = new DecimalFormat("#.##");
		    String minimumStockLevelString = df.format(minimumStockLevel);

          String currentStockLevelString = df.format(currentStockLevel);
          String warningString = "Warning the stock level for " + moStockPickHelper.getOrderLine().getStockCode() + " of " + currentStockLevelString;
          if (currentStockLevel < minimumStockLevel)
            warningString += " is below ";
          else
            warningString += " will fall below ";
          warningString += " the minimum stock level of " + minimumStockLevelString + ", continue with pick?";

		    AlertDialog.Builder builder = new AlertDialog.Builder(this);

		    builder.setIcon(android.R.drawable.ic_dialog_alert);
		    builder.setMessage(warningString)
		           .setCancelable(true)
		           .setPositiveButton("Yes", new DialogInterface.OnClickListener()
		           	{
			           	public void onClick(DialogInterface dialog, int id)
			           	{
				           	dialog.dismiss();
				           	// Recorded only on Yes, so a declined warning shows again on the next
				           	// pick of that line.
				           	SetHaveWarnedAboutStockLevelThisSession(orderItemID);
				           	moStockPickHelper.doPick();
			           	}
		           	});
		    builder.setNegativeButton("No", new DialogInterface.OnClickListener()
		           	{
			           	public void onClick(DialogInterface dialog, int id)
			           	{
			           		// Declining drops the pending pick.
			           		moStockPickHelper = null;
			           		dialog.cancel();
			           	}
		           	});
		    AlertDialog alert = builder.create();
		    alert.show();
		}
		else
		{
			moStockPickHelper.doPick();
		}
	}


	// Keeps track of whether the warning about the minimum stock level has already been shown for an order line this session.
	boolean HaveWarnedAboutStockLevelThisSession(int orderItemID)
	{
		// Created lazily; ids are boxed, and contains compares them by value.
		if (maStockLevelShownWarnings == null)
			maStockLevelShownWarnings = new ArrayList<Integer>();

		return maStockLevelShownWarnings.contains(orderItemID);
	}
	
	void SetHaveWarnedAboutStockLevelThisSession(int orderItemID)
	{
		if (maStockLevelShownWarnings == null)
			maStockLevelShownWarnings = new ArrayList<Integer>();

		// Marks the line so later picks of it skip the minimum stock warning for the rest of this
		// activity.
		maStockLevelShownWarnings.add(orderItemID);
	}


    // ===========================================================================
	// Serial / Batch-related stuff.
    // ===========================================================================

	/**
	 * Processes an entered serial number.
	 */
	public class SerialTrackingCompleteListener implements OnSerialTrackingCompleteListener
	{

		/**
		 * Completes a pending serial pick; an empty or null serial number leaves it waiting.
		 */
		@Override
		public void OnSerialTrackingComplete(String serialNumber)
		{
			PutawayStockLocBinInfo multiBin = null;
			final boolean enableMultibin = ConfigSettingsManager.getInstance().getEnableMultibin();

			if (enableMultibin)
			{
				// Just use whatever bin code and serial number the manager gives us.
				if ((serialNumber != null)&&(serialNumber.length() > 0))
				{
					if (moStockPickHelper != null)
					{
					    DATransferRequestItem currentItem = moStockPickHelper.getOrderLine();
						// In multibin mode the bin info is rebuilt for one unit carrying this
						// serial, and both the request and the response listener get the same
						// object.
						multiBin = getMultiBinPickInfo(mOrder, currentItem, 1.0d, serialNumber);

						moStockPickHelper.moRequest.MultiBinInfo = multiBin;
						moStockPickHelper.moListener.mBinInfo = multiBin;
					}
				}
			}


			if ((serialNumber != null)&&(serialNumber.length() > 0))
			{
				if (moStockPickHelper != null)
				{
					// The serial number goes on the request and onto the line, so the serial
					// manager can see it once the pick succeeds.
					moStockPickHelper.moRequest.SerialNumber = serialNumber;

					ItemSerialNumber sn = new ItemSerialNumber();
					sn.OrderId = mOrder.getBackEndId();
					sn.StockCode = moStockPickHelper.getOrderLine().getStockCode();
					sn.SerialNumber = serialNumber;
					// Added before the stock checks, so a refused pick below still leaves this
					// serial number on the line.
					moStockPickHelper.moListener.moItem.SerialNumbers.add(sn);

					if (enableMultibin)
					{
						// One serial number is one unit, so the bin must hold at least 1.
						boolean stockLevelTooLow = stockLevelForPickIsTooLow(1.0, multiBin);
						if (stockLevelTooLow)
						{
							moStockPickHelper = null;
							return;
						}
					}

					// Goes through the same minimum stock checks as other picks before sending.
					CheckStockMinimumAndDoPick();
				}
				else
				{
				    // Reached when a serial number arrives with no pick pending, for example after
				    // the helper was already sent or cleared.
				    showAlert("Error: Pick information was null.");
				}
			}	
		}
	}

	
	/**
	 * Processes a removal from the serial tracker.
	 */
	public class SerialTrackingTrmovedListener implements OnSerialTrackingRemovedItemListener
	{

		@Override
		public void OnSerialTrackingRemovedItem(String serialNumber)
		{
		    // Removing a serial number from the dialog only shows a notice; no request is sent.
		    showAlert("Serial tracking removed item");
		}
		
	}
	
	/**
	 * Processes a completed batch tracking statement.
	 */
	public class BatchTrackingCompleteListener implements OnBatchTrackingCompleteListener
	{
	
		/**
		 * Completes a pending batch pick, or just records a batch when quantity is 0.
		 */
		@Override
		public void OnBatchTrackingComplete(String batchNumber, double quantity)
		{
			if ((batchNumber != null)&&(batchNumber.length() > 0))
			{
				// The batch is set on the expanded line first, whether or not a pick is pending.
				DATransferRequestItem currentItem = mToPickFragment.getAdapter().getExpanded();
				currentItem.setSelectedBatchNumber(batchNumber);
				if (ConfigSettingsManager.getInstance().getEnableMultibin())
				{
					// The bin code of the selected bin, or else of the bin the pick was prepared
					// for, is kept and only the batch changes.
					String binCode = (currentItem.mSelectedMultiBin != null) ? currentItem.mSelectedMultiBin.Bincode
							: ((moStockPickHelper != null) && (moStockPickHelper.moListener.mBinInfo != null)) ? moStockPickHelper.moListener.mBinInfo.Bincode : null;
					// The line's bin becomes the manager's bin entry for this stock code, bin code
					// and new batch.
					if (binCode != null)
						currentItem.mSelectedMultiBin = getMultiBinListManager().getBin(currentItem.getStockCode(), binCode, batchNumber);
				}
				
				// A 0 quantity only records the batch and refreshes the list; nothing is sent.
				if (quantity == 0)
				{
					mToPickFragment.getAdapter().notifyDataSetChanged();
				}
				else if (moStockPickHelper != null)
				{
					// The helper's line and the expanded line can be different objects, so both
					// get the batch.
					moStockPickHelper.getOrderLine().setSelectedBatchNumber(batchNumber);
					moStockPickHelper.moRequest.BatchNumber = currentItem.getSelectedBatchNumber();
					moStockPickHelper.moRequest.BatchQuantity = quantity;
					// The batch's pick count rises before the server confirms.
					currentItem.updateBatchPickCount(batchNumber, quantity);
					
					if (ConfigSettingsManager.getInstance().getEnableMultibin())
					{
						// Bin info is rebuilt after the batch change so it carries the new batch
						// and this quantity.
						PutawayStockLocBinInfo multiBin = getMultiBinPickInfo(mOrder, currentItem, quantity, null);
						moStockPickHelper.moRequest.MultiBinInfo = multiBin;
						moStockPickHelper.moListener.mBinInfo = multiBin;

						// Checks stock in the line's selected bin, which can differ from the bin
						// info just built.
						boolean stockLevelTooLow = stockLevelForPickIsTooLow(quantity, currentItem.mSelectedMultiBin);
						if (stockLevelTooLow)
						{
							moStockPickHelper = null;
							return ;
						}
					}
					
					// Sends the pick once the minimum stock checks pass.
					CheckStockMinimumAndDoPick();
				}
			}	
		}

		@Override
		public void OnBatchTrackingCancel()
		{

		}
	}

	/**
	 * Opens the serial dialog for the expanded line with the serial numbers it may choose from.
	 */
	void showSerialTrackerDialog(Item item, String binCode)
	{
		boolean serialTrackingIn = item.isSerialTrackIn();
		boolean serialTrackingInternal = item.isSerialTrackInternal();
		boolean serialTrackingOut = item.isSerialTrackOut();
		
		// Cleared each time a batch or serial dialog opens.
		scanWebServiceFlag = false;
		DATransferRequestItem currentItem = mToPickFragment.getAdapter().getExpanded();
		SortedArrayList<String> availableSerialNumbers;
		
		// Items tracked both in and out list all stocked serial numbers; otherwise only those on
		// the handset, in both cases for the given bin code.
		if (serialTrackingIn && serialTrackingOut)
		{
			availableSerialNumbers = getSerialManager().getAvailableStockSerialNumbers(item.getBackEndId(), binCode);
		}
		else
		{
			availableSerialNumbers = getSerialManager().getAvailableStockSerialNumbersOnHandset(item.getBackEndId(), binCode);
		}


		CommonUtils.getInstance().playSound(this.getApplicationContext(), SoundEnum.PICK_SUCCESS);

		// The dialog is given fresh listener instances each time; they read moStockPickHelper when
		// a serial number is entered.
		mSerialTrackerFragment = SerialTrackingFragment.newInstance(EModuleType.ePicking,
				new SerialTrackingCompleteListener(),
				new SerialTrackingTrmovedListener(),
				serialTrackingIn,
				serialTrackingInternal,
				serialTrackingOut,
				currentItem,
				availableSerialNumbers);

		mSerialTrackerFragment.show(getSupportFragmentManager(), "serialDialog");

	}

	
	/**
	 * Opens the batch dialog for the expanded line, offering its available batches and the
	 * quantity being picked.
	 */
	void showBatchTrackerDialog(double quantity)
	{
		scanWebServiceFlag = false;

		DATransferRequestItem currentItem = mToPickFragment.getAdapter().getExpanded();

		if (currentItem.getStockItem().isBatchTracked())
		{
			// Available batches come from the manager chosen at load time, single-bin or multibin.
			SortedArrayList<StockBatchNumber> availableBatchNumbers = mBatchCodeManager.getAvailableStockBatchNumbers(currentItem);
			mBatchTrackerFragment = BatchTrackingFragment.newInstance(currentItem.getStockCode(),
					new BatchTrackingCompleteListener(), quantity, availableBatchNumbers);	
			mBatchTrackerFragment.show(getSupportFragmentManager(), "batchDialog");
		}
		else
		{
			showAlert("Error: Not a batch tracked item.");
		}
	}

	/**
	 * True only while the serial dialog's window is actually showing.
	 */
	boolean isSerialDialogShowing()
	{
		return ((mSerialTrackerFragment != null) && (mSerialTrackerFragment.getDialog() != null) && (mSerialTrackerFragment.getDialog().isShowing()));	
	}
	
	/**
	 * True only while the batch dialog's window is actually showing.
	 */
	boolean isBatchDialogShowing()
	{
		return ((mBatchTrackerFragment != null) && (mBatchTrackerFragment.getDialog() != null) && (mBatchTrackerFragment.getDialog().isShowing()));	
	}


	/**
	 * Processes a response to a pick request.
	 */
	public class PickResponseListener implements NetworkComm.TaskResponseListener
	{


		
		/**
		 * Back-end order id passed to the multibin manager with the picked item.
		 */
		private int miOrderNumber;
		/**
		 * Decides which pick method is called on the line: manual, scan or out-of-stock.
		 */
		private PickingType meType;
		/**
		 * The line the pick belongs to; serial numbers are added to it before the response
		 * arrives.
		 */
		private DATransferRequestItem moItem;
		private double mdPickQuantity;
		/**
		 * Bin info for the multibin update; the serial and batch listeners may replace it before
		 * sending.
		 */
		private PutawayStockLocBinInfo mBinInfo;
		/**
		 * Copied to the line's done flag on success; true only for out-of-stock picks.
		 */
		private boolean mDone;



		public PickResponseListener(PickingType piType, final int piOrderNumber, final DATransferRequestItem poItem, final PutawayStockLocBinInfo poBinInfo, double pdPickQuantity, boolean pbDone)
		{
			meType = piType;
			miOrderNumber = piOrderNumber;
			moItem = poItem;
			mBinInfo = poBinInfo;
			mdPickQuantity = pdPickQuantity;
			mDone = pbDone;
		}


		/**
		 * Applies an accepted pick locally; nothing on the line changes until the server accepts.
		 */
		@Override
		public void onTaskResponse(final int responseCode, final String response, final Object state)
		{
			// Convert the JSON response into a response data model. If
			// unsuccessful then serve an alert.
			PickResponseDataModel responseDataModel = null;
			try
			{
				// Parse errors are swallowed and handled as a null response below.
				responseDataModel = gson.fromJson(response, PickResponseDataModel.class);
			}
			catch (Exception ex)
			{
			}
			
			// Dismissed whatever the outcome, which lets the next pick through StockPickHelper's
			// guard.
			mProgressDialog.dismiss();
			
			// Covers both unparseable replies and a null body; the user is asked to scan again.
			if (responseDataModel==null)
			{
				showAlert("This scan was NOT accepted, please scan the item again.");
				return;
			}

			// Check whether the item was picked okay or that it was an invalid
			// barcodfe.
			if (responseDataModel.Status.equals(OrderResponseStatusEnum.SUCCESS))
			{
				// Mark the item as picked.
				boolean allowOverPicking = ConfigSettingsManager.getInstance().getDATransferAllowOverPicking();
				
				// We never allow overpicking when in the receipting workflow.			
				if (isReceipting())
				{
					allowOverPicking = false;
				}
				
				
				// The over-picking flag computed above goes to manual and scan picks; out-of-stock
				// picks ignore it.
				if (meType == PickingType.MANUAL)
				{
					moItem.manualPick(mdPickQuantity, allowOverPicking);
				}
				else if (meType == PickingType.SCAN)
				{
					moItem.scanPick(mdPickQuantity, allowOverPicking);
				}
				else if (meType == PickingType.OUT_OF_STOCK)
				{
					moItem.outOfStockPick(mdPickQuantity);
				}

				// Set after the pick counts change.
				moItem.mDone = mDone;
				
				// Out-of-stock picks take nothing from a bin, so the multibin list is left
				// unchanged.
				if (ConfigSettingsManager.getInstance().getEnableMultibin() && meType != PickingType.OUT_OF_STOCK)
				{

						getMultiBinListManager().processPickedItem(mBinInfo, BigDecimal.valueOf(mdPickQuantity), MultibinOrderTypeEnum.TRANSFER_ORDER, miOrderNumber, moItem.getStockItem());

				}
				// Batch and serial managers are updated on every accepted pick, including
				// out-of-stock ones.
				getBatchManager().processPickedItem(moItem, mdPickQuantity);
				
				// Quantity, Serial and Batch tracking are all processed on
                // Picking / Receipting
				getSerialManager().processPickedItem(moItem);
				
								
				// If serial dialog is showing we need to refresh its serial list.
				if (isSerialDialogShowing())
				{
					// With the serial dialog still open for multiple scans, its list is rebuilt so
					// the serial just used is no longer offered.
					String bincode = null;
					DATransferRequestItem currentItem = mToPickFragment.getAdapter().getExpanded();
					// The bin code comes from this pick's bin info, which multibin picks always
					// set.
					if (ConfigSettingsManager.getInstance().getEnableMultibin())
					{
						// Just use whatever bin code the manager gives us.
						bincode = mBinInfo.Bincode;						
					}
					SortedArrayList<String> availableSerialNumbers;
					// Same in-and-out rule as showSerialTrackerDialog, here keyed by stock code.
					if (moItem.getStockItem().isSerialTrackIn() && moItem.getStockItem().isSerialTrackOut())
					{
						availableSerialNumbers = getSerialManager().getAvailableStockSerialNumbers(moItem.getStockCode(), bincode);
					}
					else
					{
						availableSerialNumbers = getSerialManager().getAvailableStockSerialNumbersOnHandset(moItem.getStockCode(), bincode);
					}
					
					// The dialog gets the new list and then finishes handling the serial number it
					// was waiting on.
					mSerialTrackerFragment.updateSerialList(availableSerialNumbers);
					mSerialTrackerFragment.completeProcessingEnteredSerialNumber();
				}

				// Updated locally only; the status string is not sent anywhere here.
				mOrder.setBEStatus("IN PROGRESS");
				
				// If the item is partially picked, simply play a success
				// sound.
				if (moItem.getStatus(isReceipting()) == PickingStatus.NOT_ACTIONED)
				{
					CommonUtils.getInstance().playSound(DATransferRequestsSystemPickingActivity.this.getApplicationContext(), SoundEnum.PICK_SUCCESS);

					// Otherwise, play a completion sound and update the list.
				}
				else
				{		
					// Any status other than not actioned counts as finished for this line, so the
					// to-pick list is rebuilt and the line may leave it.
					CommonUtils.getInstance().playSound(DATransferRequestsSystemPickingActivity.this.getApplicationContext(), SoundEnum.PICK_ALL_DONE);
					
					// Only finished lines need the to-pick list rebuilt.
					mToPickFragment.updateAdapter();
				}
				
				// Update the adapters to refresh the item's data.
				// call the notify function again as when moving to the next expanded it may have new warnings so will need to repaint
				mPickedFragment.updateAdapter();
				// Refreshed again because the next expanded line may show new warnings.
				mToPickFragment.getAdapter().notifyDataSetChanged();
			}
			// Otherwise, display the error message.
			else
			{
				showAlert(responseDataModel.StatusMessage);
			}
		}

	}


	/**
	 * Handles a pick reset reply; success is silent because the reset was already applied locally.
	 */
	public class ResetItemResponseListener implements NetworkComm.TaskResponseListener
	{

		@Override
		public void onTaskResponse(int responseCode, String response, Object state)
		{
			// Decremented on every reply, success or not.
			httpRequestsOpen--;

			PickResponseDataModel responseDataModel = null;
			try
			{
				responseDataModel = gson.fromJson(response, PickResponseDataModel.class);
			}
			catch (Exception ex)
			{
			}

			// On failure the order is reloaded, so the local un-pick is replaced by the server's
			// state.
			if (responseDataModel == null)
			{
				showAlert("The pick reset was not saved.  There does not appear to be a Wi-Fi connection.  Please try again.");
				// The reload shows a progress dialog unless another one is already up.
				loadRemoteOrder();
			}
			else if (responseDataModel.Status != OrderResponseStatusEnum.SUCCESS)
			{
				showAlert(responseDataModel.StatusMessage);
				loadRemoteOrder();
			}
		}
	}
	
	/**
	 * Handles the order submission reply.
	 */
	public class SubmitResponseListener implements NetworkComm.TaskResponseListener
	{
		public SubmitResponseListener()
		{
	
		}
	
		@Override
		public void onTaskResponse(int responseCode, String response, Object state)
		{
			// Dismissed before parsing so it never stays up after a failure.
			mProgressDialog.dismiss();
			// Convert the JSON response into a response data model. If unsuccessful then serve an alert.
			SubmitResponseDataModel responseDataModel = null;
			
			try
			{
				responseDataModel = gson.fromJson(response, SubmitResponseDataModel.class);
			}
			catch (Exception ex)
			{
			}
			
			if (responseDataModel==null)
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
				return;
			}
			
			// Only success closes the screen; errors leave the order open to be resubmitted.
			if (responseDataModel.Status == OrderResponseStatusEnum.SUCCESS)
			{
				CommonUtils.getInstance().playSound(DATransferRequestsSystemPickingActivity.this.getApplicationContext(), SoundEnum.PICK_ALL_DONE);
				
				// Inform the user that the order submitted okay.
				showAlert("Submit Success.");
				
				// Leaves the screen after the success alert, releasing the wake lock.
				doConfirmPausePicking();
			}
			else
			{
				showAlert(responseDataModel.StatusMessage);
			}
		}


	}

	/**
	 * Handles the send-back reply, parsed with the works order response model but read only
	 * through the base status fields.
	 */
	public class SendOrderBackRequestResponseListener implements NetworkComm.TaskResponseListener
	{
		public SendOrderBackRequestResponseListener()
		{
	
		}
	
		@Override
		public void onTaskResponse(int responseCode, String response, Object state)
		{
			// Convert the JSON response into a response data model. If unsuccessful then serve an alert.
			BaseResponseDataModel responseDataModel = null;
			
			try
			{
				// Parse failures leave the model null, which reads as no connection below.
				responseDataModel = gson.fromJson(response, WorksOrderResponseDataModel.class);
			}
			catch (Exception ex)
			{
			}
			
			// Dismissed after parsing but before any alert.
			mProgressDialog.dismiss();
			
			if (responseDataModel!=null)
			{
				// Check the response status (success or fail) and display any error message.
				if (responseDataModel.Status == OrderResponseStatusEnum.SUCCESS)
				{
					// Inform the user that the order was successfully sent back to the office.
					showAlert("Order " + String.valueOf(mOrder.getBackEndId()) + " successfully sent back to office.");
					
					doConfirmPausePicking();
				}
				else
				{
					showAlert(responseDataModel.StatusMessage);
					
					// Finish the activity if an email could not be sent.
					if (responseDataModel.Status == BaseResponseDataModel.OrderResponseStatusEnum.ERROR_SENDING_EMAIL)
					{
						// An email error still closes the screen, since the other error statuses
						// keep the user on the order while this one does not.
						doConfirmPausePicking();
					}
				}
			}
			else
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}
	

	/**
	 * Serves the three page fragments held by the activity instead of creating new ones.
	 */
	public class PSPagerAdapter extends FragmentStatePagerAdapter
	{

		public PSPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		// Required method to implement for the FragmentStatePagerAdapter.
		@Override
		public Fragment getItem(int position)
		{

			// Positions follow the tab order; anything out of range falls back to the to-pick
			// page.
			switch (position)
			{
				case 0 :
				{
					return mToPickFragment;
				}
				case 1:
				{
					return mPickedFragment;
				}
				case 2:
				{
					return mSummaryFragment;
				}
				default:
				{
					return mToPickFragment;
				}
			}
		}

		/**
		 * Removes the fragment outright, without calling the base implementation.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// The fragment's own manager runs the transaction, so it must still be attached when
			// this runs.
			Fragment fragment = (Fragment) object;
			androidx.fragment.app.FragmentTransaction trans = fragment.getFragmentManager().beginTransaction();
			trans.remove(fragment);
			// commit is asynchronous; the removal takes effect on a later frame.
			trans.commit();
		}

		/**
		 * Fixed at three pages, matching the three tabs added in onCreate.
		 */
		@Override
		public int getCount()
		{
			return 3;
		}

	}


    /**
     * Handles the add-line reply.
     */
    public class AddLineResponseListener implements NetworkComm.TaskResponseListener
	{
		@Override
		public void onTaskResponse(int responseCode, String response, Object state)
		{
			// Convert the JSON response into a response data model. If
			// unsuccessful then serve an alert.
			DATransferAddEditRemoveResponseDataModel responseDataModel = null;
			try
			{
				responseDataModel = gson.fromJson(response, DATransferAddEditRemoveResponseDataModel.class);
			}
			catch (Exception ex)
			{
			}
			
			if (responseDataModel != null)
			{
				if (responseDataModel.Status == OrderResponseStatusEnum.SUCCESS)
				{		
		            // Reloading pulls the new line in from the server, since no line object exists
		            // locally yet.
		            loadRemoteOrder();
		            
		            CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_SUCCESS);
				}
				else
				{
					showAlert(responseDataModel.StatusMessage);
				}
			}
			else
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}

	/**
	 * Handles the remove-line reply.
	 */
	public class RemoveLineResponseListener implements NetworkComm.TaskResponseListener
	{
		/**
		 * Kept from construction; the success path reloads the order rather than using it.
		 */
		private DATransferRequestItem mItem;

		public RemoveLineResponseListener(final DATransferRequestItem item)
		{
			mItem = item;
		}

		@Override
		public void onTaskResponse(int responseCode, String response, Object state)
		{
			// Convert the JSON response into a response data model. If
			// unsuccessful then serve an alert.
			DATransferAddEditRemoveResponseDataModel responseDataModel = null;
			try
			{
				responseDataModel = gson.fromJson(response, DATransferAddEditRemoveResponseDataModel.class);
			}
			catch (Exception ex)
			{
			}
			
			if (responseDataModel != null)
			{
				if (responseDataModel.Status == OrderResponseStatusEnum.SUCCESS)
				{					
		            // The reload rebuilds both lists, so the removed line disappears from them.
		            loadRemoteOrder();

					CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_SUCCESS);
				}
				else
				{
					showAlert(responseDataModel.StatusMessage);
				}
			}
			else
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}
	
	/**
	 * Handles the edit-quantity reply.
	 */
	public class EditLineResponseListener implements NetworkComm.TaskResponseListener
	{
		/**
		 * The line and quantity from the request, applied only when the server accepts.
		 */
		private DATransferRequestItem mItem;
		private double mQuantity;
	
		public EditLineResponseListener(final DATransferRequestItem item, double quantity)
		{
			mItem = item;
			mQuantity = quantity;
		}
		
		@Override
		public void onTaskResponse(int responseCode, String response, Object state)
		{
			// Convert the JSON response into a response data model. If
			// unsuccessful then serve an alert.
			DATransferAddEditRemoveResponseDataModel responseDataModel = null;
			try
			{
				responseDataModel = gson.fromJson(response, DATransferAddEditRemoveResponseDataModel.class);
			}
			catch (Exception ex)
			{
			}
			
			if (responseDataModel != null)
			{
				if (responseDataModel.Status == OrderResponseStatusEnum.SUCCESS)
				{	
					// An edit updates the local line directly, with no reload; the quantity to pick
					// follows the new ordered quantity.
					mItem.setOrderedQty(mQuantity);
					// Makes the remaining quantity follow the new ordered quantity.
					mItem.resetTotalAmountToPickQty();
					mToPickFragment.getAdapter().notifyDataSetChanged();
					CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_SUCCESS);

				}
				else
				{
					showAlert(responseDataModel.StatusMessage);
				}
			}
			else
			{
				showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
			}
		}
	}
	
	/**
	 * True only when the launch flag is exactly "receipting"; any other value means transfer
	 * picking.
	 */
	public boolean isReceipting()
	{	
		return (mPickingFlag.equals("receipting"));
				
	}

}
