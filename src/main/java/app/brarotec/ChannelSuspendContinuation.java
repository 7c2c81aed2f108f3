/*
 * Frame object for startPttCall. It records the label of the last suspension and the value
 * delivered on resume, then hands itself back to startPttCall so the call continues where it
 * stopped.
 */
package app.brarotec;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

// Suspended state of DMChannelRepository.startPttCall.
public final class ChannelSuspendContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final DMChannelRepository this$0;

    public ChannelSuspendContinuation(DMChannelRepository dMChannelRepository, Continuation continuation) {
        super(continuation);
        this.this$0 = dMChannelRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return DMChannelRepository.startPttCall(this.this$0, null, null, this);
    }
}
