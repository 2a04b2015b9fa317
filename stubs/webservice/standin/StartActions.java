// Part of the stand-in for the ERP back end's web service (see WebServiceStandIn and the README).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static standin.WebServiceStandIn.error;
import static standin.WebServiceStandIn.ok;

/**
 * The start's actions: versions, login and logout (kept as sessions), config settings,
 * locations, the licence seat check (always refused) and the online licensing service (always
 * refuses).
 */
public class StartActions {

    static final String[] MODULES = {"Picking", "Stocktake", "GoodsReceipted", "Purchase", "DeliverySignOff",
            "Multibin", "WorkOrders", "Jobs", "DATransferRequest", "ScanPack", "SalesOrderTransfer"};

    public static void register(WebServiceStandIn s) {
        Store store = s.store;
        s.on("ScanOrder", "RequestVersionInformation", r -> {
            JsonObject answer = ok();
            answer.add("WebServiceVersion", store.data.get("webServiceVersion"));
            answer.add("BEDatabaseVersion", store.data.get("beDatabaseVersion"));
            answer.add("EXODatabaseVersion", store.data.get("exoDatabaseVersion"));
            answer.add("TestMode", store.data.get("testMode"));
            return answer;
        });
        s.on("ScanOrder", "RequestLogin", r -> {
            JsonObject user = store.find("users", "Name", text(r, "Username"));
            if (user == null || !user.get("UserPassword").getAsString().equals(text(r, "Password"))) {
                return error("The user name or password is incorrect.");
            }
            JsonObject session = store.find("sessions", "UserId", user.get("UserId").getAsInt());
            if (session == null) {
                session = new JsonObject();
                session.addProperty("UserId", user.get("UserId").getAsInt());
                session.addProperty("Username", user.get("Name").getAsString());
                session.addProperty("DeviceId", "");
                store.table("sessions").add(session);
            }
            session.addProperty("Activity", -1);
            session.addProperty("ActivityDate", now());
            JsonObject answer = ok();
            answer.add("User", user.deepCopy());
            answer.add("DamagedStockReasons", store.table("damagedStockReasons"));
            answer.add("FreightCharges", store.table("freightCharges"));
            JsonObject couriers = ok();
            couriers.add("allCouriers", store.table("couriers"));
            answer.add("Couriers", couriers);
            answer.add("CourierServices", store.table("courierServices"));
            answer.add("ExoShipmentsEnabled", store.data.get("exoShipmentsEnabled"));
            return answer;
        });
        s.on("ScanOrder", "RequestLogout", r -> {
            JsonObject session = store.find("sessions", "UserId", number(r, "UserId"));
            if (session == null) {
                return error("This user is not logged in.");
            }
            store.table("sessions").remove(session);
            return ok();
        });
        s.on("ScanOrder", "RequestConfigSettings", r -> {
            JsonObject answer = ok();
            answer.addProperty("DecimalDisplayDepth", store.data.get("decimalDisplayDepth").getAsInt());
            answer.addProperty("DecimalDisplayDepthBillomat", store.data.get("decimalDisplayDepthBillomat").getAsInt());
            answer.add("ConfigSettings", store.table("configSettings"));
            answer.add("Locations", store.table("locations"));
            answer.add("ContainerTypes", store.table("containerTypes"));
            answer.add("Printers", store.table("printers"));
            answer.add("PrintEvents", store.table("printEvents"));
            for (String module : MODULES) {
                answer.addProperty(module + "LicenseApproved", false);
            }
            answer.addProperty("NumDaysBeforeNextLicenseExpires", 0);
            return answer;
        });
        s.on("ScanOrder", "RequestSetUserActivity", r -> error("No licence seat is free for this module."));
        s.on("ScanOrder", "RequestClearUserActivity", r -> {
            JsonObject session = store.find("sessions", "UserId", number(r, "UserId"));
            if (session == null) {
                return error("This user is not logged in.");
            }
            session.addProperty("Activity", -1);
            return ok();
        });
        s.on("ScanOrder", "RequestStockLocations", r -> {
            JsonObject answer = ok();
            answer.add("StockLocations", store.table("locations"));
            answer.add("StockTransferReasons", store.table("stockTransferReasons"));
            return answer;
        });
    }

    /** The online licensing service: CheckExpiry and Register always refuse. */
    static JsonObject licensing(String call, Map<String, String> query) {
        JsonObject answer = new JsonObject();
        if (call.equals("CheckExpiry")) {
            answer.addProperty("error", "This device holds no licence.");
            answer.addProperty("deviceIDFound", false);
            answer.addProperty("hasExpired", true);
        } else {
            answer.addProperty("error", "Registration is refused.");
        }
        return answer;
    }

    /** Every request that carries a logged-in user's id marks that user's session as active on its device. */
    static void touchSession(WebServiceStandIn s, JsonObject request) {
        if (request.has("UserId") && request.has("DeviceId") && !request.get("DeviceId").isJsonNull()) {
            JsonObject session = s.store.find("sessions", "UserId", request.get("UserId").getAsInt());
            if (session != null) {
                session.add("DeviceId", request.get("DeviceId"));
                session.addProperty("ActivityDate", now());
            }
        }
    }

    static String text(JsonObject r, String field) {
        JsonElement e = r.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int number(JsonObject r, String field) {
        JsonElement e = r.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }
}
