/*
 * Holds the suspension state of AttachmentUploadService2.prepareAttachmentUpload; the public
 * fields keep values across a suspension point.
 */
package app.attachment.upload;

import app.data.entity.AttachmentEntity;
import app.messaging2.MessagingRepository;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import geolocation2.GeoCoderManager;

public final class UploadContinuation extends ContinuationImpl {
    public AttachmentEntity uploadResult;
    public String text;
    public int label;
    public Object result;
    public int flags;
    public MessagingRepository repository;
    public GeoCoderManager request;
    public AttachmentUploadService2 service;
    public Integer attachmentId;
    public final AttachmentUploadService2 owner;

    public UploadContinuation(AttachmentUploadService2 attachmentUploadService2, Continuation continuation) {
        super(continuation);
        this.owner = attachmentUploadService2;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The top bit of flags is set before re-entry, and prepareAttachmentUpload is called again
        // with this object as its continuation, so it carries on from the stored label with the
        // saved fields and result.
        this.flags |= Integer.MIN_VALUE;
        return this.owner.prepareAttachmentUpload(null, null, null, null, this);
    }
}
