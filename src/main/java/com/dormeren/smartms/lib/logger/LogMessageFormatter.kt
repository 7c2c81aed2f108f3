package com.dormeren.smartms.lib.logger

import android.util.Pair
import java.util.Date

/**
 * [LogMessageFormatter] is the log message format for internal log records file.
 *
 * @param ignoredLoggerClasses list of logger classes which will be skipped in format block.
 * @param classNameResolver maps the [StackTraceElement.className] to the name written in the record.
 */
internal class LogMessageFormatter(
    private val ignoredLoggerClasses: Array<String>,
    private val classNameResolver: (String) -> String
) : LogFormatter {
    /**
     * Message format:
     *
     *     [value MB]|class|(source_file_name:line_number)|method_name|message
     *
     * When [pair] is given, its second value is written as `(value)` in place of the method name.
     * The stack trace of [throwable], if there is any, is appended to the message on a new line.
     *
     * @param pair optional pair whose second value replaces the method name.
     * @param priority log level priority.
     * @param tag custom tag defined by the caller.
     * @param message log record text.
     * @param throwable exception to be appended to the message.
     * @param now stack trace used to find the caller, the current thread's one when null.
     */
    override fun format(
        pair: Pair<String, String>?,
        priority: LogLevel,
        tag: String,
        message: String,
        throwable: Throwable?,
        calendar: Date?,
        now: Array<StackTraceElement>?
    ): StringBuilder {
        // With a throwable, its stack trace goes on a new line after the message.
        val messageText = throwable?.let { "$message\n${LogDiagnostics.getStackTraceString(it)}" } ?: message
        val builder = StringBuilder()
        val timestamp = "[${LogDiagnostics.getMemoryUsageInMb()} MB]"
        // A given stack trace is used as is; otherwise the current thread's trace is taken here.
        val stackTraceElements: Array<StackTraceElement> = now ?: Thread.currentThread().getStackTrace()
        var index = -1

        // Truly get the caller's class which served as tag
        // of the log record
        for (i in 3..<stackTraceElements.size) {
            val element: StackTraceElement = stackTraceElements[i]
            val className = element.getClassName()

            var continueWhile = className == LogRouter::class.java.getName()
            continueWhile = continueWhile || className == (LogRouter::class.java.getName() + "$1")
            continueWhile = continueWhile || className == Logger::class.java.getName()
            continueWhile = continueWhile || className == com.dormeren.smartms.lib.logger.logger.Logger::class.java.getName()
            continueWhile = continueWhile || (className != null && ignoredLoggerClasses.contains(className))

            if (!continueWhile) {
                // The first frame outside the loggers is stored as i - 1 so the increment below
                // lands on it.
                index = i - 1
                break
            }
        }

        // If every scanned frame belongs to a logger, index goes from -1 to 0, the top frame of
        // the trace.
        index++
        if (index >= stackTraceElements.size) {
            return StringBuilder("")
        }

        builder.append(timestamp).append("|")
        builder.append(classNameResolver.invoke(stackTraceElements[index].className)).append("|")
        builder.append("(").append(stackTraceElements[index].fileName).append(":").append(stackTraceElements[index].lineNumber).append(")")

        // With no pair the caller's method name is written; otherwise pair.second goes in
        // parentheses in its place.
        if (pair == null) {
            builder.append("|").append(stackTraceElements[index].methodName)
        } else {
            builder.append("|(").append(pair.second).append(")")
        }
        builder.append("|").append(messageText)

        return builder
    }
}
