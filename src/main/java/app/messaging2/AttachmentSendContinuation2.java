/*
 * Carries the state of MessagingRepository2.sendMessageRequest while it is suspended. It has
 * fields for the progress listener, attachment, conversation, completion callback, context and a
 * second repository reference. ContinuationImpl.resumeWith calls invokeSuspend with the outcome,
 * which re-enters sendMessageRequest with this continuation.
 */
package app.messaging2;

import android.content.Context;
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment;
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback;
import kotlin.coroutines.Continuation;
import app.data.entity.MessageEntity;
import kotlin.jvm.functions.Function3;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AttachmentSendContinuation2 extends ContinuationImpl {
    public Function3 progressListener;
    public STWBaseAttachment attachment;
    public MessageEntity conversation;
    public CompletionCallback completionCallback;
    public Context context;
    public MessagingRepository2 sender;
    public final MessagingRepository2 repository;
    public Object result;
    public int stateFlags;

    public AttachmentSendContinuation2(MessagingRepository2 messagingRepository2, Continuation completion) {
        super(completion);
        this.repository = messagingRepository2;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR-ing in Integer.MIN_VALUE sets only the sign bit, so 3 becomes 0x80000003 and the
        // lower bits survive.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.repository.sendMessageRequest(null, null, null, null, this);
    }
}
