// Part of the stand-in for the ERP back end's web service (see WebServiceStandIn and the README).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import static standin.PickingActions.guarded;
import static standin.StartActions.number;
import static standin.StartActions.now;
import static standin.StartActions.text;
import static standin.WebServiceStandIn.error;
import static standin.WebServiceStandIn.ok;
import static standin.WebServiceStandIn.status;
import static standin.WorksOrderActions.userName;

/**
 * Jobs: the job list ("jobs", each with the user holding its lock), job locks, the stock booked to
 * each job ("jobItems", one row per transaction, with its ticked-off flag), and in-house job quote
 * lines ("ihJobLines": plain lines and kits, a kit's header line with LINETYPE 1 and its
 * components with LINETYPE 2 sharing its KITSEQNO). Booking stock to a job takes it out of the
 * stock ledger at the request's location. A job locked by another user can't be changed.
 */
public class JobActions {

    public static void register(WebServiceStandIn s) {
        Store store = s.store;
        s.on("ScanOrder", "RequestJobs", r -> {
            String search = text(r, "SearchText").trim().toLowerCase();
            JsonArray jobs = new JsonArray();
            for (JsonElement e : store.table("jobs")) {
                JsonObject job = e.getAsJsonObject();
                if (text(job, "JobCode").toLowerCase().contains(search) || text(job, "JobTitle").toLowerCase().contains(search)
                        || text(job, "JobNo").equals(search)) {
                    jobs.add(job.deepCopy());
                }
            }
            JsonObject answer = ok();
            answer.add("Jobs", jobs);
            return answer;
        });
        s.on("ScanOrder", "RequestObjectLock", guarded(r -> {
            if (!text(r, "ObjectType").equals("Job")) {
                return error("Objects of type " + text(r, "ObjectType") + " can't be locked.");
            }
            JsonObject job = ownedJob(store, r, "ObjectId");
            job.addProperty("LockedByUser", userName(store, number(r, "UserId")));
            return ok();
        }));
        s.on("ScanOrder", "RequestJobItems", r -> {
            JsonObject job = store.find("jobs", "JobNo", number(r, "JobNo"));
            if (job == null) {
                return error("Unknown job " + number(r, "JobNo"));
            }
            JsonArray items = new JsonArray();
            for (JsonElement e : store.table("jobItems")) {
                JsonObject row = e.getAsJsonObject();
                if (number(row, "JobNo") == number(r, "JobNo")) {
                    JsonObject item = StockActions.item(store, text(row, "StockCode"));
                    JsonObject o = row.deepCopy();
                    o.addProperty("Description", text(item, "Description"));
                    o.addProperty("Pack", text(item, "Pack"));
                    o.addProperty("TransDate", StockActions.shortDate(text(row, "TransDate")));
                    items.add(o);
                }
            }
            JsonObject answer = ok();
            answer.add("StockItems", items);
            return answer;
        });
        s.on("ScanOrder", "RequestDoJobStockItemsImport", guarded(r -> {
            JsonObject job = ownedJob(store, r, "JobNo");
            int location = number(r, "Location");
            JsonArray items = r.has("StockItems") && r.get("StockItems").isJsonArray() ? r.getAsJsonArray("StockItems") : new JsonArray();
            Map<String, Double> wanted = new HashMap<>();
            for (JsonElement e : items) {
                JsonObject line = e.getAsJsonObject();
                JsonObject item = StockActions.item(store, text(line, "StockCode"));
                if (item == null) {
                    return error("Unknown stock code " + text(line, "StockCode"));
                }
                if (line.get("NewQty").getAsDouble() <= 0) {
                    return error("The quantity of " + text(line, "StockCode") + " must be more than 0.");
                }
                wanted.merge(text(item, "StockCode") + "\n" + text(line, "BatchCode"), line.get("NewQty").getAsDouble(), Double::sum);
            }
            JsonObject shortage = shortage(store, wanted, location);
            if (shortage != null) {
                return shortage;
            }
            for (JsonElement e : items) {
                JsonObject line = e.getAsJsonObject();
                String code = text(StockActions.item(store, text(line, "StockCode")), "StockCode");
                take(store, code, location, text(line, "BinCode"), text(line, "BatchCode"), line.get("NewQty").getAsDouble());
                JsonObject booked = book(store, number(job, "JobNo"), code, line.get("NewQty").getAsDouble(), location);
                booked.addProperty("BomName", text(line, "BomName"));
                booked.addProperty("BatchCode", text(line, "BatchCode"));
            }
            return ok();
        }));
        s.on("ScanOrder", "RequestSaveJobsBomProgress", guarded(r -> {
            JsonObject job = ownedJob(store, r, "JobNo");
            JsonArray checked = r.has("TransactionsChecked") && r.get("TransactionsChecked").isJsonArray() ? r.getAsJsonArray("TransactionsChecked") : new JsonArray();
            for (JsonElement e : checked) {
                JsonObject row = transaction(store, number(job, "JobNo"), number(e.getAsJsonObject(), "JobTransactionSeqno"));
                if (row == null) {
                    return error("Job " + text(job, "JobCode") + " has no transaction " + number(e.getAsJsonObject(), "JobTransactionSeqno"));
                }
            }
            for (JsonElement e : checked) {
                transaction(store, number(job, "JobNo"), number(e.getAsJsonObject(), "JobTransactionSeqno"))
                        .add("Checked", e.getAsJsonObject().get("Checked"));
            }
            return ok();
        }));
        s.on("ScanOrder", "RequestIHJobLines", r -> {
            JsonObject job = store.find("jobs", "JobCode", text(r, "JobCode"));
            if (job == null) {
                return error("Unknown job " + text(r, "JobCode"));
            }
            int location = number(r, "Location");
            JsonArray lines = new JsonArray();
            JsonArray quantities = new JsonArray();
            Map<String, Boolean> listed = new HashMap<>();
            for (JsonElement e : store.table("ihJobLines")) {
                JsonObject line = e.getAsJsonObject();
                if (number(line, "JOBNO") == number(job, "JobNo")) {
                    JsonObject o = line.deepCopy();
                    JsonObject item = StockActions.item(store, text(line, "STOCKCODE"));
                    JsonObject summary = new JsonObject();
                    summary.addProperty("StockCode", text(line, "STOCKCODE"));
                    summary.addProperty("Description", text(line, "DESCRIPTION"));
                    o.add("StockItemSummary", item == null ? summary : StockActions.summary(store, item, location, null, false));
                    lines.add(o);
                    if (item != null && listed.put(text(item, "StockCode"), true) == null) {
                        JsonObject quantity = new JsonObject();
                        quantity.addProperty("Stockcode", text(item, "StockCode"));
                        quantity.addProperty("Quantity", StockActions.onHand(store, text(item, "StockCode"), location));
                        quantities.add(quantity);
                    }
                }
            }
            JsonObject answer = ok();
            answer.add("JobLines", lines);
            answer.add("StockcodeQuantities", quantities);
            return answer;
        });
        s.on("ScanOrder", "RequestSubmitIHJobLines", guarded(r -> {
            int location = number(r, "Location");
            JsonArray lines = r.has("JobLines") && r.get("JobLines").isJsonArray() ? r.getAsJsonArray("JobLines") : new JsonArray();
            Map<String, Double> wanted = new HashMap<>();
            for (JsonElement e : lines) {
                JsonObject line = e.getAsJsonObject();
                JsonObject stored = ihLine(store, number(line, "JOBNO"), number(line, "JOB_LINE_SEQNO"));
                if (stored == null) {
                    return error("Job " + number(line, "JOBNO") + " has no line " + number(line, "JOB_LINE_SEQNO"));
                }
                checkOwner(store, store.find("jobs", "JobNo", number(line, "JOBNO")), number(r, "UserId"));
                double qty = committed(line);
                if (qty <= 0 || qty > stored.get("TO_QUOTE_QTY").getAsDouble()) {
                    return error((number(stored, "LINETYPE") == 1 ? "Kit " : "Line ") + text(stored, "STOCKCODE") + ": "
                            + qty + " can't be committed, " + stored.get("TO_QUOTE_QTY").getAsDouble() + " is left on the quote.");
                }
                JsonObject item = StockActions.item(store, text(stored, "STOCKCODE"));
                if (number(stored, "LINETYPE") != 1 && item != null && !StockActions.flag(item, "IsLookup")) {
                    wanted.merge(text(item, "StockCode") + "\n", qty, Double::sum);
                }
            }
            JsonObject shortage = shortage(store, wanted, location);
            if (shortage != null) {
                return shortage;
            }
            for (JsonElement e : lines) {
                JsonObject line = e.getAsJsonObject();
                JsonObject stored = ihLine(store, number(line, "JOBNO"), number(line, "JOB_LINE_SEQNO"));
                double qty = committed(line);
                stored.addProperty("COSTED_QTY", stored.get("COSTED_QTY").getAsDouble() + qty);
                stored.addProperty("TO_QUOTE_QTY", stored.get("TO_QUOTE_QTY").getAsDouble() - qty);
                JsonObject item = StockActions.item(store, text(stored, "STOCKCODE"));
                if (number(stored, "LINETYPE") != 1 && item != null) {
                    if (!StockActions.flag(item, "IsLookup")) {
                        take(store, text(item, "StockCode"), location, "", "", qty);
                    }
                    book(store, number(stored, "JOBNO"), text(item, "StockCode"), qty, location).addProperty("BomName", text(stored, "KITCODE"));
                }
            }
            return ok();
        }));
    }

    /** What a submitted quote line commits: a kit header its number of kits, any other line its picked quantity. */
    private static double committed(JsonObject line) {
        return number(line, "LINETYPE") == 1 ? line.get("NUM_KITS_QTY").getAsDouble() : line.get("PICKED_QTY").getAsDouble();
    }

    /** The job whose number the request gives in the field; refused when unknown or locked by another user. */
    private static JsonObject ownedJob(Store store, JsonObject r, String field) {
        JsonObject job = store.find("jobs", "JobNo", number(r, field));
        if (job == null) {
            throw new PickingActions.Refusal(error("Unknown job " + number(r, field)));
        }
        checkOwner(store, job, number(r, "UserId"));
        return job;
    }

    /** Refuses with an ownership error when another user holds the job's lock. */
    private static void checkOwner(Store store, JsonObject job, int userId) {
        String holder = text(job, "LockedByUser");
        if (!holder.isEmpty() && !holder.equalsIgnoreCase(userName(store, userId))) {
            throw new PickingActions.Refusal(status(WebServiceStandIn.ERROR_USER_DOES_NOT_OWN_ORDER, "Job " + text(job, "JobCode") + " is locked by user " + holder));
        }
    }

    /** An error naming the first stock code (and batch) of which the location holds less than wanted, else null. */
    private static JsonObject shortage(Store store, Map<String, Double> wanted, int location) {
        for (Map.Entry<String, Double> entry : wanted.entrySet()) {
            String[] key = entry.getKey().split("\n", -1);
            double held = 0;
            for (JsonObject row : StockActions.levels(store, key[0], location)) {
                if (key[1].isEmpty() || text(row, "Batchcode").equalsIgnoreCase(key[1])) {
                    held += row.get("Quantity").getAsDouble();
                }
            }
            if (held < entry.getValue()) {
                return error("Only " + held + " of " + key[0] + (key[1].isEmpty() ? "" : " batch " + key[1]) + " is held here, "
                        + entry.getValue() + " is wanted.");
            }
        }
        return null;
    }

    /** Takes the quantity out of the location's ledger rows of the item (and batch), the given bin first. */
    private static void take(Store store, String stockcode, int location, String bin, String batch, double qty) {
        for (int pass = 0; pass < 2 && qty > 0; pass++) {
            for (JsonObject row : StockActions.levels(store, stockcode, location)) {
                boolean preferred = text(row, "Bincode").equalsIgnoreCase(bin);
                if (qty > 0 && (pass == 0) == preferred && row.get("Quantity").getAsDouble() > 0
                        && (batch.isEmpty() || text(row, "Batchcode").equalsIgnoreCase(batch))) {
                    double out = Math.min(qty, row.get("Quantity").getAsDouble());
                    StockActions.adjust(store, stockcode, location, text(row, "Bincode"), text(row, "Batchcode"), text(row, "Serialno"), -out);
                    qty -= out;
                }
            }
        }
    }

    /** Records stock booked to a job as a new transaction and returns it. */
    private static JsonObject book(Store store, int jobNo, String stockcode, double qty, int location) {
        JsonObject row = new JsonObject();
        row.addProperty("JobTransactionSeqno", store.nextId("jobItems", "JobTransactionSeqno"));
        row.addProperty("JobNo", jobNo);
        row.addProperty("StockCode", stockcode);
        row.addProperty("Qty", qty);
        row.addProperty("Location", location);
        row.addProperty("TransDate", now());
        row.addProperty("Checked", false);
        store.table("jobItems").add(row);
        return row;
    }

    private static JsonObject transaction(Store store, int jobNo, int seqno) {
        return store.find("jobItems", "JobNo", jobNo, "JobTransactionSeqno", seqno);
    }

    private static JsonObject ihLine(Store store, int jobNo, int seqno) {
        return store.find("ihJobLines", "JOBNO", jobNo, "JOB_LINE_SEQNO", seqno);
    }
}
