package app.messaging2;

import app.coroutines.Continuation;
import app.coroutines.internal.SuspendLambda;
import app.coroutines.intrinsics.CoroutineSingletons;
import app.coroutines.scope.CoroutineScope;
import app.functions.Function2;
import app.lazy.UnitValue;
import com.google.crypto.tink.shaded.protobuf.o0_2;

/**
 * Suspend block that passes a pair of ints to an optional callback, then completes with unit.
 */
public final class PairCallbackContinuation extends SuspendLambda implements Function2 {

    public final Function2 callback;

    public final int first;

    public final int second;

    public PairCallbackContinuation(final Function2 callback, final int first, final int second, final Continuation completion) {
        super(2, completion);
        this.callback = callback;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Continuation create(final Object value, final Continuation completion) {
        // New instances copy the callback and both ints; the scope argument is ignored.
        return new PairCallbackContinuation(callback, first, second, completion);
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        return ((PairCallbackContinuation) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object value) {
        final CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        o0_2.A(value);
        final Function2 callback2 = callback;
        // With a null callback nothing is reported, but the block still returns unit.
        if (callback2 != null) {
            callback2.invoke(Integer.valueOf(first), Integer.valueOf(second));
        }
        return UnitValue.INSTANCE;
    }
}
