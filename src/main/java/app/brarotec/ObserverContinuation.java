/*
 * Retains the partly built UiParticipant and the repository between suspensions of
 * buildParticipantInfo. Once the awaited value arrives in result, it re-enters
 * buildParticipantInfo with itself.
 */
package app.brarotec;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;
import viewholders.UiParticipant;

// Suspended state of DMChannelRepository.buildParticipantInfo.
public final class ObserverContinuation extends ContinuationImpl {
    public DMChannelRepository channel;
    public int label;
    public Object result;
    /**
     * Holds the participant under construction so that it survives the suspension.
     */
    public UiParticipant ret;
    public final DMChannelRepository this$0;

    public ObserverContinuation(DMChannelRepository dMChannelRepository, Continuation continuation) {
        super(continuation);
        this.this$0 = dMChannelRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return DMChannelRepository.buildParticipantInfo(this.this$0, null, this);
    }
}
