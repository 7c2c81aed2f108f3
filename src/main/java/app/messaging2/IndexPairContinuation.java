/*
 * Runs a Function2 callback once with two fixed ints, as a coroutine body. create copies the
 * callback and both ints into a new instance for each launch. invoke creates and runs it
 * immediately. invokeSuspend boxes the ints, calls the callback, and finishes with Unit without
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

public final class IndexPairContinuation extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Function2 callback;

    public final int first;

    public final int second;

    public IndexPairContinuation(final Function2 callback, final int first, final int second, final Continuation completion) {
        super(2, completion);
        this.callback = callback;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Continuation create(final Object value, final Continuation completion) {
        // The value argument is ignored; each new instance reuses the same callback and ints.
        return new IndexPairContinuation(callback, first, second, completion);
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        return ((IndexPairContinuation) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object value) {
        final CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume result is rethrown, so the callback is skipped on failure.
        ResultKt.throwOnFailure(value);
        final Function2 callback2 = callback;
        // A null callback is allowed and makes the body a no-op that still returns Unit.
        if (callback2 != null) {
            // Arguments are passed in order as (first, second); for example, 2 and 5 arrive as
            // Integer 2 then Integer 5.
            callback2.invoke(Integer.valueOf(first), Integer.valueOf(second));
        }
        return Unit.INSTANCE;
    }
}
