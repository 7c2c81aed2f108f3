/*
 * Gson adapter that writes a byte array as a single Base64 JSON string and reads such a string
 * back into a byte array.
 */
package serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import android.util.Base64;

import java.lang.reflect.Type;

public final class Base64BytesAdapter implements JsonDeserializer<Object>, JsonSerializer<Object> {
    @Override
    public final Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return Base64.decode(json.getAsString(), 2);
    }

    @Override
    public final JsonElement serialize(Object value, Type type, JsonSerializationContext context) {
        // Any value that is not a byte[] throws ClassCastException here; using the same flag value
        // as deserialize keeps round trips symmetric.
        byte[] bytes = (byte[]) value;
        return new JsonPrimitive(Base64.encodeToString(bytes, 2));
    }
}
