package com.dormeren.smartms.lib.alfresco.logger;

/**
 * Holder that lets the logger instance be available lazily.
 */
public abstract class AlfrescoLoggerHolder {
    /**
     * Single shared instance behind all static Logger calls.
     */
    public static final Logger logger = new Logger();

}
