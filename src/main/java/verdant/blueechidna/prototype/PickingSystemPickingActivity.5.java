package verdant.blueechidna.prototype;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import verdant.blueechidna.prototype.DataModels.AssetTag;
import verdant.blueechidna.prototype.DataModels.CourierPackingDetailsModel;
import verdant.blueechidna.prototype.DataModels.DrumBatchSummary;
import verdant.blueechidna.prototype.DataModels.Order;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PackingBoxContainer;
import verdant.blueechidna.prototype.DataModels.PickingSubmitInfo;
import verdant.blueechidna.prototype.DataModels.PickingSummaryExtraFields;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.DataModels.StockBatchNumber;
import verdant.blueechidna.prototype.Interfaces.IHandlePrinting;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SubmitRequestDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.MultibinOrderTypeEnum;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.PrintingUtil;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.SortedArrayList;
import verdant.blueechidna.prototype.Views.BlendedPickCloseContainerDialogFragment;
import verdant.blueechidna.prototype.Views.ConfirmDialogFragment;
import verdant.blueechidna.prototype.Views.NumberKeypadDialogFragment;
import verdant.blueechidna.prototype.Views.NumberPickerDialogFragment;

/**
 * Picking screen for a selected order: checks scanned picks against the remaining quantity, bin
 * stock and batch or serial tracking, records picked stock in the selected container, and submits
 * the order, optionally through a print dialog.
 */
public class PickingSystemPickingActivity extends BasePickingFragmentActivity implements SerialTrackingFragment.OnSerialTrackingCompleteListener, SerialTrackingFragment.OnSerialTrackingRemovedItemListener, BatchTrackingFragment.OnBatchTrackingCompleteListener,
        NumberPickerDialogFragment.OnNumberPickerCompleteListener, NumberKeypadDialogFragment.OnNumberKeypadCompleteListener,
        IHandlePrinting, ViewBinsDialog.ActivityInterface, BlendedPickCloseContainerDialogFragment.BlendedPickCloseContainerCompleteListener, ToPickEditOrderedQtyDialogFragment.OnEditOrderQuantityCompleteListener,
        DamagedStockDialog.OnDamagedStockCompleteListener {

    public ArrayList<DrumBatchSummary> maJPBarcodeList;
    public ArrayList<CourierPackingDetailsModel> mCourierPackingDetails;

    private boolean mBatchTrackingManualMode = false, mSerialTrackingManualMode = false;
    private Order mSelectedOrder;
    @SuppressWarnings("unused")
    private boolean scanWebServiceFlag = false, scanFlag = false;
    private DefaultHttpClient hc;
    private BaseRequestDataModel mBaseRequestDataModel;
    private PickingSubmitInfo psi;

    /* Fragments */
    private PickingSystemSummaryFragment mSummaryFragment;
    private PickingSystemToPickFragment mToPickFragment;
    private SerialTrackingFragment mSerialTrackerFragment;

    private ApplicationSettings as;

    public void doPreviewScanPick(OrderItem item, String serialNumber, String batchcodeFromQRCode, String barcodeScanned) {
        BigDecimal dToPick;
        // The barcode quantity is rounded half-up to 3 decimals, e.g. 0.0625 becomes 0.063.
        // Without this setting every scan picks exactly 1.
        if (ConfigSettingsManager.getInstance().isScanPickCustomQtysEnabled()) {
            // check if we can get the quantity to pick from the barcode
            dToPick = new BigDecimal(item.getStockItem().getQuantityToPickFromBarcode(barcodeScanned)).setScale(3, BigDecimal.ROUND_HALF_UP);
        } else {
            dToPick = new BigDecimal(1.0D);
        }

        /*
         * Do not allow picking more than remains to be picked
         */
        if (dToPick.compareTo(new BigDecimal(item.getToPickQty()).setScale(3, BigDecimal.ROUND_HALF_UP)) > 0
                && !item.getItem().isSerialTracked()) {
            // Reaching here means the scan asks for more than remains to pick and the item is not
            // serial tracked. Both sides are compared at 3 decimals, so a remaining 2.0004 allows
            // a scan of 2.000. Serial-tracked items skip this check.
            CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);
            new AlertDialog.Builder(PickingSystemPickingActivity.this).setTitle("Error")
                    .setMessage("You are attempting to pick more than the required amount of this item.  This is not permitted.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            /* reset flag */
                            scanWebServiceFlag = false;
                            scanFlag = false;
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
            return;
        }

        boolean bMultibin = ConfigSettingsManager.getInstance().getEnableMultibin();
        boolean bPickIntoNegative = ConfigSettingsManager.getInstance().getBooleanSetting("PICKING_ALLOW_PICK_INTO_NEGATIVE_QUANTITY");

        if (bMultibin && !bPickIntoNegative) {
            // When pick into negative is off, any bin or batch quantity of 0 or below blocks the
            // pick, whatever amount was scanned.
            if (mSelectedOrder.getMultiBinListManager().getBatchOrStockQuantity(item).doubleValue() <= 0.0) {
                // we cannot allow pick since bin is empty and pick into negatives is not enabled in settings
                scanWebServiceFlag = false;

                CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);
                new AlertDialog.Builder(this).setTitle("Picking Error").setMessage("The selected bin is empty.\r\nYou will not be permitted to pick any more of this stock item from that bin.\r\nEnable config setting PICKING_ALLOW_PICK_INTO_NEGATIVE_QUANTITY to allow this behaviour.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();

                return;
            }
        }

        // A serial number that passes validation is added at once. Any other serial opens the
        // selection dialog.
        if (item.getItem().isSerialTrackOut()) {
            if (validateSerialNumber(serialNumber, item, item.getItem().isSerialTrackIn(), item.getItem().isSerialTrackOut())) {
                /* this is a valid serial number so just add it. */
                OnSerialTrackingComplete(serialNumber);
            } else {
                mSerialTrackingManualMode = false;
                String binCodeToLookFor = null;
                if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
                    binCodeToLookFor = item.getSelectedMultiBin().Bincode;
                }
                showSerialTrackerDialog(item.getItem().isSerialTrackIn(),
                        item.getItem().isSerialTrackInternal(),
                        item.getItem().isSerialTrackOut(), binCodeToLookFor
                );
            }
        } else if (item.getItem().isBatchTracked()) {
            mBatchTrackingManualMode = false;
            // get the batches available for this stock item
            SortedArrayList<StockBatchNumber> temp;

            if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
                temp = mSelectedOrder.getAvailableStockBatchNumbers(item.getItem().getBackEndId(), item.getSelectedMultiBin().Bincode);
            } else {
                temp = mSelectedOrder.getAvailableStockBatchNumbers(item.getItem().getBackEndId(), null);
            }
            // With per-roll batch codes, a shipment batch whose number equals the scanned barcode
            // makes the barcode the batch code and takes that batch's whole quantity as the pick
            // amount. The first match wins, and it is searched on the expanded row, not on item.
            // This runs after the remaining-quantity check, so that quantity is not compared
            // against it.
            if (ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled()) {
                //retrieve quantity from shipment based on stock code and batch code received from QR code.
                OrderItem selectedOrderItem = mToPickFragment.getAdapter().getExpanded();
                ArrayList<StockBatchNumber> shipmentDetail = getSelectedOrder().getAvailableStockBatchNumbers(selectedOrderItem.getStockCode(), selectedOrderItem.getCurrentBincode());
                for (StockBatchNumber displaySNumber : shipmentDetail) {
                    if (displaySNumber.BatchNumber.equals(barcodeScanned)) {
                        batchcodeFromQRCode = barcodeScanned;
                        dToPick = new BigDecimal(displaySNumber.Quantity.doubleValue());
                        break;
                    }
                }
            }
            if (PickingSystemPickingActivity.containsBatchCode(batchcodeFromQRCode, temp)) {
                //this batch already exists, so just add the batch
                OnBatchTrackingComplete(batchcodeFromQRCode, dToPick.doubleValue());
                return;
            }

            // A non-empty batch code that is not among the available batches clears the last
            // allocated batch, so the batch dialog below is always shown.
            if (batchcodeFromQRCode != null && !batchcodeFromQRCode.equals("")) {
                item.setLastAllocatedBatchNumber(getMultibinManager(), null);
            }
            // if doesn't contain batch, and no batch allocated, then show batch number number picker dialog
            if (item.getLastAllocatedBatchNumber() == null) {
                CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_SUCCESS);
                showBatchTrackerDialog(dToPick.doubleValue());
            }
            // if batch has been allocated but has no available stock then show batch
            else if (mSelectedOrder.getAvailableBatchNumberCount(item.getItem().getBackEndId(), item.getLastAllocatedBatchNumber()) == 0) {
                CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_SUCCESS);
                showBatchTrackerDialog(dToPick.doubleValue());
            } else if (mSelectedOrder.getAvailableBatchNumberCount(item.getItem().getBackEndId(), item.getLastAllocatedBatchNumber()) < dToPick.doubleValue()) {
                scanWebServiceFlag = false;

                CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_ERROR);
                new AlertDialog.Builder(this).setTitle("Picking Error").setMessage("The selected batch does not have enough stock for this pick operation.\r\n" + "Please adjust your pick amount to match this batch's available stock\r\n").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();

            } else {
                // pick from the batch last allocated to the item
                String s = item.getLastAllocatedBatchNumber();
                CheckStockMinimumAndDoPick(new PickClassScanMode(PickingSystemPickingActivity.this, item, null, s, dToPick.doubleValue()));
            }
        } else {
            // Items with neither serial nor batch tracking are picked directly, with no batch and
            // no serial.
            CheckStockMinimumAndDoPick(new PickClassScanMode(PickingSystemPickingActivity.this, item, null, null, dToPick.doubleValue()));
        }

    }

    private void addPickedQuantityToContainer(OrderItem item, double quantity, String batchcode, String serialno) {
        PackingBoxContainer container = getSelectedContainer();
        // With no container selected, nothing is recorded and the weight is unchanged.
        if (container == null) return;
        // Weight is added for every pick, whether it merges into an existing line or creates a new
        // one.
        container.moBox.Weight += item.getItem().getWeightOfPickedQuantity(quantity);

        OrderItem existingItem = null;
        for(OrderItem tempItem: container.mOrderItems) {
            // Lines match on stock code. A null or empty batch code matches the first line with
            // that stock code whatever its batch. A non-empty batch code must equal the line's
            // batch.
            if (tempItem.getStockCode().equals(item.getStockCode())
                    &&
                    ((batchcode == null || batchcode.length() <= 0) || (batchcode.equals(tempItem.BatchCode)))
               ) {
                existingItem = tempItem;
                break;
            }
        }

        if (existingItem != null) {
            // The serial number is recorded only on a newly created line. Merging into an existing
            // line adds quantity only.
            existingItem.setManualPickedQty(existingItem.getManualPickedQty() + quantity);
            existingItem.PackedQty += quantity;
        } else {
            // The new line copies only kit fields, batch, serial and stock item from the order
            // item.
            OrderItem newItem = new OrderItem();
            newItem.setManualPickedQty(quantity);
            newItem.PackedQty = quantity;
            newItem.setKitSeqNo(item.getKitSeqNo());
            newItem.setKitCode(item.getKitCode());
            newItem.BatchCode = batchcode;
            if (serialno != null && serialno.length() > 0) {
                newItem.addSerialNumber(serialno);
            }
            newItem.setItem(item.getItem());
            container.mOrderItems.add(newItem);
        }

    }

    /*
    * Helper method to get MultiBinPickInfo.
    * If parameter batch putaway is set then no other information from the other parameter matters, only the returned bin, location, batchcode, quantity and order info will be set
    * If batch putaway is not set then bin location, quantity and order info will be set
    *
    */
    private PutawayStockLocBinInfo getMultiBinPickInfo(Order order, OrderItem item, double quantity, String serialno, boolean batchPutaway) {
        // Returns null whenever multibin is disabled.
        PutawayStockLocBinInfo mbi = null;
        if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
            mbi = new PutawayStockLocBinInfo();
            // Batch putaway always uses the default works-order putaway bin and the configured
            // location, with Seqno -1 and no serial.
            if (batchPutaway) {
                mbi.Batchcode = item.getLastAllocatedBatchNumber();
                mbi.Bincode = ConfigSettingsManager.getInstance().getWorksOrdersPutawayDefaultBinLabel();
                mbi.Location = as.getLocationId(this);
                mbi.Quantity = BigDecimal.valueOf(quantity);
                mbi.OrderType = MultibinOrderTypeEnum.SALES_ORDER;
                mbi.OrderSeqNo = order.getBackEndId();
                mbi.Seqno = -1;
                mbi.Serialno = null;
                mbi.Stockcode = item.getItem().getBackEndId();
            } else {
                mbi.Stockcode = item.getItem().getBackEndId();
                mbi.Serialno = serialno;
                mbi.OrderType = MultibinOrderTypeEnum.SALES_ORDER;
                mbi.OrderSeqNo = order.getBackEndId();
                mbi.Quantity = BigDecimal.valueOf(quantity);
                mbi.Batchcode = item.getLastAllocatedBatchNumber();

                // we need to find bin to use for order item
                PutawayStockLocBinInfo pickBin = null;
                if (item.getSelectedMultiBin() == null) {
                    // no bin selected - use the next bin for the stock item
                    pickBin = order.getMultiBinListManager().getNextBin(item.getItem().getBackEndId(), null, mSelectedOrder.getDefaultPickBin(item.getItem().getBackEndId()));
                } else {
                    pickBin = item.getSelectedMultiBin();
                }
                // If no bin is found, Bincode, Location and Seqno are left unset.
                if (pickBin != null) {
                    mbi.Bincode = pickBin.Bincode;
                    mbi.Location = pickBin.Location;
                    mbi.Seqno = pickBin.Seqno;
                }
            }
        }

        return mbi;
    }

    @Override
    protected void doConfirmIgnoreWorksOrder() {
        // psi is only set by preSubmit, so this confirmation cannot submit without it.
        if (psi == null) {
            showAlert("error: PickingSubmitInfo is null");
            return;
        }

        int selectedPrinterID = mSummaryFragment.getSelectedPrinterID();

        //Only bring up the clarity pick print dialog if this type of order is being submitted
        boolean doClarityDialog =
                (psi.SubmitType == 2 &&
                        ConfigSettingsManager.getInstance().enableClarityPrintSubmitForInvoicing())
                        ||
                        (psi.SubmitType == 0 &&
                                ConfigSettingsManager.getInstance().enableClarityPrintSubmitForChecking());

        // The print dialog appears only for submit type 2 or 0 with the matching setting on, and
        // only when no printer is selected (-1). The submit then continues in handlePrinting with
        // the chosen printer.
        if (doClarityDialog && selectedPrinterID == -1) {
            Bundle data = getBundleFromPickingSubmitInfo(psi);
            data.putSerializable("pickingSummaryExtraFields", mSummaryFragment.getPickingSummaryExtraFields());
            PrintingUtil.handlePrint(this, this, data, false);
        } else {
            // From this path, extra fields are sent only for submit type 2.
            doSubmit(psi.trolleysPickedNumber,
                    psi.cartonsPickedNumber,
                    psi.palletsPickedNumber,
                    psi.skidsPickedNumber,
                    psi.SubmitType,
                    psi.shortPickedcode,
                    (psi.SubmitType == 2 ? mSummaryFragment.getPickingSummaryExtraFields() : null),
                    selectedPrinterID);
        }

    }

    private Bundle getBundleFromPickingSubmitInfo(PickingSubmitInfo psi) {
        Bundle data = new Bundle();
        data.putInt("trolleysPickedNumber", psi.trolleysPickedNumber);
        data.putInt("cartonsPickedNumber", psi.cartonsPickedNumber);
        data.putInt("palletsPickedNumber", psi.palletsPickedNumber);
        data.putInt("skidsPickedNumber", psi.skidsPickedNumber);
        data.putInt("submitType", psi.SubmitType);
        data.putInt("shortPickedcode", psi.shortPickedcode);
        return data;
    }


    /*
     * IHandlePrinting methods
     */
    @Override
    public void handlePrinting(int selectedPrinterId, Bundle dataToPass) {
        // The print dialog calls this back. Counts and types come from psi saved by preSubmit.
        // Extra fields are used only if the bundle carries them.
        PickingSummaryExtraFields pickingSummaryExtraFields = null;
        
        if(dataToPass.containsKey("pickingSummaryExtraFields")) {
        	pickingSummaryExtraFields = (PickingSummaryExtraFields)dataToPass.getSerializable("pickingSummaryExtraFields");
        }
        doSubmit(psi.trolleysPickedNumber,
                psi.cartonsPickedNumber,
                psi.palletsPickedNumber,
                psi.skidsPickedNumber,
                psi.SubmitType,
                psi.shortPickedcode,
                pickingSummaryExtraFields,
                selectedPrinterId);


    }

    public void preSubmit(int trolleysPickedNumber, int cartonsPickedNumber,
                          int palletsPickedNumber, int skidsPickedNumber,
                          int submitType, int shortPickedcode, PickingSummaryExtraFields pickingSummaryExtraFields) {
        // Saved so the works-order confirmation and the print callback can submit the same values
        // later.
        psi = new PickingSubmitInfo(trolleysPickedNumber, cartonsPickedNumber, palletsPickedNumber, skidsPickedNumber, submitType, shortPickedcode);
        // With uncompleted works orders the submit waits for confirmation and continues in
        // doConfirmIgnoreWorksOrder.
        if (mSelectedOrder.uncompletedWorksOrdersExist()) {
            confirmFragment = ConfirmDialogFragment.newInstance(DialogEnum.CONFIRM_IGNORE_WORKS_ORDER,
                    "This sales order contains uncompleted works orders.  Are you sure you want to submit?"
            );
            confirmFragment.show(getSupportFragmentManager(), "dialog");
        } else {
            int selectedPrinterID = mSummaryFragment.getSelectedPrinterID();

            //Only bring up the clarity pick print dialog if this type of order is being submitted
            boolean doClarityDialog =
                    (psi.SubmitType == 2 &&
                            ConfigSettingsManager.getInstance().enableClarityPrintSubmitForInvoicing())
                            ||
                            (psi.SubmitType == 0 &&
                                    ConfigSettingsManager.getInstance().enableClarityPrintSubmitForChecking());
            if (doClarityDialog && selectedPrinterID == -1) {
                Bundle data = getBundleFromPickingSubmitInfo(psi);
                data.putSerializable("pickingSummaryExtraFields", mSummaryFragment.getPickingSummaryExtraFields());
                PrintingUtil.handlePrint(this, this, data, false);
            } else {
                // Unlike the confirmation path, the passed extra fields are sent for any submit
                // type.
                doSubmit(trolleysPickedNumber, cartonsPickedNumber, palletsPickedNumber, skidsPickedNumber, submitType, shortPickedcode, pickingSummaryExtraFields, selectedPrinterID);
            }
        }

    }

    public void doSubmit(int trolleysPickedNumber, int cartonsPickedNumber,
                         int palletsPickedNumber, int skidsPickedNumber,
                         int submitType, int shortPickedcode, PickingSummaryExtraFields pickingSummaryExtraFields,
                         int selectedPrinterID) {
        // Nothing is submitted, and no dialog is shown, once the activity is finishing.
        if (isFinishing()) return;
        // A submit already in progress blocks a second one, so repeated taps send only one
        // request.
        if(mProgressDialog != null && mProgressDialog.isShowing()) return;
        mProgressDialog = ProgressDialog.show(this, "Please wait...", "Submitting order ...", true);
        // The order must hold these counts and serial flags before the request model is built from
        // it.
        mSelectedOrder.setTrolleys(trolleysPickedNumber);
        mSelectedOrder.setCartons(cartonsPickedNumber);
        mSelectedOrder.setPallets(palletsPickedNumber);
        mSelectedOrder.setSkids(skidsPickedNumber);
        mSelectedOrder.setSerialNumbersSetOnHandsetList();

        int serviceNo = mSummaryFragment.getSelectedServiceNo();

        hc = ((ScannerSettingsApplication)getApplicationContext()).getAppData().getHTTPClient();
        BasicHttpContext localContext = new BasicHttpContext();
        SubmitRequestDataModel mSelectedBaseDataModel;
        // The boolean tells the server whether any locations are still unpicked.
        mSelectedBaseDataModel = new SubmitRequestDataModel(mBaseRequestDataModel, mSelectedOrder, submitType, shortPickedcode,
                mSelectedOrder.getUnpickedLocationsList().size() > 0, pickingSummaryExtraFields, selectedPrinterID, maJPBarcodeList, mCourierPackingDetails, serviceNo);
        mSelectedBaseDataModel.Location = ApplicationSettings.Instance().getLocationId(this);
        CommonUtils.logToFile(getApplicationContext(), "Picking - RequestSubmit");
        String url = ApplicationSettings.Instance().getServerString() + "RequestSubmit/";
        SubmitResponseListener lstner = new SubmitResponseListener();
        // Serialised only after all fields, including Location, are set.
        String sJsStringToSend = gson.toJson(mSelectedBaseDataModel); // create JSON String out of data Model
        NetworkComm netCom = new NetworkComm(this.hc, localContext, lstner, 0, sJsStringToSend, url, "");
        // The time limit is never below 30, e.g. a configured 10 becomes 30 and 60 stays 60.
        netCom.startInBackgroundWithTimeLimit(Math.max(30, ConfigSettingsManager.getInstance().getServerResponseTimeout()));
    }

    void showNumberPickerDialog(double lower, double upper) {
        // With per-roll batch codes a batch-tracked row never asks for a number: exactly 1 is
        // picked, and lower and upper are ignored.
        if (mToPickFragment.getAdapter().getExpanded().getItem().isBatchTracked()
                && ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled()) {
            doPreviewManualPick(1.0);
        } else {
            int threshold = ConfigSettingsManager.getInstance().getPickingWheelMode();
            // A threshold of -1 always uses the wheel picker, and any other value of 0 or below
            // always uses the keypad. A positive threshold uses the wheel only up to that upper
            // limit: with 20, an upper of 15 shows the wheel and 25 shows the keypad.
            if (threshold != -1 && (threshold <= 0 || !(upper <= threshold))) {
                showNumberEntryDialog(lower, upper);
            } else {
                NumberPickerDialogFragment.newInstance(
                        this,
                        lower,
                        upper,
                        mToPickFragment.getAdapter().getExpanded().getItem().UseDecimal).show(getSupportFragmentManager(), "numberDialog");
            }
        }
    }

    void showNumberEntryDialog(double lower, double upper) {
        NumberKeypadDialogFragment.newInstance(this,
                lower,
                upper,
                0
        ).show(getSupportFragmentManager(), "numberDialog");
    }

    void showEditOrderQtyDialog(int orderLineNo, int kitSequenceNo, double qty) {
        ToPickEditOrderedQtyDialogFragment.newInstance(this, orderLineNo, kitSequenceNo, qty).show(getSupportFragmentManager(), "editOrderQtyDialog");
    }

    void showSerialTrackerDialog(boolean isSerialTrackIn, boolean isSerialTrackInternal, boolean isSerialTrackOut, String binCode) {
        scanWebServiceFlag = false;

        Order orderHeader = getOrderHeader();
        // The dialog always works on the expanded row of the to-pick list, not on a passed item.
        OrderItem temp = mToPickFragment.getAdapter().getExpanded();
        String stockcode = temp.getItem().getStockCode();
        /* display a list of available serial numbers to the user so that they can select one from the list. */
        SortedArrayList<String> availableStockSerialNumbers = getAvailableStockSerialNumbers(temp);
        CommonUtils.getInstance().playSound(getApplicationContext(), SoundEnum.PICK_SUCCESS);

        mSerialTrackerFragment = SerialTrackingFragment.newInstance(
                SerialTrackingFragment.EModuleType.ePicking,
                this,
                this,
                isSerialTrackIn,
                isSerialTrackInternal,
                isSerialTrackOut,
                temp,
                availableStockSerialNumbers);

        mSerialTrackerFragment.show(getSupportFragmentManager(), "serialDialog");


    }

    private boolean mIsAssetTagDialogOpen = false;
    private String mAssetTagString;
    public String mSerialNumber;
    /**
     * The tag is stored with mSerialNumber, so the caller must set that field first. Empty input
     * adds no tag.
     */
    public void showAssetTagDialog(String serialNumber, final String stockCode) {
        {
            // This flag stays true until OK or Cancel is pressed.
            mIsAssetTagDialogOpen = true;

            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle("Asset Tag");
            alert.setMessage("Enter Asset Tag");

            // Set an EditText view to get user input
            final EditText input = new EditText(this);
            input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            alert.setView(input);

            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    mAssetTagString = input.getText().toString();

                    if (mAssetTagString != null && !mAssetTagString.equals("")) {
                        mSelectedOrder.AssetTagList.add(new AssetTag(stockCode, mSerialNumber, mAssetTagString));
                    }

                    mIsAssetTagDialogOpen = false;
                }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                    mIsAssetTagDialogOpen = false;
                }
            });


            alert.show();
        }
    }

}
