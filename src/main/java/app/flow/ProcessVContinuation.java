/*
 * Frame for ProcessRepository.fetchGroups. Resuming records the value, sets bit 31 of label and
 * calls fetchGroups(null, null, this), whose return becomes invokeSuspend's return.
 */
package app.flow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class ProcessVContinuation extends ContinuationImpl {

    public int label;
    public Object result;
    public final ProcessRepository outer;

    public ProcessVContinuation(ProcessRepository processRepository, Continuation continuation) {
        super(continuation);
        outer = processRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        label |= Integer.MIN_VALUE;
        return outer.fetchGroups(null, null, this);
    }
}
