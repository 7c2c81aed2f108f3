/*
 * Exposes one shared Logger, created when the class loads, through a static field.
 */
package com.dormeren.smartms.lib.crypto.logger;

public abstract class LoggerHolder {
    public static final Logger logger = new Logger();
}
