package com.dormeren.smartms.lib.logger

/**
 * Wrapper [LogSink] which channels log events to a lambda function.
 *
 * @param logger lambda function.
 */
internal class FunctionLogWriter(
    private val logger: (LogLevel, String, String) -> Unit
) : LogSink {
    /**
     * Every level is loggable here, so filtering by level is left to the lambda.
     */
    override fun isLoggable(priority: LogLevel): Boolean = true

    override fun append(priority: LogLevel, tag: String, content: StringBuilder) {
        // The builder is turned into a String before the call, so the lambda gets the text as it
        // is at this moment.
        logger(priority, tag, content.toString())
    }
}
