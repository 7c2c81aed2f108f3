/*
 * Routes debug, info and warning messages through one lazily created Logger instance to a
 * replaceable LogPrinter. Each message passes a level filter in log before it reaches the printer.
 */
package com.dormeren.smartms.myrules.logger;

import androidx.annotation.NonNull;

import com.dormeren.smartms.myrules.logging.DefaultLogPrinter;

public class Logger {

    /**
     * The logging priority levels available
     */
    public enum LogLevel {
        DEBUG, INFO, ERROR, OFF, WARNING
    }

    /**
     * Public and non-final, so the output target can be swapped on the shared instance at runtime.
     */
    public LogPrinter printer = new DefaultLogPrinter();

    public static void debug(@NonNull String tag, @NonNull String message) {
        getInstance().log(LogLevel.DEBUG, tag, message);
    }

    public static void info(@NonNull String tag, @NonNull String message) {
        getInstance().log(LogLevel.INFO, tag, message);
    }

    public static void warning(@NonNull String tag, @NonNull String message) {
        getInstance().log(LogLevel.WARNING, tag, message);
    }


    public Logger() {
    }

    /**
     * The nested holder class defers creating the instance until getInstance first runs, and the
     * JVM's class initialisation makes that creation happen only once.
     */
    public static class LoggerHolder {
        public static final Logger instance = new Logger();
    }

    private static Logger getInstance() {
        return LoggerHolder.instance;
    }

    private void log(@NonNull Logger.LogLevel level, @NonNull String tag, @NonNull String message) {
        Logger.LogLevel minLogLevel = LogLevel.OFF;
        // Enum order is DEBUG 0, INFO 1, ERROR 2, OFF 3, WARNING 4, so against OFF only WARNING
        // (4) passes; debug and info calls print nothing.
        if (minLogLevel.compareTo(level) <= 0) {
            printer.printMessage(level, tag, message);
        }
    }

    public interface LogPrinter {
        void printMessage(@NonNull LogLevel level, @NonNull String tag, @NonNull String message);
    }

}
