/*
 * Continuation for PttRepository.updateInstantReplay, whose fields keep that function's values,
 * including two flags and a repository, across suspension points.
 */
package ptt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UpdateInstantReplayContinuation extends ContinuationImpl {

    public int label;
    public boolean flagB;
    public Object result;
    public PttRepository pttRepository;
    public boolean flag;
    public final PttRepository repository;

    public UpdateInstantReplayContinuation(PttRepository pttRepo, Continuation completion) {
        super(completion);
        repository = pttRepo;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit flags a resumption while the low bits keep the saved step.
        label |= Integer.MIN_VALUE;
        return PttRepository.updateInstantReplay(repository, null, this);
    }
}
