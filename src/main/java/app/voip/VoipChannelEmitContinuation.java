/*
 * Resume state for VoipChannelFlowCollector.emit: invokeSuspend stores the resumed value, sets
 * label's sign bit, e.g. 0 becomes Integer.MIN_VALUE, and calls emit again with a null value and
 * itself.
 */
package app.voip;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class VoipChannelEmitContinuation extends ContinuationImpl {
    public final VoipChannelFlowCollector owner;
    public Object result;
    public int label;

    public VoipChannelEmitContinuation(VoipChannelFlowCollector owner, Continuation continuation) {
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
