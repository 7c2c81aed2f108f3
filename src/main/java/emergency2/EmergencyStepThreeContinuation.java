/*
 * Saved state for AttachmentQueryRunner.queryAll, keeping only the label and the value it is
 * resumed with. Each resume stores that value, sets the label's sign bit and calls queryAll again
 * with this continuation.
 */
package emergency2;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmergencyStepThreeContinuation extends ContinuationImpl {
    
    public int label;

    public Object result;
    
    public final AttachmentQueryRunner owner;

    public EmergencyStepThreeContinuation(AttachmentQueryRunner owner, Continuation completion) 
    {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.queryAll(this);
    }
}
