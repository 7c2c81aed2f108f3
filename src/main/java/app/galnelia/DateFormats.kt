/*
 * Turns dates into display strings by picking a SimpleDateFormat pattern from the integer language
 * code that LanguageUtil reports for the device, then formatting with LanguageUtil's supported
 * locale. formatDate, formatTime and formatDateTime each look up the code on every call and route
 * through formatWithLocale, which turns any formatting failure into an empty string.
 */
package app.galnelia

import android.content.Context
import app.util.LanguageUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormats {

    /**
     * Formats using the English locale.
     * Returns an empty string for a null date or an invalid pattern.
     */
    fun formatEnglish(pattern: String, date: Date?): String {
        // A null date returns before a formatter is built; a malformed pattern throws in the
        // constructor and is caught below.
        if (date == null) return ""
        return try {
            val sdf = SimpleDateFormat(pattern, Locale.ENGLISH)
            sdf.format(date)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Formats using the given locale; any failure yields an empty string.
     */
    fun formatWithLocale(date: Date?, pattern: String?, locale: Locale?): String {
        return try {
            // A null date, a null pattern or an invalid pattern throws here and is caught, so
            // callers get an empty string instead of an exception.
            SimpleDateFormat(pattern, locale).format(date)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Formats a date in the style that matches the device language code.
     */
    fun formatDate(context: Context, date: Date?): String {
        val language =  LanguageUtil.getDefaultSystemLanguage(context.resources)
        // Codes not listed, such as 5, fall to the month-first else branch, e.g. "Mar 12, 2024".
        val dateStr = when (language) {
            1, 2, 3, 6, 8, 9, 13, 14, 15, 16 -> {
                val locale = LanguageUtil.getSupportedLocale()
                formatWithLocale(date, "dd MMM yyyy", locale)
            }
            4 -> {
                val locale = LanguageUtil.getSupportedLocale()
                formatWithLocale(date, "dd MMM, yyyy", locale)
            }
            7, 10, 11 -> {
                val locale = LanguageUtil.getSupportedLocale()
                formatWithLocale(date, "dd. MMM yyyy", locale)
            }
            12 -> {
                val locale = LanguageUtil.getSupportedLocale()
                formatWithLocale(date, "dd. MMM. yyyy.", locale)
            }
            else -> {
                val locale = LanguageUtil.getSupportedLocale()
                formatWithLocale(date, "MMM dd, yyyy", locale)
            }
        }
        // Only codes 1 and 2 strip every period from the result, e.g. "12 Mar. 2024" becomes "12
        // Mar 2024". This runs after formatting, so a failed format stays empty.
        return if (language == 1 || language == 2) dateStr.replace(".", "") else dateStr
    }
    fun formatTime( mContext: Context, date: Date?): String {
        val language = LanguageUtil.getDefaultSystemLanguage(mContext.resources)
        // Code 9 and unlisted codes get the 12-hour pattern with a marker, e.g. 17:30 shows as
        // "5:30 PM"; the listed codes show "17:30".
        val timeStr = when (language) {
            1, 2, 3, 4, 6, 7, 8, 10, 11, 12, 13, 14, 15, 16 -> {
                val locale = LanguageUtil.getSupportedLocale()
                formatWithLocale(date, "H:mm", locale)
            }
            else -> {
                val locale = LanguageUtil.getSupportedLocale()
                formatWithLocale(date, "h:mm a", locale)
            }
        }
        return timeStr
    }
    fun formatDateTime(mContext: Context, date: Date?): String {
        val language = LanguageUtil.getDefaultSystemLanguage(mContext.resources)
        // Listed codes give day-first two-digit years with 24-hour time, e.g. "12/03/24 17:30".
        // Code 9 puts the year first, and other codes put the month first with 12-hour time.
        val dateStr = when (language) {
            1, 2, 3, 4, 6, 7, 8, 10, 11, 12, 13, 14, 15, 16 -> {
                val locale = LanguageUtil.getSupportedLocale()
                formatWithLocale(date, "dd/MM/yy HH:mm", locale)
            }
            9 -> {
                val locale = LanguageUtil.getSupportedLocale()
                formatWithLocale(date, "yy/MM/dd hh:mm a", locale)
            }
            else -> {
                val locale = LanguageUtil.getSupportedLocale()
                formatWithLocale(date, "MM/dd/yy hh:mm a", locale)
            }
        }
        return dateStr
    }
    fun isKnownRegion(context: Context): Boolean =
        when(LanguageUtil.getDefaultSystemLanguage(context.resources)){
            1,2,3,4,6,8,10,7,11,12,13,14,9,15,16 -> true
            else -> false
        }

}
