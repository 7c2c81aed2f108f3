package app.json;

import com.google.gson.Gson;

/**
 * Gson-backed JSON conversion. The read methods come in both argument orders that the callers use;
 * they return null for null text and throw Gson's JsonSyntaxException for malformed text.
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

    /** Same as toJson. */
    public String serialize(Object value) {
        return gson.toJson(value);
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public <T> T fromJson(Class<T> type, String json) {
        return gson.fromJson(json, type);
    }

    public <T> T deserialize(Class<T> type, String json) {
        return gson.fromJson(json, type);
    }

    public <T> T parse(Class<T> type, String json) {
        return gson.fromJson(json, type);
    }
}
