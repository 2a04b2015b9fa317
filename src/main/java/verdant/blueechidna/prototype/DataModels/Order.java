/*
 * Holds one picking order on the handset: its header details, its lines, and the serial, batch,
 * bin and works-order data used while picking it. The main constructor splits the incoming lines
 * into kit headers and other lines, links kit components and substitutes to them, and seeds the
 * serial and batch pools. Serials are kept as a full list (SerialNumbers), a working pool
 * (AvailableSerialNumbers) and an unavailable list. Batches are kept as one entry per batch
 * (BatchNumbers), which initialiseAvailableBatchNumbers expands into unit entries flagged InUse
 * once picked on a line. Totals, weights and pick lists are worked out from the lines on each
 * call.
 */
package verdant.blueechidna.prototype.DataModels;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.apache.commons.lang3.StringEscapeUtils;

import verdant.blueechidna.prototype.ApplicationSettings;
import verdant.blueechidna.prototype.ConfigSettingsManager;
import verdant.blueechidna.prototype.MultiBinListManager;
import verdant.blueechidna.prototype.Utility.MultibinOrderTypeEnum;
import verdant.blueechidna.prototype.Utility.SortedArrayList;

/**
 * Stock-code lookups compare OrderItem.getItem().getBackEndId() or getStockItem() data against the
 * Stockcode or StockCode fields of serial, batch, works-order and default-bin entries, so they
 * match only on exact, case-sensitive text.
 */
public class Order implements Serializable {

    /**
     * Supplies the decimal format used by the getTotal methods that return strings; it is set by
     * the field initializer when an Order is constructed.
     */
    private transient ApplicationSettings as = ApplicationSettings.Instance();

    private int OrderId;
    private int BackEndId;
    private int PickingStatusId;
    private int PickerId;
    private int CheckerId;
    private int Trolleys;
    private int Cartons;
    private int Pallets;
    private int Skids;
    /**
     * getCourier, getCourierService, getConNote, getNote and getNetWeight turn a null value into
     * "", while getNotes returns Notes unchanged, null included.
     */
    private String Courier;
    private String CourierService;
    private String ConNote;
    private String Note;
    private String NetWeight;
    private String Notes;
    private int CustomerId;
    /**
     * Fields marked transient are left out of Java serialization, so a serialized Order carries
     * only the plain fields and the lists SerialNumbersSetOnHandset, AssetTagList and
     * ItemSerialNumberList.
     */
    private transient Customer Customer;
    private String DeliveryAddress;
    private String ShipViaAddress;
    private String DispatchInfo;
    private String FreightStockcode;
    private double FreightPrice;
    private int FreightMultiplier;
    private String FreightRule;
    public String SalesPerson;
    private int DestinationLocation;
    /**
     * Boxed so that null can mean no usable weight; updateWeightDueToPickChange sets it to the
     * summed pick weight or back to null.
     */
    private Double TotalWeight;
    private boolean BackOrder;
    private String SummaryCustomField;
    private String SummaryCustomField2;
    private String SummaryCustomField3;
    /**
     * Dereferenced without a null check by the main constructor when multibin rows are passed, by
     * addSubstituteExtraData, and by the bin-filtered serial and batch lookups.
     */
    private transient MultiBinListManager mMultiBinListManager;
    /**
     * Working pool of serials still offered for picking; serials are removed from it as they are
     * taken, and initialiseAvailableSerialNumbers refills it from SerialNumbers.
     */
    private transient SortedArrayList<StockSerialNumber> AvailableSerialNumbers;
    /**
     * Serials already used by item serial numbers; resetSerialNumbersForStockcodeInTracked clears
     * a stock code's entries from it.
     */
    private transient SortedArrayList<StockSerialNumber> UnavailableSerialNumbers;
    /**
     * Built by setSerialNumbersSetOnHandsetList from the two transient serial lists, and
     * serialized.
     */
    private SortedArrayList<StockSerialNumber> SerialNumbersSetOnHandset;
    public ArrayList<AssetTag> AssetTagList = new ArrayList<AssetTag>();
    /**
     * Lines with line type 1; they are kept out of OrderItems, so getItems, the totals and the
     * pick lists never include them.
     */
    private transient SortedArrayList<OrderItem> KitHeaderItems;
    private SortedArrayList<ItemSerialNumber> ItemSerialNumberList;
    /**
     * One entry per stock code and batch, whose Quantity is the batch total; it is the source that
     * initialiseAvailableBatchNumbers expands.
     */
    private transient SortedArrayList<StockBatchNumber> BatchNumbers;
    /**
     * Expanded batch pool: one entry per whole unit plus one for any fractional remainder, each
     * carrying the batch's full Quantity and an InUse flag.
     */
    private transient SortedArrayList<StockBatchNumber> AvailableBatchNumbers;
    private transient SortedArrayList<ShortPickedCode> SendbackCodes;
    /**
     * Matched to lines by ProdCode in GetWorksOrderNumber and scanned by status in
     * uncompletedWorksOrdersExist.
     */
    private transient ArrayList<WorkOrderSummary> WorksOrders;
    private transient ArrayList<LocationOrderInfo> LocationOrderInfoList;
    /**
     * Every line except kit headers; the pick, pack, total and weight methods all read this list.
     */
    private transient SortedArrayList<OrderItem> OrderItems;
    /**
     * Full list of serials received for the order; AvailableSerialNumbers is rebuilt from it and
     * per-stock-code resets restore from it.
     */
    public transient SortedArrayList<StockSerialNumber> SerialNumbers;
    /**
     * Searched by getDefaultPickBin, which returns the bin of the first entry whose Stockcode
     * matches.
     */
    private transient SortedArrayList<DefaultPickBin> DefaultPickBins;

    /**
     * Copy constructor: every field is taken from o, the Customer and the multibin manager through
     * their own copy constructors, so o's Customer and manager are read here without a null check.
     */
    public Order(Order o) {
        this.OrderId = o.OrderId;
        this.BackEndId = o.BackEndId;
        this.PickingStatusId = o.PickingStatusId;
        this.PickerId = o.PickerId;
        this.CheckerId = o.CheckerId;
        this.Trolleys = o.Trolleys;
        this.Cartons = o.Cartons;
        this.Pallets = o.Pallets;
        this.Skids = o.Skids;
        this.Courier = o.Courier;
        this.CourierService = o.CourierService;
        this.ConNote = o.ConNote;
        this.Note = o.Note;
        this.NetWeight = o.NetWeight;
        this.Notes = o.Notes;
        this.CustomerId = o.CustomerId;
        this.Customer = new Customer(o.Customer);
        this.DeliveryAddress = o.DeliveryAddress;
        this.ShipViaAddress = o.ShipViaAddress;
        this.DispatchInfo = o.DispatchInfo;
        this.FreightStockcode = o.FreightStockcode;
        this.FreightPrice = o.FreightPrice;
        this.FreightMultiplier = o.FreightMultiplier;
        this.FreightRule = o.FreightRule;
        this.SalesPerson = o.SalesPerson;
        this.DestinationLocation = o.DestinationLocation;
        this.TotalWeight = o.TotalWeight;
        this.BackOrder = o.BackOrder;
        this.SummaryCustomField = o.SummaryCustomField;
        this.SummaryCustomField2 = o.SummaryCustomField2;
        this.SummaryCustomField3 = o.SummaryCustomField3;
        this.mMultiBinListManager = new MultiBinListManager(o.mMultiBinListManager);

        // Each list field gets a fresh list, filled from o's list only when that is non-null, so a
        // null list on o becomes an empty list here rather than a shared reference.
        this.AvailableSerialNumbers = new SortedArrayList<>();
        if (o.AvailableSerialNumbers != null) {
            this.AvailableSerialNumbers.addAll(o.AvailableSerialNumbers);
        }

        this.UnavailableSerialNumbers = new SortedArrayList<>();
        if (o.UnavailableSerialNumbers != null) {
            this.UnavailableSerialNumbers.addAll(o.UnavailableSerialNumbers);
        }

        this.SerialNumbersSetOnHandset = new SortedArrayList<>();
        if (o.SerialNumbersSetOnHandset != null) {
            this.SerialNumbersSetOnHandset.addAll(o.SerialNumbersSetOnHandset);
        }

        this.AssetTagList = new ArrayList<>();
        if (o.AssetTagList != null) {
            this.AssetTagList.addAll(o.AssetTagList);
        }

        this.KitHeaderItems = new SortedArrayList<>();
        if (o.KitHeaderItems != null) {
            KitHeaderItems.addAll(o.KitHeaderItems);
        }

        this.ItemSerialNumberList = new SortedArrayList<>();
        if (o.ItemSerialNumberList != null) {
            ItemSerialNumberList.addAll(o.ItemSerialNumberList);
        }

        this.BatchNumbers = new SortedArrayList<>();
        if (o.BatchNumbers != null) {
            BatchNumbers.addAll(o.BatchNumbers);
        }

        this.AvailableBatchNumbers = new SortedArrayList<>();
        if (o.AvailableBatchNumbers != null) {
            AvailableBatchNumbers.addAll(o.AvailableBatchNumbers);
        }

        this.SendbackCodes = new SortedArrayList<>();
        if (o.SendbackCodes != null) {
            SendbackCodes.addAll(o.SendbackCodes);
        }

        // Here WorksOrders and LocationOrderInfoList are given SortedArrayList instances, whereas
        // the main constructor gives them plain ArrayList instances.
        this.WorksOrders = new SortedArrayList<>();
        if (o.WorksOrders != null) {
            WorksOrders.addAll(o.WorksOrders);
        }

        this.LocationOrderInfoList = new SortedArrayList<>();
        if (o.LocationOrderInfoList != null) {
            LocationOrderInfoList.addAll(o.LocationOrderInfoList);
        }

        this.OrderItems = new SortedArrayList<>();
        if (o.OrderItems != null) {
            OrderItems.addAll(o.OrderItems);
        }

        this.SerialNumbers = new SortedArrayList<>();
        if (o.SerialNumbers != null) {
            SerialNumbers.addAll(o.SerialNumbers);
        }

        this.DefaultPickBins = new SortedArrayList<>();
        if (o.DefaultPickBins != null) {
            DefaultPickBins.addAll(o.DefaultPickBins);
        }
    }

    /**
     * Takes the header fields from o but every list, the customer, the addresses and the multibin
     * manager from the parameters; any null list parameter simply leaves the matching list empty.
     */
    public Order(Order o, Customer customer, SortedArrayList<OrderItem> orderItems, SortedArrayList<StockSerialNumber> serialNumberList,
                 SortedArrayList<ItemSerialNumber> itemSerialNumbers, SortedArrayList<StockBatchNumber> batches, SortedArrayList<PutawayStockLocBinInfo> multibinOrders,
                 SortedArrayList<ShortPickedCode> sendbackCodes, ArrayList<WorkOrderSummary> workOrders, ArrayList<LocationOrderInfo> locationOrderInfoList,
                 String deliveryAddress, String shipViaAddress, String dispatchInfo, MultiBinListManager multiBinListManager, SortedArrayList<DefaultPickBin> defaultPickBins) {
        this.OrderId = o.OrderId;
        this.BackEndId = o.BackEndId;
        this.PickingStatusId = o.PickingStatusId;
        this.PickerId = o.PickerId;
        this.CheckerId = o.CheckerId;
        this.Trolleys = o.Trolleys;
        this.Cartons = o.Cartons;
        this.Pallets = o.Pallets;
        this.Skids = o.Skids;
        this.Courier = o.Courier;
        this.CourierService = o.CourierService;
        this.FreightStockcode = o.FreightStockcode;
        this.FreightPrice = o.FreightPrice;
        this.FreightRule = o.FreightRule;
        this.FreightMultiplier = o.FreightMultiplier;
        this.ConNote = o.ConNote;
        this.Note = o.Note;
        this.NetWeight = o.NetWeight;
        this.Notes = o.Notes;
        this.CustomerId = o.CustomerId;
        this.SalesPerson = o.SalesPerson;
        this.DestinationLocation = o.DestinationLocation;
        this.TotalWeight = o.TotalWeight;
        this.BackOrder = o.BackOrder;
        this.SummaryCustomField = o.SummaryCustomField;
        this.SummaryCustomField2 = o.SummaryCustomField2;
        this.SummaryCustomField3 = o.SummaryCustomField3;
        this.mMultiBinListManager = multiBinListManager;
        this.Customer = customer;
        // unescapeJava turns Java escape sequences in the incoming text into real characters, so
        // an address sent as 1 Main St\nTown is stored with a real line break.
        this.DeliveryAddress = StringEscapeUtils.unescapeJava(deliveryAddress);
        this.ShipViaAddress = StringEscapeUtils.unescapeJava(shipViaAddress);
        this.DispatchInfo = dispatchInfo;

        // All lists are created empty before anything is added, so the later steps and the helper
        // calls they make never meet a null list.
        this.OrderItems = new SortedArrayList<>();
        this.SerialNumbers = new SortedArrayList<>();
        this.AvailableSerialNumbers = new SortedArrayList<>();
        this.UnavailableSerialNumbers = new SortedArrayList<>();
        this.KitHeaderItems = new SortedArrayList<>();
        this.ItemSerialNumberList = new SortedArrayList<>();
        this.BatchNumbers = new SortedArrayList<>();
        this.AvailableBatchNumbers = new SortedArrayList<>();
        this.SerialNumbersSetOnHandset = new SortedArrayList<>();
        this.SendbackCodes = new SortedArrayList<>();
        this.WorksOrders = new ArrayList<>();
        this.LocationOrderInfoList = new ArrayList<>();
        this.DefaultPickBins = new SortedArrayList<>();

        //sort orderitems into two sets - orderitems list, kit header list (line type 1)
        if (orderItems != null) {
            for (OrderItem item : orderItems) {
                // Every incoming line, header or not, is stamped with the order's BackEndId before
                // it is sorted into a list.
                item.setExoOrderNumber(o.BackEndId);
                if (item.getLineType() == 1) {
                    KitHeaderItems.add(item);
                } else {
                    OrderItems.add(item);
                }
            }

            //set kit code from the corresponding kit header for kit component lines (line type 2)
            for (OrderItem item : OrderItems) {
                if (item.getLineType() == 2) {
                    for (OrderItem kitHeader : KitHeaderItems) {
                        if (kitHeader.getKitSeqNo() == item.getKitSeqNo()) {
                            item.setKitCode(kitHeader.getKitCode());
                            break;
                        }
                    }
                }
            }
        }

        if (serialNumberList != null) {
            for (StockSerialNumber serial : serialNumberList) {
                SerialNumbers.add(serial);
            }

            // Rebuilding the pool straight after the copy makes AvailableSerialNumbers start as
            // the full serial list before item serials are taken out below.
            initialiseAvailableSerialNumbers();
        }

        if (defaultPickBins != null) {
            DefaultPickBins.addAll(defaultPickBins);
        }

        // With multibin enabled the batch list is built from the multibin rows and the batches
        // parameter is ignored; without it the batches parameter is used as given.
        if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
            if (multibinOrders != null) {
                for (PutawayStockLocBinInfo i : multibinOrders) {
                    // Only rows with a non-empty Batchcode become batches; a row with quantity 4.5
                    // yields one StockBatchNumber of Quantity 4.5, not yet in use.
                    if (i.Batchcode != null && i.Batchcode.length() != 0) {
                        StockBatchNumber s = new StockBatchNumber();
                        s.Stockcode = i.Stockcode;
                        s.BatchNumber = i.Batchcode;
                        s.Location = i.Location;
                        s.Quantity = i.Quantity.doubleValue();
                        s.ExpiryDate = i.Expiry;
                        s.InUse = false;
                        this.BatchNumbers.add(s);
                    }
                }

                // Called after OrderItems has been filled, so batches already picked on the lines
                // are marked InUse in the expanded pool.
                initialiseAvailableBatchNumbers();
            }
        } else {
            if (batches != null) {
                for (StockBatchNumber batch : batches) {
                    this.BatchNumbers.add(batch);
                }

                initialiseAvailableBatchNumbers();
            }
        }

        if (sendbackCodes != null) {
            this.SendbackCodes.addAll(sendbackCodes);
        }

        // The multibin rows are stored in both multibin modes; an empty manager list is
        // initialised from them, otherwise the rows are appended.
        if (multibinOrders != null) {
            if(this.mMultiBinListManager.isMultiBinListEmpty())
            {
                this.mMultiBinListManager.initialiseList(multibinOrders);
            }
            else
            {
                this.mMultiBinListManager.addToList(multibinOrders);
            }
        }

        if (workOrders != null) {
            this.WorksOrders.addAll(workOrders);
        }

        if (locationOrderInfoList != null) {
            this.LocationOrderInfoList.addAll(locationOrderInfoList);
        }

        // Only lines whose stock item is serial tracked both in and out take part; each match is
        // recorded once per matching line.
        if (itemSerialNumbers != null) {
            for (ItemSerialNumber itemSerial : itemSerialNumbers) {
                for (OrderItem item : OrderItems) {
                    if (item.getItem().getBackEndId().equals(itemSerial.StockCode)) {
                        if (item.getItem().isSerialTrackOut() && item.getItem().isSerialTrackIn()) {
                            ItemSerialNumberList.add(itemSerial);
                            // The move has to come before the removal, because
                            // moveAvailableSerialNumberToUnavailable finds the serial by searching
                            // the available pool.
                            moveAvailableSerialNumberToUnavailable(itemSerial.StockCode, itemSerial.SerialNumber);
                            removeAvailableSerialNumber(itemSerial.StockCode, itemSerial.SerialNumber);
                        }
                    }
                }
            }
        }

        // Each line whose substitute id is not -1 is linked to the first line in OrderItems
        // carrying that OrderItemId; with multibin disabled no links are made.
        if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
            //set substitute items

            for (OrderItem item : OrderItems) {
                if (item.getSubstituteOrderItemId() != -1) {
                    for (OrderItem orderItem : OrderItems) {
                        if (orderItem.getOrderItemId() == item.getSubstituteOrderItemId()) {
                            item.setSubstituteOrderItem(orderItem);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Searches only OrderItems, so a kit header's id returns null, as does an id matching no line.
     */
    public OrderItem getOrderItemFromId(int orderItemId) {
        for (OrderItem orderItem : OrderItems) {
            if (orderItem.getOrderItemId() == orderItemId) {
                return orderItem;
            }
        }

        return null;
    }

    public MultiBinListManager getMultiBinListManager() {
        return mMultiBinListManager;
    }

    public String getDeliveryAddress() {
        return DeliveryAddress;
    }

    public String getShipViaAddress() {
        return ShipViaAddress;
    }

    public String getDispatchInfo() {
        return DispatchInfo;
    }

    public void setDispatchInfo(String dispatchInfo) {
        DispatchInfo = dispatchInfo;
    }

    /**
     * Appends data for a substitute. Its serials join the available list, whose earlier removals
     * stay; the batch list is re-derived, its InUse marks rebuilt from the order lines.
     */
    public void addSubstituteExtraData(ArrayList<StockSerialNumber> serialcodes, ArrayList<StockBatchNumber> batchcodes,
                                       ArrayList<PutawayStockLocBinInfo> multibinOrders) {
        if (serialcodes != null) {
            for (StockSerialNumber serial : serialcodes) {
                SerialNumbers.add(serial);
                // The serial goes into both lists, so a later initialiseAvailableSerialNumbers
                // keeps it in the pool.
                AvailableSerialNumbers.add(serial);
            }
        }

        if (batchcodes != null) {
            for (StockBatchNumber batch : batchcodes) {
                BatchNumbers.add(batch);
            }

            // The pool rebuild re-expands every batch, old and new, and re-marks InUse from the
            // batches picked on the lines.
            initialiseAvailableBatchNumbers();
        }

        if (multibinOrders != null) {
            mMultiBinListManager.addToList(multibinOrders); //final step add to binlist
        }
    }

    /**
     * Collects the available serials flagged IsSetOnHandset plus every unavailable serial into the
     * serialized list; it reads the transient lists, so it has to run before serialization to
     * carry their current state.
     */
    public void setSerialNumbersSetOnHandsetList() {
        SerialNumbersSetOnHandset.clear();

        for (StockSerialNumber serial : AvailableSerialNumbers) {
            if (serial.IsSetOnHandset) {
                SerialNumbersSetOnHandset.add(serial);
            }
        }

        for (StockSerialNumber serial : UnavailableSerialNumbers) {
            SerialNumbersSetOnHandset.add(serial);
        }
    }

    public SortedArrayList<ItemSerialNumber> getItemSerialNumberList() {
        return ItemSerialNumberList;
    }

    /**
     * Drops every earlier removal from the pool and every serial that was only ever added through
     * addAvailableSerialNumber, since those are not in SerialNumbers.
     */
    public void initialiseAvailableSerialNumbers() {
        AvailableSerialNumbers.clear();

        for (StockSerialNumber serial : SerialNumbers) {
            AvailableSerialNumbers.add(serial);
        }
    }

    /**
     * Only the lines are reset; InUse marks already set in AvailableBatchNumbers stay until
     * initialiseAvailableBatchNumbers is run again.
     */
    public void resetOrderLineBatchNumbers() {
        if (OrderItems != null) {
            for (OrderItem item : OrderItems) {
                item.resetBatchNumbers();
            }
        }
    }

    /**
     * Rebuilds the unit pool from BatchNumbers, then marks entries InUse for every batch quantity
     * already picked on the lines, so the pool reflects what is still free.
     */
    public void initialiseAvailableBatchNumbers() {
        AvailableBatchNumbers.clear();

        //expand batch list quantity diff 1 to have 1 batch entry for each qty diff 1
        for (int i = 0; i < BatchNumbers.size(); i++) {
            StockBatchNumber batch = BatchNumbers.get(i);
            for (int b = 1; b <= batch.Quantity.intValue(); b++) {
                StockBatchNumber addbatch = new StockBatchNumber();
                // The batch number is trimmed so the trimmed comparisons in
                // removeAvailableBatchNumbers and getAvailableBatchNumberCount match; a null
                // BatchNumber throws here.
                addbatch.BatchNumber = batch.BatchNumber.trim();
                addbatch.ExpiryDate = batch.ExpiryDate;
                addbatch.Location = batch.Location;
                addbatch.Quantity = batch.Quantity;
                addbatch.Stockcode = batch.Stockcode;
                addbatch.InUse = false;
                AvailableBatchNumbers.add(addbatch);
            }

            if (batch.Quantity - batch.Quantity.intValue() > 0) { //check fractional qty
                StockBatchNumber addbatch = new StockBatchNumber();
                addbatch.BatchNumber = batch.BatchNumber.trim();
                addbatch.ExpiryDate = batch.ExpiryDate;
                addbatch.Location = batch.Location;
                addbatch.Quantity = batch.Quantity;
                addbatch.Stockcode = batch.Stockcode;
                addbatch.InUse = false;
                AvailableBatchNumbers.add(addbatch);
            }
        }

        //tag batches already picked under order lines as InUse
        if (OrderItems != null) {
            for (OrderItem item : OrderItems) {
                SortedArrayList<ItemBatchNumber> batches = item.getBatchNumbers();

                if (batches != null) {
                    for (ItemBatchNumber batch : batches) {
                        removeAvailableBatchNumbers(batch.StockCode, batch.BatchNumber, batch.Quantity);
                    }
                }
            }
        }
    }

    /**
     * Adds orderedqty.intValue() fresh unit entries for the first BatchNumbers entry matching
     * stock and batch code; an ordered quantity of 2.7 adds 2 entries and no fractional one, and
     * nothing is added when no batch matches.
     */
    public void resetBlendedBatch(String stockcode, String batchcode, Double orderedqty) {
        StockBatchNumber blendedbatch = null;

        for (StockBatchNumber batch : BatchNumbers) {
            if (batch.Stockcode.equals(stockcode)) {
                if (batch.BatchNumber.equals(batchcode)) {
                    blendedbatch = batch;
                    break;
                }
            }
        }

        if (blendedbatch != null) {
            for (int i = 1; i <= orderedqty.intValue(); i++) {
                StockBatchNumber addbatch = new StockBatchNumber();
                addbatch.BatchNumber = blendedbatch.BatchNumber.trim();
                addbatch.ExpiryDate = blendedbatch.ExpiryDate;
                addbatch.Location = blendedbatch.Location;
                addbatch.Quantity = blendedbatch.Quantity;
                addbatch.Stockcode = blendedbatch.Stockcode;
                addbatch.InUse = false;
                AvailableBatchNumbers.add(addbatch);
            }
        }
    }

    /**
     * Splits the first batch matching stock and batch code in two: the original keeps toPick and a
     * clone under generatedbatchcode gets cuttingqty, so a 10-unit batch split with 7 and 3
     * becomes 7 on the old code and 3 on the new one.
     */
    public void splitBatchcodeForRolls(String stockcode, String batchcode, double toPick, String generatedbatchcode, double cuttingqty) {
        for (StockBatchNumber batch : BatchNumbers) {
            if (batch.Stockcode.equals(stockcode) && batch.BatchNumber.equals(batchcode)) {
                StockBatchNumber newbatch = batch.getClone();
                batch.Quantity = toPick; //update batch available qty
                newbatch.BatchNumber = generatedbatchcode; //add new generated batch
                newbatch.Quantity = cuttingqty;
                BatchNumbers.add(newbatch);

                // The same split is applied to the first picked batch with that stock and batch
                // code on any line, and the labelled break stops the search there so only one line
                // gains the new batch.
                itemLoop:
                for (OrderItem item : OrderItems) {
                    SortedArrayList<ItemBatchNumber> pickedbatches = item.getBatchNumbers();

                    if (pickedbatches != null) {
                        for (ItemBatchNumber pickedbatch : pickedbatches) {
                            if (pickedbatch.StockCode.equals(stockcode)) {
                                if (pickedbatch.BatchNumber.equals(batchcode)) {
                                    ItemBatchNumber additembatch = pickedbatch.getClone();
                                    pickedbatch.Quantity = toPick; //update picked batch available qty
                                    additembatch.BatchNumber = generatedbatchcode; //add new generated batch
                                    additembatch.Quantity = cuttingqty;
                                    item.addPickedBatch(additembatch);
                                    break itemLoop;
                                }
                            }
                        }
                    }
                }

                // The pool is rebuilt so the changed quantity, the new batch and the line's added
                // picked batch all show in AvailableBatchNumbers, and the method returns at once
                // so iteration never resumes over the list it has just grown.
                initialiseAvailableBatchNumbers();
                return;
            }
        }
    }

    /**
     * Returns every original serial of the stock code to the pool when it is not already there (by
     * StockSerialNumber equality), then clears that stock code from the unavailable list.
     */
    public void resetSerialNumbersForStockcodeInTracked(String stockcode) {
        //reset to initial available serialcodes
        for (StockSerialNumber serial : SerialNumbers) {
            if (serial.Stockcode.equals(stockcode)) {
                if (!AvailableSerialNumbers.contains(serial)) {
                    AvailableSerialNumbers.add(serial);
                }
            }
        }

        //remove serialcodes from unavailable list
        ArrayList<StockSerialNumber> removals = new ArrayList<>();

        // Matches are gathered first and removed afterwards, because removing from a list while
        // iterating it with for-each is not allowed.
        for (StockSerialNumber serial : UnavailableSerialNumbers) {
            if (serial.Stockcode.equals(stockcode)) {
                removals.add(serial);
            }
        }

        UnavailableSerialNumbers.removeAll(removals);
    }

    /**
     * Empties the pool of every serial for the stock code, leaving SerialNumbers and the
     * unavailable list untouched.
     */
    public void resetSerialNumbersForStockcodeOutTracked(String stockcode) {
        SortedArrayList<StockSerialNumber> removals = new SortedArrayList<>();

        for (StockSerialNumber s : AvailableSerialNumbers) {
            if (s.Stockcode.equals(stockcode)) {
                removals.add(s);
            }
        }

        AvailableSerialNumbers.removeAll(removals);
        removals.clear();
    }

    public SortedArrayList<String> getAvailableStockSerialNumbers(String stockcode) {
        SortedArrayList<String> sortedStockSerialNumbers = new SortedArrayList<>();

        for (StockSerialNumber s : AvailableSerialNumbers) {
            if (s.Stockcode.equals(stockcode)) {
                sortedStockSerialNumbers.add(s.SerialNumber);
            }
        }

        // The result is re-sorted case-insensitively, so ab12 and AB13 end up next to each other
        // whatever order the pool held them in.
        Collections.sort(sortedStockSerialNumbers, String.CASE_INSENSITIVE_ORDER);
        return sortedStockSerialNumbers;
    }

    /**
     * Keeps only the serials that the multibin manager reports as stocked in the given bin, one
     * manager query per serial of the stock code.
     */
    public SortedArrayList<String> getAvailableStockSerialNumbers(String stockcode, String bincode) {
        SortedArrayList<String> sortedStockSerialNumbers = new SortedArrayList<>();

        for (StockSerialNumber s : AvailableSerialNumbers) {
            if (s.Stockcode.equals(stockcode)) {
                boolean isSerialListedForStockcodeInBin = mMultiBinListManager.isSerialTrackedItemInBin(stockcode, bincode, s.SerialNumber);

                if (isSerialListedForStockcodeInBin) {
                    sortedStockSerialNumbers.add(s.SerialNumber);
                }
            }
        }

        Collections.sort(sortedStockSerialNumbers, String.CASE_INSENSITIVE_ORDER);
        return sortedStockSerialNumbers;
    }

    /**
     * Same as the stock-code lookup but restricted to serials flagged IsSetOnHandset.
     */
    public SortedArrayList<String> getAvailableStockSerialNumbersOnHandset(String stockcode) {
        SortedArrayList<String> sortedStockSerialNumbers = new SortedArrayList<>();

        for (StockSerialNumber s : AvailableSerialNumbers) {
            if (s.Stockcode.equals(stockcode)) {
                if (s.IsSetOnHandset) {
                    sortedStockSerialNumbers.add(s.SerialNumber);
                }
            }
        }

        Collections.sort(sortedStockSerialNumbers, String.CASE_INSENSITIVE_ORDER);
        return sortedStockSerialNumbers;
    }

    /**
     * Returns one entry per free batch with its free quantity summed; the returned objects are
     * entries of AvailableBatchNumbers themselves, so their Quantity in the pool is overwritten by
     * this call.
     */
    public SortedArrayList<StockBatchNumber> getAvailableStockBatchNumbers(String stockcode, String bincode) {
        //get a de-duplicated single set with aggregated batch available qty
        SortedArrayList<StockBatchNumber> sortedStockBatchNumbers = new SortedArrayList<>();
        SortedArrayList<StockBatchNumber> batchwithfrac = new SortedArrayList<>();
        Boolean isbatchListedForStockcodeInBin = false;

        for (StockBatchNumber b : AvailableBatchNumbers) {
            if (b.Stockcode == null) {
                continue;
            }

            if (b.Stockcode.equals(stockcode)) {
                if (!b.InUse) {
                    String batchcode = null;

                    // Entries already represented in the result (by StockBatchNumber equality)
                    // only add 1 to the running quantity; the bin check below runs only for an
                    // entry not yet represented.
                    if (sortedStockBatchNumbers.contains(b)) {
                        int foundbatchindex = sortedStockBatchNumbers.lastIndexOf(b);
                        StockBatchNumber stock = sortedStockBatchNumbers.get(foundbatchindex);

                        Double qty = stock.Quantity;
                        qty += 1;
                        stock.Quantity = qty;
                    } else {
                        //check batch listed in bincode
                        if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
                            isbatchListedForStockcodeInBin = false;

                            if (b.BatchNumber != null) {
                                batchcode = b.BatchNumber.trim();
                            }

                            isbatchListedForStockcodeInBin = mMultiBinListManager.isBatchTrackedItemInBin(b.Stockcode, bincode, batchcode);
                        } else {
                            isbatchListedForStockcodeInBin = true;
                        }

                        // A clone keeps the batch's full quantity for the fractional step, then
                        // the pool entry itself is reset to 1 and becomes the running total.
                        if (isbatchListedForStockcodeInBin) {
                            batchwithfrac.add(b.getClone()); //for fractional usage

                            b.Quantity = 1.0;
                            sortedStockBatchNumbers.add(b);
                        }
                    }
                }
            }
        }

        //check fractional qty diff and deduct 1 qty for getting back total available batch qty
        for (StockBatchNumber fracbatch : batchwithfrac) {
            double fracqty = fracbatch.Quantity - fracbatch.Quantity.intValue();

            if (fracqty > 0) {
                int targetbatchindex = sortedStockBatchNumbers.lastIndexOf(fracbatch);
                StockBatchNumber targetbatch = sortedStockBatchNumbers.get(targetbatchindex);

                Double updatedtargetqty = targetbatch.Quantity;
                updatedtargetqty -= 1;

                updatedtargetqty += fracqty; //add back after deduct 1 qty from total available qty
                targetbatch.Quantity = updatedtargetqty;
            }
        }

        // With multibin enabled, a WAREHOUSE row for the same stock, bin and batch replaces the
        // summed quantity, and the last such row found wins.
        if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
            for (StockBatchNumber batch : sortedStockBatchNumbers) {
                for (PutawayStockLocBinInfo bininfo : mMultiBinListManager.getMultibinList()) {
                    if (bininfo.equalsStockcodeBincodeBatchcode(stockcode, bincode, batch.BatchNumber)) {
                        if (bininfo.OrderType == MultibinOrderTypeEnum.WAREHOUSE) {
                            batch.Quantity = bininfo.Quantity.doubleValue();
                        }
                    }
                }
            }
        }

        return sortedStockBatchNumbers;
    }

    /**
     * Counts free entries and uses the fraction of the first one seen; a 3.5 batch with one entry
     * in use has three free entries, giving 3 - 1 + 0.5 = 2.5.
     */
    public double getAvailableBatchNumberCount(String stockcode, String batchcode) {
        double count = 0;
        double addtocount = 0;

        for (StockBatchNumber b : AvailableBatchNumbers) {
            if (b.Stockcode.equals(stockcode)) {
                if (b.BatchNumber.trim().equals(batchcode.trim())) {
                    if (!b.InUse) {
                        if (addtocount == 0) {
                            addtocount = b.Quantity - b.Quantity.intValue();
                        }

                        count += 1;
                    }
                }
            }
        }

        if (addtocount > 0) {
            count -= 1;
            count += addtocount;
        }

        return count;
    }

    /**
     * Marks free entries InUse one per unit until the quantity runs out: 2.5 marks three entries
     * (2.5, 1.5, 0.5 before each step), and 0 still marks one because the check follows the
     * decrement.
     */
    public void removeAvailableBatchNumbers(String stockcode, String batchcode, double qty) {
        for (StockBatchNumber b : AvailableBatchNumbers) {
            if (b.Stockcode.equals(stockcode)) {
                if (b.BatchNumber.trim().equals(batchcode.trim())) {
                    if (!b.InUse) {
                        b.InUse = true;
                        qty -= 1;

                        if (qty <= 0) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds through insertSorted, unlike the constructors, which fill OrderItems with add.
     */
    public void addOrderItem(OrderItem orderItem) {
        OrderItems.insertSorted(orderItem);
    }

    /**
     * Returns true for an order with no lines, since no NOT_ACTIONED line is found.
     */
    public boolean getAllActioned() {
        for (OrderItem item : this.OrderItems) {
            if (item.getStatus() == OrderItem.PickingStatus.NOT_ACTIONED) {
                return false;
            }
        }

        return true;
    }

    public int getBackEndId() {
        return BackEndId;
    }

    public int getCartons() {
        return Cartons;
    }

    public int getCheckerId() {
        return CheckerId;
    }

    public Customer getCustomer() {
        return Customer;
    }

    public int getCustomerId() {
        return CustomerId;
    }

    public SortedArrayList<OrderItem> getItems() {
        return OrderItems;
    }

    public String getNotes() {
        return Notes;
    }

    public int getOrderId() {
        return OrderId;
    }

    /**
     * Collects lines marked PICKED_OUT_OF_STOCK or PICKED_AND_OUT_OF_STOCK into a new list.
     */
    public SortedArrayList<OrderItem> getOutOfStockItems() {
        SortedArrayList<OrderItem> itemList = new SortedArrayList<>();

        for (OrderItem item : this.OrderItems) {
            if (item.getStatus() == OrderItem.PickingStatus.PICKED_OUT_OF_STOCK
                    || item.getStatus() == OrderItem.PickingStatus.PICKED_AND_OUT_OF_STOCK) {
                itemList.add(item);
            }
        }

        return itemList;
    }

    public int getPallets() {
        return Pallets;
    }

    /**
     * A line counts as picked when isAnythingPicked reports any quantity picked, whatever its
     * status.
     */
    public SortedArrayList<OrderItem> getPickedItems() {
        SortedArrayList<OrderItem> itemList = new SortedArrayList<>();

        for (OrderItem item : this.OrderItems) {
            if (item.isAnythingPicked()) {
                itemList.add(item);
            }
        }

        return itemList;
    }

    public int getPickerId() {
        return PickerId;
    }

    public int getPickingStatusId() {
        return PickingStatusId;
    }

    public int getSkids() {
        return Skids;
    }

    /**
     * Maps by position, not by getCode: id 1 gives PICKING and 4 gives CHECKED, and an id outside
     * 1 to 4 throws ArrayIndexOutOfBoundsException.
     */
    public Order.PickingStatusEnum getStatus() {
        Order.PickingStatusEnum[] statuses = Order.PickingStatusEnum.values();
        return statuses[PickingStatusId - 1];
    }

    /**
     * Groups kit components and kit headers into Kit objects by kit code, creating a new Kit for
     * the first line of each code.
     */
    public ArrayList<Kit> getKitItems() {
        ArrayList<Kit> kitList = new ArrayList<>();

        for (OrderItem kitItem : this.OrderItems) {
            if (kitItem.isKitComponent() || kitItem.isKitHeader()) {
                Boolean foundKit = false;

                for (int i = 0; i < kitList.size(); i++) {
                    Kit k = kitList.get(i);

                    // A kit is matched through the kit code of the first entry in its
                    // getKitItems(), so a kit whose getKitItems() is empty is never matched and a
                    // later line of that code starts another Kit.
                    if (k.getKitItems().size() > 0 && k.getKitItems().get(0).getKitCode().equals(kitItem.getKitCode())) {
                        if (kitItem.isKitComponent()) {
                            k.addKitItem(kitItem);
                        } else if (kitItem.isKitHeader()) {
                            k.setKitHeader(kitItem);
                        }

                        foundKit = true;
                        break;
                    }
                }

                if (!foundKit) {
                    Kit k = new Kit();

                    if (kitItem.isKitComponent()) {
                        k.addKitItem(kitItem);
                    } else if (kitItem.isKitHeader()) {
                        k.setKitHeader(kitItem);
                    }

                    kitList.add(k);
                }
            }
        }

        return kitList;
    }

    /**
     * Wraps lines that are neither kit component nor kit header in a Spare of their own.
     */
    public ArrayList<Spare> getSpareItems() {
        ArrayList<Spare> spare = new SortedArrayList<>();

        for (OrderItem item : this.OrderItems) {
            if (!item.isKitComponent() && !item.isKitHeader()) {
                if (!spare.contains(item)) {
                    Spare s = new Spare();
                    s.addSpareItem(item);
                    spare.add(s);
                }
            }
        }

        return spare;
    }

    public SortedArrayList<OrderItem> getSubstitutedItems() {
        SortedArrayList<OrderItem> substitutedList = new SortedArrayList<>();

        for (OrderItem item : this.OrderItems) {
            if (item.getStatus() == OrderItem.PickingStatus.PICKED_SUBSTITUTED) {
                substitutedList.add(item);
            }
        }

        return substitutedList;
    }

    /**
     * Lists lines still to pick: those NOT_ACTIONED, plus batch-tracked lines already
     * PICKED_NORMAL when auto-generating a batch code per roll is enabled, so a roll can be cut
     * again.
     */
    public SortedArrayList<OrderItem> getToPickItems() {
        SortedArrayList<OrderItem> toPick = new SortedArrayList<>();

        for (OrderItem item : this.OrderItems) {
            if (item.getStatus() == OrderItem.PickingStatus.NOT_ACTIONED) {
                toPick.add(item);
            } else if (item.isBatchTracked()) {
                if (item.getStatus() == OrderItem.PickingStatus.PICKED_NORMAL && ConfigSettingsManager.getInstance().getReceiptingAutoGenerateBatchcodePerRollEnabled()) {
                    toPick.add(item);
                }
            }
        }

        //add default pick bins for all line items
        for (OrderItem item : toPick) {
            String pickBincode = getDefaultPickBin(item.Item.getBackEndId());
            item.DefaultPickBin = pickBincode;
        }

        // The bin-code sort runs only with multibin enabled; if the comparator throws, the
        // exception is logged and the list is returned in its unsorted order.
        if (ConfigSettingsManager.getInstance().getEnableMultibin()) {
            try {
                Collections.sort(toPick, new OrderItem.BinCodeComparator(this));
            } catch (Exception e) {
                Log.d("Order", "Exception: " + e.getMessage());
            }
        }

        return toPick;
    }

    /**
     * Returns a new list on each call, so callers adding or removing entries do not change
     * SendbackCodes.
     */
    public SortedArrayList<ShortPickedCode> getSentbackCodeItems() {
        SortedArrayList<ShortPickedCode> sendbackItemCodes = new SortedArrayList<>();

        for (ShortPickedCode item : this.SendbackCodes) {
            sendbackItemCodes.add(item);
        }

        return sendbackItemCodes;
    }

    /**
     * Sums ordered quantities over OrderItems only, so kit headers do not count; an order with no
     * lines formats 0.
     */
    public String getTotalOrdered() {
        double total = 0;

        for (int i = 0; i < this.OrderItems.size(); i++) {
            total += this.OrderItems.get(i).getOrderedQty();
        }

        return as.getDecimalFormat().format(total);
    }

    public String getTotalOutOfStocked() {
        double total = 0;

        for (int i = 0; i < this.OrderItems.size(); i++) {
            total += this.OrderItems.get(i).getOutOfStockQty();
        }

        return as.getDecimalFormat().format(total);
    }

    public String getTotalNotDelivered() {
        double total = 0;

        for (int i = 0; i < this.OrderItems.size(); i++) {
            total += this.OrderItems.get(i).getNotDeliveredQty();
        }

        return as.getDecimalFormat().format(total);
    }

    /**
     * A line with a substitute item contributes its substituted quantity instead of its picked
     * quantity; e.g. picked 2 on a normal line and substituted 3 on another gives 5.
     */
    public String getTotalPicked() {
        double total = 0;

        for (int i = 0; i < this.OrderItems.size(); i++) {
            OrderItem item = this.OrderItems.get(i);

            if (item.getSubstituteItem() == null) {
                total += item.getPickedQty();
            } else {
                total += item.getSubstituteQty();
            }
        }

        return as.getDecimalFormat().format(total);
    }

    public String getTotalSubstituted() {
        double total = 0;

        for (int i = 0; i < this.OrderItems.size(); i++) {
            total += this.OrderItems.get(i).getSubstituteQty();
        }

        return as.getDecimalFormat().format(total);
    }

    public int getTrolleys() {
        return Trolleys;
    }

    public void setBackEndId(int backEndId) {
        BackEndId = backEndId;
    }

    public void setCartons(int cartons) {
        Cartons = cartons;
    }

    public void setCheckerId(int checkerId) {
        CheckerId = checkerId;
    }

    public void setCustomer(Customer customer) {
        Customer = customer;
    }

    public void setCustomerId(int customerId) {
        CustomerId = customerId;
    }

    public void setNotes(String notes) {
        Notes = notes;
    }

    public void setOrderId(int orderId) {
        OrderId = orderId;
    }

    /**
     * Replaces the list reference without the kit-header split, kit-code linking or batch
     * re-marking that the main constructor performs.
     */
    public void setOrderItems(SortedArrayList<OrderItem> orderItems) {
        OrderItems = orderItems;
    }

    public void setPallets(int pallets) {
        Pallets = pallets;
    }

    public void setPickerId(int pickerId) {
        PickerId = pickerId;
    }

    public void setPickingStatusId(int pickingStatusId) {
        PickingStatusId = pickingStatusId;
    }

    public void setSkids(int skids) {
        Skids = skids;
    }

    public void setTrolleys(int trolleys) {
        Trolleys = trolleys;
    }

    public void setCourier(String courier) {
        Courier = courier;
    }

    public void setFreightStockcode(String freightStockcode) {
        FreightStockcode = freightStockcode;
    }

    public void setFreightPrice(double freightPrice) {
        FreightPrice = freightPrice;
    }

    public String getFreightStockcode() {
        return FreightStockcode;
    }

    public void setDestinationLocation(int destinationLocation) {
        DestinationLocation = destinationLocation;
    }

    public int getDestinationLocation() {
        return DestinationLocation;
    }

    public String getFreightRule() {
        return FreightRule;
    }

    public double getFreightPrice() {
        return FreightPrice;
    }

    public int getFreightMultiplier() {
        return FreightMultiplier;
    }

    public void setFreightMultiplier(int freightMultiplier) {
        FreightMultiplier = freightMultiplier;
    }

    public String getCourier() {
        if (Courier == null) {
            return "";
        }

        return Courier;
    }

    public String getCourierService() {
        if (CourierService == null) {
            return "";
        }

        return CourierService;
    }

    public void setCourierService(String courierService) {
        CourierService = courierService;
    }

    public void setConNote(String conNote) {
        ConNote = conNote;
    }

    public void setNote(String note) {
        Note = note;
    }

    public String getConNote() {
        if (ConNote == null) {
            return "";
        }

        return ConNote;
    }

    public String getNote() {
        if (Note == null) {
            return "";
        }

        return Note;
    }

    public void setNetWeight(String netWeight) {
        NetWeight = netWeight;
    }

    public String getNetWeight() {
        if (NetWeight == null) {
            return "";
        }

        return NetWeight;
    }

    /**
     * Removes the first available serial matching stock and serial code; it returns false when
     * something was removed and true when no match was found.
     */
    public boolean removeSerialNumberFromList(String stockcode, String serialcode) {
        StockSerialNumber toRemove = null;

        for (StockSerialNumber s : AvailableSerialNumbers) {
            if (s.Stockcode.equals(stockcode)) {
                if (s.SerialNumber.equals(serialcode)) {
                    toRemove = s;
                    break;
                }
            }
        }

        // This inverted result is what removeAvailableSerialNumber loops on: a serial held twice
        // gives false, false, then true, so all copies are removed.
        if (toRemove != null) {
            AvailableSerialNumbers.remove(toRemove);
            return false;
        }

        return true;
    }

    public void removeOrderItem(OrderItem oi) {
        if (OrderItems != null) {
            OrderItems.remove(oi);
        }
    }

    /**
     * Drops every pool entry of the stock code, in use or not; the entries come back on the next
     * initialiseAvailableBatchNumbers.
     */
    public void removeAvailableBatchCodes(String stockcode) {
        if (AvailableBatchNumbers != null) {
            ArrayList<StockBatchNumber> batchToRemove = new ArrayList<>();

            for (StockBatchNumber b : AvailableBatchNumbers) {
                if (b.Stockcode.equals(stockcode)) {
                    batchToRemove.add(b);
                }
            }

            AvailableBatchNumbers.removeAll(batchToRemove);
        }
    }

    public void removeAvailableSerialNumbers(String stockcode) {
        if (AvailableSerialNumbers != null) {
            ArrayList<StockSerialNumber> serialsToRemove = new ArrayList<>();

            for (StockSerialNumber s : AvailableSerialNumbers) {
                if (s.Stockcode.equals(stockcode)) {
                    serialsToRemove.add(s);
                }
            }

            AvailableSerialNumbers.removeAll(serialsToRemove);
        }
    }

    /**
     * Loops until removeSerialNumberFromList finds no match, so every copy of the serial leaves
     * the pool.
     */
    public void removeAvailableSerialNumber(String stockcode, String serialcode) {
        if (AvailableSerialNumbers != null) {
            boolean result = false;

            while (!result) {
                result = removeSerialNumberFromList(stockcode, serialcode);
            };
        }
    }

    /**
     * Only copies matching serials into the unavailable list, once per matching pool entry; the
     * serial stays available until it is removed separately.
     */
    public void moveAvailableSerialNumberToUnavailable(String stockcode, String serialcode) {
        if (AvailableSerialNumbers != null) {
            for (StockSerialNumber ts : AvailableSerialNumbers) {
                if (ts.Stockcode.equals(stockcode) && ts.SerialNumber.equals(serialcode)) {
                    UnavailableSerialNumbers.add(ts);
                }
            }
        }
    }

    /**
     * The new serial is added only to the pool, so initialiseAvailableSerialNumbers or a
     * stock-code reset leaves it out.
     */
    public void addAvailableSerialNumber(String stockcode, String serialcode, boolean isSetOnHandset) {
        StockSerialNumber toAddSerial = new StockSerialNumber();
        toAddSerial.SerialNumber = serialcode;
        toAddSerial.Stockcode = stockcode;
        toAddSerial.IsSetOnHandset = isSetOnHandset;
        AvailableSerialNumbers.add(toAddSerial);
    }

    /**
     * Returns the SeqNo of the first works order whose ProdCode equals the line's stock code, or
     * -1 when none matches.
     */
    public int GetWorksOrderNumber(OrderItem oi) {
        for (WorkOrderSummary woSummary : WorksOrders) {
            if (oi.getItem().getBackEndId().equals(woSummary.ProdCode)) {
                return woSummary.SeqNo;
            }
        }

        return -1;
    }

    public WorkOrderSummary getWorksOrderFromNumber(int no) {
        for (WorkOrderSummary woSummary : WorksOrders) {
            if (woSummary.SeqNo == no) {
                return woSummary;
            }
        }

        return null;
    }

    /**
     * True as soon as one works order has a status code other than the COMPLETED code; an empty
     * list gives false.
     */
    public boolean uncompletedWorksOrdersExist() {
        for (WorkOrderSummary woSummary : WorksOrders) {
            if (woSummary.OrdStatus != WorksOrder.WorksOrderStatusEnum.COMPLETED.getCode()) {
                return true;
            }
        }

        return false;
    }

    public ArrayList<LocationOrderInfo> getLocationOrderInfoList() {
        return LocationOrderInfoList;
    }

    /**
     * Locations with any unpicked items; a partly picked location, e.g. 5 items with 2 unpicked,
     * appears here and in getPickedLocationsList.
     */
    public ArrayList<LocationOrderInfo> getUnpickedLocationsList() {
        ArrayList<LocationOrderInfo> unpickedLocations = new ArrayList<>();

        for (LocationOrderInfo locInfo : LocationOrderInfoList) {
            if (locInfo.LocationOrderUnpickedItems > 0) //add location with unpicked items (aggregated qty)
            {
                unpickedLocations.add(locInfo);
            }
        }

        return unpickedLocations;
    }

    public ArrayList<LocationOrderInfo> getPickedLocationsList() {
        ArrayList<LocationOrderInfo> pickedLocations = new ArrayList<>();

        for (LocationOrderInfo locInfo : LocationOrderInfoList) {
            //add location with picked items. compare NoOfItems with UnpickedItems
            if (locInfo.LocationOrderNumOfItems > locInfo.LocationOrderUnpickedItems) {
                pickedLocations.add(locInfo);
            }
        }

        return pickedLocations;
    }

    /**
     * Lines with a positive remaining quantity to pack.
     */
    public ArrayList<OrderItem> getToPackItems() {
        ArrayList<OrderItem> toPack = new ArrayList<>();

        for (OrderItem item : this.OrderItems) {
            if (item.getRemainingAmountToPackQty() > 0) {
                toPack.add(item);
            }
        }

        return toPack;
    }

    /**
     * True only when at least one line has been picked and every picked line has a non-null,
     * non-zero weight; an order with nothing picked returns false.
     */
    public boolean isPickedItemsHaveWeights() {
        //check whether all picked items have valid (non-null, non-zero) weights
        boolean hasvalidweight = false;

        for (OrderItem orderItem : OrderItems) {
            if (orderItem.getPickedQty() > 0) {
                if (orderItem.getStockItem().Weight == null) {
                    hasvalidweight = false;
                    break;
                } else if (orderItem.getStockItem().Weight.doubleValue() == 0) {
                    hasvalidweight = false;
                    break;
                } else {
                    hasvalidweight = true;
                }
            }
        }

        return hasvalidweight;
    }

    /**
     * Weight is unboxed here, so a picked line with a null weight throws;
     * updateWeightDueToPickChange calls this only after isPickedItemsHaveWeights has passed.
     */
    public double getPickedItemsWeight() {
        //get total weight of picked items
        double totalpickweight = 0;

        for (OrderItem orderItem : OrderItems) {
            if (orderItem.getPickedQty() > 0) {
                // Each picked line adds weight times picked quantity, e.g. 0.5 kg per unit times 4
                // picked adds 2.0.
                totalpickweight += (orderItem.getStockItem().Weight * orderItem.getPickedQty());
            }
        }

        return totalpickweight;
    }

    public void updateWeightDueToPickChange() {
        if (isPickedItemsHaveWeights()) {
            double totalpickweight = getPickedItemsWeight();
            this.setTotalWeight(totalpickweight);
        } else {
            TotalWeight = null;
        }
    }

    /**
     * Returns the weight of the last line with the given back-end id, or 0 when no line matches.
     */
    public double getItemWeight(int backenditemid) {
        double itemweight = 0;

        for (OrderItem orderItem : OrderItems) {
            if (orderItem.getBackEndId() == backenditemid) {
                itemweight = orderItem.getStockItem().Weight;
            }
        }

        return itemweight;
    }

    public void setTotalWeight(double totalweight) {
        TotalWeight = totalweight;
    }

    public Double getTotalWeight() {
        return TotalWeight;
    }

    public boolean isBackOrder() {
        return BackOrder;
    }

    public String getSummaryCustomField() {
        return SummaryCustomField;
    }

    public String getSummaryCustomField2() {
        return SummaryCustomField2;
    }

    public String getSummaryCustomField3() {
        return SummaryCustomField3;
    }

    /**
     * Returns "" when no entry matches or the list is null, which getToPickItems writes onto the
     * line as its default bin.
     */
    public String getDefaultPickBin(String stockcode) {
        String defaultBincode = "";

        if (DefaultPickBins != null) {
            for (DefaultPickBin pickBin : DefaultPickBins) {
                if (pickBin.Stockcode.equals(stockcode)) {
                    defaultBincode = pickBin.Bincode;
                    break;
                }
            }
        }

        return defaultBincode;
    }

    /**
     * The declaration order has to match the codes 1 to 4, because getStatus indexes values() by
     * PickingStatusId - 1.
     */
    public enum PickingStatusEnum {
        PICKING(1),
        PICKED(2),
        CHECKING(3),
        CHECKED(4);

        private int code;

        private PickingStatusEnum(int c) {
            code = c;
        }

        public int getCode() {
            return code;
        }
    }
}
