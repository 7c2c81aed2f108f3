/*
 * Holds the suspended state of ProcessRepository.fetchContacts and has a context slot.
 * invokeSuspend saves the value, marks label with Integer.MIN_VALUE and re-enters
 * fetchContacts(null, null, this).
 */
package app.flow;

import android.content.Context;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class RefreshContinuation extends ContinuationImpl {
    public Context context;

    public int label;
    public Object result;
    public final ProcessRepository outer;

    public RefreshContinuation(ProcessRepository processRepository, Continuation continuation) {
        super(continuation);
        outer = processRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // Label 2 becomes -2147483646.
        label |= Integer.MIN_VALUE;
        return outer.fetchContacts(null, null, this);
    }
}
