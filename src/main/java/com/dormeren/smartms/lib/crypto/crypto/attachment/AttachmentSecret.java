/*
 * Wraps a secret byte array that is copied on the way in and out, and provides one shared Gson
 * instance whose adapter writes any byte[] as a single-line Base64 JSON string and reads it back.
 * Serializing an AttachmentSecret with this gson therefore gives a string for secret instead of a
 * JSON array of numbers.
 */
package com.dormeren.smartms.lib.crypto.crypto.attachment;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class AttachmentSecret {

    /**
     * Built once when the class loads; the adapter applies to every byte[] this instance handles,
     * not only secret.
     */
    public static final Gson gson;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(byte[].class, new ByteArrayToBase64TypeAdapter());
        gson = gsonBuilder.create();
    }

    public byte[] secret;

    @SuppressWarnings("unused")
    public AttachmentSecret() {
    }

    public AttachmentSecret(@NonNull byte[] secret) {
        // Cloning keeps later edits to the caller's array from changing the stored secret.
        this.secret = secret.clone();
    }

    @NonNull
    public byte[] getSecret() {
        return secret.clone();
    }

    public static class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>,
            JsonDeserializer<byte[]> {

        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            return decode(json);
        }

        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            return encode(src);
        }

        public byte[] decode(JsonElement json) throws JsonParseException {
            // getAsString fails on a non-primitive element, and Base64.decode throws
            // IllegalArgumentException on malformed input.
            return Base64.decode(json.getAsString(), Base64.NO_WRAP);
        }

        public JsonElement encode(byte[] src) {
            // NO_WRAP leaves out the line breaks the default flags insert, so three bytes become
            // exactly four characters with no trailing newline.
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }
}
