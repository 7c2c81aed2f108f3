/*
 * Suspend lambda that starts the OpenID work for an OpenIdActivity by launching five child
 * coroutines in its receiver scope: login start, a created-lifecycle lambda, login confirmation,
 * end of session and session expiry. create builds a new instance for the same activity and stores
 * the scope it is given, and invoke runs that new instance at once. Because each child is launched
 * and not awaited, the lambda returns Unit straight away while the children run on their own.
 */
package com.dormeren.smartms.common.security.activity;

import kotlin.ResultKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.Unit;

public final class SecurityInitCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final OpenIdActivity activity;
    /**
     * Receiver scope, set only in create; invokeSuspend reads it to launch the children.
     */
    public Object scope;

    public SecurityInitCoroutine(OpenIdActivity activity, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows the exception when the coroutine is resumed with a failure result; invoke
        // always passes Unit, so that path does not throw.
        ResultKt.throwOnFailure(obj);
        kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) this.scope;
        OpenIdActivity activity = this.activity;
        // The five launches use the scope's own context and default start, so each child is
        // scheduled right away, and each one is cancelled when the scope is cancelled.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OpenIdStartLoginLauncher(activity, null));
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CreatedLifecycleSuspendLambda(activity, null));
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OpenIdConfirmLoginWhenCreated(activity, null));
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OpenIdEndSessionWhenResumed(activity, null));
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OpenIdSessionExpiredWhenCreated(activity, null));

        // Returns without waiting for any child; they keep running in the scope after this
        // returns.
        return Unit.INSTANCE;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        SecurityInitCoroutine coroutine = new SecurityInitCoroutine(this.activity, continuation);
        coroutine.scope = obj;
        return coroutine;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        kotlin.Unit unit = Unit.INSTANCE;
        SecurityInitCoroutine coroutine = (SecurityInitCoroutine) create((kotlinx.coroutines.CoroutineScope) obj,
                (kotlin.coroutines.Continuation) obj2);
        // The value invokeSuspend returns is dropped; invoke always returns Unit.
        coroutine.invokeSuspend(unit);

        return unit;
    }
}
