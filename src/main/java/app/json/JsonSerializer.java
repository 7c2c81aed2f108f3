package app.json;

import com.google.gson.Gson;

/**
 * Gson-backed JSON conversion (Gson's default settings unless a Gson is given, so numbers read into
 * a Map come back as Double). The read takes the target class first, then the JSON text; it returns
 * null for null text and throws Gson's JsonSyntaxException for malformed text.
 */
public class JsonSerializer {
    private final Gson gson;

    public JsonSerializer() {
        this(new Gson());
    }

    /** Conversion through the given Gson (with its own type adapters). */
    public JsonSerializer(Gson gson) {
        this.gson = gson;
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }

    public <T> T fromJson(Class<T> type, String json) {
        return gson.fromJson(json, type);
    }

    /** As fromJson; only account/response/AuthenticationParser still calls it by this name. */
    public <T> T deserialize(Class<T> type, String json) {
        return fromJson(type, json);
    }
}
