/*
 * Signals an over-size message, and supplies isMessageTooBig, which compares a body's UTF-8 byte
 * length against a limit from MessagingManager and logs a warning when it is exceeded.
 */
package com.dormeren.smartms.lib.core.exception;

import java.nio.charset.StandardCharsets;

import app.messaging3.MessagingManager;

import app.media.StringUtil;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import text.StringFormatter;

public final class MessageTooBigException extends Exception {

    public MessageTooBigException() {
        super("Message too big");
    }

    public static boolean isMessageTooBig(
        Context c,
        String     body
    ) {
        // A null or blank body returns false without querying the limit.
        if (body != null && !StringUtil.isBlank(body)) {
            MessagingManager.INSTANCE.getClass();
            long maxSize = MessagingManager.getMaxBodySize(
                c,
                false,
                0L
            );
            // Limits outside the open range 7000 to 2000000 are replaced by 2000000; for example,
            // a reported 5000 becomes 2000000, while 500000 is kept.
            if (maxSize <= 7000 || maxSize >= 2000000) {
                maxSize = 2000000;
            }
            // Counts encoded bytes, not characters, so a three-byte character counts as three.
            if (body.getBytes(StandardCharsets.UTF_8).length > maxSize) {
                Logger.w(
                    Pair.create("MessageTooBigException", "isMessageTooBig"),
                    "SIP",
                    StringFormatter.format(
                        maxSize,
                        "Message is bigger than ",
                        " bytes!"
                    )
                );
                return true;
            }
        }
        return false;
    }
}
