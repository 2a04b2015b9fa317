// Part of the stand-in for the ERP back end's web service (see WebServiceStandIn and the README).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ERP back end's web service and the online licensing service, bound to
 * 127.0.0.1. The app posts JSON to <server>/ScanOrder/<Action>/ and <server>/AeroScanPack/<Action>/;
 * each action computes its answer from the Store (loaded from seed.json beside this folder) and
 * its writes change the Store. Licensing answers under /api/Customer/ always refuse.
 * Start on its own: mvn -B test-compile exec:java@webservice [-Dexec.args=PORT]
 */
public class WebServiceStandIn {

    public interface Action {
        JsonObject handle(JsonObject request);
    }

    public static final int SUCCESS = 0;
    public static final int ERROR = 1;
    public static final int ERROR_DEVICE_DOES_NOT_OWN_ORDER = 2;
    public static final int ERROR_USER_DOES_NOT_OWN_ORDER = 3;

    public final Store store;
    private final Map<String, Action> actions = new HashMap<>();
    private final HttpServer server;

    public WebServiceStandIn(int port, Path seedFile) throws IOException {
        store = new Store(seedFile);
        StartActions.register(this);
        StockActions.register(this);
        AdminActions.register(this);
        SignOffActions.register(this);
        EnquiryActions.register(this);
        TransferActions.register(this);
        StocktakeActions.register(this);
        PackingActions.register(this);
        WorksOrderActions.register(this);
        ReceiptingActions.register(this);
        MultibinActions.register(this);
        JobActions.register(this);
        PickingActions.register(this);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts on a free port with the seed data file beside the sources. */
    public static WebServiceStandIn start() throws IOException {
        return new WebServiceStandIn(0, Paths.get("stubs/webservice/seed.json"));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address the app's server setting takes. */
    public String address() {
        return "127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers an action under its controller, e.g. on("ScanOrder", "RequestLogin", ...). */
    public void on(String controller, String name, Action action) {
        actions.put(controller + "/" + name, action);
    }

    public static JsonObject ok() {
        return status(SUCCESS, "");
    }

    public static JsonObject error(String message) {
        return status(ERROR, message);
    }

    public static JsonObject status(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", status);
        o.addProperty("StatusMessage", message);
        return o;
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        String[] parts = path.replaceAll("^/|/$", "").split("/");
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JsonObject answer;
        if (parts.length >= 2 && parts[parts.length - 2].equals("Customer")) {
            answer = StartActions.licensing(parts[parts.length - 1], query(exchange.getRequestURI().getRawQuery()));
        } else {
            Action action = parts.length >= 2 ? actions.get(parts[parts.length - 2] + "/" + parts[parts.length - 1]) : null;
            if (action == null) {
                reply(exchange, 404, "{\"Message\":\"No action " + path + "\"}");
                return;
            }
            JsonElement request = body.isBlank() ? new JsonObject() : JsonParser.parseString(body);
            JsonObject requestObject = request.isJsonObject() ? request.getAsJsonObject() : new JsonObject();
            StartActions.touchSession(this, requestObject);
            answer = action.handle(requestObject);
        }
        reply(exchange, 200, answer.toString());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        WebServiceStandIn standIn = new WebServiceStandIn(port, Paths.get("stubs/webservice/seed.json"));
        System.out.println("Web service stand-in at http://" + standIn.address() + "/ScanOrder/");
    }
}
