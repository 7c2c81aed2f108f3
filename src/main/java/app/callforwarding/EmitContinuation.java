/*
 * Resumption point for a suspended emit on MappingCollector. invokeSuspend stores the resumed
 * value in result, sets the top bit of stateBits while keeping the lower bits, and calls emit
 * again with a null value and this same object.
 */
package app.callforwarding;

import app.messaging2.MappingCollector;

import app.coroutines.ContinuationHandle;

import app.coroutines.impl.ContinuationBase;

public final class EmitContinuation extends ContinuationBase {
    public final MappingCollector flow;
    public Object result;
    public int stateBits;

    public EmitContinuation(MappingCollector mappingCollector, ContinuationHandle continuation) {
        super(continuation);
        this.flow = mappingCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateBits |= Integer.MIN_VALUE;
        return this.flow.emit(null, this);
    }
}
