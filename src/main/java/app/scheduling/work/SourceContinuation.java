/*
 * Keeps a ContinuationWorker with the result and label of CollectionUtils.collectSource across a
 * suspension.
 */
package app.scheduling.work;

import app.async.tasks.ContinuationWorker;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SourceContinuation extends ContinuationImpl {
    public ContinuationWorker L$0;
    public Object result;
    public int label;

    public SourceContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags the label and re-enters collectSource with null arguments and this continuation.
        this.label |= Integer.MIN_VALUE;
        return util.CollectionUtils.collectSource(null, null, this);
    }
}
