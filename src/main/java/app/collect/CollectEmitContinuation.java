/*
 * Holds the suspended state of SwitchingFlowCollector.emit. When resumed, it calls emit again with
 * null and this object, so the work continues in the same frame.
 */
package app.collect;

import app.flow.dispatch.SwitchingFlowCollector;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class CollectEmitContinuation extends ContinuationImpl{

    public int label;
    public Object result;
    public final SwitchingFlowCollector outer;

    public CollectEmitContinuation(SwitchingFlowCollector switchingFlowCollector, Continuation continuation) {
        super(continuation);
        outer = switchingFlowCollector;
    }


    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // ORing in the sign bit turns label 1 into -2147483647.
        label |= Integer.MIN_VALUE;
        return outer.emit(null, this);
    }
}
