// Part of the stand-in for the ERP back end's web service (see WebServiceStandIn and the README).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import static standin.StartActions.number;
import static standin.StartActions.text;
import static standin.WebServiceStandIn.ERROR_DEVICE_DOES_NOT_OWN_ORDER;
import static standin.WebServiceStandIn.ERROR_USER_DOES_NOT_OWN_ORDER;
import static standin.WebServiceStandIn.error;
import static standin.WebServiceStandIn.ok;
import static standin.WebServiceStandIn.status;

/**
 * DA transfer requests ("transferRequests"): stock asked to move from one location (FromLoc) to
 * another (ToLoc). A request is picked at FromLoc, then, once despatched (the pick submitted),
 * receipted at ToLoc. Each line keeps what was taken: "Picks" (out of a FromLoc bin, batch and
 * serial) and "Receipts" (out of what is in transit, into a ToLoc bin), so a reset puts it back.
 * A device claims a request when it opens it; another device or user then gets the ownership
 * error until it takes the request over.
 */
public class TransferActions {

    static final String READY = "READY";
    static final String IN_PROGRESS = "IN PROGRESS";
    static final String COMPLETED = "COMPLETED";
    static final String SENT_BACK = "SENT BACK";

    public static void register(WebServiceStandIn s) {
        Store store = s.store;
        s.on("ScanOrder", "RequestDATransferRequests", r -> list(store, r, false));
        s.on("ScanOrder", "RequestDATransferRequestsReceipting", r -> list(store, r, true));
        s.on("ScanOrder", "TryRequestDATransferRequestForPicking", r -> {
            JsonObject request = openAt(store, number(r, "OrderId"), number(r, "Location"));
            if (request == null) {
                return error("Transfer request " + number(r, "OrderId") + " is not open at this location.");
            }
            JsonObject refused = ownership(store, request, r);
            return refused != null ? refused : ok();
        });
        s.on("ScanOrder", "RequestDATransferRequestForPicking", r -> open(store, r, false));
        s.on("ScanOrder", "RequestDATransferRequestForPickingOverride", r -> open(store, r, true));
        s.on("ScanOrder", "RequestDATransferRequestPickItem", r -> onLine(store, r, (request, line) -> pick(store, request, line, r)));
        s.on("ScanOrder", "RequestDATransferRequestResetPickItem", r -> onLine(store, r, (request, line) -> {
            reset(store, request, line);
            return ok();
        }));
        s.on("ScanOrder", "RequestDATransferRequestSubmit", r -> {
            JsonObject summary = r.has("DATransferRequest") ? r.getAsJsonObject("DATransferRequest").getAsJsonObject("TransferRequestSummary") : null;
            JsonObject request = summary == null ? null : store.find("transferRequests", "StockRequestSeqno", number(summary, "StockRequestSeqno"));
            JsonObject refused = claimed(store, request, r);
            if (refused != null) {
                return refused;
            }
            boolean receipting = isReceipting(request);
            for (JsonElement e : request.getAsJsonArray("Lines")) {
                JsonObject line = e.getAsJsonObject();
                if (taken(line, receipting) + outOfStock(line, receipting) < target(line, receipting)) {
                    return error("Line " + text(line, "StockCode") + " is not fully " + (receipting ? "receipted." : "picked."));
                }
            }
            if (receipting) {
                request.addProperty("BEStatus", COMPLETED);
            } else {
                request.addProperty("Despatched", true);
                request.addProperty("BEStatus", READY);
                request.addProperty("Notes", text(summary, "Notes"));
            }
            release(request);
            return ok();
        });
        s.on("ScanOrder", "RequestSendDATransferRequestBackToOffice", r -> {
            JsonObject request = store.find("transferRequests", "StockRequestSeqno", number(r, "OrderId"));
            JsonObject refused = claimed(store, request, r);
            if (refused != null) {
                return refused;
            }
            for (JsonElement e : request.getAsJsonArray("Lines")) {
                reset(store, request, e.getAsJsonObject());
            }
            request.addProperty("BEStatus", SENT_BACK);
            request.addProperty("SendBackReason", text(r, "Notes"));
            release(request);
            return ok();
        });
        s.on("ScanOrder", "RequestDATransferEditQuantity", r -> changeLine(store, r));
        s.on("ScanOrder", "RequestDATransferRemoveLine", r -> changeLine(store, r));
        s.on("ScanOrder", "RequestDATransferAddLine", r -> changeLine(store, r));
    }

    // ---- Lists and loading ----

    /** Transfer list: requests still to pick at FromLoc; receipt list: despatched ones to receipt at ToLoc. */
    private static JsonObject list(Store store, JsonObject r, boolean receipting) {
        boolean showCompleted = r.has("ShowCompleted") && r.get("ShowCompleted").getAsBoolean();
        JsonArray summaries = new JsonArray();
        for (JsonElement e : store.table("transferRequests")) {
            JsonObject request = e.getAsJsonObject();
            String status = text(request, "BEStatus");
            boolean despatched = request.get("Despatched").getAsBoolean();
            boolean here = number(request, receipting ? "ToLoc" : "FromLoc") == number(r, "Location");
            boolean done = receipting ? status.equals(COMPLETED) : despatched;
            if (!here || status.equals(SENT_BACK) || (receipting && !despatched) || (done && !showCompleted)
                    || (!text(r, "RequestNumber").isEmpty() && !text(r, "RequestNumber").equals(text(request, "StockRequestSeqno")))) {
                continue;
            }
            JsonObject summary = summary(store, request);
            if (!receipting && despatched) {
                summary.addProperty("BEStatus", COMPLETED);
            }
            summaries.add(summary);
        }
        JsonObject answer = ok();
        answer.add("TransferRequests", summaries);
        return answer;
    }

    /** The request when it is open at the location: to pick at FromLoc, or despatched and to receipt at ToLoc. */
    private static JsonObject openAt(Store store, int id, int location) {
        JsonObject request = store.find("transferRequests", "StockRequestSeqno", id);
        if (request == null || text(request, "BEStatus").equals(SENT_BACK) || text(request, "BEStatus").equals(COMPLETED)) {
            return null;
        }
        boolean despatched = request.get("Despatched").getAsBoolean();
        return number(request, despatched ? "ToLoc" : "FromLoc") == location ? request : null;
    }

    private static JsonObject open(Store store, JsonObject r, boolean takeOver) {
        JsonObject request = openAt(store, number(r, "OrderId"), number(r, "Location"));
        if (request == null) {
            return error("Transfer request " + number(r, "OrderId") + " is not open at this location.");
        }
        JsonObject refused = takeOver ? null : ownership(store, request, r);
        if (refused != null) {
            return refused;
        }
        request.addProperty("UserId", number(r, "UserId"));
        request.addProperty("DeviceId", text(r, "DeviceId"));
        return detail(store, request);
    }

    /** The request as DATransferRequestDetailResponseDataModel reads it, for the stage it is at. */
    private static JsonObject detail(Store store, JsonObject request) {
        boolean receipting = isReceipting(request);
        int location = number(request, receipting ? "ToLoc" : "FromLoc");
        int seqno = number(request, "StockRequestSeqno");
        JsonArray items = new JsonArray();
        JsonArray batches = new JsonArray();
        JsonArray serials = new JsonArray();
        JsonArray bins = new JsonArray();
        List<String> stockcodes = new ArrayList<>();
        for (JsonElement e : request.getAsJsonArray("Lines")) {
            JsonObject line = e.getAsJsonObject();
            String stockcode = text(line, "StockCode");
            JsonObject stockItem = StockActions.item(store, stockcode);
            JsonObject item = new JsonObject();
            JsonObject asItem = StockActions.asItem(store, stockItem, location);
            item.add("Item", asItem);
            item.addProperty("BackEndId", number(line, "LineId"));
            item.addProperty("OrderedQty", target(line, receipting));
            item.addProperty("AmountToPickQty", target(line, receipting));
            item.addProperty("ManualPickedQty", taken(line, receipting));
            item.addProperty("OutOfStockQty", outOfStock(line, receipting));
            item.addProperty("Pack", text(stockItem, "Pack"));
            item.addProperty("PackSize", 1);
            item.addProperty("Bincode", text(asItem, "Location"));
            item.addProperty("mDone", line.has(receipting ? "ReceiptDone" : "Done") && line.get(receipting ? "ReceiptDone" : "Done").getAsBoolean());
            double onHand = 0;
            for (JsonObject piece : source(store, request, stockcode, receipting)) {
                onHand += piece.get("Quantity").getAsDouble();
            }
            for (JsonElement other : request.getAsJsonArray("Lines")) {
                if (text(other.getAsJsonObject(), "StockCode").equalsIgnoreCase(stockcode)) {
                    onHand += taken(other.getAsJsonObject(), receipting);
                }
            }
            item.addProperty("ExoLocationQuantity", onHand);
            JsonArray lineBatches = new JsonArray();
            JsonArray lineSerials = new JsonArray();
            for (JsonElement t : line.getAsJsonArray(receipting ? "Receipts" : "Picks")) {
                JsonObject piece = t.getAsJsonObject();
                if (!text(piece, "Serialno").isEmpty()) {
                    JsonObject serial = new JsonObject();
                    serial.addProperty("OrderId", seqno);
                    serial.addProperty("StockCode", stockcode);
                    serial.addProperty("SerialNumber", text(piece, "Serialno"));
                    lineSerials.add(serial);
                } else if (!text(piece, "Batchcode").isEmpty()) {
                    JsonObject batch = null;
                    for (JsonElement b : lineBatches) {
                        if (text(b.getAsJsonObject(), "BatchNumber").equals(text(piece, "Batchcode"))) {
                            batch = b.getAsJsonObject();
                        }
                    }
                    if (batch == null) {
                        batch = new JsonObject();
                        batch.addProperty("OrderLineId", number(line, "LineId"));
                        batch.addProperty("StockCode", stockcode);
                        batch.addProperty("BatchNumber", text(piece, "Batchcode"));
                        batch.addProperty("Quantity", 0);
                        lineBatches.add(batch);
                    }
                    batch.addProperty("Quantity", batch.get("Quantity").getAsDouble() + piece.get("Quantity").getAsDouble());
                }
                bins.add(binEntry(store, piece, stockcode, location, 3, seqno));
            }
            item.add("BatchNumbers", lineBatches);
            item.add("SerialNumbers", lineSerials);
            items.add(item);

            if (!stockcodes.contains(stockcode.toUpperCase())) {
                stockcodes.add(stockcode.toUpperCase());
                available(store, request, stockcode, receipting, location, batches, serials, bins);
            }
        }
        JsonObject transfer = new JsonObject();
        transfer.add("TransferRequestSummary", summary(store, request));
        transfer.add("TransferRequestItems", items);
        JsonObject answer = ok();
        answer.add("DATransferRequest", transfer);
        answer.add("ItemBatchNumbers", batches);
        answer.add("ItemSerialNumbers", serials);
        answer.add("MultiBinList", bins);
        return answer;
    }

    /**
     * What can still be taken of the stockcode: its batches and serials, counting what this
     * request has already taken (the app takes that off again), and its bins as they stand.
     */
    private static void available(Store store, JsonObject request, String stockcode, boolean receipting, int location,
                                  JsonArray batches, JsonArray serials, JsonArray bins) {
        List<JsonObject> pieces = source(store, request, stockcode, receipting);
        Map<String, JsonObject> byBatch = new LinkedHashMap<>();
        List<JsonObject> all = new ArrayList<>(pieces);
        for (JsonElement e : request.getAsJsonArray("Lines")) {
            if (text(e.getAsJsonObject(), "StockCode").equalsIgnoreCase(stockcode)) {
                for (JsonElement t : e.getAsJsonObject().getAsJsonArray(receipting ? "Receipts" : "Picks")) {
                    all.add(t.getAsJsonObject());
                }
            }
        }
        for (JsonObject piece : all) {
            double quantity = piece.get("Quantity").getAsDouble();
            if (!text(piece, "Serialno").isEmpty() && quantity > 0) {
                JsonObject serial = new JsonObject();
                serial.addProperty("Stockcode", stockcode);
                serial.addProperty("SerialNumber", text(piece, "Serialno"));
                serials.add(serial);
            } else if (!text(piece, "Batchcode").isEmpty()) {
                JsonObject batch = byBatch.get(text(piece, "Batchcode"));
                if (batch == null) {
                    batch = new JsonObject();
                    batch.addProperty("Stockcode", stockcode);
                    batch.addProperty("BatchNumber", text(piece, "Batchcode"));
                    batch.addProperty("ExpiryDate", expiry(piece));
                    batch.addProperty("Location", location);
                    batch.addProperty("Quantity", 0);
                    batch.addProperty("InUse", false);
                    batch.addProperty("CanPick", true);
                    byBatch.put(text(piece, "Batchcode"), batch);
                }
                batch.addProperty("Quantity", batch.get("Quantity").getAsDouble() + quantity);
            }
        }
        for (JsonObject batch : byBatch.values()) {
            if (batch.get("Quantity").getAsDouble() > 0) {
                batches.add(batch);
            }
        }
        for (JsonObject piece : pieces) {
            if (!text(piece, "Bincode").isEmpty()) {
                bins.add(binEntry(store, piece, stockcode, location, 0, -1));
            }
        }
    }

    /** A PutawayStockLocBinInfo entry: a bin's stock (order type 0) or what the request took from it (3). */
    private static JsonObject binEntry(Store store, JsonObject piece, String stockcode, int location, int orderType, int orderSeqNo) {
        JsonObject entry = new JsonObject();
        entry.addProperty("Seqno", number(piece, "Seqno"));
        entry.addProperty("Stockcode", stockcode);
        entry.addProperty("Bincode", text(piece, "Bincode"));
        if (!text(piece, "Batchcode").isEmpty()) {
            entry.addProperty("Batchcode", text(piece, "Batchcode"));
            entry.addProperty("Expiry", expiry(piece));
        }
        if (!text(piece, "Serialno").isEmpty()) {
            entry.addProperty("Serialno", text(piece, "Serialno"));
        }
        entry.addProperty("Location", location);
        entry.addProperty("Quantity", piece.get("Quantity").getAsDouble());
        entry.addProperty("OrderType", orderType);
        entry.addProperty("OrderSeqNo", orderSeqNo);
        JsonObject bin = store.find("bins", "BinCode", text(piece, "Bincode"));
        entry.addProperty("iBinSortOrder", bin == null ? -1 : number(bin, "SortOrder"));
        return entry;
    }

    // ---- Picks and receipts ----

    /**
     * Picking takes stock out of FromLoc (the given bin, batch and serial, or else the first that
     * hold it); receipting takes it out of what is in transit and puts it into ToLoc. An
     * out-of-stock pick only records the shortfall.
     */
    private static JsonObject pick(Store store, JsonObject request, JsonObject line, JsonObject r) {
        boolean receipting = isReceipting(request);
        double quantity = r.get("PickQty").getAsDouble();
        double left = target(line, receipting) - taken(line, receipting) - outOfStock(line, receipting);
        if (number(r, "PickType") == 2) {
            line.addProperty(receipting ? "ReceiptOutOfStockQty" : "OutOfStockQty", outOfStock(line, receipting) + Math.max(0, Math.min(quantity, left)));
            line.addProperty(receipting ? "ReceiptDone" : "Done", true);
            request.addProperty("BEStatus", IN_PROGRESS);
            return ok();
        }
        boolean overPick = !receipting && store.setting("DA_TRANSFER_ALLOW_OVER_PICKING").equals("1");
        if (quantity <= 0 || (quantity > left + 0.0001 && !overPick)) {
            return error("Only " + fmt(left) + " of " + text(line, "StockCode") + " is left to " + (receipting ? "receipt." : "pick."));
        }
        JsonObject bin = r.has("MultiBinInfo") && r.get("MultiBinInfo").isJsonObject() ? r.getAsJsonObject("MultiBinInfo") : new JsonObject();
        String bincode = text(bin, "Bincode");
        String batch = !text(r, "BatchNumber").isEmpty() ? text(r, "BatchNumber") : text(bin, "Batchcode");
        String serial = !text(r, "SerialNumber").isEmpty() ? text(r, "SerialNumber") : text(bin, "Serialno");
        String stockcode = text(line, "StockCode");
        List<JsonObject> from = new ArrayList<>();
        double available = 0;
        for (JsonObject piece : source(store, request, stockcode, receipting)) {
            if (piece.get("Quantity").getAsDouble() > 0 && (bincode.isEmpty() || text(piece, "Bincode").equalsIgnoreCase(bincode))
                    && (batch.isEmpty() || text(piece, "Batchcode").equalsIgnoreCase(batch))
                    && (serial.isEmpty() || text(piece, "Serialno").equalsIgnoreCase(serial))) {
                from.add(piece);
                available += piece.get("Quantity").getAsDouble();
            }
        }
        if (available < quantity - 0.0001) {
            String where = (bincode.isEmpty() ? "" : " bin " + bincode) + (batch.isEmpty() ? "" : " batch " + batch) + (serial.isEmpty() ? "" : " serial " + serial);
            return error("Not enough " + stockcode + where + (receipting ? " in transit." : " at this location."));
        }
        int toLoc = number(request, "ToLoc");
        String toBin = "";
        for (JsonObject row : StockActions.levels(store, stockcode, toLoc)) {
            if (!text(row, "Bincode").isEmpty()) {
                toBin = text(row, "Bincode");
                break;
            }
        }
        double remaining = quantity;
        for (JsonObject piece : from) {
            double part = Math.min(remaining, piece.get("Quantity").getAsDouble());
            if (part <= 0) {
                break;
            }
            remaining -= part;
            JsonObject taken = new JsonObject();
            taken.addProperty("Bincode", text(piece, "Bincode"));
            taken.addProperty("Batchcode", text(piece, "Batchcode"));
            taken.addProperty("Serialno", text(piece, "Serialno"));
            taken.addProperty("Quantity", part);
            if (piece.has("Expiry")) {
                taken.add("Expiry", piece.get("Expiry"));
            }
            if (receipting) {
                taken.addProperty("ToBin", toBin);
                StockActions.adjust(store, stockcode, toLoc, toBin, text(piece, "Batchcode"), text(piece, "Serialno"), part);
                line.getAsJsonArray("Receipts").add(taken);
            } else {
                StockActions.adjust(store, stockcode, number(request, "FromLoc"), text(piece, "Bincode"), text(piece, "Batchcode"), text(piece, "Serialno"), -part);
                line.getAsJsonArray("Picks").add(taken);
            }
        }
        request.addProperty("BEStatus", IN_PROGRESS);
        return ok();
    }

    /** Puts back everything the line took at its stage and clears its shortfall. */
    private static void reset(Store store, JsonObject request, JsonObject line) {
        boolean receipting = isReceipting(request);
        String stockcode = text(line, "StockCode");
        for (JsonElement e : line.getAsJsonArray(receipting ? "Receipts" : "Picks")) {
            JsonObject piece = e.getAsJsonObject();
            double quantity = piece.get("Quantity").getAsDouble();
            if (receipting) {
                StockActions.adjust(store, stockcode, number(request, "ToLoc"), text(piece, "ToBin"), text(piece, "Batchcode"), text(piece, "Serialno"), -quantity);
            } else {
                StockActions.adjust(store, stockcode, number(request, "FromLoc"), text(piece, "Bincode"), text(piece, "Batchcode"), text(piece, "Serialno"), quantity);
            }
        }
        line.add(receipting ? "Receipts" : "Picks", new JsonArray());
        line.addProperty(receipting ? "ReceiptOutOfStockQty" : "OutOfStockQty", 0);
        line.addProperty(receipting ? "ReceiptDone" : "Done", false);
    }

    /**
     * What the stage can take the stockcode from: when picking, the FromLoc ledger rows; when
     * receipting, what the picks despatched, less what has been receipted of it.
     */
    private static List<JsonObject> source(Store store, JsonObject request, String stockcode, boolean receipting) {
        List<JsonObject> pieces = new ArrayList<>();
        if (!receipting) {
            pieces.addAll(StockActions.levels(store, stockcode, number(request, "FromLoc")));
            return pieces;
        }
        for (JsonElement e : request.getAsJsonArray("Lines")) {
            JsonObject line = e.getAsJsonObject();
            if (!text(line, "StockCode").equalsIgnoreCase(stockcode)) {
                continue;
            }
            for (JsonElement p : line.getAsJsonArray("Picks")) {
                JsonObject pick = p.getAsJsonObject();
                JsonObject piece = null;
                for (JsonObject held : pieces) {
                    if (samePlace(held, pick)) {
                        piece = held;
                    }
                }
                if (piece == null) {
                    piece = pick.deepCopy();
                    piece.addProperty("Quantity", 0);
                    pieces.add(piece);
                }
                piece.addProperty("Quantity", piece.get("Quantity").getAsDouble() + pick.get("Quantity").getAsDouble());
            }
        }
        for (JsonElement e : request.getAsJsonArray("Lines")) {
            JsonObject line = e.getAsJsonObject();
            if (text(line, "StockCode").equalsIgnoreCase(stockcode)) {
                for (JsonElement t : line.getAsJsonArray("Receipts")) {
                    for (JsonObject piece : pieces) {
                        if (samePlace(piece, t.getAsJsonObject())) {
                            piece.addProperty("Quantity", piece.get("Quantity").getAsDouble() - t.getAsJsonObject().get("Quantity").getAsDouble());
                        }
                    }
                }
            }
        }
        return pieces;
    }

    // ---- Line changes ----

    /** Action 1 sets a line's quantity (not below what is picked), 2 removes an unpicked line, 3 adds a line. */
    private static JsonObject changeLine(Store store, JsonObject r) {
        JsonObject request = store.find("transferRequests", "StockRequestSeqno", number(r, "OrderNumber"));
        JsonObject refused = claimed(store, request, r);
        if (refused != null) {
            return refused;
        }
        if (isReceipting(request)) {
            return error("Transfer request " + number(r, "OrderNumber") + " has been despatched; its lines can no longer change.");
        }
        JsonArray lines = request.getAsJsonArray("Lines");
        int action = number(r, "Action");
        double quantity = r.get("Quantity").getAsDouble();
        if (action == 3) {
            JsonObject item = StockActions.item(store, text(r, "StockCode"));
            if (item == null || quantity <= 0) {
                return error(item == null ? "Unknown stock code " + text(r, "StockCode") : "The quantity must be more than 0.");
            }
            JsonObject line = new JsonObject();
            int lineId = 0;
            for (JsonElement e : lines) {
                lineId = Math.max(lineId, number(e.getAsJsonObject(), "LineId"));
            }
            line.addProperty("LineId", lineId + 1);
            line.add("StockCode", item.get("StockCode"));
            line.addProperty("OrderedQty", quantity);
            line.add("Picks", new JsonArray());
            line.add("Receipts", new JsonArray());
            lines.add(line);
            return ok();
        }
        JsonObject line = line(request, number(r, "LineId"));
        if (line == null) {
            return error("Transfer request " + number(r, "OrderNumber") + " has no line " + number(r, "LineId") + ".");
        }
        if (action == 1) {
            if (quantity < taken(line, false)) {
                return error("The quantity cannot be less than the " + fmt(taken(line, false)) + " already picked.");
            }
            line.addProperty("OrderedQty", quantity);
            return ok();
        }
        if (action == 2) {
            if (taken(line, false) > 0) {
                return error("Un-pick the line before removing it.");
            }
            lines.remove(line);
            return ok();
        }
        return error("Unknown line action " + action);
    }

    // ---- Ownership ----

    /** The ownership error when another device or user holds the request, else null. */
    private static JsonObject ownership(Store store, JsonObject request, JsonObject r) {
        String device = text(request, "DeviceId");
        int user = number(request, "UserId");
        JsonObject holder = store.find("users", "UserId", user);
        String name = holder == null ? "another user" : holder.get("Name").getAsString();
        if (!device.isEmpty() && !device.equals(text(r, "DeviceId"))) {
            return status(ERROR_DEVICE_DOES_NOT_OWN_ORDER, "Transfer request " + number(request, "StockRequestSeqno") + " is open on another device (" + name + ").");
        }
        if (user != 0 && user != number(r, "UserId")) {
            return status(ERROR_USER_DOES_NOT_OWN_ORDER, "Transfer request " + number(request, "StockRequestSeqno") + " is open for " + name + ".");
        }
        return null;
    }

    /** As ownership, and the request must exist and be open on this device. */
    private static JsonObject claimed(Store store, JsonObject request, JsonObject r) {
        if (request == null) {
            return error("Unknown transfer request.");
        }
        if (text(request, "DeviceId").isEmpty()) {
            return status(ERROR_DEVICE_DOES_NOT_OWN_ORDER, "Transfer request " + number(request, "StockRequestSeqno") + " is not open on this device.");
        }
        return ownership(store, request, r);
    }

    /** Runs the step on the request's line (OrderId, OrderItemId) when the request is claimed by the caller and has the line. */
    private static JsonObject onLine(Store store, JsonObject r, BiFunction<JsonObject, JsonObject, JsonObject> step) {
        JsonObject request = store.find("transferRequests", "StockRequestSeqno", number(r, "OrderId"));
        JsonObject refused = claimed(store, request, r);
        if (refused != null) {
            return refused;
        }
        JsonObject line = line(request, number(r, "OrderItemId"));
        if (line == null) {
            return error("Transfer request " + number(r, "OrderId") + " has no line " + number(r, "OrderItemId") + ".");
        }
        return step.apply(request, line);
    }

    private static void release(JsonObject request) {
        request.addProperty("UserId", 0);
        request.addProperty("DeviceId", "");
    }

    // ---- Helpers ----

    private static JsonObject summary(Store store, JsonObject request) {
        JsonObject summary = new JsonObject();
        for (String field : new String[]{"StockRequestSeqno", "FromLoc", "ToLoc", "RequestDate", "RequireDate", "BEStatus", "Notes", "DeliveryAddress"}) {
            summary.add(field, request.get(field));
        }
        summary.addProperty("FromLocString", text(store.find("locations", "Id", number(request, "FromLoc")), "Code"));
        summary.addProperty("ToLocString", text(store.find("locations", "Id", number(request, "ToLoc")), "Code"));
        JsonObject holder = store.find("users", "UserId", number(request, "UserId"));
        summary.addProperty("UserName", holder == null ? "" : holder.get("Name").getAsString());
        summary.addProperty("IsBELocked", !text(request, "DeviceId").isEmpty());
        summary.addProperty("IsEXOLocked", false);
        return summary;
    }

    private static boolean isReceipting(JsonObject request) {
        return request.get("Despatched").getAsBoolean();
    }

    private static JsonObject line(JsonObject request, int lineId) {
        for (JsonElement e : request.getAsJsonArray("Lines")) {
            if (number(e.getAsJsonObject(), "LineId") == lineId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** What the stage must account for: the ordered quantity when picking, the despatched one when receipting. */
    private static double target(JsonObject line, boolean receipting) {
        return receipting ? taken(line, false) : line.get("OrderedQty").getAsDouble();
    }

    private static double taken(JsonObject line, boolean receipting) {
        double total = 0;
        for (JsonElement e : line.getAsJsonArray(receipting ? "Receipts" : "Picks")) {
            total += e.getAsJsonObject().get("Quantity").getAsDouble();
        }
        return total;
    }

    private static double outOfStock(JsonObject line, boolean receipting) {
        return PickingActions.value(line, receipting ? "ReceiptOutOfStockQty" : "OutOfStockQty");
    }

    private static boolean samePlace(JsonObject a, JsonObject b) {
        return text(a, "Bincode").equalsIgnoreCase(text(b, "Bincode")) && text(a, "Batchcode").equalsIgnoreCase(text(b, "Batchcode"))
                && text(a, "Serialno").equalsIgnoreCase(text(b, "Serialno"));
    }

    /** A ledger expiry ("yyyy-MM-dd'T'HH:mm:ss") as the app's batch models read it (dd/MM/yyyy), or null. */
    private static String expiry(JsonObject piece) {
        return text(piece, "Expiry").isEmpty() ? null : StockActions.shortDate(text(piece, "Expiry"));
    }

    private static String fmt(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
