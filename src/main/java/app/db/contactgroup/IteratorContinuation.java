/*
 * Holds the saved state of a suspended ErrorLogHelper.processIterator call and re-enters that
 * function when the coroutine resumes.
 */
package app.db.contactgroup;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import common.ErrorLogHelper;

import java.util.Iterator;

public final class IteratorContinuation extends ContinuationImpl {
    /**
     * Saved across the suspension together with owner, for the resumed call to use.
     */
    public Iterator iterator;
    public GmkDao owner;
    public int state;

    public IteratorContinuation(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the call as a resumption
        this.state |= Integer.MIN_VALUE;
        // The resumed call receives this continuation, which carries the saved iterator and owner.
        return ErrorLogHelper.processIterator(null, null, this);
    }

    public Object result;
}
