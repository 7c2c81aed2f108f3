/*
 * Resumption state for AttachmentRepository.pauseDownload, with one attachment entity field.
 * invokeSuspend saves the outcome, sets the sign bit and re-enters pauseDownload.
 */
package app.messaging2;

import kotlin.coroutines.Continuation;
import app.data.entity.AttachmentEntity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MessageDraftContinuation extends ContinuationImpl {
    public AttachmentEntity draft;
    public final AttachmentRepository repository;
    public Object result;
    public int stateFlags;

    public MessageDraftContinuation(AttachmentRepository attachmentRepository, Continuation continuation) {
        super(continuation);
        this.repository = attachmentRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The outcome may be a plain value or a Result failure, and it is kept exactly as
        // received.
        this.result = result;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.repository.pauseDownload(null, null, this);
    }
}
