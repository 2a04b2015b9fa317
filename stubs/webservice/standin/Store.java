// Part of the stand-in for the ERP back end's web service (see WebServiceStandIn and the README).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static standin.StartActions.number;

/**
 * The stand-in's in-memory data: the seed file's tables (JSON arrays of rows) and settings,
 * changed by the actions as the back end's database would be.
 */
public class Store {

    public final JsonObject data;

    public Store(Path seedFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** The named table; an absent one is created empty. */
    public JsonArray table(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first row of the table whose field equals the value (numbers and strings compared as text), or null. */
    public JsonObject find(String table, String field, Object value) {
        for (JsonElement row : table(table)) {
            JsonObject o = row.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equalsIgnoreCase(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    /** The first row of the table whose two numeric fields hold the two values, or null. */
    public JsonObject find(String table, String field1, int value1, String field2, int value2) {
        for (JsonElement row : table(table)) {
            JsonObject o = row.getAsJsonObject();
            if (number(o, field1) == value1 && number(o, field2) == value2) {
                return o;
            }
        }
        return null;
    }

    /** One more than the largest value of the numeric field in the table. */
    public int nextId(String table, String field) {
        int max = 0;
        for (JsonElement row : table(table)) {
            JsonObject o = row.getAsJsonObject();
            if (o.has(field)) {
                max = Math.max(max, o.get(field).getAsInt());
            }
        }
        return max + 1;
    }

    /** The value of a config setting, or "" when it is not set. */
    public String setting(String name) {
        JsonObject row = find("configSettings", "Name", name);
        return row == null ? "" : row.get("Value").getAsString();
    }
}
