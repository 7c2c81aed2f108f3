/*
 * Keeps the suspended state of STWContactApi.getOperationalStatusList; when resumed it saves the
 * outcome in result and calls the method again with itself.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OperationalStatusListContinuation extends ContinuationImpl {
    public final STWContactApi api;
    public Object result;
    public int label;

    public OperationalStatusListContinuation(STWContactApi contactApi, Continuation continuation) {
        super(continuation);
        this.api = contactApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label tells the method this is a resumption.
        this.label |= Integer.MIN_VALUE;
        return this.api.getOperationalStatusList(this);
    }
}
