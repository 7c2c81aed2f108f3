package app.media2;

import app.json.DecodeContext;
import app.json.EncodeContext;
import app.json.JsonNode;
import app.json.JsonText;
import app.json.ValueDecoder;
import app.json.ValueEncoder;

import android.util.Base64;

import java.lang.reflect.Type;

/**
 * Maps byte arrays to and from a single JSON string in standard Base64.
 */
public final class Base64Adapter implements ValueEncoder, ValueDecoder {
    @Override
    public final Object deserialize(JsonNode json, Type typeOfT, DecodeContext context) {
        // NO_WRAP expects one unbroken line. Input that is not valid Base64 makes Base64.decode
        // throw IllegalArgumentException.
        return Base64.decode(json.asText(), Base64.NO_WRAP);
    }

    @Override
    public final JsonNode serialize(Object src, Type typeOfSrc, EncodeContext context) {
        // NO_WRAP keeps the string free of line breaks so it stays one JSON value.
        String base64 = Base64.encodeToString((byte[]) src, Base64.NO_WRAP);
        return new JsonText(base64);
    }
}
