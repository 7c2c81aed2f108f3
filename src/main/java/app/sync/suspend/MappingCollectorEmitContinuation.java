/*
 * Keeps the suspension state of MappingCollector.emit between resumptions.
 */
package app.sync.suspend;

import app.messaging2.MappingCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MappingCollectorEmitContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final MappingCollector collector;

    public MappingCollectorEmitContinuation(MappingCollector collector, Continuation continuation) {
        super(continuation);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the resume with the top bit of label, then re-enters emit with a null value and
        // this continuation, so the collector continues from the saved label using result.
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
