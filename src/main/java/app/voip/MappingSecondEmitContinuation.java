/*
 * A second resume-state class for MappingCollector.emit, shaped like MappingEmitContinuation:
 * invokeSuspend records the resumed value, sets label's sign bit while keeping its low bits, and
 * calls emit with null and itself.
 */
package app.voip;

import app.messaging2.MappingCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MappingSecondEmitContinuation extends ContinuationImpl {
    public final MappingCollector owner;
    public Object result;
    public int label;

    public MappingSecondEmitContinuation(MappingCollector owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
