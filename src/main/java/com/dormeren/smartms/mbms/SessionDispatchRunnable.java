/*
 * Defers a callback that takes no arguments: run() casts target by kind and calls the matching
 * static handler with the target alone.
 */
package com.dormeren.smartms.mbms;

public final class SessionDispatchRunnable implements Runnable {
    public final Object target;
    // selects which callback run() dispatches to
    public final int kind;

    public SessionDispatchRunnable(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kind 0 needs a MbmsGroupCallSessionQualcomm$2 target and kind 1 needs a
        // MbmsGroupCallSessionInternalCallback target, or the cast fails; other kinds do nothing.
        switch (this.kind) {
            case 0: {
                MbmsGroupCallSessionQualcomm$2.handleNotification((MbmsGroupCallSessionQualcomm$2)this.target);
                break;
            }
            case 1: {
                MbmsGroupCallSessionInternalCallback.dispatchEvent((MbmsGroupCallSessionInternalCallback)this.target);
                break;
            }
        }
    }
}
