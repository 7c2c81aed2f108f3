/*
 * Holds the suspended state of SwitchingFlowCollector.emit so that the call can pick up where it
 * stopped.
 */
package app.emit;

import app.flow.dispatch.SwitchingFlowCollector;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Coroutine continuation for SwitchingFlowCollector.emit. */
public final class EmitContinuation extends ContinuationImpl {

    public int label;
    public Object result;
    public final SwitchingFlowCollector emitter;

    public EmitContinuation(SwitchingFlowCollector emitter, Continuation completion) {
        super(completion);
        this.emitter = emitter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // The sign bit of label marks a resume; emit is re-entered with a null value and reads its
        // progress from label and result.
        label = label | Integer.MIN_VALUE;
        return emitter.emit(null, this);
    }
}
