/*
 * Carries the suspension point and last result of ChannelRepository.requestCallInfo. On resume it
 * stores the result and calls requestCallInfo again, passing itself as the continuation.
 */
package app.brarotec;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

// Suspended state of ChannelRepository.requestCallInfo.
public final class ChannelCallContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ChannelRepository this$0;

    public ChannelCallContinuation(ChannelRepository channelRepository, Continuation continuation) {
        super(continuation);
        this.this$0 = channelRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags the label so the re-entered call resumes rather than restarts.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.requestCallInfo(null, null, this);
    }
}
