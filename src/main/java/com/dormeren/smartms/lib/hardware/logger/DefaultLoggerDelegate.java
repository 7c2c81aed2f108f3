/*
 * Fallback Logger.LoggerDelegate for the hardware library: each of its error, debug and info
 * methods has an empty body, so every tag, message and throwable is discarded.
 */
package com.dormeren.smartms.lib.hardware.logger;

public class DefaultLoggerDelegate implements Logger.LoggerDelegate {
    private static final String TAG = "HW-LoggerDelegate";

    @Override
    public void error(String tag, String content) {
    }

    @Override
    public void error(String tag, String content, Throwable error) {
    }

    @Override
    public void debug(String tag, String content) {
    }

    @Override
    public void info(String tag, String content) {
    }
}
