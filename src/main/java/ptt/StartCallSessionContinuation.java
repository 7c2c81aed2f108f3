/*
 * Continuation for PttRepository.startCallSession that saves the resumed value in result and
 * re-enters that function with itself.
 */
package ptt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StartCallSessionContinuation extends ContinuationImpl {

    public int label;
    public Object result;
    public final PttRepository repository;

    public StartCallSessionContinuation(PttRepository pttRepo, Continuation completion) {
        super(completion);
        repository = pttRepo;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resumption, kept apart from the saved step.
        label |= Integer.MIN_VALUE;
        return PttRepository.startCallSession(repository, null, null, this);
    }
}
