/*
 * Extends the order line with transfer data: a back-end line id, location quantity, batch and
 * serial lists, a done flag and a bin choice. Bin and batch reads branch on the multibin switch in
 * ConfigSettingsManager: when it is on they come from the selected multibin entry, otherwise from
 * the item's own fields or its stock item. A pick goes to the OrderLine base first, then
 * HandleBatchPick adds the quantity to the selected batch's running count. Items sort by bin code
 * then stock code, and getStatus decides whether a line still needs picking.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;
import java.math.BigDecimal;

import verdant.blueechidna.prototype.ConfigSettingsManager;
import verdant.blueechidna.prototype.MultiBinListManager;
import verdant.blueechidna.prototype.Utility.MultibinOrderTypeEnum;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

public class DATransferRequestItem extends OrderLine implements Serializable, Comparable<DATransferRequestItem> {

    public int BackEndId;
    public double MinimumStockQuantity;

    /**
     * Quantity held at the location; getQuantityNonMultiBin subtracts the picked amount from it.
     */
    public double ExoLocationQuantity;

    public SortedArrayList<ItemBatchNumber> BatchNumbers;
    public SortedArrayList<ItemSerialNumber> SerialNumbers;
    /**
     * Marks the line finished; getStatus and the request's picked-item filter read it only while
     * over-picking is allowed and not ignored.
     */
    public boolean mDone = false;
    private String Bincode;


    private double PackSize;

    private String SelectedBatchNumber;

    /**
     * Two states only; their codes 1 and 2 are fixed in the constructor and do not depend on
     * ordinal.
     */
    public enum PickingStatus {
        NOT_ACTIONED(1),
        PICKED_NORMAL(2);

        private int code;

        private PickingStatus(int c) {

            code = c;
        }

        public int getCode() {

            return code;
        }
    }

    /**
     * The chosen multibin entry; while it is null, the bin and batch getters return null or "" in
     * multibin mode.
     */
    public PutawayStockLocBinInfo mSelectedMultiBin = null;



    /**
     * Remaining location quantity after picking, so 12.0 held and 5.0 picked gives 7.0;
     * BigDecimal.valueOf uses the double's decimal text, and the result is negative when more was
     * picked than held.
     */
    public BigDecimal getQuantityNonMultiBin() {

        return BigDecimal.valueOf(ExoLocationQuantity - getPickedQty());



    }


    /**
     * Items with a bin code sort before items without one, and bin codes compare case-sensitively.
     * Equal or both-null bin codes fall back to a case-insensitive stock code compare, so bins A1
     * and B2 put A1 first, and two A1 lines with codes abc and ABD put abc first.
     */
    @Override
    public int compareTo(DATransferRequestItem otherItem) {
        if (otherItem.Bincode == null && this.Bincode == null) {
            return this.getStockItem().getStockCode().compareToIgnoreCase(otherItem.getStockItem().getStockCode());
        }
        if (otherItem.Bincode != null && this.Bincode == null) {
            return 1;
        }

        if (otherItem.Bincode == null && this.Bincode != null) {
            return -1;
        }

        if (otherItem.Bincode.equals(this.Bincode)) {
            return this.getStockItem().getStockCode().compareToIgnoreCase(otherItem.getStockItem().getStockCode());
        } else {
            return this.Bincode.compareTo(otherItem.Bincode);
        }
    }

    /**
     * In multibin mode returns the chosen entry's bin, or null when none is chosen; otherwise
     * returns the item's own Bincode field.
     */
    public String getSelectedBincode() {
        if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
            if (mSelectedMultiBin != null) {
                return mSelectedMultiBin.Bincode;
            } else {
                return null;
            }
        } else {
            return Bincode;
        }
    }


    /**
     * With over-picking allowed and not ignored, only mDone decides. Otherwise the line is done
     * once picked plus out-of-stock reaches the total to pick: total 10, picked 6 and out of stock
     * 4 gives PICKED_NORMAL, while 6 and 3 stays NOT_ACTIONED.
     */
    public PickingStatus getStatus(boolean bIgnoreOverPickingConfig) {
        boolean allowOverPicking = (ConfigSettingsManager.getInstance().getDATransferAllowOverPicking() && !bIgnoreOverPickingConfig);

        if (allowOverPicking) {
            if (mDone) {
                return PickingStatus.PICKED_NORMAL;
            } else {
                return PickingStatus.NOT_ACTIONED;
            }
        } else {
            if ((getPickedQty() + getOutOfStockQty()) >= getTotalAmountToPickQty()) {
                return PickingStatus.PICKED_NORMAL;
            } else {
                return PickingStatus.NOT_ACTIONED;
            }
        }
    }

    public boolean isExpanded() {
        return this.mbExpanded;
    }

    public void setExpanded(boolean expanded) {
        this.mbExpanded = expanded;
    }

    /**
     * Expand state behind isExpanded and setExpanded; unlike Container.expanded it is not
     * transient.
     */
    private boolean mbExpanded;

    @Override
    public String getStockCode() {
        return this.getStockItem().getStockCode();
    }

    public String getPictureURL() {

        return this.getStockItem().getPictureUrl();
    }

    public String getDescription() {
        return this.getStockItem().getDescription();

    }

    public String getDescriptionWithDecals() {
        return this.getStockItem().getDescriptionWithDecals();

    }

    /**
     * Runs the base reset first, then empties the batch and serial lists and clears the batch
     * choice, multibin choice and done flag, so the line can be picked again from scratch.
     */
    @Override
    public void resetItem() {
        super.resetItem();
        BatchNumbers.clear();
        SerialNumbers.clear();
        this.setSelectedBatchNumber(null);
        mSelectedMultiBin = null;
        mDone = false;
    }

    public int getTransferLineId() {
        return BackEndId;
    }


    /**
     * Passes the over-picking setting to the base pick, then credits pickQty, as given, to the
     * selected batch.
     */
    public void manualPick(double pickQty) {

        super.manualPick(pickQty, ConfigSettingsManager.getInstance().getDATransferAllowOverPicking());



        HandleBatchPick(pickQty);
    }

    /**
     * Saves ScanPickedQty before the base call and credits the batch with only the change, so the
     * batch count matches what the base added: 3 before and 5 after credits 2.
     */
    public void scanPick(double pickQty) {

        double prevPickedQty = ScanPickedQty;

        super.scanPick(pickQty, ConfigSettingsManager.getInstance().getDATransferAllowOverPicking());

        HandleBatchPick(ScanPickedQty - prevPickedQty);
    }

    private boolean confirmedPickInActive=false;
    public void setWillPickInActive() {
        confirmedPickInActive = true;
    }

    public double getPackSize() {
        return PackSize;
    }

    /**
     * Branches like getSelectedBincode: multibin mode reads the chosen entry's batch code,
     * otherwise the stored SelectedBatchNumber.
     */
    public String getSelectedBatchNumber() {
        if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
            if (mSelectedMultiBin != null) {
                return mSelectedMultiBin.Batchcode;
            } else {
                return null;
            }
        } else {
            return SelectedBatchNumber;
        }
    }

    public void setSelectedBatchNumber(String selectedBatchNumber) {
        this.SelectedBatchNumber = selectedBatchNumber;
    }

    /**
     * Linear search that matches both stock code and batch number, ignoring case; returns null
     * when no entry matches.
     */
    public ItemBatchNumber getBatchItem(String batchNumber) {
        for (ItemBatchNumber batch : this.BatchNumbers) {
            if (batch.StockCode.equalsIgnoreCase(this.getStockCode())) {
                if (batch.BatchNumber.equalsIgnoreCase(batchNumber)) {
                    return batch;
                }
            }
        }

        return null;
    }

    /**
     * Adds to the matching batch entry or, when none matches, first appends a new one at zero
     * under this line's id; picking 4 then 3 of batch B7 leaves one entry at 7.
     */
    public void updateBatchPickCount(String batchNumber, double pickQty) {
        ItemBatchNumber batchItem = getBatchItem(batchNumber);

        if (batchItem == null) {
            batchItem = new ItemBatchNumber(this.getTransferLineId(), this.getStockCode(), batchNumber, 0);
            BatchNumbers.add(batchItem);
        }

        batchItem.Quantity += pickQty;

    }




    /**
     * Acts only when the stock item is batch tracked and a batch is selected, so picks on
     * untracked items, or with no batch chosen, leave every batch count unchanged.
     */
    private void HandleBatchPick(double pickQty) {
        if (this.getStockItem().isBatchTracked()) {

            if (HasBatchSelected()) {

                updateBatchPickCount(this.getSelectedBatchNumber(), pickQty);
            }
        }
    }

    /**
     * Multibin mode needs a chosen entry with a non-null batch code; otherwise it needs a non-null
     * SelectedBatchNumber, which getSelectedBatchNumber returns directly in that mode.
     */
    public boolean HasBatchSelected() {


        if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
            if (mSelectedMultiBin == null) {
                return false;
            } else if (mSelectedMultiBin.Batchcode == null) {
                return false;
            } else {
                return true;
            }
        } else {
            if (getSelectedBatchNumber() == null) {
                return false;
            } else {
                return true;
            }
        }
    }



    /**
     * Unlike getSelectedBincode, gives "" rather than null when no multibin entry is chosen, and
     * falls back to the stock item's location rather than Bincode.
     */
    public String getCurrentBincode()
    {
        if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
            if (mSelectedMultiBin != null) {
                return mSelectedMultiBin.Bincode;
            } else {
                return "";
            }
        } else {
            return this.getStockItem().getLocation();
        }
    }

    /**
     * Builds text such as " (#S1, #S2)" from the serial list; a null list gives "", and an empty
     * list gives " ()".
     */
    public String getSerialDescription() {
        String description = "";


        if (SerialNumbers != null) {
            description += " (";
            boolean first = true;
            for (ItemSerialNumber serial : SerialNumbers) {
                if (!first) {
                    description += ", ";
                }
                description += "#" + serial.SerialNumber;

                first = false;
            }
            description += ")";

        }

        return description;
    }

    /**
     * Builds text such as " [B7 (7.0), B8 (2.0)]" listing each batch with its quantity; a null or
     * empty list gives "".
     */
    public String getBatchDescription() {
        String description = "";

        if (BatchNumbers != null && BatchNumbers.size() > 0) {
            description += " [";
            boolean first = true;
            for (ItemBatchNumber batch : BatchNumbers) {
                if (!first) {
                    description += ", ";
                }
                description += batch.BatchNumber + " (" + String.valueOf(batch.Quantity) + ")";
                first = false;
            }
            description += "]";
        }

        return description;
    }



    /**
     * Multibin mode takes the whole text from the passed manager for this stock code as a transfer
     * order, and only that mode uses the manager. Otherwise the text starts from the current bin
     * and appends serial and batch text only for items tracked that way.
     */
    public String getBinDescriptionWithBatchAndSerialNumbers(MultiBinListManager multiBinListManager, int multibinUniqueId) {

        String description = "";

        if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
            description =  multiBinListManager.getStockDescriptionForOrder(this.getStockCode(), MultibinOrderTypeEnum.TRANSFER_ORDER, multibinUniqueId);
        } else {
            description = getCurrentBincode();

            if (this.getStockItem().isSerialTracked()) {
                description += this.getSerialDescription();
            }

            if (this.getStockItem().isBatchTracked()) {
                description += this.getBatchDescription();
            }
        }

        return description;
    }
}
