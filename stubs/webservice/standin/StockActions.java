// Part of the stand-in for the ERP back end's web service (see WebServiceStandIn and the README).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.StartActions.number;
import static standin.StartActions.now;
import static standin.StartActions.text;
import static standin.WebServiceStandIn.error;
import static standin.WebServiceStandIn.ok;

/**
 * The stock ledger that every module reads and changes: stock items ("stockItems", found by code
 * or any of their barcodes), bins ("bins") and the quantities held per location, bin, batch and
 * serial ("stockLevels", with the date each row was last counted); and the actions that several
 * modules share: stock images, an item by code, server-side printing ("prints" records each job),
 * and the stock, bin and tracking lists of the stocktake, transfer and job screens.
 */
public class StockActions {

    public static void register(WebServiceStandIn s) {
        Store store = s.store;
        s.on("ScanOrder", "RequestStockImage", r -> {
            JsonObject item = item(store, text(r, "Stockcode"));
            if (item == null) {
                return error("Unknown stock code " + text(r, "Stockcode"));
            }
            JsonObject answer = ok();
            answer.add("Stockcode", item.get("StockCode"));
            answer.add("Base64Image", item.get("Image"));
            answer.addProperty("NoImage", !item.has("Image"));
            return answer;
        });
        s.on("ScanOrder", "RequestStockItemByStockcode", r -> {
            JsonObject item = item(store, text(r, "Stockcode"));
            if (item == null) {
                return error("Unknown stock code " + text(r, "Stockcode"));
            }
            JsonObject answer = ok();
            answer.add("StockItem", asItem(store, item, number(r, "Location")));
            return answer;
        });
        s.on("ScanOrder", "RequestSearch", r -> {
            String search = text(r, "SearchText").toLowerCase();
            JsonArray items = new JsonArray();
            for (JsonElement e : store.table("stockItems")) {
                JsonObject item = e.getAsJsonObject();
                String code = item.get("StockCode").getAsString();
                if (!code.equalsIgnoreCase(text(r, "ItemToOmit")) && (code.toLowerCase().contains(search)
                        || text(item, "Description").toLowerCase().contains(search))) {
                    items.add(asItem(store, item, 0));
                }
            }
            JsonObject answer = items.size() == 0 ? error("No stock item matches " + text(r, "SearchText")) : ok();
            answer.add("Items", items);
            return answer;
        });
        s.on("ScanOrder", "RequestSearchBarcode", r -> {
            JsonObject item = item(store, text(r, "Barcode"));
            if (item == null) {
                return error("No stock item has the barcode " + text(r, "Barcode"));
            }
            JsonObject answer = ok();
            answer.add("Item", asItem(store, item, 0));
            return answer;
        });
        s.on("ScanOrder", "RequestClarityPrint", r -> {
            JsonObject printer = store.find("printers", "ID", number(r, "PrinterId"));
            if (printer == null) {
                return error("Unknown printer " + number(r, "PrinterId"));
            }
            JsonObject job = r.deepCopy();
            job.remove("UserId");
            job.remove("DeviceId");
            job.addProperty("PrinterName", printer.get("PrinterName").getAsString());
            job.addProperty("Printed", now());
            store.table("prints").add(job);
            JsonObject answer = ok();
            answer.addProperty("StatusMessage", "Sent to " + printer.get("PrinterName").getAsString());
            answer.addProperty("Success", true);
            return answer;
        });
        s.on("ScanOrder", "RequestStockItems", r -> {
            int location = number(r, "Location");
            JsonArray items = new JsonArray();
            for (JsonObject item : items(store, number(r, "SupplierNo"), text(r, "StockCode"))) {
                items.add(summary(store, item, location, null, true));
            }
            JsonObject answer = ok();
            answer.add("StockItems", items);
            return answer;
        });
        s.on("ScanOrder", "RequestStockTransferStockList", r -> {
            int location = number(r, "Location");
            boolean zero = flag(r, "IncludeZeroQtyStockItems");
            boolean dates = !r.has("CheckLastStocktake") || flag(r, "CheckLastStocktake");
            JsonArray rows = new JsonArray();
            if (number(r, "BinSeqNo") > 0) {
                JsonObject bin = store.find("bins", "SeqNo", number(r, "BinSeqNo"));
                if (bin == null || bin.get("Location").getAsInt() != location) {
                    return error("Unknown bin " + number(r, "BinSeqNo") + " at this location");
                }
                for (JsonElement e : store.table("stockItems")) {
                    JsonObject row = summary(store, e.getAsJsonObject(), location, text(bin, "BinCode"), dates);
                    if (row != null && (zero || row.get("Qty").getAsDouble() != 0)) {
                        rows.add(row);
                    }
                }
            } else {
                List<JsonObject> items;
                if (!text(r, "StockCode").isEmpty()) {
                    items = new ArrayList<>();
                    JsonObject item = item(store, text(r, "StockCode"));
                    if (item == null) {
                        return error("Unknown stock code " + text(r, "StockCode"));
                    }
                    items.add(item);
                } else {
                    items = items(store, number(r, "SupplierNo"), text(r, "SearchText"));
                }
                if (flag(r, "DoSystemStocktake")) {
                    if (StocktakeActions.open(store, location) == null) {
                        return error("No system stocktake is open at this location.");
                    }
                    items.removeIf(item -> levels(store, item.get("StockCode").getAsString(), location).isEmpty());
                }
                boolean perBin = flag(r, "IncludeBinDetails") && (!flag(r, "GetTotals") || !text(r, "StockCode").isEmpty());
                for (JsonObject item : items) {
                    if (perBin) {
                        binRows(store, item, location, zero, dates, rows);
                    } else {
                        JsonObject row = summary(store, item, location, null, dates);
                        if (zero || row.get("Qty").getAsDouble() != 0) {
                            if (flag(r, "DoSystemStocktake")) {
                                row.addProperty("MultiBinSystemStocktakeSyncedWithExo", !StocktakeActions.unsynced(store, location).contains(item.get("StockCode").getAsString()));
                            }
                            rows.add(row);
                        }
                    }
                }
            }
            JsonObject answer = ok();
            answer.add("StockItems", rows);
            return answer;
        });
        s.on("ScanOrder", "RequestStockTransferBinList", r -> {
            String search = text(r, "PartialBinCode").trim();
            JsonArray bins = new JsonArray();
            for (JsonElement e : store.table("bins")) {
                JsonObject bin = e.getAsJsonObject();
                if (bin.get("Location").getAsInt() == number(r, "Location") && (search.isEmpty()
                        || matches(text(bin, "BinCode"), search, flag(r, "FindFullMatchOnly"))
                        || flag(r, "SearchByBarcode") && matches(text(bin, "BarCode"), search, flag(r, "FindFullMatchOnly")))) {
                    bins.add(asBin(store, bin));
                }
            }
            JsonObject answer = ok();
            answer.add("Bins", bins);
            return answer;
        });
        s.on("ScanOrder", "RequestCheckIfBatchTracked", r -> {
            JsonObject item = item(store, text(r, "StockCode"));
            if (item == null) {
                return error("Unknown stock code " + text(r, "StockCode"));
            }
            JsonObject answer = tracking(store, item, number(r, "Location"), null);
            answer.add("Batches", answer.remove("BatchesInBin"));
            answer.add("Serials", answer.remove("SerialNumbersInBin"));
            return answer;
        });
        s.on("ScanOrder", "RequestStockTransferCheckIfBatchOrSerialTracked", r -> {
            JsonObject item = item(store, text(r, "StockCode"));
            JsonObject bin = store.find("bins", "SeqNo", number(r, "BinSeqNo"));
            if (item == null || bin == null) {
                return error(item == null ? "Unknown stock code " + text(r, "StockCode") : "Unknown bin " + number(r, "BinSeqNo"));
            }
            return tracking(store, item, number(r, "Location"), text(bin, "BinCode"));
        });
    }

    /** The stock items of a supplier (any when supplierNo is -1 or 0) that match the search text (any when empty). */
    static List<JsonObject> items(Store store, int supplierNo, String search) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : store.table("stockItems")) {
            JsonObject item = e.getAsJsonObject();
            boolean found = search.isEmpty() || text(item, "StockCode").toLowerCase().contains(search.toLowerCase())
                    || text(item, "Description").toLowerCase().contains(search.toLowerCase()) || item.equals(item(store, search));
            if (found && (supplierNo <= 0 || number(item, "SupplierNo") == supplierNo)) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The item as a StockItemSummary: the quantity held at the location, in one bin when bin is
     * given (with the Bin), otherwise in all bins (with the first bin that holds it as BinCode),
     * and, when dates is set, the last date it was counted there (dd/MM/yyyy, as the app shows it).
     */
    static JsonObject summary(Store store, JsonObject item, int location, String bin, boolean dates) {
        JsonObject o = asItem(store, item, location);
        o.remove("BackEndId");
        o.add("BinCode", o.remove("Location"));
        o.addProperty("IsBatchTracked", item.get("HasBatchNumber").getAsBoolean());
        double qty = 0;
        String counted = "";
        boolean held = false;
        for (JsonObject row : levels(store, text(item, "StockCode"), location)) {
            if (bin == null || text(row, "Bincode").equalsIgnoreCase(bin)) {
                held = true;
                qty += row.get("Quantity").getAsDouble();
                counted = text(row, "LastStocktake").compareTo(counted) > 0 ? text(row, "LastStocktake") : counted;
            }
        }
        if (bin != null) {
            if (!held) {
                return null;
            }
            JsonObject binRow = bin(store, bin, location);
            o.addProperty("BinCode", bin);
            if (binRow != null) {
                o.add("Bin", asBin(store, binRow));
            }
        }
        o.addProperty("Qty", qty);
        if (dates && !counted.isEmpty()) {
            o.addProperty("LastStocktake", shortDate(counted));
        }
        return o;
    }

    /**
     * Adds a row for each bin that holds the item at the location, in bin code order, and for a
     * batch-tracked item one for each batch in the bin (with its BatchCode and the batch).
     */
    static void binRows(Store store, JsonObject item, int location, boolean zero, boolean dates, JsonArray rows) {
        String code = item.get("StockCode").getAsString();
        for (String bin : binsHolding(store, code, location)) {
            JsonArray batches = item.get("HasBatchNumber").getAsBoolean() ? tracking(store, item, location, bin).getAsJsonArray("BatchesInBin") : null;
            for (int i = 0; i < (batches == null ? 1 : batches.size()); i++) {
                JsonObject row = summary(store, item, location, bin, dates);
                if (batches != null) {
                    JsonObject batch = batches.get(i).getAsJsonObject();
                    row.add("BatchCode", batch.get("BatchCode"));
                    row.add("Qty", batch.get("Quantity"));
                    row.remove("LastStocktake");
                    if (dates && batch.has("LastStocktake")) {
                        row.add("LastStocktake", batch.get("LastStocktake"));
                    }
                    JsonArray own = new JsonArray();
                    own.add(batch);
                    row.add("Batches", own);
                }
                if (zero || row.get("Qty").getAsDouble() != 0) {
                    rows.add(row);
                }
            }
        }
    }

    /** The bin codes that hold rows of the item at the location, in code order. */
    static List<String> binsHolding(Store store, String stockcode, int location) {
        List<String> bins = new ArrayList<>();
        for (JsonObject row : levels(store, stockcode, location)) {
            if (!text(row, "Bincode").isEmpty() && !bins.contains(text(row, "Bincode"))) {
                bins.add(text(row, "Bincode"));
            }
        }
        bins.sort(String.CASE_INSENSITIVE_ORDER);
        return bins;
    }

    /** The bin row with that code at the location, or null. */
    static JsonObject bin(Store store, String code, int location) {
        for (JsonElement e : store.table("bins")) {
            JsonObject bin = e.getAsJsonObject();
            if (number(bin, "Location") == location && text(bin, "BinCode").equalsIgnoreCase(code)) {
                return bin;
            }
        }
        return null;
    }

    /** A bin row as the app's Bin model reads it, with the quantity it holds as ItemCount. */
    static JsonObject asBin(Store store, JsonObject bin) {
        JsonObject o = new JsonObject();
        for (String field : new String[]{"BinCode", "BarCode", "SeqNo", "Location"}) {
            o.add(field, bin.get(field));
        }
        o.add("BinSortOrder", bin.get("SortOrder"));
        o.add("BinEfficiencyType", bin.get("EfficiencyType"));
        o.add("BinStorageType", bin.get("StorageType"));
        double count = 0;
        for (JsonElement e : store.table("stockLevels")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("Location").getAsInt() == bin.get("Location").getAsInt() && text(row, "Bincode").equalsIgnoreCase(text(bin, "BinCode"))) {
                count += row.get("Quantity").getAsDouble();
            }
        }
        o.addProperty("ItemCount", count);
        if (!text(bin, "LastStocktake").isEmpty()) {
            o.addProperty("LastStocktake", shortDate(text(bin, "LastStocktake")));
        }
        return o;
    }

    /**
     * Whether the item is batch or serial tracked, with its batches (quantity, expiry and last
     * count per batch) and the serials held at the location, or in one bin when bin is given.
     */
    static JsonObject tracking(Store store, JsonObject item, int location, String bin) {
        Map<String, JsonObject> batches = new LinkedHashMap<>();
        JsonArray serials = new JsonArray();
        for (JsonObject row : levels(store, text(item, "StockCode"), location)) {
            if (bin != null && !text(row, "Bincode").equalsIgnoreCase(bin)) {
                continue;
            }
            if (!text(row, "Batchcode").isEmpty()) {
                JsonObject batch = batches.computeIfAbsent(text(row, "Batchcode"), code -> {
                    JsonObject b = new JsonObject();
                    b.add("StockCode", item.get("StockCode"));
                    b.addProperty("Location", location);
                    b.addProperty("BatchCode", code);
                    b.addProperty("Quantity", 0.0);
                    return b;
                });
                batch.addProperty("Quantity", batch.get("Quantity").getAsDouble() + row.get("Quantity").getAsDouble());
                if (!text(row, "Expiry").isEmpty()) {
                    batch.addProperty("ExpiryDate", shortDate(text(row, "Expiry")));
                }
                if (!text(row, "LastStocktake").isEmpty()) {
                    batch.addProperty("LastStocktake", shortDate(text(row, "LastStocktake")));
                }
            }
            if (!text(row, "Serialno").isEmpty() && row.get("Quantity").getAsDouble() > 0) {
                serials.add(text(row, "Serialno"));
            }
        }
        JsonObject answer = ok();
        answer.addProperty("IsBatchTracked", item.get("HasBatchNumber").getAsBoolean());
        JsonArray list = new JsonArray();
        batches.values().forEach(list::add);
        answer.add("BatchesInBin", list);
        answer.addProperty("IsSerialTracked", number(item, "SerialTrackingType") > 0);
        answer.add("SerialNumbersInBin", serials);
        answer.add("SerialTrackingType", item.get("SerialTrackingType"));
        return answer;
    }

    /** Records a print job of the code on the printer (a "printers" row) in "prints". */
    static void print(Store store, JsonObject printer, String code) {
        JsonObject job = new JsonObject();
        job.addProperty("Code", code);
        job.add("PrinterId", printer.get("ID"));
        job.add("PrinterName", printer.get("PrinterName"));
        job.addProperty("Printed", now());
        store.table("prints").add(job);
    }

    /** A stored date ("yyyy-MM-dd'T'HH:mm:ss") as the app shows it: dd/MM/yyyy. */
    static String shortDate(String stored) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy").format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(stored));
        } catch (ParseException e) {
            return stored;
        }
    }

    static boolean flag(JsonObject r, String field) {
        return r.has(field) && !r.get(field).isJsonNull() && r.get(field).getAsBoolean();
    }

    private static boolean matches(String value, String search, boolean whole) {
        return whole ? value.equalsIgnoreCase(search) : value.toLowerCase().contains(search.toLowerCase());
    }

    /** The stock item whose code or one of whose barcodes is the given text, or null. */
    public static JsonObject item(Store store, String codeOrBarcode) {
        for (JsonElement e : store.table("stockItems")) {
            JsonObject item = e.getAsJsonObject();
            for (String field : new String[]{"StockCode", "Barcode", "Barcode1", "Barcode2", "Barcode3", "Barcode4", "Barcode5", "Barcode6", "Barcode7"}) {
                if (item.has(field) && item.get(field).getAsString().equalsIgnoreCase(codeOrBarcode)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The item as the app's Item model reads it: its code as BackEndId and, as its location, the
     * first bin that holds it at the given location.
     */
    public static JsonObject asItem(Store store, JsonObject item, int location) {
        JsonObject o = item.deepCopy();
        o.remove("Image");
        o.add("BackEndId", item.get("StockCode"));
        o.addProperty("Location", "");
        for (JsonObject row : levels(store, item.get("StockCode").getAsString(), location)) {
            if (row.get("Quantity").getAsDouble() > 0 && !text(row, "Bincode").isEmpty()) {
                o.addProperty("Location", text(row, "Bincode"));
                break;
            }
        }
        return o;
    }

    /** The ledger rows of an item at a location (every location when location is 0). */
    public static List<JsonObject> levels(Store store, String stockcode, int location) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.table("stockLevels")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("Stockcode").getAsString().equalsIgnoreCase(stockcode)
                    && (location == 0 || row.get("Location").getAsInt() == location)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The quantity of an item held at a location, over all its bins, batches and serials. */
    public static double onHand(Store store, String stockcode, int location) {
        double total = 0;
        for (JsonObject row : levels(store, stockcode, location)) {
            total += row.get("Quantity").getAsDouble();
        }
        return total;
    }

    /**
     * Changes the quantity held in one bin, batch and serial of a location by delta (negative
     * takes stock out) and returns the ledger row. Empty strings stand for no bin, batch or serial.
     */
    public static JsonObject adjust(Store store, String stockcode, int location, String bin, String batch, String serial, double delta) {
        for (JsonObject row : levels(store, stockcode, location)) {
            if (text(row, "Bincode").equalsIgnoreCase(bin) && text(row, "Batchcode").equalsIgnoreCase(batch)
                    && text(row, "Serialno").equalsIgnoreCase(serial)) {
                row.addProperty("Quantity", row.get("Quantity").getAsDouble() + delta);
                return row;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("Seqno", store.nextId("stockLevels", "Seqno"));
        row.addProperty("Stockcode", stockcode);
        row.addProperty("Location", location);
        row.addProperty("Bincode", bin);
        row.addProperty("Batchcode", batch);
        row.addProperty("Serialno", serial);
        row.addProperty("Quantity", delta);
        store.table("stockLevels").add(row);
        return row;
    }
}
