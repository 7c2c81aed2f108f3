/*
 * Resume state for VoipChannelDataProvider.getVoipChannelsByName: invokeSuspend records the
 * resumed value, sets label's sign bit, e.g. 1 becomes Integer.MIN_VALUE + 1, and re-enters the
 * lookup passing itself with null arguments.
 */
package app.voip;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class VoipChannelsByNameContinuation extends ContinuationImpl {
    public final VoipChannelDataProvider owner;
    public Object result;
    public int label;

    public VoipChannelsByNameContinuation(VoipChannelDataProvider owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.getVoipChannelsByName(null, null, this);
    }
}
