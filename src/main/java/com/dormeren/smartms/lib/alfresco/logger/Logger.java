package com.dormeren.smartms.lib.alfresco.logger;

/**
 * Static logging facade that forwards messages to a replaceable delegate
 * when the configured log level allows it.
 */
public class Logger {

    /**
     * Log level.
     */
    public enum LogLevel {
        /**
         * Order matters: a message logs when the current level's ordinal is at most the message's.
         * OFF comes last, so it blocks every message.
         */
        DEBUG,
        INFO,
        WARNING,
        ERROR,
        OFF
    }

    /**
     * Interface of the delegate.
     */
    public interface LoggerDelegate {

        void info(String tag, String message);

        void debug(String tag, String message);

        void error(String tag, String message);

        void error(String tag, String message, Throwable t);

        void warn(String tag, String message);
    }

    /**
     * Never null: the setter rejects null and reset installs a fresh default.
     */
    private LoggerDelegate mDelegate = new DefaultLoggerDelegate();
    /**
     * Logging starts OFF, which drops everything.
     */
    private LogLevel mLogLevel = LogLevel.OFF;

    /**
     * Set the log level to use during logging.
     *
     * @param logLevel level of logging
     */
    public static void setLogLevel(LogLevel logLevel) {
        // Writes are locked on the class, but reads in the log methods are not, so a new level may
        // not be seen at once by other threads.
        synchronized (Logger.class) {
            AlfrescoLoggerHolder.logger.mLogLevel = logLevel;
        }
    }

    /**
     * Set the delegate to do the real logging.
     *
     * @param delegate the delegate, must not be null
     */
    public static void setLoggerDelegate(LoggerDelegate delegate) {
        // Checked before taking the lock so a null never replaces the delegate.
        if (delegate == null) {
            throw new IllegalArgumentException("delegate MUST not be null!");
        }
        synchronized (Logger.class) {
            AlfrescoLoggerHolder.logger.mDelegate = delegate;
        }
    }

    /**
     * Reset logger delegate to its default state which log nothing.
     */
    public static void resetLoggerDelegate() {
        synchronized (Logger.class) {
            AlfrescoLoggerHolder.logger.mDelegate = new DefaultLoggerDelegate();
        }
    }

    /**
     * Send a message to the Logger delegate at the INFO level.
     *
     * @param msg Message
     */
    public static void info(String tag, String msg) {
        // Passes at DEBUG or INFO; ERROR, OFF and WARNING drop it.
        if (AlfrescoLoggerHolder.logger.mLogLevel.compareTo(LogLevel.INFO) <= 0) {
            AlfrescoLoggerHolder.logger.mDelegate.info(tag, msg);
        }
    }

    /**
     * Send a message to the Logger delegate at the ERROR level.
     *
     * @param msg Message
     */
    public static void error(String tag, String msg) {
        // Passes at DEBUG, INFO, WARNING or ERROR.
        if (AlfrescoLoggerHolder.logger.mLogLevel.compareTo(LogLevel.ERROR) <= 0) {
            AlfrescoLoggerHolder.logger.mDelegate.error(tag, msg);
        }
    }

    /**
     * Send a message to the Logger delegate at the ERROR level.
     *
     * @param msg Message
     * @param t   Exception
     */
    public static void error(String tag, String msg, Throwable t) {
        if (AlfrescoLoggerHolder.logger.mLogLevel.compareTo(LogLevel.ERROR) <= 0) {
            AlfrescoLoggerHolder.logger.mDelegate.error(tag, msg, t);
        }
    }

    /**
     * Send a message to the Logger delegate at the DEBUG level.
     *
     * @param msg Message
     */
    public static void debug(String tag, String msg) {
        // Only the DEBUG level lets debug messages through.
        if (AlfrescoLoggerHolder.logger.mLogLevel.compareTo(LogLevel.DEBUG) <= 0) {
            AlfrescoLoggerHolder.logger.mDelegate.debug(tag, msg);
        }
    }

    /**
     * Send a message to the Logger delegate at the WARNING level.
     *
     * @param msg Message
     */
    public static void warn(String tag, String msg) {
        // Passes at DEBUG, INFO or WARNING.
        if (AlfrescoLoggerHolder.logger.mLogLevel.compareTo(LogLevel.WARNING) <= 0) {
            AlfrescoLoggerHolder.logger.mDelegate.warn(tag, msg);
        }
    }
}
