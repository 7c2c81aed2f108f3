/*
 * Suspend lambda that launches one SecurityStateFlowCollector child coroutine for a
 * BaseSecurityActivity in its receiver scope and then returns Unit without waiting for it. create
 * makes a fresh instance for the same activity and records the scope it gets, and invoke builds
 * that instance and runs it directly with Unit as its resume value.
 */
package com.dormeren.smartms.common.security.activity;

import kotlin.ResultKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.Unit;

public final class SecurityMonitorCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final BaseSecurityActivity activity;
    /**
     * Receiver scope, set only in create and read by invokeSuspend to launch the child.
     */
    public Object scope;

    public SecurityMonitorCoroutine(BaseSecurityActivity activity, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // Throws only when resumed with a failure result, which cannot happen when it is reached
        // through invoke.
        ResultKt.throwOnFailure(obj);
        kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) this.scope;
        // Runs with the scope's context and default start, so the child begins at once and is
        // cancelled along with the scope.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SecurityStateFlowCollector(this.activity));

        return Unit.INSTANCE;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        SecurityMonitorCoroutine securityMonitorCoroutine = new SecurityMonitorCoroutine(activity, continuation);
        securityMonitorCoroutine.scope = obj;
        return securityMonitorCoroutine;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        kotlin.Unit unit = Unit.INSTANCE;
        SecurityMonitorCoroutine coroutine = (SecurityMonitorCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2);
        // The result of invokeSuspend is ignored, so callers always receive Unit.
        coroutine.invokeSuspend(unit);

        return unit;
    }
}
