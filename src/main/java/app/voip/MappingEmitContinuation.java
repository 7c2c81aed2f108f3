/*
 * Resume state for MappingCollector.emit: invokeSuspend stores the resumed value, sets label's
 * sign bit, e.g. 0 becomes Integer.MIN_VALUE, and calls emit again with a null value and itself.
 */
package app.voip;

import app.messaging2.MappingCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MappingEmitContinuation extends ContinuationImpl {
    public final MappingCollector owner;
    public Object result;
    public int label;

    public MappingEmitContinuation(MappingCollector owner, Continuation continuation) {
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
