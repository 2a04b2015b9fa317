package verdant.blueechidna.prototype;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import verdant.blueechidna.prototype.DataModels.DATransferRequestItem;
import verdant.blueechidna.prototype.DataModels.Item;
import verdant.blueechidna.prototype.DataModels.ItemBatchNumber;
import verdant.blueechidna.prototype.DataModels.Order;
import verdant.blueechidna.prototype.DataModels.OrderItem;
import verdant.blueechidna.prototype.DataModels.PutawayStockLocBinInfo;
import verdant.blueechidna.prototype.DataModels.StockBatchNumber;
import verdant.blueechidna.prototype.DataModels.WorksOrderItem;
import verdant.blueechidna.prototype.Utility.MultibinOrderTypeEnum;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

/**
 * In-memory bin stock ledger for multibin picking. The list holds two kinds of entries:
 * WAREHOUSE entries are the stock still in each bin (per stockcode, bin, batch and serial), and
 * entries of another order type are what that order (OrderType, OrderSeqNo) has picked from a
 * bin. A pick moves quantity from the bin's WAREHOUSE entry to the order's entry; a reset moves
 * it back. Bin lists are returned in PutawayStockLocBinInfo order (dated batches first, then bin
 * sort order, then bin code), and hold the live entries, so a later pick shows in them.
 */
public class MultiBinListManager implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<PutawayStockLocBinInfo> mMultibinList;

    public MultiBinListManager() {
        mMultibinList = new ArrayList<PutawayStockLocBinInfo>();
    }

    /**
     * Copies every entry, so picks recorded in one manager do not show in the other. A null
     * source gives an empty manager.
     */
    public MultiBinListManager(MultiBinListManager other) {
        this();
        if (other != null) {
            for (PutawayStockLocBinInfo entry : other.mMultibinList) {
                mMultibinList.add(new PutawayStockLocBinInfo(entry));
            }
        }
    }

    // ---- List setup ----

    public void clearList() {
        mMultibinList.clear();
    }

    public boolean isMultiBinListEmpty() {
        return mMultibinList.isEmpty();
    }

    /**
     * Replaces the list with the given entries; null leaves it empty.
     */
    public void initialiseList(List<PutawayStockLocBinInfo> multibinList) {
        mMultibinList.clear();
        if (multibinList != null) {
            mMultibinList.addAll(multibinList);
        }
    }

    /**
     * Adds the entries not held yet. An entry already held for the same stockcode, bin, batch,
     * serial and order is kept as it is, so picks already recorded against it stay.
     */
    public void addToList(List<PutawayStockLocBinInfo> multibinList) {
        if (multibinList == null) {
            return;
        }
        for (PutawayStockLocBinInfo entry : multibinList) {
            if (!isHeld(entry)) {
                mMultibinList.add(entry);
            }
        }
    }

    private boolean isHeld(PutawayStockLocBinInfo entry) {
        for (PutawayStockLocBinInfo held : mMultibinList) {
            if (held.OrderType == entry.OrderType && held.OrderSeqNo == entry.OrderSeqNo && held.equalsStockcodeBincode(entry.Stockcode, entry.Bincode)
                    && Objects.equals(held.Batchcode, entry.Batchcode) && Objects.equals(held.Serialno, entry.Serialno)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The live list itself.
     */
    public ArrayList<PutawayStockLocBinInfo> getMultibinList() {
        return mMultibinList;
    }

    // ---- Bin lookup ----

    /**
     * The entries of the order (for WAREHOUSE, the bins) that hold the stockcode, empty ones
     * included.
     */
    public ArrayList<PutawayStockLocBinInfo> getBinsForStock(String stockcode, MultibinOrderTypeEnum orderType, int orderSeq) {
        ArrayList<PutawayStockLocBinInfo> bins = new ArrayList<PutawayStockLocBinInfo>();
        for (PutawayStockLocBinInfo entry : mMultibinList) {
            if (entry.equalsStockcode(stockcode) && entry.compareOrder(orderType, orderSeq)) {
                bins.add(entry);
            }
        }
        Collections.sort(bins);
        return bins;
    }

    /**
     * As getBinsForStock, with the entries in defaultPickBin moved to the front.
     */
    public ArrayList<PutawayStockLocBinInfo> getAllBinsForStock(String stockcode, MultibinOrderTypeEnum orderType, int orderSeq, String defaultPickBin) {
        ArrayList<PutawayStockLocBinInfo> bins = getBinsForStock(stockcode, orderType, orderSeq);
        if (defaultPickBin != null && defaultPickBin.length() > 0) {
            ArrayList<PutawayStockLocBinInfo> ordered = new ArrayList<PutawayStockLocBinInfo>();
            for (PutawayStockLocBinInfo entry : bins) {
                if (entry.equalsBincode(defaultPickBin)) {
                    ordered.add(entry);
                }
            }
            for (PutawayStockLocBinInfo entry : bins) {
                if (!entry.equalsBincode(defaultPickBin)) {
                    ordered.add(entry);
                }
            }
            bins = ordered;
        }
        return bins;
    }

    /**
     * As getBinsForStock, without the entries whose quantity is zero or less.
     */
    public ArrayList<PutawayStockLocBinInfo> getNonEmptyBinsForStock(String stockcode, MultibinOrderTypeEnum orderType, int orderSeq) {
        ArrayList<PutawayStockLocBinInfo> bins = new ArrayList<PutawayStockLocBinInfo>();
        for (PutawayStockLocBinInfo entry : getBinsForStock(stockcode, orderType, orderSeq)) {
            if (!entry.isEmpty()) {
                bins.add(entry);
            }
        }
        return bins;
    }

    /**
     * As getNonEmptyBinsForStock, keeping only the entries of one of the given batches.
     */
    public ArrayList<PutawayStockLocBinInfo> getNonEmptyBinsForStockAndBatchCodes(String stockcode, List<ItemBatchNumber> batchNumbers,
                                                                                 MultibinOrderTypeEnum orderType, int orderSeq) {
        ArrayList<String> batchCodes = new ArrayList<String>();
        if (batchNumbers != null) {
            for (ItemBatchNumber batch : batchNumbers) {
                if (batch.BatchNumber != null) {
                    batchCodes.add(batch.BatchNumber);
                }
            }
        }

        ArrayList<PutawayStockLocBinInfo> bins = new ArrayList<PutawayStockLocBinInfo>();
        for (PutawayStockLocBinInfo entry : getNonEmptyBinsForStock(stockcode, orderType, orderSeq)) {
            if (entry.compareBatchNumbers(batchCodes)) {
                bins.add(entry);
            }
        }
        return bins;
    }

    /**
     * The first bin entry after currentBin that still holds stock, the default pick bin counting
     * first. With currentBin null (or not held) it is the first stocked entry. Null when there is
     * none.
     */
    public PutawayStockLocBinInfo getNextStockedBin(String stockcode, PutawayStockLocBinInfo currentBin, String defaultPickBin) {
        ArrayList<PutawayStockLocBinInfo> bins = getAllBinsForStock(stockcode, MultibinOrderTypeEnum.WAREHOUSE, -1, defaultPickBin);

        int start = 0;
        if (currentBin != null) {
            start = indexOfBin(bins, currentBin) + 1;
        }
        for (int i = start; i < bins.size(); i++) {
            if (!bins.get(i).isEmpty()) {
                return bins.get(i);
            }
        }
        return null;
    }

    /**
     * As getNextStockedBin; when the stockcode has no stock in any bin, the first call (currentBin
     * null) still gives its default pick bin, or else its first bin, so the line has a location.
     */
    public PutawayStockLocBinInfo getNextBin(String stockcode, PutawayStockLocBinInfo currentBin, String defaultPickBin) {
        PutawayStockLocBinInfo next = getNextStockedBin(stockcode, currentBin, defaultPickBin);
        if (next == null && currentBin == null) {
            ArrayList<PutawayStockLocBinInfo> bins = getAllBinsForStock(stockcode, MultibinOrderTypeEnum.WAREHOUSE, -1, defaultPickBin);
            if (bins.size() > 0) {
                next = bins.get(0);
            }
        }
        return next;
    }

    /**
     * The bin entry of the stockcode in that bin holding the batch, or null. A null batch gives
     * the bin's first entry for the stockcode.
     */
    public PutawayStockLocBinInfo getBin(String stockcode, String bincode, String batchcode) {
        return findEntry(stockcode, bincode, batchcode, null, MultibinOrderTypeEnum.WAREHOUSE, -1);
    }

    /**
     * The entry of the order (for WAREHOUSE, the bin entry) holding that serial of the stockcode
     * in that bin, or null.
     */
    public PutawayStockLocBinInfo getBinInfoSerialTrackedItem(String stockcode, String bincode, String serial,
                                                              MultibinOrderTypeEnum orderType, int orderSeq) {
        for (PutawayStockLocBinInfo entry : mMultibinList) {
            if (entry.compareOrder(orderType, orderSeq) && entry.equalsStockcodeBincodeSerial(stockcode, bincode, serial)) {
                return entry;
            }
        }
        return null;
    }

    // ---- Quantities (from the WAREHOUSE entries) ----

    /**
     * Everything of the entry's stockcode in the entry's bin, all batches and serials together.
     * The entry's own order type does not matter. Zero for a null entry.
     */
    public BigDecimal getStockQuantityInBin(PutawayStockLocBinInfo binInfo) {
        if (binInfo == null) {
            return BigDecimal.ZERO;
        }
        return getQuantityInBin(binInfo.Stockcode, binInfo.Bincode, null);
    }

    public BigDecimal getStockQuantityInBin(OrderItem item) {
        return getStockQuantityInBin(item.getSelectedMultiBin());
    }

    public BigDecimal getStockQuantityInBin(DATransferRequestItem item) {
        return getStockQuantityInBin(item.mSelectedMultiBin);
    }

    /**
     * The quantity of one batch of the entry's stockcode in the entry's bin; with batchcode null,
     * the whole bin's quantity.
     */
    public BigDecimal getBatchQuantityInBin(PutawayStockLocBinInfo binInfo, String batchcode) {
        if (binInfo == null) {
            return BigDecimal.ZERO;
        }
        return getQuantityInBin(binInfo.Stockcode, binInfo.Bincode, batchcode);
    }

    /**
     * The quantity of the entry's batch in its bin, or of the whole bin when the entry has no
     * batch.
     */
    public BigDecimal getBatchOrStockQuantityInBin(PutawayStockLocBinInfo binInfo) {
        if (binInfo == null) {
            return BigDecimal.ZERO;
        }
        return getQuantityInBin(binInfo.Stockcode, binInfo.Bincode, binInfo.Batchcode);
    }

    /**
     * In the line's selected bin: the quantity of its batch for a batch-tracked line with a batch,
     * else the bin's whole quantity. Zero while no bin is selected.
     */
    public BigDecimal getBatchOrStockQuantityInBin(WorksOrderItem item) {
        PutawayStockLocBinInfo bin = item.getSelectedMultiBin();
        if (bin == null) {
            return BigDecimal.ZERO;
        }
        String batchcode = item.getStockItem().isBatchTracked() ? item.getBatchCode() : null;
        return getQuantityInBin(item.getStockCode(), bin.Bincode, batchcode);
    }

    /**
     * In the line's selected bin: the quantity of its allocated batch for a batch-tracked line
     * with one, else the bin's whole quantity. Zero while no bin is selected.
     */
    public BigDecimal getBatchOrStockQuantity(OrderItem item) {
        PutawayStockLocBinInfo bin = item.getSelectedMultiBin();
        if (bin == null) {
            return BigDecimal.ZERO;
        }
        String batchcode = item.isBatchTracked() ? item.getLastAllocatedBatchNumber() : null;
        return getQuantityInBin(item.getStockCode(), bin.Bincode, batchcode);
    }

    /**
     * The total the order has picked of the stockcode, over all bins.
     */
    public double getPickedQuantityForOrder(String stockcode, MultibinOrderTypeEnum orderType, int orderSeq) {
        BigDecimal picked = BigDecimal.ZERO;
        for (PutawayStockLocBinInfo entry : mMultibinList) {
            if (entry.compareOrder(orderType, orderSeq) && entry.equalsStockcode(stockcode)) {
                picked = picked.add(entry.Quantity);
            }
        }
        return picked.doubleValue();
    }

    // ---- Batches, serials, descriptions ----

    /**
     * One entry per batch of the stockcode still in stock in the bin (any bin for a null or empty
     * bincode), with the batch's quantity there.
     */
    public SortedArrayList<StockBatchNumber> getAvailableStockBatchNumbers(String stockcode, String bincode) {
        SortedArrayList<StockBatchNumber> batches = new SortedArrayList<StockBatchNumber>();
        for (PutawayStockLocBinInfo entry : getNonEmptyBinsForStock(stockcode, MultibinOrderTypeEnum.WAREHOUSE, -1)) {
            if (entry.Batchcode == null || !inBin(entry, bincode)) {
                continue;
            }
            StockBatchNumber batch = new StockBatchNumber(entry);
            int index = batches.indexOf(batch);
            if (index >= 0) {
                StockBatchNumber held = batches.get(index);
                held.Quantity = held.Quantity + batch.Quantity;
            } else {
                batches.add(batch);
            }
        }
        return batches;
    }

    /**
     * The serials of the stockcode still in the bin (any bin for a null or empty bincode), sorted
     * ignoring case.
     */
    public SortedArrayList<String> getAvailableStockSerialNumbers(String stockcode, String bincode) {
        SortedArrayList<String> serials = new SortedArrayList<String>();
        for (PutawayStockLocBinInfo entry : getNonEmptyBinsForStock(stockcode, MultibinOrderTypeEnum.WAREHOUSE, -1)) {
            if (entry.Serialno != null && entry.Serialno.length() > 0 && inBin(entry, bincode) && !serials.contains(entry.Serialno)) {
                serials.add(entry.Serialno);
            }
        }
        Collections.sort(serials, String.CASE_INSENSITIVE_ORDER);
        return serials;
    }

    /**
     * True when the bin has an entry for this batch of the stockcode, whatever its quantity.
     */
    public boolean isBatchTrackedItemInBin(String stockcode, String bincode, String batchcode) {
        if (batchcode == null) {
            return false;
        }
        for (PutawayStockLocBinInfo entry : mMultibinList) {
            if (entry.OrderType == MultibinOrderTypeEnum.WAREHOUSE && entry.equalsStockcodeBincodeBatchcode(stockcode, bincode, batchcode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the bin has an entry for this serial of the stockcode, whatever its quantity.
     */
    public boolean isSerialTrackedItemInBin(String stockcode, String bincode, String serial) {
        return getBinInfoSerialTrackedItem(stockcode, bincode, serial, MultibinOrderTypeEnum.WAREHOUSE, -1) != null;
    }

    /**
     * Where the order picked the stockcode from, one part per bin: the bin code followed by the
     * serials, e.g. "A01 (#S1, #S2)", the batches, e.g. "A01 [B1 (3.0)]", or else the quantity,
     * e.g. "A01 (5.0)". Parts are joined by ", "; empty when nothing is picked.
     */
    public String getStockDescriptionForOrder(String stockcode, MultibinOrderTypeEnum orderType, int orderSeq) {
        ArrayList<String> bincodes = new ArrayList<String>();
        ArrayList<PutawayStockLocBinInfo> picked = getBinsForStock(stockcode, orderType, orderSeq);
        for (PutawayStockLocBinInfo entry : picked) {
            if (!bincodes.contains(entry.Bincode)) {
                bincodes.add(entry.Bincode);
            }
        }

        StringBuilder description = new StringBuilder();
        for (String bincode : bincodes) {
            String serials = "";
            String batches = "";
            BigDecimal quantity = BigDecimal.ZERO;
            for (PutawayStockLocBinInfo entry : picked) {
                if (!entry.equalsBincode(bincode)) {
                    continue;
                }
                quantity = quantity.add(entry.Quantity);
                if (entry.Serialno != null && entry.Serialno.length() > 0) {
                    serials += (serials.length() > 0 ? ", " : "") + "#" + entry.Serialno;
                } else if (entry.Batchcode != null && entry.Batchcode.length() > 0) {
                    batches += (batches.length() > 0 ? ", " : "") + entry.Batchcode + " (" + entry.Quantity.doubleValue() + ")";
                }
            }

            if (description.length() > 0) {
                description.append(", ");
            }
            description.append(bincode);
            if (serials.length() > 0) {
                description.append(" (").append(serials).append(")");
            }
            if (batches.length() > 0) {
                description.append(" [").append(batches).append("]");
            }
            if (serials.length() == 0 && batches.length() == 0) {
                description.append(" (").append(quantity.doubleValue()).append(")");
            }
        }
        return description.toString();
    }

    // ---- Changes from picking ----

    /**
     * Records a pick of quantity (negative to take a pick back) from the bin: the bin's entry
     * loses it and the order's entry for the same bin, batch and serial gains it. The batch and
     * serial only narrow the bin entry for an item tracked by them. An order entry that drops to
     * zero or less is removed.
     */
    public void processPickedItem(String stockcode, String bincode, String batchcode, String serial, BigDecimal quantity,
                                  MultibinOrderTypeEnum orderType, int orderSeq, Item item) {
        String batch = (batchcode != null && (item == null || item.isBatchTracked())) ? batchcode : null;
        String serialno = (serial != null && serial.length() > 0 && (item == null || item.isSerialTracked())) ? serial : null;

        PutawayStockLocBinInfo binEntry = findStockedEntry(stockcode, bincode, batch, serialno);
        if (binEntry != null) {
            binEntry.Quantity = binEntry.Quantity.subtract(quantity);
        }

        PutawayStockLocBinInfo orderEntry = findEntry(stockcode, bincode, batch, serialno, orderType, orderSeq);
        if (orderEntry == null) {
            if (quantity.signum() <= 0) {
                return;
            }
            orderEntry = binEntry != null ? new PutawayStockLocBinInfo(binEntry) : new PutawayStockLocBinInfo();
            orderEntry.Stockcode = stockcode;
            orderEntry.Bincode = bincode;
            orderEntry.Batchcode = batch;
            orderEntry.Serialno = serialno;
            orderEntry.OrderType = orderType;
            orderEntry.OrderSeqNo = orderSeq;
            orderEntry.Quantity = quantity;
            mMultibinList.add(orderEntry);
        } else {
            orderEntry.Quantity = orderEntry.Quantity.add(quantity);
            if (orderEntry.isEmpty()) {
                mMultibinList.remove(orderEntry);
            }
        }
    }

    public void processPickedItem(PutawayStockLocBinInfo binInfo, BigDecimal quantity, MultibinOrderTypeEnum orderType, int orderSeq, Item item) {
        processPickedItem(binInfo.Stockcode, binInfo.Bincode, binInfo.Batchcode, binInfo.Serialno, quantity, orderType, orderSeq, item);
    }

    /**
     * Puts everything the order picked of the stockcode back into the bins it came from, and
     * drops the order's entries for it.
     */
    public void resetItem(String stockcode, MultibinOrderTypeEnum orderType, int orderSeq, Item item) {
        for (PutawayStockLocBinInfo orderEntry : getBinsForStock(stockcode, orderType, orderSeq)) {
            PutawayStockLocBinInfo binEntry = findEntry(orderEntry.Stockcode, orderEntry.Bincode, orderEntry.Batchcode, orderEntry.Serialno,
                    MultibinOrderTypeEnum.WAREHOUSE, -1);
            if (binEntry != null) {
                binEntry.Quantity = binEntry.Quantity.add(orderEntry.Quantity);
            } else {
                PutawayStockLocBinInfo returned = new PutawayStockLocBinInfo(orderEntry);
                returned.OrderType = MultibinOrderTypeEnum.WAREHOUSE;
                returned.OrderSeqNo = -1;
                mMultibinList.add(returned);
            }
            mMultibinList.remove(orderEntry);
        }
    }

    /**
     * Takes damaged stock off what the order picked of the stockcode, latest entries first. It
     * does not go back to a bin.
     */
    public void removeDamagedStock(String stockcode, MultibinOrderTypeEnum orderType, int orderSeq, Item item, double quantity) {
        BigDecimal remaining = BigDecimal.valueOf(quantity);
        for (int i = mMultibinList.size() - 1; i >= 0 && remaining.signum() > 0; i--) {
            PutawayStockLocBinInfo entry = mMultibinList.get(i);
            if (entry.compareOrder(orderType, orderSeq) && entry.equalsStockcode(stockcode)) {
                BigDecimal taken = entry.Quantity.min(remaining);
                entry.Quantity = entry.Quantity.subtract(taken);
                remaining = remaining.subtract(taken);
                if (entry.isEmpty()) {
                    mMultibinList.remove(i);
                }
            }
        }
    }

    /**
     * For a stockcode taken off sales order orderBackEndId (a removed substitute line): its picks
     * go back to the bins, and its bin entries are dropped unless another order of the list still
     * has a line for it.
     */
    public void removeStockcode(String stockcode, ArrayList<Order> orders, int orderBackEndId) {
        resetItem(stockcode, MultibinOrderTypeEnum.SALES_ORDER, orderBackEndId, null);

        if (orders != null) {
            for (Order order : orders) {
                if (order.getBackEndId() == orderBackEndId) {
                    continue;
                }
                for (OrderItem orderItem : order.getItems()) {
                    if (stockcode.equals(orderItem.getStockCode())) {
                        return;
                    }
                }
            }
        }

        for (int i = mMultibinList.size() - 1; i >= 0; i--) {
            PutawayStockLocBinInfo entry = mMultibinList.get(i);
            if (entry.OrderType == MultibinOrderTypeEnum.WAREHOUSE && entry.equalsStockcode(stockcode)) {
                mMultibinList.remove(i);
            }
        }
    }

    // ---- Helpers ----

    private BigDecimal getQuantityInBin(String stockcode, String bincode, String batchcode) {
        BigDecimal quantity = BigDecimal.ZERO;
        for (PutawayStockLocBinInfo entry : mMultibinList) {
            if (entry.OrderType == MultibinOrderTypeEnum.WAREHOUSE && entry.equalsStockcodeBincode(stockcode, bincode)
                    && (batchcode == null || entry.equalsBathcode(batchcode))) {
                quantity = quantity.add(entry.Quantity);
            }
        }
        return quantity;
    }

    /**
     * The first entry of the order for the stockcode in the bin; a null batch or serial matches
     * any.
     */
    private PutawayStockLocBinInfo findEntry(String stockcode, String bincode, String batchcode, String serial,
                                             MultibinOrderTypeEnum orderType, int orderSeq) {
        for (PutawayStockLocBinInfo entry : mMultibinList) {
            if (entry.compareOrder(orderType, orderSeq) && matches(entry, stockcode, bincode, batchcode, serial)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * As findEntry for the bin entries, preferring one that still holds stock.
     */
    private PutawayStockLocBinInfo findStockedEntry(String stockcode, String bincode, String batchcode, String serial) {
        PutawayStockLocBinInfo found = null;
        for (PutawayStockLocBinInfo entry : mMultibinList) {
            if (entry.OrderType == MultibinOrderTypeEnum.WAREHOUSE && matches(entry, stockcode, bincode, batchcode, serial)) {
                if (!entry.isEmpty()) {
                    return entry;
                }
                if (found == null) {
                    found = entry;
                }
            }
        }
        return found;
    }

    private boolean matches(PutawayStockLocBinInfo entry, String stockcode, String bincode, String batchcode, String serial) {
        return entry.equalsStockcodeBincode(stockcode, bincode)
                && (batchcode == null || entry.equalsBathcode(batchcode))
                && (serial == null || entry.equalsSerial(serial));
    }

    private boolean inBin(PutawayStockLocBinInfo entry, String bincode) {
        return bincode == null || bincode.length() == 0 || entry.equalsBincode(bincode);
    }

    /**
     * Position of bin in bins: the same object, else the entry with its bin, batch and serial;
     * -1 when neither is held.
     */
    private int indexOfBin(ArrayList<PutawayStockLocBinInfo> bins, PutawayStockLocBinInfo bin) {
        int index = bins.indexOf(bin);
        if (index < 0) {
            for (int i = 0; i < bins.size(); i++) {
                PutawayStockLocBinInfo entry = bins.get(i);
                if (entry.equalsBincode(bin.Bincode) && Objects.equals(entry.Batchcode, bin.Batchcode) && Objects.equals(entry.Serialno, bin.Serialno)) {
                    return i;
                }
            }
        }
        return index;
    }
}
