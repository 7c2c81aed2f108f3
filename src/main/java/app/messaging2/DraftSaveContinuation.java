/*
 * Resumption state for AttachmentRepository.pauseUploading, with a single attachment entity field.
 * invokeSuspend records the outcome and restarts pauseUploading with this continuation.
 */
package app.messaging2;

import kotlin.coroutines.Continuation;
import app.data.entity.AttachmentEntity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DraftSaveContinuation extends ContinuationImpl {
    public AttachmentEntity draft;
    public final AttachmentRepository repository;
    public Object result;
    public int stateFlags;

    public DraftSaveContinuation(AttachmentRepository attachmentRepository, Continuation continuation) {
        super(continuation);
        this.repository = attachmentRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting bit 31 turns 2, for example, into 0x80000002 without touching the low bits.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.repository.pauseUploading(null, null, this);
    }
}
