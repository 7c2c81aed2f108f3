/*
 * Resume state for VoipChannelDataProvider.searchVoipChannels: invokeSuspend records the resumed
 * value, sets label's sign bit, e.g. 2 becomes Integer.MIN_VALUE + 2, and re-enters the search
 * passing itself with null arguments.
 */
package app.voip;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SearchVoipChannelsContinuation extends ContinuationImpl {
    public final VoipChannelDataProvider owner;
    public Object result;
    public int label;

    public SearchVoipChannelsContinuation(VoipChannelDataProvider owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.searchVoipChannels(null, null, this);
    }
}
