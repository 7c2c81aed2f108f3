/*
 * Holds the state of a suspended requestPositions call on TrackingParticipantsService and
 * re-enters that method when resumed.
 */
package app.geolocation4;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendLocationContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final TrackingParticipantsService service;

    public SuspendLocationContinuation(TrackingParticipantsService trackingParticipantsService,
                                       Continuation continuation) {
        super(continuation);
        this.service = trackingParticipantsService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flags the call as a resume through this continuation
        this.label |= Integer.MIN_VALUE;
        // Passes null as the first argument and this object as the continuation, which carries
        // label and result. The method's return value goes straight back to the resumer.
        return this.service.requestPositions(null, this);
    }
}
