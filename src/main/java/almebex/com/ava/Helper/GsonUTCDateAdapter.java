/*
 * Registered with Gson as a date type adapter, it formats and parses through one shared
 * SimpleDateFormat fixed to UTC at minute precision. The Object-typed interface methods cast to
 * Date, and serializeDate and deserializeDate do the same work with Date-typed signatures.
 */
package almebex.com.ava.Helper;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts java.util.Date to and from UTC strings such as "2020-03-05T14:07". Seconds and
 * milliseconds are dropped when writing.
 */
public class GsonUTCDateAdapter  implements JsonSerializer, JsonDeserializer {

    /**
     * SimpleDateFormat is not thread-safe, so every method that uses this field is synchronized.
     */
    private final DateFormat dateFormat;



    public GsonUTCDateAdapter() {

        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * A non-Date argument fails the cast with ClassCastException.
     */
    @Override public synchronized JsonElement serialize(Object date, Type type, JsonSerializationContext jsonSerializationContext) {
        return new JsonPrimitive(dateFormat.format((Date) date));
    }

    /**
     * Parsing reads from the start of the string and ignores trailing text, so
     * "2020-03-05T14:07:30Z" yields 14:07 UTC. A ParseException is rethrown as JsonParseException
     * so that Gson reports it.
     */
    @Override public synchronized Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        try {
            return dateFormat.parse(jsonElement.getAsString());
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }

    public synchronized JsonElement serializeDate(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
        return new JsonPrimitive(dateFormat.format(date));
    }

    public synchronized Date deserializeDate(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        try {
            return dateFormat.parse(jsonElement.getAsString());
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}
