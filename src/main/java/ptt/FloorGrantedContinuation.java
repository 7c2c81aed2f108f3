/*
 * Continuation for PttRepository.onFloorGranted. Its public fields carry that function's values
 * between suspensions, and invokeSuspend stores the resumed value in result before re-entering the
 * function with this object.
 */
package ptt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.Serializable;

public final class FloorGrantedContinuation extends ContinuationImpl {

    public Object firstArg;
    public Object secondArg;
    public Integer boxedCount;
    public int index;
    public Object result;
    public int label;
    public Serializable stream;
    public Object state;
    public PttRepository pttRepository;
    public Object value;
    public final PttRepository repository;

    public FloorGrantedContinuation(PttRepository pttRepo, Continuation completion) {
        super(completion);
        repository = pttRepo;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit flags a resumption while the lower bits still hold the step to continue
        // from.
        label |= Integer.MIN_VALUE;
        return PttRepository.onFloorGranted(null, this, null, repository);
    }
}
