/*
 * Resume state for VoipChannelDataProvider.getFavoriteVoipChannels: invokeSuspend stores the
 * resumed value, sets label's sign bit while keeping its low bits, and re-enters the method
 * passing itself, with null or false for the other arguments.
 */
package app.voip;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FavoriteVoipChannelsContinuation extends ContinuationImpl {
    public final VoipChannelDataProvider owner;
    public int label;
    public Object result;

    public FavoriteVoipChannelsContinuation(VoipChannelDataProvider owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.getFavoriteVoipChannels(null, false, false, null, this);
    }
}
