/*
 * Holds the saved state of a suspended ErrorLogHelper.processList call and re-enters that function
 * when the coroutine resumes.
 */
package app.db.contactgroup;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import common.ErrorLogHelper;

import java.util.List;

public final class ListContinuation extends ContinuationImpl {
    public int state;
    /**
     * The value the coroutine was resumed with, stored before re-entry.
     */
    public Object result;
    public List list;
    public GmkDao owner;

    public ListContinuation(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the call as a resumption
        this.state |= Integer.MIN_VALUE;
        return ErrorLogHelper.processList(null, null, null, this);
    }
}
