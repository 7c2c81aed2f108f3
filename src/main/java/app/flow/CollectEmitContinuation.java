/*
 * Frame for MappingCollector.emit. invokeSuspend saves the incoming value in result, flags label
 * and re-enters emit with a null value and this frame.
 */
package app.flow;

import app.messaging2.MappingCollector;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class CollectEmitContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final MappingCollector outer;

    public CollectEmitContinuation(MappingCollector mappingCollector, Continuation continuation) {
        super(continuation);
        outer = mappingCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // The low bits of label survive; only bit 31 is set.
        label |= Integer.MIN_VALUE;
        return outer.emit(null, this);
    }
}
