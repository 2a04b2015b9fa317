// Part of the stand-in for the ERP back end's web service (see WebServiceStandIn and the README).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static standin.PickingActions.value;
import static standin.StartActions.number;
import static standin.StartActions.text;
import static standin.WebServiceStandIn.ERROR_USER_DOES_NOT_OWN_ORDER;
import static standin.WebServiceStandIn.error;
import static standin.WebServiceStandIn.ok;
import static standin.WebServiceStandIn.status;

/**
 * Goods receipting: purchase orders ("purchaseOrders" of the "suppliers", their lines in
 * "purchaseOrderLines" with the quantity received so far) and shipments ("shipments"). Fetching an order locks it to the
 * user until RequestGoodsReceivedUpdateOrderStatus releases it. A submit writes or extends an
 * inwards-goods receipt ("inwardsGoods"), raises stock in the ledger (per batch with its expiry,
 * per serial, or plain) and marks the order lines received.
 */
public class ReceiptingActions {

    static final int ERROR_SERIALS_DO_NOT_MATCH = 6;

    public static void register(WebServiceStandIn s) {
        Store store = s.store;
        s.on("ScanOrder", "RequestPurchaseOrderListForGoodsReceipting", r -> {
            JsonArray headers = new JsonArray();
            for (JsonElement e : store.table("purchaseOrders")) {
                JsonObject po = e.getAsJsonObject();
                if (po.get("Location").getAsInt() == number(r, "Location") && !outstanding(store, po, text(r, "Stockcode")).isEmpty()) {
                    headers.add(header(store, po));
                }
            }
            JsonObject answer = ok();
            answer.add("PurchaseOrderHeaders", headers);
            return answer;
        });
        s.on("ScanOrder", "RequestPurchaseOrderForGoodsReceipting", r -> {
            JsonObject po = store.find("purchaseOrders", "PurchaseOrderNumber", number(r, "OrderId"));
            if (po == null || po.get("Location").getAsInt() != number(r, "Location")) {
                return error("Purchase order " + number(r, "OrderId") + " is not open at this location.");
            }
            JsonObject refused = lockedByOther(store, po, number(r, "UserId"));
            if (refused != null) {
                return refused;
            }
            po.addProperty("LockedBy", number(r, "UserId"));
            JsonArray lines = new JsonArray();
            for (JsonObject line : lines(store, po)) {
                lines.add(line(store, po, line));
            }
            JsonObject answer = ok();
            answer.add("PurchaseOrderHeader", header(store, po));
            answer.add("PurchaseOrderLines", lines);
            return answer;
        });
        // The supplier number is not needed to find the item: any stock item may arrive as an extra.
        s.on("ScanOrder", "RequestGetGoodsReceiptedExtrasItem", r -> {
            JsonObject item = StockActions.item(store, text(r, "Barcode"));
            JsonObject answer = ok();
            answer.addProperty("ItemNotFound", item == null);
            if (item != null) {
                answer.addProperty("Stockcode", text(item, "StockCode"));
                answer.addProperty("ItemDescription", text(item, "Description"));
                answer.addProperty("BinLocation", defaultBin(store, item, 0));
                addItemFields(store, item, answer);
                answer.add("ItemSerialNumbers", StockActions.tracking(store, item, 0, null).get("SerialNumbersInBin"));
            }
            return answer;
        });
        s.on("ScanOrder", "RequestGoodsReceivedSubmit", r -> submit(store, r));
        s.on("ScanOrder", "RequestGoodsReceivedUpdateOrderStatus", r -> {
            for (JsonElement order : r.getAsJsonArray("Orders")) {
                JsonObject po = store.find("purchaseOrders", "PurchaseOrderNumber", order.getAsInt());
                if (po == null) {
                    return error("Unknown purchase order " + order.getAsInt());
                }
                if (number(po, "LockedBy") == number(r, "UserId")) {
                    po.remove("LockedBy");
                }
            }
            return ok();
        });
        s.on("ScanOrder", "RequestShipmentHeaders", r -> {
            JsonArray shipments = new JsonArray();
            for (JsonElement e : store.table("shipments")) {
                JsonObject shipment = e.getAsJsonObject();
                for (JsonElement p : store.table("purchaseOrders")) {
                    JsonObject po = p.getAsJsonObject();
                    if (number(po, "ShipmentNo") == shipment.get("Seqno").getAsInt() && !outstanding(store, po, "").isEmpty()) {
                        shipments.add(shipment);
                        break;
                    }
                }
            }
            JsonObject answer = ok();
            answer.add("ShipmentHdrs", shipments);
            return answer;
        });
    }

    private static JsonObject submit(Store store, JsonObject r) {
        JsonObject header = r.getAsJsonObject("GoodsReceivedHeader");
        JsonObject po = store.find("purchaseOrders", "PurchaseOrderNumber", number(header, "PurchaseOrderNumber"));
        int location = number(r, "Location");
        if (po == null || po.get("Location").getAsInt() != location) {
            return error("Purchase order " + number(header, "PurchaseOrderNumber") + " is not open at this location.");
        }
        if (number(po, "LockedBy") != number(r, "UserId")) {
            return status(ERROR_USER_DOES_NOT_OWN_ORDER, "Purchase order " + number(po, "PurchaseOrderNumber") + " is not being receipted by this user.");
        }
        JsonArray lines = r.getAsJsonArray("GoodsReceivedLines");
        // Every serial tracked item needs exactly one new serial per unit received.
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            JsonObject item = StockActions.item(store, text(line, "Stockcode"));
            if (item == null || (number(line, "Seqno") != 0 && lineOf(store, po, number(line, "Seqno")) == null)) {
                return error("Line " + number(line, "Seqno") + " (" + text(line, "Stockcode") + ") is not on purchase order " + number(po, "PurchaseOrderNumber") + ".");
            }
            if (serialTrackedIn(item)) {
                double received = 0;
                for (JsonElement other : lines) {
                    if (text(other.getAsJsonObject(), "Stockcode").equalsIgnoreCase(text(line, "Stockcode"))) {
                        received += value(other.getAsJsonObject(), "TotalPickedQty");
                    }
                }
                List<String> serials = serials(header, text(line, "Stockcode"));
                for (String serial : serials) {
                    if (StockActions.levels(store, text(line, "Stockcode"), 0).stream().anyMatch(l -> text(l, "Serialno").equalsIgnoreCase(serial)
                            && l.get("Quantity").getAsDouble() > 0)) {
                        return status(ERROR_SERIALS_DO_NOT_MATCH, "Serial number " + serial + " of " + text(line, "Stockcode") + " is already in stock.");
                    }
                }
                if (serials.size() != received) {
                    return status(ERROR_SERIALS_DO_NOT_MATCH, serials.size() + " serial numbers were sent for " + received + " of " + text(line, "Stockcode") + ".");
                }
            }
        }

        JsonObject receipt = store.find("inwardsGoods", "Seqno", number(r, "InwardsGoodsSeqno"));
        if (receipt == null || !(r.get("AppendToReceipt").getAsBoolean() || receipt.get("Open").getAsBoolean())) {
            receipt = new JsonObject();
            receipt.addProperty("Seqno", store.nextId("inwardsGoods", "Seqno"));
            receipt.addProperty("Location", location);
            receipt.add("SupplierNumber", po.get("SupplierNumber"));
            receipt.addProperty("ShipmentNumber", number(r, "ShipmentNumber"));
            receipt.addProperty("Received", StartActions.now());
            receipt.add("Orders", new JsonArray());
            receipt.add("Lines", new JsonArray());
            store.table("inwardsGoods").add(receipt);
        }
        receipt.addProperty("Open", !r.get("FinalOrderToSubmit").getAsBoolean());
        receipt.addProperty("Notes", text(header, "Notes"));
        receipt.addProperty("PrinterId", number(r, "PrinterId"));
        if (!receipt.getAsJsonArray("Orders").contains(po.get("PurchaseOrderNumber"))) {
            receipt.getAsJsonArray("Orders").add(po.get("PurchaseOrderNumber"));
        }

        Set<String> serialsTaken = new HashSet<>();
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            String stockcode = StockActions.item(store, text(line, "Stockcode")).get("StockCode").getAsString();
            double received = value(line, "TotalPickedQty");
            double exceptions = value(line, "ExceptionsDamagedGoodsQuantity") + value(line, "ExceptionsIncorrectSupplyQuantity")
                    + value(line, "ExceptionsExpiryDateQuantity");
            if (received == 0 && exceptions == 0) {
                continue;
            }
            String bin = defaultBin(store, StockActions.item(store, stockcode), location);
            JsonObject receiptLine = new JsonObject();
            receiptLine.add("PurchaseOrderNumber", po.get("PurchaseOrderNumber"));
            receiptLine.add("Seqno", line.get("Seqno"));
            receiptLine.addProperty("Stockcode", stockcode);
            receiptLine.addProperty("Bincode", bin);
            receiptLine.addProperty("Quantity", received);
            for (String field : new String[]{"ExceptionsDamagedGoodsQuantity", "ExceptionsIncorrectSupplyQuantity", "ExceptionsExpiryDateQuantity"}) {
                receiptLine.addProperty(field, value(line, field));
            }
            JsonArray batches = new JsonArray();
            JsonArray serials = new JsonArray();
            if (line.has("BatchExpiryList") && line.getAsJsonArray("BatchExpiryList").size() > 0) {
                for (JsonElement b : line.getAsJsonArray("BatchExpiryList")) {
                    JsonObject batch = b.getAsJsonObject();
                    JsonObject level = StockActions.adjust(store, stockcode, location, bin, text(batch, "BatchCode"), "", value(batch, "PickedQty"));
                    if (batch.has("ExpiryDate") && !batch.get("ExpiryDate").isJsonNull()) {
                        level.addProperty("Expiry", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                .format(new Gson().fromJson(batch.get("ExpiryDate"), Date.class)));
                        batch.add("ExpiryDate", level.get("Expiry"));
                    }
                    batches.add(batch);
                }
            } else if (serialTrackedIn(StockActions.item(store, stockcode))) {
                for (String serial : serials(header, stockcode)) {
                    if (serialsTaken.add(stockcode + "/" + serial)) {
                        StockActions.adjust(store, stockcode, location, bin, "", serial, 1);
                        serials.add(serial);
                    }
                }
            } else if (received != 0) {
                StockActions.adjust(store, stockcode, location, bin, "", "", received);
            }
            receiptLine.add("Batches", batches);
            receiptLine.add("Serials", serials);
            receipt.getAsJsonArray("Lines").add(receiptLine);

            JsonObject orderLine = lineOf(store, po, number(line, "Seqno"));
            if (orderLine != null) {
                orderLine.addProperty("ReceivedQuantity", orderLine.get("ReceivedQuantity").getAsDouble() + received);
            }
        }
        JsonObject answer = ok();
        answer.add("InwardsGoodsSeqno", receipt.get("Seqno"));
        return answer;
    }

    /** The order as GoodsReceiptedPurchaseOrderHeader reads it, with the receipts that already hold it. */
    private static JsonObject header(Store store, JsonObject po) {
        JsonObject header = new JsonObject();
        for (String field : new String[]{"PurchaseOrderNumber", "SupplierNumber", "ShipmentNo", "DueDate", "Notes"}) {
            if (po.has(field)) {
                header.add(field, po.get(field));
            }
        }
        JsonObject supplier = store.find("suppliers", "Acc_No", number(po, "SupplierNumber"));
        header.addProperty("SupplierName", supplier == null ? "" : text(supplier, "Name"));
        JsonArray receipts = new JsonArray();
        for (JsonElement e : store.table("inwardsGoods")) {
            if (e.getAsJsonObject().getAsJsonArray("Orders").contains(po.get("PurchaseOrderNumber"))) {
                receipts.add(e.getAsJsonObject().get("Seqno"));
            }
        }
        header.addProperty("InwardsGoodsHeaderSeqno", receipts.size() == 0 ? -1 : receipts.get(receipts.size() - 1).getAsInt());
        header.addProperty("Status", receipts.size() == 0 ? "0" : "1");
        header.add("ReceiptList", receipts);
        return header;
    }

    /** An order line as GoodsReceiptedPurchaseOrderLine reads it: the order's quantities and the item's data. */
    private static JsonObject line(Store store, JsonObject po, JsonObject row) {
        JsonObject item = StockActions.item(store, text(row, "Stockcode"));
        JsonObject line = new JsonObject();
        line.add("Seqno", row.get("Seqno"));
        line.add("HdrSeqno", po.get("PurchaseOrderNumber"));
        line.addProperty("Stockcode", text(item, "StockCode"));
        line.add("OrderQuantity", row.get("OrderQuantity"));
        line.add("PreviouslyScannedQuantity", row.get("ReceivedQuantity"));
        line.addProperty("ItemDescription", text(item, "Description"));
        line.addProperty("ItemDescription2", text(item, "Description2"));
        line.addProperty("BinLocation", defaultBin(store, item, po.get("Location").getAsInt()));
        line.addProperty("ItemIsActive", !item.has("IsActive") || item.get("IsActive").getAsBoolean());
        line.add("Pack", item.get("Pack"));
        line.addProperty("AmountPerUnit", 1);
        line.addProperty("UnitsPerOuter", 1);
        addItemFields(store, item, line);
        line.addProperty("POLineID", row.get("Seqno").getAsInt());
        line.add("ExistingSerialNumbers", StockActions.tracking(store, item, 0, null).get("SerialNumbersInBin"));
        return line;
    }

    /**
     * The tracking, weight and barcodes that order lines and extra items share: the item's
     * Barcode1..7 in their own slots, and its main barcode in the first slot left free.
     */
    private static void addItemFields(Store store, JsonObject item, JsonObject o) {
        o.addProperty("RequiresBatchNumber", item.get("HasBatchNumber").getAsBoolean());
        o.addProperty("RequiresExpiryDate", item.get("HasExpiryDate").getAsBoolean());
        o.add("SerialTrackingType", item.get("SerialTrackingType"));
        o.add("Weight", item.get("Weight"));
        o.addProperty("PurchPackQuant", 1);
        boolean mainPlaced = !item.has("Barcode");
        for (int n = 1; n <= 7; n++) {
            if (item.has("Barcode" + n)) {
                o.add("Barcode" + n, item.get("Barcode" + n));
                o.addProperty("Barcode" + n + "Qty", item.has("Barcode" + n + "Qty") ? item.get("Barcode" + n + "Qty").getAsDouble() : 1);
            } else if (!mainPlaced) {
                o.add("Barcode" + n, item.get("Barcode"));
                o.addProperty("Barcode" + n + "Qty", 1);
                mainPlaced = true;
            }
        }
    }

    /** The order's lines not yet fully received, of one item when a stock code is given. */
    private static List<JsonObject> outstanding(Store store, JsonObject po, String stockcode) {
        List<JsonObject> open = new ArrayList<>();
        for (JsonObject line : lines(store, po)) {
            if (line.get("ReceivedQuantity").getAsDouble() < line.get("OrderQuantity").getAsDouble()
                    && (stockcode.isEmpty() || text(line, "Stockcode").equalsIgnoreCase(stockcode))) {
                open.add(line);
            }
        }
        return open;
    }

    private static List<JsonObject> lines(Store store, JsonObject po) {
        List<JsonObject> lines = new ArrayList<>();
        for (JsonElement e : store.table("purchaseOrderLines")) {
            if (e.getAsJsonObject().get("PurchaseOrderNumber").getAsInt() == po.get("PurchaseOrderNumber").getAsInt()) {
                lines.add(e.getAsJsonObject());
            }
        }
        return lines;
    }

    private static JsonObject lineOf(Store store, JsonObject po, int seqno) {
        for (JsonObject line : lines(store, po)) {
            if (line.get("Seqno").getAsInt() == seqno) {
                return line;
            }
        }
        return null;
    }

    /** Null when the order is free or already the user's; else the refusal naming the user who holds it. */
    private static JsonObject lockedByOther(Store store, JsonObject po, int userId) {
        int holder = number(po, "LockedBy");
        if (holder == 0 || holder == userId) {
            return null;
        }
        JsonObject user = store.find("users", "UserId", holder);
        return status(ERROR_USER_DOES_NOT_OWN_ORDER, "Purchase order " + number(po, "PurchaseOrderNumber") + " is being receipted by "
                + (user == null ? "another user" : text(user, "Name")) + ".");
    }

    /** Where receipted stock goes: the first bin holding the item at the location, or none. */
    private static String defaultBin(Store store, JsonObject item, int location) {
        return text(StockActions.asItem(store, item, location), "Location");
    }

    /** The serial numbers that the submit's header lists for the item (each once). */
    private static List<String> serials(JsonObject header, String stockcode) {
        List<String> serials = new ArrayList<>();
        if (header.has("StockSerialList")) {
            for (JsonElement e : header.getAsJsonArray("StockSerialList")) {
                String serial = text(e.getAsJsonObject(), "SerialNumber");
                if (text(e.getAsJsonObject(), "StockCode").equalsIgnoreCase(stockcode) && !serials.contains(serial)) {
                    serials.add(serial);
                }
            }
        }
        return serials;
    }

    /** Serial tracking types 1, 2, 4 and 5 take a serial per unit received. */
    private static boolean serialTrackedIn(JsonObject item) {
        int type = item.get("SerialTrackingType").getAsInt();
        return type == 1 || type == 2 || type == 4 || type == 5;
    }
}
