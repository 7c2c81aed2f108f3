package app.media2;

import app.json.JsonSerializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class ByteArrayHolder {
    public static final Gson gson;

    /** gson wrapped for the callers that read and write the held secret as JSON. */
    public static final JsonSerializer serializer;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(byte[].class, new Base64Adapter());
        // The shared converter is built once, when the class loads, with byte arrays encoded as
        // Base64 text.
        gson = gsonBuilder.create();
        serializer = new JsonSerializer(gson);
    }

    public byte[] data;

    public byte[] getData(){
        // Returns a copy, so callers cannot change the held bytes. Throws when data is null.
        return data.clone();
    }
}
