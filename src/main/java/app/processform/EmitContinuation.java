/*
 * Continuation that, when resumed, stores the resumed result and sets the high bit of label. It
 * then re-enters the collector's emit with null as the value and itself as the continuation,
 * returning whatever emit returns.
 */
package app.processform;

import app.messaging2.MappingCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {

    public final MappingCollector collector;
    public int label;
    public Object result;

    public EmitContinuation(MappingCollector collector, Continuation continuation) {
        super(continuation);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return collector.emit(null, this);
    }
}
