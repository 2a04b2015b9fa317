// Part of the stand-in for the ERP back end's web service (see WebServiceStandIn and the README).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.function.BiFunction;

import static standin.StartActions.now;
import static standin.StartActions.number;
import static standin.StartActions.text;
import static standin.WebServiceStandIn.ERROR_DEVICE_DOES_NOT_OWN_ORDER;
import static standin.WebServiceStandIn.ERROR_USER_DOES_NOT_OWN_ORDER;
import static standin.WebServiceStandIn.error;
import static standin.WebServiceStandIn.ok;
import static standin.WebServiceStandIn.status;

/**
 * Works orders ("worksOrders": a product to make at ProdLocNo from component Lines picked at
 * ComponentLocNo, OrdStatus 0 uncommitted, 1 committed, 2 in production, 3 completed, the user
 * and device that claim it for picking, and for one made for a customer its SalesOrdNo and
 * SOLineID in "salesOrders"). A pick takes the component out of its bin in the
 * stock ledger and is recorded in "worksOrderPicks"; a reset puts the line's picks back; the
 * submit books the product into the works-order putaway bin and completes the order.
 */
public class WorksOrderActions {

    static final int COMMITTED = 1;
    static final int IN_PRODUCTION = 2;
    static final int COMPLETED = 3;

    public static void register(WebServiceStandIn s) {
        Store store = s.store;
        s.on("ScanOrder", "RequestWorkOrders", r -> {
            String code = text(r, "Code").toLowerCase();
            JsonArray list = new JsonArray();
            for (JsonElement e : store.table("worksOrders")) {
                JsonObject wo = e.getAsJsonObject();
                if (wo.get("OrdStatus").getAsInt() == COMPLETED
                        || (number(r, "Location") > 0 && wo.get("ProdLocNo").getAsInt() != number(r, "Location"))) {
                    continue;
                }
                if (code.isEmpty() || text(wo, "SeqNo").equals(code) || text(wo, "ProdCode").toLowerCase().contains(code)
                        || text(wo, "CustomField1").toLowerCase().contains(code)) {
                    list.add(summary(wo));
                }
            }
            JsonObject answer = ok();
            answer.add("WorkOrders", list);
            return answer;
        });
        s.on("ScanOrder", "TryRequestWorksOrderForPicking", r -> {
            JsonObject wo = store.find("worksOrders", "SeqNo", number(r, "OrderId"));
            JsonObject refused = refusal(store, wo, r, number(r, "OrderId"));
            if (refused != null) {
                return refused;
            }
            return wo.get("OrdStatus").getAsInt() == COMPLETED ? error("Works order " + number(r, "OrderId") + " is already completed.") : ok();
        });
        s.on("ScanOrder", "RequestWorksOrderForPicking", r -> forPicking(store, r, false));
        s.on("ScanOrder", "RequestWorksOrderForPickingOverride", r -> forPicking(store, r, true));
        s.on("ScanOrder", "RequestWorksOrderPickItem", r -> onLine(store, r, (wo, line) -> {
            double qty = r.get("PickQty").getAsDouble();
            double picked = line.get("PickedQty").getAsDouble();
            if (qty <= 0) {
                return error("The pick quantity must be more than 0.");
            }
            if (!store.setting("WORKS_ORDERS_ALLOW_OVER_PICKING").equals("1") && picked + qty > line.get("OrderedQty").getAsDouble() + 0.0001) {
                return error("Only " + (line.get("OrderedQty").getAsDouble() - picked) + " of " + text(line, "Stockcode") + " is left to pick.");
            }
            JsonObject item = StockActions.item(store, text(line, "Stockcode"));
            JsonObject bin = r.has("MultiBinInfo") && r.get("MultiBinInfo").isJsonObject() ? r.getAsJsonObject("MultiBinInfo") : new JsonObject();
            int location = number(bin, "Location") > 0 ? number(bin, "Location") : wo.get("ComponentLocNo").getAsInt();
            String bincode = text(bin, "Bincode");
            String batch = item.get("HasBatchNumber").getAsBoolean() ? text(bin, "Batchcode") : "";
            String serial = item.get("SerialTrackingType").getAsInt() > 0 ? text(bin, "Serialno") : "";
            if (item.get("HasBatchNumber").getAsBoolean() && batch.isEmpty()) {
                return error(text(line, "Stockcode") + " is batch tracked: a batch is needed.");
            }
            if (item.get("SerialTrackingType").getAsInt() > 0 && serial.isEmpty()) {
                return error(text(line, "Stockcode") + " is serial tracked: a serial number is needed.");
            }
            double held = 0;
            for (JsonObject row : StockActions.levels(store, text(line, "Stockcode"), location)) {
                if (text(row, "Bincode").equalsIgnoreCase(bincode) && text(row, "Batchcode").equalsIgnoreCase(batch)
                        && text(row, "Serialno").equalsIgnoreCase(serial)) {
                    held += row.get("Quantity").getAsDouble();
                }
            }
            if (held < qty) {
                return error("Bin " + bincode + " holds only " + held + " of " + text(line, "Stockcode")
                        + (batch.isEmpty() ? "" : " batch " + batch) + (serial.isEmpty() ? "" : " serial " + serial) + ".");
            }
            StockActions.adjust(store, text(line, "Stockcode"), location, bincode, batch, serial, -qty);
            JsonObject pick = new JsonObject();
            pick.addProperty("OrderId", wo.get("SeqNo").getAsInt());
            pick.addProperty("LineId", line.get("LineId").getAsInt());
            pick.add("Stockcode", line.get("Stockcode"));
            pick.addProperty("Location", location);
            pick.addProperty("Bincode", bincode);
            pick.addProperty("Batchcode", batch);
            pick.addProperty("Serialno", serial);
            pick.addProperty("Quantity", qty);
            pick.addProperty("PickType", number(r, "PickType"));
            pick.addProperty("UserId", number(r, "UserId"));
            pick.addProperty("Picked", now());
            store.table("worksOrderPicks").add(pick);
            line.addProperty("PickedQty", picked + qty);
            wo.addProperty("OrdStatus", IN_PRODUCTION);
            return ok();
        }));
        s.on("ScanOrder", "RequestWorksOrderResetPickItem", r -> onLine(store, r, (wo, line) -> {
            JsonArray picks = store.table("worksOrderPicks");
            for (int i = picks.size() - 1; i >= 0; i--) {
                JsonObject pick = picks.get(i).getAsJsonObject();
                if (pick.get("OrderId").getAsInt() == wo.get("SeqNo").getAsInt() && pick.get("LineId").getAsInt() == line.get("LineId").getAsInt()) {
                    StockActions.adjust(store, text(pick, "Stockcode"), pick.get("Location").getAsInt(), text(pick, "Bincode"),
                            text(pick, "Batchcode"), text(pick, "Serialno"), pick.get("Quantity").getAsDouble());
                    picks.remove(i);
                }
            }
            line.addProperty("PickedQty", 0);
            return ok();
        }));
        s.on("ScanOrder", "RequestWorksOrderChangeProductQty", r -> {
            JsonObject wo = store.find("worksOrders", "SeqNo", number(r, "WorksOrderId"));
            JsonObject refused = refusal(store, wo, r, number(r, "WorksOrderId"));
            if (refused != null) {
                return refused;
            }
            double prodQty = r.get("ProdQty").getAsDouble();
            if (prodQty == 0 || Math.signum(prodQty) != Math.signum(wo.get("ProdQty").getAsDouble())) {
                return error("The product quantity must keep its sign and can not be 0.");
            }
            for (JsonElement e : wo.getAsJsonArray("Lines")) {
                JsonObject line = e.getAsJsonObject();
                if (Math.abs(line.get("QtyPerProduct").getAsDouble() * prodQty) < line.get("PickedQty").getAsDouble()) {
                    return error("More " + text(line, "Stockcode") + " is picked than " + prodQty + " products need.");
                }
            }
            for (JsonElement e : wo.getAsJsonArray("Lines")) {
                JsonObject line = e.getAsJsonObject();
                line.addProperty("OrderedQty", line.get("QtyPerProduct").getAsDouble() * prodQty);
            }
            wo.addProperty("ProdQty", prodQty);
            return ok();
        });
        s.on("ScanOrder", "RequestSendWorksOrderBackToOffice", r -> {
            JsonObject wo = store.find("worksOrders", "SeqNo", number(r, "OrderId"));
            JsonObject refused = refusal(store, wo, r, number(r, "OrderId"));
            if (refused != null) {
                return refused;
            }
            wo.addProperty("SentBackReason", text(r, "Notes"));
            wo.addProperty("SentBackBy", userName(store, number(r, "UserId")));
            wo.addProperty("SentBack", now());
            release(wo);
            return ok();
        });
        s.on("ScanOrder", "RequestWorksOrderSubmit", r -> {
            JsonObject sent = r.has("WorksOrder") && r.get("WorksOrder").isJsonObject() ? r.getAsJsonObject("WorksOrder") : new JsonObject();
            JsonObject wo = store.find("worksOrders", "SeqNo", number(sent, "BackEndId"));
            JsonObject refused = refusal(store, wo, r, number(sent, "BackEndId"));
            if (refused != null) {
                return refused;
            }
            for (JsonElement e : wo.getAsJsonArray("Lines")) {
                JsonObject line = e.getAsJsonObject();
                if (line.get("PickedQty").getAsDouble() + 0.0001 < line.get("OrderedQty").getAsDouble()) {
                    return error(text(line, "Stockcode") + " is not fully picked.");
                }
            }
            String bin = MultibinActions.putawayBin(store, 1);
            JsonObject product = StockActions.item(store, text(wo, "ProdCode"));
            String batch = product != null && product.get("HasBatchNumber").getAsBoolean() ? text(wo, "BatchCode") : "";
            StockActions.adjust(store, text(wo, "ProdCode"), wo.get("ProdLocNo").getAsInt(), bin, batch, "", wo.get("ProdQty").getAsDouble());
            wo.add("X_PRINTNOTES", sent.has("X_PRINTNOTES") ? sent.get("X_PRINTNOTES") : JsonNull.INSTANCE);
            wo.addProperty("OrdStatus", COMPLETED);
            wo.addProperty("CompletedBy", userName(store, number(r, "UserId")));
            wo.addProperty("Completed", now());
            release(wo);
            return ok();
        });
    }

    /** The detail answer of RequestWorksOrderForPicking(Override); the order is claimed for the caller. */
    static JsonObject forPicking(Store store, JsonObject r, boolean override) {
        JsonObject wo = store.find("worksOrders", "SeqNo", number(r, "OrderId"));
        JsonObject refused = override && wo != null ? null : refusal(store, wo, r, number(r, "OrderId"));
        if (refused != null) {
            return refused;
        }
        if (wo.get("OrdStatus").getAsInt() == COMPLETED) {
            return error("Works order " + number(r, "OrderId") + " is already completed.");
        }
        wo.addProperty("LockedBy", userName(store, number(r, "UserId")));
        wo.addProperty("LockedByUserId", number(r, "UserId"));
        wo.addProperty("LockedDeviceId", text(r, "DeviceId"));
        wo.addProperty("IsBELocked", true);

        int componentLoc = wo.get("ComponentLocNo").getAsInt();
        JsonObject product = StockActions.item(store, text(wo, "ProdCode"));
        JsonObject order = new JsonObject();
        order.add("BackEndId", wo.get("SeqNo"));
        order.add("OrdStatus", wo.get("OrdStatus"));
        order.add("ProdCode", wo.get("ProdCode"));
        order.addProperty("ProdDescription", product == null ? "" : text(product, "Description"));
        if (product != null && product.has("Image")) {
            order.add("PictureBase64", product.get("Image"));
        }
        for (String field : new String[]{"SalesOrdNo", "SalesOrdInternalNotes", "ProdQty", "Notes", "X_PRINTNOTES", "BatchCode"}) {
            order.add(field, wo.get(field));
        }
        JsonObject salesOrder = store.find("salesOrders", "SeqNo", number(wo, "SalesOrdNo"));
        if (salesOrder != null) {
            JsonObject customer = store.find("customers", "AccNo", number(salesOrder, "AccNo"));
            order.add("SalesOrdAccno", salesOrder.get("AccNo"));
            order.addProperty("SalesOrdCustomerName", customer == null ? "" : text(customer, "Description"));
        }
        JsonArray items = new JsonArray();
        JsonArray multiBinList = new JsonArray();
        for (JsonElement e : wo.getAsJsonArray("Lines")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject stockItem = StockActions.item(store, text(line, "Stockcode"));
            JsonObject item = StockActions.asItem(store, stockItem, componentLoc);
            if (stockItem.has("Image")) {
                item.addProperty("PictureURL", text(stockItem, "StockCode") + ".png");
            }
            double scanned = 0;
            double manual = 0;
            for (JsonElement p : store.table("worksOrderPicks")) {
                JsonObject pick = p.getAsJsonObject();
                if (pick.get("OrderId").getAsInt() == wo.get("SeqNo").getAsInt() && pick.get("LineId").getAsInt() == line.get("LineId").getAsInt()) {
                    if (pick.get("PickType").getAsInt() == 1) {
                        scanned += pick.get("Quantity").getAsDouble();
                    } else {
                        manual += pick.get("Quantity").getAsDouble();
                    }
                    multiBinList.add(binInfo(store, pick, 2, wo.get("SeqNo").getAsInt()));
                }
            }
            JsonObject o = new JsonObject();
            o.add("BackEndId", line.get("LineId"));
            o.add("WorksOrderBackEndId", wo.get("SeqNo"));
            o.addProperty("PackSize", 1);
            o.add("CustomField1", line.get("CustomField1"));
            o.add("Item", item);
            o.addProperty("ScanPickedQty", scanned);
            o.addProperty("ManualPickedQty", manual);
            o.add("OrderedQty", line.get("OrderedQty"));
            o.add("AmountToPickQty", line.get("OrderedQty"));
            o.add("Pack", stockItem.get("Pack"));
            items.add(o);
            for (JsonObject row : StockActions.levels(store, text(line, "Stockcode"), componentLoc)) {
                if (!text(row, "Bincode").isEmpty()) {
                    multiBinList.add(binInfo(store, row, 0, -1));
                }
            }
        }
        order.add("WorksOrderItems", items);
        order.add("WorksOrderComponentsToCreate", new JsonArray());
        order.add("ProdLoc", store.find("locations", "Id", wo.get("ProdLocNo").getAsInt()));
        order.add("ComponentLoc", store.find("locations", "Id", componentLoc));

        JsonObject answer = ok();
        answer.add("WorksOrder", order);
        answer.add("MultiBinList", multiBinList);
        return answer;
    }

    /**
     * The answer that refuses the request: an unknown order, or an order that another user (or
     * the same user on another device) has claimed. Null when the caller may go on.
     */
    static JsonObject refusal(Store store, JsonObject wo, JsonObject r, int orderId) {
        if (wo == null) {
            return error("Works order " + orderId + " does not exist.");
        }
        if (text(wo, "LockedBy").isEmpty()) {
            return null;
        }
        if (number(wo, "LockedByUserId") != number(r, "UserId")) {
            return status(ERROR_USER_DOES_NOT_OWN_ORDER, "Works order " + orderId + " is being picked by " + text(wo, "LockedBy") + ".");
        }
        if (!text(wo, "LockedDeviceId").equals(text(r, "DeviceId"))) {
            return status(ERROR_DEVICE_DOES_NOT_OWN_ORDER, "Works order " + orderId + " is being picked on another device.");
        }
        return null;
    }

    /** Runs the step on the request's order line (OrderId, OrderItemId) once refusal lets the caller go on and the line exists. */
    static JsonObject onLine(Store store, JsonObject r, BiFunction<JsonObject, JsonObject, JsonObject> step) {
        JsonObject wo = store.find("worksOrders", "SeqNo", number(r, "OrderId"));
        JsonObject refused = refusal(store, wo, r, number(r, "OrderId"));
        if (refused != null) {
            return refused;
        }
        JsonObject line = line(wo, number(r, "OrderItemId"));
        if (line == null) {
            return error("Works order " + number(r, "OrderId") + " has no line " + number(r, "OrderItemId"));
        }
        return step.apply(wo, line);
    }

    static void release(JsonObject wo) {
        wo.add("LockedBy", JsonNull.INSTANCE);
        wo.addProperty("LockedByUserId", 0);
        wo.addProperty("LockedDeviceId", "");
        wo.addProperty("IsBELocked", false);
    }

    static JsonObject line(JsonObject wo, int lineId) {
        for (JsonElement e : wo.getAsJsonArray("Lines")) {
            if (e.getAsJsonObject().get("LineId").getAsInt() == lineId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String userName(Store store, int userId) {
        JsonObject user = store.find("users", "UserId", userId);
        return user == null ? "" : text(user, "Name");
    }

    /** The order as the app's WorkOrderSummary reads it. */
    static JsonObject summary(JsonObject wo) {
        JsonObject o = new JsonObject();
        for (String field : new String[]{"SeqNo", "OrdStatus", "SOLineID", "Notes", "ProdCode", "BatchCode", "ProdLocNo", "ProdQty",
                "SalesOrdNo", "LockedBy", "IsBELocked", "PrintShopRequired", "CustomField1"}) {
            if (wo.has(field)) {
                o.add(field, wo.get(field));
            }
        }
        return o;
    }

    /** A ledger row (orderType 0) or a pick of the order (orderType 2) as the app's PutawayStockLocBinInfo reads it. */
    static JsonObject binInfo(Store store, JsonObject row, int orderType, int orderSeq) {
        JsonObject o = new JsonObject();
        o.addProperty("Seqno", number(row, "Seqno"));
        o.add("Stockcode", row.get("Stockcode"));
        o.add("Batchcode", text(row, "Batchcode").isEmpty() ? JsonNull.INSTANCE : row.get("Batchcode"));
        o.add("Serialno", text(row, "Serialno").isEmpty() ? JsonNull.INSTANCE : row.get("Serialno"));
        o.add("Location", row.get("Location"));
        o.add("Bincode", row.get("Bincode"));
        o.add("Quantity", row.get("Quantity"));
        o.addProperty("OrderType", orderType);
        o.addProperty("OrderSeqNo", orderSeq);
        JsonObject bin = StockActions.bin(store, text(row, "Bincode"), row.get("Location").getAsInt());
        o.addProperty("iBinSortOrder", bin == null ? -1 : bin.get("SortOrder").getAsInt());
        if (!text(row, "Expiry").isEmpty()) {
            o.addProperty("Expiry", StockActions.shortDate(text(row, "Expiry")));
        }
        return o;
    }
}
