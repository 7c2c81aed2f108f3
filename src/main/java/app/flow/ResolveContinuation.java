/*
 * Holds the suspended state of ProcessRepository.fetchContactsAndGroups, with slots for an object,
 * a context and a string kept between resumes. invokeSuspend saves the value, flags label and
 * re-enters fetchContactsAndGroups(null, null, this).
 */
package app.flow;

import android.content.Context;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class ResolveContinuation extends ContinuationImpl {

    public Object data;
    public Context context;
    public String text;

    public int label;
    public Object result;
    public final ProcessRepository outer;

    public ResolveContinuation(ProcessRepository processRepository, Continuation continuation) {
        super(continuation);
        outer = processRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        label |= Integer.MIN_VALUE;
        return outer.fetchContactsAndGroups(null, null, this);
    }
}
