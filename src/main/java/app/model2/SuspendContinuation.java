/*
 * Holds the resume state of a suspending DrmHelper.execute call. invokeSuspend stores the resumed
 * result, sets label's sign bit so execute can tell a resumption from a fresh call, and re-enters
 * execute with this continuation.
 */
package app.model2;

import app.webchat.DrmHelper;

public final class SuspendContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

    public final DrmHelper outer;

    public Object result;

    public int label;

    public DrmHelper helper;

    public SuspendContinuation(DrmHelper outer, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.outer = outer;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return DrmHelper.execute(this.outer, this);
    }
}
