/*
 * Turns one log message into one or more text lines that all start with the same pipe-separated
 * leader. The message is split into a level and content at its first colon. The leader is built
 * from an optional timestamp of the current time, an optional memory figure, the level, and any
 * class and method names. The content is then broken at the platform line separator, and every
 * resulting line gets the full leader.
 */
package com.dormeren.smartms.lib.logger

import com.dormeren.smartms.lib.logger.LogDiagnostics
import android.util.Pair
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

public class DefaultLogFormatter(
    loggerDateFormat: String,
    public val includeDate: Boolean = true,
    public val includeMemory: Boolean = true
) : LogFormatter {

    private val lineSeparator = System.lineSeparator()

    private val dateFormat = SimpleDateFormat(loggerDateFormat, Locale.ENGLISH)

    override fun format(
        classMethodName: Pair<String?, String?>?,
        priority: LogLevel,
        tag: String,
        message: String,
        throwable: Throwable?,
        date: Date?,
        stackTrace: Array<StackTraceElement?>?
    ): StringBuilder {
        // With limit 2, only the first colon splits, so "WARN:a:b" gives level "WARN" and content
        // "a:b".
        val tokens = message.split(':', limit = 2)
        val messageLevel: String
        val messageContent: String
        // A message without a colon keeps all its content as text, with an empty level.
        if (tokens.size == 2) {
            messageLevel = tokens[0]
            messageContent = tokens[1]
        } else {
            messageLevel = ""
            messageContent = message
        }

        val leader = StringBuilder()
        if (includeDate) {
            leader.append(dateFormat.format(Date()))
            leader.append("|")
        }
        if (includeMemory) {
            leader.append("[${LogDiagnostics.getMemoryUsageInMb()} MB]")
            leader.append("|")
        }
        leader.append(messageLevel)
        leader.append("|")
        classMethodName?.first?.let { className ->
            leader.append(className)
            leader.append("|")
        }
        classMethodName?.second?.let { methodName ->
            leader.append(methodName)
            leader.append("|")
        }

        val finalMessage = StringBuilder()
        // Each content line is prefixed separately. For leader "I|" and content "a" + separator +
        // "b", the result is "I|a", a separator, then "I|b". A separator is added only once
        // finalMessage already holds non-blank text.
        messageContent.split(lineSeparator)
            .forEach { line ->
                if (finalMessage.isNotBlank())
                    finalMessage.append(lineSeparator)
                finalMessage.append(leader).append(line)
            }
        return finalMessage
    }
}
