/*
 * Resume state for VoipChannelDataProvider.setChannelsFavorite: invokeSuspend records the resumed
 * value, sets label's sign bit while keeping its low bits, and re-enters the method passing
 * itself, with null and false for the rest.
 */
package app.voip;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SetChannelsFavoriteContinuation extends ContinuationImpl {
    public final VoipChannelDataProvider owner;
    public int label;
    public Object result;

    public SetChannelsFavoriteContinuation(VoipChannelDataProvider owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.setChannelsFavorite(null, false, null, this);
    }
}
