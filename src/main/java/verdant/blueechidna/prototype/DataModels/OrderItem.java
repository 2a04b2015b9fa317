/*
 * Holds one order line's picking state: ordered, scan-picked and manual-picked quantities
 * inherited from OrderLine, plus out-of-stock, not-delivered and substituted amounts and the batch
 * and serial records. Picking calls such as scanPick, manualPick, outOfStock, notDelivered,
 * substitute and updateBatchPickCount change these values, and the reset methods roll them back.
 * getStatus reads them to derive a PickingStatus, which drives the row colour and text. The shared
 * multibin setting switches how bins are chosen and how a substitution is detected. Display
 * strings are formatted through the static, shared ApplicationSettings decimal format.
 */
package verdant.blueechidna.prototype.DataModels;

import android.content.res.Resources;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;

import verdant.blueechidna.prototype.ApplicationSettings;
import verdant.blueechidna.prototype.ConfigSettingsManager;
import verdant.blueechidna.prototype.MultiBinListManager;
import verdant.blueechidna.prototype.R;
import verdant.blueechidna.prototype.Utility.MultibinOrderTypeEnum;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

public class OrderItem extends OrderLine implements  Comparable<OrderItem>, java.io.Serializable
{
    /**
     * Static, so every OrderItem shares one settings instance and Java serialization does not
     * write it out.
     */
    private static ApplicationSettings as = ApplicationSettings.Instance();

    private int OrderId;
    /**
     * equals treats -1 as unset, while equalsScanPack compares this id only when both sides are
     * positive.
     */
    private int BackEndId;
    private int BackEndOrderId; // NOTE: a backend Id of 0 is never valid, -1 indicates it is not set
    private int OrderItemId;
    private int LineType;
    private int KitSeqNo;
    /**
     * -1 means no substitute line. In multibin mode getStatus checks this value instead of
     * SubstitutedItem.
     */
    private int SubstitutedOrderItemId = -1;
    private String BomType;
    private String Notes;
    private String CustomField1;
    private String CustomField2;
    private String CustomField3;
    /**
     * The copy constructor deep-copies this, so nested substitutes are duplicated recursively.
     */
    private OrderItem SubstituteOrderItem = null;

    private boolean IsBonus;
    private boolean expanded;
    private String KitCode;
    /**
     * Only setWillPickInActive changes this, and only to true.
     */
    private boolean confirmedPickInActive = false;
    private String ExoNarrative;
    private double ExoLocationQuantity;
    private boolean verifiedCheckbox;
    public boolean LookupStatus;

    public double MinimumStockQuantity;
    /**
     * Picked quantity per batch. The default constructor leaves it null, so the reset and batch
     * methods need an instance built by one of the other constructors.
     */
    private SortedArrayList<ItemBatchNumber> BatchNumbers;
    public ArrayList<String> SerialNumbers;
    public ArrayList<String> AssetTag;

    public String BatchCode;
    /**
     * Null means no batch allocated. setSelectedMultiBin clears it when the chosen bin holds a
     * different batch.
     */
    private String LastAllocatedBatchNumber;
    private PutawayStockLocBinInfo mSelectedMultiBin;
    private double SubstitutedQty;
    private Item SubstitutedItem;
    public double NotDeliveredQty;
    public boolean ItemHasBeenScanned;
    public String DefaultPickBin = "";
    /**
     * -1 means unset. When set, resetItem removes only BlendedPickingResetQuantity from the picked
     * amounts instead of clearing them, then returns it to -1.
     */
    public int BlendedPickingResetContainerId = -1;
    public double BlendedPickingResetQuantity = -1;


    /**
     * The codes 1 to 7 give each status a fixed integer through getCode, separate from ordinal
     * order.
     */
    public enum PickingStatus {
        NOT_ACTIONED(1),               // [] no quantities picked
        PICKED_NORMAL(2),              // [X] quantity fully picked
        PICKED_OUT_OF_STOCK(3),        // [ ] OOS all quantity
        PICKED_AND_OUT_OF_STOCK(4),    // [-] OOS some quantity
        PICKED_SUBSTITUTED(5),         // [S] some or all substituted
        PICKED_NOT_DELIVERED (6),      // [ ] ND all quantity
        PICKED_AND_NOT_DELIVERED (7);  // [-] ND some quantity


        private int code;
        private PickingStatus(int c)
        {
            code = c;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Leaves BackEndOrderId at 0 and the batch, serial and asset lists null.
     */
    public OrderItem()
    {
        super();

        expanded = false;
    }


    /**
     * BackEndOrderId starts at -1, the unset marker. The bonus flag is true only for 1, and any
     * other int gives false. The lists start empty, so the batch and serial methods work straight
     * away.
     */
    public OrderItem(int orderItemId, Item item, double orderedQty, double scanPickedQty, double manualPickedQty, int bonus, boolean expanded)
    {
        this.BackEndOrderId = -1;
        this.OrderItemId = orderItemId;
        this.Item = item;
        this.OrderedQty = orderedQty;
        this.ScanPickedQty = scanPickedQty;
        this.ManualPickedQty = manualPickedQty;

        this.IsBonus = (bonus == 1);
        this.expanded = expanded;
        this.KitCode = "";
        this.BatchNumbers = new SortedArrayList<ItemBatchNumber>();
        this.SerialNumbers = new ArrayList<String>();
        this.AssetTag = new ArrayList<String>();
        this.LastAllocatedBatchNumber = null;
        this.mSelectedMultiBin = null;
    }


    // copy constructor
    public OrderItem(OrderItem item)
    {
        // Copies the OrderLine quantities and item first, then the fields declared here.
        super (item);

        this.OrderId = item.OrderId;
        this.OrderItemId = item.OrderItemId;
        this.BackEndId = item.BackEndId;
        this.BackEndOrderId = item.BackEndOrderId;

        this.expanded = item.expanded;
        this.IsBonus = item.IsBonus;

        this.LineType = item.LineType;
        this.KitSeqNo = item.KitSeqNo;
        this.KitCode = item.KitCode;
        this.BomType = item.BomType;
        this.Notes = item.Notes;

        this.CustomField1 = item.CustomField1;
        this.CustomField2 = item.CustomField2;
        this.CustomField3 = item.CustomField3;

        this.ExoNarrative = item.ExoNarrative;
        this.ExoLocationQuantity = item.ExoLocationQuantity;
        this.confirmedPickInActive = item.confirmedPickInActive;
        this.verifiedCheckbox = item.verifiedCheckbox;
        this.LookupStatus = item.LookupStatus;

        this.MinimumStockQuantity = item.MinimumStockQuantity;

        this.BatchCode = item.BatchCode;
        this.SubstitutedQty = item.SubstitutedQty;
        this.NotDeliveredQty = item.NotDeliveredQty;
        this.SubstitutedOrderItemId = item.SubstitutedOrderItemId;
        this.DefaultPickBin = item.DefaultPickBin;

        // Copies the substitute item and substitute order line rather than sharing them, so
        // resetting or editing the copy does not change the source.
        if (item.SubstitutedItem != null) {
            this.SubstitutedItem = new Item(item.SubstitutedItem);
        }
        else {
            this.SubstitutedItem = null;
        }

        if (item.SubstituteOrderItem != null) {
            this.SubstituteOrderItem = new OrderItem(item.SubstituteOrderItem);
        }
        else {
            this.SubstituteOrderItem = null;
        }

        // Each list is rebuilt element by element so additions and removals on the copy stay
        // separate. A null list in the source stays null here.
        if (item.BatchNumbers != null)
        {
            this.BatchNumbers = new SortedArrayList<ItemBatchNumber>();

            for (ItemBatchNumber batch : item.BatchNumbers) {
                this.BatchNumbers.add(new ItemBatchNumber(batch));
            }
        }

        if (item.SerialNumbers != null)
        {
            this.SerialNumbers = new ArrayList<String>();

            for (String serial : item.SerialNumbers) {
                this.SerialNumbers.add(serial);
            }
        }

        if (item.AssetTag != null)
        {
            this.AssetTag = new ArrayList<String>();

            for (String asset_tag : item.AssetTag) {
                this.AssetTag.add(asset_tag);
            }
        }
        // The last batch string and the selected bin object are shared with the source, not
        // copied.
        this.LastAllocatedBatchNumber = item.LastAllocatedBatchNumber;
        this.mSelectedMultiBin = item.mSelectedMultiBin;
    }


    public int getOrderID () {
        return this.OrderId;
    }

    /**
     * Builds the clone through the copy constructor, so it gets the same deep copies instead of a
     * field-by-field Object.clone.
     */
    public OrderItem clone()
    {
        return new OrderItem(this);
    }

    /**
     * Overloads equals(OrderItem) rather than overriding equals(Object), so collections calling
     * equals(Object) do not use it. It is true only when both ids on this line are set and match.
     * With an id of -1 it returns false, even against itself.
     */
    public boolean equals(OrderItem item)
    {
        return ((this.BackEndOrderId != -1) && (this. BackEndOrderId == item.BackEndOrderId) &&
                ((this.BackEndId != -1) && (this. BackEndId == item.BackEndId)));
    }


    /**
     * Ids that are unset (0 or -1) on either side match anything. For example BackEndId 5 against
     * 0 passes, and the line is then judged by item, batch and serials.
     */
    public boolean equalsScanPack(OrderItem item)
    {
        if ((this.BackEndOrderId > 0) && (item.BackEndOrderId > 0) && (this.BackEndOrderId != item.BackEndOrderId)) {
            return false;
        }

        if ((this.BackEndId > 0) && (item.BackEndId > 0) && (this.BackEndId != item.BackEndId)) {
            return false;
        }

        if (!this.Item.equals(item.Item)) {
            return false;
        }

        if (!this.isBatchEqual(item)) {
            return false;
        }

        if (!this.isSerialNumbersEqual(item)) {
            return false;
        }

        return true;

    }

    /**
     * Untracked items always match. Tracked items need both codes null or both equal, for example
     * "B1" against null gives false.
     */
    public boolean isBatchEqual(OrderItem item) {
        if (isBatchTracked()) {
            if (BatchCode == null && item.BatchCode == null) {
                return true;
            }
            return this.BatchCode != null && this.BatchCode.equals(item.BatchCode);
        }
        return true;
    }

    /**
     * ArrayList.equals is order-sensitive, so serials [A, B] and [B, A] do not match.
     */
    public boolean isSerialNumbersEqual(OrderItem item) {
        if (isSerialTracked()) {
            if (SerialNumbers == null && item.SerialNumbers == null) {
                return true;
            }
            return this.SerialNumbers != null && this.SerialNumbers.equals(item.SerialNumbers);
        }
        return true;
    }

    /**
     * Subtracts the picked amount and the part of the order no longer to pick from the location
     * quantity. For example, location 10, picked 2, ordered 5 and to pick 4 gives 10 - 2 - 1 = 7.
     */
    public BigDecimal getQuantityNonMultiBin() {
        return BigDecimal.valueOf(ExoLocationQuantity - getPickedQty() - (getOrderedQty() - getTotalAmountToPickQty()));
    }

    public boolean getVerifiedCheckbox() {
        return verifiedCheckbox;
    }

    public void setVerifiedCheckbox(boolean verifiedcheckbox) {
        this.verifiedCheckbox = verifiedcheckbox;
    }

    public double getExoLocationQuantity()
    {
        return ExoLocationQuantity;
    }

    public void resetBatchNumbers() {
        BatchNumbers.clear();
    }

    public SortedArrayList<ItemBatchNumber> getBatchNumbers() {
        return BatchNumbers;
    }

    /**
     * When no batch has been allocated, BatchCode is returned in its place.
     */
    public String getLastAllocatedBatchNumber() {
        if ((LastAllocatedBatchNumber == null) || LastAllocatedBatchNumber.isEmpty()) {
            if ((BatchCode != null) || (BatchCode != "")) {
                return BatchCode;
            }
        }
        return LastAllocatedBatchNumber;
    }

    /**
     * Stores the batch first because the bin lookup passes this field. getCurrentBincode still
     * reports the previously selected bin during the lookup. setSelectedMultiBin may then null the
     * batch again if the found bin holds another batch.
     */
    public void setLastAllocatedBatchNumber(MultiBinListManager multiBinListManager, String batchNumber) {
        LastAllocatedBatchNumber = batchNumber;
        if ((LastAllocatedBatchNumber != null) && (multiBinListManager != null) && ConfigSettingsManager.getInstance().getEnableMultibin()) {
            setSelectedMultiBin(multiBinListManager.getBin(getStockCode(), getCurrentBincode(), LastAllocatedBatchNumber));
        }
    }

    public int getExoOrderNumber() {
        return BackEndOrderId;
    }

    public void setExoOrderNumber(int BackEndOrderNumber) {
        this.BackEndOrderId = BackEndOrderNumber;
    }

    public String getFormattedValue(double value)
    {
        return as.getDecimalFormat().format(value);
    }



    /**
     * Bonus lines get a trailing asterisk, for example "5*".
     */
    public String getFormattedOrderedQty()
    {
        String s = getFormattedValue(getOrderedQty());

        if (isBonus()) {
            s += "*";
        }

        return s;
    }

    public String getFormattedAmountToPickQty()
    {
        return getFormattedValue (getRemainingAmountToPick());

    }



    public String getFormattedOutOfStockQty()
    {
        return getFormattedValue(getOutOfStockQty());
    }



    /**
     * Formats the value, parses it back and rounds to 3 places, which needs the format to produce
     * text Double.parseDouble accepts. The result prints as a double, such as "2.0". With any
     * out-of-stock quantity, "/" and the formatted total to pick are appended.
     */
    public String getFormattedPickedQty()
    {
        String s = round(Double.parseDouble(getFormattedValue(getPickedQty())), 3) + "";

        if (OutOfStockQty>0) {
            s+= "/" + getFormattedValue(getTotalAmountToPickQty());
        }

        return s;
    }



    public String getFormattedSubsituteQty()
    {
        return as.getDecimalFormat().format(getSubstituteQty());
    }



    public int getKitSeqNo()
    {
        return KitSeqNo;
    }



    public int getLineType()
    {
        return LineType;
    }



    public int getOrderItemId()
    {
        return OrderItemId;
    }



    public int getBackEndId() {
        return BackEndId;
    }


    /**
     * Delegates to the Item, so getItem must not be null.
     */
    public boolean isBatchTracked() {
        return getItem().isBatchTracked();
    }


    public boolean isSerialTracked() {
        return getItem().isSerialTracked();
    }



    /**
     * The first match wins, in this order: full out of stock, partial out of stock, full not
     * delivered, partial not delivered, substituted, fully picked, not actioned. For example, to
     * pick 10 with 4 out of stock and 6 picked gives PICKED_AND_OUT_OF_STOCK. With only 3 picked
     * it falls through to NOT_ACTIONED. A line with 0 to pick and 0 out of stock already matches
     * the first test.
     */
    public PickingStatus getStatus()
    {
        if (OutOfStockQty==getTotalAmountToPickQty())
            return PickingStatus.PICKED_OUT_OF_STOCK;

        if (OutOfStockQty > 0 && (equalsFloat(OutOfStockQty + getPickedQty(), getTotalAmountToPickQty())))
            return PickingStatus.PICKED_AND_OUT_OF_STOCK;

        if (NotDeliveredQty==getTotalAmountToPickQty())
            return PickingStatus.PICKED_NOT_DELIVERED;

        if (NotDeliveredQty > 0 && (equalsFloat(NotDeliveredQty + getPickedQty(), getTotalAmountToPickQty())))
            return PickingStatus.PICKED_AND_NOT_DELIVERED;

        if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
            if (SubstitutedOrderItemId != -1)
                return PickingStatus.PICKED_SUBSTITUTED;
        } else {
                if (SubstitutedItem != null || SubstitutedQty > 0)
                    return PickingStatus.PICKED_SUBSTITUTED;
        }

        if (getPickedQty() >= getTotalAmountToPickQty())
            return PickingStatus.PICKED_NORMAL;



        return PickingStatus.NOT_ACTIONED;
    }

    /**
     * The tolerance lets sums such as 0.1 + 0.2 match 0.3 despite binary rounding.
     */
    private boolean equalsFloat(double a, double b){
        return Math.abs(a - b) < 0.000001;
    }

    public Item getSubstituteItem()
    {
        return SubstitutedItem;
    }



    public double getSubstituteQty()
    {
        return SubstitutedQty;
    }



    public boolean getWillPickInActive()
    {
        return confirmedPickInActive;
    }

    public String getNotes() {
        return Notes;
    }

    public String getCustomField1() {
        return CustomField1;
    }

    public String getCustomField2() {
        return CustomField2;
    }

    public String getCustomField3() {
        return CustomField3;
    }


    public int getSubstituteOrderItemId() {
        return SubstitutedOrderItemId;
    }

    public OrderItem getSubstituteOrderItem() {
        return SubstituteOrderItem;
    }

    public boolean isBonus()
    {
        return IsBonus;
    }



    /**
     * Line type 1 marks a kit header. Type 2 with BomType "K" or "B" marks a kit or build
     * component, so BomType must be non-null on type-2 lines.
     */
    public boolean isKitHeader()
    {
        boolean isKitHeader = (LineType==1);

        return isKitHeader;
    }



    public boolean isKitComponent()
    {
        boolean isKitComponent = ((LineType == 2) && (BomType.equals("K")));

        return isKitComponent;
    }

    public boolean isBuildComponent() {
        boolean isBuildComponent = ((LineType == 2) && (BomType.equals("B")));

        return isBuildComponent;
    }


    public boolean isExpanded()
    {
        return expanded;
    }

    /**
     * Caps the added amount at getToManualPickQty unless per-roll batch generation is on and the
     * item is batch tracked. For example, max 3 and qty 5 adds 3 normally, or 5 in that case.
     * Amounts below the cap, including negatives, are added unchanged.
     */
    public void manualPick (double qty) {
        double maxQty = getToManualPickQty();
        if (qty > maxQty) {
            //Prevents overpicking
            if ((!ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled()) ||
                    (ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled() && !getItem().isBatchTracked())) {
                qty = maxQty;
            }
        }
        ManualPickedQty += qty;
    }

    /**
     * Replaces, rather than adds to, the out-of-stock amount with whatever is still to pick.
     * notDelivered below does the same.
     */
    public void outOfStock() {
        OutOfStockQty = getToPickQty();
    }

    public void notDelivered() { NotDeliveredQty = getToPickQty(); }

    /**
     * In the blended path any shortfall in scanned quantity is taken from the manual quantity. For
     * example, scan 2 with reset 5 gives scan -3, so manual drops by 3 and scan becomes 0.
     * SubstitutedOrderItemId and SubstituteOrderItem are left as they are.
     */
    public void resetItem() {

        if (BlendedPickingResetQuantity > -1) {
            ScanPickedQty -= BlendedPickingResetQuantity;
            if (ScanPickedQty < 0) {
                ManualPickedQty += ScanPickedQty;
                ScanPickedQty = 0;
            }
            BlendedPickingResetQuantity = -1;
        } else {
            ScanPickedQty = 0;
            ManualPickedQty = 0;
        }

        OutOfStockQty = 0;
        SubstitutedQty = 0;
        SubstitutedItem = null;
        NotDeliveredQty = 0;
        resetBatchNumbers();

        if (SerialNumbers != null)
        {
            SerialNumbers.clear();
        }
    }

    /**
     * Removes the damaged amount from manual picks first, then from scan picks, never below 0. For
     * example, manual 2, scan 5 and qty 4 gives manual 0 and scan 3. Batch records are not
     * adjusted.
     */
    public void resetDamagedStock(double qty) {

        if (ManualPickedQty >= qty) {
            ManualPickedQty -= qty;
        } else {
            if (ManualPickedQty > 0) {
                qty -= ManualPickedQty;
                ManualPickedQty = 0;
            }

            if (ScanPickedQty >= qty) {
                ScanPickedQty -= qty;
            } else {
                ScanPickedQty = 0;
            }

        }
    }

    /**
     * Removes the first entry whose batch code matches exactly (case-sensitive) and subtracts its
     * quantity from the picked totals. Leaving the loop right after removal stops iteration over
     * the list just changed. With no match nothing changes.
     */
    public void resetBatch(String batchCode) {
        for(ItemBatchNumber i : BatchNumbers) {
            if (i.BatchNumber.equals(batchCode)) {
                double qty = i.Quantity;

                BatchNumbers.remove(i);

                //remove from pick quantity. As it has already been picked.
                ScanPickedQty -= qty;
                if (ScanPickedQty < 0) {
                    ManualPickedQty += ScanPickedQty;
                    ScanPickedQty = 0;
                }
                break;
            }
        }
    }
    /**
     * Reduces a batch by qty, or drops it once qty covers it. For example, batch 5 and qty 2
     * leaves 3. The picked totals fall by the full qty either way.
     */
    public void resetBlendedBatch(String batchCode, double qty) {
        for(ItemBatchNumber i : BatchNumbers) {
            if (i.BatchNumber.equals(batchCode)) {
                if (i.Quantity <= qty) {
                    BatchNumbers.remove(i);
                } else {
                    i.Quantity -= qty;
                }

                //remove from pick quantity. As it has already been picked.
                ScanPickedQty -= qty;
                if (ScanPickedQty < 0) {
                    ManualPickedQty += ScanPickedQty;
                    ScanPickedQty = 0;
                }
                break;
            }
        }
    }
    /**
     * Unlike manualPick, this has no cap.
     */
    public void scanPick(double qty) {
        ScanPickedQty += qty;
    }

    public void setBonus(boolean isBonus)
    {
        IsBonus = isBonus;
    }



    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }



    public void setKitSeqNo(int kitSeqNo)
    {
        KitSeqNo = kitSeqNo;
    }



    public void setLineType(int lineType)
    {
        LineType = lineType;
    }



    public void setOrderItemId(int orderItemId)
    {
        OrderItemId = orderItemId;
    }



    public void setOutOfStockQty(double qty)
    {
        OutOfStockQty = qty;
    }

    public void setSubstituteItem(Item item)
    {
        SubstitutedItem = item;
    }



    public void setSubstituteQty(double qty)
    {
        SubstitutedQty = qty;
    }



    public void setWillPickInActive()
    {
        confirmedPickInActive = true;
    }



    /**
     * Sets both item and quantity, which makes getStatus report PICKED_SUBSTITUTED outside
     * multibin mode.
     */
    public void substitute(Item substitutedItem, double qty)
    {
        SubstitutedItem = substitutedItem;
        SubstitutedQty = qty;
    }



    public void setKitCode(String code)
    {
        KitCode = code;
    }



    public String getKitCode()
    {
        return KitCode;
    }



    public void setBomType(String bomType)
    {
        BomType = bomType;
    }



    public String getBomType()
    {
        return BomType;
    }



    /**
     * Appends without a duplicate check and needs a non-null list. addSerialNumber creates the
     * list and skips duplicates.
     */
    public void addSerialTrackingNumber(String sn)
    {
        SerialNumbers.add(sn);
    }

    public void setSubstitutedOrderItemId(int orderItemId) {
        SubstitutedOrderItemId = orderItemId;
    }

    public void setSubstituteOrderItem(OrderItem item) {
        SubstituteOrderItem = item;
    }

    public String getExoNarrative() {
        return ExoNarrative;
    }


    public boolean isSerialNumberPresent(String serialNumber)
    {
        if ((SerialNumbers != null) && (SerialNumbers.contains(serialNumber)))
        {
            return true;
        }
        return false;
    }

    /**
     * For example "Widget [#A1, #A2] [B7]". A hidden or null serial list gives " [S]", and a blank
     * batch code gives " [B]". An empty serial list shown gives " []".
     */
    public String getDescriptionWithBatchSerialNumbers(boolean showSerialNumbers)
    {

        String itemDescription = getStockItem().getDescription();

        if (getStockItem().isSerialTracked())
        {
            if ((SerialNumbers != null) && showSerialNumbers)
            {
                boolean first = true;
                itemDescription+= " [";
                for (String str : SerialNumbers)
                {

                    if (!first)
                    {
                        itemDescription += ", ";
                    }

                    itemDescription+="#" + str;

                    first = false;
                }

                itemDescription += "]";

            }
            else
            {
                itemDescription+=" [S]";
            }
        }

        if (getStockItem().isBatchTracked())
        {
            if ((BatchCode != null) && (BatchCode.length() > 0))
            {
                itemDescription += " [" + BatchCode + "]";
            }
            else
            {
                itemDescription+=" [B]";
            }
        }

        return itemDescription;
    }



    /**
     * Kit components get " [K: code]", build components " [b]", and other lines nothing extra.
     */
    public String getDescriptionWithDecals()
    {
        String itemDescription = getStockItem().getDescriptionWithDecals();

        if (isKitComponent())
        {
            itemDescription +=" [K: " + getKitCode() + "]";
        } else if (isBuildComponent()) {
            itemDescription +=" [b]";
        }

        return itemDescription;
    }



    public String getDescription()
    {
        return getStockItem().getDescription();
    }



    /**
     * In multibin mode a lookup flag wins over the selected bin, and an empty string means no bin.
     * Otherwise the stock item's location is used.
     */
    public String getCurrentBincode()
    {
        if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
            if (LookupStatus) {
                return "LOOKUP";
            }
            if (mSelectedMultiBin != null) {
                return mSelectedMultiBin.Bincode;
            }
            return "";
        } else {
            return getStockItem().getLocation();
        }
    }



    /**
     * Red for either out-of-stock status, orange for either not-delivered status, blue for
     * substituted, and white for the rest.
     */
    public int getPickingStatutsColor (Resources res)
    {
        int color;

        PickingStatus status = getStatus();

        if ((status == PickingStatus.PICKED_AND_OUT_OF_STOCK) || (status == PickingStatus.PICKED_OUT_OF_STOCK)) {
            color = res.getColor(R.color.red);
        }
        else if (status == PickingStatus.PICKED_NOT_DELIVERED || status == PickingStatus.PICKED_AND_NOT_DELIVERED) {
            color = res.getColor(R.color.orange);
        }
        else if (status == PickingStatus.PICKED_SUBSTITUTED) {
            color = res.getColor(R.color.blue);
        } else {
            color = res.getColor(R.color.white);
        }

        return color;
    }
    public double getNotDeliveredQty() { return NotDeliveredQty;}



    /**
     * A substitute item with zero substitute quantity does not count as actioned here.
     */
    public boolean isAnythingPicked()
    {
        boolean somethingPicked;

        if ((getPickedQty() > 0) ||
                (OutOfStockQty > 0) ||
                (NotDeliveredQty > 0 ) ||
                (getSubstituteQty() > 0)) {
            somethingPicked = true;
        } else {
            somethingPicked = false;
        }

        return somethingPicked;
    }



    /**
     * For example " (#S1, #S2)", or an empty string when there are no serials.
     */
    public String getSerialDescription()
    {

        String serialDescription = "";

        if ((SerialNumbers != null) && (SerialNumbers.size() > 0)) {

        boolean first = true;
        serialDescription = " (";

        for (String str : SerialNumbers) {

            if (!first) {
                serialDescription += ", ";
            }

            serialDescription += "#" + str;

            first = false;
        }

        serialDescription += ")";

        }

        return serialDescription;
    }

    /**
     * For example " [B1 (2.0), B2 (1.0)]", in list order, using Double's default text.
     */
    public String getBatchDescription()
    {
        String batchDescription = "";

        if ((BatchNumbers != null && BatchNumbers.size() > 0)) {

            boolean first = true;
            batchDescription = " [";

            for (ItemBatchNumber batch : BatchNumbers) {

                if (!first) {
                    batchDescription += ", ";
                }

                batchDescription += batch.BatchNumber + " (" + String.valueOf(batch.Quantity) +")";

                first = false;
            }

            batchDescription += "]";

        }

        return batchDescription;
    }



    /**
     * In multibin mode the manager builds the text for this stock code as a sales-order line.
     * Otherwise the result is, for example, "A01 (#S1) [B1 (2.0)]".
     */
    public String getBinDescriptionWithBatchAndSerialNumbers(MultiBinListManager multiBinListManager, int orderId)
    {
        String binDescription;

        if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
            binDescription = multiBinListManager.getStockDescriptionForOrder(getStockCode(), MultibinOrderTypeEnum.SALES_ORDER, orderId);
        } else {

            binDescription = getCurrentBincode();

            if (getStockItem().isSerialTracked())
            {
                binDescription += getSerialDescription();
            }

            if (getStockItem().isBatchTracked())
            {
                binDescription += getBatchDescription();
            }
        }

        return binDescription;

    }


    public void addSerialNumber(String serialNumber)
    {
        if (SerialNumbers == null)
        {
            SerialNumbers = new ArrayList<String>();
        }

        if (!SerialNumbers.contains(serialNumber))
        {
            SerialNumbers.add(serialNumber);
        }
    }

    /**
     * Matches both stock code and batch number case-insensitively and returns the first hit, or
     * null.
     */
    public ItemBatchNumber getBatchItem(String batchNumber)
    {
        for (ItemBatchNumber i : BatchNumbers)
        {
            if (i.StockCode.equalsIgnoreCase(getStockCode()) && i.BatchNumber.equalsIgnoreCase(batchNumber))
            {
                return i;
            }
        }

        return null;
    }

    /**
     * Creates a zero-quantity entry when the batch is new, then adds qty. Because the lookup
     * ignores case, "b1" adds to an existing "B1". ScanPickedQty is not touched here.
     */
    public void updateBatchPickCount(String batchCode, double qty)
    {
        ItemBatchNumber i = getBatchItem(batchCode);
        if (i == null) {
            i = new ItemBatchNumber(OrderItemId, getStockCode(), batchCode, 0);
            BatchNumbers.add(i);
        }

        i.Quantity += qty;
    }

    /**
     * A blank, unparseable or zero pack text gives 1. For example "12" gives 12, while "abc" and
     * "0" give 1.
     */
    public double getHitechPackSize() {
        double packSize = 1;

        if (Pack != null && Pack.length() > 0) {
            try {
                packSize = Double.parseDouble(Pack);
                if (packSize == 0) {
                    packSize = 1;
                }
            } catch (Exception ex) {
                packSize = 1;
            }
        }

        return packSize;
    }

    /**
     * Cartons are ordered quantity times pack size over AmountPerUnit. For example, 24 × 1 / 12 =
     * 2. Because this is double division, an AmountPerUnit of 0 gives infinity or NaN rather than
     * an exception.
     */
    public String getFormattedHitechCartonQuantity()
    {
        double quantity = ((getOrderedQty() * getHitechPackSize()) / AmountPerUnit);

        return getFormattedValue(quantity);
    }

    public String getFormattedHitechCartonToPick()
    {
        double quantity = (getTotalAmountToPickQty() * getHitechPackSize()) / AmountPerUnit;

        return getFormattedValue(quantity);
    }

    public String getFormattedHitechCartonPicked()
    {
        double quantity = (getPickedQty() * getHitechPackSize()) / AmountPerUnit;

        return getFormattedValue(quantity);
    }

    /**
     * Reads the weight from the given order using the order's own backend id. No field of this
     * line is used.
     */
    public double getJuiceProductsConversion(Order order) {
        return order.getItemWeight(order.getBackEndId());
    }

    public PutawayStockLocBinInfo getSelectedMultiBin() {
        return mSelectedMultiBin;
    }

    /**
     * For batch-tracked items, a bin holding a different batch clears the last allocated batch. A
     * null bin, or a bin without a batch, leaves it as it is.
     */
    public void setSelectedMultiBin(PutawayStockLocBinInfo bin) {
        mSelectedMultiBin = bin;
        if (isBatchTracked() && LastAllocatedBatchNumber != null && mSelectedMultiBin != null && mSelectedMultiBin.Batchcode != null) {
            if (!LastAllocatedBatchNumber.equals(mSelectedMultiBin.Batchcode)) {
                LastAllocatedBatchNumber = null;
            }
        }
    }

    public void addPickedBatch(ItemBatchNumber itemBatchNumber) {
        BatchNumbers.add(itemBatchNumber);
    }


    /**
     * Going through Double.toString rounds the printed decimal rather than the binary expansion.
     * For example, 2.0005 becomes 2.001 with HALF_UP. Negative places throw.
     */
    private static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(Double.toString(value));
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Sorts lines by bin. Each uses its selected bin or, failing that, asks the order's manager
     * for the next bin for its item and default pick bin. Lines without a bin sort before lines
     * with one, and two bins compare by their own ordering.
     */
    public static class BinCodeComparator implements Comparator<OrderItem> {
        private Order mOrder;

        public BinCodeComparator(Order order) {
            mOrder = order;
        }
        public int compare(OrderItem a, OrderItem b) {
            PutawayStockLocBinInfo aBin = null;
            PutawayStockLocBinInfo bBin = null;
            ScannerSettingsApplication.getInstance().getAppData();

            if (a.mSelectedMultiBin != null) {aBin = a.mSelectedMultiBin;} else { aBin = mOrder.getMultiBinListManager().getNextBin(a.getItem().getBackEndId(), null, mOrder.getDefaultPickBin(a.getItem().getBackEndId())); }
            if (b.mSelectedMultiBin != null) {bBin = b.mSelectedMultiBin;} else { bBin = mOrder.getMultiBinListManager().getNextBin(b.getItem().getBackEndId(), null, mOrder.getDefaultPickBin(b.getItem().getBackEndId())); }

            if (aBin == null && bBin == null) { return 0; }
            if (aBin == null) {
                return -1;
            }
            if (bBin == null) {
                return 1;
            }

            return aBin.compareTo(bBin);


        }
    }

    @Override
    public int compareTo(OrderItem orderItem) {
        return 1;
    }
}
