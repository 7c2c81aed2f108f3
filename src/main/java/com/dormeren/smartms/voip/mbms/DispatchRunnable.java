package com.dormeren.smartms.voip.mbms;

/**
 * Delayed task: kind 0 reports a TMGI activation timeout, any other kind auto closes the session.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    /**
     * The TMGI for kind 0, the delay in milliseconds for auto close.
     */
    public final long value;

    public DispatchRunnable(Object target, long value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    public final void run() {
        switch(this.kind) {
            case 0:
                RetryCallback.invokeTimeoutError((RetryCallback) this.target,  this.value);
                return;
            // Any kind other than 0 is an auto close.
            default:
                SessionCallback.invokeAutoClose((SessionCallback) this.target,  this.value);
        }

    }

}
