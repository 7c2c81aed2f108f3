package app.util;

import app.lazy.UnitValue;

import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.lib.core.api.call.CallError;
import com.dormeren.smartms.lib.core.api.call.CompletionCallback;

/**
 * Suspend block that turns an api error into a CallError and passes it to the completion callback.
 */
public final class CallErrorContinuation extends suspension.SuspendBlock implements functions.BinaryFunction {
    public final CompletionCallback callback;
    public final com.dormeren.smartms.lib.core.api_ktx.Error error;

    public CallErrorContinuation(CompletionCallback completionCallback,
                          com.dormeren.smartms.lib.core.api_ktx.Error error,
                          continuations.Resumable continuation) {
        // Arity 2 matches the receiver and completion taken by invoke.
        super(2, continuation);
        this.callback = completionCallback;
        this.error = error;
    }

    @Override
    public final continuations.Resumable create(Object value, continuations.Resumable continuation) {
        // A fresh instance is made for each run; the value argument is ignored.
        return new CallErrorContinuation(this.callback, this.error, continuation);
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        return ((CallErrorContinuation) create((scope.TaskScope) receiver,
                (continuations.Resumable) completion)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        intrinsics.SuspendState coroutineSingletons = intrinsics.SuspendState.COROUTINE_SUSPENDED;
        // Called on the resumed result before the error is reported.
        o0_2.A(result);
        // The error code and message are copied as they are.
        CallError callError = new CallError(this.error.getCode(), this.error.getMessage());
        this.callback.onError(callError);
        return UnitValue.INSTANCE;
    }
}
