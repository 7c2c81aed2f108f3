package com.dormeren.smartms.mdm.logger;

/**
 * Logging of the MDM module: each call goes to the delegate when the level lets it through. The
 * level starts at OFF and the delegate discards everything, so nothing is written until the app
 * sets both.
 */
public class Logger {

    private LoggerDelegate mDelegate;

    private LogLevel mLogLevel;

    public Logger() {
        mLogLevel = LogLevel.OFF;
        mDelegate = new DefaultLoggerDelegate();
    }

    public static void debug(String tag, String message) {
        if (LoggerHolder.logger.mLogLevel.compareTo(LogLevel.DEBUG) <= 0) {
            LoggerHolder.logger.mDelegate.debug(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (LoggerHolder.logger.mLogLevel.compareTo(LogLevel.INFO) <= 0) {
            LoggerHolder.logger.mDelegate.info(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (LoggerHolder.logger.mLogLevel.compareTo(LogLevel.ERROR) <= 0) {
            LoggerHolder.logger.mDelegate.error(tag, message);
        }
    }

    public static void error(String tag, String message, Throwable cause) {
        if (LoggerHolder.logger.mLogLevel.compareTo(LogLevel.ERROR) <= 0) {
            LoggerHolder.logger.mDelegate.error(tag, message, cause);
        }
    }

    public static void setLogLevel(LogLevel level) {
        synchronized (Logger.class) {
            LoggerHolder.logger.mLogLevel = level;
        }
    }

    /** A null delegate is rejected, so the static methods can call it without checking. */
    public static void setLoggerDelegate(LoggerDelegate delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("delegate MUST not be null!");
        }
        synchronized (Logger.class) {
            LoggerHolder.logger.mDelegate = delegate;
        }
    }

    /** Levels in threshold order: OFF, declared last, lets nothing through. */
    public enum LogLevel {
        DEBUG, INFO, ERROR, OFF
    }

    public interface LoggerDelegate {

        void info(String tag, String message);

        void error(String tag, String message);

        void error(String tag, String message, Throwable cause);

        void debug(String tag, String message);
    }
}
