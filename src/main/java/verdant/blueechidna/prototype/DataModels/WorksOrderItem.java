/*
 * Tracks the picking of one component line of a works order. Scanned and manually entered
 * quantities add up to the picked amount, which is compared with the line's amount to pick to give
 * its status and the remainder. Picks are capped at the remainder unless the settings allow
 * over-picking, and damaged stock is taken back off, manual quantity first. With multibin enabled,
 * the bin code comes from the selected bin record, and for batch-tracked items selecting a bin
 * keeps BatchCode consistent with that bin's batch. Items sort by back-end id, then works order
 * id, then stock item.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

import verdant.blueechidna.prototype.ConfigSettingsManager;
import verdant.blueechidna.prototype.MultiBinListManager;

public class WorksOrderItem extends OrderLine implements Serializable, Comparable<WorksOrderItem> {

    private int BackEndId;

    private int WorksOrderBackEndId;

    private double PackSize;

    private String CustomField1;

    private String BatchCode;

    /**
     * Null means no bin is selected. It is only consulted when multibin is enabled.
     */
    private PutawayStockLocBinInfo mSelectedMultiBin = null;

    private boolean expanded;

    private boolean confirmedPickInActive = false;

    /**
     * A key is used only when both sides have it set to something other than -1 and the values
     * differ. For example, back-end ids 5 and 9 return -4. When neither id decides the order, the
     * stock items are compared.
     */
    @Override
    public int compareTo(WorksOrderItem o) {

        if (BackEndId != -1 && o.BackEndId != -1 && BackEndId != o.BackEndId)
        {
            return BackEndId - o.BackEndId;
        }
        else if (WorksOrderBackEndId != -1 && o.WorksOrderBackEndId != -1 && WorksOrderBackEndId != o.WorksOrderBackEndId)
        {
            return WorksOrderBackEndId - o.WorksOrderBackEndId;
        }

        return Item.compareTo(o.Item);
    }

    public enum PickingStatus {
        NOT_ACTIONED(1), PICKED_NORMAL(2);

        private int code;

        PickingStatus(int code)
        {
            this.code = code;
        }

        public int getCode()
        {
            return code;
        }

    }

    /**
     * Scanned and manual picks count equally towards the picked total.
     */
    @Override
    public double getPickedQty()
    {
        return ScanPickedQty + ManualPickedQty;
    }

    /**
     * With multibin enabled, returns the selected bin's code, or an empty string when no bin is
     * selected. Otherwise returns the stock item's location.
     */
    public String getBincode() {
        if(ConfigSettingsManager.getInstance().getEnableMultibin()) {
            if(mSelectedMultiBin != null)
                return mSelectedMultiBin.Bincode;
            else
                return "";
        }

        return getStockItem().getLocation();
    }

    /**
     * Over-picking also counts as picked. For example, with 10 to pick, a picked total of 10 or 12
     * gives PICKED_NORMAL, and 9.5 gives NOT_ACTIONED.
     */
    public PickingStatus getStatus() {

        if (getPickedQty() >= getTotalAmountToPickQtyBillomat())
            return PickingStatus.PICKED_NORMAL;

        return PickingStatus.NOT_ACTIONED;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean e) {
        expanded = e;
    }

    @Override
    public String getStockCode()
    {
        return getStockItem().getStockCode();
    }

    public String getPictureURL() {
        return getStockItem().getPictureUrl();
    }

    public String getDescription() {
        return getStockItem().getDescription();
    }

    /**
     * Clears both pick counters, which returns the status to NOT_ACTIONED whenever the amount to
     * pick is above zero.
     */
    @Override
    public void resetItem()
    {
        ScanPickedQty = 0.0;
        ManualPickedQty = 0.0;
    }

    /**
     * Takes the damaged quantity from manual picks first, then from scanned picks, and never lets
     * either go below zero. For example, manual 3, scanned 5 and damaged 4 leave manual at 0 and
     * scanned at 4.
     */
    public void resetDamagedStock(double qtyDamaged) {
        if(ManualPickedQty >= qtyDamaged) {
            ManualPickedQty -= qtyDamaged;
            return;
        }
        else if(ManualPickedQty > 0.0)
        {
            qtyDamaged -= ManualPickedQty;
            ManualPickedQty = 0.0;
        }
        if(ScanPickedQty >= qtyDamaged) {
            ScanPickedQty -= qtyDamaged;
        }
        else
            ScanPickedQty = 0.0;
    }

    public int getBackEndId()
    {
        return BackEndId;
    }

    @Override
    public double getManualPickedQty() {
        return ManualPickedQty;
    }


    /**
     * When over-picking is not allowed, the added amount is capped at what remains. For example, 2
     * remaining and qty 5 adds only 2.
     */
    public void manualPick(double qty) {
        if (!ConfigSettingsManager.getInstance().getWorksOrdersAllowOverPicking())
            qty = Math.min(qty, getRemainingAmountToPick());

        ManualPickedQty += qty;
    }

    /**
     * Applies the same over-picking cap as manualPick, but to the scanned counter.
     */
    public void scanPick(double qty) {
        if (!ConfigSettingsManager.getInstance().getWorksOrdersAllowOverPicking())
            qty = Math.min(qty, getRemainingAmountToPick());

        ScanPickedQty += qty;
    }

    /**
     * Becomes negative once the picked total is above the amount to pick.
     */
    @Override
    public double getRemainingAmountToPick() {

        return getTotalAmountToPickQtyBillomat() - getPickedQty();
    }

    public void setWillPickInActive() {
        confirmedPickInActive = true;
    }

    public boolean isBarcode(String barcode) {
        return getStockItem().isBarcode(barcode);
    }

    public String getBatchCode()
    {
        return BatchCode;
    }

    public void setBatchCode(String batchCode) {
        this.BatchCode = batchCode;
    }

    public double getPackSize() {
        return PackSize;
    }


    public String getCustomField1() {
        return CustomField1;
    }


    /**
     * Reads the stock item's UseDecimal field directly, so an item must be set.
     */
    public boolean getUseDecimal() { return getStockItem().UseDecimal; }

    @Override
    public Item getStockItem() {
        return Item;
    }



    /**
     * Uses the same bin rule as getBincode.
     */
    public String getCurrentBincode() {
        if(ConfigSettingsManager.getInstance().getEnableMultibin()) {
            if(mSelectedMultiBin != null)
                return mSelectedMultiBin.Bincode;
            else
                return "";
        }

        return getStockItem().getLocation();
    }

    public String getDescriptionWithDecals() {

        return getStockItem().getDescriptionWithDecals();
    }

    /**
     * Always stores batchCode, even when it is null. With multibin enabled, a manager present and
     * a non-null batch, it then looks up the bin that holds this stock and batch, using the bin
     * code selected before the call, which is empty when none was selected. It selects that bin,
     * which applies the batch consistency check in setSelectedMultiBin.
     */
    public void setLastAllocatedBatchNumber(MultiBinListManager multiBinListManager, String batchCode) {
                setBatchCode(batchCode);

        if(batchCode != null && multiBinListManager != null) {
            if(ConfigSettingsManager.getInstance().getEnableMultibin())
               setSelectedMultiBin(multiBinListManager.getBin(getStockCode(), getCurrentBincode(), batchCode));
        }
    }

    /**
     * For items that are not batch-tracked, any bin can be selected without affecting BatchCode.
     */
    public void setSelectedMultiBin(PutawayStockLocBinInfo selectedMultiBin) {
        mSelectedMultiBin = selectedMultiBin;

        // A bin holding a different batch clears BatchCode so the two never disagree, while a bin
        // with no batch code, or clearing the bin, keeps it.
        if(getStockItem().isBatchTracked()) {
            if (BatchCode != null && mSelectedMultiBin != null && mSelectedMultiBin.Batchcode != null && !BatchCode.equals(mSelectedMultiBin.Batchcode))
                BatchCode = null;
        }
    }

    public PutawayStockLocBinInfo getSelectedMultiBin() {return mSelectedMultiBin;}
}
