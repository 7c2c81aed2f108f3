package text

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * String building shorthands, and logging of a builder once the value is appended, at debug level
 * under the class/method tag and the log category (a label with a value: logging.LogHelper.logValue).
 */
object StringFormatter {

    /** The parts one after the other. */
    @JvmStatic
    fun concat(vararg parts: Any?): String {
        val builder = StringBuilder()
        for (part in parts) builder.append(part)
        return builder.toString()
    }

    /** The value between a prefix and a suffix, e.g. (2, "%.", "f") gives "%.2f". */
    @JvmStatic
    fun format(value: Any?, prefix: String?, suffix: String?): String = prefix + value + suffix

    @JvmStatic
    fun newBuilder(start: String?): StringBuilder = StringBuilder(start.toString())

    /** A builder holding the first text, the value and the closing text, to append more to. */
    @JvmStatic
    fun builderOf(first: String?, value: Any?, closing: String?): StringBuilder =
        StringBuilder().append(first).append(value).append(closing)

    /** Puts two entries (each value before its key) into the map. */
    @JvmStatic
    fun putEntries(first: Int, map: MutableMap<in String, in Int>, firstKey: String, second: Int, secondKey: String) {
        map[firstKey] = first
        map[secondKey] = second
    }

    /** A builder holding the first text followed by the second, to append more to. */
    @JvmStatic
    fun join(first: String?, second: String): StringBuilder = StringBuilder().append(first).append(second)

    /** The builder's text with the value and the closing text appended. */
    @JvmStatic
    fun appendAndBuild(builder: StringBuilder, value: Any?, closing: String?): String =
        builder.append(value).append(closing).toString()

    /** The length of the text, 0 for null. */
    @JvmStatic
    fun length(text: CharSequence?): Int = text?.length ?: 0

    /** A one-entry map. */
    @JvmStatic
    fun of(key: String, value: Any?): HashMap<String, Any?> = hashMapOf(key to value)

    /** Logs the message under the class/method tag and gives the application's context. */
    @JvmStatic
    fun logAndGetContext(className: String, method: String, logger: STWLoggerHelper.LoggerDelegate, category: String, message: String): Context {
        logger.d(Pair.create(className, method), category, message)
        return MainApplication.context
    }

    /** The name as text ("null" for none). */
    @JvmStatic
    fun formatName(name: Any?): String = name.toString()

    /** The position of a state numbered from 1 (its enum ordinal); 0 stands for no state. */
    @JvmStatic
    fun formatState(state: Int): Int {
        if (state == 0) throw NullPointerException()
        return state - 1
    }

    /** Ordinal of a value numbered from 1: 1 gives 0 (0 gives -1, no ordinal). */
    @JvmStatic
    fun toOrdinal(value: Int): Int = value - 1

    @JvmStatic
    fun isEqual(first: Int, second: Int): Boolean = first == second

    /** The point t of the way from end back to start: (start - end) * t + base. */
    @JvmStatic
    fun interpolate(start: Float, end: Float, t: Float, base: Float): Float = (start - end) * t + base

    /** Appends the value to the builder and logs the builder's text. */
    @JvmStatic
    fun appendAndLog(builder: StringBuilder, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) {
        builder.append(value)
        logger.d(tag, category, builder.toString())
    }
}
