/*
 * Accepts every level and drops each record: append turns the content into text and then runs an
 * empty branch for the record's level, so nothing is written anywhere.
 */
package com.dormeren.smartms.lib.logger

/**
 * do nothing
 */
internal class NullLogWriter : LogSink {
    override fun isLoggable(priority: LogLevel): Boolean = true

    override fun append(priority: LogLevel, tag: String, content: StringBuilder) {
        val message = content.toString()
        when(priority) {
            LogLevel.DEBUG -> {

            }
            LogLevel.INFO -> {

            }
            LogLevel.WARNING -> {

            }
            LogLevel.ERROR -> {

            }
            LogLevel.NONE -> {

            }
        }
    }
}
