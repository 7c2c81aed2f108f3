/*
 * Holds the suspended state of MultiTaskHandler.getRoleIcon. On resume it stores the value and
 * calls getRoleIcon again with 0 and this object.
 */
package app.collect;

import app.engine.MultiTaskHandler;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class CollectIndexContinuation extends ContinuationImpl{

    public MultiTaskHandler collector;
    public int label;
    public Object result;
    public final MultiTaskHandler outer;

    public CollectIndexContinuation(MultiTaskHandler multiTaskHandler, Continuation continuation) {
        super(continuation);
        outer = multiTaskHandler;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // Only the sign bit changes, so label 3 becomes -2147483645.
        label |= Integer.MIN_VALUE;
        return outer.getRoleIcon(0, this);
    }
}
