package app.messaging2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;
import app.functions.ChannelToggleListener;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;

/**
 * Reports a conversation id and a start and end range to a ChannelToggleListener, as a coroutine
 * body. create copies all four values into a new instance for each launch. invoke builds and runs
 * it at once. invokeSuspend makes the single listener call and returns Unit without suspending.
 */
public final class ReportRangeContinuation extends SuspendLambda implements Function2<Object, Object, Object> {

    public final ChannelToggleListener listener;

    /**
     * Boxed, so it may be null, and it is passed to the listener unchanged.
     */
    public final Integer conversationId;

    public final long startIndex;

    public final long endIndex;

    public ReportRangeContinuation(final ChannelToggleListener listener, final Integer conversationId, final long startIndex, final long endIndex, final Continuation completion) {
        super(2, completion);
        this.listener = listener;
        this.conversationId = conversationId;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    @Override
    public final Continuation create(final Object value, final Continuation completion) {
        // The value argument is unused; each copy reports the same range.
        return new ReportRangeContinuation(listener, conversationId, startIndex, endIndex, completion);
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        return ((ReportRangeContinuation) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object value) {
        final CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume result is rethrown before the listener is called.
        ResultKt.throwOnFailure(value);
        // The listener is not null-checked. The long indexes are narrowed to int, so a value
        // beyond the int range keeps only its low 32 bits.
        listener.invoke(conversationId, Integer.valueOf((int) startIndex), Integer.valueOf((int) endIndex));
        return Unit.INSTANCE;
    }
}
