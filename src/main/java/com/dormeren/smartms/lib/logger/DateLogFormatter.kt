/*
 * Turns one log event into a single pipe-separated line: the timestamp, a three-letter priority,
 * the current memory use in MB, an optional tag, an optional [class:method] block and then the
 * message. The result is returned as a StringBuilder for the caller to write.
 */
package com.dormeren.smartms.lib.logger

import com.dormeren.smartms.lib.logger.LogDiagnostics
import android.util.Pair
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class DateLogFormatter(loggerDateFormat: String) : LogFormatter {
    val dateFormat = SimpleDateFormat(loggerDateFormat, Locale.ENGLISH)

    override fun format(
        classMethodName: Pair<String?, String?>?,
        priority: LogLevel,
        overrideTag: String,
        message: String,
        tr: Throwable?,
        date : Date?,
        callerStackTraceInfo: Array<StackTraceElement>?
    ): StringBuilder {
        var msg = message
        // When a throwable is given, its stack trace text follows a newline, so one entry can span
        // several lines.
        if (tr != null) {
            msg += "\n" + LogDiagnostics.getStackTraceString(tr)
        }

        val stringBuilder = StringBuilder()
        // Keeps only the first three characters of the level name, so a name such as "ERROR"
        // becomes "ERR".
        val priorityTag = priority.levelName.take(3)
        val memory = "${LogDiagnostics.getMemoryUsageInMb()} MB"
        // The timestamp is taken from a Date created here, so it shows when format runs.
        val dateObj: Date = Date()

       // The memory text is padded to six characters, so "8 MB" becomes "8 MB  ".
       return stringBuilder
            .append(dateFormat.format(dateObj))
            .append("|")
            .append(priorityTag)
            .append("|")
            .append(memory.padEnd(6))
            .append("  ")
            .apply {
                if (overrideTag.isNotEmpty()) {
                    append(overrideTag)
                    append('|')
                }
            }
            .apply {
                if (classMethodName != null) {
                    append("[")
                    append(classMethodName.first)
                    append(":")
                    append(classMethodName.second)
                    append("]")
                }
            }
            .append(msg)
    }
}
