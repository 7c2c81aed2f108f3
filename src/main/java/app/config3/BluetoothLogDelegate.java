/*
 * Forwards the hardware library's log calls to STWLoggerHelper.LOGGER at the same level, with
 * "BLUETOOTH|" prepended to the tag and a fixed caller pair.
 */
package app.config3;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.hardware.logger.Logger;

import text.StringFormatter;

public final class BluetoothLogDelegate implements Logger.LoggerDelegate {
    @Override // com.dormeren.smartms.lib.hardware.logger.Logger.LoggerDelegate
    public final void debug(String str, String str2) {
        // Concatenating with + turns a null tag into "BLUETOOTH|null" rather than throwing.
        STWLoggerHelper.LOGGER.d(Pair.create("MainApplication", "setupHardwareLibLogger"), "BLUETOOTH|" + str, str2);
    }

    @Override // com.dormeren.smartms.lib.hardware.logger.Logger.LoggerDelegate
    public final void error(String str, String str2) {
        // Both error overloads map to LOGGER.e; this one carries no Throwable.
        STWLoggerHelper.LOGGER.e(Pair.create("MainApplication", "setupHardwareLibLogger"), "BLUETOOTH|" + str, str2);
    }

    @Override // com.dormeren.smartms.lib.hardware.logger.Logger.LoggerDelegate
    public final void info(String str, String str2) {
        STWLoggerHelper.LOGGER.i(Pair.create("MainApplication", "setupHardwareLibLogger"), "BLUETOOTH|" + str, str2);
    }

    @Override // com.dormeren.smartms.lib.hardware.logger.Logger.LoggerDelegate
    public final void error(String str, String str2, Throwable th) {
        // The Throwable is passed before the tag, and the prefix is joined with
        // StringFormatter.concat instead of +.
        STWLoggerHelper.LOGGER.e(Pair.create("MainApplication", "setupHardwareLibLogger"), th, StringFormatter.concat("BLUETOOTH|", str), str2);
    }
}
