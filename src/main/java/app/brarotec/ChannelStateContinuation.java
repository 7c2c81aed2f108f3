/*
 * Keeps the intermediate values of handleFloorEvent alive between suspensions, such as the floor,
 * the channel data and the channel state. When the awaited result arrives, it re-enters
 * handleFloorEvent with itself.
 */
package app.brarotec;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

import java.io.Serializable;

// Suspended state of DMChannelRepository.handleFloorEvent.
public final class ChannelStateContinuation extends ContinuationImpl {
    public DMChannelRepository call;
    public Object channelData;
    public Object channelState;
    public Object completion;
    public Object floor;
    public Integer integerValue;
    public int intValue;
    public int label;
    public Object result;
    public Serializable serializableValue;
    public final DMChannelRepository this$0;

    public ChannelStateContinuation(DMChannelRepository dMChannelRepository, Continuation continuation) {
        super(continuation);
        this.this$0 = dMChannelRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Resumption goes through the static entry point with this object as the continuation, so
        // the saved fields above must stay in step with the labels that method uses.
        return DMChannelRepository.handleFloorEvent(this.this$0, null, this, null);
    }
}
