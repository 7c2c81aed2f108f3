package app.log

import android.util.Log
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Debug-log shorthands: each log call writes [message] followed by the value through [logger]
 * with the given tag and category. The string builders take the value first and the text that
 * goes before it second; the resource readers read the application's own resources.
 */
object LogHelper {

    @JvmStatic
    fun logValue(message: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) {
        logger.d(tag, category, message + value)
    }

    @JvmStatic
    fun logInt(message: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        logValue(message, value, logger, tag, category)

    @JvmStatic
    fun logIntValue(message: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        logValue(message, value, logger, tag, category)

    @JvmStatic
    fun logNumber(message: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        logValue(message, value, logger, tag, category)

    @JvmStatic
    fun logCount(message: String?, count: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        logValue(message, count, logger, tag, category)

    @JvmStatic
    fun logWithCount(message: String?, count: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        logValue(message, count, logger, tag, category)

    @JvmStatic
    fun logWithValue(message: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        logValue(message, value, logger, tag, category)

    @JvmStatic
    fun logWithText(message: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        logValue(message, value, logger, tag, category)

    /** Debug line of a camera class when its surface is released. */
    @JvmStatic
    fun debug(tag: String) {
        Log.d(tag, "surface released")
    }

    /** [prefix] followed by [value]. */
    @JvmStatic
    fun join(value: Any?, prefix: String?): String = prefix + value

    /** [first], [separator], [second]. */
    @JvmStatic
    fun join(first: String?, second: String?, separator: String?): String = first + separator + second

    @JvmStatic
    fun format(value: Any?, prefix: String?): String = prefix + value

    @JvmStatic
    fun withPrefix(value: Any?, prefix: String?): String = prefix + value

    @JvmStatic
    fun concatLong(value: Any?, prefix: String?): String = prefix + value

    /** The count after [prefix], e.g. 3 and "+" give "+3". */
    @JvmStatic
    fun formatCount(count: Any?, prefix: String?): String = prefix + count

    /** Ends a message begun in [builder]: appends first, label, second and returns the text. */
    @JvmStatic
    fun buildMessage(builder: StringBuilder, first: Boolean, label: String?, second: Boolean): String =
        builder.append(first).append(label).append(second).toString()

    /** Appends [value] and [suffix] to [builder] and returns the text. */
    @JvmStatic
    fun appendAndBuild(builder: StringBuilder, value: Any?, suffix: String?): String =
        builder.append(value).append(suffix).toString()

    /** A boolean resource of the application. */
    @JvmStatic
    fun getBoolean(resId: Int): Boolean = MainApplication.context.resources.getBoolean(resId)

    @JvmStatic
    fun getBool(resId: Int): Boolean = getBoolean(resId)
}
