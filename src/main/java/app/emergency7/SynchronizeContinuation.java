/*
 * Resumption record for EmergencyAmbientListeningHelper.synchronizeEmergencyThreadWhenStateIsOff:
 * on resume it stores the value it got, sets the sign bit of state and calls that method again,
 * passing itself.
 */
package app.emergency7;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SynchronizeContinuation extends ContinuationImpl {
    public Object result;
    public int state;
    public String key;
    public EmergencyAmbientListeningHelper helper;
    public final EmergencyAmbientListeningHelper owner;

    public SynchronizeContinuation(EmergencyAmbientListeningHelper emergencyAmbientListeningHelper, Continuation completion) {
        super(completion);
        this.owner = emergencyAmbientListeningHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flag the continuation as resumed.
        this.state |= Integer.MIN_VALUE;
        // The first argument is null, so the method must take what it needs from this object's
        // fields.
        return this.owner.synchronizeEmergencyThreadWhenStateIsOff(null, this);
    }
}
