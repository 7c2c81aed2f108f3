/*
 * Holds one shared Logger, created once when this class is initialized.
 */
package com.dormeren.smartms.mdm.logger;

public abstract class LoggerHolder {

    public static final Logger logger = new Logger();
}
