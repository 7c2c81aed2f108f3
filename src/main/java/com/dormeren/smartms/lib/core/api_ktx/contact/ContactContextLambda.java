/*
 * Suspend block that loads the contacts for a stored Context through CollectionUtils.getContacts.
 * Each start runs a fresh copy, so one instance carries no state from one run into the next.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import android.content.Context;

import kotlin.ResultKt;

import collections.CollectionUtils;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ContactContextLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;

    public ContactContextLambda(Context context, Continuation continuation) {
        super(2, continuation);
        this.context = context;
    }

    /**
     * Makes a new copy bound to the same Context and ignores the incoming value.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ContactContextLambda(this.context, continuation);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        CoroutineScope scope = (CoroutineScope) value;
        Continuation continuation = (Continuation) completion;
        // Runs a fresh copy at once with Unit as its first result, so the contacts come back in
        // one step.
        return new ContactContextLambda(this.context, continuation).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the block was resumed with a failure, before any contacts are read.
        ResultKt.throwOnFailure(result);
        return CollectionUtils.getContacts(this.context);
    }
}
