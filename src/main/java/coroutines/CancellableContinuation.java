/*
 * Wraps a continuation so that a result can arrive either before or after the caller decides to
 * suspend, and is accepted only once. The result field moves from UNDECIDED to either the value
 * (if resumed first) or COROUTINE_SUSPENDED (if getOrThrow runs first). It then moves from
 * COROUTINE_SUSPENDED to RESUMED when the value is forwarded to the delegate. Every change goes
 * through compare-and-set on RESULT_UPDATER, so a racing resumeWith and getOrThrow agree on one
 * order.
 */
package coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

import kotlin.Result.Failure;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class CancellableContinuation implements Continuation, CoroutineStackFrame {

    /**
     * Field updater bound by name to the volatile Object field result.
     */
    public static final AtomicReferenceFieldUpdater RESULT_UPDATER = AtomicReferenceFieldUpdater.newUpdater(CancellableContinuation.class, Object.class, "result");
    public final Continuation delegate;

    private volatile Object result;

    public CancellableContinuation(Continuation continuation) {
        this.delegate = continuation;
        this.result = CoroutineSingletons.UNDECIDED;
    }

    public final Object getOrThrow() {
        Object obj = this.result;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.UNDECIDED;
        if (obj == coroutineSingletons) {
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = RESULT_UPDATER;
            CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
            do {
                // Winning this swap means no result yet: the caller receives COROUTINE_SUSPENDED,
                // and the value will go to the delegate later. If resumeWith won instead, the loop
                // ends and the stored value is read below.
                if (atomicReferenceFieldUpdater.compareAndSet(this, coroutineSingletons, coroutineSingletons2)) {
                    return coroutineSingletons2;
                }
            } while (atomicReferenceFieldUpdater.get(this) == coroutineSingletons);
            obj = this.result;
        }
        // RESUMED means the value already went to the delegate, so the caller still reports
        // suspension.
        if (obj == CoroutineSingletons.RESUMED) {
            return CoroutineSingletons.COROUTINE_SUSPENDED;
        }
        if (!(obj instanceof Failure)) {
            return obj;
        }
        // A failed result rethrows its exception unwrapped.
        throw CancellableContinuation.<RuntimeException>sneakyThrow(((Failure) obj).exception);
    }

    @Override
    public final CoroutineStackFrame getCallerFrame() {
        Continuation continuation = this.delegate;
        if (continuation instanceof CoroutineStackFrame) {
            return (CoroutineStackFrame) continuation;
        }
        return null;
    }

    @Override
    public final StackTraceElement getStackTraceElement() {
        return null;
    }

    @Override
    public final CoroutineContext getContext() {
        return this.delegate.getContext();
    }

    @Override
    public final void resumeWith(Object obj) {
        while (true) {
            Object obj2 = this.result;
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.UNDECIDED;
            if (obj2 == coroutineSingletons) {
                AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = RESULT_UPDATER;
                do {
                    // Resumed before getOrThrow ran: the value is parked in result and returned by
                    // getOrThrow directly, without calling the delegate.
                    if (atomicReferenceFieldUpdater.compareAndSet(this, coroutineSingletons, obj)) {
                        return;
                    }
                } while (atomicReferenceFieldUpdater.get(this) == coroutineSingletons);
            } else {
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                if (obj2 != coroutineSingletons2) {
                    // Any stored value, or RESUMED, means this is a second resumption.
                    throw new IllegalStateException("Already resumed");
                }
                AtomicReferenceFieldUpdater atomicReferenceFieldUpdater2 = RESULT_UPDATER;
                CoroutineSingletons coroutineSingletons3 = CoroutineSingletons.RESUMED;
                do {
                    // Only the call that flips COROUTINE_SUSPENDED to RESUMED forwards the value,
                    // so the delegate is resumed once.
                    if (atomicReferenceFieldUpdater2.compareAndSet(this, coroutineSingletons2, coroutineSingletons3)) {
                        this.delegate.resumeWith(obj);
                        return;
                    }
                } while (atomicReferenceFieldUpdater2.get(this) == coroutineSingletons2);
            }
        }
    }

    @Override
    public final String toString() {
        return "SafeContinuation for " + this.delegate;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
