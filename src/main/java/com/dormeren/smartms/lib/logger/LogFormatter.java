/*
 * Turns one log event's fields into a StringBuilder ready for output.
 */
package com.dormeren.smartms.lib.logger;

import android.util.Pair;

import java.util.Date;

public interface LogFormatter {

    StringBuilder format(Pair<String, String> pair, LogLevel level, String tag, String message, Throwable t, Date date, StackTraceElement[] elements);

}
