// Part of the stand-in for the ERP back end's web service (see WebServiceStandIn and the README).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.Function;

import static standin.StartActions.now;
import static standin.StartActions.number;
import static standin.StartActions.text;
import static standin.WebServiceStandIn.ERROR_DEVICE_DOES_NOT_OWN_ORDER;
import static standin.WebServiceStandIn.ERROR_USER_DOES_NOT_OWN_ORDER;
import static standin.WebServiceStandIn.error;
import static standin.WebServiceStandIn.ok;
import static standin.WebServiceStandIn.status;

/**
 * Sales order picking and sales order transfer. Orders ("salesOrders" with Lines) are found by their
 * back-end number (the app's order number), their customers ("customers") by AccNo; each line keeps its picked, out-of-stock, not-delivered and
 * substituted quantities, its batches and serials, and the stock it took ("Picks": bin, batch,
 * serial, quantity), so a reset puts that stock back. Picks take stock out of the ledger
 * (StockActions.adjust); a transfer submit puts the picked stock into the destination location.
 * An order is claimed by the user and device that load it; another user (or the same user on
 * another device) gets the ownership error until it is released (stop, send back, submit).
 */
public class PickingActions {

    static final int ERROR_ORDER_HAS_NO_ITEMS = 4;

    /** An answer other than success, thrown from deep inside an action. */
    static class Refusal extends RuntimeException {
        final JsonObject answer;

        Refusal(JsonObject answer) {
            super(answer.get("StatusMessage").getAsString());
            this.answer = answer;
        }
    }

    static WebServiceStandIn.Action guarded(Function<JsonObject, JsonObject> action) {
        return r -> {
            try {
                return action.apply(r);
            } catch (Refusal refusal) {
                return refusal.answer;
            }
        };
    }

    public static void register(WebServiceStandIn s) {
        Store store = s.store;
        s.on("ScanOrder", "RequestAvailableOrders", guarded(r -> {
            JsonArray orders = new JsonArray();
            String search = text(r, "SearchText").trim().toLowerCase();
            for (JsonElement e : store.table("salesOrders")) {
                JsonObject order = e.getAsJsonObject();
                String status = text(order, "OrderStatus");
                if (number(order, "Location") != number(r, "Location") || isDone(order)
                        || (number(r, "ViewFilter") == 2 && !status.equals("READY"))
                        || (number(r, "ViewFilter") == 3 && !status.equals("PICKED"))) {
                    continue;
                }
                JsonObject customer = customer(store, order);
                if (!search.isEmpty() && !text(order, "BackEndId").equals(search)
                        && !text(customer, "Name").toLowerCase().contains(search)) {
                    continue;
                }
                orders.add(summary(store, order, customer, number(r, "UserId"), text(r, "DeviceId")));
            }
            JsonObject answer = ok();
            answer.add("AvailableOrders", orders);
            return answer;
        }));
        s.on("ScanOrder", "RequestOrderTypesForPicking", r -> {
            JsonObject answer = ok();
            answer.add("OrderTypes", store.table("orderTypes"));
            return answer;
        });
        s.on("ScanOrder", "TryRequestOrderForPicking", guarded(r -> {
            JsonObject order = order(store, number(r, "OrderId"));
            checkOwner(store, r, order, true);
            claim(order, r);
            return ok();
        }));
        s.on("ScanOrder", "RequestOrderForPickingOverride", guarded(r -> {
            JsonObject order = order(store, number(r, "OrderId"));
            claim(order, r);
            if (text(order, "OrderStatus").equals("READY")) {
                order.addProperty("OrderStatus", "PICKING");
            }
            return detail(store, order);
        }));
        s.on("ScanOrder", "RequestScanPickItem", guarded(r -> pick(store, r, false)));
        s.on("ScanOrder", "RequestManualPickItem", guarded(r -> pick(store, r, true)));
        s.on("ScanOrder", "RequestOutOfStockItem", guarded(r -> {
            JsonObject line = ownedLine(store, r, number(r, "OrderItemId"))[1];
            line.addProperty("OutOfStockQty", remaining(line));
            return ok();
        }));
        s.on("ScanOrder", "RequestNotDeliveredItem", guarded(r -> {
            JsonObject line = ownedLine(store, r, number(r, "OrderItemId"))[1];
            line.addProperty("NotDeliveredQty", remaining(line));
            return ok();
        }));
        s.on("ScanOrder", "RequestSubstituteItem", guarded(r -> {
            JsonObject[] ref = ownedLine(store, r, number(r, "OrderItemId"));
            JsonObject item = StockActions.item(store, text(r, "SubstituteBackEndId"));
            double quantity = r.get("Quantity").getAsDouble();
            if (item == null || quantity <= 0) {
                throw new Refusal(error("No stock item " + text(r, "SubstituteBackEndId") + " to substitute, or no quantity."));
            }
            String code = item.get("StockCode").getAsString();
            takeStock(store, ref[1], code, number(ref[0], "Location"), null, "", "", quantity);
            ref[1].addProperty("SubstitutedItem", code);
            ref[1].addProperty("SubstitutedQty", quantity);
            return ok();
        }));
        s.on("ScanOrder", "RequestGetPickingSubstitution", guarded(r -> {
            JsonObject order = order(store, number(r, "OrderBackEndId"));
            checkOwner(store, r, order, false);
            JsonObject substitution = r.getAsJsonObject("PickingSubstitution");
            JsonObject original = line(order, number(substitution, "SubstitutedOrderItemId"));
            JsonObject item = StockActions.item(store, text(substitution, "SubstituteToStockCode"));
            if (original == null || item == null) {
                throw new Refusal(error("The substitution names an unknown line or stock item."));
            }
            JsonObject line = addLine(store, order, item.get("StockCode").getAsString(), substitution.get("SubstituteToQty").getAsDouble());
            original.addProperty("SubstitutedOrderItemId", number(line, "OrderItemId"));
            JsonObject answer = ok();
            answer.add("SubstituteOrderItem", orderItem(store, order, line));
            String[] codes = {item.get("StockCode").getAsString()};
            answer.add("ItemSerialNumbers", serials(store, order, codes));
            answer.add("ItemBatchNumbers", batches(store, order, codes));
            answer.add("MultiBinList", multibin(store, order, codes));
            return answer;
        }));
        s.on("ScanOrder", "RequestAddItemToSalesOrder", guarded(r -> {
            JsonObject order = order(store, number(r, "OrderId"));
            checkOwner(store, r, order, false);
            JsonObject item = StockActions.item(store, text(r, "StockCode"));
            if (item == null || r.get("Quantity").getAsDouble() <= 0) {
                throw new Refusal(error("No stock item " + text(r, "StockCode") + " to add, or no quantity."));
            }
            addLine(store, order, item.get("StockCode").getAsString(), r.get("Quantity").getAsDouble());
            return ok();
        }));
        s.on("ScanOrder", "RequestUpdateSalesOrderLineQuantity", guarded(r -> {
            // The app sends the line's number on its order and the order's number (StockBinId).
            JsonObject order = order(store, number(r, "StockBinId"));
            checkOwner(store, r, order, false);
            JsonObject line = null;
            for (JsonElement e : lines(order)) {
                if (number(e.getAsJsonObject(), "BackEndId") == number(r, "SalesOrderLineId")) {
                    line = e.getAsJsonObject();
                }
            }
            double quantity = r.get("Quantity").getAsDouble();
            if (line == null || quantity < picked(line)) {
                throw new Refusal(error("The ordered quantity cannot be set below the picked quantity."));
            }
            line.addProperty("OrderedQty", quantity);
            return ok();
        }));
        s.on("ScanOrder", "RequestResetPickItem", guarded(r -> {
            JsonObject[] ref = ownedLine(store, r, number(r, "OrderItemId"));
            if (number(r, "BlendedPickingResetContainerId") > 0) {
                // A blended reset takes back one container's share: the app sends what stays picked.
                double keep = r.get("BlendedPickingManualQty").getAsDouble() + r.get("BlendedPickingScanQty").getAsDouble();
                double back = picked(ref[1]) - keep;
                returnStock(store, ref[0], ref[1], null, back);
                ref[1].addProperty("ScanPickedQty", r.get("BlendedPickingScanQty").getAsDouble());
                ref[1].addProperty("ManualPickedQty", r.get("BlendedPickingManualQty").getAsDouble());
                PackingActions.unpack(store, number(r, "BlendedPickingResetContainerId"), ref[1], null, back);
            } else {
                resetLine(store, ref[0], ref[1]);
            }
            return ok();
        }));
        s.on("ScanOrder", "RequestResetPickItemBatchcode", guarded(r -> {
            JsonObject[] ref = ownedLine(store, r, number(r.getAsJsonObject("OrderItem"), "OrderItemId"));
            resetBatch(store, ref, text(r, "BatchNumber"), -1);
            return ok();
        }));
        s.on("ScanOrder", "RequestResetBlendedPickItemBatchcode", guarded(r -> {
            JsonObject[] ref = ownedLine(store, r, number(r.getAsJsonObject("OrderItem"), "OrderItemId"));
            double quantity = r.get("BlendedResetQuantity").getAsDouble();
            resetBatch(store, ref, text(r, "BatchNumber"), quantity);
            PackingActions.unpack(store, number(r, "BlendedResetContainerId"), ref[1], text(r, "BatchNumber"), quantity);
            return ok();
        }));
        s.on("ScanOrder", "RequestBatchCut", guarded(r -> {
            // A roll batch is cut in two: the old code keeps OldQty and NewBatchcode gets NewQty,
            // in the ledger and in what the line has picked.
            JsonObject[] ref = ownedLine(store, r, number(r.getAsJsonObject("OrderItem"), "OrderItemId"));
            String code = text(ref[1], "StockCode");
            String oldBatch = text(r, "OldBatchcode");
            String newBatch = text(r, "NewBatchcode");
            double newQty = r.get("NewQty").getAsDouble();
            JsonObject pick = null;
            for (JsonElement e : picks(ref[1])) {
                if (text(e.getAsJsonObject(), "Batchcode").equals(oldBatch)) {
                    pick = e.getAsJsonObject();
                }
            }
            if (pick == null || newBatch.isEmpty() || newQty <= 0 || newQty > pick.get("Quantity").getAsDouble()) {
                throw new Refusal(error("Batch " + oldBatch + " cannot be cut by " + newQty + "."));
            }
            pick.addProperty("Quantity", pick.get("Quantity").getAsDouble() - newQty);
            JsonObject cut = pick.deepCopy();
            cut.addProperty("Batchcode", newBatch);
            cut.addProperty("Quantity", newQty);
            picks(ref[1]).add(cut);
            addBatch(ref[1], oldBatch, -newQty);
            addBatch(ref[1], newBatch, newQty);
            JsonObject source = StockActions.adjust(store, code, number(ref[0], "Location"), text(pick, "Bincode"), oldBatch, "", 0);
            JsonObject row = StockActions.adjust(store, code, number(ref[0], "Location"), text(pick, "Bincode"), newBatch, "", 0);
            if (source.has("Expiry")) {
                row.add("Expiry", source.get("Expiry"));
            }
            return ok();
        }));
        s.on("ScanOrder", "RequestSubmit", guarded(r -> {
            JsonObject order = order(store, number(r.getAsJsonObject("Order"), "BackEndId"));
            checkOwner(store, r, order, false);
            int type = number(r, "SubmitType");
            for (JsonElement e : lines(order)) {
                if (type != 1 && number(e.getAsJsonObject(), "LineType") != 1 && remaining(e.getAsJsonObject()) > 0) {
                    throw new Refusal(error("Order " + number(order, "BackEndId") + " still has lines to pick."));
                }
            }
            if (number(r, "PrinterId") > 0) {
                JsonObject printer = store.find("printers", "ID", number(r, "PrinterId"));
                if (printer == null) {
                    throw new Refusal(error("Unknown printer " + number(r, "PrinterId")));
                }
                StockActions.print(store, printer, (type == 2 ? "PICKING_SUBMIT_FOR_INVOICING " : "PICKING_SUBMIT_FOR_CHECKING ") + number(order, "BackEndId"));
            }
            JsonObject submitted = r.getAsJsonObject("Order");
            for (String field : new String[]{"Courier", "CourierService", "ConNote", "Note", "NetWeight", "TotalWeight", "Trolleys", "Cartons", "Pallets", "Skids",
                    "FreightStockcode", "FreightPrice"}) {
                if (submitted.has(field)) {
                    order.add(field, submitted.get(field));
                }
            }
            for (String field : new String[]{"SubmitType", "ShortPickedCode", "PickingSummaryExtraFields", "CourierPackingDetails", "ServiceNo"}) {
                if (r.has(field)) {
                    order.add(field, r.get(field));
                }
            }
            order.addProperty("OrderStatus", type == 2 ? "INVOICED" : "PICKED");
            order.addProperty("Submitted", now());
            release(order);
            return ok();
        }));
        s.on("ScanOrder", "RequestSubmitSalesOrderTransfer", guarded(r -> {
            JsonObject order = order(store, number(r.getAsJsonObject("Order"), "BackEndId"));
            checkOwner(store, r, order, false);
            int to = number(r, "ToLocation");
            if (store.find("locations", "Id", to) == null || to == number(order, "Location")) {
                throw new Refusal(error("Choose another location to transfer to."));
            }
            for (JsonElement e : lines(order)) {
                for (JsonElement p : picks(e.getAsJsonObject())) {
                    JsonObject pick = p.getAsJsonObject();
                    StockActions.adjust(store, text(pick, "Stockcode"), to, "", text(pick, "Batchcode"), text(pick, "Serialno"), pick.get("Quantity").getAsDouble());
                }
            }
            order.addProperty("OrderStatus", "TRANSFERRED");
            order.addProperty("TransferredTo", to);
            order.addProperty("Submitted", now());
            release(order);
            return ok();
        }));
        s.on("ScanOrder", "RequestSendBackToOffice", guarded(r -> {
            JsonObject order = order(store, number(r, "OrderId"));
            checkOwner(store, r, order, true);
            for (JsonElement e : lines(order)) {
                resetLine(store, order, e.getAsJsonObject());
            }
            if (r.has("BlendedOrder") && r.get("BlendedOrder").getAsBoolean()) {
                PackingActions.dropContainers(store, number(order, "BackEndId"));
            }
            order.addProperty("OrderStatus", "READY");
            order.addProperty("SendBackNotes", text(r, "Notes"));
            release(order);
            return ok();
        }));
        s.on("ScanOrder", "RequestStopPickOrder", guarded(r -> {
            JsonObject order = order(store, number(r, "OrderId"));
            checkOwner(store, r, order, false);
            release(order);
            return ok();
        }));
        s.on("ScanOrder", "RequestNotifyOffice", guarded(r -> {
            JsonObject order = order(store, number(r, "OrderId"));
            if (text(r, "Notes").trim().isEmpty()) {
                throw new Refusal(error("The message is empty."));
            }
            JsonObject message = new JsonObject();
            message.add("OrderId", order.get("BackEndId"));
            message.add("UserId", r.get("UserId"));
            message.add("Notes", r.get("Notes"));
            message.addProperty("Sent", now());
            store.table("officeMessages").add(message);
            return ok();
        }));
        s.on("ScanOrder", "RequestSaveCustomerAlertResponse", guarded(r -> {
            JsonObject order = order(store, number(r, "OrderId"));
            order.addProperty("CustomerAlertResponse", text(r, "Response"));
            order.addProperty("CustomerAlertKey", text(r, "AlertKey"));
            return ok();
        }));
    }

    // ---- Orders and lines ----

    /** The open or finished order with that back-end number. */
    static JsonObject order(Store store, int backEndId) {
        JsonObject order = store.find("salesOrders", "BackEndId", backEndId);
        if (order == null) {
            throw new Refusal(error("Order " + backEndId + " was not found."));
        }
        return order;
    }

    static boolean isDone(JsonObject order) {
        String status = text(order, "OrderStatus");
        return status.equals("INVOICED") || status.equals("TRANSFERRED");
    }

    static JsonObject line(JsonObject order, int orderItemId) {
        for (JsonElement e : lines(order)) {
            if (number(e.getAsJsonObject(), "OrderItemId") == orderItemId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The order and the line with that id, checked to belong to the requesting user and device. */
    static JsonObject[] ownedLine(Store store, JsonObject r, int orderItemId) {
        for (JsonElement e : store.table("salesOrders")) {
            JsonObject line = line(e.getAsJsonObject(), orderItemId);
            if (line != null) {
                checkOwner(store, r, e.getAsJsonObject(), false);
                return new JsonObject[]{e.getAsJsonObject(), line};
            }
        }
        throw new Refusal(error("Order line " + orderItemId + " was not found."));
    }

    /**
     * Refuses an order held by another user (or by the user on another device); unless freeOk,
     * an order that nobody holds is refused too.
     */
    static void checkOwner(Store store, JsonObject r, JsonObject order, boolean freeOk) {
        if (isDone(order)) {
            throw new Refusal(error("Order " + number(order, "BackEndId") + " is already " + text(order, "OrderStatus").toLowerCase() + "."));
        }
        int owner = number(order, "OwnerUserId");
        if (owner == 0 && freeOk) {
            return;
        }
        if (owner != number(r, "UserId")) {
            throw new Refusal(status(ERROR_USER_DOES_NOT_OWN_ORDER, "Order " + number(order, "BackEndId") + " is held by "
                    + (owner == 0 ? "nobody" : userName(store, owner)) + "."));
        }
        if (!text(order, "OwnerDeviceId").equals(text(r, "DeviceId"))) {
            throw new Refusal(status(ERROR_DEVICE_DOES_NOT_OWN_ORDER, "Order " + number(order, "BackEndId") + " is held on another device."));
        }
    }

    static void claim(JsonObject order, JsonObject r) {
        if (isDone(order)) {
            throw new Refusal(error("Order " + number(order, "BackEndId") + " is already " + text(order, "OrderStatus").toLowerCase() + "."));
        }
        order.add("OwnerUserId", r.get("UserId"));
        order.add("OwnerDeviceId", r.get("DeviceId"));
    }

    static void release(JsonObject order) {
        order.addProperty("OwnerUserId", 0);
        order.addProperty("OwnerDeviceId", "");
    }

    static String userName(Store store, int userId) {
        JsonObject user = store.find("users", "UserId", userId);
        return user == null ? "user " + userId : text(user, "Name");
    }

    /** The order's customer ("customers" by AccNo) as the app's Customer reads it. */
    static JsonObject customer(Store store, JsonObject order) {
        JsonObject row = store.find("customers", "AccNo", number(order, "AccNo"));
        JsonObject customer = new JsonObject();
        if (row != null) {
            customer.add("CustomerId", row.get("AccNo"));
            customer.add("BackEndId", row.get("AccNo"));
            customer.add("Name", row.get("Description"));
            for (String field : new String[]{"Address", "Notes", "AllowsSubstitution", "AlertMessage"}) {
                customer.add(field, row.get(field));
            }
        }
        return customer;
    }

    /** The order's lines; none for a sales order kept only for other modules. */
    static JsonArray lines(JsonObject order) {
        return order.has("Lines") ? order.getAsJsonArray("Lines") : new JsonArray();
    }

    static double value(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsDouble() : 0;
    }

    static double picked(JsonObject line) {
        return value(line, "ScanPickedQty") + value(line, "ManualPickedQty");
    }

    /** What is still to pick on the line. */
    static double remaining(JsonObject line) {
        return Math.max(0, value(line, "OrderedQty") - picked(line) - value(line, "OutOfStockQty") - value(line, "NotDeliveredQty"));
    }

    static JsonArray picks(JsonObject line) {
        if (!line.has("Picks")) {
            line.add("Picks", new JsonArray());
        }
        return line.getAsJsonArray("Picks");
    }

    static JsonObject addLine(Store store, JsonObject order, String stockcode, double quantity) {
        int lineNo = 0;
        int id = 0;
        for (JsonElement e : store.table("salesOrders")) {
            for (JsonElement l : lines(e.getAsJsonObject())) {
                id = Math.max(id, number(l.getAsJsonObject(), "OrderItemId"));
            }
        }
        for (JsonElement l : lines(order)) {
            lineNo = Math.max(lineNo, number(l.getAsJsonObject(), "BackEndId"));
        }
        JsonObject line = new JsonObject();
        line.addProperty("OrderItemId", id + 1);
        line.addProperty("BackEndId", lineNo + 1);
        line.addProperty("StockCode", stockcode);
        line.addProperty("OrderedQty", quantity);
        order.getAsJsonArray("Lines").add(line);
        return line;
    }

    // ---- Picking and stock ----

    static JsonObject pick(Store store, JsonObject r, boolean manual) {
        JsonObject[] ref = ownedLine(store, r, number(r, "OrderItemId"));
        JsonObject order = ref[0];
        JsonObject line = ref[1];
        double quantity = manual ? r.get("BatchQuantity").getAsDouble() : r.get("PickQty").getAsDouble();
        String batch = text(r, "BatchNumber");
        String serial = text(r, "SerialNumber");
        String code = text(line, "StockCode");
        // A roll batch is taken whole when batch codes are made per roll; the excess is cut off later.
        boolean wholeRoll = !batch.isEmpty() && store.setting("RECEIPTING_ENABLE_AUTO_BATCHCODE_PER_ROLL").equals("1");
        if (quantity > remaining(line) + 0.0000001 && !wholeRoll) {
            throw new Refusal(error("Only " + remaining(line) + " of " + code + " is left to pick on order " + number(order, "BackEndId") + "."));
        }
        String bin = r.has("MultiBinInfo") && r.get("MultiBinInfo").isJsonObject() ? text(r.getAsJsonObject("MultiBinInfo"), "Bincode") : null;
        if (quantity >= 0) {
            takeStock(store, line, code, number(order, "Location"), bin, batch, serial, quantity);
        } else {
            returnStock(store, order, line, serial.isEmpty() ? batch : serial, -quantity);
        }
        if (manual) {
            line.addProperty("ManualPickedQty", value(line, "ManualPickedQty") + quantity);
        } else {
            line.addProperty("ScanPickedQty", value(line, "ScanPickedQty") + quantity);
        }
        if (!batch.isEmpty()) {
            addBatch(line, batch, quantity);
        }
        if (!serial.isEmpty()) {
            if (!line.has("SerialNumbers")) {
                line.add("SerialNumbers", new JsonArray());
            }
            line.getAsJsonArray("SerialNumbers").remove(new JsonPrimitive(serial));
            if (quantity > 0) {
                line.getAsJsonArray("SerialNumbers").add(serial);
            }
        }
        if (number(r, "ContainerSeqNo") > 0) {
            PackingActions.pack(store, number(r, "ContainerSeqNo"), order, line, batch, serial, quantity, value(r, "PickedWeight"));
        }
        return ok();
    }

    static void addBatch(JsonObject line, String batch, double quantity) {
        if (!line.has("BatchNumbers")) {
            line.add("BatchNumbers", new JsonArray());
        }
        JsonArray batches = line.getAsJsonArray("BatchNumbers");
        for (JsonElement e : batches) {
            JsonObject b = e.getAsJsonObject();
            if (text(b, "BatchNumber").equals(batch)) {
                b.addProperty("Quantity", b.get("Quantity").getAsDouble() + quantity);
                if (b.get("Quantity").getAsDouble() <= 0.0000001) {
                    batches.remove(e);
                }
                return;
            }
        }
        if (quantity > 0) {
            JsonObject b = new JsonObject();
            b.add("OrderLineId", line.get("OrderItemId"));
            b.add("StockCode", line.get("StockCode"));
            b.addProperty("BatchNumber", batch);
            b.addProperty("Quantity", quantity);
            batches.add(b);
        }
    }

    /**
     * Takes quantity of the item out of the ledger and records it on the line. Without a bin
     * named, the first bin holding that batch or serial (or any stock) at the location is used.
     */
    static void takeStock(Store store, JsonObject line, String code, int location, String bin, String batch, String serial, double quantity) {
        if (bin == null || bin.isEmpty()) {
            bin = "";
            for (JsonObject row : StockActions.levels(store, code, location)) {
                if (row.get("Quantity").getAsDouble() > 0 && text(row, "Batchcode").equalsIgnoreCase(batch)
                        && text(row, "Serialno").equalsIgnoreCase(serial)) {
                    bin = text(row, "Bincode");
                    break;
                }
            }
        }
        StockActions.adjust(store, code, location, bin, batch, serial, -quantity);
        for (JsonElement e : picks(line)) {
            JsonObject pick = e.getAsJsonObject();
            if (text(pick, "Stockcode").equals(code) && text(pick, "Bincode").equals(bin) && text(pick, "Batchcode").equals(batch)
                    && text(pick, "Serialno").equals(serial)) {
                pick.addProperty("Quantity", pick.get("Quantity").getAsDouble() + quantity);
                return;
            }
        }
        JsonObject pick = new JsonObject();
        pick.addProperty("Stockcode", code);
        pick.addProperty("Bincode", bin);
        pick.addProperty("Batchcode", batch);
        pick.addProperty("Serialno", serial);
        pick.addProperty("Quantity", quantity);
        picks(line).add(pick);
    }

    /**
     * Puts up to quantity of what the line took back where it came from (only the picks of that
     * batch or serial when one is named); latest picks first.
     */
    static void returnStock(Store store, JsonObject order, JsonObject line, String batchOrSerial, double quantity) {
        JsonArray picks = picks(line);
        for (int i = picks.size() - 1; i >= 0 && quantity > 0.0000001; i--) {
            JsonObject pick = picks.get(i).getAsJsonObject();
            if (batchOrSerial != null && !batchOrSerial.isEmpty() && !text(pick, "Batchcode").equals(batchOrSerial)
                    && !text(pick, "Serialno").equals(batchOrSerial)) {
                continue;
            }
            double back = Math.min(quantity, pick.get("Quantity").getAsDouble());
            StockActions.adjust(store, text(pick, "Stockcode").isEmpty() ? text(line, "StockCode") : text(pick, "Stockcode"),
                    number(order, "Location"), text(pick, "Bincode"), text(pick, "Batchcode"), text(pick, "Serialno"), back);
            pick.addProperty("Quantity", pick.get("Quantity").getAsDouble() - back);
            quantity -= back;
            if (pick.get("Quantity").getAsDouble() <= 0.0000001) {
                picks.remove(i);
            }
        }
    }

    /** Everything the line picked goes back to stock, and the line is as it was ordered. */
    static void resetLine(Store store, JsonObject order, JsonObject line) {
        returnStock(store, order, line, null, Double.MAX_VALUE);
        for (String field : new String[]{"ScanPickedQty", "ManualPickedQty", "OutOfStockQty", "NotDeliveredQty", "SubstitutedQty"}) {
            line.addProperty(field, 0);
        }
        line.remove("SubstitutedItem");
        line.remove("BatchNumbers");
        line.remove("SerialNumbers");
        JsonObject substitute = line(order, number(line, "SubstitutedOrderItemId"));
        if (line.has("SubstitutedOrderItemId") && substitute != null) {
            returnStock(store, order, substitute, null, Double.MAX_VALUE);
            order.getAsJsonArray("Lines").remove(substitute);
        }
        line.remove("SubstitutedOrderItemId");
    }

    /** Takes a batch (or quantity of it, when not negative) off the line and back to stock. */
    static void resetBatch(Store store, JsonObject[] ref, String batch, double quantity) {
        double held = 0;
        if (ref[1].has("BatchNumbers")) {
            for (JsonElement e : ref[1].getAsJsonArray("BatchNumbers")) {
                if (text(e.getAsJsonObject(), "BatchNumber").equals(batch)) {
                    held = e.getAsJsonObject().get("Quantity").getAsDouble();
                }
            }
        }
        double back = quantity < 0 ? held : Math.min(quantity, held);
        if (back <= 0) {
            throw new Refusal(error("Batch " + batch + " is not picked on this line."));
        }
        returnStock(store, ref[0], ref[1], batch, back);
        addBatch(ref[1], batch, -back);
        double scan = value(ref[1], "ScanPickedQty") - back;
        ref[1].addProperty("ScanPickedQty", Math.max(0, scan));
        if (scan < 0) {
            ref[1].addProperty("ManualPickedQty", value(ref[1], "ManualPickedQty") + scan);
        }
    }

    // ---- What the app reads ----

    static JsonObject summary(Store store, JsonObject order, JsonObject customer, int userId, String deviceId) {
        JsonObject o = new JsonObject();
        double items = 0;
        int lines = 0;
        for (JsonElement e : lines(order)) {
            if (number(e.getAsJsonObject(), "LineType") != 1) {
                items += value(e.getAsJsonObject(), "OrderedQty");
                lines++;
            }
        }
        o.add("OrderNo", order.get("BackEndId"));
        o.add("CustomerName", customer.get("Name"));
        o.add("CustomerAddress", customer.get("Address"));
        o.add("OrderStatus", order.get("OrderStatus"));
        o.add("RunID", order.get("RunID"));
        o.addProperty("DueDate", dueDate(number(order, "DueInDays")));
        o.add("OrderType", store.find("orderTypes", "Value", number(order, "OrderType")));
        o.add("BlendedCarrierType", order.get("BlendedCarrierType"));
        o.add("SalesPerson", order.get("SalesPerson"));
        o.add("Narrative", order.get("Narrative"));
        o.addProperty("TotalItemCount", items);
        o.addProperty("OrderLineCount", lines);
        int owner = number(order, "OwnerUserId");
        o.addProperty("OrderPickerName", owner == 0 ? "" : userName(store, owner));
        boolean lockedElsewhere = owner != 0 && (owner != userId || !text(order, "OwnerDeviceId").equals(deviceId));
        o.addProperty("iOrderLocked", lockedElsewhere ? 1 : 0);
        o.addProperty("sLockedComputer", lockedElsewhere ? userName(store, owner) : "");
        return o;
    }

    static String dueDate(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd'T'00:00:00").format(day.getTime());
    }

    /** RequestOrderForPickingOverride's answer: the order, its customer, lines and stock. */
    static JsonObject detail(Store store, JsonObject order) {
        JsonObject customer = customer(store, order);
        if (order.has("CustomerAlertResponse")) {
            customer.add("AlertResponse", order.get("CustomerAlertResponse"));
        }
        JsonObject header = new JsonObject();
        header.add("CustomerId", order.get("AccNo"));
        for (String field : new String[]{"OrderId", "BackEndId", "Notes", "SalesPerson", "DispatchInfo", "Courier", "ConNote", "Note",
                "FreightStockcode", "FreightRule", "OwnerUserId"}) {
            if (order.has(field)) {
                header.add(field.equals("OwnerUserId") ? "PickerId" : field, order.get(field));
            }
        }
        String status = text(order, "OrderStatus");
        header.addProperty("PickingStatusId", status.equals("PICKED") || status.equals("CHECKING") ? 3 : 1);
        JsonArray items = new JsonArray();
        java.util.List<String> codes = new java.util.ArrayList<>();
        for (JsonElement e : lines(order)) {
            items.add(orderItem(store, order, e.getAsJsonObject()));
            codes.add(text(e.getAsJsonObject(), "StockCode"));
        }
        String[] stockcodes = codes.toArray(new String[0]);
        JsonObject answer = items.size() == 0 ? status(ERROR_ORDER_HAS_NO_ITEMS, "Order " + number(order, "BackEndId") + " has no lines.") : ok();
        answer.add("Order", header);
        answer.add("Customer", customer);
        answer.add("OrderItems", items);
        answer.add("ItemSerialNumbers", serials(store, order, stockcodes));
        answer.add("ItemBatchNumbers", batches(store, order, stockcodes));
        answer.add("Containers", PackingActions.containers(store, order));
        answer.add("MultiBinList", multibin(store, order, stockcodes));
        answer.add("ShortpickedCodes", store.table("shortPickedCodes"));
        answer.add("DefaultPickBins", new JsonArray());
        JsonArray worksOrders = new JsonArray();
        for (JsonElement e : store.table("worksOrders")) {
            if (number(e.getAsJsonObject(), "SalesOrdNo") == number(order, "BackEndId")) {
                worksOrders.add(e);
            }
        }
        answer.add("WorksOrders", worksOrders);
        answer.add("LocationOrderInfoList", new JsonArray());
        answer.add("DeliveryAddress", order.get("DeliveryAddress"));
        answer.add("DispatchInfo", order.get("DispatchInfo"));
        return answer;
    }

    /** A line as the app's OrderItem reads it. */
    static JsonObject orderItem(Store store, JsonObject order, JsonObject line) {
        int location = number(order, "Location");
        String code = text(line, "StockCode");
        JsonObject o = line.deepCopy();
        o.remove("Picks");
        o.remove("SubstitutedItem");
        o.add("OrderId", order.get("OrderId"));
        JsonObject item = StockActions.item(store, code);
        if (item != null) {
            o.add("Item", StockActions.asItem(store, item, location));
            double exoQuantity = StockActions.onHand(store, code, location);
            for (JsonElement p : picks(line)) {
                if (text(p.getAsJsonObject(), "Stockcode").equals(code)) {
                    exoQuantity += p.getAsJsonObject().get("Quantity").getAsDouble();
                }
            }
            o.addProperty("ExoLocationQuantity", exoQuantity);
        } else {
            JsonObject header = new JsonObject();
            header.addProperty("BackEndId", code);
            header.add("Description", line.get("Description"));
            header.addProperty("IsActive", true);
            o.add("Item", header);
        }
        o.add("AmountToPickQty", line.get("OrderedQty"));
        if (line.has("SubstitutedItem")) {
            o.add("SubstitutedItem", StockActions.asItem(store, StockActions.item(store, text(line, "SubstitutedItem")), location));
        }
        JsonObject substitute = line(order, number(line, "SubstitutedOrderItemId"));
        if (line.has("SubstitutedOrderItemId") && substitute != null) {
            o.add("SubstituteOrderItem", orderItem(store, order, substitute));
        }
        o.add("BackEndOrderId", order.get("BackEndId"));
        for (String list : new String[]{"BatchNumbers", "SerialNumbers"}) {
            if (!o.has(list)) {
                o.add(list, new JsonArray());
            }
        }
        return o;
    }

    /** The serials of the stock codes still in stock at the order's location. */
    static JsonArray serials(Store store, JsonObject order, String[] codes) {
        JsonArray serials = new JsonArray();
        for (String code : codes) {
            for (JsonObject row : StockActions.levels(store, code, number(order, "Location"))) {
                if (!text(row, "Serialno").isEmpty() && row.get("Quantity").getAsDouble() > 0) {
                    JsonObject serial = new JsonObject();
                    serial.addProperty("Stockcode", code);
                    serial.add("SerialNumber", row.get("Serialno"));
                    serials.add(serial);
                }
            }
        }
        return serials;
    }

    /**
     * The batches of the stock codes at the order's location, counting what this order's lines
     * already picked of them (the app takes those off again).
     */
    static JsonArray batches(Store store, JsonObject order, String[] codes) {
        JsonArray batches = new JsonArray();
        java.util.Set<String> done = new java.util.HashSet<>();
        for (String code : codes) {
            if (!done.add(code)) {
                continue;
            }
            for (JsonObject row : StockActions.levels(store, code, number(order, "Location"))) {
                if (text(row, "Batchcode").isEmpty()) {
                    continue;
                }
                double quantity = row.get("Quantity").getAsDouble();
                for (JsonElement e : lines(order)) {
                    for (JsonElement p : picks(e.getAsJsonObject())) {
                        JsonObject pick = p.getAsJsonObject();
                        if (text(pick, "Stockcode").equals(code) && text(pick, "Batchcode").equals(text(row, "Batchcode"))
                                && text(pick, "Bincode").equals(text(row, "Bincode"))) {
                            quantity += pick.get("Quantity").getAsDouble();
                        }
                    }
                }
                if (quantity <= 0) {
                    continue;
                }
                JsonObject batch = new JsonObject();
                batch.addProperty("Stockcode", code);
                batch.add("BatchNumber", row.get("Batchcode"));
                batch.add("ExpiryDate", row.get("Expiry"));
                batch.add("Location", row.get("Location"));
                batch.addProperty("Quantity", quantity);
                batch.addProperty("InUse", false);
                batches.add(batch);
            }
        }
        return batches;
    }

    /**
     * With multibin on: the bin entries (WAREHOUSE, order type 0) of the stock codes at the
     * order's location, and what this order picked from each bin (SALES_ORDER, type 1).
     */
    static JsonArray multibin(Store store, JsonObject order, String[] codes) {
        JsonArray list = new JsonArray();
        if (!store.setting("ENABLE_MULTIBIN").equals("1")) {
            return list;
        }
        java.util.Set<String> done = new java.util.HashSet<>();
        for (String code : codes) {
            if (!done.add(code)) {
                continue;
            }
            for (JsonObject row : StockActions.levels(store, code, number(order, "Location"))) {
                JsonObject entry = binEntry(store, row.get("Seqno").getAsInt(), code, text(row, "Bincode"), text(row, "Batchcode"), text(row, "Serialno"),
                        number(order, "Location"), row.get("Quantity").getAsDouble(), 0, -1);
                entry.add("Expiry", row.get("Expiry"));
                list.add(entry);
            }
        }
        for (JsonElement e : lines(order)) {
            for (JsonElement p : picks(e.getAsJsonObject())) {
                JsonObject pick = p.getAsJsonObject();
                if (done.contains(text(pick, "Stockcode"))) {
                    list.add(binEntry(store, 0, text(pick, "Stockcode"), text(pick, "Bincode"), text(pick, "Batchcode"), text(pick, "Serialno"),
                            number(order, "Location"), pick.get("Quantity").getAsDouble(), 1, number(order, "BackEndId")));
                }
            }
        }
        return list;
    }

    static JsonObject binEntry(Store store, int seqno, String code, String bin, String batch, String serial, int location, double quantity,
                               int orderType, int orderSeqNo) {
        JsonObject entry = new JsonObject();
        entry.addProperty("Seqno", seqno);
        entry.addProperty("Stockcode", code);
        entry.addProperty("Bincode", bin);
        if (!batch.isEmpty()) {
            entry.addProperty("Batchcode", batch);
        }
        if (!serial.isEmpty()) {
            entry.addProperty("Serialno", serial);
        }
        entry.addProperty("Location", location);
        entry.addProperty("Quantity", quantity);
        entry.addProperty("OrderType", orderType);
        entry.addProperty("OrderSeqNo", orderSeqNo);
        JsonObject binRow = StockActions.bin(store, bin, location);
        entry.addProperty("iBinSortOrder", binRow == null ? 0 : number(binRow, "SortOrder"));
        return entry;
    }
}
