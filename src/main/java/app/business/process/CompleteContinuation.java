/*
 * Continuation object for ProcessStackImpl.complete: each resumption stores the incoming result
 * and re-enters complete with this object.
 */
package app.business.process;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CompleteContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ProcessStackImpl this$0;

    public CompleteContinuation(ProcessStackImpl processStackImpl, Continuation continuation) {
        super(continuation);
        this.this$0 = processStackImpl;
    }

    @Override // dm.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the call as a resumption of complete
        this.label |= Integer.MIN_VALUE;
        // Every argument except the last is null; complete receives this object as its
        // continuation, carrying label and result across the resumption.
        return this.this$0.complete(null, null, null, null, null, this);
    }
}
