/*
 * Continuation object that carries the state of
 * AuthorizedRemoteDataSource.getServiceOrderByProcessUUID across a suspension, with uuid as its
 * saved argument.
 */
package com.dormeren.smartms.schedulingcore.data.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServiceOrderByProcessUuidContinuation extends ContinuationImpl {
    public String uuid;
    public Object result;
    public int label;
    public final AuthorizedRemoteDataSource source;

    public ServiceOrderByProcessUuidContinuation(AuthorizedRemoteDataSource source, Continuation completion) {
        super(completion);
        this.source = source;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // The sign bit marks the call below as a resumption rather than a new request, so the
        // method continues from the step recorded in label.
        this.label |= Integer.MIN_VALUE;
        return source.getServiceOrderByProcessUUID(null, this);
    }
}
