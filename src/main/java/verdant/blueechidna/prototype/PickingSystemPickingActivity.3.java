package verdant.blueechidna.prototype;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.viewpager.widget.ViewPager;
import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import verdant.blueechidna.prototype.DataModels.Item;
import verdant.blueechidna.prototype.DataModels.Order;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.Interfaces.IHandlePrinting;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BatchResetRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PickRequestDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.MultibinOrderTypeEnum;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Views.BlendedPickCloseContainerDialogFragment;
import verdant.blueechidna.prototype.Views.ConfirmDialogFragment;
import verdant.blueechidna.prototype.Views.NumberKeypadDialogFragment;
import verdant.blueechidna.prototype.Views.NumberPickerDialogFragment;

public class PickingSystemPickingActivity extends BasePickingFragmentActivity implements
		SerialTrackingFragment.OnSerialTrackingCompleteListener,
		SerialTrackingFragment.OnSerialTrackingRemovedItemListener,
		BatchTrackingFragment.OnBatchTrackingCompleteListener,
		NumberPickerDialogFragment.OnNumberPickerCompleteListener,
		NumberKeypadDialogFragment.OnNumberKeypadCompleteListener, IHandlePrinting,
		ViewBinsDialog.ActivityInterface,
		BlendedPickCloseContainerDialogFragment.BlendedPickCloseContainerCompleteListener,
		ToPickEditOrderedQtyDialogFragment.OnEditOrderQuantityCompleteListener,
        DamagedStockDialog.OnDamagedStockCompleteListener
{

	private ArrayList<Order> mOrderList;
	private OrderItem mCurrentItem;
	private OrderItem mPickItemToReset;
	private int mResetPickedItemCount;
	private String mReplenishStockcode;

	private ArrayList<String> mLoadOrderNumberList;
	private ArrayList<String> mOriginalLoadOrderNumberList;
	private transient MultiBinListManager mMultiBinListManager;

	private BaseRequestDataModel mBaseRequestDataModel;
	private Order mSelectedOrder;

    private PickingSystemPickedFragment mPickedFragment;

    private PickingSystemSummaryFragment mSummaryFragment;

    private PickingSystemToPickFragment mToPickFragment;

    private ViewPager mViewPager;

	private DefaultHttpClient hc;

	/**
	 * Listener for fire-and-forget requests: it only keeps the open-request count in step and
	 * ignores success or failure.
	 */
	public class GenericResponseListener implements NetworkComm.TaskResponseListener {

		@Override
		public void onTaskResponse(int requestCode, String result,
								   Object requestTag)
		{
			// Every response lowers the open-request count by one, whatever it contains; the
			// result string is never inspected.
			httpRequestsOpen--;
		}
	}

	public void launchMultiBinStockTransferForReplenish(String stockcode, String bincode) {
		Intent intent = new Intent(this, NewMultibinStockTransferActivity.class);
		intent.putExtra("user", mUser);
		intent.putExtra("title", getTitle());
		intent.putExtra("Replenish", true);
		intent.putExtra("ReplenishStockcode", stockcode);
		intent.putExtra("ReplenishBincode", bincode);
		// The stock code is kept on the activity after the transfer screen starts.
		mReplenishStockcode = stockcode;
		startActivity(intent);
	}

	/**
	 * Clears every local list and adapter before the reload, so stale lines do not mix with the
	 * fresh ones.
	 */
	public void refreshOrders() {
		mOrderList.clear();
		mMultiBinListManager.clearList();

		if (mToPickFragment != null && mToPickFragment.getAdapter() != null) {
			mToPickFragment.getAdapter().clear();
			mToPickFragment.getAdapter().notifyDataSetChanged();
		}

		if (mPickedFragment != null)
			mPickedFragment.updateAdapter();

		if (mSummaryFragment != null && mSummaryFragment.getOutOfStockAdapter() != null) {
			mSummaryFragment.getOutOfStockAdapter().clear();
			mSummaryFragment.getOutOfStockAdapter().notifyDataSetChanged();
		}

		if (mSummaryFragment != null && mSummaryFragment.getSubstituteAdapter() != null) {
			mSummaryFragment.getSubstituteAdapter().clear();
			mSummaryFragment.getSubstituteAdapter().notifyDataSetChanged();
		}

		// Reload the orders that were originally requested
		mLoadOrderNumberList.clear();
		// Refills from the list of orders first requested, then reloads from the server.
		mLoadOrderNumberList.addAll(mOriginalLoadOrderNumberList);
		loadRemoteOrder();
	}

	/**
	 * Multibin lines with no selected bin and no lookup status cannot be picked manually.
	 */
	protected void manualPickItem(OrderItem item) {
		Item resultItem = item.getItem();
		if (ConfigSettingsManager.getInstance().getEnableMultibin()
				&& item.getSelectedMultiBin() == null && !item.LookupStatus) {
			showAlert("This item cannot be picked as it is not assigned to any bin");
			return;
		}
		// Serial-tracked items go through their own path, with -1.0 for multiple serial scanning,
		// or with 1 otherwise.
		if (resultItem != null && resultItem.isSerialTrackOut()) {
			if (ConfigSettingsManager.getInstance()
					.multipleSerialNumberScanningEnabled()) {
				doPreviewManualPick(-1.0);
			} else {
				showNumberPickerDialog(0, 1);
			}
			return;
		}

		double qty = item.getToManualPickQty();
		// The bin or batch quantity caps the manual quantity, and zero means no cap. For example,
		// 10 left to pick with 4 in the bin offers 4.
		if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
			double manualQty = mSelectedOrder.getMultiBinListManager()
					.getBatchOrStockQuantity(item).doubleValue();
			if (manualQty != 0 && manualQty < qty)
				qty = manualQty;
		}
		// With nothing left to pick, no dialog opens unless per-roll batchcode generation is
		// enabled.
		if (qty > 0
				|| ConfigSettingsManager.getInstance()
						.getReceiptingAutoGenerateBatchcodePerRollEnabled()) {
			showNumberPickerDialog(0, qty);
		}
	}

	/**
	 * The line is kept for the confirm callback. Multibin resets need confirmation because the
	 * stock must go back to its bins.
	 */
	protected void unPickItem(OrderItem item) {
		mPickItemToReset = item;
		if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
			ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_RESET_PICK,
					"You must return the items to their original bin(s)").show(
					getSupportFragmentManager(), "dialog");
		} else {
			doConfirmResetPick(false);
		}
	}

	/**
	 * Shares mPickItemToReset with unPickItem; the dialog result is applied to whichever line was
	 * stored last.
	 */
	protected void reportDamagedStock(OrderItem item) {
        mPickItemToReset = item;

        DamagedStockDialog dialog = new DamagedStockDialog();

        dialog.setParams(this, this, item.getStockCode(), item.getDescription(),
                item.getPickedQty(), getAppData().getDamagedStockReasons());

        dialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void OnDamagedStockComplete(String selectedBinCode, double quantity,
                                       String reason) {
        // Ignores a result that arrives when no line is stored.
        if (mPickItemToReset == null)
            return;

        // Bin stock is removed first, then the line quantity is reduced, then the damage is
        // reported and the views are refreshed.
        if (mSelectedOrder.getMultiBinListManager() != null) {
            mSelectedOrder.getMultiBinListManager().removeDamagedStock(
                    mPickItemToReset.getStockCode(),
                    MultibinOrderTypeEnum.SALES_ORDER,
                    mSelectedOrder.getBackEndId(), mPickItemToReset.getStockItem(), quantity);
        }

        mPickItemToReset.resetDamagedStock(quantity);

        removeDamagedStock(mPickItemToReset, quantity, reason);

        mPickedFragment.updateAdapter();
        updateWeightDueToPickChange();
    }

	/**
	 * When resetting all, every line of the selected order passes through the shared
	 * mPickItemToReset field, which is left pointing at the last line.
	 */
	@Override
	protected void doConfirmResetPick(boolean isResetAll) {
		if (!isResetAll) {
			resetOneLine();
		} else {
			mResetPickedItemCount = mSelectedOrder.getItems().size();
			for (OrderItem orderItem : mSelectedOrder.getItems()) {
				mPickItemToReset = orderItem;
				resetOneLine();
			}
		}

		CommonUtils.getInstance().playSound(getApplicationContext(),
				SoundEnum.PICK_ALL_DONE);

		// Put the current line item in to the expanded state
		if (mToPickFragment != null && mToPickFragment.getAdapter() != null
				&& mToPickFragment.getAdapter().getItems().size() > 0) {
			// Runs only when the to-pick list has rows; the list is re-sorted and the first row is
			// shown expanded on the first page.
			mToPickFragment.getAdapter().sortOrderLines(mMultiBinListManager);
			mViewPager.setCurrentItem(0);
			mToPickFragment.getAdapter().setExpanded(0, true);
			mToPickFragment.getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Status is read before the line is reset, so the summary entry matching its picked state is
	 * removed.
	 */
	private void resetOneLine() {
		if (mPickItemToReset.getStatus() == OrderItem.PickingStatus.PICKED_SUBSTITUTED)
			mSummaryFragment.removeSubstituteItem(mPickItemToReset);

		if (mPickItemToReset.getStatus() == OrderItem.PickingStatus.PICKED_AND_OUT_OF_STOCK)
			mSummaryFragment.removeOutOfStockItem(mPickItemToReset);

		mPickItemToReset.resetItem();
		resetItem(mPickItemToReset);
		updateWeightDueToPickChange();
		mPickedFragment.updateAdapter();
	}

	/**
	 * The line is kept so the confirm dialog's result can act on it.
	 */
	protected void outOfStockItem(OrderItem item) {

		boolean pickingBackorderPromptEnabled = ConfigSettingsManager
				.getInstance().getPickingBackorderPromptEnabled();

		boolean pickingMOQEnabled = ConfigSettingsManager.getInstance()
				.getPickingMOQEnabled();

		mCurrentItem = item;
		
		double moq = mCurrentItem.getItem().X_BE_MOQ;
		
		double pickedQty = mCurrentItem.getPickedQty();
		
		// Out of stock is blocked only when something, but less than the MOQ, is picked. For
		// example, with MOQ 5, picking 2 blocks it, while 0 or 5 is allowed.
		if (pickingMOQEnabled && mCurrentItem.getItem().X_BE_MOQ > 0
				&& mCurrentItem.getPickedQty() > 0
				&& mCurrentItem.getPickedQty() < mCurrentItem.getItem().X_BE_MOQ) {

			String message = String.format(
					"The picked quantity (%s) is less than the MOQ (%s).  You must either unpick the line, or pick a minimum of %s before you can out of stock the line.",
					CommonUtils.getFormattedValue(mCurrentItem.getPickedQty()),
					CommonUtils.getFormattedValue(mCurrentItem.getItem().X_BE_MOQ),
					CommonUtils.getFormattedValue(mCurrentItem.getItem().X_BE_MOQ));

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog cannot be cancelled and OK does nothing more; the user has to unpick or
			// pick more first.
			builder.setTitle("MOQ Not Reached").setMessage(message).setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			builder.create().show();

		} 
		else
        if (pickingBackorderPromptEnabled)
        {
			String message = "Add remaining quantity to back order for "
					+ mCurrentItem.getItem().getDescription() + "?";

			ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_BACKORDER_YES,
					message).show(getSupportFragmentManager(), "dialog");
		}
		else
		{
			String message = "Are you sure you want to out of stock the "
					+ mCurrentItem.getItem().getDescription() + "?";

			ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_OUT_OF_STOCK,
					message).show(getSupportFragmentManager(), "dialog");
		}
	}

	/**
	 * Does nothing when multibin is enabled. The substitute screen returns its result under
	 * request code 95.
	 */
	protected void addStockItem(OrderItem currentItem) {
		if (!ConfigSettingsManager.getInstance().getEnableMultibin()) {
            Intent intent = new Intent(this, SubstituteActivity.class);
            intent.putExtra("baseRequestDataModel", mBaseRequestDataModel);
            PickingSystemPickingActivity.this.startActivityForResult(intent,
                    95);
		}
	}

	protected void notDeliveredItem(OrderItem item) {
		mCurrentItem = item;

		String message = "Are you sure you want to not deliver item "
				+ mCurrentItem.getItem().getDescription() + "?";

		ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_NOT_DELIVERED,
				message).show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Reset picked item as substitute
	 */
	protected void unSubstituteItem(OrderItem item) {
		item.resetItem();

		// -1 clears the link from this line to its substitute.
		item.setSubstitutedOrderItemId(-1);

		mSummaryFragment.removeSubstituteItem(item);

		resetItem(item);

		mPickedFragment.updateAdapter();
	}

	protected void unOutOfStockItem(OrderItem item) {
		item.resetItem();
		mSummaryFragment.removeOutOfStockItem(item);
		resetItem(item);
		mPickedFragment.updateAdapter();
	}

	/**
	 * Linear search by back-end id; returns null when no loaded order matches.
	 */
	private Order getOrderFromBackEndId(int backEndId) {
		for (Order order : mOrderList) {
			if (order.getBackEndId() == backEndId)
				return order;
		}

		return null;
	}

	/**
	 * The line, the order and the bin manager are reset locally before the request is sent, and
	 * nothing waits for the server's reply.
	 */
	protected void resetBlendPickedBatch(int containerId,
			OrderItem orderItem, String batchNUmber, double qty) {

		orderItem.resetBlendedBatch(batchNUmber, qty);

		Order order = this.getOrderFromBackEndId((orderItem
                .getExoOrderNumber()));

		order.resetBlendedBatch(orderItem.getItem().getBackEndId(), batchNUmber, qty);

		order.getMultiBinListManager().resetItem(orderItem.getItem().getBackEndId(), MultibinOrderTypeEnum.SALES_ORDER, order.getBackEndId(), orderItem.getItem());

		// Play sound that we have finished the pick/received items.
		CommonUtils.getInstance().playSound(getApplicationContext(),	SoundEnum.PICK_ALL_DONE);


		BatchResetRequestDataModel batchResetRequestDataModel = new BatchResetRequestDataModel(mBaseRequestDataModel,
				ApplicationSettings.Instance().getLocationId(this), orderItem, batchNUmber);

		// Quantity and container are not taken by the constructor, so they must be set before the
		// model is serialised below.
		batchResetRequestDataModel.BlendedResetQuantity = qty;
		batchResetRequestDataModel.BlendedResetContainerId = containerId;

		String urlString = ApplicationSettings.Instance().getServerString()
				+ "RequestResetBlendedPickItemBatchcode/";

		// Get the HTTP client
		ScannerSettingsApplication appData = (ScannerSettingsApplication) PickingSystemPickingActivity.this
				.getApplicationContext();

		// The shared HTTP client is fetched again for each request and stored in the field.
		hc = appData.getAppData().getHTTPClient();

		// Send request to API to reset the pick
		NetworkComm network = new NetworkComm(hc, new BasicHttpContext(),
				new GenericResponseListener(), 0,
				gson.toJson(batchResetRequestDataModel), urlString, "");
		network.startWithTimeLimit(ConfigSettingsManager.getInstance()
				.getServerResponseTimeout());

		mPickedFragment.updateAdapter();

		mToPickFragment.addItem(orderItem);

		if (mToPickFragment != null && mToPickFragment.getAdapter() != null) {
			mToPickFragment.getAdapter().sortOrderLines(mMultiBinListManager);
			mToPickFragment.getAdapter().setExpanded(0, true);
			mToPickFragment.getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * A single batch resets the whole line; several batches reset only the named one. A line with
	 * no batches is left untouched.
	 */
	protected void resetBatch(OrderItem orderItem, String batchNumber) {
		// If only one batch for this item then just resetItem line
		if (orderItem.getBatchNumbers().size() == 1) {
			orderItem.resetBatch(batchNumber);
			resetItem(orderItem);
			mPickedFragment.updateAdapter();
		} else if (orderItem.getBatchNumbers().size() > 1) // If multiple batches
		// for this items
		{
			Order order = this.getOrderFromBackEndId((orderItem
                    .getExoOrderNumber()));

			if (order == null)
				throw new RuntimeException("Order was unexpectedly null");

			orderItem.resetBatch(batchNumber);

			// Available batch numbers are rebuilt after the batch is removed from the line.
			order.initialiseAvailableBatchNumbers();

			// Play sound that we have finished the pick/received items.
			CommonUtils.getInstance().playSound(getApplicationContext(),
					SoundEnum.PICK_ALL_DONE);

			BatchResetRequestDataModel batchResetRequestDataModel = new BatchResetRequestDataModel(
					mBaseRequestDataModel, ApplicationSettings.Instance()
							.getLocationId(this), orderItem, batchNumber);

			String urlString = ApplicationSettings.Instance()
					.getServerString() + "RequestResetPickItemBatchcode/";

			// Get the HTTP client
			ScannerSettingsApplication appData = (ScannerSettingsApplication) PickingSystemPickingActivity.this
					.getApplicationContext();

			hc = appData.getAppData().getHTTPClient();

			// Send request to API to reset the pick
			NetworkComm network = new NetworkComm(hc,
					new BasicHttpContext(), new GenericResponseListener(),
					0, gson.toJson(batchResetRequestDataModel), urlString,
					"");
			network.startWithTimeLimit(ConfigSettingsManager.getInstance()
					.getServerResponseTimeout());

			mPickedFragment.updateAdapter();

			mToPickFragment.addItem(orderItem);

			if (mToPickFragment != null && mToPickFragment.getAdapter() != null) {
				mToPickFragment.getAdapter().sortOrderLines(
						mMultiBinListManager);
				mToPickFragment.getAdapter().setExpanded(0, true);
				mToPickFragment.getAdapter().notifyDataSetChanged();
			}

		}
	}

	/**
	 * The serial number is not used; the whole line is reset.
	 */
	protected void resetSerial(OrderItem orderItem, String serialNumber) {
		orderItem.resetItem();
		resetItem(orderItem);
	}

    /**
     * Throws if the line's order number matches no loaded order. The line goes back to the to-pick
     * list before the other state is reset.
     */
    protected void resetItem(OrderItem orderItem) {
		Order order = this.getOrderFromBackEndId((orderItem
                .getExoOrderNumber()));

		if (order == null)
			throw new RuntimeException("Order was unexpectedly null");

		// Show reset item in to pick
		mToPickFragment.addItem(orderItem);

		if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
			OrderItem substituteItem = orderItem.getSubstituteOrderItem();

			// A substitute line is removed entirely from the order's serials, batches, bin list,
			// order lines and to-pick list, and the link to it is cleared.
			if (substituteItem != null) {
				String stockCode = substituteItem.getItem().getBackEndId();
				order.removeAvailableSerialNumbers(stockCode);
				order.removeAvailableBatchCodes(stockCode);
                order.getMultiBinListManager().removeStockcode(
						stockCode, mOrderList,
						mSelectedOrder.getOrderId());

				order.removeOrderItem(substituteItem);
				orderItem.setSubstituteOrderItem(null);
				// Remove substitute item from pick list.
				mToPickFragment.removeItem(substituteItem);
				mPickedFragment.updateAdapter();
			}


			order.getMultiBinListManager().resetItem(orderItem.getItem().getBackEndId(),MultibinOrderTypeEnum.SALES_ORDER , order.getBackEndId(), orderItem.getItem());
		}

		// In-tracked serials are reset only for items that are also serial-tracked out.
		if (orderItem.getItem().isSerialTrackOut()) {
			order.resetSerialNumbersForStockcodeOutTracked(orderItem.getItem().getBackEndId());
			if (orderItem.getItem().isSerialTrackIn())
				order.resetSerialNumbersForStockcodeInTracked(orderItem.getItem().getBackEndId());
		}

		orderItem.resetBatchNumbers();
		order.initialiseAvailableBatchNumbers();

		orderItem.setLastAllocatedBatchNumber(getMultibinManager(), null);

		// Bin info is taken while the line still has its selected bin, before it is cleared below.
		PutawayStockLocBinInfo stockLocBinInfo = getMultiBinPickInfo(order,
				orderItem, 1, null, false);

		// Remove the bin from display
		orderItem.setSelectedMultiBin(null);

		// Update the display
		mPickedFragment.updateAdapter();

		PickRequestDataModel pickRequestDataModel = new PickRequestDataModel(
                mBaseRequestDataModel, orderItem.getOrderItemId(), 0.0, null,
                null, 0.0, stockLocBinInfo, "");

		// Blended-picking values are read now, after the local reset steps above.
		pickRequestDataModel.BlendedPickingResetContainerId = orderItem.BlendedPickingResetContainerId;
		pickRequestDataModel.BlendedPickingManualQty = orderItem.getManualPickedQty();
		pickRequestDataModel.BlendedPickingScanQty = orderItem.getScanPickedQty();

		String urlString = ApplicationSettings.Instance().getServerString()
				+ "RequestResetPickItem/";

		// Get the HTTP client
		ScannerSettingsApplication appData = (ScannerSettingsApplication) this
				.getApplicationContext();

		hc = appData.getAppData().getHTTPClient();

		// Send request to API to reset the pick
		NetworkComm network = new NetworkComm(hc, new BasicHttpContext(),
				new ResetPickResponseListener(), 0,
				gson.toJson(pickRequestDataModel), urlString, "");
		network.startWithTimeLimit(ConfigSettingsManager.getInstance()
				.getServerResponseTimeout());
	}
}
