/*
 * Keeps the suspended state of STWContactApi.getOperationalStatusByServerId; resuming stores the
 * outcome in result and re-enters that method with this object as its continuation.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OperationalStatusByIdContinuation extends ContinuationImpl {
    public final STWContactApi api;
    public Object result;
    public int label;

    public OperationalStatusByIdContinuation(STWContactApi contactApi, Continuation continuation) {
        super(continuation);
        this.api = contactApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label so the call below is seen as a resumption; 0 is passed as the
        // server id.
        this.label |= Integer.MIN_VALUE;
        return this.api.getOperationalStatusByServerId(0L, this);
    }
}
