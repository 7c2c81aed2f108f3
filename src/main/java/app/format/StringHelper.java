package app.format;

/** Message and key builders: the value comes first and the text that goes before it second. */
public final class StringHelper {
    private StringHelper() {
    }

    public static String withLong(long value, String prefix) {
        return prefix + value;
    }

    public static String withInt(int value, String prefix) {
        return prefix + value;
    }
}
