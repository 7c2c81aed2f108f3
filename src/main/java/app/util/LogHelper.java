package app.util;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import core.SdkEnvironment;

/**
 * Small helpers that build log strings (a label followed by a value) and write them through the
 * SDK logger, and the read of a boolean feature flag from the app's resources.
 */
public final class LogHelper {

    private LogHelper() {
    }

    /** prefix followed by the value, as string concatenation does. */
    public static String concat(Object value, String prefix) {
        return prefix + value;
    }

    public static String messageWithValue(Object value, String prefix) {
        return prefix + value;
    }

    public static String buildMessage(String start, Object value, String label, Object secondValue) {
        return start + value + label + secondValue;
    }

    /** Logs at debug level the label followed by the value. */
    public static void logValue(String label, Object value, STWLoggerHelper.LoggerDelegate logger,
                                Pair<String, String> tag, String category) {
        logger.d(tag, category, label + value);
    }

    public static void logWithValue(String label, Object value, STWLoggerHelper.LoggerDelegate logger,
                                    Pair<String, String> tag, String category) {
        logValue(label, value, logger, tag, category);
    }

    public static void logWithPrefix(String label, Object value, STWLoggerHelper.LoggerDelegate logger,
                                     Pair<String, String> tag, String category) {
        logValue(label, value, logger, tag, category);
    }

    public static void logWithIntValue(String label, int value, STWLoggerHelper.LoggerDelegate logger,
                                       Pair<String, String> tag, String category) {
        logValue(label, value, logger, tag, category);
    }

    public static void logInt(String label, int value, STWLoggerHelper.LoggerDelegate logger,
                              Pair<String, String> tag, String category) {
        logValue(label, value, logger, tag, category);
    }

    /** Logs at info level the label followed by the count. */
    public static void logWithCount(String label, int count, STWLoggerHelper.LoggerDelegate logger,
                                    Pair<String, String> tag, String category) {
        logger.i(tag, category, label + count);
    }

    /** Logs at info level the label followed by the value. */
    public static void logInfo(String label, Object value, STWLoggerHelper.LoggerDelegate logger,
                               Pair<String, String> tag, String category) {
        logger.i(tag, category, label + value);
    }

    /** The boolean resource (a feature switch such as config_video_conferencing_enabled_access). */
    public static boolean isConfigEnabled(int boolResId) {
        return SdkEnvironment.sdkState.context.getResources().getBoolean(boolResId);
    }

    public static boolean getBoolean(int boolResId) {
        return isConfigEnabled(boolResId);
    }
}
