package app.fileobserver;

import app.callbacks.ActionDispatcher;

import android.os.FileObserver;

import java.io.File;

import kotlin.jvm.functions.Function2;

/**
 * File observer that passes every event and its path to its callback
 */
public final class CallbackFileObserver extends FileObserver {

    public final Function2 callback;

    /**
     * Create a file observer that passes every event and its path to its callback
     *
     * @param callback to call when an event occurs
     */
    public CallbackFileObserver(ActionDispatcher callback, File file) {
        // ALL_EVENTS passes every event kind for this file to the callback without filtering.
        super(file, FileObserver.ALL_EVENTS);
        this.callback = callback;
    }

    @Override
    public final void onEvent(int event, String path) {
        // FileObserver calls this on its own background thread, not the main thread, so the
        // callback must not touch views directly.
        callback.invoke(event, path);
    }
}
