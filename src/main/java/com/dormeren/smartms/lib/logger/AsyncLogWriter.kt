package com.dormeren.smartms.lib.logger

import java.util.concurrent.Executors

/**
 * A file writer based on a single-thread executor.
 * [Executors.newSingleThreadExecutor] runs the submitted tasks one after another, so log records
 * are saved in the order they arrive.
 *
 * @param maxLevel highest [LogLevel.index] which is written while logging is not forced.
 * @param fileLogger rotative file logger which is the eventual destination of log records.
 */
internal class AsyncLogWriter(private val maxLevel: Int, private val fileLogger: RotatingFileLogger) : LogSink {
    private val executor = Executors.newSingleThreadExecutor()
    internal var forceEnabled = false

    override fun isLoggable(priority: LogLevel): Boolean {
        // Records at or below maxLevel pass; forceEnabled lets every level through.
        return forceEnabled || priority.index <= maxLevel
    }

    @Synchronized
    override fun append(priority: LogLevel, tag: String, content: StringBuilder) {
        // Tasks run one at a time on the executor thread, so file rotation in getCurrentFile and
        // appends keep arrival order.
        executor.execute {
            // Each record ends with a newline so the next one starts on its own line.
            fileLogger.getCurrentFile().appendText("$content\n")
        }
    }
}
