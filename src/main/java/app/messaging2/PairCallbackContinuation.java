/*
 * Runs a Function2 callback once with two fixed ints, as a coroutine body. create copies the
 * callback and both ints into a new instance for each launch. invoke builds and runs that instance
 * straight away. invokeSuspend boxes the ints, calls the callback, and returns Unit without
 * suspending.
 */
package app.messaging2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;

public final class PairCallbackContinuation extends SuspendLambda implements Function2<Object, Object, Object> {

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
        // The value argument is unused; the copy shares the same callback and int pair.
        return new PairCallbackContinuation(callback, first, second, completion);
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        return ((PairCallbackContinuation) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object value) {
        final CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failed resume result, so a failure skips the callback entirely.
        ResultKt.throwOnFailure(value);
        final Function2 callback2 = callback;
        // A null callback is permitted; the body then does nothing but return Unit.
        if (callback2 != null) {
            // Order is (first, second); for example, 4 and 1 arrive as Integer 4 then Integer 1.
            callback2.invoke(Integer.valueOf(first), Integer.valueOf(second));
        }
        return Unit.INSTANCE;
    }
}
