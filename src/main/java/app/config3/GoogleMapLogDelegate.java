/*
 * Sends the map library's log calls to STWLoggerHelper.LOGGER at the matching level, tagging each
 * with "GEOLOC|" and the MapLocationInitializer caller pair.
 */
package app.config3;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.googlemap.logger.Logger;

import text.StringFormatter;

public final class GoogleMapLogDelegate implements Logger.LoggerDelegate {
    @Override // com.dormeren.smartms.lib.googlemap.logger.Logger.LoggerDelegate
    public final void debug(String str, String str2) {
        // A null tag is logged as "GEOLOC|null" because + concatenation converts null to text.
        STWLoggerHelper.LOGGER.d(Pair.create("MapLocationInitializer", "setupGoogleMapLibLogger"), "GEOLOC|" + str, str2);
    }

    @Override // com.dormeren.smartms.lib.googlemap.logger.Logger.LoggerDelegate
    public final void error(String str, String str2) {
        // Logs only the two strings; no stack trace is attached.
        STWLoggerHelper.LOGGER.e(Pair.create("MapLocationInitializer", "setupGoogleMapLibLogger"), "GEOLOC|" + str, str2);
    }

    @Override // com.dormeren.smartms.lib.googlemap.logger.Logger.LoggerDelegate
    public final void info(String str, String str2) {
        STWLoggerHelper.LOGGER.i(Pair.create("MapLocationInitializer", "setupGoogleMapLibLogger"), "GEOLOC|" + str, str2);
    }

    @Override // com.dormeren.smartms.lib.googlemap.logger.Logger.LoggerDelegate
    public final void warn(String str, String str2) {
        // warn goes to LOGGER.w, giving four levels plus the Throwable form of error.
        STWLoggerHelper.LOGGER.w(Pair.create("MapLocationInitializer", "setupGoogleMapLibLogger"), "GEOLOC|" + str, str2);
    }

    @Override // com.dormeren.smartms.lib.googlemap.logger.Logger.LoggerDelegate
    public final void error(String str, String str2, Throwable th) {
        // The Throwable sits before the tag in this LOGGER.e overload, and the prefix is joined
        // with StringFormatter.concat.
        STWLoggerHelper.LOGGER.e(Pair.create("MapLocationInitializer", "setupGoogleMapLibLogger"), th, StringFormatter.concat("GEOLOC|", str), str2);
    }
}
