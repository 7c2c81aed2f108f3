/*
 * Runs a Function2 callback once with an index and a count derived from a list, as a coroutine
 * body. create copies the callback, index and list into a new instance per launch. invoke builds
 * and runs it immediately. invokeSuspend reads the list size when it runs, not when the instance
 * is built.
 */
package app.messaging2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;
import java.util.List;

public final class RemainingCountContinuation extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Function2 callback;

    public final int index;

    public final List list;

    public RemainingCountContinuation(final Function2 callback, final int index, final List list, final Continuation completion) {
        super(2, completion);
        this.callback = callback;
        this.index = index;
        this.list = list;
    }

    @Override
    public final Continuation create(final Object value, final Continuation completion) {
        // The value argument is ignored; the new instance shares the same list reference.
        return new RemainingCountContinuation(callback, index, list, completion);
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        return ((RemainingCountContinuation) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object value) {
        final CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume result is rethrown before the list is read.
        ResultKt.throwOnFailure(value);
        final Function2 callback2 = callback;
        // The callback may be null, and then nothing is read or called. Otherwise the count is
        // size minus index: with 10 items and index 3, the callback gets (3, 7). An index above
        // the size gives a negative count, and a null list throws here.
        if (callback2 != null) {
            // reports the index and how many items remain after it
            callback2.invoke(Integer.valueOf(index), Integer.valueOf(list.size() - index));
        }
        return Unit.INSTANCE;
    }
}
