/*
 * Drives the quantity step of a stock putaway on a handheld scanner, for the stock item and bin
 * chosen on an earlier screen (read from the intent extras and ApplicationData). It loads that
 * item's unallocated stock from the server, turns each scan, number entry or dialog choice into a
 * commit request for a quantity, and updates the remaining total. Scans flow from doScannedData
 * through process1DBarcode, which dispatches on whether the item is untracked, batch tracked or
 * serial tracked, and every commit goes through performPutawayCommit. Each of the three server
 * calls shows the shared progress dialog and returns early if one is already showing, and its
 * listener dismisses it, so the calls run one at a time. onCreate fetches the unallocated list,
 * its listener may replay a stored 2D scan and then refreshes the bin summary, and each successful
 * commit refreshes that summary again.
 */
package verdant.blueechidna.prototype;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.ApplicationData;
import verdant.blueechidna.prototype.DataModels.BarcodeGS1Formatter;
import verdant.blueechidna.prototype.DataModels.DrumBatchSummary;
import verdant.blueechidna.prototype.DataModels.Item;
import verdant.blueechidna.prototype.DataModels.PutawayInfo;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.DataModels.PutawayStockcodeBinSummary;
import verdant.blueechidna.prototype.DataModels.StockItemSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PutawayCommitPutawayRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PutawayCommitPutawayResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PutawayStockcodeBinSummaryRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PutawayStockcodeBinSummaryResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PutawayUnallocatedStockRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.PutawayUnallocatedStockResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.StockImageResponseDataModel;
import verdant.blueechidna.prototype.Utility.CommonUtils;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.JuiceProductsHelper;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.WebServiceAPI;
import verdant.blueechidna.prototype.Views.NumberKeypadDialogFragment;
import verdant.blueechidna.prototype.Views.NumberPickerDialogFragment;

/**
 * Both number dialogs report back through the listener interfaces implemented here, and each
 * reported value is committed directly as the putaway quantity.
 */
public class PutawayQuantitySelectionActivity extends BasePickingFragmentActivity
        implements NumberPickerDialogFragment.OnNumberPickerCompleteListener,
        NumberKeypadDialogFragment.OnNumberKeypadCompleteListener {
    /**
     * The unallocated-stock node whose batch (or serial) was last matched; it stays null until a
     * batch is chosen, and for batch-tracked items canManuallySelectQuantity refuses quantity
     * entry while it is null.
     */
    private PutawayStockLocBinInfo mScannedBatchSerial = null;
    /**
     * Sent with the unallocated-stock and commit requests and passed on to the bin selection
     * screen; the bin summary filter treats 0 as putaway mode and 1 as works-orders mode and adds
     * no bins for any other value.
     */
    private int mMode;

    /**
     * Rebuilt from scratch on every successful bin summary response and handed to a fresh adapter,
     * so it only ever holds the latest server result.
     */
    private ArrayList<PutawayStockcodeBinSummary> mItems;
    private ListView mBinSelectionListView;
    private PutawayBinSelectionAdapter mItemAdapter;

    private DefaultHttpClient hc;
    private BaseRequestDataModel mBaseRequestDataModel;
    private PutawayQuantitySelectionActivity mContext;
    private String mTitle;
    /**
     * Singleton settings whose decimal format is used both for display and for zero tests, which
     * compare formatted strings instead of numbers.
     */
    private ApplicationSettings as = ApplicationSettings.Instance();
    private Item mSelectedStockItemDetails;
    /**
     * Starts as the item stored in ApplicationData, but a matched batch or serial scan replaces it
     * with that node from mAllUnallocatedStockItems, so later commits send the node's batch,
     * serial and quantity.
     */
    private PutawayStockLocBinInfo mSelectedStockItem;
    private PutawayInfo mSelectedBincode;
    /**
     * Filled only by MultiBinStockRequestResponseListener with nodes whose quantity does not
     * format as zero; the batch dialog, serial lookup and scan matching all search this list.
     */
    private ArrayList<PutawayStockLocBinInfo> mAllUnallocatedStockItems;
    /**
     * Read once here in onCreate for the bin summary request, while the unallocated-stock and
     * commit requests read the location id again at call time.
     */
    private int mSelectedLocationId;
    private TextView mStockcodeTextView;
    private TextView mBincodeTextView;
    private TextView mBatchSerialLabel;
    private TextView mBatchSerialValue;
    private TextView mInstructionsLabel;
    private TextView mTotalTextView;
    private LinearLayout mBatchSerialLinearLayout;
    private PutawaySelectBatchDialog batchSelectDialog = null;
    private MultiBinStockTransferSerialsSelectDialog serialsSelectDialog = null;
    private WebServiceAPI mWebService;
    @Override
    public WebServiceAPI getWebService() { return mWebService; }
    /**
     * Last drum parsed from a scan when the Juice Products hint is on; it is sent with every
     * commit request (null if no drum was scanned), and its sub-batch and weight override the
     * batch match and commit quantity.
     */
    private DrumBatchSummary mJPDrum = null;

    /**
     * The dialog receives this activity as parent; while it is showing, process1DBarcode routes
     * serial scans to its doScanSerial instead of committing them here.
     */
    public void openSerialTrackingDialog(StockItemSummary stockSummary) {
        serialsSelectDialog = new MultiBinStockTransferSerialsSelectDialog();
        serialsSelectDialog.setParent(this);
        serialsSelectDialog.setSummary(stockSummary);
        serialsSelectDialog.setUsageType(ApplicationData.UsageType.Putaway);
        serialsSelectDialog.show(this.getSupportFragmentManager(), "jobsSerialsDetailsFragment");
    }

    /**
     * Always returns true, even when a 2D scan yields no product information and is ignored.
     */
    @Override
    protected boolean doScannedData(char[] value) {
        String disp_data = new String(value);

        // With 2D barcodes enabled, the shared GS1 formatter parses the scan, and only a barcode
        // that yields product information goes on to process2DBarcode.
        if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {

            BarcodeGS1Formatter barcode2DFormatter = ConfigSettingsManager.getInstance().getBarcode2DFormatter();
            barcode2DFormatter.setBarcode(disp_data);

            String ean = barcode2DFormatter.getProductInfoFromBarcode();
            if (ean != null) {
                process2DBarcode(barcode2DFormatter);
            }
        } else {
            // For 1D scans the Juice Products hint parses a drum and keeps its stock code as the
            // scanned value, storing the drum for later batch matching and commit; otherwise line
            // feeds are stripped so the value compares equal to stored codes.
            if (ConfigSettingsManager.getInstance().getEnabledJuiceProductsHint()) {
                JuiceProductsHelper jp = new JuiceProductsHelper();
                mJPDrum = jp.JPStringToDrum(disp_data);
                disp_data = mJPDrum.Stockcode;
            } else {
                disp_data = CommonUtils.stripLineFeeds(disp_data);
            }

            // Passing true means a matched batch or serial is committed at once rather than only
            // selected.
            this.process1DBarcode(disp_data, true);
        }
        return true;
    }

    private ImageView mImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = this;
        this.setContentView(R.layout.putaway_quantity_selection_summary);

        Bundle extras = getIntent().getExtras();
        // The extras must contain user, title, stockitem and mode; a missing bundle would fail
        // here, and the bin selection screen passes the same four keys back when it reopens this
        // activity.
        mUser = (User)extras.getSerializable("user"); //deserialize the user object
        mTitle = (String) extras.getSerializable("title");  //get variables passed
        mSelectedStockItemDetails = (Item) extras.getSerializable("stockitem");
        mMode = extras.getInt("mode");

        // Built with the user before anything else uses getWebService, which the base class relies
        // on for calls such as getStockImage.
        mWebService = new WebServiceAPI(mUser, gson);

        ApplicationData appData = ((ScannerSettingsApplication) getApplicationContext()).getAppData();
        mSelectedStockItem = appData.getPutawayStockLocBinInfoSelectedItem();
        mSelectedBincode = appData.getPutawaySelectedBin();
        mAllUnallocatedStockItems = new ArrayList<>();
        // Cached here and used only by refreshStockcodeBinList.
        mSelectedLocationId = ApplicationSettings.Instance().getLocationId(this);

        this.setTitle(mTitle);

        mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(this.getApplicationContext()));

        mStockcodeTextView = (TextView)findViewById(R.id.putaway_quantity_selection_stockcode_value);
        mBincodeTextView = (TextView)findViewById(R.id.putaway_quantity_selection_bincode_value);
        mBatchSerialLabel = (TextView)findViewById(R.id.putaway_quantity_selection_batchserial_label);
        mBatchSerialValue = (TextView)findViewById(R.id.putaway_quantity_selection_batchserial_value);
        mInstructionsLabel = (TextView)findViewById(R.id.putaway_quantity_selection_instructions_label);
        mTotalTextView = (TextView)findViewById(R.id.putaway_quantity_selection_total_value);
        mBatchSerialLinearLayout = (LinearLayout)findViewById(R.id.putaway_quantity_selection_batchserial_linearlayout);

        mBinSelectionListView = (ListView)findViewById(R.id.putaway_bin_selection_item_list);

        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_image);
        mImageView = (ImageView) findViewById(R.id.putaway_quantity_selection_stock_image);
        // When images are shown, a downloaded Base64 picture on the item is decoded directly; if
        // none is present it is requested from the server and arrives later in handleStockImage.
        // Without download, the file is looked up in the configured image folder.
        if (ConfigSettingsManager.getInstance().showStockImages()) {
            if (ConfigSettingsManager.getInstance().enableDownloadStockImagesFromServer()) {
                if (mSelectedStockItemDetails.PictureBase64 != null && mSelectedStockItemDetails.PictureBase64.length() != 0) {
                    if (mSelectedStockItemDetails.PictureBase64 != null && mSelectedStockItemDetails.PictureBase64.length() > 0) {
                        Bitmap bitmap = CommonUtils.stringToBitMap(mSelectedStockItemDetails.PictureBase64);
                        mImageView.setImageBitmap(bitmap);
                    }
                } else {
                    getStockImage(mSelectedStockItemDetails.getStockCode());
                }
            } else {
                String pictureName = mSelectedStockItemDetails.getPictureURL();
                if (pictureName != null && pictureName.length() > 0) {
                    String path = ConfigSettingsManager.getInstance().getImageFolder();
                    // The folder and picture name are joined by plain concatenation, so the
                    // configured folder must end with a path separator for the file to be found.
                    File fullPath = new File(path + pictureName);
                    if (fullPath.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Bitmap bitmap = BitmapFactory.decodeFile(path + pictureName, options);
                        mImageView.setImageBitmap(bitmap);
                    }
                }
            }
        } else {
            if (ll != null) ll.setVisibility(View.GONE);
        }

        // The label and instructions depend on tracking: batch tracking takes precedence if both
        // flags are set, and untracked items hide the batch/serial row and show the full putaway
        // quantity as the total straight away.
        if (mSelectedStockItemDetails.isBatchTracked() || mSelectedStockItemDetails.isSerialTrackIn()) {
            if (mSelectedStockItemDetails.isBatchTracked()) {
                mBatchSerialLabel.setText("Batchcode:");
                mInstructionsLabel.setText("Batch tracked item.  Please scan the BATCH CODE.");
            } else {
                mBatchSerialLabel.setText("SerialNo:");
                mInstructionsLabel.setText("Serial tracked item.  Please scan the SERIAL NUMBER for each item.");
            }

        } else {
            mBatchSerialLinearLayout.setVisibility(View.GONE);
            mInstructionsLabel.setText("This stock item is not tracked.  Please scan the barcode for each item you are placing into the bin.");
            mTotalTextView.setText(as.getDecimalFormat().format(mSelectedStockItem.getPutawayQty()));
        }

        if (mTotalTextView != null) {
            mTotalTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (canManuallySelectQuantity()) {
                        // The picker opens at zero with the remaining quantity as maximum, rounded
                        // to two decimals with half-even rounding, e.g. 12.345 becomes 12.34 and
                        // 12.355 becomes 12.36.
                        showNumberPickerDialog(0, mSelectedStockItem.getPutawayQty().setScale(2, BigDecimal.ROUND_HALF_EVEN).doubleValue());
                    }
                }
            });
        }

        if (mBincodeTextView != null) {
            mBincodeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Call Bincode selection activity.
                    Intent i = new Intent(mContext, PutawayBinSelectionActivity.class);
                    i.putExtra("user", mUser);
                    i.putExtra("title", getTitle());
                    i.putExtra("stockitem", mSelectedStockItemDetails);
                    i.putExtra("mode", mMode);

                    mContext.startActivity(i);
                    mContext.finish();
                }
            });
        }

        //This batch serial value could be a simple onlick if the item is batchcode only.
        if (mBatchSerialValue != null) {
            mBatchSerialValue.setText("Press here or scan");
            mBatchSerialValue.setTextColor(getResources().getColor(R.color.green));
            // Batch items open the batch list; the else branch covers serial-tracked items and
            // also untracked ones, whose row was hidden above.
            if (mSelectedStockItemDetails.isBatchTracked()) {
                mBatchSerialValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openBatchSelectDialog();
                    }
                });
            } else {
                //serialtracked
                mBatchSerialValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The summary uses the item's back-end id as stock code and counts the
                        // selectable serials as its quantity, e.g. three serial nodes of quantity
                        // one give NewQty 3.
                        StockItemSummary stockSummary = new StockItemSummary();
                        stockSummary.StockCode = mSelectedStockItemDetails.getBackEndId();
                        stockSummary.SerialCodes = getSerialCodesForItem(stockSummary.StockCode);
                        stockSummary.NewQty = stockSummary.SerialCodes.size();
                        openSerialTrackingDialog(stockSummary);
                    }
                });
            }
        }

        mStockcodeTextView.setText(mSelectedStockItem.Stockcode);
        mBincodeTextView.setText(mSelectedBincode.Bincode);

        if (canManuallySelectQuantity()) {
            mTotalTextView.setTextColor(getResources().getColor(R.color.green));
        }

        mBincodeTextView.setTextColor(getResources().getColor(R.color.green));

        // Clears any batch on the incoming item so that commits carry no batch until a batch match
        // swaps in a list node; the 2D replay for batch items also reads this field when no GS1
        // data is stored, so that replay then finds no match and stays silent.
        this.mSelectedStockItem.Batchcode = null;
        // Starts the fetch of unallocated stock; everything that depends on that list runs in
        // MultiBinStockRequestResponseListener.
        refreshUnallocatedItemList(this.mSelectedStockItem.Stockcode);
    }

    /**
     * Collects serials from nodes with the selected item's stock code, a non-empty serial and a
     * putaway quantity exactly one by compareTo, so 1.00 counts but 2 or 0 do not; the result is
     * empty when the list has not loaded yet.
     */
    public ArrayList<String> getSerialCodesForItem(String stockCode) {
        ArrayList<String> arrSerials = new ArrayList<String>();

        for (PutawayStockLocBinInfo serialNode : mAllUnallocatedStockItems) {
            if (serialNode.Stockcode.equals(mSelectedStockItem.Stockcode)) {
                if (serialNode.Serialno != null && serialNode.Serialno.length() > 0) {
                    if (serialNode.getPutawayQty().compareTo(BigDecimal.ONE) == 0)
                        arrSerials.add(serialNode.Serialno);
                }
            }
        }
        return arrSerials;
    }

    /**
     * Handles a batch scanned while the batch dialog is open: the matching node is selected
     * without committing (process1DBarcodeBatchTracked gets false), and the dialog closes on a
     * match.
     */
    public void setScannedBatchSerialFromScan(String pBatch) {
        boolean batchFound = false;


        if (ConfigSettingsManager.getInstance().getEnabledJuiceProductsHint()) {
            // With the Juice Products hint on, only the six characters at positions 32 to 37 of
            // the scan are compared; a scan shorter than 38 characters throws
            // StringIndexOutOfBoundsException.
            pBatch = pBatch.substring(32, 38);
        }

        for(PutawayStockLocBinInfo node : mAllUnallocatedStockItems) {
            if (node.Stockcode.equals(mSelectedStockItem.Stockcode)){
                // Only the first node with the same stock code and batch is taken, because of the
                // break below.
                if (node.Batchcode.equals(pBatch)) {
                    batchFound = true;
                    mScannedBatchSerial = node;
                    mBatchSerialValue.setText(mScannedBatchSerial.Batchcode);
                    process1DBarcodeBatchTracked(mScannedBatchSerial.Batchcode, false);

                    if (batchSelectDialog != null && batchSelectDialog.getDialog() != null && batchSelectDialog.getDialog().isShowing())   {
                        batchSelectDialog.dismiss();
                    }

                    break;
                }
            }
        }

        if (!batchFound) {
            CommonUtils.getInstance().showAlert(mContext, "You must scan a valid batch number.");
            CommonUtils.getInstance().playSound(getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ERROR);
        }
    }


    /**
     * The position indexes mAllUnallocatedStockItems directly, the same list openBatchSelectDialog
     * hands to the dialog, so the two must keep the same order. Selecting a batch enables the
     * total for manual entry but commits nothing.
     */
    public void setScannedBatchSerialFromDialog(int position) {
        mScannedBatchSerial = mAllUnallocatedStockItems.get(position);
        mBatchSerialValue.setText(mScannedBatchSerial.Batchcode);
        String batch;
        mTotalTextView.setEnabled(true);
        batch = mScannedBatchSerial.Batchcode;
        // The false flag only selects the batch; if the Juice Products hint and a drum are active,
        // the drum's sub-batch replaces this value inside that method.
        process1DBarcodeBatchTracked(batch, false);
    }

    private void openBatchSelectDialog() {
        batchSelectDialog = new PutawaySelectBatchDialog();
        batchSelectDialog.setParent(this);
        // The dialog gets the full unallocated list, not a copy, and its chosen position comes
        // back through setScannedBatchSerialFromDialog.
        batchSelectDialog.setBatches(mAllUnallocatedStockItems);
        batchSelectDialog.show(getSupportFragmentManager(), "batchDetailsFragment");
    }

    /**
     * Untracked and serial-tracked items always allow quantity entry; batch-tracked items allow it
     * only after a batch has been matched.
     */
    private boolean canManuallySelectQuantity()
    {
        if (!mSelectedStockItemDetails.isBatchTracked() && !mSelectedStockItemDetails.isSerialTrackIn()) {
            return true;
        }

        if (mSelectedStockItemDetails.isBatchTracked()) {
            return mScannedBatchSerial != null;
        } else {
            return true;
        }

    }


    void showNumberPickerDialog(double startValue, double maxValue) {
        // Use the number wheel only when no limit is configured or the maximum is within the configured limit.
        int pickingWheelMode = ConfigSettingsManager.getInstance().getPickingWheelMode();
        boolean openNumberPicker;

        // Example with a configured value of 50: a maximum of 20 opens the wheel and a maximum of
        // 75 opens the keypad; -1 always opens the wheel, while 0 or values below -1 always open
        // the keypad.
        if (pickingWheelMode == -1) {
            openNumberPicker = true;
        } else if (pickingWheelMode <= 0) {
            openNumberPicker = false;
        } else if (maxValue <= (double)pickingWheelMode) {
            openNumberPicker = true;
        } else {
            openNumberPicker = false;
        }

        if (openNumberPicker) {
            NumberPickerDialogFragment newFragment = NumberPickerDialogFragment.newInstance(
                    this, startValue, maxValue, mSelectedStockItemDetails.UseDecimal
            );
            newFragment.show(this.getSupportFragmentManager(), "numberDialog");
        } else {
            showNumberEntryDialog(startValue, maxValue);
        }
    }

    void showNumberEntryDialog(double startValue, double maxValue) {
        NumberKeypadDialogFragment newFragment = NumberKeypadDialogFragment.newInstance(
                this, startValue, maxValue, 0
        );
        newFragment.show(this.getSupportFragmentManager(), "numberDialog");
    }

    /**
     * Routes a scanned value by tracking type; for batch and serial items an open selection dialog
     * takes the scan first, so a scan never both feeds a dialog and commits.
     */
    private void process1DBarcode(String disp_data, boolean check_multibarcode_alloc) {

        if (!mSelectedStockItemDetails.isBatchTracked() && !mSelectedStockItemDetails.isSerialTrackIn()) {
            process1DBarcodeNotTracked(disp_data);
        } else if (mSelectedStockItemDetails.isBatchTracked()) {
            if (batchSelectDialog != null && batchSelectDialog.getDialog() != null && batchSelectDialog.getDialog().isShowing()) {
                //If the dialog is showing, send any scanned data directly to the dialog.
                this.setScannedBatchSerialFromScan(disp_data);
            } else {
                process1DBarcodeBatchTracked(disp_data, check_multibarcode_alloc);
            }
        } else {
            //Serial Tracked Stock Code
            if (serialsSelectDialog != null && serialsSelectDialog.getDialog() != null && serialsSelectDialog.getDialog().isShowing()) {
                serialsSelectDialog.doScanSerial(disp_data);
            } else {
                process1DBarcodeSerialTracked(disp_data);
            }
        }
    }

    /**
     * Extracts the part of the GS1 data that the item's tracking needs, checking batch tracking
     * first, and always commits on a match.
     */
    private void process2DBarcode(BarcodeGS1Formatter barcodeGS1Formatter) {
        if (mSelectedStockItemDetails.isBatchTracked()) {
            process1DBarcode(barcodeGS1Formatter.getBatchCode(), true);
        } else {
            if (mSelectedStockItemDetails.isSerialTrackIn()) {
                process1DBarcode(barcodeGS1Formatter.getSerialNo(), true);
            } else {
                process1DBarcode(barcodeGS1Formatter.getProductInfoFromBarcode(), true);
            }
        }
    }

    private void process1DBarcodeNotTracked(String disp_data) {

        //Check the barcode.
        if (!mSelectedStockItemDetails.isBarcode(disp_data)) {
            CommonUtils.getInstance().showAlert(mContext, "The wrong product code has been scanned.");
            CommonUtils.getInstance().playSound(getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ERROR);
            return;
        }

        // The quantity encoded for this barcode is checked against the remaining putaway quantity:
        // with 5 remaining, a barcode worth 6 is rejected and one worth 3 is committed as 3.
        double qty = mSelectedStockItemDetails.getQuantityToPickFromBarcode(disp_data);

        //Check if the quantity remaining allows this.
        BigDecimal remainingQty = mSelectedStockItem.getPutawayQty();

        if (remainingQty.compareTo(BigDecimal.ZERO) <= 0 || remainingQty.compareTo(BigDecimal.valueOf(qty)) < 0) {
            //Error
            CommonUtils.getInstance().showAlert(mContext, "There are no more unallocated items for this stock code.");
            CommonUtils.getInstance().playSound(getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ERROR);
            return;
        }

        // A negative barcode quantity passes the remaining check and is committed as a single
        // unit.
        if (qty >= 0) {
            performPutawayCommit(BigDecimal.valueOf(qty));
        } else {
            performPutawayCommit(BigDecimal.ONE);
        }

    }

    public void performPutawayCommit(BigDecimal amount) {
        //Request Putaway of item.
        //Validate that the progress dialog is not already running.
        if ((mProgressDialog != null && mProgressDialog.isShowing()))
        {
            return;
        }

        mProgressDialog = ProgressDialog.show(this, "Please wait...", "Updating EXO ...", true);

        // Batch, serial, bin location and drum come from the current selection, so a matched batch
        // or serial node changes what is committed.
        PutawayCommitPutawayRequestDataModel putawayDataObject =
                new PutawayCommitPutawayRequestDataModel(
                        mBaseRequestDataModel,
                        mSelectedStockItem.Stockcode,
                        mSelectedBincode.Bincode,
                        mSelectedStockItem.Batchcode,
                        mSelectedStockItem.Serialno,
                        ApplicationSettings.Instance().getLocationId(this),
                        mSelectedBincode.Location,
                        amount,
                        mMode,
                        mJPDrum);

        String postData = gson.toJson(putawayDataObject);

        ScannerSettingsApplication app = (ScannerSettingsApplication) getApplicationContext();
        ApplicationData appData = app.getAppData();
        hc = appData.getHTTPClient();
        BasicHttpContext localContext = new BasicHttpContext();

        String url = ApplicationSettings.Instance().getServerString() + "RequestPutawayCommit/";

        // The listener captures the amount, bin and stock code at send time so its confirmation
        // message reports what was sent.
        NetworkComm.TaskResponseListener rrl = new PutawayCommitRequestResponseListener(amount, mSelectedBincode.Bincode, mSelectedStockItem.Stockcode);

        NetworkComm networkcomm = new NetworkComm(hc, localContext, rrl, 0, postData, url, "");
        networkcomm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }

    /**
     * Handles the commit response: on success it reduces the selected node's quantity, updates the
     * total, drops the node when it is used up, finishes the activity when nothing is left, and
     * then refreshes the bin summary.
     */
    public class PutawayCommitRequestResponseListener implements NetworkComm.TaskResponseListener {
        private BigDecimal Quantity;
        private String binCode;
        private String stockCode;

        public PutawayCommitRequestResponseListener(BigDecimal quantity, String bincode, String stockCode) {
            this.Quantity = quantity;
            this.binCode = bincode;
            this.stockCode = stockCode;
        }

        @Override
        public void onTaskResponse(int requestResponseCode, String json, Object parent) {
            // Gson returns null for a null or empty body, which is reported as a missing Wi-Fi
            // connection.
            PutawayCommitPutawayResponseDataModel responseDataObject = gson.fromJson(json, PutawayCommitPutawayResponseDataModel.class);
            // Dismissed before any follow-up call so that refreshStockcodeBinList below is not
            // blocked by its own guard.
            BaseFragmentActivity.mProgressDialog.dismiss();

            if (responseDataObject != null) {
                if (responseDataObject.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    // mSelectedStockItem is read at response time, so the reduction applies to
                    // whichever node is selected when the reply arrives.
                    mSelectedStockItem.Quantity = mSelectedStockItem.Quantity.subtract(Quantity);
                    if (ConfigSettingsManager.getInstance().getIHJobEnabled()) {
                        mSelectedStockItem.IHReservePutawayQty = mSelectedStockItem.IHReservePutawayQty.subtract(Quantity);
                    }

                    if (mSelectedStockItemDetails.isSerialTrackIn()) {
                        mTotalTextView.setText(Integer.toString(getSerialCodesForItem(mSelectedStockItemDetails.getBackEndId()).size()));
                    } else {
                        mTotalTextView.setText(as.getDecimalFormat().format(mSelectedStockItem.getPutawayQty()));
                    }

                    // Because && binds tighter than ||, this reads as: an untracked or batch item
                    // whose remaining quantity formats the same as zero, or a serial item with no
                    // selectable serials left.
                    if ((as.getDecimalFormat().format(mSelectedStockItem.getPutawayQty()).equals(as.getDecimalFormat().format(0))) &&
                            (!mSelectedStockItemDetails.isSerialTrackIn()) ||
                            (mSelectedStockItemDetails.isSerialTrackIn() && (getSerialCodesForItem(mSelectedStockItemDetails.getBackEndId()).size() == 0))
                            ) {

                        // Removal matches by Seqno, so the node is dropped from the list even when
                        // mSelectedStockItem is not the same instance.
                        removeItemFromUnallocatedList(mSelectedStockItem);

                        if (!mSelectedStockItemDetails.isSerialTrackIn()) {
                            mBatchSerialValue.setText("Press here or scan");
                        }
                        mTotalTextView.setText("");

                        if ((mAllUnallocatedStockItems.size() == 0) ||
                                (mSelectedStockItemDetails.isSerialTrackIn() && (getSerialCodesForItem(mSelectedStockItemDetails.getBackEndId()).size() == 0))) {
                            mBatchSerialValue.setEnabled(false);

                            if (mSelectedStockItemDetails.isBatchTracked()) {
                                mBatchSerialValue.setText("NO MORE BATCHES");
                            }

                            mTotalTextView.setText("ALL DONE");

                            // finish() only schedules the close, so the dialog dismissal, sound
                            // and alert below still run.
                            mContext.finish();
                            if (serialsSelectDialog != null && serialsSelectDialog.getDialog() != null && serialsSelectDialog.getDialog().isShowing()) {
                                serialsSelectDialog.dismiss();
                            }
                        }

                        // The all-done sound plays whenever the current node is used up, even if
                        // other nodes remain.
                        CommonUtils.getInstance().playSound(getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ALL_DONE);
                    } else {
                        CommonUtils.getInstance().playSound(getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_SUCCESS);
                    }
                    // A default DecimalFormat uses locale grouping and up to three fraction
                    // digits, e.g. 1234.5 is shown as 1,234.5 in an English locale.
                    DecimalFormat df = new DecimalFormat();
                    String quantityAsString = df.format(Quantity);
                    showAlert(quantityAsString + " " + stockCode + " put away in bin " + binCode);

                    refreshStockcodeBinList();
                } else {
                    showAlert(responseDataObject.StatusMessage);
                    CommonUtils.getInstance().playSound(getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ERROR);
                }
            } else {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
                CommonUtils.getInstance().playSound(getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ERROR);
            }
        }
    }

    /**
     * Searches first and removes after the loop, avoiding a ConcurrentModificationException; only
     * the first node whose Seqno compares equal with == is removed.
     */
    private void removeItemFromUnallocatedList(PutawayStockLocBinInfo delNode) {
        PutawayStockLocBinInfo removeNode = null;

        if ((mAllUnallocatedStockItems != null) && (delNode != null)) {
            for (PutawayStockLocBinInfo node : mAllUnallocatedStockItems) {
                if (node.Seqno == delNode.Seqno) {
                    removeNode = node;
                    break;
                }
            }
        }

        if (removeNode != null) {
            mAllUnallocatedStockItems.remove(removeNode);
        }
    }

    /**
     * Sums the quantities of every node in the list, whatever its stock code, as a double; nodes
     * of 1.5 and 2 give 3.5.
     */
    private double getSerialTrackInQuantity() {
        //Get Total Qty
        double dTotal = 0;

        for (PutawayStockLocBinInfo node : this.mAllUnallocatedStockItems) {
            dTotal += node.Quantity.doubleValue();
        }

        return dTotal;
    }

    /**
     * Matches a batch against the selected item's unallocated nodes and makes the match the
     * selected item; with the flag set it commits at once (one unit, or the drum weight under the
     * Juice Products hint), otherwise it only selects and stays silent when nothing matches.
     */
    private void process1DBarcodeBatchTracked(String disp_data, boolean check_multibarcode_alloc) {

        boolean barcodeFound = false;

        if (ConfigSettingsManager.getInstance().getEnabledJuiceProductsHint() && mJPDrum != null) {
            // With the Juice Products hint on and a drum scanned, the batch argument is replaced
            // by the sub-batch of the last scanned drum. A batch picked in the dialog therefore
            // still matches against that drum.
            disp_data = mJPDrum.Subbatch;
        }

        for(PutawayStockLocBinInfo node : mAllUnallocatedStockItems) {
            if (node.Stockcode.equals(mSelectedStockItem.Stockcode)){
                if (node.Batchcode.equals(disp_data)) {
                    barcodeFound = true;

                    // Both fields point at the same node so the commit sends this batch and
                    // canManuallySelectQuantity allows quantity entry.
                    mSelectedStockItem = node;
                    mScannedBatchSerial = node;

                    if (canManuallySelectQuantity()) {
                        mTotalTextView.setTextColor(getResources().getColor(R.color.green));
                    }

                    mTotalTextView.setText(as.getDecimalFormat().format(mSelectedStockItem.getPutawayQty()));
                    mBatchSerialValue.setText(disp_data);

                    if (check_multibarcode_alloc) {
                        if (ConfigSettingsManager.getInstance().getEnabledJuiceProductsHint())
                            performPutawayCommit(BigDecimal.valueOf(mJPDrum.Weight));
                        else performPutawayCommit(BigDecimal.ONE);
                    }

                    break;
                }
            }
        }

        if (!barcodeFound) {
            if (check_multibarcode_alloc) {
                CommonUtils.getInstance().showAlert(mContext, "You must scan a valid batch number.");
                CommonUtils.getInstance().playSound(getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ERROR);
            }
        }
    }

    /**
     * Fetches stock for the stock code that has no bin yet at the current location for the current
     * mode; skipped entirely if another request's progress dialog is showing.
     */
    public void refreshUnallocatedItemList(String stockcode) {
        //Go off to the server and fetch the stock for this stockcode that has no bin allocation.

        //Validate that the progress dialog is not already running.
        if ((mProgressDialog != null && mProgressDialog.isShowing()))
        {
            return;
        }

        mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching item details ...", true);

        PutawayUnallocatedStockRequestDataModel unallocatedStockRequestDataModel =
                new PutawayUnallocatedStockRequestDataModel(mBaseRequestDataModel, ApplicationSettings.Instance().getLocationId(this), stockcode, mMode);

        String postData = gson.toJson(unallocatedStockRequestDataModel);

        ScannerSettingsApplication app = (ScannerSettingsApplication) getApplicationContext();
        ApplicationData appData = app.getAppData();
        hc = appData.getHTTPClient();
        BasicHttpContext localContext = new BasicHttpContext();

        String url = ApplicationSettings.Instance().getServerString() + "RequestPutawayStockWithNoBinAllocation/";

        NetworkComm.TaskResponseListener rrl = new MultiBinStockRequestResponseListener();

        NetworkComm networkcomm = new NetworkComm(hc, localContext, rrl, 0, postData, url, "");
        networkcomm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }

    /**
     * Rebuilds the unallocated list, sets up the total, replays a stored 2D scan when 2D barcodes
     * are enabled, and then refreshes the bin summary.
     */
    public class MultiBinStockRequestResponseListener implements NetworkComm.TaskResponseListener {
        @Override
        public void onTaskResponse(int requestResponseCode, String json, Object parent) {
            PutawayUnallocatedStockResponseDataModel responseDataObject = gson.fromJson(json, PutawayUnallocatedStockResponseDataModel.class);

            BaseFragmentActivity.mProgressDialog.dismiss();

            if (responseDataObject != null) {
                if (responseDataObject.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    //Keep only the unallocated items with a non-zero quantity.

                    if (responseDataObject.StockLocBinInfo != null) {
                        // The list is cleared only when the response carries a list, so a success
                        // with no list keeps the previous contents.
                        mAllUnallocatedStockItems.clear();

                        for (PutawayStockLocBinInfo t : responseDataObject.StockLocBinInfo) {
                            // Zero is tested on the formatted text, so a quantity that the app's
                            // decimal format renders the same as zero is dropped.
                            if (!as.getDecimalFormat().format(t.Quantity).equals(as.getDecimalFormat().format(0))) {
                                mAllUnallocatedStockItems.add(t);
                            }
                        }
                    }

                    if (mAllUnallocatedStockItems.size() == 0) {
                        mTotalTextView.setEnabled(false);
                    } else {
                        mTotalTextView.setEnabled(true);
                    }

                    // Serial items show the count of selectable serials and disable the total,
                    // since each serial is committed one unit at a time.
                    if (mSelectedStockItemDetails.isSerialTrackIn()) {
                        mTotalTextView.setText(Integer.toString(getSerialCodesForItem(mSelectedStockItemDetails.getBackEndId()).size()));
                        mTotalTextView.setEnabled(false);
                    }

                    if (ConfigSettingsManager.getInstance().getBarcode2DEnabled()) {
                        BarcodeGS1Formatter gs1BarcodeData = ((ScannerSettingsApplication) getApplicationContext()).getAppData().getPutawayStockLocBinInfoSelectedItemBarcodeFormatter();

                        // The stored GS1 data wins over the selected item's own fields; batch
                        // items are only selected (false), while serial and untracked items are
                        // committed immediately (true).
                        if (mSelectedStockItemDetails.isBatchTracked()) {
                            if (gs1BarcodeData != null) {
                                process1DBarcode(gs1BarcodeData.getBatchCode(), false);
                            } else {
                                process1DBarcode(mSelectedStockItem.Batchcode, false);
                            }

                        } else {
                            if (mSelectedStockItemDetails.isSerialTrackIn()) {
                                if (gs1BarcodeData != null) {
                                    process1DBarcode(gs1BarcodeData.getSerialNo(), true);
                                } else {
                                    process1DBarcode(mSelectedStockItem.Serialno, true);
                                }
                            } else {
                                if (gs1BarcodeData != null) {
                                    process1DBarcode(gs1BarcodeData.getStockCode(), true);
                                } else {
                                    process1DBarcode(mSelectedStockItem.Stockcode, true);
                                }
                            }
                        }
                    }

                    // If the replay above started a commit, its progress dialog is showing, so
                    // this call returns early and the commit's response refreshes the list
                    // instead.
                    refreshStockcodeBinList();
                } else {
                    showAlert(responseDataObject.StatusMessage);
                }
            } else {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }

    /**
     * Commits exactly one unit for the first node with the selected item's stock code and this
     * serial, making that node the selected item first so the request carries its serial.
     */
    public void process1DBarcodeSerialTracked(String disp_data) {

        boolean barcodeFound = false;

        for(PutawayStockLocBinInfo node : mAllUnallocatedStockItems) {
            if (node.Stockcode.equals(mSelectedStockItem.Stockcode)){
                if (node.Serialno.equals(disp_data)) {
                    barcodeFound = true;

                    mSelectedStockItem = node;
                    mScannedBatchSerial = node;

                    mBatchSerialValue.setText(disp_data);

                    performPutawayCommit(BigDecimal.ONE);

                    break;
                }
            }
        }

        if (!barcodeFound) {
            CommonUtils.getInstance().showAlert(mContext, "You must scan a valid serial number.");
            CommonUtils.getInstance().playSound(getApplicationContext(), BaseFragmentActivity.SoundEnum.PICK_ERROR);
        }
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
    public void OnNumberPickerComplete(double newValue) {
        //Set the quantity from the selected number picker value
        performPutawayCommit(BigDecimal.valueOf(newValue));
    }

    @Override
    public void OnNumberKeypadComplete(double newValue) {
        //Set the quantity from the selected number keypad value
        performPutawayCommit(BigDecimal.valueOf(newValue));
    }

    /**
     * Loads the bins already holding the selected stock code at the location read in onCreate, for
     * the list shown below the quantity fields.
     */
    public void refreshStockcodeBinList() {
        //Go off to the server and update the current stockcode bin summary.

        //Validate that the progress dialog is not already running.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }

        mProgressDialog = ProgressDialog.show(this, "Please wait...", "Fetching bin details ...", true);

        PutawayStockcodeBinSummaryRequestDataModel requestDataObject =
                new PutawayStockcodeBinSummaryRequestDataModel(mBaseRequestDataModel, mSelectedStockItem.Stockcode, mSelectedLocationId);

        String postData = gson.toJson(requestDataObject);

        ScannerSettingsApplication app = (ScannerSettingsApplication) getApplicationContext();
        ApplicationData appData = app.getAppData();
        hc = appData.getHTTPClient();
        BasicHttpContext localContext = new BasicHttpContext();

        String url = ApplicationSettings.Instance().getServerString() + "RequestPutawayStockcodeBinSummary/";

        NetworkComm.TaskResponseListener rrl = new RefreshBinRequestResponseListener();

        NetworkComm networkcomm = new NetworkComm(hc, localContext, rrl, 0, postData, url, "");
        networkcomm.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
    }

    /**
     * Builds the list of bins to show, skipping null or empty bin codes and the mode's default
     * bin: the bulk area bin in mode 0 and the works-orders default bin in mode 1.
     */
    public class RefreshBinRequestResponseListener implements NetworkComm.TaskResponseListener {
        @Override
        public void onTaskResponse(int requestResponseCode, String json, Object parent) {
            PutawayStockcodeBinSummaryResponseDataModel responseDataObject = gson.fromJson(json, PutawayStockcodeBinSummaryResponseDataModel.class);
            BaseFragmentActivity.mProgressDialog.dismiss();

            if (responseDataObject != null) {
                if (responseDataObject.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    //Set available bincodes.
                    mItems = new ArrayList<PutawayStockcodeBinSummary>();

                    if (responseDataObject.StockBinSummary != null) {
                        for (PutawayStockcodeBinSummary t : responseDataObject.StockBinSummary) {
                            if (mMode == 0) //putaway mode.
                            {
                                String bulkBincode = ConfigSettingsManager.getInstance().getBulkAreaBinLabel();
                                if (t.Bincode != null) {
                                    if (t.Bincode.length() > 0) {
                                        if (t.Bincode.equals(bulkBincode) == false) {
                                            mItems.add(t);
                                        }
                                    }
                                }
                            }

                            if (mMode == 1) //works orders mode.
                            {
                                String worksOrderBincode = ConfigSettingsManager.getInstance().getWorksOrdersPutawayDefaultBinLabel();
                                if (t.Bincode != null) {
                                    if (t.Bincode.length() > 0) {
                                        if (t.Bincode.equals(worksOrderBincode) == false) {
                                            mItems.add(t);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // A new adapter is created on every refresh instead of updating the old one,
                    // so the view always reflects mItems as just rebuilt.
                    if (mBinSelectionListView != null) {
                        mItemAdapter = new PutawayBinSelectionAdapter(mContext, R.layout.putaway_bin_selection_list_item, mItems);
                        mBinSelectionListView.setAdapter(mItemAdapter);
                    }
                } else {
                    showAlert(responseDataObject.StatusMessage);
                }
            } else {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }

    @Override
    public void handleStockImage(StockImageResponseDataModel responseDataObject) {
        if (!responseDataObject.NoImage) {
            mSelectedStockItemDetails.PictureBase64 = responseDataObject.Base64Image;
            Bitmap bitmap = CommonUtils.stringToBitMap(mSelectedStockItemDetails.PictureBase64);
            mImageView.setImageBitmap(bitmap);
        }
    }
}
