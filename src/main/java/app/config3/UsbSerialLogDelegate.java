/*
 * Passes the actuator library's log calls to STWLoggerHelper.LOGGER at the matching level, with
 * "USB_HARDWARE|" prefixed to the tag and the setUpUsbSerialLibLogger caller pair.
 */
package app.config3;

import android.util.Pair;

import com.dormeren.smartms.lib.actuator.logger.Logger;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import text.StringFormatter;

public final class UsbSerialLogDelegate implements Logger.LoggerDelegate {
    @Override // com.dormeren.smartms.lib.actuator.logger.Logger.LoggerDelegate
    public final void debug(String str, String str2) {
        // + concatenation logs a null tag as "USB_HARDWARE|null" instead of failing.
        STWLoggerHelper.LOGGER.d(Pair.create("MainApplication", "setUpUsbSerialLibLogger"), "USB_HARDWARE|" + str, str2);
    }

    @Override // com.dormeren.smartms.lib.actuator.logger.Logger.LoggerDelegate
    public final void error(String str, String str2) {
        // Both error overloads map to LOGGER.e; this one attaches no Throwable.
        STWLoggerHelper.LOGGER.e(Pair.create("MainApplication", "setUpUsbSerialLibLogger"), "USB_HARDWARE|" + str, str2);
    }

    @Override // com.dormeren.smartms.lib.actuator.logger.Logger.LoggerDelegate
    public final void info(String str, String str2) {
        STWLoggerHelper.LOGGER.i(Pair.create("MainApplication", "setUpUsbSerialLibLogger"), "USB_HARDWARE|" + str, str2);
    }

    @Override // com.dormeren.smartms.lib.actuator.logger.Logger.LoggerDelegate
    public final void error(String str, String str2, Throwable th) {
        // The Throwable comes before the tag in this call, and the prefix is joined with
        // StringFormatter.concat.
        STWLoggerHelper.LOGGER.e(Pair.create("MainApplication", "setUpUsbSerialLibLogger"), th, StringFormatter.concat("USB_HARDWARE|", str), str2);
    }
}
