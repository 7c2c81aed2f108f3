/*
 * Forwards the telosystem library's log calls to STWLoggerHelper.LOGGER at the matching level,
 * using the same caller pair and "BLUETOOTH|" prefix as BluetoothLogDelegate.
 */
package app.config3;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.telosystem.logger.Logger;

import text.StringFormatter;

public final class TelosystemLogDelegate implements Logger.LoggerDelegate {
    @Override // com.dormeren.smartms.lib.telosystem.logger.Logger.LoggerDelegate
    public final void debug(String str, String str2) {
        // A null tag becomes "BLUETOOTH|null" through + concatenation.
        STWLoggerHelper.LOGGER.d(Pair.create("MainApplication", "setupHardwareLibLogger"), "BLUETOOTH|" + str, str2);
    }

    @Override // com.dormeren.smartms.lib.telosystem.logger.Logger.LoggerDelegate
    public final void error(String str, String str2) {
        // Both error overloads map to LOGGER.e; only the three-argument form passes a Throwable.
        STWLoggerHelper.LOGGER.e(Pair.create("MainApplication", "setupHardwareLibLogger"), "BLUETOOTH|" + str, str2);
    }

    @Override // com.dormeren.smartms.lib.telosystem.logger.Logger.LoggerDelegate
    public final void info(String str, String str2) {
        STWLoggerHelper.LOGGER.i(Pair.create("MainApplication", "setupHardwareLibLogger"), "BLUETOOTH|" + str, str2);
    }

    @Override // com.dormeren.smartms.lib.telosystem.logger.Logger.LoggerDelegate
    public final void error(String str, String str2, Throwable th) {
        // Here the Throwable precedes the tag, and the prefix is joined with
        // StringFormatter.concat instead of +.
        STWLoggerHelper.LOGGER.e(Pair.create("MainApplication", "setupHardwareLibLogger"), th, StringFormatter.concat("BLUETOOTH|", str), str2);
    }
}
