/*
 * Defers one of two callback calls: run() casts target by kind and passes code plus argument,
 * which is typed Serializable so the same field can carry an int array or a String.
 */
package com.dormeren.smartms.mbms;

import java.io.Serializable;

public final class InternalCallbackRunnable implements Runnable {
    public final Object target;
    public final int code;
    public final Serializable argument;
    // selects which callback run() dispatches to
    public final int kind;

    public InternalCallbackRunnable(final Object target, final int code, final Serializable argument, final int kind) {
        this.kind = kind;
        this.target = target;
        this.code = code;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // The argument must be an int[] here and a String in case 1, or the cast throws
                // ClassCastException; kinds other than 0 or 1 do nothing.
                MbmsGroupCallSessionQualcomm$2.handleIntArray((MbmsGroupCallSessionQualcomm$2)this.target, this.code, (int[])this.argument);
                break;
            }
            case 1: {
                MbmsGroupCallSessionInternalCallback.dispatchMessage((MbmsGroupCallSessionInternalCallback)this.target, this.code, (String)this.argument);
                break;
            }
        }
    }
}
