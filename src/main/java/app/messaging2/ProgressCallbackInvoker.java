package app.messaging2;

import com.google.crypto.tink.shaded.protobuf.o0_2;
import coroutines.Continuation;
import coroutinestate.CoroutineSingletons;
import functions.ChannelToggleListener;
import functions.Function2;
import app.lazy.UnitValue;
import scope.CoroutineScope;
import suspension.SuspendLambda;

/**
 * Suspend lambda that reports progress for one item to an optional three-argument listener,
 * passing the index and the two offsets.
 */
public final class ProgressCallbackInvoker extends SuspendLambda implements Function2 {
    public final ChannelToggleListener callback;
    public final long endOffset;
    public final int index;
    public final long startOffset;

    public ProgressCallbackInvoker(ChannelToggleListener channelToggleListener, int index, long startOffset, long endOffset, Continuation continuation) {
        super(2, continuation);
        this.callback = channelToggleListener;
        this.index = index;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Copies the captured values into a fresh instance so each coroutine run keeps its own
        // state; the receiver value is ignored.
        long start = this.startOffset;
        long end = this.endOffset;
        ChannelToggleListener channelToggleListener = this.callback;
        int index = this.index;
        return new ProgressCallbackInvoker(channelToggleListener, index, start, end, continuation);
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        return ((ProgressCallbackInvoker) create((CoroutineScope) receiver, (Continuation) completion)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failure carried in the resumed result before any work runs.
        o0_2.A(result);
        ChannelToggleListener channelToggleListener = this.callback;
        UnitValue unitValue = null;
        if (channelToggleListener != null) {
            Integer indexValue = new Integer(this.index);
            // Offsets are narrowed to int by truncation; a value above Integer.MAX_VALUE wraps,
            // for example 2147483648L becomes -2147483648.
            int offset = (int) this.startOffset;
            Integer startValue = new Integer(offset);
            offset = (int) this.endOffset;
            channelToggleListener.invoke(indexValue, startValue, new Integer(offset));
            unitValue = UnitValue.INSTANCE;
        }
        // Returns null rather than Unit when no listener is set, so callers must accept a null
        // result.
        return unitValue;
    }
}
