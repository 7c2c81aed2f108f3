/*
 * Forwards log calls from the Alfresco library's Logger to STWLoggerHelper.LOGGER at the matching
 * level, prefixing each tag with "ALFRESCO|" and attaching a fixed caller pair.
 */
package app.config3;

import android.util.Pair;

import com.dormeren.smartms.lib.alfresco.logger.Logger;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import text.StringFormatter;

public final class AlfrescoLogDelegate implements Logger.LoggerDelegate {
    @Override // com.dormeren.smartms.lib.alfresco.logger.Logger.LoggerDelegate
    public final void debug(String str, String str2) {
        // A new Pair is built on every call; with + concatenation a null tag is logged as
        // "ALFRESCO|null".
        STWLoggerHelper.LOGGER.d(Pair.create("AlfrescoUtil", "setupAlfrescoLibLogger"), "ALFRESCO|" + str, str2);
    }

    @Override // com.dormeren.smartms.lib.alfresco.logger.Logger.LoggerDelegate
    public final void error(String str, String str2) {
        STWLoggerHelper.LOGGER.e(Pair.create("AlfrescoUtil", "setupAlfrescoLibLogger"), "ALFRESCO|" + str, str2);
    }

    @Override // com.dormeren.smartms.lib.alfresco.logger.Logger.LoggerDelegate
    public final void info(String str, String str2) {
        STWLoggerHelper.LOGGER.i(Pair.create("AlfrescoUtil", "setupAlfrescoLibLogger"), "ALFRESCO|" + str, str2);
    }

    @Override // com.dormeren.smartms.lib.alfresco.logger.Logger.LoggerDelegate
    public final void warn(String str, String str2) {
        // warn maps to LOGGER.w, so each of the four levels keeps its own severity.
        STWLoggerHelper.LOGGER.w(Pair.create("AlfrescoUtil", "setupAlfrescoLibLogger"), "ALFRESCO|" + str, str2);
    }

    @Override // com.dormeren.smartms.lib.alfresco.logger.Logger.LoggerDelegate
    public final void error(String str, String str2, Throwable th) {
        // Unlike the two-argument error, the Throwable goes second to LOGGER.e, and the prefix is
        // joined with StringFormatter.concat instead of +.
        STWLoggerHelper.LOGGER.e(Pair.create("AlfrescoUtil", "setupAlfrescoLibLogger"), th, StringFormatter.concat("ALFRESCO|", str), str2);
    }
}
