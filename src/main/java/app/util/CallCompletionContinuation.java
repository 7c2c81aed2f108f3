/*
 * Wraps a call-completion notification in a Kotlin suspend lambda so it can be launched in a
 * coroutine scope. invoke builds a fresh copy bound to the new continuation through create, then
 * runs invokeSuspend, which hands the call to the callback in one step without suspending.
 */
package app.util;

import kotlin.Unit;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.call.CompletionCallback;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

public final class CallCompletionContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final CompletionCallback callback;
    public final STWVCall call;

    public CallCompletionContinuation(CompletionCallback completionCallback, STWVCall call,
                               kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.callback = completionCallback;
        this.call = call;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        // A fresh instance per launch keeps each run's continuation separate, while the callback
        // and the call are shared.
        return new CallCompletionContinuation(this.callback, this.call, continuation);
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        return ((CallCompletionContinuation) create((kotlinx.coroutines.CoroutineScope) receiver,
                (kotlin.coroutines.Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows the failure if the coroutine was resumed with one, so the callback only runs on
        // a successful start.
        ResultKt.throwOnFailure(result);
        this.callback.onCompletion(this.call);
        return Unit.INSTANCE;
    }
}
