/*
 * Lock-free queue that stores its elements in a chain of CallParticipantsHolder segments. The
 * chain starts with a segment of capacity 8, reached through the atomically updated _cur field.
 * Each operation works on the current segment. When the segment signals that it cannot proceed,
 * the operation moves _cur to the segment's next() with compare-and-set, then retries. The signals
 * are FROZEN from removeFirstOrNull, 1 from addLast, and false from close.
 */
package app.coroutines3;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class LockFreeQueue {
    public static final AtomicReferenceFieldUpdater UPDATER = AtomicReferenceFieldUpdater.newUpdater(LockFreeQueue.class, Object.class, "_cur$volatile");
    private volatile Object _cur$volatile = new CallParticipantsHolder(8, false);

    public final Object removeFirst() {
        while (true) {
            CallParticipantsHolder callParticipantsHolder = (CallParticipantsHolder) UPDATER.get(this);
            Object first = callParticipantsHolder.removeFirstOrNull();
            // Any result other than FROZEN is returned to the caller as is.
            if (first != CallParticipantsHolder.FROZEN) {
                return first;
            }
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = UPDATER;
            // The successor is computed once, before the swap attempts, so every retry installs
            // the same segment.
            CallParticipantsHolder nextHolder = ((CallParticipantsHolder) callParticipantsHolder).next();
            do {
                if (atomicReferenceFieldUpdater.compareAndSet(this, callParticipantsHolder, nextHolder)) {
                    break;
                }
            } while (atomicReferenceFieldUpdater.get(this) == callParticipantsHolder);
        }
    }

    public final void close() {
        while (true) {
            CallParticipantsHolder callParticipantsHolder = (CallParticipantsHolder) UPDATER.get(this);
            // True ends the call. False means this segment has been superseded, so the queue
            // advances and tries to close the next one.
            if (!callParticipantsHolder.close()) {
                AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = UPDATER;
                CallParticipantsHolder nextHolder = ((CallParticipantsHolder) callParticipantsHolder).next();
                do {
                    if (atomicReferenceFieldUpdater.compareAndSet(this, callParticipantsHolder, nextHolder)) {
                        break;
                    }
                } while (atomicReferenceFieldUpdater.get(this) == callParticipantsHolder);
            } else {
                return;
            }
        }
    }

    public final boolean addLast(Object obj) {
        while (true) {
            CallParticipantsHolder callParticipantsHolder = (CallParticipantsHolder) UPDATER.get(this);
            int result = callParticipantsHolder.addLast(obj);
            // 0 means stored and 2 means refused, which returns false. 1 means advance to the next
            // segment and retry. Any other value retries on the same segment.
            if (result == 0) {
                return true;
            }
            if (result == 1) {
                AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = UPDATER;
                CallParticipantsHolder nextHolder = ((CallParticipantsHolder) callParticipantsHolder).next();
                do {
                    if (atomicReferenceFieldUpdater.compareAndSet(this, callParticipantsHolder, nextHolder)) {
                        break;
                    }
                } while (atomicReferenceFieldUpdater.get(this) == callParticipantsHolder);
            } else if (result == 2) {
                return false;
            }
        }
    }

    public final int size() {
        CallParticipantsHolder callParticipantsHolder = (CallParticipantsHolder) UPDATER.get(this);
        // Head sits in bits 0 to 29 and tail in bits 30 to 59. The difference is masked to 30 bits
        // so it stays non-negative after tail wraps: head 1073741820 and tail 3 give 7.
        long state = CallParticipantsHolder.STATE.get(callParticipantsHolder);
        // tail index minus head index, both packed into the state
        return (((int) ((state & 1152921503533105152L) >> 30)) - ((int) (state & 1073741823L))) & 1073741823;
    }

}
