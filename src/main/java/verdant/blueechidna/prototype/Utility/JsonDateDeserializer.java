package verdant.blueechidna.prototype.Utility;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the dates the web service sends. Two forms are accepted:
 * - the Microsoft JSON form "/Date(1420070400000)/" or "/Date(1420070400000+1000)/", in ms since
 *   the epoch (the offset only says where the value was made, so it is ignored);
 * - ISO-8601 "yyyy-MM-dd'T'HH:mm:ss", with an optional fraction of a second and an optional "Z"
 *   or "+hh:mm" zone, or a plain "yyyy-MM-dd". Without a zone the time is taken as local.
 * A JSON number is read as ms since the epoch. An empty string or JSON null gives null.
 */
public class JsonDateDeserializer implements JsonDeserializer<Date> {

    private static final Pattern MS_DATE = Pattern.compile("^/?Date\\((-?\\d+)([+-]\\d{4})?\\)/?$");
    private static final Pattern ISO_DATE = Pattern.compile(
            "^(\\d{4}-\\d{2}-\\d{2})(?:[T ](\\d{2}:\\d{2}(?::\\d{2})?)(?:\\.(\\d+))?)?(Z|[+-]\\d{2}:?\\d{2})?$");

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
            return new Date(json.getAsLong());
        }

        String text = json.getAsString().trim();
        if (text.length() == 0) {
            return null;
        }

        Matcher ms = MS_DATE.matcher(text);
        if (ms.matches()) {
            return new Date(Long.parseLong(ms.group(1)));
        }

        Matcher iso = ISO_DATE.matcher(text);
        if (iso.matches()) {
            return parseIso(iso, text);
        }

        throw new JsonParseException("Unparseable date: \"" + text + "\"");
    }

    private Date parseIso(Matcher iso, String text) {
        String time = iso.group(2) == null ? "00:00:00" : iso.group(2);
        if (time.length() == 5) {
            time += ":00";
        }
        // Only milliseconds are kept, so a .NET fraction of 7 digits is cut to 3.
        String fraction = iso.group(3) == null ? "" : iso.group(3);
        fraction = (fraction + "000").substring(0, 3);
        String zone = iso.group(4);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        if (zone != null) {
            format.setTimeZone(TimeZone.getTimeZone(zone.equals("Z") ? "GMT" : "GMT" + zone));
        }
        try {
            return format.parse(iso.group(1) + "T" + time + "." + fraction);
        } catch (ParseException e) {
            throw new JsonParseException("Unparseable date: \"" + text + "\"", e);
        }
    }
}
