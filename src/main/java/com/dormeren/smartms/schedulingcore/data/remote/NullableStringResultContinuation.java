/*
 * Continuation object that carries the state of BaseDataSource.getNullableStringResult across a
 * suspension.
 */
package com.dormeren.smartms.schedulingcore.data.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class NullableStringResultContinuation extends ContinuationImpl {
    public BaseDataSource savedSource;
    public Object result;
    public int label;
    public final BaseDataSource source;

    public NullableStringResultContinuation(BaseDataSource source, Continuation completion) {
        super(completion);
        this.source = source;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // Setting the sign bit while keeping the lower bits lets getNullableStringResult recognise
        // this object as a resumption rather than a fresh call.
        this.label |= Integer.MIN_VALUE;
        return source.getNullableStringResult(null, this);
    }
}
