/*
 * Gives the program one shared Logger, created when this class is initialized.
 */
package app.logging;

import com.dormeren.smartms.scheduling.logger.Logger;

public abstract class LoggerHolder {

    public static final Logger logger = new Logger();
}
