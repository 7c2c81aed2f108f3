/*
 * Implements every Logger.LoggerDelegate method with an empty body, so error, debug, info and warn
 * messages sent here, with or without a throwable, are dropped.
 */
package com.dormeren.smartms.lib.googlemap.logger;

public class DefaultLoggerDelegate implements Logger.LoggerDelegate {

    private static final String TAG = "SwGM-LoggerDelegate";

    @Override
    public void error(String tag, String message) {
    }

    @Override
    public void error(String tag, String message, Throwable throwable) {
    }

    @Override
    public void debug(String tag, String message) {
    }

    @Override
    public void info(String tag, String message) {
    }

    @Override
    public void warn(String tag, String message) {
    }
}
