/*
 * Saved state for AttachmentQueryRunner.query, with a flag, the runner kept as stateHolder, a
 * label and a resume value. invokeSuspend stores the value, sets the top bit of label to mark a
 * resume and re-enters query with false and itself.
 */
package emergency2;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmergencyStepOneContinuation extends ContinuationImpl {
    
    public boolean flag;
    public int label;
    public Object result;
    
    public AttachmentQueryRunner stateHolder;
    public final AttachmentQueryRunner owner;

    public EmergencyStepOneContinuation(AttachmentQueryRunner owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.query(false, this);
    }
}
