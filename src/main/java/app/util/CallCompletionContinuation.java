package app.util;

import app.lazy.UnitValue;

import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.lib.core.api.call.CompletionCallback;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

/**
 * Suspend block that reports a finished call to the completion callback.
 */
public final class CallCompletionContinuation extends suspension.SuspendBlock implements functions.BinaryFunction {
    public final CompletionCallback callback;
    public final STWVCall call;

    public CallCompletionContinuation(CompletionCallback completionCallback, STWVCall call,
                               continuations.Resumable continuation) {
        // Arity 2 matches the receiver and completion taken by invoke.
        super(2, continuation);
        this.callback = completionCallback;
        this.call = call;
    }

    @Override
    public final continuations.Resumable create(Object value, continuations.Resumable continuation) {
        // A fresh instance is made for each run; the value argument is ignored and only the
        // callback and call are carried over.
        return new CallCompletionContinuation(this.callback, this.call, continuation);
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        return ((CallCompletionContinuation) create((scope.TaskScope) receiver,
                (continuations.Resumable) completion)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        intrinsics.SuspendState coroutineSingletons = intrinsics.SuspendState.COROUTINE_SUSPENDED;
        // Called on the resumed result before notifying, so a failed result surfaces here instead
        // of reaching the callback.
        o0_2.A(result);
        this.callback.onCompletion(this.call);
        // The block never suspends; the suspended marker above is unused.
        return UnitValue.INSTANCE;
    }
}
