/*
 * Holds the saved locals of updateInstantReplay across suspension, such as the channel and the new
 * and previous enabled flags. When resumed, it re-enters that static method with itself so
 * execution continues from the stored label.
 */
package app.brarotec;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

// Suspended state of DMChannelRepository.updateInstantReplay.
public final class BooleanResultContinuation extends ContinuationImpl {
    public DMChannelRepository channel;
    public boolean enabled;
    public boolean previousEnabled;
    public int label;
    public Object result;
    public final DMChannelRepository this$0;

    public BooleanResultContinuation(DMChannelRepository dMChannelRepository, Continuation continuation) {
        super(continuation);
        this.this$0 = dMChannelRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label tells updateInstantReplay that this is the resume of an
        // existing frame rather than a fresh call.
        this.label |= Integer.MIN_VALUE;
        return DMChannelRepository.updateInstantReplay(this.this$0, null, this);
    }
}
