package util;

import android.content.Context;
import android.util.Pair;
import android.util.Patterns;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;

/**
 * Looks at a text the user is about to send (MessageContentEditView.handleSendClick, before the
 * size check). Its only caller reads no result, so the analysis is logged: the text's length in
 * characters and in UTF-8 bytes (the unit of the SIP size limit) and how many web links it holds.
 */
public final class WhereAreYouViewModel {

    /** A null or empty text is not analysed. */
    public void analyzeText(Context context, String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        int links = 0;
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            links++;
        }
        STWLoggerHelper.LOGGER.d(Pair.create("WhereAreYouViewModel", "analyzeText"), "CUSTOM_VIEW",
                "Text to send : " + text.length() + " chars, " + text.getBytes(StandardCharsets.UTF_8).length
                        + " bytes, " + links + " links");
    }
}
