/*
 * Holds one shared Logger, created once when the class initializes.
 */
package com.dormeren.smartms.lib.std.logger;

public abstract class LoggerHolder {
    public final static Logger logger = new Logger();
}
