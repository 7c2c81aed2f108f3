/*
 * Implements every Logger.LoggerDelegate callback with an empty body, so any message routed here
 * is dropped. Logger installs one at construction and again on resetLoggerDelegate.
 */
package com.dormeren.smartms.schedulingcore.logger;

public class DefaultLoggerDelegate implements Logger.LoggerDelegate {

    private static final String TAG = "Scheduling";

    @Override
    public void debug(String tag, String message) {
    }

    @Override
    public void error(String tag, String message) {
    }

    @Override
    public void error(String tag, String message, Throwable throwable) {
    }

    @Override
    public void info(String tag, String message) {
    }

    @Override
    public void warning(String tag, String message) {
    }
}
