/*
 * Holds one Logger, shared through the static LOGGER field.
 */
package logging;

import com.dormeren.smartms.lib.hardware.logger.Logger;

public abstract class Logging {
    public static final Logger LOGGER = new Logger();
}
