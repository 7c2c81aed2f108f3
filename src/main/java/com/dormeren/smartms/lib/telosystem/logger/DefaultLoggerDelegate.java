package com.dormeren.smartms.lib.telosystem.logger;

/**
 * Default delegate, used until the application sets its own: it logs nothing.
 */
public class DefaultLoggerDelegate implements Logger.LoggerDelegate {

    @Override
    public void debug(String tag, String message) {
    }

    @Override
    public void error(String tag, String message) {
    }

    @Override
    public void info(String tag, String message) {
    }

    @Override
    public void error(String tag, String message, Throwable t) {
    }
}
