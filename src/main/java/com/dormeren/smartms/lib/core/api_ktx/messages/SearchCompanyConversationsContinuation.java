/*
 * Keeps the suspended state of STWMessagesApi.searchCompanyConversations; when resumed it saves
 * the outcome in result and re-enters that method with this object.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SearchCompanyConversationsContinuation extends ContinuationImpl {
    public final STWMessagesApi api;
    public Object result;
    public int label;

    public SearchCompanyConversationsContinuation(STWMessagesApi messagesApi, Continuation continuation) {
        super(continuation);
        this.api = messagesApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label to mark a resumption; the two leading arguments are null and
        // the rest are false or zero.
        this.label |= Integer.MIN_VALUE;
        return this.api.searchCompanyConversations(null, null, false, 0, 0, false, this);
    }
}
