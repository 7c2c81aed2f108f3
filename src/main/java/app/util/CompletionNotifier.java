/*
 * Coroutine body that reports a finished call by passing the captured call to the captured
 * completion callback's onCompletion, and does nothing when no callback was given. create copies
 * both captured values into a fresh instance bound to the new continuation and invoke runs that
 * copy. invokeSuspend rethrows a failed resume result before notifying and never suspends.
 */
package app.util;

import com.dormeren.smartms.lib.core.api.call.CompletionCallback;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;

public final class CompletionNotifier extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CompletionCallback $callback;
    public final STWVCall $call;

    public CompletionNotifier(CompletionCallback completionCallback, STWVCall call, Continuation continuation) {
        super(2, continuation);
        this.$callback = completionCallback;
        this.$call = call;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CompletionNotifier(this.$callback, this.$call, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((CompletionNotifier) create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        CompletionCallback completionCallback = this.$callback;
        // A null callback is allowed and just skips the notification; the call is passed on
        // without any check.
        if (completionCallback != null) {
            completionCallback.onCompletion(this.$call);
        }
        return Unit.INSTANCE;
    }
}
