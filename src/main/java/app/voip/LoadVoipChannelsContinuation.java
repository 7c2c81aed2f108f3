/*
 * Resume state for VoipChannelDataProvider.loadVoipChannels, with two boolean slots this class
 * never sets. invokeSuspend keeps the resumed value, sets label's sign bit, e.g. 0 becomes
 * Integer.MIN_VALUE, and re-enters the method passing itself.
 */
package app.voip;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadVoipChannelsContinuation extends ContinuationImpl {
    public final VoipChannelDataProvider owner;
    public Object result;
    public boolean leftFlag;
    public boolean rightFlag;
    public int label;

    public LoadVoipChannelsContinuation(VoipChannelDataProvider owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return owner.loadVoipChannels(null, false, false, null, this);
    }
}
