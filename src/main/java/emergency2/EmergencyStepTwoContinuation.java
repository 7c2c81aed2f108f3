/*
 * Saved state for AttachmentQueryRunner.queryAt, holding an index besides the label and the resume
 * value. Resuming stores the value, sets the label's sign bit and re-enters queryAt with the
 * arguments 0 and false plus this continuation.
 */
package emergency2;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmergencyStepTwoContinuation extends ContinuationImpl {
    public int index;
    
    public int label;

    public Object result;
    
    public final AttachmentQueryRunner owner;

    public EmergencyStepTwoContinuation(AttachmentQueryRunner owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.queryAt(0, false, this);
    }
}
