/*
 * Stateless helpers: integer lookups to labels or to other integers, small hash combiners, string
 * building and splitting helpers, and wrappers for preferences and loggers. For values outside
 * their range, some lookups throw and others return the string "null".
 */
package app.util.debug

import android.content.Context
import android.util.Pair
import app.call5.CallManager
import app.di.PreferenceStore
import logging.LogHelper
import text.StringFormatter
import app.util.StringUtils
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import java.util.ArrayList
import java.util.ListIterator
import java.util.regex.Matcher
import java.util.regex.Pattern

object ValueMappers {

    /**
     * Maps 0 to 8 onto one more than the input, so 4 becomes 5. Any other value, including 9 and
     * negatives, throws IllegalArgumentException.
     */
    fun mapEnumValue(value: Int): Int = when (value) {
        0 -> 1
        1 -> 2
        2 -> 3
        3 -> 4
        4 -> 5
        5 -> 6
        6 -> 7
        7 -> 8
        8 -> 9
        else -> throw IllegalArgumentException(LogHelper.withPrefix(value, "Unknown enum value: "))
    }

    fun getScrollEventType(value: Int): String {
        // The label is chosen by StringFormatter.toOrdinal(value), not by value itself. When the
        // ordinal is outside 0 to 4, the exception text is picked from the raw value instead, and
        // becomes "null" for anything outside 1 to 5.
        return when (StringFormatter.toOrdinal(value)) {
            0 -> "topScrollBeginDrag"
            1 -> "topScrollEndDrag"
            2 -> "topScroll"
            3 -> "topMomentumScrollBegin"
            4 -> "topMomentumScrollEnd"
            else -> throw IllegalArgumentException("Unsupported ScrollEventType: ".plus(when(value) {
                1 -> "BEGIN_DRAG"
                2 -> "END_DRAG"
                3 -> "SCROLL"
                4 -> "MOMENTUM_BEGIN"
                5 -> "MOMENTUM_END"
                else -> "null"
            }))
        }
    }

    /**
     * True only for 4 and 6.
     */
    fun isRelevantType(type: Int): Boolean = type == 6 || type == 4

    @JvmStatic
    fun hashInts(a: Int, b: Int, c: Int): Int = ((a.hashCode() + b) * c)

    @JvmStatic
    fun hashStringInt(a: Int, b: Int, s: String): Int = ((s.hashCode() + a) * b)

    @JvmStatic
    fun hashBoolInt(a: Int, b: Int, flag: Boolean): Int = ((flag.hashCode() + a) * b)

    /**
     * Adds the text from startIndex up to the current match start, then returns the match end so
     * the next call can continue from there. The matcher must have a current match.
     */
    fun appendSplitPart(matcher: Matcher, input: String, startIndex: Int, list: ArrayList<String>): Int {
        list.add(input.subSequence(startIndex, matcher.start()).toString())
        return matcher.end()
    }

    @JvmStatic
    fun createLogPair(a: String, b: String): Pair<String, String> = CallManager.getInstance().run { Pair.create(a, b) }

    @JvmStatic
    fun concatParts(a: String, b: String, c: String, d: String, e: String): String = 
        StringBuilder(a).append(b).append(c).append(d).append(e).toString()

    fun buildParts(a: String, b: String, c: String, d: String, e: String): StringBuilder = 
        StringBuilder(a).append(b).append(c).append(d).append(e)

    fun singletonPhoneList(phone: STWPhone): ArrayList<STWPhone> {
        val list = ArrayList<STWPhone>()
        list.add(phone)
        return list
    }

    /**
     * Skips startIndex plus the iterator's next index from the front. For example, startIndex 2
     * with nextIndex 3 skips five elements. Skipping more than the size gives an empty list.
     */
    fun <T> sublistFromIterator(iterator: ListIterator<*>, startIndex: Int, list: List<T>): List<T> {
        val index = iterator.nextIndex()
        return list.drop(startIndex + index)
    }

    fun compileMatcher(flags: Int, patternStr: String, prefix: String, input: String): Matcher {
        return Pattern.compile(patternStr).apply { 
            StringUtils.checkFlags(flags) 
        }.matcher(input)
    }

    fun assertNonZero(value: Int) {
        if (value == 0) throw AssertionError()
    }

    /**
     * Adds everything from startIndex to the end of the string, such as the tail left after the
     * last appendSplitPart call.
     */
    fun addSuffix(str: String, startIndex: Int, list: ArrayList<String>) {
        list.add(str.subSequence(startIndex, str.length).toString())
    }

    @JvmStatic
    fun logWarning(prefix: String, message: String?, delegate: STWLoggerHelper.LoggerDelegate, pair: Pair<String, String>, tag: String) {
        delegate.w(pair, tag, StringBuilder(prefix).append(message).toString())
    }

    fun appendLong(builder: StringBuilder, prefix: String, value: Long, suffix: String) {
        builder.append(prefix).append(value).append(suffix)
    }

    @JvmStatic
    fun logDebug(builder: StringBuilder, flag: Boolean, delegate: STWLoggerHelper.LoggerDelegate, pair: Pair<String, String>, tag: String) {
        // Appends the flag to the caller's builder, which changes that builder, then logs its
        // whole content at debug level.
        builder.append(flag)
        delegate.d(pair, tag, builder.toString())
    }

    @JvmStatic
    fun getBooleanSetting(context: Context, key: String, default: Boolean): Boolean =
        CallManager.getInstance().run { PreferenceStore.getPreferences(context).getBoolean(key, default) }

    /**
     * Values outside 1 to 3 throw NullPointerException, whereas getCallStateName and
     * getDeclarationKindName return the string "null".
     */
    fun getCallTypeName(type: Int): String = when (type) {
        1 -> "INDIVIDUAL"
        2 -> "TEAM"
        3 -> "OTHER"
        else -> throw NullPointerException()
    }

    @JvmStatic
    fun getCallStateName(state: Int): String = when (state) {
        1 -> "BUSY"
        2 -> "STATE_CONNECTING"
        3 -> "STATE_CONNECTED"
        4 -> "STATE_DISCONNECTING"
        5 -> "STATE_DISCONNECTED"
        6 -> "STATE_RECONNECTING"
        7 -> "STATE_FAILED_RECEIVER_NOT_ALLOWED"
        8 -> "STATE_CONTACTING"
        9 -> "STATE_DECLINED"
        10 -> "STATE_HUNGUP"
        11 -> "STATE_NO_ANSWER"
        12 -> "REFRESH_VIEWER_COUNT"
        13 -> "TOO_MANY_PARTICIPANTS"
        else -> "null"
    }

    fun getDeclarationKindName(kind: Int): String = when (kind) {
        1 -> "DECLARATION"
        2 -> "FAKE_OVERRIDE"
        3 -> "DELEGATION"
        4 -> "SYNTHESIZED"
        else -> "null"
    }
}
