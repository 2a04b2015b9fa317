package verdant.blueechidna.prototype;
import android.app.ProgressDialog;
import android.os.PowerManager;
import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import verdant.blueechidna.prototype.DataModels.Item;
import verdant.blueechidna.prototype.DataModels.Order;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PackingBoxContainer;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.Interfaces.IHandlePrinting;
import verdant.blueechidna.prototype.RequestResponseDataModels.AddItemResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OrderResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OutOfStockResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PickRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SubstituteItemResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Views.BlendedPickCloseContainerDialogFragment;
import verdant.blueechidna.prototype.Views.NumberKeypadDialogFragment;
import verdant.blueechidna.prototype.Views.NumberPickerDialogFragment;

/**
 * Picking screen for one or more loaded orders. It hosts the to-pick, picked and summary fragments
 * and reacts to the server's replies to pick, stop, send-back, substitute, add, out-of-stock,
 * not-delivered and reset requests.
 */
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

    private ArrayList<Order> mOrderList;
    private Order mSelectedOrder;
    private BaseRequestDataModel mBaseRequestDataModel;
    private ArrayList<String> mOriginalLoadOrderNumberList;
    private ArrayList<String> mLoadOrderNumberList;
    private PickingSystemSummaryFragment mSummaryFragment;
    private PickingSystemPickedFragment mPickedFragment;
    private PickingSystemToPickFragment mToPickFragment;

    private int mResetPickedItemCount;

    private PowerManager.WakeLock wl;

    private OrderItem mCurrentItem;

    private int httpRequestsOpen;

    private DefaultHttpClient hc;

    // Just a base pick class.
    abstract class AbstractPickClass {
        protected OrderItem moItem;
        protected PickingSystemPickingActivity moActivity;
        protected double mdQuantityToPick;
        protected String mstrSerialNumber;
        protected String mstrBatchNumber;

        public AbstractPickClass() {
        }

        public AbstractPickClass(PickingSystemPickingActivity activity, double quantityToPick, OrderItem item, String serialNumber, String batchNumber) {
            moActivity =  activity;
            mdQuantityToPick = quantityToPick;
            moItem = item;
            mstrSerialNumber = serialNumber;
            mstrBatchNumber = batchNumber;
        }

        public abstract void doPick();
    }

    // Manual Stock List pick logic
    /***********************************************************************
    *
    *                    P I C K C L A S S    M O D E S
    *
    ***********************************************************************/
    class PickClassManualMode extends AbstractPickClass {
        private boolean mbIsForWorksOrder;

        public PickClassManualMode (PickingSystemPickingActivity activity, OrderItem item, String serialNumber, String batchNumber, double quantityToPick, boolean isForWorksOrder) {
            super(activity,quantityToPick,item,serialNumber,batchNumber);
            mbIsForWorksOrder = isForWorksOrder;
        }

        public PickClassManualMode (PickingSystemPickingActivity activity, String serialNumber, String batchNumber, double quantityToPick, boolean isForWorksOrder) {
            // The item is the row expanded in the to-pick adapter when this object is built.
            super(activity,quantityToPick,((PickingSystemToPickFragment)activity.mToPickFragment).getAdapter().getExpanded(), serialNumber, batchNumber);
            mbIsForWorksOrder = isForWorksOrder;
        }

        @Override
        public void doPick() {
            // doManualPick reads the expanded item from the adapter again when it runs and does
            // not use moItem, so the expanded row at run time is the one picked.
            doManualPick(mdQuantityToPick,mstrSerialNumber,mstrBatchNumber,mbIsForWorksOrder);
        }

        private void doManualPick (double qty, String serialnumber, String batchnumber, boolean isForWorksOrder) {
            // Manually pick an item from the list.

            // get the picking adapter and grab the expanded item
            OrderItem item = ((PickingSystemToPickFragment)mToPickFragment).getAdapter().getExpanded();

            // Get the multibin pick info
            setSelectedOrder(item.getExoOrderNumber());
            PutawayStockLocBinInfo multiBinInfo = getMultiBinPickInfo(mSelectedOrder, item, qty, serialnumber, isForWorksOrder);

            // Get the currently selected container (if one exists)
            PackingBoxContainer selectedBox = getSelectedContainer();
            // -1 is sent when no container is selected.
            int containerId = (selectedBox != null) ? selectedBox.miSeqno : -1;

            // Get the weight of the picked quantity.
            double itemPickedWeight = item.getItem().getWeightOfPickedQuantity(qty);
            // send the request to the server.
            PickRequestDataModel reqData =
                    new PickRequestDataModel(mBaseRequestDataModel,item.getOrderItemId(), item.getManualPickedQty()+qty,  serialnumber, batchnumber, qty, multiBinInfo, containerId, itemPickedWeight);
            String jsonObject = gson.toJson(reqData);

            String url = ApplicationSettings.Instance().getServerString() + "RequestManualPickItem/";

            // Bincode of the picked bin, if there is one.
            String bincode = null;
            // bincode stays null when there is no multi-bin info, and the response listener
            // receives it as null.
            if (null != multiBinInfo){
                bincode = multiBinInfo.Bincode;
            }

            // A value of 0 means the UI waits for the server to confirm. Any other value sends the
            // request in the background and applies the pick locally at once, whatever the server
            // later replies.
            if (ConfigSettingsManager.getInstance().getDisablePickConfirmation() == 0) { // OK, do the regular pick request logic
                // The showing dialog acts as a busy flag. A second pick made while one is in
                // flight is dropped, not queued.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    return;
                }

                // The dialog is indeterminate and stays up until the response listener dismisses
                // it.
                mProgressDialog = ProgressDialog.show(PickingSystemPickingActivity.this, "Please wait...", "Submitting pick data ...", true);

                // Make the underlying HTTP request
                NetworkComm.TaskResponseListener responseListener = new ManualPickResponseListener(qty,serialnumber, batchnumber, bincode);

                // Setup web request
                hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
                NetworkComm comm = new NetworkComm(hc, new BasicHttpContext(), responseListener,
                        0, jsonObject, url, "");
                // Launch web request
                comm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
            } else {
                // Launch a background request.  Only purpose is to tell the
                // web service that we're harvesting more item(s).
                NetworkComm.TaskResponseListener backgroundResponseListener = new GenericResponseListener();

                // Setup web request
                hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
                // In this path the reply only reaches GenericResponseListener, which ignores its
                // content.
                NetworkComm comm = new NetworkComm(hc, new BasicHttpContext(), backgroundResponseListener,
                        0, gson.toJson(reqData), url, "");
                // Launch web request
                comm.startInBackgroundWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());

                // Skip the web, update the UI immediately
                new ManualPickResponseListener(qty,serialnumber, batchnumber, bincode).performPick();
            }
        }
    }

    public class SendBackToOfficeListener implements NetworkComm.TaskResponseListener {

        @Override
        public void onTaskResponse(int responseCode, String response, Object cookie) {
            OrderResponseDataModel resp = null;

            try {
                // A parse failure is swallowed and leaves resp null. That case is then reported as
                // a missing Wi-Fi connection.
                resp = gson.fromJson(response, OrderResponseDataModel.class);
            }
            catch (Exception e) {
            }

            // The dialog is dismissed before any branch so that it closes on every outcome.
            mProgressDialog.dismiss();

            if (resp != null) {
                if (resp.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    // Remove the order from the mOrderList and Adapter
                    showAlert("Order " + String.valueOf(mSelectedOrder.getBackEndId()) + " successfully sent back to office.");

                    // Only the first order with a matching back-end id is removed.
                    for (int idx = 0; idx < mOrderList.size(); idx++) {
                        if (mOrderList.get(idx).getBackEndId() == mSelectedOrder.getBackEndId()) {
                            mOrderList.remove(idx);
                            break;
                        }
                    }

                    // The activity closes once no orders are left. This check comes before
                    // mOrderList.get(0) below, which needs a non-empty list.
                    if (mOrderList.size() == 0) {
                        finish();
                        return;
                    }

                    if (mToPickFragment != null && ((PickingSystemToPickFragment) mToPickFragment).getAdapter() != null) {
                        ((PickingSystemToPickFragment) mToPickFragment).getAdapter().removeOrder(mSelectedOrder.getBackEndId());
                        ((PickingSystemToPickFragment) mToPickFragment).getAdapter().notifyDataSetChanged();
                    }

                    if (mPickedFragment != null) {
                        mPickedFragment.updateAdapter();
                    }

                    if (mSummaryFragment != null) {
                        mSummaryFragment.populateOrderList(mOrderList);
                    }

                    // After a send-back, the first remaining order becomes the selected one.
                    mSelectedOrder = mOrderList.get(0);
                    mPickedFragment.setOrder(mSelectedOrder);
                } else {
                    showAlert(resp.StatusMessage);
                    // On this status the alert is shown and the activity also closes.
                    if (resp.Status == BaseResponseDataModel.OrderResponseStatusEnum.ERROR_SENDING_EMAIL) {
                        finish();
                    }
                }
            }
            else {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }

    public class StopPickResponseListener implements NetworkComm.TaskResponseListener {

        @Override
        public void onTaskResponse(int responseCode, String response, Object cookie) {
            OrderResponseDataModel resp = null;

            try {
                resp = gson.fromJson(response, OrderResponseDataModel.class);
            }
            catch (Exception e) {
            }

            mProgressDialog.dismiss();

            if (resp != null) {
                if (resp.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    showAlert("Order " + String.valueOf(mSelectedOrder.getBackEndId()) + " ownership has been released, the order is now available to other users!");
                    // The wake lock is released before finishing, and only once the server has
                    // confirmed the release.
                    wl.release();
                    finish();
                }
                else {
                    showAlert(resp.StatusMessage);
                }
            }
            else {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }

    public class SubstituteItemResponseListener implements NetworkComm.TaskResponseListener {

        OrderItem itemToSub;
        Item substituteItem;
        double substituteQty;

        public SubstituteItemResponseListener(OrderItem item, Item subItem, double qty) {
            itemToSub = item;
            substituteItem = subItem;
            substituteQty = qty;
        }

        @Override
        public void onTaskResponse(int responseCode, String response, Object cookie) {
            SubstituteItemResponseDataModel resp = null;

            try {
                resp = gson.fromJson(response, SubstituteItemResponseDataModel.class);
            }
            catch (Exception e) {
            }

            mProgressDialog.dismiss();

            if (resp != null) {
                if (resp.Status.equals(BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)) {
                    // The item is substituted in place and then moved from the to-pick list into
                    // the summary's substitute list, so it keeps the substituted state in both
                    // places.
                    itemToSub.substitute(substituteItem, substituteQty);
                    mToPickFragment.removeItem(itemToSub);
                    mSummaryFragment.addSubstituteItem(itemToSub);
                    mPickedFragment.updateAdapter();

                    CommonUtils utils = CommonUtils.getInstance();
                    utils.playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);
                }
                else {
                    showAlert(resp.StatusMessage);
                }
            }
            else {
                showAlert("This substitute was NOT accepted, please try again.");
            }
        }
    }

    public class AddItemResponseListener implements NetworkComm.TaskResponseListener {

        Item AddItem;
        double AddQty;

        public AddItemResponseListener(Item addItem, double qty) {
            AddItem = addItem;
            AddQty = qty;
        }

        @Override
        public void onTaskResponse(int responseCode, String response, Object cookie) {
            AddItemResponseDataModel resp = null;

            try {
                resp = gson.fromJson(response, AddItemResponseDataModel.class);
            }
            catch (Exception e) {
            }

            mProgressDialog.dismiss();

            if (resp != null) {
                if (resp.Status.equals(BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)) {

                    CommonUtils utils = CommonUtils.getInstance();
                    utils.playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);

                    // A successful add rebuilds the screen from the server. Every local list is
                    // emptied first and then the orders are loaded again.
                    mOrderList.clear();

                    // Clear the to pick list
                    if (mToPickFragment != null && ((PickingSystemToPickFragment) mToPickFragment).getAdapter() != null) {
                        ((PickingSystemToPickFragment) mToPickFragment).getAdapter().clear();
                        ((PickingSystemToPickFragment) mToPickFragment).getAdapter().notifyDataSetChanged();
                    }

                    // Clear the picked list
                    if (mPickedFragment != null) {
                        mPickedFragment.updateAdapter();
                    }

                    // Clear the summary lists
                    if (mSummaryFragment != null && mSummaryFragment.getOutOfStockAdapter() != null) {
                        mSummaryFragment.getOutOfStockAdapter().clear();
                        mSummaryFragment.getOutOfStockAdapter().notifyDataSetChanged();
                    }
                    if (mSummaryFragment != null && mSummaryFragment.getSubstituteAdapter() != null) {
                        mSummaryFragment.getSubstituteAdapter().clear();
                        mSummaryFragment.getSubstituteAdapter().notifyDataSetChanged();
                    }

                    // The original order numbers are appended to mLoadOrderNumberList so that
                    // loadRemoteOrder fetches the same set of orders again.
                    mLoadOrderNumberList.addAll(mOriginalLoadOrderNumberList);
                    loadRemoteOrder();
                }
                else {
                    showAlert(resp.StatusMessage);
                }
            }
            else {
                showAlert("The Add Item request failed, please try again.");
            }
        }
    }

    /**
     * Listener for requests sent in the background. It only lowers httpRequestsOpen and ignores
     * the response body and code.
     */
    public class GenericResponseListener implements NetworkComm.TaskResponseListener {

        @Override
        public void onTaskResponse(int responseCode, String response, Object cookie) {
            // Regardless of what the response says, decrement the counter!
            httpRequestsOpen--;
        }
    }

    public class NotDeliveredResponseListener implements NetworkComm.TaskResponseListener {

        @Override
        public void onTaskResponse(int responseCode, String response, Object cookie) {
            OutOfStockResponseDataModel resp = null;

            try {
                // nothing really to do here, we just want to parse the response to make sure it's OK
                resp = gson.fromJson(response, OutOfStockResponseDataModel.class);
            }
            catch (Exception e) {
            }

            mProgressDialog.dismiss();

            if (resp != null) {
                if (resp.Status.equals(BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)) {
                    // This acts on mCurrentItem as it is when the reply arrives, so mCurrentItem
                    // has to keep pointing at the same item while the request is pending.
                    mCurrentItem.notDelivered();
                    mToPickFragment.removeItem(mCurrentItem);
                    mSummaryFragment.addOutOfStockItem(mCurrentItem);
                    mPickedFragment.updateAdapter();
                    CommonUtils utils = CommonUtils.getInstance();
                    utils.playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);
                }
                else {
                    showAlert(resp.StatusMessage);
                }
            }
            else {
                showAlert("This NOT DELIVERED request was NOT accepted, please try again.");
            }
        }
    }

    public class OutOfStockClickResponseListener implements NetworkComm.TaskResponseListener {

        @Override
        public void onTaskResponse(int responseCode, String response, Object cookie) {
            OutOfStockResponseDataModel resp = null;

            try {
                // nothing really to do here, we just want to parse the response to make sure it's OK
                resp = gson.fromJson(response, OutOfStockResponseDataModel.class);
            }
            catch (Exception e) {
            }

            mProgressDialog.dismiss();

            if (resp != null) {
                if (resp.Status.equals(BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)) {
                    // As with not-delivered, the item is marked and moved to the summary's
                    // out-of-stock list only after the server accepts it.
                    mCurrentItem.outOfStock();
                    mToPickFragment.removeItem(mCurrentItem);
                    mSummaryFragment.addOutOfStockItem(mCurrentItem);
                    mPickedFragment.updateAdapter();
                    CommonUtils utils = CommonUtils.getInstance();
                    utils.playSound(getApplicationContext(), SoundEnum.PICK_ALL_DONE);
                }
                else {
                    showAlert(resp.StatusMessage);
                }
            }
            else {
                showAlert("This OUT OF STOCK was NOT accepted, please try again.");
            }
        }
    }

    /**
     * A reset is sent once per picked item, with mResetPickedItemCount counting the pending ones.
     * For example, resetting 3 items refreshes the orders only after the third success.
     */
    public class ResetPickResponseListener implements NetworkComm.TaskResponseListener {

        @Override
        public void onTaskResponse(int responseCode, String response, Object cookie) {
            BaseResponseDataModel resp = null;

            try {
                resp = gson.fromJson(response, BaseResponseDataModel.class);
            }
            catch (Exception e) {
            }

            // This listener never touches mProgressDialog.
            if (resp != null) {
                if (resp.Status != BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    showAlert(resp.StatusMessage);
                }
                else {
                    // The guard keeps the count from going below zero on extra replies.
                    if (mResetPickedItemCount > 0) {
                        mResetPickedItemCount--;
                    }
                    // A failed reset leaves the count above zero, so no refresh follows for that
                    // batch.
                    if (mResetPickedItemCount == 0) {
                        refreshOrders();
                    }
                }
            }
            else {
                // Fall back error message when no response could be parsed.
                showAlert("Error: No response received from the web service.");
            }
        }
    }

}
