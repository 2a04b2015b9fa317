package verdant.blueechidna.prototype;
import android.app.ProgressDialog;
import android.content.Intent;
import androidx.viewpager.widget.ViewPager;
import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.Order;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.DataModels.StockBatchNumber;
import verdant.blueechidna.prototype.Interfaces.IHandlePrinting;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OutOfStockRequestDataModel;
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
        NumberKeypadDialogFragment.OnNumberKeypadCompleteListener,
        IHandlePrinting,
        ViewBinsDialog.ActivityInterface,
        BlendedPickCloseContainerDialogFragment.BlendedPickCloseContainerCompleteListener,
        ToPickEditOrderedQtyDialogFragment.OnEditOrderQuantityCompleteListener,
        DamagedStockDialog.OnDamagedStockCompleteListener {

    private ViewPager mViewPager;
    private PickingSystemToPickFragment mToPickFragment;
    private PickingSystemPickedFragment mPickedFragment;
    private PickingSystemSummaryFragment mSummaryFragment;
    private boolean mSerialTrackingManualMode;
    private boolean mBatchTrackingManualMode;
    private BaseRequestDataModel mBaseRequestDataModel;
    private ArrayList<Order> mOrderList;
    private Order mSelectedOrder;
    private OrderItem mCurrentItem;
    private DefaultHttpClient hc;
    private ApplicationSettings as;

    private transient MultiBinListManager mMultiBinListManager;

    public class GenericResponseListener implements NetworkComm.TaskResponseListener {

        @Override
        public void onTaskResponse(int taskId, String result, Object error) {
            // This shared listener ignores the result and any error and only lowers the
            // open-request count.
            httpRequestsOpen--;
        }
    }

    /**
     * Returns a damaged line to the to-pick list and undoes its substitute, serials, batches and
     * bin before telling the server. Throws if the line's order cannot be found by back-end id.
     */
    private void removeDamagedStock(OrderItem orderItem, double qtyToRemove, String reason) {

        final Order order = getOrderFromBackEndId(orderItem.getExoOrderNumber());

        if (order == null) throw new RuntimeException("Order was unexpectedly null");

        mToPickFragment.addItem(orderItem);

        if (ConfigSettingsManager.getInstance().getEnableMultibin()) {

            // Find corresponding substitute
            if (orderItem.getSubstituteOrderItem() != null) {

                OrderItem suborderitem = orderItem.getSubstituteOrderItem();

                String subStockCode = suborderitem.getItem().getBackEndId();

                // The substitute's available serials and batches are dropped before its stock code
                // leaves the multibin manager and the order.
                order.removeAvailableSerialNumbers(subStockCode);
                order.removeAvailableBatchCodes(subStockCode);

                // Remove from multibin manager
                order.getMultiBinListManager().removeStockcode(subStockCode, mOrderList, mSelectedOrder.getOrderId());

                order.removeOrderItem(suborderitem);

                // Unlinking the substitute means a repeat removal on this line skips the
                // substitute branch.
                orderItem.setSubstituteOrderItem(null);

                mToPickFragment.removeItem(suborderitem);
                mPickedFragment.updateAdapter();
            }

            // Reset pick bins if needed
            order.getMultiBinListManager().resetItem(orderItem.getItem().getBackEndId(), MultibinOrderTypeEnum.SALES_ORDER, order.getBackEndId(), orderItem.getItem());
        }

        // Reset serial numbers
        if (orderItem.getItem().isSerialTrackOut()) {

            order.resetSerialNumbersForStockcodeOutTracked(orderItem.getItem().getBackEndId());

            // In-tracked serials are reset only for items that are also out-tracked, because this
            // check sits inside the out-tracked branch.
            if (orderItem.getItem().isSerialTrackIn()) {
                order.resetSerialNumbersForStockcodeInTracked(orderItem.getItem().getBackEndId());
            }

        }

        // Reset batches
        orderItem.resetBatchNumbers();
        // The order's available batches are rebuilt after the line's batches are cleared, so the
        // freed batches can be allocated again.
        order.initialiseAvailableBatchNumbers();
        orderItem.setLastAllocatedBatchNumber(getMultibinManager(), null);

        // Update bin
        PutawayStockLocBinInfo multiBin = getMultiBinPickInfo(order, orderItem, 1.0, null, false);
        orderItem.setSelectedMultiBin(null);

        mPickedFragment.updateAdapter();
        // Re-sort the to-pick list and expand its first line
        if (mToPickFragment != null && mToPickFragment.getAdapter() != null && mToPickFragment.getAdapter().getItems().size() > 0) {
            mToPickFragment.getAdapter().sortOrderLines(mMultiBinListManager);
            mViewPager.setCurrentItem(0);

            mToPickFragment.getAdapter().setExpanded(0, true);
            mToPickFragment.getAdapter().notifyDataSetChanged();
        }

        // Publish to service
        PickRequestDataModel pickData = new PickRequestDataModel(mBaseRequestDataModel, orderItem.getOrderItemId(), qtyToRemove, null,
                null, 0.0, multiBin, reason);
        pickData.BlendedPickingResetContainerId = orderItem.BlendedPickingResetContainerId;
        pickData.BlendedPickingManualQty = orderItem.getManualPickedQty();
        pickData.BlendedPickingScanQty = orderItem.getScanPickedQty();

        String url = ApplicationSettings.Instance().getServerString() + "RequestPickingRemoveDamagedStock/";

        // The client is fetched from application data on every request, and the field is
        // overwritten each time.
        hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();

        NetworkComm nc = new NetworkComm(hc,
                new BasicHttpContext(), new ResetPickResponseListener(),
                0, gson.toJson(pickData), url, "");

        nc.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }

    /**
     * Request code 98 is the multibin substitute screen and 99 is the plain one. The multibin
     * screen gets the line's stock code, quantity, line id and the selected order's back-end id;
     * the plain one gets only the item to leave out.
     */
    protected void substituteItem(OrderItem orderItem) {
        if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
            Intent intent = new Intent(PickingSystemPickingActivity.this, PickingSystemSelectSubstituteItemActivity.class);

            intent.putExtra("user", mUser);
            intent.putExtra("title", "Substitute Item");
            intent.putExtra("usagetype", ApplicationData.UsageType.PickingSubstitutions);
            intent.putExtra("tosubstockcode", orderItem.getItem().getBackEndId());
            intent.putExtra("tosubqty", orderItem.getToPickQty());
            intent.putExtra("tosuborderitemid", orderItem.getOrderItemId());
            intent.putExtra("orderbackendid", mSelectedOrder.getBackEndId());

            startActivityForResult(intent, 98);
        } else {
            Intent intent = new Intent(PickingSystemPickingActivity.this, SubstituteActivity.class);

            intent.putExtra("itemToOmit", orderItem.getItem().getBackEndId());
            intent.putExtra("baseRequestDataModel", mBaseRequestDataModel);

            startActivityForResult(intent, 99);
        }
    }

    /**
     * Needs an expanded line in the to-pick list. If both flags are true, the batch lookup wins.
     */
    @Override
    public ArrayList<PutawayStockLocBinInfo> getBins(boolean hasBatches, boolean hasSerials) {

        OrderItem orderItem = mToPickFragment.getAdapter().getExpanded();

        ArrayList<PutawayStockLocBinInfo> bins = new ArrayList<>();

        if (hasBatches)
            bins = ViewBinsDialog.getBinsForStockItemWithBatches(orderItem.getItem().getBackEndId(), mSelectedOrder.getMultiBinListManager().getMultibinList());
        else if (hasSerials)
            bins = ViewBinsDialog.getBinsForStockItemWithSerials(orderItem.getItem().getBackEndId(), mSelectedOrder.getMultiBinListManager().getMultibinList());
        else
            bins = ViewBinsDialog.getBinsForStockItemWithoutBatchesOrSerials(orderItem.getItem().getBackEndId(), mSelectedOrder.getMultiBinListManager().getMultibinList());

        return bins;
    }

    /**
     * A null bin skips assignment but the list is still re-sorted and scrolled. With wave picking
     * on, the bin goes to every line with the same stock code and this method stops there.
     */
    @Override
    public void selectBin(PutawayStockLocBinInfo bin) {

        OrderItem orderItem = mToPickFragment.getAdapter().getExpanded();

        if (bin != null) {

            if (ConfigSettingsManager.getInstance().getWavePickingUpdateDefaultBinEnabled()) {
                // Wave picking: apply the bin to every line with this stock code
                selectBinWavePick(bin);

                return;
            }

            // Select bin for this order line only
            orderItem.setSelectedMultiBin(bin);
            // Setting the last allocated batch to the bin's batch lets the next manual pick draw
            // from that batch without asking.
            orderItem.setLastAllocatedBatchNumber(getMultibinManager(), bin.Batchcode);
        }

        if (!ConfigSettingsManager.getInstance().getPickingMultibinDisableSortOnBinSelect()) {
            mToPickFragment.getAdapter().sortOrderLines(orderItem, mSelectedOrder);
            mToPickFragment.getAdapter().setExpanded(0, false);
        }

        mToPickFragment.getAdapter().notifyDataSetChanged();
        mToPickFragment.getListView().smoothScrollToPosition(0);
    }

    private void selectBinWavePick(PutawayStockLocBinInfo bin) {

        String selectedStockcode = mToPickFragment.getAdapter().getExpanded().getStockCode();

        // Apply the selected bin to all lines with the same stock code
        for (OrderItem orderItem : mToPickFragment.getAdapter().getItems()) {

            // The stock code match is case-sensitive and includes the expanded line itself.
            if (orderItem.getStockCode().equals(selectedStockcode)) {

                orderItem.setSelectedMultiBin(bin);
                orderItem.setLastAllocatedBatchNumber(getMultibinManager(), bin.Batchcode);
            }
        }

        if (!ConfigSettingsManager.getInstance().getPickingMultibinDisableSortOnBinSelect()) {
            // Wave picking sorts by the activity's multibin manager, while a single-line selection
            // sorts by the line and the selected order.
            mToPickFragment.getAdapter().sortOrderLines(mMultiBinListManager);
            mToPickFragment.getAdapter().setExpanded(0, false);
        }

        mToPickFragment.getAdapter().notifyDataSetChanged();
        mToPickFragment.getListView().smoothScrollToPosition(0);
    }


    protected void fastPickItem(OrderItem orderItem) {
        // Only the quantity comes from the passed line; doPreviewManualPick picks against
        // whichever line is expanded in the to-pick list.
        doPreviewManualPick(orderItem.getTotalAmountToPickQty());
    }


    @Override
    public void doOutOfStockPositiveClick() {
        OutOfStockRequestDataModel outOfStockData = new OutOfStockRequestDataModel(mBaseRequestDataModel, mCurrentItem.getOrderItemId());

        String url = ApplicationSettings.Instance().getServerString() + "RequestOutOfStockItem/";

        // A value of 0 means confirmation is on: the user waits behind a progress dialog while the
        // listener handles the reply. Any other value sends the request in the background and
        // updates the lists at once.
        if (ConfigSettingsManager.getInstance().getDisablePickConfirmation() == 0) {

            //Prevent multiple presses of the 'Out Of Stock' button
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                return;
            }

            mProgressDialog = ProgressDialog
                    .show(PickingSystemPickingActivity.this, "Please wait...", "Submitting out of stock data ...", true);

            hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();

            NetworkComm nc = new NetworkComm(hc,
                    new BasicHttpContext(), new OutOfStockClickResponseListener(),
                    0, gson.toJson(outOfStockData), url, "");

            nc.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
        } else {
            hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();

            NetworkComm nc = new NetworkComm(hc,
                    new BasicHttpContext(), new GenericResponseListener(),
                    0, gson.toJson(outOfStockData), url, "");

            nc.startInBackgroundWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
            // Local state changes without waiting for the server, so a failed background request
            // leaves the line shown as out of stock.
            mCurrentItem.outOfStock();
            mToPickFragment.removeItem(mCurrentItem);
            mSummaryFragment.addOutOfStockItem(mCurrentItem);
            mPickedFragment.updateAdapter();

            CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);
        }
    }

    @Override
    public void doNotDeliveredPositiveClick() {
        OutOfStockRequestDataModel notDeliveredData = new OutOfStockRequestDataModel(mBaseRequestDataModel, mCurrentItem.getOrderItemId());
        String url = ApplicationSettings.Instance().getServerString() + "RequestNotDeliveredItem/";

        //Prevent multiple presses of the 'Not Delivered' button
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }

        mProgressDialog = ProgressDialog
                .show(PickingSystemPickingActivity.this, "Please wait...", "Submitting Not For Delivery data ...", true);

        hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();

        NetworkComm nc = new NetworkComm(hc,
                new BasicHttpContext(), new NotDeliveredResponseListener(),
                0, gson.toJson(notDeliveredData), url, "");

        nc.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }

    @Override
    public void doConfirmPickNotWholeQuantityPositiveClick(String scanCode) {
        OrderItem orderItem = mToPickFragment.getAdapter().getExpanded();

        if (orderItem != null) {
            // A confirmed scan resumes with only the scan code; the last scan data and file name
            // are passed as null.
            doPreviewScanPick(orderItem, null, null, scanCode);
        }
    }

    @Override
    public void doConfirmInactivePositiveClick(String scanCode) {
        OrderItem orderItem = mToPickFragment.getAdapter().getExpanded();

        if (orderItem != null) {
            // The flag stays on the line, so later scans of it skip the inactive confirmation in
            // tryScanPickItem.
            orderItem.setWillPickInActive();

            doPreviewScanPick(orderItem, null, null, scanCode);
        }
    }

    /**
     * Serial tracking takes precedence over batch tracking, and plain items go straight to the
     * stock check and pick. Plays an error sound and does nothing when no line is expanded.
     */
    public void doPreviewManualPick(double amount) {

        OrderItem orderItem = mToPickFragment.getAdapter().getExpanded();

        if (orderItem == null) {
            CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);

            return;
        }

        //Item is serial tracked out
        if (orderItem.getItem().isSerialTrackOut()) {
            mSerialTrackingManualMode = true;

            // With multibin on, the line must already have a selected bin or this dereference
            // fails.
            String selectedBin = ConfigSettingsManager.getInstance().getEnableMultibin() ? orderItem.getSelectedMultiBin().Bincode : null;

            showSerialTrackerDialog(orderItem.getItem().isSerialTrackIn(), orderItem.getItem().isSerialTrackInternal(), orderItem.getItem().isSerialTrackOut(), selectedBin);
        } else if (orderItem.getItem().isBatchTracked()) {
            mBatchTrackingManualMode = true;

            // There is no batch to reuse, or batches are generated per roll, so the user picks the
            // batch in the dialog.
            if (orderItem.getLastAllocatedBatchNumber() == null || ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled()) {
                showBatchTrackerDialog(amount);
            } else {
                double quantityFromBatch = mSelectedOrder.getAvailableBatchNumberCount(orderItem.getItem().getBackEndId(),
                        orderItem.getLastAllocatedBatchNumber());

                // The last batch has nothing left for this stock code, so the user must pick
                // another batch.
                if (quantityFromBatch == 0) {
                    CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_SUCCESS);

                    showBatchTrackerDialog(amount);
                } else {
                    String batchNumber = orderItem.getLastAllocatedBatchNumber();
                    if (ConfigSettingsManager.getInstance().getEnableMultibin() && stockLevelForPickIsTooLow(amount, batchNumber)) {
                        return;
                    }
                    // The pick uses the quantity returned by the batch allocation, not the
                    // requested amount.
                    double availableQuantity = allocateBatchNumbers(batchNumber, amount);

                    CheckStockMinimumAndDoPick(new PickClassManualMode(this, null, batchNumber, availableQuantity, false));
                }
            }
        } else {
            if (ConfigSettingsManager.getInstance().getEnableMultibin() && stockLevelForPickIsTooLow(amount, null)) {
                return;
            }
            CheckStockMinimumAndDoPick(new PickClassManualMode(this, null, null, amount, false));
        }
    }

    /**
     * Matching ignores case. An empty list returns false, and a null batch code never matches.
     */
    public static boolean containsBatchCode(String batchCode, ArrayList<StockBatchNumber> batchNumbers) {
        for (StockBatchNumber batchNumber : batchNumbers) {
            if (batchNumber.BatchNumber.equalsIgnoreCase(batchCode)) {
                return true;
            }
        }
        return false;
    }

    protected void tryScanPickItem(OrderItem orderItem, String magLastScanData, String fileName, String scanCode) {
        int orderItemNum = mToPickFragment.getAdapter().getPosition(orderItem);
        // -1 means the line is not in the adapter. The expand and scroll are skipped, but the
        // checks below still run.
        if (orderItemNum != -1) {
            mToPickFragment.getAdapter().setExpanded(orderItemNum, false);
            mToPickFragment.getAdapter().notifyDataSetChanged();
            mToPickFragment.getListView().smoothScrollToPosition(orderItemNum);
        }
        // A line with LookupStatus set may be scanned without a selected bin.
        if (ConfigSettingsManager.getInstance().getEnableMultibin() && orderItem.getSelectedMultiBin() == null && !orderItem.LookupStatus) {
            showAlert("This item cannot be picked as it is not assigned to any bin");
            return;
        }
        if (!ConfigSettingsManager.getInstance().isScanPickCustomQtysEnabled()) {
            double scanQuantity = orderItem.getToPickQty();
            // Quantities below 1, such as 0.5, need confirmation unless custom scan quantities are
            // enabled. The scan code travels with the dialog so confirming resumes the same scan.
            if (scanQuantity < 1) {
                String msg = "This item is not a whole product.  Please confirm you have only picked "
                        + as.getDecimalFormat().format(scanQuantity) + ".";

                confirmFragment = ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_PICK_NOT_WHOLE_QUANTITY, msg, scanCode);
                confirmFragment.show(getSupportFragmentManager(), "dialog");
                return;
            }
        }
        // Runs after the fractional-quantity check, so a line that is both fractional and inactive
        // shows only the quantity prompt, and confirming it picks without the inactive prompt.
        if (!orderItem.getItem().isActive() && !orderItem.getWillPickInActive()) {
            String msg = "This item is not active.  Please confirm you would like to pick it.";
            confirmFragment = ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_INACTIVE, msg, scanCode);
            confirmFragment.show(getSupportFragmentManager(), "dialog");

            return;
        }
        doPreviewScanPick(orderItem, magLastScanData, fileName, scanCode);
    }

}
