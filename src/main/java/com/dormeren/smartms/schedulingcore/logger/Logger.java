/*
 * A process-wide, level-filtered logging front end. Each static log method checks the shared
 * instance's level and, when it passes, forwards the call to the current delegate. The single
 * instance lives in LoggerHolder and is created when that nested class is first initialized. Level
 * and delegate start as OFF and a DefaultLoggerDelegate, so nothing is forwarded until setLogLevel
 * lowers the level. The setters write under the Logger class lock, while the log methods read the
 * fields without it.
 */
package com.dormeren.smartms.schedulingcore.logger;

public class Logger {

    private LoggerDelegate mDelegate;

    private LogLevel mLogLevel;

    public Logger() {
        mLogLevel = LogLevel.OFF;
        mDelegate = new DefaultLoggerDelegate();
    }

    public static void debug(String tag, String message) {
        // A call passes when the current level's ordinal is at or below the call's level. Example:
        // at INFO, INFO.compareTo(DEBUG) is 1, so debug is skipped, while INFO.compareTo(ERROR) is
        // negative, so error passes.
        if (LoggerHolder.INSTANCE.mLogLevel.compareTo(LogLevel.DEBUG) <= 0) {
            LoggerHolder.INSTANCE.mDelegate.debug(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (LoggerHolder.INSTANCE.mLogLevel.compareTo(LogLevel.ERROR) <= 0) {
            LoggerHolder.INSTANCE.mDelegate.error(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (LoggerHolder.INSTANCE.mLogLevel.compareTo(LogLevel.INFO) <= 0) {
            LoggerHolder.INSTANCE.mDelegate.info(tag, message);
        }
    }

    public static void resetLoggerDelegate() {
        synchronized (Logger.class) {
            LoggerHolder.INSTANCE.mDelegate = new DefaultLoggerDelegate();
        }
    }

    /**
     * A null level is stored as given, and later log calls would then throw NullPointerException
     * from compareTo.
     */
    public static void setLogLevel(LogLevel level) {
        synchronized (Logger.class) {
            LoggerHolder.INSTANCE.mLogLevel = level;
        }
    }

    public static void setLoggerDelegate(LoggerDelegate delegate) {
        // Null is rejected before the lock is taken, so this setter never leaves the delegate
        // field null.
        if (delegate == null) {
            throw new IllegalArgumentException("delegate MUST not be null!");
        }

        synchronized (Logger.class) {
            LoggerHolder.INSTANCE.mDelegate = delegate;
        }
    }

    public static void warning(String tag, String message) {
        // Warnings share the INFO threshold, so they pass at DEBUG or INFO and are dropped at
        // ERROR or OFF.
        if (LoggerHolder.INSTANCE.mLogLevel.compareTo(LogLevel.INFO) <= 0) {
            LoggerHolder.INSTANCE.mDelegate.warning(tag, message);
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (LoggerHolder.INSTANCE.mLogLevel.compareTo(LogLevel.ERROR) <= 0) {
            LoggerHolder.INSTANCE.mDelegate.error(tag, message, throwable);
        }
    }

    /**
     * Levels in threshold order: a call passes when the current level sorts at or before its own,
     * so OFF, declared last, lets nothing through.
     */
    public enum LogLevel {
        DEBUG, INFO, ERROR, OFF
    }

    /**
     * Holds the one Logger that the static methods share.
     */
    static final class LoggerHolder {
        static final Logger INSTANCE = new Logger();
    }

    public interface LoggerDelegate {

        void debug(String tag, String message);

        void error(String tag, String message);

        void error(String tag, String message, Throwable throwable);

        void info(String tag, String message);

        void warning(String tag, String message);
    }
}
