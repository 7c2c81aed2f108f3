package app.json;

import com.google.gson.GsonBuilder;

/**
 * Builds the JSON converter (Gson, default settings) that the HTTP tasks read their replies with.
 */
public final class GsonBuilderHelper {
    private final GsonBuilder builder = new GsonBuilder();

    /** When set, create() keeps null fields in the JSON it writes (GsonBuilder.serializeNulls). */
    public boolean serializeNulls;

    public JsonSerializer create() {
        if (serializeNulls) {
            builder.serializeNulls();
        }
        return new JsonSerializer(builder.create());
    }
}
