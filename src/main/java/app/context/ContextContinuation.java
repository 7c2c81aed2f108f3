/*
 * Holds the paused state of AcceptAllFilter.filter, which is a saved list, a Context, a label and
 * the last result. On resume it stores the result, sets the label's top bit and calls filter again
 * with null, 0 and itself.
 */
package app.context;

import android.content.Context;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.ArrayList;

public final class ContextContinuation extends ContinuationImpl {
    public ArrayList L$0;
    public Context L$1;
    public final AcceptAllFilter this$0;
    public int label;
    public Object result;

    public ContextContinuation(AcceptAllFilter acceptAllFilter, Continuation continuation) {
        super(continuation);
        this.this$0 = acceptAllFilter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.filter(null, 0, this);
    }
}
