/*
 * Keeps the suspended state of MessagingRepository2.sendMeetingRoomLink. resumeWith hands the
 * outcome to invokeSuspend, which records it and calls sendMeetingRoomLink again with this
 * continuation as the last argument.
 */
package app.messaging2;

import android.content.Context;
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment;
import kotlin.coroutines.Continuation;
import app.data.entity.MessageEntity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AttachmentUploadContinuation extends ContinuationImpl {
    public STWBaseAttachment attachment;
    public Context context;
    public MessageEntity conversation;
    public final MessagingRepository2 repository;
    public long timestamp;
    public Object result;
    public int stateFlags;

    public AttachmentUploadContinuation(MessagingRepository2 messagingRepository2, Continuation continuation) {
        super(continuation);
        this.repository = messagingRepository2;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The outcome is stored as given, either a plain value or a Result failure, before the
        // method is re-entered.
        this.result = result;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.repository.sendMeetingRoomLink(null, null, null, null, null, this);
    }
}
