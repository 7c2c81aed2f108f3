/*
 * Builds a two-argument suspend block, shaped like a Kotlin coroutine lambda, that takes an
 * Intent, logs the event and hands a non-null intent to the activity's session-logout handling.
 * Each invoke goes through create, which makes a fresh instance and stores the argument in its
 * intent field. invokeSuspend then runs on that new copy, so the instance that was invoked keeps
 * no argument.
 */
package com.dormeren.smartms.common.security.activity;

import android.content.Intent;
import android.util.Pair;

import kotlin.Unit;
import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class OpenIdSessionLogoutHandler extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Set by create and read once in invokeSuspend as an Intent.
     */
    public Object intent;
    public final OpenIdActivity activity;

    public OpenIdSessionLogoutHandler(
            OpenIdActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        OpenIdSessionLogoutHandler openIdSessionLogoutHandler = new OpenIdSessionLogoutHandler(activity, continuation);
        openIdSessionLogoutHandler.intent = obj;
        return openIdSessionLogoutHandler;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument must be an Intent or null and the second a Continuation; any other
        // type makes the casts throw.
        return ((OpenIdSessionLogoutHandler) create((Intent) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the value it was resumed with carries a failure, before any logging or
        // handling.
        ResultKt.throwOnFailure(obj);
        Intent intent = (Intent) this.intent;
        STWLoggerHelper.LOGGER.i(Pair.create("OpenIdActivity", "onCreate"), "OpenID", " openIDSessionLogoutFlow");
        // A null intent is only logged; no logout handling runs.
        if (intent != null) {
            activity.handleOpenIdSessionLoggedOut(intent);
        }
        // Always returns Unit.INSTANCE, never the suspended marker, so this block completes
        // without suspending.
        return Unit.INSTANCE;
    }
}
