/*
 * Holds the resumption state for EmergencyRepository.getEmergencyAmbientListeningConfiguration. On
 * resume it stores the incoming result in data, sets the sign bit of label to mark a resume rather
 * than a fresh call, and calls that method again with itself as the continuation.
 */
package app.coroutine.ops;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessContinuation extends ContinuationImpl {

    public int label;
    public final EmergencyRepository owner;
    public Object data;
    public EmergencyRepository step;
    public boolean retryFlag;

    public ProcessContinuation(EmergencyRepository owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object data) {
        this.data = data;
        this.label |= Integer.MIN_VALUE;
        return owner.getEmergencyAmbientListeningConfiguration(this);
    }
}
