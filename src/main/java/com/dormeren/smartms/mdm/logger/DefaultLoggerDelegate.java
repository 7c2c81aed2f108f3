/*
 * Implements the logger delegate with empty bodies, so info, error and debug calls, including any
 * throwable passed to error, are discarded and produce no output.
 */
package com.dormeren.smartms.mdm.logger;

public class DefaultLoggerDelegate implements Logger.LoggerDelegate {
    private static final String TAG = "MDM-LoggerDelegate";

    @Override
    public void info(String tag, String message) {
    }

    @Override
    public void error(String tag, String message) {
    }

    @Override
    public void error(String tag, String message, Throwable cause) {
    }

    @Override
    public void debug(String tag, String message) {
    }
}
