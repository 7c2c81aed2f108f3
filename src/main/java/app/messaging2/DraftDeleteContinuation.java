/*
 * Suspended state of AttachmentRepository.processAttachment, keeping a context and an attachment
 * entity. When resumeWith delivers an outcome, invokeSuspend saves it and re-enters
 * processAttachment.
 */
package app.messaging2;

import android.content.Context;
import kotlin.coroutines.Continuation;
import app.data.entity.AttachmentEntity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DraftDeleteContinuation extends ContinuationImpl {
    public Context context;
    public AttachmentEntity draft;
    public final AttachmentRepository repository;
    public Object result;
    public int stateFlags;

    public DraftDeleteContinuation(AttachmentRepository attachmentRepository, Continuation continuation) {
        super(continuation);
        this.repository = attachmentRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.stateFlags |= Integer.MIN_VALUE;
        // A COROUTINE_SUSPENDED return tells resumeWith to stop, and any other value completes the
        // caller's continuation.
        return this.repository.processAttachment(null, null, this);
    }
}
