package com.dormeren.smartms.myrules.logging;

import android.util.Log;

import androidx.annotation.NonNull;

import com.dormeren.smartms.myrules.logger.Logger;

/**
 * The printer a new Logger starts with: writes each message to logcat at the matching priority.
 */
public class DefaultLogPrinter implements Logger.LogPrinter {

    @Override
    public void printMessage(@NonNull Logger.LogLevel level, @NonNull String tag, @NonNull String message) {
        switch (level) {
            case DEBUG:
                Log.d(tag, message);
                break;
            case INFO:
                Log.i(tag, message);
                break;
            case WARNING:
                Log.w(tag, message);
                break;
            case ERROR:
                Log.e(tag, message);
                break;
            default:
                break;
        }
    }
}
