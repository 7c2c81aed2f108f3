/*
 * Saved call state for VisitorChannelFilter.filterChannels. The constructor sets only owner2,
 * which is the object resumed. On resume it stores the incoming value in result, sets label's top
 * bit and calls owner2.filterChannels with null and itself.
 */
package app.voip2;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationE extends ContinuationImpl {
    public Object result;
    public int label;
    public List participants;
    public VisitorChannelFilter owner;
    public final VisitorChannelFilter owner2;

    public ContinuationE(VisitorChannelFilter visitorChannelFilter, Continuation continuation) {
        super(continuation);
        this.owner2 = visitorChannelFilter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner2.filterChannels(null, this);
    }
}
