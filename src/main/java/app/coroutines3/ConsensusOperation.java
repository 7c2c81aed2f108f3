/*
 * Operation that settles on one decision shared by every thread that performs it. The first caller
 * to swap the UNDECIDED marker for its prepare result fixes the decision. Callers that come later,
 * or that lose the swap, reuse the stored value. Every perform call passes the decision to
 * onDecided and returns it.
 */
package app.coroutines3;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class ConsensusOperation extends Operation {
    public static final AtomicReferenceFieldUpdater UPDATER = AtomicReferenceFieldUpdater.newUpdater(ConsensusOperation.class, Object.class, "_consensus$volatile");
    private volatile Object _consensus$volatile = AbiMatcher.UNDECIDED;

    public abstract void onDecided(Object obj, Object obj2);

    @Override
    public final Object perform(Object affected) {
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = UPDATER;
        Object o = atomicReferenceFieldUpdater.get(this);
        Marker undecided = AbiMatcher.UNDECIDED;
        if (o == undecided) {
            // prepare may run on several threads at once. Only the result whose compare-and-set
            // wins is kept; the others are discarded.
            Marker prepare = this.prepare(affected);
            o = atomicReferenceFieldUpdater.get(this);
            if (o == undecided) {
                do {
                    if (atomicReferenceFieldUpdater.compareAndSet(this, undecided, prepare)) {
                        o = prepare;
                        this.onDecided(affected, o);
                        return o;
                    }
                } while (atomicReferenceFieldUpdater.get(this) == undecided);
                o = atomicReferenceFieldUpdater.get(this);
            }
        }
        this.onDecided(affected, o);
        return o;
    }

    public abstract Marker prepare(Object obj);
}
