/*
 * Implements the logger delegate with empty bodies for every level, including the Throwable
 * overload, so any message routed here is dropped with no output or side effect.
 */
package com.dormeren.smartms.lib.security.logger;

public class DefaultLoggerDelegate implements Logger.LoggerDelegate {
    private static final String TAG = "SwSec-LoggerDelegate";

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
