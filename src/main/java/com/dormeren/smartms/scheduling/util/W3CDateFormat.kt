/*
 * Formats and parses dates in the W3C date-time style on top of SimpleDateFormat. Formatting runs
 * the inherited pattern and then rewrites the trailing +hhmm offset. Parsing first undoes that
 * rewrite. With AUTO, each call swaps the applied pattern through setPatternType, so the
 * instance's live pattern changes as a side effect of format and parse.
 */
package com.dormeren.smartms.scheduling.util

import java.text.FieldPosition
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

/**
 * The pattern property is fixed for the instance's lifetime. AUTO starts with an empty pattern
 * that format or parse replaces before use.
 */
internal class W3CDateFormat(
    private val pattern: Pattern = Pattern.AUTO
) :
    SimpleDateFormat(pattern.pattern) {
    /**
     * The parameter shadows the property, so only the applied pattern changes. The returned flag
     * tells format whether the output ends in a zone field to rewrite.
     */
    fun setPatternType(pattern: Pattern) = pattern.run {
        applyPattern(this.pattern)
        return@run this.isIncludeTimeZone
    }

    override fun equals(other: Any?): Boolean = super.equals(other)

    override fun format(date: Date, toAppendTo: StringBuffer, pos: FieldPosition): StringBuffer {
        var appendingTimezoneColon = pattern.isIncludeTimeZone
        // AUTO picks the shortest pattern that drops no nonzero field. For example, 10:30:00.000
        // has zero millis and seconds, but 10 + 30 > 0, so it formats as MINUTE with an offset.
        // Exact midnight formats as DAY with no zone.
        if (pattern == Pattern.AUTO) {
            if (calendar == null) {
                calendar = GregorianCalendar()
            }
            // Loading the date into the calendar lets the field reads below use the formatter's
            // own zone.
            this.calendar?.time = date
            val millis = calendar.get(Calendar.MILLISECOND)
            appendingTimezoneColon = if (millis > 0) {
                setPatternType(Pattern.MILLISECOND)
            } else {
                val seconds = calendar.get(Calendar.SECOND)
                if (seconds > 0) {
                    setPatternType(Pattern.SECOND)
                } else {
                    val minutes = calendar.get(Calendar.MINUTE)
                    val hours = calendar.get(Calendar.HOUR_OF_DAY)
                    if (minutes + hours > 0) {
                        setPatternType(Pattern.MINUTE)
                    } else {
                        setPatternType(Pattern.DAY)
                    }
                }
            }
        }
        super.format(date, toAppendTo, pos)
        // Turn the +hhmm offset into the W3C form: "Z" for GMT, +hh:mm otherwise
        if (appendingTimezoneColon) {
            // The Z letter emits a sign and four digits, so the offset is always the last five
            // characters. "+0200" becomes "+02:00", while a GMT result "+0000" becomes "Z".
            val length = toAppendTo.length
            if (GMT_ZONE == calendar.timeZone)
                toAppendTo.replace(length - 5, length, "Z")
            else
                toAppendTo.insert(length - 2, ':')
        }
        return toAppendTo
    }

    override fun hashCode(): Int = super.hashCode()

    override fun parse(text: String, pos: ParsePosition): Date? {
        var string = text
        var length = string.length
        // Bring the W3C zone designator back to the +hhmm form expected by the pattern
        if (string.endsWith("Z")) {
            length -= 1
            string = string.substring(0, length) + "+0000"
        } else if (string[length - 3] == ':')
            string = string.substring(0, length - 3) + string.substring(length - 2)
        val defaultPattern = Pattern.AUTO
        if (pattern == defaultPattern)
            // Patterns are tried in declaration order, from most to least detailed, and the first
            // that parses wins. AUTO is skipped because its pattern is empty. The same
            // ParsePosition is passed to every attempt.
            for (pattern in Pattern.values()) {
                if (pattern == defaultPattern) continue
                setPatternType(pattern)
                val result = super.parse(string, pos)
                if (result != null)
                    return result
            }
        else
            return super.parse(string, pos)
        return null
    }

    /**
     * The flag is true for the three patterns ending in Z and for AUTO, whose value format
     * replaces with the chosen pattern's flag.
     */
    enum class Pattern(val pattern: String, internal val isIncludeTimeZone: Boolean) {
        MILLISECOND("yyyy-MM-dd'T'HH:mm:ss.SSSZ", true),
        SECOND("yyyy-MM-dd'T'HH:mm:ssZ", true),
        MINUTE("yyyy-MM-dd'T'HH:mmZ", true),
        DAY("yyyy-MM-dd", false),
        MONTH("yyyy-MM", false),
        YEAR("yyyy", false),
        AUTO("", true);
    }

    companion object {
        private const val serialVersionUID = -5733368073260485802L
        @JvmField
        val GMT_ZONE: TimeZone = TimeZone.getTimeZone("GMT")
    }
}
