/*
 * Frame for MappingCollector.emit with the same resume path: store result, set label's sign bit,
 * then call emit with null and this.
 */
package app.flow;

import app.messaging2.MappingCollector;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class FlowEmitContinuation extends ContinuationImpl {
    public int label;

    public Object result;

    public final MappingCollector outer;

    public FlowEmitContinuation(MappingCollector mappingCollector, Continuation continuation) {
        super(continuation);
        outer = mappingCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Label 0 becomes Integer.MIN_VALUE.
        this.label |= Integer.MIN_VALUE;
        return this.outer.emit(null, this);
    }
}
