/*
 * Resumption state for a suspended ObservableStateFlow.collect call: it keeps the flow, a label
 * and the last resumed value, and re-enters collect with itself when resumed.
 */
package app.contact3;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CollectContinuation extends ContinuationImpl {
    public final ObservableStateFlow flow;
    public int label;
    public Object result;

    public CollectContinuation(ObservableStateFlow observableStateFlow, Continuation continuation) {
        super(continuation);
        this.flow = observableStateFlow;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label before re-entering collect.
        this.label |= Integer.MIN_VALUE;
        this.flow.collect(null, this);
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
