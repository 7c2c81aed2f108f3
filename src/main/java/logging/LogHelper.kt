package logging

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Logging shorthands: a message made of a label and a value is written at debug level to the given
 * logger under the class/method tag and the log category.
 */
object LogHelper {

    @JvmStatic
    fun log(label: String, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String) {
        logger.d(tag, category, label + value)
    }

    @JvmStatic
    fun logDebug(label: String, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun logValue(label: String, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun logWithValue(label: String, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun debugWithValue(label: String, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun logResult(label: String, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun logConcat(label: String, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun logWithMessage(label: String, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun logCount(label: String, count: Int, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String) =
        log(label, count, logger, tag, category)

    @JvmStatic
    fun logWithCount(label: String, count: Int, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String) =
        log(label, count, logger, tag, category)

    /** The label followed by the value, e.g. for an error code. */
    @JvmStatic
    fun format(value: Any?, label: String): String = label + value

    @JvmStatic
    fun concat(value: Any?, label: String): String = label + value

    @JvmStatic
    fun e(value: Any?, label: String): String = label + value

    /** Registers two layout tags with their layout resource ids. */
    @JvmStatic
    fun putEntries(firstId: Int, map: HashMap<Any?, Any?>, firstTag: String, secondId: Int, secondTag: String) {
        map[firstTag] = firstId
        map[secondTag] = secondId
    }

    /** Name of a map renderer code: 1 is the legacy renderer, 2 the latest one. */
    @JvmStatic
    fun rendererName(renderer: Int): String = when (renderer) {
        1 -> "LEGACY"
        2 -> "LATEST"
        else -> "null"
    }
}
