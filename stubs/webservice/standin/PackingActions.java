// Part of the stand-in for the ERP back end's web service (see WebServiceStandIn and the README).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import static standin.StartActions.now;
import static standin.StartActions.number;
import static standin.StartActions.text;
import static standin.WebServiceStandIn.error;
import static standin.WebServiceStandIn.ok;
import static standin.WebServiceStandIn.status;

/**
 * Packing picked sales orders. The AeroScanPack controller's box list ("packingBoxes"), services
 * ("scanPackServices") and containers: a container ("containers": Seqno, SalesOrderId, Box,
 * Closed, Items) belongs to one sales order (by its back-end number) and holds what was packed
 * into it (order line, stock code, batch, serial, quantity, weight; Box.Weight is the box's
 * running weight). A picked order ("salesOrders" with OrderStatus PICKED) is offered for packing
 * until a submit marks it Packed; opening it locks it to the packer. The ScanOrder controller's
 * freight screens add freight lines ("freightMappings" codes) to an order's FreightLines. Blended
 * picking picks straight into an order's containers (pack, unpack) and closes each one with its
 * height and, given a printer, a label print.
 */
public class PackingActions {

    public static void register(WebServiceStandIn s) {
        Store store = s.store;
        s.on("AeroScanPack", "RequestAeroScanPackBoxesForPacking", r -> {
            JsonObject answer = ok();
            answer.add("PackingBoxes", store.table("packingBoxes"));
            return answer;
        });
        s.on("AeroScanPack", "RequestAeroScanPackGetServices", r -> {
            JsonObject order = store.find("salesOrders", "BackEndId", number(r, "SalesOrderId"));
            if (order == null) {
                return error("Order " + number(r, "SalesOrderId") + " was not found.");
            }
            JsonObject answer = ok();
            answer.add("Services", store.table("scanPackServices"));
            answer.add("DefaultService", store.find("scanPackServices", "Seqno", number(order, "DefaultService")));
            return answer;
        });
        s.on("AeroScanPack", "RequestAeroScanPackAddContainer", r -> {
            if (store.find("salesOrders", "BackEndId", number(r, "SalesOrderId")) == null || !r.has("PackingBox")) {
                return error("Order " + number(r, "SalesOrderId") + " was not found, or no box was given.");
            }
            JsonObject container = new JsonObject();
            container.addProperty("Seqno", store.nextId("containers", "Seqno"));
            container.add("SalesOrderId", r.get("SalesOrderId"));
            container.add("Box", r.get("PackingBox"));
            container.addProperty("Closed", false);
            container.add("Items", new JsonArray());
            store.table("containers").add(container);
            JsonObject answer = ok();
            answer.add("miKey", r.get("ContainerId"));
            answer.add("miSeqno", container.get("Seqno"));
            return answer;
        });
        s.on("AeroScanPack", "RequestAeroScanPackEditContainer", r -> {
            JsonObject container = store.find("containers", "Seqno", number(r, "ContainerId"));
            if (container == null || container.get("Closed").getAsBoolean() || !r.has("PackingBox")) {
                return error("Container " + number(r, "ContainerId") + " cannot be changed.");
            }
            container.add("Box", r.get("PackingBox"));
            JsonObject answer = ok();
            answer.add("miSeqno", container.get("Seqno"));
            return answer;
        });
        s.on("AeroScanPack", "RequestAeroScanPackRemoveContainer", r -> {
            JsonObject container = store.find("containers", "Seqno", number(r, "ContainerId"));
            if (container == null || container.get("Closed").getAsBoolean()) {
                return error("Container " + number(r, "ContainerId") + " cannot be removed.");
            }
            store.table("containers").remove(container);
            return ok();
        });
        s.on("AeroScanPack", "RequestAeroScanPackCloseContainer", r -> {
            JsonObject container = store.find("containers", "Seqno", number(r, "ContainerSeqno"));
            if (container == null || container.get("Closed").getAsBoolean() || number(r, "Height") <= 0) {
                return error("Container " + number(r, "ContainerSeqno") + " cannot be closed with height " + number(r, "Height") + ".");
            }
            if (number(r, "PrinterId") > 0) {
                JsonObject printer = store.find("printers", "ID", number(r, "PrinterId"));
                if (printer == null) {
                    return error("Unknown printer " + number(r, "PrinterId"));
                }
                StockActions.print(store, printer, "CONTAINER " + number(container, "Seqno"));
            }
            container.addProperty("Closed", true);
            container.add("Height", r.get("Height"));
            return ok();
        });
        s.on("AeroScanPack", "RequestAeroScanPackGetSalesOrders", r -> ordersToPack(store, number(r, "Location")));
        s.on("ScanOrder", "RequestSalesOrdersForBoxPacking", r -> ordersToPack(store, number(r, "Location")));
        s.on("AeroScanPack", "RequestAeroScanPackGetSalesOrderLines", r -> {
            JsonObject order = orderToPack(store, number(r, "OrderId"));
            JsonObject user = store.find("users", "UserId", number(r, "UserId"));
            if (order == null || user == null) {
                return error("Order " + number(r, "OrderId") + " is not waiting to be packed.");
            }
            int locker = lockedBy(order);
            if (locker != -1 && locker != number(user, "BackEndId")) {
                return status(WebServiceStandIn.ERROR_USER_DOES_NOT_OWN_ORDER,
                        "Order " + number(order, "BackEndId") + " is being packed by " + text(order, "LockedByStaffName") + ".");
            }
            order.add("LockedByStaffNo", user.get("BackEndId"));
            order.add("LockedByStaffName", user.get("Name"));
            JsonArray items = new JsonArray();
            for (JsonElement e : order.getAsJsonArray("Lines")) {
                JsonObject line = e.getAsJsonObject();
                JsonObject stockItem = StockActions.item(store, text(line, "StockCode"));
                if (stockItem != null && stockItem.get("HasBatchNumber").getAsBoolean()) {
                    for (JsonElement p : picks(line)) {
                        String batch = text(p.getAsJsonObject(), "Batchcode");
                        if (!contains(items, number(line, "BackEndId"), batch)) {
                            items.add(orderItem(store, order, line, batch, picked(line, batch), 0));
                        }
                    }
                } else if (picked(line, null) > 0) {
                    items.add(orderItem(store, order, line, null, picked(line, null), 0));
                }
            }
            JsonObject answer = ok();
            answer.add("OrderItems", items);
            answer.add("Containers", containers(store, order));
            return answer;
        });
        s.on("AeroScanPack", "RequestAeroScanPackAddItem", r -> {
            JsonObject container = store.find("containers", "Seqno", number(r, "ContainerSeqno"));
            JsonObject order = orderToPack(store, number(r, "SalesOrderId"));
            JsonObject line = order == null ? null : line(order, number(r, "OrderItemId"));
            if (container == null || container.get("Closed").getAsBoolean() || number(container, "SalesOrderId") != number(r, "SalesOrderId")
                    || line == null || !text(line, "StockCode").equalsIgnoreCase(text(r, "StockCode"))) {
                return error("Box " + number(r, "ContainerSeqno") + " or line " + number(r, "OrderItemId") + " of order "
                        + number(r, "SalesOrderId") + " is not open for packing.");
            }
            double quantity = r.get("Quantity").getAsDouble();
            String batch = text(r, "BatchCode");
            String serial = text(r, "SerialNumber");
            double left = picked(line, batch) - packed(store, order, number(line, "BackEndId"), batch, null);
            if (quantity <= 0 || quantity > left + 0.0000001) {
                return error("Only " + left + " of " + text(line, "StockCode") + " is left to pack.");
            }
            if (!serial.isEmpty() && (!pickedSerial(line, serial) || packed(store, order, number(line, "BackEndId"), batch, serial) > 0)) {
                return error("Serial number " + serial + " was not picked on this order, or is already packed.");
            }
            addToEntry(container, line, batch, serial, quantity, r.get("Weight").getAsDouble());
            return weighed(container, r.get("Weight").getAsDouble());
        });
        s.on("AeroScanPack", "RequestAeroScanPackRemoveItem", r -> {
            JsonObject container = store.find("containers", "Seqno", number(r, "ContainerSeqno"));
            JsonObject entry = container == null || container.get("Closed").getAsBoolean()
                    || number(container, "SalesOrderId") != number(r, "SalesOrderId") ? null
                    : entry(container, number(r, "OrderItemId"), text(r, "BatchCode"), text(r, "SerialNumber"));
            double quantity = r.get("Quantity").getAsDouble();
            if (entry == null || quantity <= 0 || quantity > entry.get("Quantity").getAsDouble() + 0.0000001) {
                return error("Box " + number(r, "ContainerSeqno") + " does not hold " + quantity + " of that line.");
            }
            return takeOut(container, entry, quantity);
        });
        s.on("AeroScanPack", "RequestAeroScanPackSubmit", r -> {
            JsonObject summary = r.has("BoxSummaries") ? r.getAsJsonObject("BoxSummaries") : new JsonObject();
            JsonObject order = orderToPack(store, number(summary, "OrderNumber"));
            JsonObject user = store.find("users", "UserId", number(r, "UserId"));
            if (order == null || user == null) {
                return error("Order " + number(summary, "OrderNumber") + " is not waiting to be packed.");
            }
            if (lockedBy(order) != number(user, "BackEndId")) {
                return status(WebServiceStandIn.ERROR_USER_DOES_NOT_OWN_ORDER, "Order " + number(order, "BackEndId") + " is not open by you.");
            }
            JsonObject service = store.find("scanPackServices", "Seqno", number(r, "ServiceNo"));
            JsonObject printer = store.find("printers", "ID", number(r, "PrinterId"));
            if ((number(r, "ServiceNo") > 0 && service == null) || (number(r, "PrinterId") > 0 && printer == null)) {
                return error("Unknown service " + number(r, "ServiceNo") + " or printer " + number(r, "PrinterId") + ".");
            }
            JsonArray boxes = summary.has("maPackingBoxInfo") ? summary.getAsJsonArray("maPackingBoxInfo") : new JsonArray();
            for (JsonElement e : boxes) {
                JsonObject container = store.find("containers", "Seqno", number(e.getAsJsonObject(), "miSeqno"));
                if (container == null || number(container, "SalesOrderId") != number(order, "BackEndId")) {
                    return error("Box " + number(e.getAsJsonObject(), "miSeqno") + " is not a box of order " + number(order, "BackEndId") + ".");
                }
            }
            for (JsonElement e : store.table("containers")) {
                if (number(e.getAsJsonObject(), "SalesOrderId") == number(order, "BackEndId")) {
                    e.getAsJsonObject().addProperty("Closed", true);
                }
            }
            if (printer != null) {
                StockActions.print(store, printer, "PACKING SLIP " + number(order, "BackEndId"));
            }
            order.addProperty("Packed", true);
            order.addProperty("PackedDate", now());
            order.add("PackedByUserId", user.get("UserId"));
            order.add("PackedService", service == null ? null : service.get("Service"));
            order.addProperty("LockedByStaffNo", -1);
            order.remove("LockedByStaffName");
            JsonObject answer = ok();
            answer.add("PackingBoxes", new JsonArray());
            return answer;
        });
        s.on("ScanOrder", "RequestFreightMappings", r -> {
            JsonObject order = store.find("salesOrders", "BackEndId", number(r, "SalesOrderNumber"));
            if (order == null) {
                return error("Sales order " + number(r, "SalesOrderNumber") + " was not found.");
            }
            JsonArray lines = new JsonArray();
            if (order.has("FreightLines")) {
                for (JsonElement e : order.getAsJsonArray("FreightLines")) {
                    JsonObject mapping = store.find("freightMappings", "Stockcode", text(e.getAsJsonObject(), "Stockcode"));
                    JsonObject line = mapping == null ? new JsonObject() : mapping.deepCopy();
                    line.add("Stockcode", e.getAsJsonObject().get("Stockcode"));
                    line.add("Quantity", e.getAsJsonObject().get("Quantity"));
                    lines.add(line);
                }
            }
            JsonObject answer = ok();
            answer.add("FreightMappings", store.table("freightMappings"));
            answer.add("FreightMappingsSalesOrderLines", lines);
            return answer;
        });
        s.on("ScanOrder", "RequestMilsonsPackingBoxesSaveFreight", r -> {
            JsonObject order = store.find("salesOrders", "BackEndId", number(r, "SalesOrderNumber"));
            if (order == null || !r.has("FreightLines")) {
                return error("Sales order " + number(r, "SalesOrderNumber") + " was not found.");
            }
            JsonArray lines = new JsonArray();
            for (JsonElement e : r.getAsJsonArray("FreightLines")) {
                JsonObject sent = e.getAsJsonObject();
                JsonObject mapping = store.find("freightMappings", "Stockcode", text(sent, "Stockcode"));
                if (mapping == null || number(sent, "Quantity") < 1) {
                    return error(text(sent, "Stockcode") + " x " + number(sent, "Quantity") + " is not a freight line.");
                }
                JsonObject line = new JsonObject();
                line.add("Stockcode", mapping.get("Stockcode"));
                line.add("Description", mapping.get("Description"));
                line.add("Quantity", sent.get("Quantity"));
                lines.add(line);
            }
            order.add("FreightLines", lines);
            return ok();
        });
    }

    /** A picked order not yet packed, by its back-end number, or null. */
    static JsonObject orderToPack(Store store, int backEndId) {
        JsonObject order = store.find("salesOrders", "BackEndId", backEndId);
        return order != null && waitsToPack(order) ? order : null;
    }

    static boolean waitsToPack(JsonObject order) {
        return text(order, "OrderStatus").equals("PICKED") && !order.has("Packed");
    }

    /** The picked orders of a location that wait to be packed, and the staff who picked them. */
    static JsonObject ordersToPack(Store store, int location) {
        JsonArray orders = new JsonArray();
        JsonArray users = new JsonArray();
        Set<Integer> pickers = new HashSet<>();
        for (JsonElement e : store.table("salesOrders")) {
            JsonObject order = e.getAsJsonObject();
            if (!waitsToPack(order) || number(order, "Location") != location) {
                continue;
            }
            JsonObject customer = store.find("customers", "AccNo", number(order, "AccNo"));
            double items = 0;
            for (JsonElement line : order.getAsJsonArray("Lines")) {
                items += picked(line.getAsJsonObject(), null);
            }
            JsonObject o = new JsonObject();
            o.add("Seqno", order.get("BackEndId"));
            o.add("Name", customer == null ? null : customer.get("Description"));
            o.addProperty("LineCount", order.getAsJsonArray("Lines").size());
            o.addProperty("ItemCount", items);
            o.add("CustomField", order.get("CustomField"));
            o.add("RequireItemPacking", order.get("RequireItemPacking"));
            o.add("SessionNumber", order.get("SessionNumber"));
            o.addProperty("LockedByStaffNo", lockedBy(order));
            o.add("LockedByStaffName", order.get("LockedByStaffName"));
            o.addProperty("PickedByUserId", order.has("PickedByStaffNo") ? number(order, "PickedByStaffNo") : -1);
            orders.add(o);
            JsonObject picker = store.find("users", "BackEndId", number(o, "PickedByUserId"));
            if (picker != null && pickers.add(number(picker, "BackEndId"))) {
                JsonObject user = new JsonObject();
                user.add("StaffNo", picker.get("BackEndId"));
                user.add("Name", picker.get("Name"));
                users.add(user);
            }
        }
        JsonObject answer = ok();
        answer.add("SalesOrders", orders);
        answer.add("Users", users);
        return answer;
    }

    /** The staff number of the packer who has the order open, or -1. */
    static int lockedBy(JsonObject order) {
        return order.has("LockedByStaffNo") ? number(order, "LockedByStaffNo") : -1;
    }

    static JsonObject line(JsonObject order, int backEndId) {
        for (JsonElement e : order.getAsJsonArray("Lines")) {
            if (number(e.getAsJsonObject(), "BackEndId") == backEndId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonArray picks(JsonObject line) {
        return line.has("Picks") ? line.getAsJsonArray("Picks") : new JsonArray();
    }

    /** What was picked on a line (of one batch, when batch is not null). */
    static double picked(JsonObject line, String batch) {
        if (batch == null || !line.has("Picks")) {
            return PickingActions.picked(line);
        }
        double quantity = 0;
        for (JsonElement p : picks(line)) {
            if (text(p.getAsJsonObject(), "Batchcode").equals(batch)) {
                quantity += p.getAsJsonObject().get("Quantity").getAsDouble();
            }
        }
        return quantity;
    }

    static boolean pickedSerial(JsonObject line, String serial) {
        for (JsonElement p : picks(line)) {
            if (text(p.getAsJsonObject(), "Serialno").equals(serial)) {
                return true;
            }
        }
        return false;
    }

    /** What the order's boxes hold of a line (of one batch, and of one serial when serial is not null). */
    static double packed(Store store, JsonObject order, int lineId, String batch, String serial) {
        double quantity = 0;
        for (JsonElement c : store.table("containers")) {
            if (number(c.getAsJsonObject(), "SalesOrderId") != number(order, "BackEndId")) {
                continue;
            }
            for (JsonElement e : c.getAsJsonObject().getAsJsonArray("Items")) {
                JsonObject entry = e.getAsJsonObject();
                if (number(entry, "OrderItemId") == lineId && text(entry, "Batchcode").equals(batch)
                        && (serial == null || text(entry, "Serialno").equals(serial))) {
                    quantity += entry.get("Quantity").getAsDouble();
                }
            }
        }
        return quantity;
    }

    static JsonObject entry(JsonObject container, int lineId, String batch, String serial) {
        for (JsonElement e : container.getAsJsonArray("Items")) {
            JsonObject entry = e.getAsJsonObject();
            if (number(entry, "OrderItemId") == lineId && text(entry, "Batchcode").equals(batch) && text(entry, "Serialno").equals(serial)) {
                return entry;
            }
        }
        return null;
    }

    static boolean contains(JsonArray items, int lineId, String batch) {
        for (JsonElement e : items) {
            if (number(e.getAsJsonObject(), "BackEndId") == lineId && text(e.getAsJsonObject(), "BatchCode").equals(batch)) {
                return true;
            }
        }
        return false;
    }

    /** Adds quantity and weight (negative takes them out) to the container's entry of the line's batch and serial, made when absent. */
    static JsonObject addToEntry(JsonObject container, JsonObject line, String batch, String serial, double quantity, double weight) {
        JsonObject entry = entry(container, number(line, "BackEndId"), batch, serial);
        if (entry == null) {
            entry = new JsonObject();
            entry.add("OrderItemId", line.get("BackEndId"));
            entry.add("Stockcode", line.get("StockCode"));
            entry.addProperty("Batchcode", batch);
            entry.addProperty("Serialno", serial);
            entry.addProperty("Quantity", 0);
            entry.addProperty("Weight", 0);
            container.getAsJsonArray("Items").add(entry);
        }
        entry.addProperty("Quantity", entry.get("Quantity").getAsDouble() + quantity);
        entry.addProperty("Weight", entry.get("Weight").getAsDouble() + weight);
        return entry;
    }

    /** Takes quantity out of a container's entry with its share of the weight, drops an emptied entry, and answers with the box's weight. */
    static JsonObject takeOut(JsonObject container, JsonObject entry, double quantity) {
        double weight = entry.get("Weight").getAsDouble() * quantity / entry.get("Quantity").getAsDouble();
        entry.addProperty("Quantity", entry.get("Quantity").getAsDouble() - quantity);
        entry.addProperty("Weight", entry.get("Weight").getAsDouble() - weight);
        if (entry.get("Quantity").getAsDouble() <= 0.0000001) {
            container.getAsJsonArray("Items").remove(entry);
        }
        return weighed(container, -weight);
    }

    /** Changes the box's running weight and answers with it. */
    static JsonObject weighed(JsonObject container, double weight) {
        JsonObject box = container.getAsJsonObject("Box");
        box.addProperty("Weight", box.get("Weight").getAsDouble() + weight);
        JsonObject answer = ok();
        answer.add("mContainerWeight", box.get("Weight"));
        return answer;
    }

    /** A line (of one batch) as the app's OrderItem reads it, with what was picked and packed. */
    static JsonObject orderItem(Store store, JsonObject order, JsonObject line, String batch, double picked, double packed) {
        JsonObject o = new JsonObject();
        o.add("OrderId", order.get("OrderId"));
        o.add("BackEndId", line.get("BackEndId"));
        o.add("BackEndOrderId", order.get("BackEndId"));
        o.add("OrderItemId", line.get("OrderItemId"));
        o.add("Item", StockActions.asItem(store, StockActions.item(store, text(line, "StockCode")), number(order, "Location")));
        o.add("OrderedQty", line.get("OrderedQty"));
        o.add("AmountToPickQty", line.get("OrderedQty"));
        o.addProperty("ManualPickedQty", picked);
        o.addProperty("PackedQty", packed);
        o.addProperty("BatchCode", batch);
        JsonArray serials = new JsonArray();
        for (JsonElement p : picks(line)) {
            if (!text(p.getAsJsonObject(), "Serialno").isEmpty() && (batch == null || text(p.getAsJsonObject(), "Batchcode").equals(batch))) {
                serials.add(p.getAsJsonObject().get("Serialno"));
            }
        }
        o.add("SerialNumbers", serials);
        return o;
    }

    /** The order's containers as the app's PackingBoxContainer reads them. */
    static JsonArray containers(Store store, JsonObject order) {
        JsonArray list = new JsonArray();
        for (JsonElement e : store.table("containers")) {
            JsonObject container = e.getAsJsonObject();
            if (number(container, "SalesOrderId") != number(order, "BackEndId")) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.add("miSeqno", container.get("Seqno"));
            o.add("mbIsClosed", container.get("Closed"));
            o.add("moBox", container.get("Box"));
            JsonArray items = new JsonArray();
            for (JsonElement i : container.getAsJsonArray("Items")) {
                JsonObject packed = i.getAsJsonObject();
                JsonObject line = line(order, number(packed, "OrderItemId"));
                String batch = text(packed, "Batchcode");
                JsonObject item = orderItem(store, order, line, batch.isEmpty() ? null : batch, packed.get("Quantity").getAsDouble(), packed.get("Quantity").getAsDouble());
                JsonArray serials = new JsonArray();
                if (!text(packed, "Serialno").isEmpty()) {
                    serials.add(packed.get("Serialno"));
                }
                item.add("SerialNumbers", serials);
                items.add(item);
            }
            o.add("mOrderItems", items);
            list.add(o);
        }
        return list;
    }

    /** Records quantity (negative takes it out) of a line picked into an open container of its order. */
    static void pack(Store store, int seqno, JsonObject order, JsonObject line, String batch, String serial, double quantity, double weight) {
        JsonObject container = store.find("containers", "Seqno", seqno);
        if (container == null || container.get("Closed").getAsBoolean() || number(container, "SalesOrderId") != number(order, "BackEndId")) {
            throw new PickingActions.Refusal(error("Container " + seqno + " is not an open container of order " + number(order, "BackEndId") + "."));
        }
        JsonObject entry = addToEntry(container, line, batch, serial, quantity, weight);
        if (entry.get("Quantity").getAsDouble() <= 0.0000001) {
            container.getAsJsonArray("Items").remove(entry);
        }
        weighed(container, weight);
    }

    /** Takes quantity of a line (of one batch, when batch is not null) out of a container. */
    static void unpack(Store store, int seqno, JsonObject line, String batch, double quantity) {
        JsonObject container = store.find("containers", "Seqno", seqno);
        if (container == null) {
            return;
        }
        JsonArray items = container.getAsJsonArray("Items");
        for (int i = items.size() - 1; i >= 0 && quantity > 0.0000001; i--) {
            JsonObject entry = items.get(i).getAsJsonObject();
            if (number(entry, "OrderItemId") == number(line, "BackEndId") && (batch == null || text(entry, "Batchcode").equals(batch))) {
                double out = Math.min(quantity, entry.get("Quantity").getAsDouble());
                takeOut(container, entry, out);
                quantity -= out;
            }
        }
    }

    static void dropContainers(Store store, int salesOrderId) {
        JsonArray table = store.table("containers");
        for (int i = table.size() - 1; i >= 0; i--) {
            if (number(table.get(i).getAsJsonObject(), "SalesOrderId") == salesOrderId) {
                table.remove(i);
            }
        }
    }
}
