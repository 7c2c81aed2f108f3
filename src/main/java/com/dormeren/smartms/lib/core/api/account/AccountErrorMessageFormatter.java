/*
 * Passes a prefix builder, a message and a suffix to StringUtils.join and returns its result.
 */
package com.dormeren.smartms.lib.core.api.account;

import app.util.StringUtils;

public abstract class AccountErrorMessageFormatter {

    public static String formatMessage(StringBuilder builder, String mMessage, String suffix) {
        return StringUtils.join(builder, mMessage, suffix);
    }
}
