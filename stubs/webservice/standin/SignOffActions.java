// Part of the stand-in for the ERP back end's web service (see WebServiceStandIn and the README).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static standin.StartActions.now;
import static standin.StartActions.number;
import static standin.StartActions.text;
import static standin.WebServiceStandIn.error;
import static standin.WebServiceStandIn.ok;

/**
 * Delivery sign-off: customers, their delivered sales orders ("salesOrders") and invoices
 * ("invoices") awaiting proof of delivery, and the sign-offs ("signOffs"). A signed order or
 * invoice carries the SignOffId of its sign-off and is no longer offered for signing.
 */
public class SignOffActions {

    static final int POD_SALES_ORDER = 0;
    static final int POD_INVOICE = 1;

    public static void register(WebServiceStandIn s) {
        Store store = s.store;
        s.on("ScanOrder", "RequestCustomers", r -> {
            String search = text(r, "SearchText").trim().toLowerCase();
            JsonArray customers = new JsonArray();
            for (JsonElement e : store.table("customers")) {
                JsonObject customer = e.getAsJsonObject();
                if (text(customer, "AccNo").equals(search) || text(customer, "Description").toLowerCase().contains(search)) {
                    customers.add(asCustomer(customer));
                }
            }
            JsonObject answer = ok();
            answer.add("Customers", customers);
            return answer;
        });
        s.on("ScanOrder", "RequestProofOfDeliveryBrowse", r -> {
            int accNo = number(r, "CustomerAccNo");
            String filter = text(r, "Filter").trim();
            JsonObject customer = null;
            boolean invoices;
            if (accNo != -1) {
                // a customer's list follows the configured proof-of-delivery mode
                customer = store.find("customers", "AccNo", accNo);
                if (customer == null) {
                    return error("Unknown customer account " + accNo);
                }
                invoices = store.setting("PROOF_OF_DELIVERY_MODE").equals("1");
            } else {
                invoices = r.has("IsInvoice") && r.get("IsInvoice").getAsBoolean();
            }
            JsonArray rows = new JsonArray();
            for (JsonElement e : store.table(invoices ? "invoices" : "salesOrders")) {
                JsonObject row = e.getAsJsonObject();
                if (!awaitsSignOff(row)) {
                    continue;
                }
                JsonObject owner = store.find("customers", "AccNo", number(row, "AccNo"));
                boolean match;
                if (accNo != -1) {
                    match = number(row, "AccNo") == accNo;
                } else if (invoices) {
                    match = text(row, "InvNo").equalsIgnoreCase(filter);
                } else {
                    match = text(row, "SeqNo").equals(filter) || (owner != null && !filter.isEmpty()
                            && text(owner, "Description").toLowerCase().contains(filter.toLowerCase()));
                }
                if (match) {
                    rows.add(invoices ? asInvoice(row) : asSalesOrder(row));
                    if (customer == null) {
                        customer = owner;
                    }
                }
            }
            JsonObject answer = ok();
            answer.addProperty("Pod", invoices ? POD_INVOICE : POD_SALES_ORDER);
            answer.add(invoices ? "Invoices" : "SalesOrders", rows);
            if (customer != null) {
                answer.add("Customer", asCustomer(customer));
            }
            return answer;
        });
        s.on("ScanOrder", "RequestSignOff", r -> {
            int pod = number(r, "Pod");
            JsonObject row;
            String name;
            if (pod == POD_SALES_ORDER) {
                name = "sales order " + number(r, "SalesOrderSeqNo");
                row = store.find("salesOrders", "SeqNo", number(r, "SalesOrderSeqNo"));
            } else if (pod == POD_INVOICE) {
                name = "invoice " + text(r, "InvNo");
                row = store.find("invoices", "InvNo", text(r, "InvNo"));
            } else {
                return error("Unknown proof of delivery type " + pod);
            }
            if (row == null || !row.has("Delivered") || !row.get("Delivered").getAsBoolean()) {
                return error("There is no delivered " + name + ".");
            }
            if (row.has("SignOffId")) {
                return error("The " + name + " has already been signed off.");
            }
            if (text(r, "Signature").isEmpty() || text(r, "Signee").isEmpty()) {
                return error("A sign-off needs a signature and a signee.");
            }
            JsonObject signOff = new JsonObject();
            signOff.addProperty("SignOffId", store.nextId("signOffs", "SignOffId"));
            signOff.addProperty("Pod", pod);
            signOff.add(pod == POD_SALES_ORDER ? "SalesOrderSeqNo" : "InvNo", row.get(pod == POD_SALES_ORDER ? "SeqNo" : "InvNo"));
            for (String field : new String[]{"CustomerAccNo", "Signee", "Qty", "Containers", "Notes", "Signature", "Image", "UserId"}) {
                if (r.has(field)) {
                    signOff.add(field, r.get(field));
                }
            }
            signOff.addProperty("Signed", now());
            store.table("signOffs").add(signOff);
            row.add("SignOffId", signOff.get("SignOffId"));
            JsonObject answer = ok();
            answer.addProperty("Success", true);
            return answer;
        });
    }

    static boolean awaitsSignOff(JsonObject row) {
        return row.has("Delivered") && row.get("Delivered").getAsBoolean() && !row.has("SignOffId");
    }

    static JsonObject asCustomer(JsonObject customer) {
        JsonObject o = new JsonObject();
        o.add("AccNo", customer.get("AccNo"));
        o.add("Description", customer.get("Description"));
        return o;
    }

    static JsonObject asSalesOrder(JsonObject row) {
        JsonObject o = new JsonObject();
        o.add("SeqNo", row.get("SeqNo"));
        o.add("OrderDate", row.get("OrderDate"));
        o.add("OrderTotal", row.get("OrderTotal"));
        return o;
    }

    static JsonObject asInvoice(JsonObject row) {
        JsonObject o = new JsonObject();
        o.add("InvNo", row.get("InvNo"));
        o.add("SalesOrderSeqno", row.get("SalesOrderSeqno"));
        o.add("TransDate", row.get("TransDate"));
        o.add("Amount", row.get("Amount"));
        return o;
    }
}
