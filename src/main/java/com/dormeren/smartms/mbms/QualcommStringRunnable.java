/*
 * Defers a call that carries a code and three values to a MbmsGroupCallSessionQualcomm$2 handler.
 * The three slots are typed Serializable so one class can carry either three Strings or three int
 * arrays, and kind says which.
 */
package com.dormeren.smartms.mbms;

import java.io.Serializable;

public final class QualcommStringRunnable implements Runnable {
    public final MbmsGroupCallSessionQualcomm$2 session;
    public final int code;
    public final Serializable first;
    public final Serializable second;
    public final Serializable third;
    // selects which session handler run() dispatches to
    public final int kind;

    public QualcommStringRunnable(final MbmsGroupCallSessionQualcomm$2 session, final int code, final Serializable first, final Serializable second, final Serializable third, final int kind) {
        this.kind = kind;
        this.session = session;
        this.code = code;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Each slot must hold a String for kind 0 and an int[] for kind 1, or the cast
                // throws ClassCastException; a null slot passes the cast, and other kinds do
                // nothing.
                MbmsGroupCallSessionQualcomm$2.handleStrings(this.session, this.code, (String)this.first, (String)this.second, (String)this.third);
                break;
            }
            case 1: {
                MbmsGroupCallSessionQualcomm$2.handleIntArrays(this.session, this.code, (int[])this.first, (int[])this.second, (int[])this.third);
                break;
            }
        }
    }
}
