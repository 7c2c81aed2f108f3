/*
 * Passes a boxed id and two offsets, narrowed to int, to a three-argument callback inside a
 * coroutine. create binds the same callback, id and offsets to a new completion. invoke runs that
 * copy straight away and returns Unit, whatever invokeSuspend produced.
 */
package app.messaging2;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class IdOffsetNotifier extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function3 callback;
    public final long endOffset;
    public final Integer id;
    public final long startOffset;

    public IdOffsetNotifier(Function3 channelToggleListener, Integer id, long startOffset, long endOffset, Continuation continuation) {
        super(2, continuation);
        this.callback = channelToggleListener;
        this.id = id;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        long start = this.startOffset;
        long end = this.endOffset;
        return new IdOffsetNotifier(this.callback, this.id, start, end, continuation);
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        IdOffsetNotifier notifier = (IdOffsetNotifier) create((CoroutineScope) receiver, (Continuation) completion);
        Unit unitValue = Unit.INSTANCE;
        notifier.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed outcome is rethrown before the callback is touched.
        ResultKt.throwOnFailure(result);
        Integer idValue = this.id;
        long start = this.startOffset;
        // The long-to-int casts keep only the low 32 bits, so an offset of 3,000,000,000 reaches
        // the callback as -1,294,967,296.
        Integer startValue = new Integer((int) start);
        Integer endValue = new Integer((int) this.endOffset);
        // callback is called without a null check, so it must be set. id may be null and is passed
        // unchanged.
        this.callback.invoke(idValue, startValue, endValue);
        return Unit.INSTANCE;
    }
}
