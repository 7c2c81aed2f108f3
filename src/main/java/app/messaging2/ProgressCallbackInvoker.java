/*
 * Calls an optional three-argument callback inside a coroutine, passing an int index and two long
 * offsets narrowed to int. create binds the same callback, index and offsets to a new completion.
 * invoke runs that copy with Unit and returns what invokeSuspend gives back.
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

public final class ProgressCallbackInvoker extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function3 callback;
    public final long endOffset;
    public final int index;
    public final long startOffset;

    public ProgressCallbackInvoker(Function3 channelToggleListener, int index, long startOffset, long endOffset, Continuation continuation) {
        super(2, continuation);
        this.callback = channelToggleListener;
        this.index = index;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        long start = this.startOffset;
        long end = this.endOffset;
        Function3 channelToggleListener = this.callback;
        int index = this.index;
        return new ProgressCallbackInvoker(channelToggleListener, index, start, end, continuation);
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        // invoke returns the invokeSuspend result, which is null when no callback is set.
        return ((ProgressCallbackInvoker) create((CoroutineScope) receiver, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed outcome is rethrown before the callback check.
        ResultKt.throwOnFailure(result);
        Function3 channelToggleListener = this.callback;
        Unit unitValue = null;
        // With a null callback nothing is called, and the method returns null instead of Unit.
        if (channelToggleListener != null) {
            Integer indexValue = new Integer(this.index);
            // Each cast keeps the low 32 bits, so 5,000,000,000 becomes 705,032,704.
            int offset = (int) this.startOffset;
            Integer startValue = new Integer(offset);
            offset = (int) this.endOffset;
            channelToggleListener.invoke(indexValue, startValue, new Integer(offset));
            unitValue = Unit.INSTANCE;
        }
        // Callers can tell a missing callback from a completed call by checking this value against
        // Unit.
        return unitValue;
    }
}
