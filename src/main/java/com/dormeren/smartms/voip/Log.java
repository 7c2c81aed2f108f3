/*
 * Sends Java log messages to the native logger, and can route native log lines back to a Java
 * LoggerInterface. log first asks the native level filter, then reads the caller's file, line,
 * class and method from the current stack and passes them to printLog. The err, wng, ifo and dbg
 * wrappers fix the level, and the dbg overloads format stack traces and bytes as text. setLogger
 * stores the Java sink in sLogger and switches the native external logger on or off to match, and
 * jniLog delivers lines to that sink.
 */
package com.dormeren.smartms.voip;

import java.nio.ByteBuffer;

public class Log {
    public interface LoggerInterface {
        void log(int logLevel, String fileName, int lineNumber, String funcName, String message, long timeStamp, String threadId);
    }

    /**
     * Levels rise with severity, from VRB at 0 to ERR at 5; NO at 99 lies above every real level.
     */
    public static final int LOG_LEVEL_NO = 99;
    public static final int LOG_LEVEL_ERR = 5;
    public static final int LOG_LEVEL_WNG = 4;
    public static final int LOG_LEVEL_IFO = 3;
    public static final int LOG_LEVEL_NET = 2;
    public static final int LOG_LEVEL_DBG = 1;
    public static final int LOG_LEVEL_VRB = 0;

    /**
     * Shared by setLogger and jniLog; null means there is no Java sink.
     */
    static LoggerInterface sLogger = null;

    static {
        UA.loadLibrary();
    }

    private Log() {
        throw new IllegalStateException("Utility class");
    }

    public native static boolean shouldLog(int level);

    public native static boolean startInFile(int level, String filePath);

    public native static boolean stopInFile();

    public native static boolean setLevel(int level, boolean allThreadsAreVerbous);

    private native static boolean enableExternalLogger(boolean enable);

    public native static boolean printLog(int level, String file, int line, String func, String msg);

    /**
     * Passing null clears the sink and also turns off the native external logger.
     */
    public static void setLogger(LoggerInterface logger) {
        sLogger = logger;
        enableExternalLogger(sLogger != null);
    }

    public static boolean err(String message) {
        return log(LOG_LEVEL_ERR, message);
    }

    public static boolean wng(String message) {
        return log(LOG_LEVEL_WNG, message);
    }

    public static boolean ifo(String message) {
        return log(LOG_LEVEL_IFO, message);
    }

    public static boolean dbg(String message) {
        return log(LOG_LEVEL_DBG, message);
    }

    /**
     * When the native filter rejects the level, the method returns false without walking the
     * stack, which keeps filtered calls cheap. It reports stack frame 4, chosen so that a call
     * through one wrapper such as err reports the wrapper's caller. A call to log directly, or
     * through an extra layer, shifts which frame is reported.
     */
    public static boolean log(int level, String message) {
        if(!shouldLog(level)) return false;
        StackTraceElement adjacentStack = Thread.currentThread().getStackTrace()[4];
        return printLog(level, adjacentStack.getFileName(), adjacentStack.getLineNumber(), adjacentStack.getClassName() + "::" + adjacentStack.getMethodName(), message);
    }

    public static void dbg(StackTraceElement[] stackTrace) {
        for (StackTraceElement stack : stackTrace) {
            log(LOG_LEVEL_DBG, stack.toString());
        }
    }

    public static void dbg(byte[] data) {
        dbg(data, 0, data.length);
    }

    public static void dbg(byte[] data, int length) {
        dbg(data, 0, length);
    }

    /**
     * Prints the bytes from startIndex to the end of the array, capped at length, but the header
     * gives the whole array's length. For example, with 10 bytes, startIndex 8 and length 5, size
     * is 2 and the text is "10 bytes [ xx xx ]". Each byte prints as two lowercase hex digits, and
     * a negative byte prints in its unsigned form, so -1 becomes ff.
     */
    public static void dbg(byte[] data, int startIndex, int length) {
        int size = Math.min(data.length-startIndex, length);
        StringBuilder builder = new StringBuilder();
        builder.append(data.length);
        builder.append(" bytes [ ");
        for (int i = startIndex; i < startIndex + size; i++) {
            builder.append(String.format("%02x ", data[i]));
        }
        builder.append("]");
        log(LOG_LEVEL_DBG, builder.toString());
    }

    /**
     * Reads with absolute get(i) starting at index 0, so the buffer's position is neither used nor
     * moved. The count is capped by capacity, not by limit.
     */
    public static void dbg(ByteBuffer data, int length) {
        int size = Math.min(data.capacity(), length);
        StringBuilder builder = new StringBuilder();
        builder.append(data.capacity());
        builder.append(" bytes [ ");
        for (int i = 0; i < size; i++) {
            builder.append(String.format("%02x ", data.get(i)));
        }
        builder.append("]");
        dbg(builder.toString());
    }

    /**
     * Reads sLogger once into a local variable, so a concurrent setLogger(null) after the null
     * check cannot cause a NullPointerException. Exceptions thrown by the sink are caught and
     * reported through err and a stack dump instead of propagating.
     */
    private static void jniLog(int level, String fileName, int lineNumber, String funcName, String message, long timeStamp, String threadId) {
        LoggerInterface logger = sLogger;
        if (logger == null) return;
        try {
            logger.log(level, fileName, lineNumber, funcName, message, timeStamp, threadId);
        } catch (Exception e) {
            err("Error while printing logs: " + e.getMessage());
            dbg(e.getStackTrace());
        }
    }
}
