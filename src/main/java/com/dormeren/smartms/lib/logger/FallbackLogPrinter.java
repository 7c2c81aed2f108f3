/*
 * Receives one already formatted log message with its level and tag.
 */
package com.dormeren.smartms.lib.logger;

public interface FallbackLogPrinter {
    void fallbackLog(LogLevel logLevel, String tag, String formattedMessage);
}
