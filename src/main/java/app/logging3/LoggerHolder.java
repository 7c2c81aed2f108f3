/*
 * Holds a shared java.util.logging Logger named after this class and a process-wide started flag
 * that begins as false.
 */
package app.logging3;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

public abstract class LoggerHolder {

    public static final Logger LOGGER = Logger.getLogger(LoggerHolder.class.getName());
    public static final AtomicBoolean started = new AtomicBoolean(false);
}
