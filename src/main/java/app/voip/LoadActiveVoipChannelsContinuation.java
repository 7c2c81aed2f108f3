/*
 * Resume state for VoipChannelDataProvider.loadActiveVoipChannels, with two boolean slots this
 * class never sets. invokeSuspend keeps the resumed value, sets label's sign bit, e.g. 1 becomes
 * Integer.MIN_VALUE + 1, and re-enters the method with itself.
 */
package app.voip;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadActiveVoipChannelsContinuation extends ContinuationImpl {
    public final VoipChannelDataProvider owner;
    public Object result;
    public boolean leftFlag;
    public boolean rightFlag;
    public int label;

    public LoadActiveVoipChannelsContinuation(VoipChannelDataProvider owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return owner.loadActiveVoipChannels(null, false, false, null, this);
    }
}
