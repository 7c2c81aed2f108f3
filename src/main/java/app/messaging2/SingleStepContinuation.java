/*
 * Suspended state of AttachmentRepository2.deleteAttachment, holding a second repository
 * reference. On resume, invokeSuspend saves the outcome and re-enters deleteAttachment.
 */
package app.messaging2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SingleStepContinuation extends ContinuationImpl {
    public AttachmentRepository2 store;
    public final AttachmentRepository2 repository;
    public Object result;
    public int stateFlags;

    public SingleStepContinuation(AttachmentRepository2 attachmentRepository2, Continuation continuation) {
        super(continuation);
        this.repository = attachmentRepository2;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit is added to stateFlags, so a value of 0 becomes Integer.MIN_VALUE.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.repository.deleteAttachment(0L, null, this);
    }
}
