/*
 * Builds a log line by passing the number first, then message and errorMessage, to
 * StringFormatter.concat.
 */
package com.dormeren.smartms.lib.core.api.call.view;

import text.StringFormatter;

/**
 * @hide
 */
public abstract class LogMessages {

    public static String format(final String message, final int number, final String errorMessage) {
        return StringFormatter.concat(number, message, errorMessage);
    }

}
