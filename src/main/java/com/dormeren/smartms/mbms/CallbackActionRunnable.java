/*
 * Wraps one deferred callback: run() casts the stored target to the type its kind selects and
 * passes the stored long to that type's static dispatcher.
 */
package com.dormeren.smartms.mbms;

public final class CallbackActionRunnable implements Runnable {
    public final Object target;
    public final long value;
    // selects which callback run() dispatches to
    public final int kind;

    public CallbackActionRunnable(final Object o, final long value, final int kind) {
        this.kind = kind;
        this.target = o;
        this.value = value;
    }

    @Override
    public final void run() {
        // Any kind other than 0 or 1 matches no case, so run() then does nothing.
        switch (this.kind) {
            case 0: {
                MbmsGroupCallSessionMcop$2.dispatchId((MbmsGroupCallSessionMcop$2)this.target, this.value);
                break;
            }
            case 1: {
                MbmsGroupCallInternalCallback.dispatchStream((MbmsGroupCallInternalCallback)this.target, this.value);
                break;
            }
        }
    }
}
