/*
 * No-op Logger.LoggerDelegate: all five methods have empty bodies. Logger installs it initially
 * and again on resetLoggerDelegate, so in both cases every forwarded message is dropped.
 */
package com.dormeren.smartms.lib.alfresco.logger;

/**
 * Default implementation of the {@link Logger.LoggerDelegate} which is nop.
 */
public class DefaultLoggerDelegate implements Logger.LoggerDelegate {
    private static final String TAG = "DefaultLoggerDelegate";

    @Override
    public void info(String tag, String message) {
    }

    @Override
    public void debug(String tag, String message) {
    }

    @Override
    public void error(String tag, String message) {
    }

    @Override
    public void error(String tag, String message, Throwable t) {
    }

    @Override
    public void warn(String tag, String message) {
    }
}
