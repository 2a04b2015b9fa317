package verdant.blueechidna.prototype;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.PowerManager;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import verdant.blueechidna.prototype.DataModels.BarcodeGS1Formatter;
import verdant.blueechidna.prototype.DataModels.CourierPackingDetailsModel;
import verdant.blueechidna.prototype.DataModels.Item;
import verdant.blueechidna.prototype.DataModels.Order;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PickingSubstitution;
import verdant.blueechidna.prototype.DataModels.StockManagementUpdateDataModel;
import verdant.blueechidna.prototype.DataModels.WorkOrderSummary;
import verdant.blueechidna.prototype.DataModels.WorksOrder;
import verdant.blueechidna.prototype.Interfaces.IHandlePrinting;
import verdant.blueechidna.prototype.RequestResponseDataModels.AddItemRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.OrderRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SubstituteItemRequestDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.WebServicePicking;
import verdant.blueechidna.prototype.Views.BlendedPickCloseContainerDialogFragment;
import verdant.blueechidna.prototype.Views.ConfirmDialogFragment;
import verdant.blueechidna.prototype.Views.NumberKeypadDialogFragment;
import verdant.blueechidna.prototype.Views.NumberPickerDialogFragment;

/**
 * Activity for picking one selected order. Its pager shows the to-pick list on page zero and the
 * picked list on page one, and it routes hardware scans to whichever dialog or list is active.
 */
public class PickingSystemPickingActivity extends BasePickingFragmentActivity implements SerialTrackingFragment.OnSerialTrackingCompleteListener, SerialTrackingFragment.OnSerialTrackingRemovedItemListener, BatchTrackingFragment.OnBatchTrackingCompleteListener, NumberPickerDialogFragment.OnNumberPickerCompleteListener, NumberKeypadDialogFragment.OnNumberKeypadCompleteListener, IHandlePrinting, ViewBinsDialog.ActivityInterface, BlendedPickCloseContainerDialogFragment.BlendedPickCloseContainerCompleteListener, ToPickEditOrderedQtyDialogFragment.OnEditOrderQuantityCompleteListener, DamagedStockDialog.OnDamagedStockCompleteListener {
    private DefaultHttpClient hc;
    private BaseRequestDataModel mBaseRequestDataModel;
    private String mAssetTagString;
    private ArrayList<Order> mOrderList;
    private Order mSelectedOrder;
    private ArrayList<String> mLoadOrderNumberList;
    private ViewPager mViewPager;
    private PickingSystemToPickFragment mToPickFragment;
    private PickingSystemPickedFragment mPickedFragment;
    private PickingSystemSummaryFragment mSummaryFragment;
    private SerialTrackingFragment mSerialTrackerFragment;
    private BatchTrackingFragment mBatchTrackerFragment;
    private int mWorksOrderNumber;
    private boolean mIsAssetTagDialogOpen;

    private PowerManager.WakeLock wl;
    /**
     * Also stays set while scanWebServiceFlag is set, as the end of doScannedData shows.
     */
    private boolean scanFlag;//set while a scan is being handled so further scans are ignored
    private boolean scanWebServiceFlag;//set while a scanned item is being sent to the server
    private PickingSubstitution mCurrentSubstitute;

    public ArrayList<CourierPackingDetailsModel> mCourierPackingDetails;
    /**
     * When true, a container must be selected before page-zero scans are processed.
     */
    public boolean mBlendedOrderSelected;
    public boolean mBlendedResetAllLinesSelected;


    /**
     * Nothing is sent from here. Only Yes continues, to doSendBackToOfficeWithReason.
     */
    protected void sendIncompleteOrderBackToOffice() {
        // present a dialog
        new AlertDialog.Builder(this)
                .setTitle("Warning: Order# " + mSelectedOrder.getBackEndId())
                .setMessage("Sending order# " + mSelectedOrder.getBackEndId() + " back to office will reset ALL lines for ALL locations!  Are you sure you want to send this order back to the office?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        doSendBackToOfficeWithReason();
                    }
                }).create().show();
    }

    @Override
    protected boolean doScannedData(char[] data) {
        if (!this.scanFlag) {
            this.scanFlag = true;


            if (this.mViewPager != null) {
                if (this.mViewPager.getCurrentItem() == 0) {

                    //check if blended and a container is required then open select container dialog for scan
                    if (this.mBlendedOrderSelected && this.getSelectedContainer() == null) {
                        this.showSelectContainerDialog(false);
                        // The flag must be cleared before returning, because the check at the end
                        // of the method is skipped. Without this, every later scan would be
                        // ignored once the container dialog had been shown.
                        this.scanFlag = false;
                        return true;
                    }

                    // The batch dialog takes priority over every other page-zero handling. Here
                    // the scan only fills the batch field.
                    if (this.mBatchTrackerFragment != null && this.mBatchTrackerFragment.getDialog() != null && this.mBatchTrackerFragment.getDialog().isShowing()) {
                        // Batch tracking dialog is present

                        if (data != null && data.length > 0) {
                            String s = "";
                            if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
                                BarcodeGS1Formatter helper = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
                                helper.setBarcode(new String(data));
                                // A null batch code from the 2D formatter leaves the batch field
                                // unchanged.
                                s = helper.getBatchCode();
                            } else
                                s = CommonUtils.stripLineFeeds(new String(data));

                            if (s != null)
                                this.mBatchTrackerFragment.setBatchNumber(s);
                        }
                    } else {
                        if (this.mSerialTrackerFragment != null && this.mSerialTrackerFragment.getDialog() != null && this.mSerialTrackerFragment.getDialog().isShowing()) {
                            // Serial tracking dialog is present

                            if (data != null && data.length > 0) {
                                // if 2d processing enabled find the serial data in the collect scan
                                String s;
                                if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
                                    BarcodeGS1Formatter helper = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
                                    helper.setBarcode(new String(data));
                                    // A null serial from the 2D formatter leaves the serial field
                                    // unchanged.
                                    s = helper.getSerialNo();
                                } else
                                    s = CommonUtils.stripLineFeeds(new String(data));

                                if (s != null)
                                    this.mSerialTrackerFragment.setSerialNumber(s);
                            }
                        }

                        // This check is not inside an else of the serial-dialog branch. A scan
                        // taken while the serial dialog shows also goes on to the asset-tag,
                        // confirm and pick steps below.
                        if (this.mIsAssetTagDialogOpen) {
                            // The scan is stored as raw text, without the line-feed stripping used
                            // for batch and serial scans.
                            this.mAssetTagString = new String(data);
                        } else if (this.confirmFragment != null && this.confirmFragment.getDialog() != null && this.confirmFragment.getDialog().isShowing()) {
                            // Confirm dialog is present, so play attention sound
                            CommonUtils.getInstance().playSound(this.getApplicationContext(), SoundEnum.ATTENTION);
                        } else {
                            if (data != null && data.length > 0) {
                                if (this.mToPickFragment != null && this.mToPickFragment.getAdapter() != null) {
                                    OrderItem item = null;
                                    if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
                                        // if 2d processing enabled find the barcode & serial data in the collect scan
                                        BarcodeGS1Formatter helper = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
                                        helper.setBarcode(new String(data));

                                        // find item using fnc1 barcode
                                        String s = helper.getProductInfoFromBarcode();
                                        // A 2D scan with no product info gets the error sound,
                                        // because the item lookup never runs.
                                        if (s != null)
                                            item = this.mToPickFragment.getAdapter().findItemByBarcode(s.toCharArray());

                                        if (item != null) {
                                            // add item using serial number retrieved from 2d barcode
                                            String serialNumber = helper.getSerialNo();
                                            String batchNumber = helper.getBatchCode();
                                            // Only one tryScanPickItem request may be in flight. A
                                            // matching scan that arrives while one is pending is
                                            // dropped with no sound.
                                            if (!this.scanWebServiceFlag) {
                                                this.scanWebServiceFlag = true;
                                                // Serial and batch from the same 2D scan are passed
                                                // along, so one scan can fill both.
                                                tryScanPickItem(item, serialNumber, batchNumber, new String(data));
                                            }
                                        } else {
                                            CommonUtils.getInstance().playSound(this.getApplicationContext(), SoundEnum.PICK_ERROR);
                                        }
                                    } else {
                                        // if 2d processing disabled just find item based on raw barcode scanned
                                        if (ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled()) {
                                            // With per-roll batch codes, the scan is matched as a
                                            // batch code within the selected order instead of as a
                                            // product barcode.
                                            item = this.mToPickFragment.getAdapter().findItemByBatchcode(data, this.mSelectedOrder);
                                        } else {
                                            item = this.mToPickFragment.getAdapter().findItemByBarcode(data);
                                        }

                                        if (item != null) {
                                            if (!this.scanWebServiceFlag) {
                                                this.scanWebServiceFlag = true;
                                                // Plain barcodes carry no serial or batch, so those
                                                // arguments are null.
                                                tryScanPickItem(item, null, null, new String(data));
                                            }
                                        } else {
                                            CommonUtils.getInstance().playSound(this.getApplicationContext(), SoundEnum.PICK_ERROR);
                                        }
                                    }
                                }
                            }
                        }
                    }

                } else if (this.mViewPager.getCurrentItem() == 1) {

                    // The picked page reacts to a scan only when per-roll batch codes are enabled.
                    // Otherwise the scan is taken and nothing happens.
                    if (ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled()) {
                        if (data != null && data.length > 0) {

                            String searchBatchCode = CommonUtils.stripLineFeeds(new String(data));

                            mPickedFragment.selectBatchForCuttingFromScan(searchBatchCode);

                        }
                    }


                }
            }
        }

        // When a web-service call was started, scanFlag is left set, so every later scan is
        // ignored until scanWebServiceFlag is cleared. Clearing scanFlag here without that check
        // would let a second scan start a second pick for the same item.
        if (!this.scanWebServiceFlag) {
            this.scanFlag = false;
        }

        // Always returns true, whichever branch ran, including ignored scans.
        return true;
    }

    private void loadRemoteOrder() {
        if (mLoadOrderNumberList.size() == 0) {
            return;
        }

        hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();

        BasicHttpContext localContext = new BasicHttpContext();

        int remoteOrderNumber = -1;
        try {
            remoteOrderNumber = Integer.parseInt(mLoadOrderNumberList.get(0));
        } catch (Exception ignored) {
        }

        // Only the first entry of mLoadOrderNumberList is requested. For example, "12345" sends
        // order 12345, while "A12" or "-5" leave the number below zero, and nothing is sent or
        // shown.
        if (remoteOrderNumber > -1) {
            OrderRequestDataModel params = new OrderRequestDataModel(mBaseRequestDataModel, remoteOrderNumber, ApplicationSettings.Instance().getLocationId(this), null);
            String method = "RequestOrderForPickingOverride/";
            String requestAddress = ApplicationSettings.Instance().getServerString() + method;

            LoadOrderResponseListener responseParser = new LoadOrderResponseListener();
            NetworkComm httpComm = new NetworkComm(hc, localContext, responseParser, 0, gson.toJson(params), requestAddress, "");
            httpComm.startInBackgroundWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
        }
    }

    public Order getOrder(int backEndId) {
        // Returns the first order with a matching back-end id, or null when none matches.
        for (Order order : mOrderList) {
            if (order.getBackEndId() == backEndId) {
                return order;
            }
        }
        return null;
    }

    public void showOrderNarrativesDialog(Order order, boolean validateDataExists) {
        //retrieve notes from order
        String narrativeMsg = "";
        // Customer notes come first. A blank line separates them from order notes only when both
        // exist; for example, only order notes gives "Order Notes:\n\n..." with no leading gap.
        if (order != null) {
            if (order.getCustomer() != null && order.getCustomer().getNotes() != null && order.getCustomer().getNotes().length() > 0) {
                narrativeMsg = "Customer Notes:\n\n" + order.getCustomer().getNotes();
            }

            if (order.getNotes() != null && order.getNotes().length() > 0) {
                if (narrativeMsg.length() > 0)
                    narrativeMsg += "\n\n";
                narrativeMsg += "Order Notes:\n\n" + order.getNotes();
            }
        }

        //show dialog if notes exist.
        if (narrativeMsg.length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(narrativeMsg)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //do nothing useful
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } else if (validateDataExists) {
            showAlert("No narative found for this order.");
        }
    }

    @Override
    public void doConfirmSendBackToOffice(String msg) {
        // The showing progress dialog acts as a busy guard. A second confirm while a request is
        // pending returns without sending anything.
        if (!(this.mProgressDialog != null && this.mProgressDialog.isShowing()))
            this.mProgressDialog = ProgressDialog.show(this, "Please wait...", "Checking order details ...", true);
        else
            return;

        WebServicePicking wsPick = new WebServicePicking(mUser, gson);
        // The reset-all-lines choice for blended orders travels with the request.
        wsPick.RequestSendBackToOffice(mSelectedOrder.getBackEndId(), msg, mBlendedResetAllLinesSelected, new SendBackToOfficeListener());
    }


    /**
     * Pausing keeps ownership, while stopping, below, gives it up. Both only show a confirm dialog
     * here.
     */
    protected void pausePicking() {
        ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.newInstance(BaseFragmentActivity.DialogEnum.CONFIRM_PAUSE_PICKING, "Are you sure you want to pause picking or checking this order?  You will still own the order and can resume it later.");
        confirmDialogFragment.show(getSupportFragmentManager(), "dialog");

    }

    protected void stopPicking() {
        ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.newInstance(BaseFragmentActivity.DialogEnum.CONFIRM_STOP_PICKING, "Are you sure you want to stop picking or checking this order?  You will no longer own this order.");
        confirmDialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    protected void doConfirmPausePicking() {
        // The wake lock is released before finishing, so it is not held after the activity closes.
        // No server request is made when pausing.
        if (this.wl != null)
            this.wl.release();

        this.finish();
    }

    @Override
    public void doConfirmStopPicking() {
        // Same busy guard as send-back. A repeated confirm while ownership release is pending is
        // ignored.
        if (!(this.mProgressDialog != null && this.mProgressDialog.isShowing()))
            this.mProgressDialog = ProgressDialog.show(this, "Please wait...", "Removing ownership of order ...", true);
        else
            return;

        // Release ownership of the order
        this.hc = ((ScannerSettingsApplication) this.getApplicationContext()).getAppData().getHTTPClient();

        BasicHttpContext localContext = new BasicHttpContext();

        // This request identifies the order by getOrderId, whereas send-back and add-item use
        // getBackEndId.
        OrderRequestDataModel params = new OrderRequestDataModel(this.mBaseRequestDataModel, this.mSelectedOrder.getOrderId(), ApplicationSettings.Instance().getLocationId(this), null);

        String method = "RequestStopPickOrder/";
        String requestAddress = ApplicationSettings.Instance().getServerString() + method;

        StopPickResponseListener responseParser = new StopPickResponseListener();
        String json = gson.toJson(params);

        NetworkComm httpComm = new NetworkComm(this.hc, localContext, responseParser, 0, json, requestAddress, "");
        httpComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }

    private void writeToFile(String data) {
        try {
            // FileOutputStream without append replaces any earlier be_json.txt on each call.
            File phoneFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "be_json.txt");
            FileOutputStream fOut = new FileOutputStream(phoneFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.write(data);
            myOutWriter.close();
        } catch (IOException ioe) {
            this.showAlert("File write failed: " + ioe.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 112) {
            this.mCourierPackingDetails = (ArrayList<CourierPackingDetailsModel>) data.getSerializableExtra("courierPackingList");
        } else if (requestCode == 97) {

            if (resultCode == RESULT_OK) {
                WorksOrder.WorksOrderCompleteStatusEnum status = (WorksOrder.WorksOrderCompleteStatusEnum) data.getSerializableExtra("status");

                //get the original wo from view so we can modify it
                WorkOrderSummary wo = mSelectedOrder.getWorksOrderFromNumber(this.mWorksOrderNumber);
                // The works order is marked completed in memory for any OK result, whether or not
                // it was picked.
                wo.OrdStatus = WorksOrder.WorksOrderStatusEnum.COMPLETED.getCode();

                if (status == WorksOrder.WorksOrderCompleteStatusEnum.PICKED) {
                    // link the works order batch to the expanded item
                    OrderItem item = mToPickFragment.getAdapter().getExpanded();
                    // Takes the smaller of the two, for example 5 to pick and 3 produced gives 3.
                    double qtyToAllocate = (item.getToPickQty() < wo.ProdQty) ? item.getToPickQty() : wo.ProdQty;
                    // The works order batch is linked to whichever item is currently expanded in
                    // the to-pick list.
                    item.setLastAllocatedBatchNumber(this.getMultibinManager(), wo.BatchCode);

                    refreshOrders();
                }
            }
        } else if (requestCode == 98) {
            if (resultCode == RESULT_OK) {
                this.mCurrentSubstitute = (PickingSubstitution) data.getSerializableExtra("substitute");
                OrderItem substituteOrderItem = (OrderItem) data.getSerializableExtra("suborderitem");
                //update the substitutions for item repliancations
                @SuppressWarnings("unchecked")
                ArrayList<String> serials = (ArrayList<String>) data.getSerializableExtra("subserials");
                @SuppressWarnings("unchecked")
                ArrayList<String> batchcodes = (ArrayList<String>) data.getSerializableExtra("subbatchcodes");
                @SuppressWarnings("unchecked")
                ArrayList<String> multiBinJson = (ArrayList<String>) data.getSerializableExtra("submultibin");

                // Order matters here. The original item takes its substitute link before it leaves
                // the to-pick list, and the substitute's position is looked up only after addItem,
                // so the right row is expanded.
                OrderItem currentlySelectedItem = mToPickFragment.getAdapter().getExpanded();
                currentlySelectedItem.setSubstitutedOrderItemId(substituteOrderItem.getOrderItemId());
                currentlySelectedItem.setSubstituteOrderItem(substituteOrderItem);
                mToPickFragment.removeItem(currentlySelectedItem);
                mToPickFragment.addItem(substituteOrderItem);
                mToPickFragment.getAdapter().setExpanded(this.mToPickFragment.getAdapter().getItemPos(substituteOrderItem), false);
                // The summary receives the original item, which now carries the substitute, not
                // the substitute itself.
                mSummaryFragment.addSubstituteItem(currentlySelectedItem);
                mSelectedOrder.addOrderItem(substituteOrderItem);
                mSelectedOrder.addSubstituteExtraData(serials, batchcodes, multiBinJson);
            }
        } else if (requestCode == 99) {
            if (resultCode == RESULT_OK) {

                // A missing extra gives a quantity of 0, which is still sent to the server.
                double substituteQuantity = data.getDoubleExtra("substituteQty", 0);
                Item substituteItem = (Item) data.getSerializableExtra("substituteItem");

                OrderItem originalItem = this.mToPickFragment.getAdapter().getExpanded();
                SubstituteItemRequestDataModel params = new SubstituteItemRequestDataModel(this.mBaseRequestDataModel, originalItem.getOrderItemId(), substituteItem.getBackEndId(), substituteQuantity, ApplicationSettings.Instance().getLocationId(this));
                String method = "RequestSubstituteItem/";
                String requestAddress = ApplicationSettings.Instance().getServerString() + method;
                // If a progress dialog is already showing, the substitution result is dropped and
                // no request is sent.
                if (!(mProgressDialog != null && mProgressDialog.isShowing())) {
                    mProgressDialog = ProgressDialog.show(this, "Please wait...", "Submitting substitute data ...", true);
                } else
                    return;

                hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
                BasicHttpContext localContext = new BasicHttpContext();
                SubstituteItemResponseListener responseParser = new SubstituteItemResponseListener(originalItem, substituteItem, substituteQuantity);
                NetworkComm httpComm = new NetworkComm(hc, localContext, responseParser, 0, gson.toJson(params), requestAddress, "");
                httpComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
            }
        } else if (requestCode == 95) {
            if (resultCode == RESULT_OK) {

                double addQuantity = data.getDoubleExtra("substituteQty", 0);
                Item addItem = (Item) data.getSerializableExtra("substituteItem");

                AddItemRequestDataModel params = new AddItemRequestDataModel(this.mBaseRequestDataModel, this.mSelectedOrder.getBackEndId(), addItem.getBackEndId(), addQuantity, ApplicationSettings.Instance().getLocationId(this));
                String method = "RequestAddItemToSalesOrder/";
                String requestAddress = ApplicationSettings.Instance().getServerString() + method;
                // As with substitution, a showing progress dialog causes this add-item result to
                // be dropped.
                if (!(mProgressDialog != null && mProgressDialog.isShowing())) {
                    mProgressDialog = ProgressDialog.show(this, "Please wait...", "Submitting data ...", true);
                } else
                    return;

                hc = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getHTTPClient();
                BasicHttpContext localContext = new BasicHttpContext();
                AddItemResponseListener responseParser = new AddItemResponseListener(addItem, addQuantity);
                NetworkComm httpComm = new NetworkComm(hc, localContext, responseParser, 0, gson.toJson(params), requestAddress, "");
                httpComm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
            }
        } else if (requestCode == 115) {
            if (resultCode == RESULT_OK) {
                @SuppressWarnings("unchecked")
                ArrayList<StockManagementUpdateDataModel> updates = (ArrayList<StockManagementUpdateDataModel>) data.getSerializableExtra("ColumnDataList");
                // A missing update list is skipped, so the item and order list are left unchanged.
                if (updates != null)
                    processStockManagementUpdates(updates);
            }
        }
    }

    private void processStockManagementUpdates(ArrayList<StockManagementUpdateDataModel> updates) {
        // apply the updates to the in memory datamodel
        Item item = mToPickFragment.getAdapter().getExpanded().getItem();
        for (StockManagementUpdateDataModel update : updates) {
            // Column names are matched case-insensitively, and names not listed here are ignored.
            // If a column appears more than once, the last update for it wins.
            if ("BARCODE1".equals(update.ColumnName.toUpperCase()))
                item.Barcode1 = update.OldDataValue;
            else if ("X_VERDANT_BARCODE1_QTY".equals(update.ColumnName.toUpperCase()))
                item.Barcode1Qty = Double.parseDouble(update.OldDataValue);
            else if ("BARCODE2".equals(update.ColumnName.toUpperCase()))
                item.Barcode2 = update.OldDataValue;
            else if ("X_VERDANT_BARCODE2_QTY".equals(update.ColumnName.toUpperCase()))
                item.Barcode2Qty = Double.parseDouble(update.OldDataValue);
            else if ("BARCODE3".equals(update.ColumnName.toUpperCase()))
                item.Barcode3 = update.OldDataValue;
            else if ("X_VERDANT_BARCODE3_QTY".equals(update.ColumnName.toUpperCase()))
                item.Barcode3Qty = Double.parseDouble(update.OldDataValue);
            else if ("X_VERDANT_BARCODE4".equals(update.ColumnName.toUpperCase()))
                item.Barcode4 = update.OldDataValue;
            else if ("X_VERDANT_BARCODE4_QTY".equals(update.ColumnName.toUpperCase()))
                item.Barcode4Qty = Double.parseDouble(update.OldDataValue);
            else if ("X_VERDANT_BARCODE5".equals(update.ColumnName.toUpperCase()))
                item.Barcode5 = update.OldDataValue;
            else if ("X_VERDANT_BARCODE5_QTY".equals(update.ColumnName.toUpperCase()))
                item.Barcode5Qty = Double.parseDouble(update.OldDataValue);
            else if ("X_VERDANT_BARCODE6".equals(update.ColumnName.toUpperCase()))
                item.Barcode6 = update.OldDataValue;
            else if ("X_VERDANT_BARCODE6_QTY".equals(update.ColumnName.toUpperCase()))
                item.Barcode6Qty = Double.parseDouble(update.OldDataValue);
            else if ("X_VERDANT_BARCODE7".equals(update.ColumnName.toUpperCase()))
                item.Barcode7 = update.OldDataValue;
            else if ("X_VERDANT_BARCODE7_QTY".equals(update.ColumnName.toUpperCase()))
                item.Barcode7Qty = Double.parseDouble(update.OldDataValue);
        }

        //reload the orders
        this.refreshOrders();
    }

}
