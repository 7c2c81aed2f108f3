package com.dormeren.smartms.lib.googlemap.logger;

/**
 * Static logging facade of the library: messages go to a replaceable delegate when the log level
 * allows them. The delegate given by the application does the real logging.
 */
public class Logger {

    /**
     * Log levels, from the most to the least verbose.
     */
    public enum LogLevel {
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

    private static final Logger INSTANCE = new Logger();

    private LoggerDelegate mDelegate = new DefaultLoggerDelegate();
    private LogLevel mLogLevel = LogLevel.DEBUG;

    public static void setLogLevel(LogLevel logLevel) {
        synchronized (Logger.class) {
            INSTANCE.mLogLevel = logLevel;
        }
    }

    public static void setLoggerDelegate(LoggerDelegate delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("delegate MUST not be null!");
        }
        synchronized (Logger.class) {
            INSTANCE.mDelegate = delegate;
        }
    }

    private static boolean isLoggable(LogLevel level) {
        return INSTANCE.mLogLevel.compareTo(level) <= 0;
    }

    public static void info(String tag, String msg) {
        if (isLoggable(LogLevel.INFO)) {
            INSTANCE.mDelegate.info(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (isLoggable(LogLevel.DEBUG)) {
            INSTANCE.mDelegate.debug(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (isLoggable(LogLevel.ERROR)) {
            INSTANCE.mDelegate.error(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable t) {
        if (isLoggable(LogLevel.ERROR)) {
            INSTANCE.mDelegate.error(tag, msg, t);
        }
    }

    public static void warn(String tag, String msg) {
        if (isLoggable(LogLevel.WARNING)) {
            INSTANCE.mDelegate.warn(tag, msg);
        }
    }
}
