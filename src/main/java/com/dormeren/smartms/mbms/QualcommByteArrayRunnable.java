/*
 * Defers a call that carries an int and a byte array to one of two static handlers on a
 * MbmsGroupCallSessionQualcomm$2 session. Kind is not passed in; it is set by which constructor is
 * used.
 */
package com.dormeren.smartms.mbms;

public final class QualcommByteArrayRunnable implements Runnable {
    public final MbmsGroupCallSessionQualcomm$2 session;
    public final int value;
    public final byte[] data;
    // selects which session handler run() dispatches to
    public final int kind;

    /**
     * The argument order byte[] then int selects kind 0, which run() sends to handleBytePayload.
     */
    public QualcommByteArrayRunnable(final MbmsGroupCallSessionQualcomm$2 session, final byte[] data, final int value) {
        this.kind = 0;
        this.session = session;
        this.data = data;
        this.value = value;
    }

    /**
     * The argument order int then byte[] selects kind 1, which run() sends to handleByteMessage,
     * so swapping the arguments at a call site changes the handler.
     */
    public QualcommByteArrayRunnable(final MbmsGroupCallSessionQualcomm$2 session, final int value, final byte[] data) {
        this.kind = 1;
        this.session = session;
        this.value = value;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final MbmsGroupCallSessionQualcomm$2 session = this.session;
                final byte[] data = this.data;
                final int value = this.value;
                MbmsGroupCallSessionQualcomm$2.handleBytePayload(session, value, data);
                break;
            }
            case 1: {
                final MbmsGroupCallSessionQualcomm$2 session = this.session;
                final int value = this.value;
                final byte[] data = this.data;
                MbmsGroupCallSessionQualcomm$2.handleByteMessage(session, value, data);
                break;
            }
        }
    }
}
