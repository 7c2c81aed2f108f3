/*
 * Suspend block that maps a single MessageApiHolder to its model with ActivityHelper.toModel.
 * create or invoke places the holder in input on a new copy, and invokeSuspend converts it in one
 * step.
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

public final class ConversationLoadLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The holder this copy converts; it is set right after construction.
     */
    public Object input;

    public ConversationLoadLambda(Continuation continuation) {
        super(2, continuation);
    }

    @Override
    public final Continuation create(Object input, Continuation continuation) {
        ConversationLoadLambda tmp = new ConversationLoadLambda(continuation);
        tmp.input = input;
        return tmp;
    }

    @Override
    public final Object invoke(Object input, Object other) {
        MessageApiHolder holder = (MessageApiHolder) input;
        Continuation continuation = (Continuation) other;
        // Each call runs its own new copy, so the input of one call cannot leak into another.
        ConversationLoadLambda tmp = new ConversationLoadLambda(continuation);
        tmp.input = holder;
        return tmp.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failed result first; a non-MessageApiHolder input makes the cast below throw.
        ResultKt.throwOnFailure(result);
        return ActivityHelper.INSTANCE.toModel((MessageApiHolder) this.input);
    }
}
