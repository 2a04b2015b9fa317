package verdant.blueechidna.prototype;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import verdant.blueechidna.prototype.DataModels.Order;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PackingBoxContainer;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.DataModels.StockBatchNumber;
import verdant.blueechidna.prototype.Interfaces.IHandlePrinting;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BatchCutRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OrderRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SalesOrderTransferRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageResponseDataModel;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.SortedArrayList;
import verdant.blueechidna.prototype.Views.BlendedPickCloseContainerDialogFragment;
import verdant.blueechidna.prototype.Views.NumberKeypadDialogFragment;
import verdant.blueechidna.prototype.Views.NumberPickerDialogFragment;

public class PickingSystemPickingActivity extends BasePickingFragmentActivity implements
		SerialTrackingFragment.OnSerialTrackingCompleteListener,
		SerialTrackingFragment.OnSerialTrackingRemovedItemListener,
		BatchTrackingFragment.OnBatchTrackingCompleteListener,
		NumberPickerDialogFragment.OnNumberPickerCompleteListener,
		NumberKeypadDialogFragment.OnNumberKeypadCompleteListener,
		IHandlePrinting,
		ViewBinsDialog.ActivityInterface,
		BlendedPickCloseContainerDialogFragment.BlendedPickCloseContainerCompleteListener,
		ToPickEditOrderedQtyDialogFragment.OnEditOrderQuantityCompleteListener,
		DamagedStockDialog.OnDamagedStockCompleteListener
{
	private int mWorksOrderNumber;

	/**
	 * Holds one pick's parameters. A negative quantity reverses a pick, and the item may be null
	 * in manual mode.
	 */
	abstract class AbstractPickClass {

        protected OrderItem moItem;
        protected double mdQuantityToPick;
        protected String mstrSerialNumber;
        protected String mstrBatchNumber;
        protected PickingSystemPickingActivity moActivity;

        public AbstractPickClass (PickingSystemPickingActivity aoActivity,
                                  double adQuantityToPick,
                                  OrderItem aoItem,
                                  String astrSerialNumber,
                                  String astrBatchNumber )
        {
            moActivity = aoActivity;
            mdQuantityToPick = adQuantityToPick;
            moItem = aoItem;
            mstrSerialNumber = astrSerialNumber;
            mstrBatchNumber = astrBatchNumber;
        }

        public AbstractPickClass(){

        }

        public abstract void doPick();
    }

	private ArrayList<Order> mOrderList;
	private Order mSelectedOrder;
	private boolean mBatchTrackingManualMode;
	private boolean mSerialTrackingManualMode;
	private transient MultiBinListManager mMultiBinListManager;
	private BatchTrackingFragment mBatchTrackerFragment;
	private SerialTrackingFragment mSerialTrackerFragment;
	private PickingSystemToPickFragment mToPickFragment;
	private PickingSystemSummaryFragment mSummaryFragment;
	private BaseRequestDataModel mBaseRequestDataModel;
	private DefaultHttpClient hc;
	private boolean scanFlag;
	private boolean scanWebServiceFlag;
	private ArrayList<PackingBoxContainer> mContainers;

	public ArrayList<Order> getOrderList(){
		return mOrderList;
	}

	public MultiBinListManager getMultibinManager() {
		return mMultiBinListManager;
	}


	void showBatchTrackerDialog(final double quantity) {
		scanWebServiceFlag = false;
		// Batch choices come from the item's selected bin when multibin is on. With no bin
		// selected, the bin code is null, the same as without multibin.
		OrderItem moi = mToPickFragment.getAdapter().getExpanded();

		SortedArrayList<StockBatchNumber> batchNumbers;
		if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
			String binCode = null;
			if (moi.getSelectedMultiBin() != null) {
				binCode = moi.getSelectedMultiBin().Bincode;
			}
			batchNumbers = getOrderHeader().getAvailableStockBatchNumbers(moi.getItem().getBackEndId(), binCode);
		} else {
			batchNumbers = getOrderHeader().getAvailableStockBatchNumbers(moi.getItem().getBackEndId(), null);
		}

		mBatchTrackerFragment = BatchTrackingFragment.newInstance(moi.getItem()
				.getStockCode(), this, quantity, batchNumbers);
		mBatchTrackerFragment.show(getSupportFragmentManager(),
				"batchDialog");
	}

	@Override
	public void OnSerialTrackingComplete(String serialNumber) {
		// An empty serial is ignored, and each serial picks exactly one unit.
		if ((serialNumber != null) && (serialNumber.length() > 0)) {
			if (mSerialTrackingManualMode) {
                CheckStockMinimumAndDoPick(new PickClassManualMode(this,
                        serialNumber, null, 1, false));
			} else {
                CheckStockMinimumAndDoPick(new PickClassScanMode(this,
                        mToPickFragment.getAdapter().getExpanded(), serialNumber,
                        null, 1));
			}
		}
	}

	private void batchTrackingAfterWebCall(String batchNumber, double quantity){
		if ((batchNumber != null) && (batchNumber.length() > 0)) {
			// An empty batch number leaves the pick counts unchanged.
			mToPickFragment.getAdapter().getExpanded().updateBatchPickCount(batchNumber, quantity);
		}
	}
	private void serialTrackingAfterWebCall(String serialNumber, boolean fromSerialTrackingRemovedItemListener){
		// We need to remove this serial number from the entire list
		// as it can only be in one place - but it may have been re-used
		if(fromSerialTrackingRemovedItemListener){
			ArrayList<String> toRemove = new ArrayList<String>();
			for(Order ord : mOrderList){
				for(OrderItem item : ord.getItems()){
					if(!item.isSerialTracked()){
						continue;
					}
					// Matches are collected first and removed afterwards, because removing from
					// SerialNumbers while iterating it would throw
					// ConcurrentModificationException.
					for(String sn : item.SerialNumbers){
						if(sn.equals(serialNumber)){
							toRemove.add(sn);
						}
					}
					if(!toRemove.isEmpty()){
						item.SerialNumbers.removeAll(toRemove);
					}
				}
				// The list is cleared once per order. Every entry equals serialNumber, so reusing
				// it across items in the same order only removes that one value.
				toRemove.clear();
			}
		}
		OrderItem moi = mToPickFragment.getAdapter().getExpanded();
		if (!fromSerialTrackingRemovedItemListener) {
			moi.addSerialNumber(serialNumber);
		}
		// Keep track of these serial numbers on the handset
		// as they cannot be picked twice
		if (moi.getItem().isSerialTrackIn()) {
			mSelectedOrder.moveAvailableSerialNumberToUnavailable(moi.getItem().getBackEndId(), serialNumber);
			mSelectedOrder.removeAvailableSerialNumber(moi.getItem().getBackEndId(), serialNumber);
		} else if (moi.getItem().isSerialTrackOut()) {
			if (!fromSerialTrackingRemovedItemListener) {
				mSelectedOrder.addAvailableSerialNumber(moi.getItem().getBackEndId(), serialNumber, true);
			}
		}
		// The serial list is refreshed only while the dialog is actually on screen.
		if(ConfigSettingsManager.getInstance().multipleSerialNumberScanningEnabled()){
			if ( mSerialTrackerFragment != null && mSerialTrackerFragment.getDialog() != null) {
				if(mSerialTrackerFragment.getDialog().isShowing() ) {
					SortedArrayList<String> serials = getAvailableStockSerialNumbers(moi);

					mSerialTrackerFragment.updateSerialList(serials);
				}
			}
		}
	}

	public SortedArrayList<String> getAvailableStockSerialNumbers(OrderItem oi){
		SortedArrayList<String> serials;
		String backendID = oi.getStockCode();
		Order ord = getOrder(oi.getExoOrderNumber());

		// Items tracked both in and out take serials from stock, per bin when multibin is on. Any
		// other item only sees serials recorded on the handset.
		if(oi.getStockItem().isSerialTrackIn() && oi.getStockItem().isSerialTrackOut()) {
			if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
				// With no bin chosen, an empty list is returned rather than every bin's serials.
				if (oi.getSelectedMultiBin() == null) {
					serials = new SortedArrayList<String>();
				} else {
					serials = mMultiBinListManager.getAvailableStockSerialNumbers(backendID, oi.getSelectedMultiBin().Bincode);
				}
			} else {
				serials = ord.getAvailableStockSerialNumbers(backendID);
			}
		} else {
			serials = ord.getAvailableStockSerialNumbersOnHandset(backendID);
		}

		return serials;
	}
	@Override
	public void OnSerialTrackingRemovedItem(String serialNumber) {

		OrderItem moi = mToPickFragment.getAdapter().getExpanded();
		mSelectedOrder.removeAvailableSerialNumber(moi.getItem().getBackEndId(), serialNumber);
		if(ConfigSettingsManager.getInstance().multipleSerialNumberScanningEnabled()){
			if ( mSerialTrackerFragment != null && mSerialTrackerFragment.getDialog() != null) {
				if(mSerialTrackerFragment.getDialog().isShowing() ) {
					SortedArrayList<String> serials = getAvailableStockSerialNumbers(moi);
					mSerialTrackerFragment.updateSerialList(serials);
				}

			}
		}
		
		// -1 reverses the single unit picked for this serial.
		if (mSerialTrackingManualMode) {
            CheckStockMinimumAndDoPick(new PickClassManualMode(this,
                    serialNumber, null, -1, false));
		} else {
			CheckStockMinimumAndDoPick(new PickClassScanMode(this, moi, serialNumber,
                    null, -1L));
		}
	}

	public double allocateBatchNumbers(String batchNumber, double quantity) {
		if ((batchNumber != null) && (batchNumber.length() > 0)) {

			OrderItem moi = mToPickFragment.getAdapter().getExpanded();
			String stockCodeId = moi.getItem().getBackEndId();
			double batchQuanity = mSelectedOrder
					.getAvailableBatchNumberCount(stockCodeId, batchNumber);

			if(ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled()){
				// With per-roll batch codes, the whole remaining batch quantity is picked
				// regardless of the quantity entered.
				quantity = batchQuanity;
			}

			// Example: the batch has 3 left and 5 was requested, so the pick becomes 3. The
			// remembered batch is cleared because this pick empties it.
			if (batchQuanity < quantity) {
				showAlert("Adjusted the pick quantity to match the batch size");
				// Clearly we dont have enough to pick!
				// Set the quantity to the amount left in the batch
				quantity = batchQuanity;
				moi.setLastAllocatedBatchNumber(getMultibinManager(), null);
			} else {
				moi.setLastAllocatedBatchNumber(getMultibinManager(), batchNumber);
			}
			// The adjusted quantity, not the requested one, is taken out of the available batch
			// counts.
			mSelectedOrder.removeAvailableBatchNumbers(stockCodeId, batchNumber, quantity);
		}
		// A null or empty batch number returns the quantity unchanged and allocates nothing.
		return quantity;
	}

	@Override
	public void OnBatchTrackingComplete(String batchNumber, double quantity) {
		
		if ((batchNumber != null) && (batchNumber.length() > 0)) {
            OrderItem moi = mToPickFragment.getAdapter().getExpanded();
			// A quantity of 0 means a batch was chosen but the quantity is deferred. Only the
			// batch is remembered and nothing is picked.
			if (quantity == 0) {
				// User has opted to enter a batch code, but wants to defer choosing the quantity
				// Display the batch code on the screen, so they can focus on picking a quantity
				moi.setLastAllocatedBatchNumber(getMultibinManager(), batchNumber);
				mToPickFragment.getAdapter().notifyDataSetChanged();
			} else {
				if (ConfigSettingsManager.getInstance().getEnableMultibin()){
					// The bin check runs before allocateBatchNumbers so that a refused pick does
					// not reduce the available batch counts.
					if (stockLevelForPickIsTooLow(quantity, batchNumber)) return;
				}
				quantity = allocateBatchNumbers(batchNumber, quantity);

				if (mBatchTrackingManualMode) {
                    CheckStockMinimumAndDoPick(new PickClassManualMode(this, null,
                            batchNumber, quantity, false));
				} else {
					CheckStockMinimumAndDoPick(new PickClassScanMode(this, moi,
                            null, batchNumber, quantity));
				}
			}
		}
	}

	/**
	 * Returns true only after showing the error, and the caller then aborts the pick. A null bin
	 * info or a lookup order always returns false.
	 */
	private boolean stockLevelForPickIsTooLow(double quantity, String batchNumber) {
		PutawayStockLocBinInfo info = getMultiBinPickInfo(mSelectedOrder, mToPickFragment.getAdapter().getExpanded(), quantity, null, false);
		if (info != null){
			OrderItem moi = mToPickFragment.getAdapter().getExpanded();
			if (!moi.isLookup()){	//Don't check stock levels, if this is just a lookup order
				double stockLevel;
				if (moi.isBatchTracked()){
					// Batch-tracked items are checked against that batch's quantity in the bin,
					// other items against the bin's total.
					stockLevel = mSelectedOrder.getMultiBinListManager().getBatchQuantityInBin(info, batchNumber).doubleValue();
				} else {
					stockLevel = mSelectedOrder.getMultiBinListManager().getStockQuantityInBin(info).doubleValue();
				}
				if (stockLevel < quantity){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Error");
					builder.setMessage("You cannot pick from that bin/batch because there is not enough stock.")
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}
						})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
					return true;
				}			
			}
		}
	return false;
	}
	/**
	 * Rules: null, empty or the placeholder label is invalid. Items tracked in and out need the
	 * serial to be in stock. Out-only items need it absent. Any other combination is invalid.
	 */
	private Boolean validateSerialNumber(String serialNumber, OrderItem oi,
            boolean isSerialTrackedIn, boolean isSerialTrackedOut) {
		Boolean isVaidSerialNumber = false;

		if ((serialNumber == null) || (serialNumber.length() == 0)) {
			return false;
		}

		if (serialNumber
				.equals(getResources().getString(R.string.serial_tracking_dialog_required_label))) {
			return false;
		}
		
		SortedArrayList<String> serials;
		Order orderHeader = getOrderHeader();
		if (ConfigSettingsManager.getInstance().getEnableMultibin()){
			// When multibin is on, oi must have a selected bin.
			serials = orderHeader.getAvailableStockSerialNumbers(oi.getItem().getBackEndId(), oi.getSelectedMultiBin().Bincode);			
		} else {
			serials = orderHeader.getAvailableStockSerialNumbers(oi.getItem().getBackEndId());
		}
		
		if (isSerialTrackedIn && isSerialTrackedOut) {// Check we have this
														// value already
			for (String serial : serials) {
				if (serialNumber.equals(serial)) {
					isVaidSerialNumber = true;
					break;
				}
			}
		} else if (!isSerialTrackedIn && isSerialTrackedOut) {
			// Check we don't have this value already
			isVaidSerialNumber = true;
			for (String serial : serials) {
				if (serialNumber.equals(serial)) {
					isVaidSerialNumber = false;
					break;
				}
			}

		}

		return isVaidSerialNumber;
	}

	@Override
	public void OnNumberPickerComplete(double quantity) {
		doPreviewManualPick(quantity);
	}

	@Override
	public void OnNumberKeypadComplete(double quantity) {
		doPreviewManualPick(quantity);}
	@Override
	public void OnCloseContainerComplete(int selectedContainerSeqno, int selectedContainerZsys) {
        PackingBoxContainer container = getContainerBySeqno(selectedContainerSeqno);

        // A Zsys of 0 or an unknown seqno closes nothing. ZCMS is set on the box before
        // closeContainer runs.
        if (container != null && selectedContainerZsys != 0) {
            container.moBox.ZCMS = selectedContainerZsys;
            int printerId = mSummaryFragment.getSelectedPrinterID();
            closeContainer(selectedContainerSeqno,
                            selectedContainerZsys,
                            printerId);
        }
    }

    /**
     * Returns the first container with a matching seqno, or null if none matches.
     */
    private PackingBoxContainer getContainerBySeqno(int seqno) {
        for (PackingBoxContainer c : mContainers) {
            if (c.miSeqno == seqno) {
                return c;
            }

        }
        return null;
    }

	public int GetWorksOrderNumber( OrderItem aoOrderItem ) {
        return mSelectedOrder.GetWorksOrderNumber(aoOrderItem);
    }

	private int mSelectedListPositionForOrderReload;
	
	@Override
	protected void doConfirmTakeOverOrder() {
		// We need to take over the order
		loadWorksOrder(true);
	}

	protected void loadWorksOrder(boolean aboForceTakeover) {
		// -1 marks an order number that was never set by tryAndGetOrder.
		if ( mWorksOrderNumber == -1 )
        {
            showAlert("Attempting to load an uninitialized order");
        }
		else
        {
			Intent intent = new Intent(this, WorksOrdersSystemPickingActivity.class);
			intent.putExtra("OrderNumber", mWorksOrderNumber);
			intent.putExtra("user", mUser);
			intent.putExtra("forceTakeover", aboForceTakeover);
			// The selected list position is recorded before launching. Request code 97 identifies
			// this launch's result.
			mSelectedListPositionForOrderReload = mToPickFragment.getSelectedItemPosition();
			startActivityForResult(intent, 97);
		}
	}

	public void tryAndGetOrder(int aiWorksOrderNumber) {
		// While a progress dialog is showing, the call does nothing, so a second request cannot
		// start on top of one already running.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
		} else {

			mProgressDialog = ProgressDialog.show(PickingSystemPickingActivity.this, "Please wait...", "Checking order details ...", true);

			// This is stored before the request so loadWorksOrder can use it; -1 there means no
			// order has been set.
			mWorksOrderNumber = aiWorksOrderNumber;
			OrderRequestDataModel odrdm = new OrderRequestDataModel(mBaseRequestDataModel,
					aiWorksOrderNumber,
					ApplicationSettings.Instance().getLocationId(this),
					null);
			
			// Send as a JSON request			
			String jsonOrderGetRequest = gson.toJson(odrdm);
				
			ScannerSettingsApplication app = (ScannerSettingsApplication) getApplicationContext();
			hc = app.getAppData().getHTTPClient();
			BasicHttpContext localContext = new BasicHttpContext();
			String url = ApplicationSettings.Instance().getServerString() + "TryRequestWorksOrderForPicking/";
			
			WorksOrderRequestResponseListener listener = new WorksOrderRequestResponseListener();
			NetworkComm networkComm = new NetworkComm(hc, localContext,
					listener,
					0,
					jsonOrderGetRequest,
					url,
					"");
			int timeoutValue = ConfigSettingsManager.getInstance().getServerResponseTimeout();
			networkComm.startWithTimeLimit(timeoutValue);

		}
	}

	public OrderItem getSelectedOrderItem() {
		return mToPickFragment.getAdapter().getExpanded();
	}

	@Override
	public void handleStockImage(StockImageResponseDataModel response) {
		// check message
		if (!response.StatusMessage.equals("Success")){
			showAlert(response.StatusMessage);
		}
		// find Stockcode, check if base64 is null
		for (OrderItem moi : getToPickFragment().getAdapter().getItems()){
			// An image is only filled in where none exists yet, so an existing picture is never
			// replaced.
			if (moi != null && moi.getStockCode().equalsIgnoreCase(response.Stockcode) && moi.getStockItem().PictureBase64 == null){ //Make sure we dont start clobbering things
				moi.getStockItem().PictureBase64 = response.Base64Image;
				getToPickFragment().getAdapter().notifyDataSetChanged();
			}
		}
	}

    double getCurrentStockLevel(OrderItem oi) {
        BigDecimal liqliqStockLevel;
        if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
            liqliqStockLevel = mSelectedOrder.getMultiBinListManager().getStockQuantityInBin(oi);
        } else {
            // Without multibin, the level is location quantity minus the total already picked,
            // e.g. 20 - 7 = 13.
            BigDecimal totalPicked = getTotalPickedForStockcode(oi.getItem().getBackEndId());
            BigDecimal exoQuantityInLoc = new BigDecimal(oi.getExoLocationQuantity());
            liqliqStockLevel = exoQuantityInLoc.subtract(totalPicked);
        }
        int BIGDECIMAL_SCALE = 4;
        // 4 is the value of BigDecimal.ROUND_HALF_UP, so the level is rounded half-up to 4
        // decimals before conversion, e.g. 2.34565 becomes 2.3457.
        int BIGDECIMAL_ROUNDING_MODE = 4;
        liqliqStockLevel = liqliqStockLevel.setScale(BIGDECIMAL_SCALE, BIGDECIMAL_ROUNDING_MODE);
        double dRetval = liqliqStockLevel.doubleValue();
        return dRetval;
    }
	
	private void CheckStockMinimumAndDoPick(AbstractPickClass oPick) {
        // Should be able to pass in with this, but not guranteed.
        OrderItem oi = oPick.moItem;
        // Manual-mode picks are built without an item, so the expanded row supplies it.
        if (oi == null) {
            oi = mToPickFragment.getAdapter().getExpanded();
        }
        // Negative quantities undo an earlier pick, such as a removed serial number at -1, so they
        // skip the stock-level and minimum-stock checks entirely.
        if (oPick.mdQuantityToPick < 0) {
            // We assume that by this point we are allowed to perform this pick
            oPick.doPick();
            return;
        }

        double dCurrentStockLevel = getCurrentStockLevel(oi);
        // This branch is left empty on purpose: with negative picking allowed, the physical stock
        // check is skipped.
        if (ConfigSettingsManager.getInstance().getBooleanSetting("PICKING_ALLOW_PICK_INTO_NEGATIVE_QUANTITY")) {
            // Pick into negative no problems
        } else if (oi.isLookup()){
        	// do pick no problems
        } else {
            // A pick larger than the current level is refused, e.g. 5 requested against 3
            // available. Both scan flags are reset so the next scan starts fresh.
            if (oPick.mdQuantityToPick > dCurrentStockLevel) {
                showAlert("Not enough stock in this bin.");
                scanWebServiceFlag = false;
                scanFlag = false;
                return; //We cannot pick more than is physically available into this bin
            }
        }

        boolean bStockWarning = ConfigSettingsManager.getInstance().getOrderMinQuantityWarningEnabled();

        // The warning appears only once per order item, and only after the user has answered Yes
        // once. Answering No records nothing, so the next pick of that item warns again.
        if (!oi.isLookup() && bStockWarning && !HaveWarnedAboutStockLevelThisSession(oi.getOrderItemId())) {
            String msg;
            {
                double dMinStockQuantity = oi.MinimumStockQuantity;
                int miOrderItemId = oi.getOrderItemId();
                // Example: level 10, pick 4, minimum 8 gives 6 < 8, so the message says "will fall
                // below". Starting at a level of 7 it says "is below".
                if (dCurrentStockLevel - oPick.mdQuantityToPick < dMinStockQuantity) {
                    NumberFormat formatter = new DecimalFormat("#.##");
                    String strMinStockLevel =
                            formatter.format(dMinStockQuantity);
                    String strCurrentLevel =
                            formatter.format(dCurrentStockLevel);

                    // Initialise the beginning of the sring
                    msg = "Warning the stock level for " +
                            oi.getItem().getBackEndId() + " of " +
                            strCurrentLevel;
                    if (dCurrentStockLevel < dMinStockQuantity) {
                        msg += " is below ";
                    } else {
                        msg += " will fall below ";
                    }
                    msg += " the minimum stock level of " +
                            strMinStockLevel + ", continue with pick?";
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);

                    alert.setMessage(msg);
                    alert.setCancelable(true);
                        /*
                         * user clicked yes
                         */
                    alert.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                    SetHaveWarnedAboutStockLevelThisSession(miOrderItemId);
                                    // The pick runs only from Yes. No cancels the dialog and the
                                    // pick is dropped.
                                    oPick.doPick();
                                }
                            });
                        /*
                         * user clicked no
                         */
                    alert.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                }
                            });
                    alert.setIcon(android.R.drawable.ic_dialog_alert);

                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                    // The dialog does not block, so return here. The pick happens later in the Yes
                    // handler, not on this path.
                    return;
                }
            }
            oPick.doPick();
        }else {
            oPick.doPick();
        }
	}

    /**
     * This holds order item ids already warned about. It is created lazily by either accessor and
     * lives only as long as this activity instance.
     */
    private ArrayList<Integer> maStockLevelShownWarnings;

    boolean HaveWarnedAboutStockLevelThisSession(int aiOrderId) {
        if (maStockLevelShownWarnings == null) {
            maStockLevelShownWarnings = new ArrayList<Integer>();
        }
        return maStockLevelShownWarnings.contains(aiOrderId);
    }

    void SetHaveWarnedAboutStockLevelThisSession(int aiOrderId) {
        if (maStockLevelShownWarnings == null) {
            maStockLevelShownWarnings = new ArrayList<Integer>();
        }
        maStockLevelShownWarnings.add(aiOrderId);
    }

	public void doSubmitForSalesOrderTransfer() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
		} else {

			mProgressDialog = ProgressDialog.show(PickingSystemPickingActivity.this, "Please wait...", "Submitting transfer request ...", true);

			//Send as a JSON request
			mSelectedOrder.setSerialNumbersSetOnHandsetList();
			ScannerSettingsApplication app = (ScannerSettingsApplication) getApplicationContext();

			hc = app.getAppData().getHTTPClient();
			BasicHttpContext localContext = new BasicHttpContext();

			SalesOrderTransferRequestDataModel sotrdm = new SalesOrderTransferRequestDataModel(mBaseRequestDataModel, mSelectedOrder);
			sotrdm.Location = ApplicationSettings.Instance().getLocationId(this);
			sotrdm.ToLocation =mSelectedOrder.getDestinationLocation();

			String url = ApplicationSettings.Instance().getServerString() + "RequestSubmitSalesOrderTransfer/";
			SubmitSalesOrderTransferResponseListener listener = new SubmitSalesOrderTransferResponseListener();
			NetworkComm networkComm = new NetworkComm(hc, localContext,
					listener,
					0,
					gson.toJson(sotrdm),
					url,
					"");
			int timeout = ConfigSettingsManager.getInstance().getServerResponseTimeout();
			// Transfer submission always waits at least 30, in the same units
			// getServerResponseTimeout uses, even when the configured timeout is shorter.
			if (timeout < 30){
				timeout = 30;
			}
			networkComm.startWithTimeLimit(timeout);
		}
	}

	public int getLocationId() {
		return ApplicationSettings.Instance().getLocationId(this);
	}

	public class GenericResponseListener implements NetworkComm.TaskResponseListener{

		@Override
		public void onTaskResponse(int taskID, String resp, Object extra) {
			// The open-request count is decremented for every response, whatever its content.
			httpRequestsOpen--;
		}

	}

	public void notifyServerBatchCut(OrderItem toCut, String stockCodeID, double batchQuantity, String location, double quantityOfCut){
		BatchCutRequestDataModel bcrdm = new BatchCutRequestDataModel(mBaseRequestDataModel, 
				ApplicationSettings.Instance().getLocationId(PickingSystemPickingActivity.this),
				toCut, stockCodeID, batchQuantity, location, quantityOfCut);
		
		String urlString = ApplicationSettings.Instance().getServerString() + "RequestBatchCut/";

		ScannerSettingsApplication app = (ScannerSettingsApplication) getApplicationContext();
		hc = app.getAppData().getHTTPClient();
		BasicHttpContext localContext = new BasicHttpContext();

		NetworkComm networkComm = new NetworkComm(hc, localContext,
				new GenericResponseListener(),
				0,
				gson.toJson(bcrdm),
				urlString,
				"");
		int timeout = ConfigSettingsManager.getInstance().getServerResponseTimeout();

		networkComm.startWithTimeLimit(timeout);
	}

}
