/*
 * Keeps the suspended state of STWMessagesApi.getMessagesByThreadId; when resumed it stores the
 * outcome in result and calls that method again with itself.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MessagesByThreadContinuation extends ContinuationImpl {
    public final STWMessagesApi api;
    public Object result;
    public int label;

    public MessagesByThreadContinuation(STWMessagesApi messagesApi, Continuation continuation) {
        super(continuation);
        this.api = messagesApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit on label tells the method this is a resumption.
        this.label |= Integer.MIN_VALUE;
        return this.api.getMessagesByThreadId(null, 0, 0, 0, false, this);
    }
}
