/*
 * Keeps the suspended state of STWMessagesApi.getCompanyConversations; when resumed it saves the
 * outcome in result and re-enters that method with itself.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CompanyConversationsContinuation extends ContinuationImpl {
    public final STWMessagesApi api;
    public Object result;
    public int label;

    public CompanyConversationsContinuation(STWMessagesApi messagesApi, Continuation continuation) {
        super(continuation);
        this.api = messagesApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label to mark a resumption; the other arguments below are null,
        // false or zero.
        this.label |= Integer.MIN_VALUE;
        return this.api.getCompanyConversations(null, false, 0, 0, false, this);
    }
}
