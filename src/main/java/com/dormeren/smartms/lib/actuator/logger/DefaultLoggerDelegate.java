/*
 * Logger.LoggerDelegate implementation whose four methods all have empty bodies, so every message
 * routed to it is dropped.
 */
package com.dormeren.smartms.lib.actuator.logger;

/**
 * Default implementation of the {@link com.dormeren.smartms.lib.alfresco.logger.Logger.LoggerDelegate} which is nop.
 */
public class DefaultLoggerDelegate implements Logger.LoggerDelegate {
    private static final String TAG = "Telo-LoggerDelegate";

    @Override
    public void info(String tag, String message) {
    }

    @Override
    public void debug(String tag, String message) {
    }

    @Override
    public void error(String tag, String message) {
    }

    /**
     * The overload taking a Throwable discards the throwable along with the tag and message.
     */
    @Override
    public void error(String tag, String message, Throwable t) {
    }
}
