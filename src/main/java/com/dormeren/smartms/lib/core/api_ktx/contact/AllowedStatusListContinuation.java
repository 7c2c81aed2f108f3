/*
 * Keeps the suspended state of STWContactApi.getAllowedOperationalStatusList; when resumed it
 * stores the outcome in result and calls that method again with itself as the continuation.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AllowedStatusListContinuation extends ContinuationImpl {
    public final STWContactApi api;
    public Object result;
    public int label;

    public AllowedStatusListContinuation(STWContactApi contactApi, Continuation continuation) {
        super(continuation);
        this.api = contactApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit on label marks this call as a resumption, not a fresh start.
        this.label |= Integer.MIN_VALUE;
        return this.api.getAllowedOperationalStatusList(this);
    }
}
