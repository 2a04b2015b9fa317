/*
 * Shows a full-screen dialog listing the bins that hold one stock item, with optional batch,
 * expiry, serial and empty-bin views, header-tap sorting, and selection of a bin or batch. A
 * setItem overload is meant to be called before the dialog is shown, since it fixes the item and
 * calling context that onActivityCreated reads. Each option change runs bindList, which asks the
 * host activity through ActivityInterface for fresh rows, flags the pick-face bin, drops empty
 * bins and installs a new ViewBinsListAdapter. The static helpers reduce raw bin query rows for
 * one stock code into lists merged by bin, merged by bin and batch, or kept per row.
 */
package verdant.blueechidna.prototype;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Collections;

import verdant.blueechidna.prototype.DataModels.DATransferRequestItem;
import verdant.blueechidna.prototype.DataModels.Item;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.DataModels.WorksOrderItem;
import verdant.blueechidna.prototype.Utility.MultibinOrderTypeEnum;
import verdant.blueechidna.prototype.Utility.PutawayStockLocBinInfoComparator;

public class ViewBinsDialog extends DialogFragment{

    /**
     * Records which setItem overload configured the dialog; in this code only Picking changes
     * behaviour, relabelling the OK button as Cancel.
     */
    public static enum CallingActivityType {
        StockEnquiry,
        Picking,
        DATransfer,
        WorksOrder
    }

    /**
     * Contract the host activity must implement: getBins supplies rows for the chosen batch and
     * serial flags, and the adapter dismisses the dialog and then calls selectBin on a tap or
     * selectBatch on a long press.
     */
    interface ActivityInterface {
        public ArrayList<PutawayStockLocBinInfo> getBins(boolean showBatches, boolean showSerials);

        public void selectBin(PutawayStockLocBinInfo binInfo);

        public void selectBatch(PutawayStockLocBinInfo binInfo);
    }

    private View view;
    /**
     * Host activity, captured in onActivityCreated; the adapter also reads it to show alerts.
     */
    public Activity mParent;
    private ListView lvBins;
    private CheckBox chkShowBatches;
    private CheckBox chkShowExpiry;
    private CheckBox chkShowSerials;
    private CheckBox chkShowEmptyBins;
    private TextView txtBinCode;
    private TextView txtBatchCode;
    private TextView txtExpiry;
    private TextView txtSerials;
    private TextView txtQuantity;
    private TextView txtLocation;
    private TextView txtStockItem;
    private CallingActivityType mCallingActivityType;
    private Item mStockItem;
    /**
     * Bin code flagged as pick-face in each rebuilt list; null or empty flags no bin.
     */
    private String mPickFaceBin;
    private ViewBinsListAdapter viewBinsListAdapter;
    /**
     * Rows currently shown; replaced on every bindList and sorted in place by sortList.
     */
    ArrayList<PutawayStockLocBinInfo> mBinList;

    /**
     * Last sort column and direction, kept across taps so sortList can tell a repeat tap from a
     * new column.
     */
    private PutawayStockLocBinInfoComparator.CompareType compareType = PutawayStockLocBinInfoComparator.CompareType.Bin;
    private boolean ascending = true;

    public void setItem(OrderItem item){
        mStockItem = item.getStockItem();
        mCallingActivityType = CallingActivityType.Picking;
    }
    public void setPickFaceBin(String pickFaceBin){
        mPickFaceBin = pickFaceBin;
    }
    public void setItem(Item item){
        mStockItem = item;
        mCallingActivityType = CallingActivityType.StockEnquiry;
    }

    public void setItem(WorksOrderItem item){
        mStockItem = item.getStockItem();
        mCallingActivityType = CallingActivityType.WorksOrder;
    }

    public void setItem(DATransferRequestItem item){
        mStockItem = item.getStockItem();
        mCallingActivityType = CallingActivityType.DATransfer;
    }

    /**
     * Stretches the dialog window to fill the screen once it is shown; getDialog is null when the
     * fragment is not shown as a dialog, hence the check.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (d != null) {
            Window window = d.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams .MATCH_PARENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the window gets content, so it is done
        // before inflating the layout.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.stock_enquiry_bin_dialog, container, false);
        return view;
    }

    /**
     * Wires the views once the host activity exists, sets option visibility from the item's
     * tracking mode, then triggers the first list build either directly or through the checkbox
     * listeners.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mParent = getActivity();
        lvBins = (ListView) view.findViewById(R.id.stock_enquiry_bin_list);
        getDialog().setTitle("Bin List");
        Button btnOk = (Button) view.findViewById(R.id.stock_enquiry_bin_dialog_ok_button);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewBinsDialog.this.dismiss();
            }
        });
        // In picking, leaving without tapping a row selects nothing, so the button reads Cancel.
        if (mCallingActivityType == CallingActivityType.Picking) {
            btnOk.setText("Cancel");
        }

        txtBinCode = (TextView) view.findViewById(R.id.stock_enquiry_bin_header_bin_code);
        txtBatchCode = (TextView) view.findViewById(R.id.stock_enquiry_bin_header_batch_code);
        txtExpiry = (TextView) view.findViewById(R.id.stock_enquiry_bin_header_expiry);
        txtSerials = (TextView) view.findViewById(R.id.stock_enquiry_bin_header_serials);
        txtQuantity = (TextView) view.findViewById(R.id.stock_enquiry_bin_header_qty);
        txtLocation = (TextView) view.findViewById(R.id.txt_location);
        txtStockItem = (TextView) view.findViewById(R.id.txt_stockitem);

        // Each header tap sorts mBinList in place and only refreshes the adapter, which holds that
        // same list; tapping the same header again reverses the order.
        txtBinCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortList(PutawayStockLocBinInfoComparator.CompareType.Bin);
                viewBinsListAdapter.notifyDataSetChanged();
            }
        });
        txtBatchCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortList(PutawayStockLocBinInfoComparator.CompareType.Batchcode);
                viewBinsListAdapter.notifyDataSetChanged();
            }
        });
        txtExpiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortList(PutawayStockLocBinInfoComparator.CompareType.Expiry);
                viewBinsListAdapter.notifyDataSetChanged();
            }
        });
        txtQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortList(PutawayStockLocBinInfoComparator.CompareType.Quantity);
                viewBinsListAdapter.notifyDataSetChanged();
            }
        });
        txtSerials.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortList(PutawayStockLocBinInfoComparator.CompareType.Serial);
                viewBinsListAdapter.notifyDataSetChanged();
            }
        });



        chkShowBatches = (CheckBox) view.findViewById(R.id.stock_enquiry_bin_dialog_chk_batches);
        chkShowExpiry = (CheckBox) view.findViewById(R.id.stock_enquiry_bin_dialog_chk_expiry);
        chkShowSerials = (CheckBox) view.findViewById(R.id.stock_enquiry_bin_dialog_chk_serials);
        chkShowEmptyBins = (CheckBox) view.findViewById(R.id.stock_enquiry_bin_chk_emptybin);
        // Batch-tracked items offer batch and expiry options, serial-tracked items offer serials,
        // others offer neither; batch tracking wins when both flags are set.
        if(mStockItem != null && mStockItem.isBatchTracked()){
            chkShowSerials.setVisibility(View.GONE);
            chkShowBatches.setVisibility(View.VISIBLE);
            chkShowExpiry.setVisibility(View.VISIBLE);
        }else if(mStockItem != null && mStockItem.isSerialTracked()){
            chkShowSerials.setVisibility(View.VISIBLE);
            chkShowBatches.setVisibility(View.GONE);
            chkShowExpiry.setVisibility(View.GONE);
        }else{
            chkShowSerials.setVisibility(View.GONE);
            chkShowBatches.setVisibility(View.GONE);
            chkShowExpiry.setVisibility(View.GONE);
        }
        // Expiry is offered only with batches, so unchecking batches hides and clears the expiry
        // box. Clearing expiry fires its own listener, which binds once with batch rows, and the
        // call that follows here then rebinds without them.
        chkShowBatches.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chkShowExpiry.setVisibility(View.VISIBLE);
                    bindList(true, chkShowExpiry.isChecked(), false);
                }else{
                    chkShowExpiry.setVisibility(View.INVISIBLE);
                    chkShowExpiry.setChecked(false);
                    bindList(false, false, false);
                }
            }
        });
        // Both branches keep batch rows on, since the expiry box is visible only while batches is
        // checked.
        chkShowExpiry.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bindList(true, true, false);
                }else{
                    bindList(true, false, false);
                }
            }
        });
        // Serial rows are requested with batches and expiry off, so the two views never combine.
        chkShowSerials.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bindList(false, false, true);
                }else{
                    bindList(false, false, false);
                }
            }
        });

        // Both branches rebind with the current options; bindList itself reads this box to decide
        // whether to drop empty bins.
        chkShowEmptyBins.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bindList(chkShowBatches.isChecked(), chkShowExpiry.isChecked(), chkShowSerials.isChecked());
                }else{
                    bindList(chkShowBatches.isChecked(), chkShowExpiry.isChecked(), chkShowSerials.isChecked());
                }
            }
        });

        // A serial-tracked-in item hides the batch options, though for a batch-tracked item the
        // checks below still tick them.
        if (mStockItem.isSerialTrackIn()) {
            chkShowBatches.setVisibility(View.GONE);
            chkShowExpiry.setVisibility(View.GONE);

        }
        // For batch-tracked items the first bind comes from the batch and expiry listeners
        // reacting to setChecked(true); other items bind directly with no extra columns.
        if(mStockItem.isBatchTracked()) {
            chkShowBatches.setChecked(true);
            chkShowExpiry.setChecked(true);
        }
        else{
            bindList(false, false, false);
        }
        // Location text is looked up from the location id stored for the host activity.
        txtLocation.setText(ConfigSettingsManager.getInstance().getLocationFromId(ApplicationSettings.Instance().getLocationId(mParent)).toString());
        txtStockItem.setText(mStockItem.getBackEndId()+" - "+mStockItem.getDescription());

    }

    /**
     * Matches the header columns to the flags, fetches rows from the host, flags and filters them,
     * then installs a new adapter; the adapter keeps these flags, so any column change needs
     * another bindList call.
     */
    private void bindList(boolean bShowBatches, boolean bShowExpiry, boolean bShowSerials) {
        if(bShowExpiry){
            txtExpiry.setVisibility(View.VISIBLE);
        }
        else{
            txtExpiry.setVisibility(View.GONE);
        }
        if(bShowBatches){
            txtBatchCode.setVisibility(View.VISIBLE);
        }
        else{
            txtBatchCode.setVisibility(View.GONE);
        }

        if(bShowSerials){
            txtSerials.setVisibility(View.VISIBLE);
        }
        else{
            txtSerials.setVisibility(View.GONE);
        }

        ActivityInterface parentInterface = (ActivityInterface) mParent;
        if(parentInterface == null)
        {
            throw new RuntimeException("ViewBinsDialog: Parent activity does not implement ActivityInterface.");
        }

        // The host returns a new list on each call, and the remembered sort column is not
        // reapplied, so a rebuilt list keeps the host's order unless the oldest-batch rule below
        // sorts it.
        mBinList = parentInterface.getBins(bShowBatches, bShowSerials);

        // The flag is set on the returned row objects before filtering, so it survives into the
        // filtered list. Example: with pick-face A01, every row whose Bincode is A01 is flagged,
        // including several batch rows in that bin.
        if (mPickFaceBin != null && mPickFaceBin.length() > 0) {
            for (PutawayStockLocBinInfo bin : mBinList) {
                if (mPickFaceBin.equals(bin.Bincode)) {
                    bin.isPickFaceBin = true;
                }
            }
        }
        // Empty bins are dropped unless the user asked for them; filtering replaces mBinList, so
        // the adapter is built from the filtered list.
        if(!chkShowEmptyBins.isChecked()){
            FilterZeroQuantityBins();
        }

        // The adapter keeps this list reference, which sortList later sorts in place.
        ViewBinsListAdapter adapter = new ViewBinsListAdapter(mParent, R.layout.batch_select_list_item, mBinList, bShowBatches, bShowExpiry, bShowSerials,ViewBinsDialog.this);
        this.viewBinsListAdapter = adapter;
        // compareType is set before sortList, so sortList treats this as a repeat of the same
        // column. ascending is set to false first, so the flip always leaves the list ascending.
        if(mStockItem.isBatchTracked() && ConfigSettingsManager.getInstance().enforcePickingOldestBatch()){
            compareType = PutawayStockLocBinInfoComparator.CompareType.Batchcode;
            ascending = false;
            sortList(PutawayStockLocBinInfoComparator.CompareType.Batchcode);
        }
        lvBins.setAdapter(adapter);
    }

    /**
     * Builds a new list of the non-empty rows in their original order; counter matches the loop
     * position, so get(counter) is the current binInfo.
     */
    private void FilterZeroQuantityBins() {
        ArrayList<PutawayStockLocBinInfo> qtyBinList = new ArrayList<>();
        int counter = 0;
        for (PutawayStockLocBinInfo binInfo : mBinList) {
            if (!binInfo.isEmpty()) {
                qtyBinList.add(mBinList.get(counter));
            }
            counter++;
        }
        mBinList = qtyBinList;
    }
    /**
     * Reverses direction when called with the current column, otherwise starts ascending on the
     * new one. Since the dialog starts on Bin ascending, the first Bin header tap sorts
     * descending; a following Quantity tap sorts ascending by quantity.
     */
    private void sortList(PutawayStockLocBinInfoComparator.CompareType compareType){
        if (this.compareType == compareType) {
            ascending = !ascending;
        }
        else {
            ascending = true;
        }
        this.compareType = compareType;
        Collections.sort(mBinList,new PutawayStockLocBinInfoComparator(this.compareType, ascending));
    }

    /**
     * Collapses rows for one stock code into one row per bin, ignoring batch and serial. Only
     * WAREHOUSE rows count: the first for a bin is copied with batch and serial cleared, and later
     * ones for that bin add their Quantity, leaving the input rows unchanged. Example: WAREHOUSE
     * rows A01 qty 5 and A01 qty 3 give one A01 row of 8. The bin search is linear, so cost grows
     * with bins times rows.
     */
    public static ArrayList<PutawayStockLocBinInfo> getBinsForStockItemWithoutBatchesOrSerials(String stockcode,  ArrayList<PutawayStockLocBinInfo> binQueryResult) {
        ArrayList<PutawayStockLocBinInfo> BinList = new ArrayList<PutawayStockLocBinInfo>();
        for (PutawayStockLocBinInfo binInfo : binQueryResult) {
            if (binInfo.Stockcode.equals(stockcode)) {
                boolean binFound = false;
                for (PutawayStockLocBinInfo epsiBinInfo : BinList) {
                    if (binInfo.Bincode.equals(epsiBinInfo.Bincode)) {
                        if (binInfo.OrderType == MultibinOrderTypeEnum.WAREHOUSE) {
                            epsiBinInfo.Quantity = epsiBinInfo.Quantity.add(binInfo.Quantity);
                        }
                        binFound = true;
                        break;
                    }
                }
                if (!binFound) {
                    if (binInfo.OrderType == MultibinOrderTypeEnum.WAREHOUSE) {
                        PutawayStockLocBinInfo epsiBinInfo = new PutawayStockLocBinInfo(binInfo);
                        epsiBinInfo.Batchcode = null;
                        epsiBinInfo.Serialno = null;
                        BinList.add(epsiBinInfo);
                    }
                }
            }
        }

        return BinList;
    }


    /**
     * Keeps each WAREHOUSE row for the stock code separately, so every serial stays its own row;
     * the result holds the input objects themselves, not copies.
     */
    public static ArrayList<PutawayStockLocBinInfo> getBinsForStockItemWithSerials(String stockcode, ArrayList<PutawayStockLocBinInfo> binQueryResult) {
        ArrayList<PutawayStockLocBinInfo> BinList = new ArrayList<PutawayStockLocBinInfo>();
        for (PutawayStockLocBinInfo epsiBinInfo : binQueryResult) {
            if (epsiBinInfo.Stockcode.equals(stockcode)) {
                if (epsiBinInfo.OrderType == MultibinOrderTypeEnum.WAREHOUSE) {
                    BinList.add(epsiBinInfo);
                }
            }
        }
        return BinList;
    }


    /**
     * Merges WAREHOUSE rows for the stock code by bin and batch: an unseen pair gets a copied row,
     * a repeat adds its Quantity. Example: A01/B1 qty 2, A01/B1 qty 4, A01/B2 qty 1 give A01/B1
     * qty 6 and A01/B2 qty 1. Through getBinBatchCombo, a row with a null batch merges into the
     * first row already listed for its bin, whatever that row's batch.
     */
    public static ArrayList<PutawayStockLocBinInfo> getBinsForStockItemWithBatches(String stockcode,  ArrayList<PutawayStockLocBinInfo> binQueryResult) {
        ArrayList<PutawayStockLocBinInfo> BinList = new ArrayList<PutawayStockLocBinInfo>();
        for (PutawayStockLocBinInfo binInfo : binQueryResult) {
            if (binInfo.Stockcode.equals(stockcode)) {
                if (binInfo.OrderType == MultibinOrderTypeEnum.WAREHOUSE) {
                    PutawayStockLocBinInfo epsiBinInfo = getBinBatchCombo(BinList, binInfo.Bincode, binInfo.Batchcode);
                    if (epsiBinInfo == null) {
                        epsiBinInfo = new PutawayStockLocBinInfo(binInfo);
                        BinList.add(epsiBinInfo);
                    } else {
                        epsiBinInfo.Quantity = epsiBinInfo.Quantity.add(binInfo.Quantity);
                    }
                }
            }
        }

        return BinList;
    }

    /**
     * Linear search for the first row in the given bin; a null batch matches any row in that bin,
     * otherwise the batch codes must be equal. Returns null when nothing matches.
     */
    public static PutawayStockLocBinInfo getBinBatchCombo(ArrayList<PutawayStockLocBinInfo> epsiBinInfoList, String bin, String batch) {
        for (PutawayStockLocBinInfo epsiBinInfo : epsiBinInfoList) {
            if (epsiBinInfo.Bincode.equals(bin)) {
                if (batch == null) {
                    return epsiBinInfo;
                }
                else {
                    if (epsiBinInfo.Batchcode != null && epsiBinInfo.Batchcode.equals(batch)) {
                        return epsiBinInfo;
                    }
                }
            }
        }
        return null;
    }


}
