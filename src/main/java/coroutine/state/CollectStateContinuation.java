/*
 * Continuation object for a suspending emit on SwitchingFlowCollector. It keeps the state
 * machine's label and the last resumed value so emit can continue where it suspended.
 */
package coroutine.state;

import app.flow.dispatch.SwitchingFlowCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CollectStateContinuation extends ContinuationImpl {
    public final SwitchingFlowCollector collector;
    public int label;
    public Object result;

    public CollectStateContinuation(SwitchingFlowCollector switchingFlowCollector, Continuation continuation) {
        super(continuation);
        this.collector = switchingFlowCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit marks this continuation as being resumed
        this.label |= Integer.MIN_VALUE;
        // Under Kotlin's compiled suspend convention, emit finds this object flagged and resumes
        // from label instead of starting over.
        return this.collector.emit(null, this);
    }
}
