/*
 * Defers a call that carries a byte array and two ints to one of three static handlers on a
 * MbmsGroupCallSessionQualcomm$2 session. The constructor stores the array reference without
 * copying it, so changes made to the array before run() executes are what the handler sees.
 */
package com.dormeren.smartms.mbms;

public final class QualcommRangeRunnable implements Runnable {
    public final MbmsGroupCallSessionQualcomm$2 session;
    public final byte[] data;
    public final int first;
    public final int second;
    // selects which session handler run() dispatches to
    public final int kind;

    /**
     * Kind 0 selects handleByteRange and kind 1 selects handleByteSlice; the constructor puts no
     * range check on kind.
     */
    public QualcommRangeRunnable(final MbmsGroupCallSessionQualcomm$2 session, final byte[] data, final int first, final int second, final int kind) {
        this.kind = kind;
        this.session = session;
        this.data = data;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final MbmsGroupCallSessionQualcomm$2 session = this.session;
                final byte[] data = this.data;
                final int first = this.first;
                final int second = this.second;
                MbmsGroupCallSessionQualcomm$2.handleByteRange(session, data, first, second);
                break;
            }
            case 1: {
                final MbmsGroupCallSessionQualcomm$2 session = this.session;
                final byte[] data = this.data;
                final int first = this.first;
                final int second = this.second;
                MbmsGroupCallSessionQualcomm$2.handleByteSlice(session, data, first, second);
                break;
            }
            // Any kind other than 0 or 1, for example 2 or -1, reaches handleByteSegment with the
            // same three values.
            default: {
                final MbmsGroupCallSessionQualcomm$2 session = this.session;
                final byte[] data = this.data;
                final int first = this.first;
                final int second = this.second;
                MbmsGroupCallSessionQualcomm$2.handleByteSegment(session, data, first, second);
                break;
            }
        }
    }
}
