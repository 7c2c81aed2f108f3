/*
 * Coroutine body that turns a captured API error into a CallError with the same code and message
 * and hands it to the callback's onError. create and invoke build and run a fresh copy with the
 * same callback and error for each continuation. invokeSuspend rethrows a failed resume result
 * first and finishes without suspending.
 */
package app.util;

import com.dormeren.smartms.lib.core.api.STWCallback;
import com.dormeren.smartms.lib.core.api.call.CallError;
import com.dormeren.smartms.lib.core.api.call.CompletionCallback;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;

public final class ErrorNotifier extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CompletionCallback $callback;
    public final com.dormeren.smartms.lib.core.api_ktx.Error $it;

    public ErrorNotifier(CompletionCallback completionCallback, com.dormeren.smartms.lib.core.api_ktx.Error error, Continuation continuation) {
        super(2, continuation);
        this.$callback = completionCallback;
        this.$it = error;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ErrorNotifier(this.$callback, this.$it, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((ErrorNotifier) create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // The completion callback is used through its STWCallback supertype, which declares
        // onError; when it is null the error is dropped without any report.
        STWCallback callback = this.$callback;
        if (callback != null) {
            // Both getters are called on the captured error, so it must not be null when a
            // callback is present.
            callback.onError(new CallError(this.$it.getCode(), this.$it.getMessage()));
        }
        return Unit.INSTANCE;
    }
}
