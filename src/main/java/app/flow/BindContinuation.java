/*
 * Holds the suspended state of ProcessRepository.fetchProcessesFiltered and has a public context
 * slot. Resuming re-enters that method with null, zero and false arguments and this object as its
 * continuation.
 */
package app.flow;

import android.content.Context;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class BindContinuation extends ContinuationImpl {
    public Context context;

    public int label;
    public Object result;
    public final ProcessRepository outer;

    public BindContinuation(ProcessRepository processRepository, Continuation continuation) {
        super(continuation);
        outer = processRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // Label 0 becomes Integer.MIN_VALUE itself.
        label |= Integer.MIN_VALUE;
        return outer.fetchProcessesFiltered(null, null, 0, 0, false, this);
    }

}
