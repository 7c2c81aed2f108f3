/*
 * Resume frame for CallStateRepository.connectCall. Besides the result and label, it has
 * spilledRepository and spilledContext fields that connectCall can fill. On resume it re-enters
 * connectCall with this object.
 */
package app.voip.onetoone;

import android.content.Context;

public final class RepositoryContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public CallStateRepository spilledRepository;
    public Context spilledContext;
    public int label;
    public final CallStateRepository repository;
    public Object result;

    public RepositoryContinuation(CallStateRepository repository, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this label as a resume of an existing frame.
        this.label |= Integer.MIN_VALUE;
        return this.repository.connectCall(null, null, this);
    }
}
