// Part of the stand-in for the ERP back end's web service (see WebServiceStandIn and the README).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.StartActions.now;
import static standin.StartActions.number;
import static standin.StartActions.text;
import static standin.StockActions.adjust;
import static standin.StockActions.asBin;
import static standin.StockActions.bin;
import static standin.StockActions.item;
import static standin.StockActions.levels;
import static standin.StockActions.onHand;
import static standin.StockActions.shortDate;
import static standin.StockActions.summary;
import static standin.WebServiceStandIn.error;
import static standin.WebServiceStandIn.ok;

/**
 * Multibin: putaway, bin admin, exceptions and stock transfers, all on the stock ledger.
 * Stock waiting for putaway is the ledger's stock in the location's bulk area bin (setting
 * BULKAREA, no bin when unset) for inwards goods, or in the works order putaway bin (setting
 * WORKS_ORDERS_PUTAWAY_DEFAULT_BIN, else the bulk area) for works orders; putaway moves it into a
 * bin. The ERP's stock movements that no bin holds yet ("erpMovements", per location, item and
 * batch) make the ERP total differ from the bin total: such items are exceptions until a commit
 * sets the bins to the ERP total. Jobs' inwards goods lines ("jobInwardsGoods") are put away into
 * the job's reserve bin ("jobReserveBins"). A van is loaded with what a job's lines
 * ("vanJobLines") or the van's par levels ("vanParLevels") need beyond what the van holds.
 */
public class MultibinActions {

    public static void register(WebServiceStandIn s) {
        Store store = s.store;
        s.on("ScanOrder", "RequestPutawayStockWithNoBinAllocation", r -> {
            int location = number(r, "Location");
            String source = putawayBin(store, number(r, "Mode"));
            JsonArray rows = new JsonArray();
            for (JsonElement e : store.table("stockLevels")) {
                JsonObject level = e.getAsJsonObject();
                if (number(level, "Location") == location && text(level, "Bincode").equalsIgnoreCase(source) && level.get("Quantity").getAsDouble() > 0
                        && (text(r, "Stockcode").isEmpty() || text(level, "Stockcode").equalsIgnoreCase(text(r, "Stockcode")))) {
                    JsonObject item = item(store, text(level, "Stockcode"));
                    JsonObject row = level.deepCopy();
                    row.remove("Expiry");
                    row.remove("LastStocktake");
                    if (!text(level, "Expiry").isEmpty()) {
                        row.addProperty("Expiry", shortDate(text(level, "Expiry")));
                    }
                    for (String field : new String[]{"Description", "Barcode", "Barcode2", "Barcode3", "Barcode4", "Barcode5", "Barcode6", "Barcode7"}) {
                        if (item.has(field)) {
                            row.add(field, item.get(field));
                        }
                    }
                    rows.add(row);
                }
            }
            JsonArray bins = new JsonArray();
            for (JsonElement e : store.table("bins")) {
                JsonObject bin = e.getAsJsonObject();
                if (number(bin, "Location") == location) {
                    JsonObject info = new JsonObject();
                    info.add("Bincode", bin.get("BinCode"));
                    info.add("Location", bin.get("Location"));
                    info.add("Barcode", bin.get("BarCode"));
                    bins.add(info);
                }
            }
            JsonObject answer = ok();
            answer.add("StockLocBinInfo", rows);
            answer.add("Bincodes", bins);
            return answer;
        });
        s.on("ScanOrder", "RequestPutawayStockcodeBinSummary", r -> {
            Map<String, Double> bins = new LinkedHashMap<>();
            for (JsonObject level : levels(store, text(r, "Stockcode"), number(r, "Location"))) {
                bins.merge(text(level, "Bincode"), level.get("Quantity").getAsDouble(), Double::sum);
            }
            JsonArray summary = new JsonArray();
            bins.forEach((bin, qty) -> {
                if (qty > 0) {
                    JsonObject row = new JsonObject();
                    row.addProperty("Bincode", bin);
                    row.addProperty("Quantity", qty);
                    summary.add(row);
                }
            });
            JsonArray jobs = new JsonArray();
            for (JsonElement e : store.table("jobInwardsGoods")) {
                JsonObject line = e.getAsJsonObject();
                if (text(line, "Stockcode").equalsIgnoreCase(text(r, "Stockcode")) && number(line, "Location") == number(r, "Location")) {
                    JsonObject row = line.deepCopy();
                    JsonObject reserve = reserveBin(store, number(line, "JobNo"), number(line, "Location"));
                    if (reserve != null) {
                        row.add("JobReserveBincode", reserve.get("Bincode"));
                    }
                    jobs.add(row);
                }
            }
            JsonObject answer = ok();
            answer.add("StockBinSummary", summary);
            answer.add("StockIWGJobSummary", jobs);
            return answer;
        });
        s.on("ScanOrder", "RequestJobsSaveReserveBin", r -> {
            int location = number(r, "Location");
            if (bin(store, text(r, "Bincode"), location) == null) {
                return error("There is no bin " + text(r, "Bincode") + " at this location.");
            }
            if (store.find("jobs", "JobNo", number(r, "JobNumber")) == null) {
                return error("Unknown job " + number(r, "JobNumber"));
            }
            JsonObject reserve = reserveBin(store, number(r, "JobNumber"), location);
            if (reserve == null) {
                reserve = new JsonObject();
                reserve.addProperty("JobNo", number(r, "JobNumber"));
                reserve.addProperty("Location", location);
                store.table("jobReserveBins").add(reserve);
            }
            reserve.addProperty("Bincode", text(r, "Bincode").toUpperCase());
            return ok();
        });
        s.on("ScanOrder", "RequestPutawayCommit", r -> {
            String code = text(r, "Stockcode");
            double qty = r.get("Quantity").getAsDouble();
            String source = putawayBin(store, number(r, "Mode"));
            double waiting = 0;
            for (JsonObject level : levels(store, code, number(r, "Location"))) {
                if (text(level, "Bincode").equalsIgnoreCase(source) && text(level, "Batchcode").equalsIgnoreCase(text(r, "Batchcode"))
                        && text(level, "Serialno").equalsIgnoreCase(text(r, "Serialno"))) {
                    waiting += level.get("Quantity").getAsDouble();
                }
            }
            if (bin(store, text(r, "Bincode"), number(r, "BinLocation")) == null) {
                return error("There is no bin " + text(r, "Bincode") + " at this location.");
            }
            if (qty <= 0 || qty > waiting) {
                return error("Only " + waiting + " of " + code + " are waiting to be put away.");
            }
            adjust(store, code, number(r, "Location"), source, text(r, "Batchcode"), text(r, "Serialno"), -qty);
            adjust(store, code, number(r, "BinLocation"), text(r, "Bincode"), text(r, "Batchcode"), text(r, "Serialno"), qty);
            for (JsonElement e : store.table("jobInwardsGoods")) {
                JsonObject line = e.getAsJsonObject();
                JsonObject reserve = reserveBin(store, number(line, "JobNo"), number(line, "Location"));
                if (reserve != null && text(reserve, "Bincode").equalsIgnoreCase(text(r, "Bincode")) && text(line, "Stockcode").equalsIgnoreCase(code)) {
                    line.addProperty("X_BE_QtyPutaway", line.get("X_BE_QtyPutaway").getAsDouble() + qty);
                }
            }
            return ok();
        });
        s.on("ScanOrder", "RequestBinCodes", r -> {
            String search = text(r, "StockCode").trim().toLowerCase();
            JsonArray bins = new JsonArray();
            for (JsonElement e : store.table("bins")) {
                JsonObject bin = e.getAsJsonObject();
                if (number(bin, "Location") == number(r, "Location") && (text(bin, "BinCode").toLowerCase().contains(search)
                        || text(bin, "BarCode").toLowerCase().contains(search))) {
                    bins.add(asBin(store, bin));
                }
            }
            JsonObject answer = ok();
            answer.add("Bins", bins);
            answer.add("BinEfficiencyTypeList", store.table("binEfficiencyTypes"));
            answer.add("BinStorageTypeList", store.table("binStorageTypes"));
            return answer;
        });
        s.on("ScanOrder", "RequestBinAddEdit", r -> {
            JsonObject sent = r.getAsJsonObject("Bin");
            JsonObject bin;
            if (r.get("IsNew").getAsBoolean()) {
                if (bin(store, text(sent, "BinCode"), number(sent, "Location")) != null) {
                    return error("Bin " + text(sent, "BinCode") + " already exists.");
                }
                bin = new JsonObject();
                bin.addProperty("SeqNo", store.nextId("bins", "SeqNo"));
                bin.addProperty("BinCode", text(sent, "BinCode").toUpperCase());
                bin.add("Location", sent.get("Location"));
                store.table("bins").add(bin);
            } else {
                bin = store.find("bins", "SeqNo", number(sent, "SeqNo"));
                if (bin == null) {
                    return error("Unknown bin " + text(sent, "BinCode"));
                }
            }
            bin.addProperty("BarCode", text(sent, "BarCode"));
            bin.add("SortOrder", sent.get("BinSortOrder"));
            bin.add("EfficiencyType", sent.get("BinEfficiencyType"));
            bin.add("StorageType", sent.get("BinStorageType"));
            return ok();
        });
        s.on("ScanOrder", "RequestExceptionsList", r -> {
            int location = number(r, "Location");
            JsonArray items = new JsonArray();
            exceptions(store, location).forEach((code, difference) -> items.add(exception(store, item(store, code), location, difference)));
            JsonObject answer = ok();
            answer.add("Items", items);
            answer.addProperty("AllowUncostedGoods", false);
            return answer;
        });
        s.on("ScanOrder", "RequestExceptionItemDetails", r -> {
            int location = number(r, "Location");
            JsonObject item = item(store, text(r, "StockCode"));
            if (item == null) {
                return error("Unknown stock code " + text(r, "StockCode"));
            }
            String code = text(item, "StockCode");
            JsonObject details = new JsonObject();
            details.add("Summary", exception(store, item, location, exceptions(store, location).getOrDefault(code, 0.0)));
            details.addProperty("AllowUncostedGoods", false);
            JsonObject bulk = bin(store, store.setting("BULKAREA"), location);
            details.addProperty("Bulkbin", store.setting("BULKAREA"));
            details.addProperty("BulkbinSeqno", bulk == null ? -1 : number(bulk, "SeqNo"));
            JsonArray bins = new JsonArray();
            Map<String, Double> batches = new LinkedHashMap<>();
            JsonArray serials = new JsonArray();
            for (JsonObject level : levels(store, code, location)) {
                JsonObject row = new JsonObject();
                row.add("Seqno", level.get("Seqno"));
                row.addProperty("Stockcode", code);
                row.add("Bincode", level.get("Bincode"));
                JsonObject bin = bin(store, text(level, "Bincode"), location);
                row.addProperty("BincodeSeqno", bin == null ? -1 : number(bin, "SeqNo"));
                row.add("Batchcode", level.get("Batchcode"));
                row.add("Quantity", level.get("Quantity"));
                row.add("SerialNo", level.get("Serialno"));
                row.addProperty("OrderSeqno", -1);
                row.addProperty("TransferOrderSeqno", -1);
                bins.add(row);
                batches.merge(text(level, "Batchcode"), level.get("Quantity").getAsDouble(), Double::sum);
                if (!text(level, "Serialno").isEmpty() && level.get("Quantity").getAsDouble() > 0) {
                    serials.add(text(level, "Serialno"));
                }
            }
            // The ERP's postings, oldest first, with its quantity after each.
            List<JsonObject> postings = movements(store, code, location);
            postings.sort(Comparator.comparing(m -> text(m, "Posted")));
            JsonArray history = new JsonArray();
            double erp = onHand(store, code, location);
            for (JsonObject movement : postings) {
                batches.merge(text(movement, "Batchcode"), movement.get("Quantity").getAsDouble(), Double::sum);
                erp += movement.get("Quantity").getAsDouble();
                JsonObject posting = new JsonObject();
                posting.addProperty("Seqno", movement.has("Seqno") ? number(movement, "Seqno") : history.size() + 1);
                posting.add("PostTime", movement.get("Posted"));
                posting.add("Batchcode", movement.get("Batchcode"));
                posting.add("Quantity", movement.get("Quantity"));
                posting.addProperty("NewQuantity", erp);
                history.add(posting);
            }
            JsonArray groups = new JsonArray();
            batches.forEach((batch, qty) -> {
                JsonObject group = new JsonObject();
                group.addProperty("Stockcode", code);
                group.addProperty("Batchcode", batch);
                group.addProperty("Quantity", qty);
                groups.add(group);
            });
            details.add("MultibinDetails", bins);
            details.add("UncostedDetails", new JsonArray());
            details.add("EXOBatchDetails", groups);
            details.add("EXOStockTransHistory", history);
            details.add("EXOSerialNos", serials);
            JsonObject answer = ok();
            answer.add("ItemDetails", details);
            return answer;
        });
        s.on("ScanOrder", "RequestExceptionsCommit", r -> {
            int location = number(r, "Location");
            JsonObject details = r.getAsJsonObject("ItemDetails");
            String code = text(details.getAsJsonObject("Summary"), "Stockcode");
            if (item(store, code) == null) {
                return error("Unknown stock code " + code);
            }
            double total = onHand(store, code, location);
            double erp = total + exceptions(store, location).getOrDefault(code, 0.0);
            List<JsonObject> changed = new ArrayList<>();
            for (JsonElement e : details.getAsJsonArray("MultibinDetails")) {
                JsonObject bin = e.getAsJsonObject();
                if (bin.get("Counted").getAsBoolean() || bin.get("NewQuantity").getAsDouble() != bin.get("Quantity").getAsDouble()) {
                    total += bin.get("NewQuantity").getAsDouble() - bin.get("Quantity").getAsDouble();
                    changed.add(bin);
                }
            }
            if (Math.abs(total - erp) > 0.0001) {
                return error("The bins would hold " + total + " of " + code + " but the ERP holds " + erp + ".");
            }
            for (JsonObject bin : changed) {
                adjust(store, code, location, text(bin, "Bincode"), text(bin, "Batchcode"), text(bin, "SerialNo"),
                        bin.get("NewQuantity").getAsDouble() - bin.get("Quantity").getAsDouble());
            }
            store.table("erpMovements").asList().removeIf(m -> text(m.getAsJsonObject(), "Stockcode").equalsIgnoreCase(code) && number(m.getAsJsonObject(), "Location") == location);
            JsonObject posting = new JsonObject();
            posting.addProperty("Id", store.nextId("exceptionPostings", "Id"));
            posting.addProperty("Stockcode", code);
            posting.addProperty("Location", location);
            posting.addProperty("Posted", now());
            store.table("exceptionPostings").add(posting);
            JsonObject answer = ok();
            for (String field : new String[]{"NegativeStockTransHdr", "NegativePeriodSeqno", "PositiveStockTransHdr", "PositivePeriodSeqno"}) {
                answer.addProperty(field, number(r, field) > 0 ? number(r, field) : number(posting, "Id"));
            }
            return answer;
        });
        s.on("ScanOrder", "RequestDoNonMultibinStockTransfer", r -> {
            int from = number(r, "FromLocation");
            int to = number(r, "ToLocation");
            boolean multibin = StockActions.flag(r, "ForMultibin");
            if (store.find("locations", "Id", from) == null || store.find("locations", "Id", to) == null) {
                return error("Unknown location");
            }
            List<Object[]> moves = new ArrayList<>();
            for (JsonElement e : r.getAsJsonArray("StockItems")) {
                JsonObject line = e.getAsJsonObject();
                String code = text(line, "StockCode");
                String fromBin = multibin && line.has("Bin") ? text(line.getAsJsonObject("Bin"), "BinCode") : null;
                String toBin = multibin && line.has("ToBin") ? text(line.getAsJsonObject("ToBin"), "BinCode") : "";
                List<String> serials = new ArrayList<>();
                line.getAsJsonArray("SerialCodes").forEach(serial -> serials.add(serial.getAsString()));
                for (String serial : serials.isEmpty() ? List.of("") : serials) {
                    double qty = serials.isEmpty() ? line.get("NewQty").getAsDouble() : 1;
                    for (JsonObject level : levels(store, code, from)) {
                        double take = Math.min(qty, level.get("Quantity").getAsDouble());
                        if (take > 0 && (fromBin == null || text(level, "Bincode").equalsIgnoreCase(fromBin))
                                && text(level, "Batchcode").equalsIgnoreCase(text(line, "BatchCode")) && text(level, "Serialno").equalsIgnoreCase(serial)) {
                            moves.add(new Object[]{code, text(level, "Bincode"), text(level, "Batchcode"), serial, take, toBin});
                            qty -= take;
                        }
                    }
                    if (qty > 0) {
                        return error("Not enough " + code + (serial.isEmpty() ? "" : " " + serial) + (fromBin == null ? "" : " in bin " + fromBin) + " to transfer.");
                    }
                }
            }
            for (Object[] move : moves) {
                adjust(store, (String) move[0], from, (String) move[1], (String) move[2], (String) move[3], -(double) move[4]);
                adjust(store, (String) move[0], to, (String) move[5], (String) move[2], (String) move[3], (double) move[4]);
            }
            JsonObject log = r.deepCopy();
            log.remove("UserId");
            log.remove("DeviceId");
            log.addProperty("Id", store.nextId("stockTransferLog", "Id"));
            log.addProperty("Transferred", now());
            store.table("stockTransferLog").add(log);
            return ok();
        });
        s.on("ScanOrder", "RequestIHStockTransferToVehicleList", r -> {
            int van = number(r, "VEHICLE_LOCATION");
            boolean replenish = StockActions.flag(r, "VehicleReplenishment");
            JsonArray rows = new JsonArray();
            for (JsonElement e : store.table(replenish ? "vanParLevels" : "vanJobLines")) {
                JsonObject line = e.getAsJsonObject();
                if (replenish ? number(line, "Location") == van : text(line, "JobCode").equalsIgnoreCase(text(r, "JobCode"))) {
                    double required = line.get("Quantity").getAsDouble() - onHand(store, text(line, "Stockcode"), van);
                    if (required > 0) {
                        JsonObject row = summary(store, item(store, text(line, "Stockcode")), number(r, "Location"), null, false);
                        row.addProperty("IHRequiredTransferToVanQty", required);
                        rows.add(row);
                    }
                }
            }
            JsonObject answer = ok();
            answer.add("StockItems", rows);
            return answer;
        });
    }

    /** The bin that stock waiting for putaway sits in: the bulk area (mode 0) or the works order putaway bin (mode 1). */
    static String putawayBin(Store store, int mode) {
        String bulk = store.setting("BULKAREA");
        return mode == 1 && !store.setting("WORKS_ORDERS_PUTAWAY_DEFAULT_BIN").isEmpty() ? store.setting("WORKS_ORDERS_PUTAWAY_DEFAULT_BIN") : bulk;
    }

    static JsonObject reserveBin(Store store, int jobNo, int location) {
        return store.find("jobReserveBins", "JobNo", jobNo, "Location", location);
    }

    static List<JsonObject> movements(Store store, String code, int location) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.table("erpMovements")) {
            if (text(e.getAsJsonObject(), "Stockcode").equalsIgnoreCase(code) && number(e.getAsJsonObject(), "Location") == location) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    /** The items whose ERP total at the location differs from their bin total, with the difference. */
    static Map<String, Double> exceptions(Store store, int location) {
        Map<String, Double> items = new LinkedHashMap<>();
        for (JsonElement e : store.table("erpMovements")) {
            JsonObject movement = e.getAsJsonObject();
            if (number(movement, "Location") == location) {
                items.merge(text(movement, "Stockcode"), movement.get("Quantity").getAsDouble(), Double::sum);
            }
        }
        items.values().removeIf(difference -> difference == 0);
        return items;
    }

    /** The item's exception summary: its bin total at the location and its ERP total, which differs by difference. */
    static JsonObject exception(Store store, JsonObject item, int location, double difference) {
        String code = text(item, "StockCode");
        double held = onHand(store, code, location);
        JsonObject o = new JsonObject();
        o.addProperty("Stockcode", code);
        o.add("Description", item.get("Description"));
        o.addProperty("BE_Qty", held);
        o.addProperty("EXO_Qty", held + difference);
        o.add("HAS_BN", item.get("HasBatchNumber"));
        o.addProperty("HAS_SN", number(item, "SerialTrackingType") > 0);
        String[] barcodes = {"BARCODE1", "BARCODE2", "BARCODE3", "X_VERDANT_BARCODE4", "X_VERDANT_BARCODE5", "X_VARDANT_BARCODE6", "X_VERDANT_BARCODE7"};
        String[] fields = {"Barcode", "Barcode1", "Barcode2", "Barcode3", "Barcode4", "Barcode5", "Barcode6"};
        for (int i = 0; i < barcodes.length; i++) {
            if (item.has(fields[i])) {
                o.add(barcodes[i], item.get(fields[i]));
            }
        }
        return o;
    }
}
