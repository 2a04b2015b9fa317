// Part of the stand-in for the ERP back end's web service (see WebServiceStandIn and the README).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static standin.StartActions.number;
import static standin.StartActions.now;
import static standin.StartActions.text;
import static standin.WebServiceStandIn.error;
import static standin.WebServiceStandIn.ok;

/**
 * Stock enquiry and stock management: searches by text, barcode or bill of materials ("boms",
 * "bomLines"), an item's quantities and bins from the stock ledger, its bin location, stockcode
 * check notes ("stockcodeChecks"), the editable master data columns ("stockManagementColumns",
 * "stockManagementSections", each column naming the stock item field it shows), and drums
 * ("drums": each drum of a juice item, held in the ledger under its master batch as bin and its
 * sub-batch as batch).
 */
public class EnquiryActions {

    public static void register(WebServiceStandIn s) {
        Store store = s.store;
        s.on("ScanOrder", "RequestStockEnquiry", r -> {
            JsonArray items = new JsonArray();
            for (JsonObject item : StockActions.items(store, -1, text(r, "SearchText"))) {
                items.add(StockActions.summary(store, item, number(r, "Location"), null, false));
            }
            JsonObject answer = ok();
            answer.add("StockItems", items);
            return answer;
        });
        s.on("ScanOrder", "RequestStockEnquiryBom", r -> {
            List<JsonObject> lines = bomLines(store, text(r, "SearchText"));
            if (lines.isEmpty()) {
                return error("Unknown bill of materials " + text(r, "SearchText"));
            }
            JsonArray items = new JsonArray();
            int bomQty = Integer.MAX_VALUE;
            for (JsonObject line : lines) {
                JsonObject item = StockActions.item(store, text(line, "Stockcode"));
                items.add(StockActions.summary(store, item, number(r, "Location"), null, false));
                double onHand = StockActions.onHand(store, text(item, "StockCode"), number(r, "Location"));
                bomQty = Math.min(bomQty, (int) Math.floor(onHand / line.get("Quantity").getAsDouble()));
            }
            JsonObject answer = ok();
            answer.add("StockItems", items);
            answer.addProperty("bomSearch", true);
            answer.addProperty("bomQty", Math.max(bomQty, 0));
            return answer;
        });
        s.on("ScanOrder", "RequestBillomatHeadersForJobs", r -> {
            JsonObject answer = ok();
            answer.add("BOMHeaders", store.table("boms"));
            return answer;
        });
        s.on("ScanOrder", "RequestBillomatItemsForJobs", r -> {
            List<JsonObject> lines = bomLines(store, text(r, "Billcode"));
            if (lines.isEmpty()) {
                return error("Unknown bill of materials " + text(r, "Billcode"));
            }
            JsonArray answerLines = new JsonArray();
            for (JsonObject line : lines) {
                JsonObject item = StockActions.item(store, text(line, "Stockcode"));
                JsonObject o = line.deepCopy();
                o.addProperty("Description", text(item, "Description"));
                o.addProperty("Pack", text(item, "Pack"));
                o.add("Bincode", StockActions.asItem(store, item, number(r, "Location")).get("Location"));
                answerLines.add(o);
            }
            JsonObject answer = ok();
            answer.add("BOMLines", answerLines);
            return answer;
        });
        s.on("ScanOrder", "RequestStockEnquiryDetails", r -> {
            JsonObject item = StockActions.item(store, text(r, "Stockcode"));
            if (item == null) {
                return error("Unknown stock code " + text(r, "Stockcode"));
            }
            String code = text(item, "StockCode");
            int location = number(r, "Location");
            double physical = StockActions.onHand(store, code, location);
            double committed = committed(store, code, location);
            JsonObject enquiry = new JsonObject();
            enquiry.addProperty("StockCode", code);
            enquiry.add("Weight", item.get("Weight"));
            enquiry.addProperty("SupplierCode", text(item, "SupplierCode"));
            enquiry.addProperty("Physical", physical);
            enquiry.addProperty("Committed", committed);
            enquiry.addProperty("FreeStock", physical - committed);
            enquiry.addProperty("Incoming", incoming(store, code, location));
            JsonArray bins = new JsonArray();
            for (JsonObject row : StockActions.levels(store, code, location)) {
                JsonObject bin = new JsonObject();
                bin.add("Seqno", row.get("Seqno"));
                bin.addProperty("Stockcode", code);
                bin.addProperty("Location", location);
                bin.add("Bincode", row.get("Bincode"));
                bin.add("Batchcode", orNull(row, "Batchcode"));
                bin.add("Serialno", orNull(row, "Serialno"));
                bin.add("Quantity", row.get("Quantity"));
                bin.addProperty("OrderType", 0);
                bin.addProperty("Description", text(item, "Description"));
                if (!text(row, "Expiry").isEmpty()) {
                    bin.addProperty("Expiry", StockActions.shortDate(text(row, "Expiry")));
                }
                bins.add(bin);
            }
            JsonObject answer = ok();
            answer.add("StockEnquiry", enquiry);
            answer.add("MultiBinList", bins);
            return answer;
        });
        s.on("ScanOrder", "RequestStockEnquiryChangeBinLoc", r -> {
            JsonObject item = StockActions.item(store, text(r, "Stockcode"));
            String newBin = text(r, "BinCode").trim();
            if (item == null) {
                return error("Unknown stock code " + text(r, "Stockcode"));
            }
            if (newBin.isEmpty()) {
                return error("A bin code is required.");
            }
            String code = text(item, "StockCode");
            int location = number(r, "Location");
            String oldBin = StockActions.asItem(store, item, location).get("Location").getAsString();
            if (oldBin.equalsIgnoreCase(newBin)) {
                return ok();
            }
            for (JsonObject row : StockActions.levels(store, code, location)) {
                if (text(row, "Bincode").equalsIgnoreCase(oldBin)) {
                    JsonObject target = null;
                    for (JsonObject other : StockActions.levels(store, code, location)) {
                        if (text(other, "Bincode").equalsIgnoreCase(newBin) && text(other, "Batchcode").equals(text(row, "Batchcode"))
                                && text(other, "Serialno").equals(text(row, "Serialno"))) {
                            target = other;
                        }
                    }
                    if (target == null) {
                        row.addProperty("Bincode", newBin);
                    } else {
                        target.addProperty("Quantity", target.get("Quantity").getAsDouble() + row.get("Quantity").getAsDouble());
                        store.table("stockLevels").remove(row);
                    }
                }
            }
            return ok();
        });
        s.on("ScanOrder", "RequestStockcodeCheck", r -> {
            if (text(r, "StockcodeCheckText").trim().isEmpty()) {
                return error("The stockcode check has no content.");
            }
            JsonObject note = new JsonObject();
            note.addProperty("UserId", number(r, "UserId"));
            note.addProperty("Text", text(r, "StockcodeCheckText"));
            note.addProperty("To", store.setting("STOCKCODE_CHECK_EMAIL"));
            note.addProperty("Sent", now());
            store.table("stockcodeChecks").add(note);
            return ok();
        });
        s.on("ScanOrder", "RequestStockManagementDetails", r -> {
            JsonObject item = StockActions.item(store, text(r, "Stockcode"));
            if (item == null) {
                return error("Unknown stock code " + text(r, "Stockcode"));
            }
            JsonArray columns = new JsonArray();
            for (JsonElement e : store.table("stockManagementColumns")) {
                JsonObject column = e.getAsJsonObject().deepCopy();
                column.addProperty("DATA_VALUE", text(item, column.remove("Field").getAsString()));
                columns.add(column);
            }
            JsonArray pickBins = new JsonArray();
            for (JsonElement e : store.table("locations")) {
                JsonObject location = e.getAsJsonObject();
                String bin = StockActions.asItem(store, item, location.get("Id").getAsInt()).get("Location").getAsString();
                JsonObject binRow = store.find("bins", "BinCode", bin);
                if (binRow != null) {
                    JsonObject pickBin = new JsonObject();
                    pickBin.add("BinSeqno", binRow.get("SeqNo"));
                    pickBin.addProperty("Bincode", bin);
                    pickBin.add("Location", location.get("Id"));
                    pickBin.add("LocationName", location.get("Description"));
                    pickBins.add(pickBin);
                }
            }
            JsonObject answer = ok();
            answer.add("mColumns", columns);
            answer.add("mSections", store.table("stockManagementSections"));
            answer.add("mDefaultPickBins", pickBins);
            return answer;
        });
        s.on("ScanOrder", "RequestStockManagementSaveChanges", r -> {
            JsonObject item = StockActions.item(store, text(r, "Stockcode"));
            if (item == null) {
                return error("Unknown stock code " + text(r, "Stockcode"));
            }
            JsonArray updates = r.has("Updates") && r.get("Updates").isJsonArray() ? r.getAsJsonArray("Updates") : new JsonArray();
            for (JsonElement e : updates) {
                JsonObject column = store.find("stockManagementColumns", "COLUMN_NAME", text(e.getAsJsonObject(), "ColumnName"));
                String value = text(e.getAsJsonObject(), "NewDataValue").trim();
                if (column == null || !column.get("CAN_EDIT").getAsBoolean()) {
                    return error("The column " + text(e.getAsJsonObject(), "ColumnName") + " cannot be changed.");
                }
                if (!value.isEmpty() && !value.matches(text(column, "COLUMN_TYPE").equals("INT") ? "-?\\d+"
                        : text(column, "COLUMN_TYPE").equals("FLOAT") ? "-?\\d+(\\.\\d+)?" : ".*")) {
                    return error(text(column, "DISPLAY_NAME") + " must be a number.");
                }
            }
            for (JsonElement e : updates) {
                JsonObject column = store.find("stockManagementColumns", "COLUMN_NAME", text(e.getAsJsonObject(), "ColumnName"));
                String field = text(column, "Field");
                String value = text(e.getAsJsonObject(), "NewDataValue").trim();
                if (value.isEmpty()) {
                    item.remove(field);
                } else if (text(column, "COLUMN_TYPE").equals("STRING")) {
                    item.addProperty(field, value);
                } else {
                    item.addProperty(field, Double.parseDouble(value));
                }
            }
            return ok();
        });
        s.on("ScanOrder", "RequestDrumStatus", r -> {
            for (JsonObject drum : drums(store, text(r, "StockCode"), number(r, "Location"), null, text(r, "Subbatch"))) {
                if (drum.get("DrumNumber").getAsInt() == number(r, "DrumNumber")) {
                    return drumAnswer(List.of(drum));
                }
            }
            return error("No drum " + number(r, "DrumNumber") + " of " + text(r, "StockCode") + " in sub-batch " + text(r, "Subbatch"));
        });
        s.on("ScanOrder", "RequestDrumBatches", r -> {
            List<JsonObject> batches = new ArrayList<>();
            for (JsonObject drum : drums(store, text(r, "StockCode"), number(r, "Location"), null, null)) {
                JsonObject batch = null;
                for (JsonObject b : batches) {
                    if (text(b, "Masterbatch").equals(text(drum, "Masterbatch")) && text(b, "Subbatch").equals(text(drum, "Subbatch"))) {
                        batch = b;
                    }
                }
                if (batch == null) {
                    batch = drum.deepCopy();
                    batch.addProperty("DrumNumber", 0);
                    batch.addProperty("Weight", 0);
                    batches.add(batch);
                }
                batch.addProperty("DrumNumber", batch.get("DrumNumber").getAsInt() + 1);
                batch.addProperty("Weight", batch.get("Weight").getAsDouble() + drum.get("Weight").getAsDouble());
            }
            return drumAnswer(batches);
        });
        s.on("ScanOrder", "RequestDrumDetails", r -> drumAnswer(drums(store, text(r, "StockCode"), number(r, "Location"),
                text(r, "Masterbatch"), text(r, "Subbatch"))));
        s.on("ScanOrder", "RequestDrumStatusUpdate", r -> {
            List<JsonObject> chosen = chosenDrums(store, r);
            if (chosen == null) {
                return error("Choose drums of " + text(r, "StockCode") + " in " + text(r, "Masterbatch") + ", " + text(r, "Subbatch") + ".");
            }
            for (JsonObject drum : chosen) {
                drum.addProperty("Status", text(r, "UpdatedStatus"));
            }
            return drumAnswer(drums(store, text(r, "StockCode"), number(r, "Location"), text(r, "Masterbatch"), text(r, "Subbatch")));
        });
        s.on("ScanOrder", "RequestDrumTransfer", r -> {
            List<JsonObject> chosen = chosenDrums(store, r);
            String bin = text(r, "UpdatedBinLocation").trim();
            JsonObject binRow = store.find("bins", "BinCode", bin);
            if (chosen == null) {
                return error("Choose drums of " + text(r, "StockCode") + " in " + text(r, "Masterbatch") + ", " + text(r, "Subbatch") + ".");
            }
            if (binRow == null || binRow.get("Location").getAsInt() != number(r, "Location")) {
                return error("Unknown bin location " + bin);
            }
            for (JsonObject drum : chosen) {
                StockActions.adjust(store, text(drum, "Stockcode"), drum.get("Location").getAsInt(), text(drum, "Masterbatch"),
                        text(drum, "Subbatch"), "", -drum.get("Weight").getAsDouble());
                StockActions.adjust(store, text(drum, "Stockcode"), drum.get("Location").getAsInt(), text(binRow, "BinCode"),
                        text(drum, "Subbatch"), "", drum.get("Weight").getAsDouble());
                drum.addProperty("Masterbatch", text(binRow, "BinCode"));
            }
            return drumAnswer(drums(store, text(r, "StockCode"), number(r, "Location"), text(r, "Masterbatch"), text(r, "Subbatch")));
        });
    }

    /** The lines of a bill of materials, in Seqno order; none when the bill code is unknown. */
    private static List<JsonObject> bomLines(Store store, String billcode) {
        List<JsonObject> lines = new ArrayList<>();
        for (JsonElement e : store.table("bomLines")) {
            if (text(e.getAsJsonObject(), "Billcode").equalsIgnoreCase(billcode)) {
                lines.add(e.getAsJsonObject());
            }
        }
        lines.sort(Comparator.comparingInt(l -> l.get("Seqno").getAsInt()));
        return lines;
    }

    /** What the location's unfinished sales orders still have to supply of the item. */
    private static double committed(Store store, String code, int location) {
        double committed = 0;
        for (JsonElement e : store.table("salesOrders")) {
            JsonObject order = e.getAsJsonObject();
            if (number(order, "Location") == location && !PickingActions.isDone(order)) {
                for (JsonElement line : PickingActions.lines(order)) {
                    if (text(line.getAsJsonObject(), "StockCode").equals(code)) {
                        committed += PickingActions.remaining(line.getAsJsonObject());
                    }
                }
            }
        }
        return committed;
    }

    /** What the location's purchase orders still have to bring in of the item. */
    private static double incoming(Store store, String code, int location) {
        double incoming = 0;
        for (JsonElement e : store.table("purchaseOrders")) {
            int order = number(e.getAsJsonObject(), "PurchaseOrderNumber");
            if (number(e.getAsJsonObject(), "Location") == location) {
                for (JsonElement l : store.table("purchaseOrderLines")) {
                    JsonObject line = l.getAsJsonObject();
                    if (number(line, "PurchaseOrderNumber") == order && text(line, "Stockcode").equals(code)) {
                        incoming += Math.max(0, PickingActions.value(line, "OrderQuantity") - PickingActions.value(line, "ReceivedQuantity"));
                    }
                }
            }
        }
        return incoming;
    }

    private static JsonElement orNull(JsonObject row, String field) {
        return text(row, field).isEmpty() ? JsonNull.INSTANCE : row.get(field);
    }

    /** The drums of an item at a location, in drum number order; a null batch matches any. */
    private static List<JsonObject> drums(Store store, String stockcode, int location, String masterbatch, String subbatch) {
        List<JsonObject> drums = new ArrayList<>();
        for (JsonElement e : store.table("drums")) {
            JsonObject drum = e.getAsJsonObject();
            if (text(drum, "Stockcode").equalsIgnoreCase(stockcode) && drum.get("Location").getAsInt() == location
                    && (masterbatch == null || text(drum, "Masterbatch").equalsIgnoreCase(masterbatch))
                    && (subbatch == null || text(drum, "Subbatch").equalsIgnoreCase(subbatch))) {
                drums.add(drum);
            }
        }
        drums.sort(Comparator.comparingInt(d -> d.get("DrumNumber").getAsInt()));
        return drums;
    }

    /** The drums a status or transfer request names, all of its batch; null when none or one is not. */
    private static List<JsonObject> chosenDrums(Store store, JsonObject r) {
        List<JsonObject> batch = drums(store, text(r, "StockCode"), number(r, "Location"), text(r, "Masterbatch"), text(r, "Subbatch"));
        List<JsonObject> chosen = new ArrayList<>();
        JsonArray numbers = r.has("Drums") && r.get("Drums").isJsonArray() ? r.getAsJsonArray("Drums") : new JsonArray();
        for (JsonElement number : numbers) {
            JsonObject found = null;
            for (JsonObject drum : batch) {
                if (drum.get("DrumNumber").getAsInt() == number.getAsInt()) {
                    found = drum;
                }
            }
            if (found == null) {
                return null;
            }
            if (!chosen.contains(found)) {
                chosen.add(found);
            }
        }
        return chosen.isEmpty() ? null : chosen;
    }

    private static JsonObject drumAnswer(List<JsonObject> drums) {
        JsonArray list = new JsonArray();
        drums.forEach(list::add);
        JsonObject answer = ok();
        answer.add("DrumBatches", list);
        return answer;
    }
}
