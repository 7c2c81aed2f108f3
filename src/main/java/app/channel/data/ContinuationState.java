/*
 * Suspension frame for ErrorLogHelper.countItems that keeps its label, list, DAO and int between
 * resumptions. invokeSuspend records the result, sets the label's sign bit and calls countItems
 * again with this frame.
 */
package app.channel.data;

import app.giphy.util.ErrorLogHelper;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

import java.util.List;

public final class ContinuationState extends ContinuationImpl {

    public int savedInt;
    public int label;

    public List items;

    public BugReportBinding dao;
    public Object result;

    public ContinuationState(Continuation<? super ContinuationState> continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ErrorLogHelper.countItems(null, null, null, this);
    }
}
