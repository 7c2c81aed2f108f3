/*
 * Suspension state for MappingCollector.emit: on resume it stores the result, sets label's top bit
 * and calls emit again with this object as its continuation and null as the value.
 */
package app.probe3;

import app.messaging2.MappingCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProbeEmitSuspend extends ContinuationImpl {
    public Object result;
    public int label;
    public final MappingCollector owner;

    public ProbeEmitSuspend(MappingCollector owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        return this.owner.emit(null, this);
    }
}
