/*
 * Keeps the suspended state of STWMessagesApi.searchExternalConversations; when resumed it stores
 * the outcome in result and calls the method again with itself.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SearchExternalConversationsContinuation extends ContinuationImpl {
    public final STWMessagesApi api;
    public Object result;
    public int label;

    public SearchExternalConversationsContinuation(STWMessagesApi messagesApi, Continuation continuation) {
        super(continuation);
        this.api = messagesApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit on label marks a resumption; the call below passes null, null, zero, zero
        // and false before this continuation.
        this.label |= Integer.MIN_VALUE;
        return this.api.searchExternalConversations(null, null, 0, 0, false, this);
    }
}
