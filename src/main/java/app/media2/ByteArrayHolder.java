package app.media2;

import app.json.GsonBuilderHelper;
import app.json.JsonConverter;

public final class ByteArrayHolder {
    public static final JsonConverter gson;

    static {
        GsonBuilderHelper gsonBuilder = new GsonBuilderHelper();
        gsonBuilder.registerAdapter(byte[].class, new Base64Adapter());
        // The shared converter is built once, when the class loads, with byte arrays encoded as
        // Base64 text.
        gson = gsonBuilder.build();
    }

    public byte[] data;

    public byte[] getData(){
        // Returns a copy, so callers cannot change the held bytes. Throws when data is null.
        return data.clone();
    }
}
