/*
 * Lets Gson read and write byte arrays as Base64 text: deserialize decodes the JSON string, and
 * serialize wraps the encoded string in a JSON primitive.
 */
package app.media2;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import android.util.Base64;

import java.lang.reflect.Type;

public final class Base64Adapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
    @Override
    public final byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // NO_WRAP is used on both sides, so encoded values have no line breaks and decode with the
        // same flag.
        return Base64.decode(json.getAsString(), Base64.NO_WRAP);
    }

    @Override
    public final JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
        String base64 = Base64.encodeToString(src, Base64.NO_WRAP);
        return new JsonPrimitive(base64);
    }
}
