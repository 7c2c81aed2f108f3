/*
 * Defers a call that carries two ints to one of four static handlers on a
 * MbmsGroupCallSessionQualcomm$2 session. The caller picks the handler through kind, and run()
 * copies the fields into locals and passes them unchanged in the order first, second.
 */
package com.dormeren.smartms.mbms;

public final class QualcommIntPairRunnable implements Runnable {
    public final MbmsGroupCallSessionQualcomm$2 session;
    public final int first;
    public final int second;
    // selects which session handler run() dispatches to
    public final int kind;

    /**
     * Kinds 0, 1 and 2 select handleIntPair, handleIntPairUpdate and handleIntPairChange; any
     * other value is accepted without a check.
     */
    public QualcommIntPairRunnable(final MbmsGroupCallSessionQualcomm$2 session, final int first, final int second, final int kind) {
        this.kind = kind;
        this.session = session;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final MbmsGroupCallSessionQualcomm$2 session = this.session;
                final int first = this.first;
                final int second = this.second;
                MbmsGroupCallSessionQualcomm$2.handleIntPair(session, first, second);
                break;
            }
            case 1: {
                final MbmsGroupCallSessionQualcomm$2 session = this.session;
                final int first = this.first;
                final int second = this.second;
                MbmsGroupCallSessionQualcomm$2.handleIntPairUpdate(session, first, second);
                break;
            }
            case 2: {
                final MbmsGroupCallSessionQualcomm$2 session = this.session;
                final int first = this.first;
                final int second = this.second;
                MbmsGroupCallSessionQualcomm$2.handleIntPairChange(session, first, second);
                break;
            }
            // Every kind outside 0 to 2 lands here, so kind 3, and equally kind -1 or 7, reaches
            // handleIntPairReport.
            default: {
                final MbmsGroupCallSessionQualcomm$2 session = this.session;
                final int first = this.first;
                final int second = this.second;
                MbmsGroupCallSessionQualcomm$2.handleIntPairReport(session, first, second);
                break;
            }
        }
    }
}
