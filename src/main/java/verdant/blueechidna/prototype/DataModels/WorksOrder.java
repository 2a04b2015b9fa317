/*
 * Holds a works order: product details and picture, quantity, notes, the linked sales order,
 * production and component locations, and sorted lists of component items and components to
 * create. Picking progress is worked out from the item list each time it is requested, by
 * filtering on item status or by summing picked and ordered quantities. Bin, batch and serial
 * lookups go to a MultiBinListManager that initialiseMultibinList fills. Because the manager is
 * transient and built only in the constructor, these lookups return null or empty results when it
 * is absent. Status is stored as an integer code that maps onto WorksOrderStatusEnum.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;
import java.util.ArrayList;

import verdant.blueechidna.prototype.MultiBinListManager;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

public class WorksOrder implements Serializable {
    private int BackEndId;

    private int OrdStatus;

    private String ProdCode;
    private String ProdDescription;
    private String PictureBase64;

    private int SalesOrdNo;

    private String SalesOrdCustomerName;

    private int SalesOrdAccno;

    private String SalesOrdInternalNotes;

    private double ProdQty;

    private String Notes;

    private String X_PRINTNOTES;

    public String BatchCode;

    private SortedArrayList<WorksOrderItem> WorksOrderItems;

    private SortedArrayList<WorksOrderItem> WorksOrderComponentsToCreate;

    private Location ProdLoc;

    private Location ComponentLoc;

    /**
     * Transient fields are not restored by Java deserialization, and the constructor of a
     * Serializable class does not run then. So after deserialization this field is null, which is
     * why the lookup methods check it.
     */
    private transient MultiBinListManager mMultiBinListManager;

    public WorksOrder () {
        mMultiBinListManager = new MultiBinListManager();
    }

    public MultiBinListManager getMultiBinListManager() {
        return mMultiBinListManager;
    }

    public SortedArrayList<WorksOrderItem> getItems() {
        return WorksOrderItems;
    }

    /**
     * Builds a new sorted list of the items still NOT_ACTIONED. WorksOrderItems must be set,
     * otherwise the loop throws.
     */
    public SortedArrayList<WorksOrderItem> getToPickItems()
    {
        SortedArrayList<WorksOrderItem> toPickItems = new SortedArrayList<>();
        for (WorksOrderItem item: WorksOrderItems)
        {
            if (item.getStatus() == WorksOrderItem.PickingStatus.NOT_ACTIONED)
                toPickItems.add(item);
        }

        return toPickItems;
    }

    /**
     * Passes an empty string as the manager's third argument. Returns null when there is no
     * manager.
     */
    public PutawayStockLocBinInfo getNextStockedBin(String stockcode, PutawayStockLocBinInfo currentBin) {

        MultiBinListManager multiBinListManager = getMultiBinListManager();
        if(multiBinListManager != null)
            return multiBinListManager.getNextStockedBin(stockcode, currentBin, "");
        return null;
    }

    /**
     * Builds a new sorted list of the items whose picked quantity has reached the amount to pick.
     */
    public SortedArrayList<WorksOrderItem> getPickedItems()
    {
        SortedArrayList<WorksOrderItem> pickedItems = new SortedArrayList<>();
        for (WorksOrderItem item: WorksOrderItems)
        {
            if (item.getStatus() == WorksOrderItem.PickingStatus.PICKED_NORMAL)
                pickedItems.add(item);
        }

        return pickedItems;
    }

    public String getProdCode()
    {
        return ProdCode;
    }

    public String getProdDescription() {
        return ProdDescription;
    }

    public String getPictureBase64() {
        return PictureBase64;
    }

    /**
     * Replaces the picture with an empty string rather than null, so getPictureBase64 still
     * returns a non-null value.
     */
    public void removePictureData() {
        PictureBase64 = "";
    }

    public int getBackEndId()
    {
        return BackEndId;
    }

    public int getSalesOrdNo() {
        return SalesOrdNo;
    }

    public int getSalesOrdAccno() {
        return SalesOrdAccno;
    }

    public String getSalesOrdCustomerName() {
        return SalesOrdCustomerName;
    }

    public String getPrintNotes() {
        return X_PRINTNOTES;
    }

    public void setPrintNotes(String printNotes) {
        X_PRINTNOTES = printNotes;
    }

    /**
     * Uses OrdStatus as an index into values(). This works because the codes 0 to 3 match the
     * declaration order. For example, OrdStatus 2 gives IN_PRODUCTION. A value outside 0 to 3
     * throws ArrayIndexOutOfBoundsException, whereas WorksOrderStatusEnum.get returns null in that
     * case.
     */
    public WorksOrderStatusEnum getStatus() {
        return WorksOrderStatusEnum.values()[OrdStatus];
    }

    /**
     * Stores the enum's code, 2, so getStatus then returns IN_PRODUCTION.
     */
    public void setStatusInProduction() {
        OrdStatus = WorksOrderStatusEnum.IN_PRODUCTION.getCode();
    }

    /**
     * Adds up each item's picked quantity. For example, items with 2 and 3.5 picked give 5.5. An
     * empty list gives 0.0.
     */
    public double getTotalPicked()
    {
        double totalPicked = 0.0;
        for (int i=0; i<WorksOrderItems.size(); i++)
        {
            totalPicked += WorksOrderItems.get(i).getPickedQty();
        }

        return totalPicked;
    }

    /**
     * Adds up each item's ordered quantity in the same way as getTotalPicked.
     */
    public double getTotalOrdered()
    {
        double totalOrdered = 0.0;
        for (int i=0; i<WorksOrderItems.size(); i++)
        {
            totalOrdered += WorksOrderItems.get(i).getOrderedQty();
        }

        return totalOrdered;
    }

    /**
     * Returns false on the first NOT_ACTIONED item. An empty item list counts as all actioned.
     */
    public boolean getAllActioned()
    {
        for (WorksOrderItem item : WorksOrderItems) {
            if (item.getStatus() == WorksOrderItem.PickingStatus.NOT_ACTIONED) {
                return false;
            }
        }
        return true;
    }

    public String getNotes() {
        return Notes;
    }

    public String getSalesOrdInternalNotes() { return SalesOrdInternalNotes; }

    public double getProductQuantity() {
        return ProdQty;
    }

    /**
     * Returns the item's ordered quantity as it stands, without dividing by ProdQty.
     */
    public double getComponentQuantityPerProduct(WorksOrderItem item) {
        return item.getOrderedQty();
    }

    public SortedArrayList<WorksOrderItem> getComponentsToCreate() {
        return WorksOrderComponentsToCreate;
    }

    public Location getProdLoc() {
        return ProdLoc;
    }

    public Location getComponentLoc() {
        return ComponentLoc;
    }

    /**
     * Calls the manager without a null check, so it needs the instance built by the constructor.
     */
    public void initialiseMultibinList(ArrayList<PutawayStockLocBinInfo> multiBinList) {

        mMultiBinListManager.initialiseList(multiBinList);
    }

    /**
     * Returns an empty sorted list rather than null when there is no manager, so callers can
     * iterate the result directly.
     */
    public SortedArrayList<StockBatchNumber> getAvailableStockBatchNumbers(String stockcode, String binCode) {
        MultiBinListManager multiBinListManager = getMultiBinListManager();
        if(multiBinListManager != null)
            return multiBinListManager.getAvailableStockBatchNumbers(stockcode, binCode);
        return new SortedArrayList<>();
    }

    public SortedArrayList<String> getAvailableStockSerialNumbers(String stockcode, String binCode) {
        MultiBinListManager multiBinListManager = getMultiBinListManager();
        if(multiBinListManager != null)
            return multiBinListManager.getAvailableStockSerialNumbers(stockcode, binCode);
        return new SortedArrayList<>();
    }

    public enum WorksOrderStatusEnum {
        UNCOMMITTED(0), COMMITTED(1), IN_PRODUCTION(2), COMPLETED(3);

        private int code;

        WorksOrderStatusEnum(int c)
        {
            code = c;
        }

        public int getCode()
        {
            return code;
        }

        /**
         * Searches the values in turn for a matching code and returns null when none matches.
         */
        public static WorksOrderStatusEnum get(int c) {
            for (WorksOrderStatusEnum wose : WorksOrderStatusEnum.values()) {
                if (wose.getCode() == c)
                    return wose;
            }
            return null;
        }
    }

    /**
     * Two completion outcomes, with no numeric codes attached.
     */
    public enum WorksOrderCompleteStatusEnum {
        PICKED, SENTBACKTOOFFICE
    }
}
