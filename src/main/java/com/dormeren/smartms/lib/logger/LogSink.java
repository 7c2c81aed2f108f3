/*
 * Output destination that filters by level, then receives formatted text.
 */
package com.dormeren.smartms.lib.logger;

public interface LogSink {

    boolean isLoggable(LogLevel level);
    void append(LogLevel level, String tag, StringBuilder sb);

}
