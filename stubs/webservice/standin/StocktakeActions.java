// Part of the stand-in for the ERP back end's web service (see WebServiceStandIn and the README).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import static standin.StartActions.number;
import static standin.StartActions.now;
import static standin.StartActions.text;
import static standin.StockActions.item;
import static standin.StockActions.levels;
import static standin.StockActions.summary;
import static standin.WebServiceStandIn.error;
import static standin.WebServiceStandIn.ok;

/**
 * Stocktakes. A system stocktake ("systemStocktakes", one per location: when it was initialized
 * and uploaded, and the items whose bin counts are not yet sent to the ERP) collects counts
 * ("systemStocktakeCounts", per item and batch) that its finalising writes into the ledger; a
 * count uploaded over a different count that the device had not seen comes back as an exception
 * to resolve. Rolling, single item and bin stocktakes, and the bin counts of a multibin system
 * stocktake, set the ledger's quantities (per bin when the line names its bin, else over the
 * location) and the rows' last-stocktake dates. A line's NewQty of -1 means not counted.
 */
public class StocktakeActions {

    public static void register(WebServiceStandIn s) {
        Store store = s.store;
        s.on("ScanOrder", "RequestEnableSystemStocktake", r -> {
            JsonObject location = store.find("locations", "Id", number(r, "Location"));
            if (location == null) {
                return error("Unknown location " + number(r, "Location"));
            }
            JsonObject stocktake = store.find("systemStocktakes", "Location", number(r, "Location"));
            JsonObject answer = ok();
            answer.addProperty("SystemStocktakeInitializedTimeString", stocktake == null ? "" : shown(text(stocktake, "Initialized")));
            answer.addProperty("SystemStocktakeUploadedTimeString", stocktake == null ? "" : shown(text(stocktake, "Uploaded")));
            answer.add("LocDesc", location.get("Description"));
            return answer;
        });
        s.on("ScanOrder", "RequestSystemStockItems", r -> {
            int location = number(r, "Location");
            if (open(store, location) == null) {
                return error("No system stocktake is open at this location.");
            }
            JsonArray items = new JsonArray();
            for (JsonObject item : StockActions.items(store, -1, text(r, "SearchFilter"))) {
                String code = item.get("StockCode").getAsString();
                if (!levels(store, code, location).isEmpty()) {
                    JsonObject row = summary(store, item, location, null, true);
                    row.addProperty("NewQty", counted(store, location, code));
                    items.add(row);
                }
            }
            JsonObject answer = ok();
            answer.add("StockItems", items);
            return answer;
        });
        s.on("ScanOrder", "RequestStockAdjustReasons", r -> {
            JsonObject answer = ok();
            answer.add("Strings", store.table("stockAdjustReasons"));
            return answer;
        });
        s.on("ScanOrder", "RequestSuppliers", r -> {
            String search = text(r, "SearchText").toLowerCase();
            JsonArray suppliers = new JsonArray();
            for (JsonElement e : store.table("suppliers")) {
                JsonObject supplier = e.getAsJsonObject();
                if (text(supplier, "Name").toLowerCase().contains(search) || text(supplier, "Acc_No").equals(search)) {
                    suppliers.add(supplier);
                }
            }
            JsonObject answer = ok();
            answer.add("Suppliers", suppliers);
            return answer;
        });
        s.on("ScanOrder", "RequestSystemStockAdjust", r -> {
            int location = number(r, "Location");
            if (open(store, location) == null) {
                return error("No system stocktake is open at this location.");
            }
            String unknown = unknownItem(store, r);
            if (unknown != null) {
                return error("Unknown stock code " + unknown);
            }
            JsonArray exceptions = new JsonArray();
            for (JsonElement e : r.getAsJsonArray("StockItems")) {
                JsonObject line = e.getAsJsonObject();
                String code = text(line, "StockCode");
                double known = line.has("OriginalCount") ? line.get("OriginalCount").getAsDouble() : -1;
                double held = counted(store, location, code);
                // The device counted over a count that it had not seen: each differing batch (or
                // the item) is left for the user to resolve.
                boolean conflict = held != -1 && held != known;
                // The count travels in Qty (and in each batch's Quantity).
                List<JsonObject> yours = new ArrayList<>();
                if (item(store, code).get("HasBatchNumber").getAsBoolean() && line.has("Batches") && line.getAsJsonArray("Batches").size() > 0) {
                    for (JsonElement b : line.getAsJsonArray("Batches")) {
                        yours.add(b.getAsJsonObject());
                    }
                } else {
                    JsonObject whole = new JsonObject();
                    whole.addProperty("BatchCode", "");
                    whole.add("Quantity", line.get("Qty"));
                    yours.add(whole);
                }
                for (JsonObject count : yours) {
                    String batch = text(count, "BatchCode");
                    double qty = count.get("Quantity").getAsDouble();
                    JsonObject previous = count(store, location, code, batch);
                    if (conflict && previous != null && previous.get("Qty").getAsDouble() != qty) {
                        JsonObject exception = new JsonObject();
                        exception.addProperty("StockCode", code);
                        exception.addProperty("Location", location);
                        exception.addProperty("QtyFromBE", qty);
                        exception.add("QtyFromExo", previous.get("Qty"));
                        if (!batch.isEmpty()) {
                            exception.addProperty("BatchCode", batch);
                        }
                        exception.addProperty("HandleType", 0);
                        exceptions.add(exception);
                    } else {
                        record(store, location, code, batch, qty, number(r, "UserId"));
                    }
                }
            }
            JsonObject answer = ok();
            answer.addProperty("Success", true);
            answer.add("Exceptions", exceptions);
            return answer;
        });
        s.on("ScanOrder", "RequestSystemStockExceptions", r -> {
            int location = number(r, "Location");
            if (open(store, location) == null) {
                return error("No system stocktake is open at this location.");
            }
            JsonArray unhandled = new JsonArray();
            for (JsonElement e : r.getAsJsonArray("Exceptions")) {
                JsonObject exception = e.getAsJsonObject();
                String code = text(exception, "StockCode");
                String batch = text(exception, "BatchCode");
                double yours = exception.get("QtyFromBE").getAsDouble();
                JsonObject previous = count(store, location, code, batch);
                double held = previous == null ? 0 : previous.get("Qty").getAsDouble();
                String handle = text(exception, "HandleType");
                if (handle.equals("Overwrite") || handle.equals("1")) {
                    record(store, location, code, batch, yours, number(r, "UserId"));
                } else if (handle.equals("Add") || handle.equals("3")) {
                    record(store, location, code, batch, held + yours, number(r, "UserId"));
                } else if (!handle.equals("Keep") && !handle.equals("2")) {
                    unhandled.add(exception);
                }
            }
            JsonObject answer = ok();
            answer.add("Exceptions", unhandled);
            return answer;
        });
        s.on("ScanOrder", "RequestSystemStocktakeFinalize", r -> {
            int location = number(r, "Location");
            JsonObject stocktake = open(store, location);
            if (stocktake == null) {
                return error("No system stocktake is open at this location.");
            }
            for (JsonElement e : store.table("systemStocktakeCounts")) {
                JsonObject count = e.getAsJsonObject();
                if (count.get("Location").getAsInt() == location) {
                    countTo(store, text(count, "StockCode"), location, null, text(count, "BatchCode"), count.get("Qty").getAsDouble());
                }
            }
            stocktake.addProperty("Uploaded", now());
            JsonObject answer = ok();
            answer.addProperty("Success", true);
            return answer;
        });
        s.on("ScanOrder", "RequestMultiBinSystemStocktakeFinalize", r -> {
            int location = number(r, "Location");
            JsonObject stocktake = open(store, location);
            if (stocktake == null) {
                return error("No system stocktake is open at this location.");
            }
            JsonArray unsynced = new JsonArray();
            for (String code : unsynced(store, location)) {
                JsonObject row = summary(store, item(store, code), location, null, true);
                row.addProperty("MultiBinSystemStocktakeSyncedWithExo", false);
                unsynced.add(row);
            }
            if (unsynced.size() == 0) {
                stocktake.addProperty("Uploaded", now());
            }
            JsonObject answer = ok();
            answer.addProperty("FinalizeCompleted", unsynced.size() == 0);
            answer.add("StockItems", unsynced);
            return answer;
        });
        s.on("ScanOrder", "RequestStockAdjust", r -> {
            int location = number(r, "Location");
            String unknown = unknownItem(store, r);
            if (unknown != null) {
                return error("Unknown stock code " + unknown);
            }
            JsonObject stocktake = open(store, location);
            if (r.has("StockAdjustId") && !r.get("StockAdjustId").isJsonNull()) {
                // A count in one bin, sent as it is made; the ERP gets it with the next update.
                JsonObject bin = store.find("bins", "SeqNo", number(r, "StockAdjustId"));
                if (bin == null || bin.get("Location").getAsInt() != location) {
                    return error("Unknown bin " + number(r, "StockAdjustId") + " at this location");
                }
                for (JsonElement e : r.getAsJsonArray("StockItems")) {
                    countLine(store, location, e.getAsJsonObject(), text(bin, "BinCode"));
                    if (stocktake != null && !unsynced(store, location).contains(text(e.getAsJsonObject(), "StockCode"))) {
                        stocktake.getAsJsonArray("Unsynced").add(text(e.getAsJsonObject(), "StockCode"));
                    }
                }
            } else {
                // The counted bins of the items, sent on to the ERP.
                for (JsonElement e : r.getAsJsonArray("StockItems")) {
                    countLine(store, location, e.getAsJsonObject(), lineBin(e.getAsJsonObject()));
                    if (stocktake != null) {
                        stocktake.getAsJsonArray("Unsynced").remove(e.getAsJsonObject().get("StockCode"));
                    }
                }
            }
            JsonObject answer = ok();
            answer.addProperty("Success", true);
            return answer;
        });
        s.on("ScanOrder", "RequestStockAdjustNew", r -> {
            int location = number(r, "Location");
            String unknown = unknownItem(store, r);
            if (unknown != null) {
                return error("Unknown stock code " + unknown);
            }
            // AdjustType codes: 0 rolling, 1 bin, 2 single item, 3 single item without multibin, 4 system.
            int type = number(r, "AdjustType");
            for (JsonElement e : r.getAsJsonArray("StockItems")) {
                JsonObject line = e.getAsJsonObject();
                String bin = type == 3 ? null : lineBin(line);
                countLine(store, location, line, bin);
                JsonObject binRow = type == 1 && bin != null ? StockActions.bin(store, bin, location) : null;
                if (binRow != null) {
                    binRow.addProperty("LastStocktake", now());
                }
            }
            JsonObject answer = ok();
            answer.addProperty("Success", true);
            return answer;
        });
    }

    /** The codes of the items whose bins were counted in the location's system stocktake since they were last sent to the ERP. */
    static List<String> unsynced(Store store, int location) {
        List<String> codes = new ArrayList<>();
        JsonObject stocktake = store.find("systemStocktakes", "Location", location);
        if (stocktake != null) {
            if (!stocktake.has("Unsynced")) {
                stocktake.add("Unsynced", new JsonArray());
            }
            stocktake.getAsJsonArray("Unsynced").forEach(code -> codes.add(code.getAsString()));
        }
        return codes;
    }

    /** The location's system stocktake while it is initialized and not yet uploaded, or null. */
    static JsonObject open(Store store, int location) {
        JsonObject stocktake = store.find("systemStocktakes", "Location", location);
        if (stocktake == null || !text(stocktake, "Uploaded").isEmpty()) {
            return null;
        }
        unsynced(store, location);
        return stocktake;
    }

    private static List<JsonObject> counts(Store store, int location, String code) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.table("systemStocktakeCounts")) {
            JsonObject count = e.getAsJsonObject();
            if (count.get("Location").getAsInt() == location && text(count, "StockCode").equalsIgnoreCase(code)) {
                rows.add(count);
            }
        }
        return rows;
    }

    /** The item's count over its batches in the location's system stocktake, or -1 when it has none. */
    private static double counted(Store store, int location, String code) {
        double counted = -1;
        for (JsonObject count : counts(store, location, code)) {
            counted = Math.max(counted, 0) + count.get("Qty").getAsDouble();
        }
        return counted;
    }

    private static JsonObject count(Store store, int location, String code, String batch) {
        for (JsonObject count : counts(store, location, code)) {
            if (text(count, "BatchCode").equalsIgnoreCase(batch)) {
                return count;
            }
        }
        return null;
    }

    private static void record(Store store, int location, String code, String batch, double qty, int user) {
        JsonObject count = count(store, location, code, batch);
        if (count == null) {
            count = new JsonObject();
            count.addProperty("Location", location);
            count.addProperty("StockCode", code);
            count.addProperty("BatchCode", batch);
            store.table("systemStocktakeCounts").add(count);
        }
        count.addProperty("Qty", qty);
        count.addProperty("UserId", user);
        count.addProperty("Counted", now());
    }

    private static String unknownItem(Store store, JsonObject r) {
        for (JsonElement e : r.getAsJsonArray("StockItems")) {
            if (item(store, text(e.getAsJsonObject(), "StockCode")) == null) {
                return text(e.getAsJsonObject(), "StockCode");
            }
        }
        return null;
    }

    /** The bin that a line names through its Bin, or null for a count over the location. */
    private static String lineBin(JsonObject line) {
        return line.has("Bin") && line.get("Bin").isJsonObject() && !text(line.getAsJsonObject("Bin"), "BinCode").isEmpty()
                ? text(line.getAsJsonObject("Bin"), "BinCode") : null;
    }

    /**
     * Sets the counted line's quantities: per batch for a batch-tracked item (a batch's
     * NewQuantity, or its Quantity where the screen keeps the count there), else its NewQty.
     */
    private static void countLine(Store store, int location, JsonObject line, String bin) {
        String code = text(line, "StockCode");
        if (!line.has("NewQty") || line.get("NewQty").getAsDouble() < 0) {
            return;
        }
        JsonArray batches = line.has("Batches") && line.get("Batches").isJsonArray() ? line.getAsJsonArray("Batches") : new JsonArray();
        if (item(store, code).get("HasBatchNumber").getAsBoolean() && batches.size() > 0) {
            for (JsonElement e : batches) {
                JsonObject batch = e.getAsJsonObject();
                double qty = batch.has("NewQuantity") && batch.get("NewQuantity").getAsDouble() >= 0
                        ? batch.get("NewQuantity").getAsDouble() : batch.get("Quantity").getAsDouble();
                countTo(store, code, location, bin, text(batch, "BatchCode"), qty);
            }
        } else {
            countTo(store, code, location, bin, "", line.get("NewQty").getAsDouble());
        }
    }

    /**
     * Makes the quantity of an item's batch (empty: no batch) in a bin, or over the location when
     * bin is null, equal to the count, through StockActions.adjust: more goes to the first row,
     * less is taken from the rows in turn. The rows are marked counted now.
     */
    static void countTo(Store store, String code, int location, String bin, String batch, double qty) {
        List<JsonObject> rows = new ArrayList<>();
        double held = 0;
        for (JsonObject row : levels(store, code, location)) {
            if (text(row, "Batchcode").equalsIgnoreCase(batch) && (bin == null || text(row, "Bincode").equalsIgnoreCase(bin))) {
                rows.add(row);
                held += row.get("Quantity").getAsDouble();
            }
        }
        double delta = qty - held;
        if (rows.isEmpty()) {
            rows.add(StockActions.adjust(store, code, location, bin == null ? "" : bin, batch, "", delta));
        } else if (delta > 0) {
            JsonObject row = rows.get(0);
            StockActions.adjust(store, code, location, text(row, "Bincode"), batch, text(row, "Serialno"), delta);
        } else {
            for (int i = 0; i < rows.size() && delta < 0; i++) {
                JsonObject row = rows.get(i);
                double take = i == rows.size() - 1 ? delta : Math.max(delta, -row.get("Quantity").getAsDouble());
                StockActions.adjust(store, code, location, text(row, "Bincode"), batch, text(row, "Serialno"), take);
                delta -= take;
            }
        }
        for (JsonObject row : rows) {
            row.addProperty("LastStocktake", now());
        }
    }

    /** A stored date-time as the stocktake screen shows it, or "" for none. */
    private static String shown(String stored) {
        try {
            return stored.isEmpty() ? "" : new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(stored));
        } catch (ParseException e) {
            return stored;
        }
    }
}
