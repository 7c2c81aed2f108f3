/*
 * Holds resume state for ProbeCallManager.triggerCall, keeping the owner, the latest result and
 * the label.
 */
package app.probe;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CameraStateContinuation extends ContinuationImpl {

    public ProbeCallManager cameraState;
    public final ProbeCallManager owner;
    public int label;
    public Object result;

    public CameraStateContinuation(ProbeCallManager cameraState, Continuation continuation) {
        super(continuation);
        this.owner = cameraState;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label is set with its lower bits kept, then triggerCall is re-entered
        // with null arguments and this continuation.
        this.label |= Integer.MIN_VALUE;
        return this.owner.triggerCall(null, null, this);
    }
}
