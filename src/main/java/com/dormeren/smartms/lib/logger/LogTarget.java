package com.dormeren.smartms.lib.logger;

import android.util.Pair;

/**
 * Receives each log call as one queued entry.
 */
public interface LogTarget {
    void enqueueLog(String tag, Pair pair, LogLevel level, String message, Throwable throwable);
}
