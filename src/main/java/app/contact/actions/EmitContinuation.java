/*
 * Resumption frame for MessageMappingCollector.emit: on resume it keeps the value in result, sets
 * the sign bit of resultState and re-enters emit with a null value and itself as the continuation.
 */
package app.contact.actions;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {
    public final MessageMappingCollector collector;
    public Object result;
    public int resultState;

    public EmitContinuation(MessageMappingCollector messageMappingCollector, Continuation continuation) {
        super(continuation);
        this.collector = messageMappingCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resultState |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
