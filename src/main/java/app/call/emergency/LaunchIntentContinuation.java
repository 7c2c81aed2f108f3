/*
 * Saved state for EmergencyCallAction.buildEmergencyIntent. It keeps the fixed action, a second
 * EmergencyCallAction slot and an Intent across suspension. invokeSuspend stores the value, sets
 * the sign bit of resultLabel and re-enters buildEmergencyIntent.
 */
package app.call.emergency;

import android.content.Intent;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LaunchIntentContinuation extends ContinuationImpl {
    public int resultLabel;
    public final EmergencyCallAction action;
    public EmergencyCallAction emergencyAction;
    public Object result;
    public Intent intent;

    public LaunchIntentContinuation(EmergencyCallAction action, Continuation continuation) {
        super(continuation);
        this.action = action;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resultLabel |= Integer.MIN_VALUE;
        return EmergencyCallAction.buildEmergencyIntent(action, this);
    }
}
