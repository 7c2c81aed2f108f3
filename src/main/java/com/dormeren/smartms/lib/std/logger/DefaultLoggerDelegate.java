/*
 * Implements the logger delegate with empty methods for every level, including the Throwable
 * overload, so log calls routed here produce no output at all.
 */
package com.dormeren.smartms.lib.std.logger;

public class DefaultLoggerDelegate implements Logger.LoggerDelegate {
    private static final String TAG = "SwStd-LoggerDelegate";

    @Override
    public void error(String tag, String message) {

    }

    @Override
    public void error(String tag, String message, Throwable t) {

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
