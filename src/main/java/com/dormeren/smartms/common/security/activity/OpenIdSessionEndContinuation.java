/*
 * Continuation for a CollectorMapper emit call that suspended; on resumption it stores the result
 * and calls emit again with a null value and itself as the continuation.
 */
package com.dormeren.smartms.common.security.activity;

public final class OpenIdSessionEndContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final CollectorMapper outer;
    public Object result;
    public int label;

    public OpenIdSessionEndContinuation(CollectorMapper outer, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks this object while leaving the lower bits of label, and any
        // state number kept there, unchanged.
        label |= Integer.MIN_VALUE;
        return outer.emit(null, this);
    }
}
