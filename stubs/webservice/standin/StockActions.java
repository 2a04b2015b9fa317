package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static standin.StartActions.number;
import static standin.StartActions.now;
import static standin.StartActions.text;
import static standin.WebServiceStandIn.error;
import static standin.WebServiceStandIn.ok;

/**
 * The stock ledger that every module reads and changes: stock items ("stockItems", found by code
 * or any of their barcodes), bins ("bins") and the quantities held per location, bin, batch and
 * serial ("stockLevels"); and the actions that several modules share: stock images, an item by
 * code, and server-side printing ("prints" records each job).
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
