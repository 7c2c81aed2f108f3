/*
 * Delivers an error to a CompletionCallback from inside a coroutine. The suspend lambda captures
 * the callback and an api_ktx Error, create copies them onto a new continuation, and invokeSuspend
 * converts the error and passes it to onError in one step without suspending.
 */
package app.util;

import kotlin.Unit;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.call.CallError;
import com.dormeren.smartms.lib.core.api.call.CompletionCallback;

public final class CallErrorContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final CompletionCallback callback;
    public final com.dormeren.smartms.lib.core.api_ktx.Error error;

    public CallErrorContinuation(CompletionCallback completionCallback,
                          com.dormeren.smartms.lib.core.api_ktx.Error error,
                          kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.callback = completionCallback;
        this.error = error;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        // Each launch gets its own instance tied to its continuation; the callback and the error
        // are shared.
        return new CallErrorContinuation(this.callback, this.error, continuation);
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        return ((CallErrorContinuation) create((kotlinx.coroutines.CoroutineScope) receiver,
                (kotlin.coroutines.Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // Only the error's code and message are carried into the CallError; a failed resume result
        // is rethrown on the line above before this conversion runs.
        CallError callError = new CallError(this.error.getCode(), this.error.getMessage());
        this.callback.onError(callError);
        return Unit.INSTANCE;
    }
}
