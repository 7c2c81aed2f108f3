/*
 * Continuation for PttRepository.getPttUIEventFromFloorControlStatus: resuming stores the result
 * in state and calls the function again with this object, so it continues from label.
 */
package ptt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FloorControlStatusContinuation extends ContinuationImpl {

    public boolean flag;
    public int index;
    public Object state;
    public int label;
    public Integer boxedValue;
    public String name;
    public Object stepA;
    public Object stepB;
    public final PttRepository repository;

    public FloorControlStatusContinuation(PttRepository pttRepo, Continuation completion) {
        super(completion);
        repository = pttRepo;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.state = result;
        // The sign bit marks this call as a resumption, separate from the step number.
        label |= Integer.MIN_VALUE;
        return PttRepository.getPttUIEventFromFloorControlStatus(repository, null, 0, this);
    }
}
