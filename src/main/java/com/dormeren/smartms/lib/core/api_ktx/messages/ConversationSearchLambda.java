/*
 * Suspend block that converts one MessageApiHolder into its model through ActivityHelper.toModel.
 * The holder is handed to a new copy through input by create or invoke, and invokeSuspend returns
 * the converted model without suspending.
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

public final class ConversationSearchLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The holder to convert, assigned on every new copy before it runs.
     */
    public Object input;

    public ConversationSearchLambda(Continuation continuation) {
        super(2, continuation);
    }

    @Override
    public final Continuation create(Object first, Continuation continuation) {
        ConversationSearchLambda tmp = new ConversationSearchLambda(continuation);
        tmp.input = first;
        return tmp;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        MessageApiHolder holder = (MessageApiHolder) first;
        Continuation continuation = (Continuation) second;
        // A new copy per call keeps concurrent calls from sharing the input field.
        ConversationSearchLambda tmp = new ConversationSearchLambda(continuation);
        tmp.input = holder;
        return tmp.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object output) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure result is rethrown before conversion; the cast fails if input holds another
        // type.
        ResultKt.throwOnFailure(output);
        return ActivityHelper.INSTANCE.toModel((MessageApiHolder) this.input);
    }
}
