package app.text;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

/**
 * Small helpers that build log and query strings: a prefix, a value and a suffix put together,
 * or a started builder finished with a value, and the debug log lines made from them.
 */
public final class StringFormatter {

    private StringFormatter() {
    }

    /** The parts put together in order, as string concatenation does. */
    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static int length(CharSequence text) {
        return text == null ? 0 : text.length();
    }

    public static boolean isEqual(int first, int second) {
        return first == second;
    }

    /** Ordinal of a value numbered from 1: 1 gives 0. */
    public static int toOrdinal(int value) {
        return value - 1;
    }

    public static String toGroupId(String prefix, String id) {
        return prefix + id;
    }

    public static String appendInt(StringBuilder sb, int value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    public static String appendAndBuild(StringBuilder sb, Object value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    /** prefix + value + suffix. */
    public static String format(Object value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static String formatNumber(Object value, String prefix, String suffix) {
        return format(value, prefix, suffix);
    }

    public static String joinValue(Object value, String prefix, String suffix) {
        return format(value, prefix, suffix);
    }

    public static String formatBooleans(String firstLabel, boolean first, String secondLabel, boolean second) {
        return firstLabel + first + secondLabel + second;
    }

    /** Logs at debug level the builder's text followed by the value. */
    public static void appendAndLog(StringBuilder sb, Object value, STWLoggerHelper.LoggerDelegate logger,
                                    Pair<String, String> tag, String category) {
        logger.d(tag, category, sb.append(value).toString());
    }

    public static void logValue(String label, boolean value, STWLoggerHelper.LoggerDelegate logger,
                                Pair<String, String> tag, String category) {
        logger.d(tag, category, label + value);
    }

    public static void logWithBoolean(String label, boolean value, STWLoggerHelper.LoggerDelegate logger,
                                      Pair<String, String> tag, String category) {
        logger.d(tag, category, label + value);
    }
}
