package format

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * String shorthands where the value comes before its label (concat/format: prefix + value +
 * suffix), and logging of a label with a value at debug level under the class/method tag and the
 * log category.
 */
object StringFormatter {

    /** The label followed by the value. */
    @JvmStatic
    fun concat(label: String?, value: Any?): String = label + value

    /** The value between a prefix and a suffix, e.g. (2, "%.", "f") gives "%.2f". */
    @JvmStatic
    fun concat(value: Any?, prefix: String?, suffix: String?): String = prefix + value + suffix

    @JvmStatic
    fun format(value: Any?, prefix: String?, suffix: String?): String = prefix + value + suffix

    /** The length of the text, 0 for null. */
    @JvmStatic
    fun length(text: CharSequence?): Int = text?.length ?: 0

    /** A one-entry map. */
    @JvmStatic
    fun of(key: String, value: Any?): HashMap<String, Any?> = hashMapOf(key to value)

    /** The position of a state numbered from 1 (its enum ordinal); 0 stands for no state. */
    @JvmStatic
    fun stateCode(state: Int): Int {
        if (state == 0) throw NullPointerException()
        return state - 1
    }

    @JvmStatic
    fun logWithValue(label: String, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String) {
        logger.d(tag, category, label + value)
    }

    @JvmStatic
    fun logFlag(label: String, value: Boolean, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String) =
        logWithValue(label, value, logger, tag, category)

    /** Appends the value to the builder and logs the whole text. */
    @JvmStatic
    fun appendAndLog(builder: StringBuilder, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String) {
        builder.append(value)
        logger.d(tag, category, builder.toString())
    }
}
