/*
 * Routes library logging to Android's Log. Debug and info calls are dropped, and both error
 * variants are written under one fixed tag with the caller's tag put in front of the message.
 */
package com.dormeren.smartms.lib.camera.logger;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Default logger delegate to handle logs.
 */
public class DefaultLoggerDelegate implements Logger.LoggerDelegate {

    /**
     * Fixed tag for every printed line; the caller's own tag goes into the message text instead.
     */
    private static final String TAG = "SwCameraLib";

    @Override
    public void debug(@Nullable String tag, @NonNull String message) {
        // Debug logs are not printed
    }

    @Override
    public void info(@Nullable String tag, @NonNull String message) {
        // Info logs are not printed
    }

    @Override
    public void error(@Nullable String tag, @NonNull String message) {
        // A null tag prints as the text null before the separator.
        Log.e(TAG, tag + " - " + message);
    }

    @Override
    public void error(@Nullable String tag, @NonNull String message, @Nullable Throwable throwable) {
        Log.e(TAG, tag + " - " + message, throwable);
    }
}
