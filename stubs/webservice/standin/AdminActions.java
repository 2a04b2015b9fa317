// Part of the stand-in for the ERP back end's web service (see WebServiceStandIn and the README).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static standin.StartActions.number;
import static standin.StartActions.text;
import static standin.WebServiceStandIn.error;
import static standin.WebServiceStandIn.ok;

/**
 * The main menu's admin screens: the sessions that RequestLogin / RequestLogout keep ("sessions"),
 * the local users ("users", each with its role from "userRoles"), the staff table that new users
 * come from ("staff"), and the server's config settings ("configSettings").
 */
public class AdminActions {

    static final String[] ACCESS = {"AccessPickingSystem", "AccessStocktakeSystem", "AccessGoodsReceiptedSystem",
            "AccessDeliverySignOffSystem", "AccessStockAdjustSystem"};

    public static void register(WebServiceStandIn s) {
        Store store = s.store;
        s.on("ScanOrder", "RequestLoginAdminDetails", r -> {
            if (store.find("users", "Name", text(r, "AdminName")) == null) {
                return error("Unknown admin " + text(r, "AdminName"));
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : store.table("sessions")) {
                JsonObject session = e.getAsJsonObject();
                JsonObject details = new JsonObject();
                details.add("Username", session.get("Username"));
                details.add("DeviceId", session.get("DeviceId"));
                details.add("Activity", session.get("Activity"));
                details.add("ActivityDate", session.get("ActivityDate"));
                list.add(details);
            }
            JsonObject answer = ok();
            answer.add("UserDetailsList", list);
            return answer;
        });
        s.on("ScanOrder", "RequestLoginAdminForceUserLogout", r -> {
            for (JsonElement e : store.table("sessions")) {
                JsonObject session = e.getAsJsonObject();
                if (text(session, "Username").equalsIgnoreCase(text(r, "Username"))
                        && text(session, "DeviceId").equals(text(r, "UserDeviceId"))) {
                    store.table("sessions").remove(session);
                    return ok();
                }
            }
            return error(text(r, "Username") + " is not logged in on that device.");
        });
        s.on("ScanOrder", "RequestUserList", r -> {
            JsonObject answer = ok();
            answer.add("UserList", store.table("users"));
            return answer;
        });
        s.on("ScanOrder", "SendUserList", r -> {
            JsonObject sent = r.getAsJsonObject("User");
            JsonObject user = store.find("users", "UserId", number(sent, "UserId"));
            if (user == null) {
                return error("Unknown user " + text(sent, "Name"));
            }
            return save(store, sent, user);
        });
        s.on("ScanOrder", "DeleteUser", r -> {
            JsonObject user = store.find("users", "UserId", number(r.getAsJsonObject("User"), "UserId"));
            if (user == null) {
                return error("Unknown user " + text(r.getAsJsonObject("User"), "Name"));
            }
            store.table("users").remove(user);
            return ok();
        });
        s.on("ScanOrder", "GetStaffList", r -> {
            JsonObject answer = ok();
            answer.add("StaffList", store.table("staff"));
            return answer;
        });
        s.on("ScanOrder", "CreateUserInLocalDB", r -> {
            JsonObject sent = r.getAsJsonObject("User");
            if (store.find("staff", "StaffNo", number(sent, "BackEndId")) == null) {
                return error("No staff member has the number " + number(sent, "BackEndId"));
            }
            if (store.find("users", "Name", text(sent, "Name")) != null) {
                return error(text(sent, "Name") + " is already a user.");
            }
            JsonObject user = new JsonObject();
            user.addProperty("UserId", store.nextId("users", "UserId"));
            user.addProperty("BackEndId", number(sent, "BackEndId"));
            user.addProperty("Name", text(sent, "Name"));
            JsonObject answer = save(store, sent, user);
            if (answer.get("Status").getAsInt() == WebServiceStandIn.SUCCESS) {
                store.table("users").add(user);
            }
            return answer;
        });
        s.on("ScanOrder", "RequestConfigSettingUpdate", r -> {
            JsonObject sent = r.getAsJsonObject("ConfigSetting");
            JsonObject setting = store.find("configSettings", "Id", number(sent, "Id"));
            if (setting == null) {
                return error("Unknown config setting " + text(sent, "Name"));
            }
            setting.addProperty("Value", text(sent, "Value"));
            return ok();
        });
    }

    /** Writes the sent user's password, role (taken from "userRoles" by its id) and access flags into the row. */
    private static JsonObject save(Store store, JsonObject sent, JsonObject user) {
        JsonObject role = store.find("userRoles", "UserRoleId", number(sent, "UserRoleId"));
        if (role == null) {
            return error("Unknown user role " + number(sent, "UserRoleId"));
        }
        user.addProperty("UserPassword", text(sent, "UserPassword"));
        user.addProperty("UserRoleId", number(sent, "UserRoleId"));
        user.add("UserRole", role.deepCopy());
        for (String access : ACCESS) {
            user.addProperty(access, sent.has(access) && sent.get(access).getAsBoolean());
        }
        return ok();
    }
}
