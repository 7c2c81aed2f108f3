package com.dormeren.smartms.lib.actuator.logger;

/**
 * Holder of the shared logger instance.
 */
public abstract class LoggerHolder {
    /**
     * Single instance created when this class is first loaded.
     */
    public static final Logger logger = new Logger();
}
