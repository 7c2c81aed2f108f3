/*
 * Holds the resume state for a suspended emit on a MappingCollector. When resumed, it stores the
 * incoming result and sets the top bit of label. It then calls the collector's emit again with a
 * null value and itself as continuation.
 */
package com.dormeren.smartms.common.security.activity;

import app.messaging2.MappingCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SecurityContinuation2 extends ContinuationImpl {

    public Object result;
    public int label;
    public final MappingCollector flow;

    public SecurityContinuation2(MappingCollector flowCollector, Continuation continuation) {
        super(continuation);
        this.flow = flowCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // OR-ing in Integer.MIN_VALUE sets only the sign bit and keeps the lower label bits
        // unchanged.
        label |= Integer.MIN_VALUE;
        return flow.emit(null, this);
    }
}
