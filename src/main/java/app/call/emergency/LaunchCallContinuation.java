/*
 * Saved state for EmergencyCallAction.startEmergencyCallRequest. action is the fixed receiver
 * passed back on every resumption, and emergencyAction and result hold state across suspension.
 * invokeSuspend records the value, sets the sign bit of resultLabel and re-enters that method.
 */
package app.call.emergency;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LaunchCallContinuation extends ContinuationImpl {
    public int resultLabel;
    public final EmergencyCallAction action;
    public EmergencyCallAction emergencyAction;
    public Object result;

    public LaunchCallContinuation(EmergencyCallAction action, Continuation continuation) {
        super(continuation);
        this.action = action;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resultLabel |= Integer.MIN_VALUE;
        return EmergencyCallAction.startEmergencyCallRequest(this.action, this);
    }
}
