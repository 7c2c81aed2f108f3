package serialization;

import jsonsupport.DeserializationContext;
import jsonsupport.JsonElement;
import jsonsupport.JsonPrimitive;
import jsonsupport.SerializationContext;
import jsonsupport.TypeDeserializer;
import jsonsupport.TypeSerializer;

import android.util.Base64;

import java.lang.reflect.Type;

public final class Base64BytesAdapter implements TypeDeserializer, TypeSerializer {
    @Override
    public final Object deserialize(JsonElement json, Type type, DeserializationContext context) {
        // Flag 2 is Base64.NO_WRAP: the input is decoded as one line with no breaks, matching what
        // serialize writes.
        return Base64.decode(json.getAsString(), 2);
    }

    @Override
    public final JsonElement serialize(Object value, Type type, SerializationContext context) {
        byte[] bytes = (byte[]) value;
        return new JsonPrimitive(Base64.encodeToString(bytes, 2));
    }
}
