package app.logging

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Debug-log shorthands: each log call writes [message] followed by the value through [logger]
 * with the given tag and category; the other members build the message strings the callers log.
 */
object LogHelper {

    @JvmStatic
    fun log(message: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) {
        logger.d(tag, category, message + value)
    }

    @JvmStatic
    fun logValue(message: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(message, value, logger, tag, category)

    @JvmStatic
    fun logIntValue(message: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(message, value, logger, tag, category)

    @JvmStatic
    fun logInt(message: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(message, value, logger, tag, category)

    @JvmStatic
    fun logWithIntValue(message: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(message, value, logger, tag, category)

    @JvmStatic
    fun logCount(message: String?, count: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(message, count, logger, tag, category)

    @JvmStatic
    fun logSize(message: String?, size: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(message, size, logger, tag, category)

    @JvmStatic
    fun logDebug(message: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(message, value, logger, tag, category)

    @JvmStatic
    fun logWithValue(message: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(message, value, logger, tag, category)

    @JvmStatic
    fun logStringValue(message: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(message, value, logger, tag, category)

    @JvmStatic
    fun logString(message: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(message, value, logger, tag, category)

    @JvmStatic
    fun logText(message: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(message, value, logger, tag, category)

    /** "label1 value1 label2 value2": the labels come last in the argument list. */
    @JvmStatic
    fun formatValues(first: Any?, second: Any?, firstLabel: String?, secondLabel: String?): String =
        firstLabel + first + secondLabel + second

    /** Ends a message begun in [builder]: appends first, label, second and returns the text. */
    @JvmStatic
    fun appendBooleans(builder: StringBuilder, first: Boolean, label: String?, second: Boolean): String =
        builder.append(first).append(label).append(second).toString()

    @JvmStatic
    fun concat(prefix: String?, value: Any?, suffix: String?): String = prefix + value + suffix

    /** The number followed by [suffix], e.g. 2 and "D" give "2D". */
    @JvmStatic
    fun numberWithSuffix(number: Int, suffix: String?): String = number.toString() + suffix

    @JvmStatic
    fun handleVideoStreamInfo(videoStreamInfo: Any?) {
        STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamRepository", "requestCallInfo"), "VOIP", "videoStreamInfo = $videoStreamInfo")
    }
}
