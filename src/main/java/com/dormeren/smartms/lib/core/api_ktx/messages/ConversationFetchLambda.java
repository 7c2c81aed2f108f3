/*
 * Suspend block that turns one MessageApiHolder into its model through ActivityHelper.toModel. The
 * holder travels in the input field, set by create or invoke, to invokeSuspend, which does the
 * conversion without suspending.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages;

import app.data.entity.MessageApiHolder;

import app.util6.ActivityHelper;

import kotlin.Unit;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ConversationFetchLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The holder to convert; each new copy gets it set before it runs.
     */
    public Object input;

    public ConversationFetchLambda(Continuation continuation) {
        super(2, continuation);
    }

    @Override
    public final Continuation create(Object first, Continuation continuation) {
        ConversationFetchLambda tmp = new ConversationFetchLambda(continuation);
        tmp.input = first;
        return tmp;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        MessageApiHolder holder = (MessageApiHolder) first;
        Continuation continuation = (Continuation) second;
        // Builds a fresh copy on each call, so two calls never share one input.
        ConversationFetchLambda tmp = new ConversationFetchLambda(continuation);
        tmp.input = holder;
        return tmp.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object output) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result is rethrown before conversion; the cast throws if input is not a
        // MessageApiHolder.
        ResultKt.throwOnFailure(output);
        return ActivityHelper.INSTANCE.toModel((MessageApiHolder) this.input);
    }
}
