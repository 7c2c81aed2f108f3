/*
 * Holds the resumption state for EmergencyRepository.getEmergencyAlertLevel. On resume it keeps
 * the result, sets the top bit of label to flag a resume rather than a fresh call, and re-enters
 * that method with a null first argument and itself as the continuation.
 */
package app.coroutine.ops;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReceiverContinuation extends ContinuationImpl {

    public int label;
    public final EmergencyRepository owner;
    public Object result;

    public ReceiverContinuation(EmergencyRepository owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.getEmergencyAlertLevel(null, this);
    }
}
