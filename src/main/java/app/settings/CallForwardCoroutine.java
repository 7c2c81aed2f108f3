/*
 * A coroutine body that, when run, calls initView on the fragment it was built with and completes
 * with Unit without ever suspending. invoke builds a fresh copy through create, so each launch
 * gets its own state, and then runs invokeSuspend on it directly.
 */
package app.settings;

import kotlin.ResultKt;

import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;

public final class CallForwardCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CallForwardFragment fragment;


    public CallForwardCoroutine(CallForwardFragment fragment, Continuation $completion) {
        super(2, $completion);
        this.fragment = fragment;
    }

    @Override
    public final Continuation create(Object value, Continuation $completion) {
        return new CallForwardCoroutine(fragment, $completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        CallForwardCoroutine instance = (CallForwardCoroutine) create((CoroutineScope) p1, (Continuation) p2);
        return instance.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the value handed in carries a failure, so initView runs only on a successful
        // resume.
        ResultKt.throwOnFailure(result);
        fragment.initView();
        return Unit.INSTANCE;
    }
}
