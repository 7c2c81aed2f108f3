package com.dormeren.smartms.lib.core.api.environment.logger;

/**
 * Receives log lines that the SDK forwards through Logger's fallback printer, as set by
 * STWLoggerHelper.fallbackLogger.
 */
public interface STWFallbackLogger {
    /**
     * This method is used to print/write a message.
     * @param logLevel the level of the log.
     * @param tag the tag of the log.
     * @param message the message to print.
     */
    void fallbackLog(LogLevel logLevel, String tag, String message);
}
