/*
 * Routes the standard library Logger's delegate calls into STWLoggerHelper.LOGGER at the matching
 * level: debug to d, info to i, warn to w and error to e. Every call puts "CAMERA|" in front of
 * the tag and sends the same fixed origin pair.
 */
package app.util;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.std.logger.Logger;

import text.StringFormatter;

public final class CameraLoggerDelegate implements Logger.LoggerDelegate {

    @Override
    public void debug(String tag, String message) {
        STWLoggerHelper.LOGGER.d(Pair.create("PushNotifUtil", "setupStdLibLogger"), "CAMERA|" + tag, message);
    }

    @Override
    public void info(String tag, String message) {
        STWLoggerHelper.LOGGER.i(Pair.create("PushNotifUtil", "setupStdLibLogger"), "CAMERA|" + tag, message);
    }

    @Override
    public void warn(String tag, String message) {
        STWLoggerHelper.LOGGER.w(Pair.create("PushNotifUtil", "setupStdLibLogger"), "CAMERA|" + tag, message);
    }

    @Override
    public void error(String tag, String message) {
        STWLoggerHelper.LOGGER.e(Pair.create("PushNotifUtil", "setupStdLibLogger"), "CAMERA|" + tag, message);
    }

    @Override
    public void error(String tag, String message, Throwable throwable) {
        // This overload passes the throwable ahead of the tag and joins the prefix and the tag
        // with StringFormatter.concat instead of string concatenation.
        STWLoggerHelper.LOGGER.e(Pair.create("PushNotifUtil", "setupStdLibLogger"), throwable, StringFormatter.concat("CAMERA|", tag), message);
    }
}
