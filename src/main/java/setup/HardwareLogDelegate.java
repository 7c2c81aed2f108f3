package setup;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.hardware.logger.Logger;

/**
 * Bridges hardware (Bluetooth) library logging to the app logger under the "BLUETOOTH|" tag
 * prefix, the one the telosystem delegate shares.
 */
public final class HardwareLogDelegate implements Logger.LoggerDelegate {
    @Override
    public void debug(String tag, String message) {
        STWLoggerHelper.LOGGER.d(Pair.create("MainApplication", "setupHardwareLibLogger"), "BLUETOOTH|" + tag, message);
    }

    @Override
    public void error(String tag, String message) {
        STWLoggerHelper.LOGGER.e(Pair.create("MainApplication", "setupHardwareLibLogger"), "BLUETOOTH|" + tag, message);
    }

    @Override
    public void info(String tag, String message) {
        STWLoggerHelper.LOGGER.i(Pair.create("MainApplication", "setupHardwareLibLogger"), "BLUETOOTH|" + tag, message);
    }

    @Override
    public void error(String tag, String message, Throwable t) {
        STWLoggerHelper.LOGGER.e(Pair.create("MainApplication", "setupHardwareLibLogger"), t, "BLUETOOTH|" + tag, message);
    }
}
