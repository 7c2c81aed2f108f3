package com.dormeren.mikeysakke;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * This class is used to control and manage logs
 */
public class Log {

    /**
     * Levels rise with severity. NO (99) sits above every real level and is the value passed to
     * setLevel to silence output.
     */
    public static final int MIKEY_SAKKE_LOG_LEVEL_VRB = 0;
    public static final int MIKEY_SAKKE_LOG_LEVEL_DBG = 1;
    public static final int MIKEY_SAKKE_LOG_LEVEL_NET = 2;
    public static final int MIKEY_SAKKE_LOG_LEVEL_IFO = 3;
    public static final int MIKEY_SAKKE_LOG_LEVEL_WNG = 4;
    public static final int MIKEY_SAKKE_LOG_LEVEL_ERR = 5;
    public static final int MIKEY_SAKKE_LOG_LEVEL_NO = 99;

    public static interface LoggerInterface {
        public void log(int level, String file, int line, String function, String errorString, long threadId, String formattedDate);
    }

    /**
     * Read once into a local by jniLog, so a concurrent setLogger call cannot turn it null between
     * the check and the call.
     */
    static LoggerInterface sLogger;

    private native static boolean enableExternalLogger(boolean enable);

    public native static boolean setLevel(int level);

    static {
        // Load native library
        Agent.loadLibrary();

        // Do not enable external logger by default
        sLogger = null;
    }

    /**
     * Log a message
     *
     * Called by native code
     *
     * @param level The log level
     * @param file The source file
     * @param line The line in source file
     * @param function The name of the function which print the log
     * @param log The log message
     * @param threadId The thread
     * @param tag A tag.
     */
    private static void jniLog(int level, String file, int line, String function, String log,
                               long threadId, String tag) {
        // Copied to a local so the null check and the call see the same logger.
        LoggerInterface logger = sLogger;
        if (logger == null) {
            return;
        }

        logger.log(level, file, line, function, log, threadId, tag);
    }

    /**
     * Configure logs and pipe them to a given interface
     *
     * @param logger the logger
     */
    public static void setLogger(LoggerInterface logger) {
        // The Java field is set before the native flag, so native logging is enabled only once a
        // logger is in place to receive it. A null argument disables forwarding.
        sLogger = logger;
        enableExternalLogger(null != logger);
    }

    /**
     * Print the content of a byte buffer as hexadecimal
     *
     * @param buffer The byte buffer
     * @return The hexadecimal representation of the byte buffer
     */
    public static String toHex(ByteBuffer buffer) {
        StringBuilder sb = new StringBuilder();
        int counter = 0;

        ((Buffer) buffer).clear();

        while (buffer.hasRemaining()) {
            if ((counter % 16) == 0) {
                // Each row starts with its byte offset, for example "@0010: [" for the 17th byte.
                sb.append(String.format("@%04X: [", counter));
            }
            sb.append(String.format("%02X", buffer.get() & 0xFF));

            counter++;

            if ((counter % 16) == 0) {
                // A full row of 16 bytes is closed and followed by a newline. A short last row is
                // closed without one, and an empty buffer yields "".
                sb.append("]\n");
            } else if (buffer.hasRemaining()) {
                sb.append(" ");
            } else {
                sb.append("]");
            }
        }

        ((Buffer) buffer).clear();

        return sb.toString();
    }
}
