package app.db.contactgroup;

import resume.ResumeHandle;

import coroutine.ContinuationBase;

import common.ErrorLogHelper;

import java.util.Iterator;

/**
 * Resumption frame for ErrorLogHelper.processIterator; it holds the iterator, owner and progress
 * state across suspension points.
 */
public final class IteratorContinuation extends ContinuationBase {
    public Iterator iterator;
    public GmkDao owner;
    public int state;

    public IteratorContinuation(ResumeHandle completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the call as a resumption
        this.state |= Integer.MIN_VALUE;
        return ErrorLogHelper.processIterator(null, null, this);
    }

    public Object result;
}
