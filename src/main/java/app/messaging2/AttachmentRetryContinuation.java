/*
 * Holds the suspended state of MessagingRepository2.createAndSendVideoConferenceLink. The
 * attachment, context, conversation and timestamp fields give that method somewhere to keep values
 * across a pause. invokeSuspend re-enters the method with this object when the coroutine resumes.
 */
package app.messaging2;

import android.content.Context;
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment;
import kotlin.coroutines.Continuation;
import app.data.entity.MessageEntity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AttachmentRetryContinuation extends ContinuationImpl {
    public STWBaseAttachment attachment;
    public Context context;
    public MessageEntity conversation;
    public final MessagingRepository2 repository;
    public long timestamp;
    public Object result;
    public int stateFlags;

    public AttachmentRetryContinuation(MessagingRepository2 messagingRepository2, Continuation completion) {
        super(completion);
        this.repository = messagingRepository2;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit keeps the low 31 bits, so a stateFlags of 1 becomes 0x80000001.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.repository.createAndSendVideoConferenceLink(null, null, null, null, null, null, this);
    }
}
