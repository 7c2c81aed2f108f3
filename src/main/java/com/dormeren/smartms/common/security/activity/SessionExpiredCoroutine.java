/*
 * Suspend lambda that passes an OpenIdActivity and an Intent to the activity's session-expired
 * handler and returns Unit. Unlike the launcher lambdas here, it keeps no scope: create ignores
 * its first argument and only copies the activity and intent into a new instance. invoke builds
 * that instance and runs it directly.
 */
package com.dormeren.smartms.common.security.activity;

import android.content.Intent;

import kotlin.ResultKt;
import kotlin.Unit;

public final class SessionExpiredCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final OpenIdActivity activity;
    public final Intent intent;

    public SessionExpiredCoroutine(OpenIdActivity activity, Intent intent, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows only when resumed with a failure; invoke always passes Unit.
        ResultKt.throwOnFailure(obj);
        // The handler runs inline in this coroutine, not in a separate child.
        OpenIdActivity._access$handleOpenIdSessionExpired(this.activity , this.intent);

        return Unit.INSTANCE;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // The scope argument is dropped, because invokeSuspend never needs it.
        return new SessionExpiredCoroutine(activity, intent, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        kotlin.Unit unit = Unit.INSTANCE;
        SessionExpiredCoroutine coroutine = (SessionExpiredCoroutine) create((kotlinx.coroutines.CoroutineScope) obj,
                (kotlin.coroutines.Continuation) obj2);
        // invoke returns Unit whatever invokeSuspend returns.
        coroutine.invokeSuspend(unit);

        return unit;
    }
}
