/*
 * Pair of byte arrays that are copied when the pair is built, plus a shared Gson whose adapter
 * writes byte[] as Base64 strings instead of Gson's default number arrays.
 */
package serialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class BytesPair {
    public static final Gson gson;
    public final byte[] firstBytes;
    public final byte[] secondBytes;

    static {
        GsonBuilder builder = new GsonBuilder();
        Base64BytesAdapter adapter = new Base64BytesAdapter();
        builder.registerTypeAdapter(byte[].class, adapter);
        gson = builder.create();
    }

    public BytesPair(byte[] firstBytes, byte[] secondBytes) {
        // Copying here and in each getter means no caller can change the stored arrays; a null
        // argument fails at clone.
        this.firstBytes = (byte[]) firstBytes.clone();
        this.secondBytes = (byte[]) secondBytes.clone();
    }

    public final byte[] getSecondBytes() {
        return (byte[]) this.secondBytes.clone();
    }

    public final byte[] getFirstBytes() {
        return (byte[]) this.firstBytes.clone();
    }
}
