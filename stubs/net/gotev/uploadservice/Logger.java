package net.gotev.uploadservice;

import android.util.Log;

/**
 * Stand-in for android-upload-service 3.x's Logger (Maven Central serves only 4.x, where logging
 * moved), which the copy of that library under src/main/java/net/gotev logs through: messages go
 * to a replaceable delegate when the log level allows them; the app sets its own delegate.
 */
public class Logger {

    public enum LogLevel {
        DEBUG,
        INFO,
        ERROR,
        OFF
    }

    public interface LoggerDelegate {
        void error(String tag, String message);

        void error(String tag, String message, Throwable exception);

        void debug(String tag, String message);

        void info(String tag, String message);
    }

    private static final LoggerDelegate PLATFORM_LOG = new LoggerDelegate() {
        @Override
        public void error(String tag, String message) {
            Log.e(tag, message);
        }

        @Override
        public void error(String tag, String message, Throwable exception) {
            Log.e(tag, message, exception);
        }

        @Override
        public void debug(String tag, String message) {
            Log.d(tag, message);
        }

        @Override
        public void info(String tag, String message) {
            Log.i(tag, message);
        }
    };

    private static LoggerDelegate delegate = PLATFORM_LOG;
    private static LogLevel logLevel = LogLevel.OFF;

    public static synchronized void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    /** A null delegate goes back to the platform log. */
    public static synchronized void setLoggerDelegate(LoggerDelegate newDelegate) {
        delegate = newDelegate == null ? PLATFORM_LOG : newDelegate;
    }

    private static synchronized LoggerDelegate delegateFor(LogLevel level) {
        return logLevel.compareTo(level) <= 0 ? delegate : null;
    }

    public static void error(String tag, String message) {
        LoggerDelegate target = delegateFor(LogLevel.ERROR);
        if (target != null) target.error(tag, message);
    }

    public static void error(String tag, String message, Throwable exception) {
        LoggerDelegate target = delegateFor(LogLevel.ERROR);
        if (target != null) target.error(tag, message, exception);
    }

    public static void info(String tag, String message) {
        LoggerDelegate target = delegateFor(LogLevel.INFO);
        if (target != null) target.info(tag, message);
    }

    public static void debug(String tag, String message) {
        LoggerDelegate target = delegateFor(LogLevel.DEBUG);
        if (target != null) target.debug(tag, message);
    }
}
