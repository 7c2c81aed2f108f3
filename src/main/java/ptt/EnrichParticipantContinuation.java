/*
 * Continuation for PttRepository.enrichParticipant: its fields keep that function's values across
 * suspension, and resuming re-enters the function with this object.
 */
package ptt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import viewholders.UiParticipant;

public final class EnrichParticipantContinuation extends ContinuationImpl {

    public int label;
    public Object result;
    public PttRepository pttRepository;
    public UiParticipant source;
    public final PttRepository repository;

    public EnrichParticipantContinuation(PttRepository pttRepo, Continuation completion) {
        super(completion);
        repository = pttRepo;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit flags a resumption while the low bits keep the saved step.
        label |= Integer.MIN_VALUE;
        return PttRepository.enrichParticipant(repository, null, this);
    }
}
