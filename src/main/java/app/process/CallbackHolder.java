/*
 * Keeps one operation callback in a final field so it can be passed around as a single object.
 */
package app.process;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;

/**
 * Holder for Callback
 */
public final class CallbackHolder {

    public final STWOperationCallback callback;

    public CallbackHolder(STWOperationCallback callback) {
        this.callback = callback;
    }
}
