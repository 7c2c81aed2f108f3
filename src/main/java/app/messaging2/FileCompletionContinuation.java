/*
 * Keeps the state of MessagingRepository2.sendMessageWithAttachment across suspensions. That state
 * covers the file, the context, the message and attachment entities, a ChannelToggleListener and
 * two CompletionCallbacks. invokeSuspend stores the resumed value and re-enters the method with
 * this object.
 */
package app.messaging2;

import android.content.Context;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.data.entity.AttachmentEntity;
import app.data.entity.MessageEntity;
import app.functions.ChannelToggleListener;
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback;

public final class FileCompletionContinuation extends ContinuationImpl {

    public Object result;
    public int resumeLabel;

    public Object file;
    public Context context;
    public MessageEntity conversation;
    public AttachmentEntity contact;
    public ChannelToggleListener listener;
    /**
     * Two callbacks are saved separately, so each survives a suspension independently of the
     * other.
     */
    public CompletionCallback firstCallback;
    public CompletionCallback secondCallback;

    public final MessagingRepository2 owner;

    public FileCompletionContinuation(final MessagingRepository2 owner, final Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object value) {
        result = value;
        // the sign bit marks a resumed call
        resumeLabel |= Integer.MIN_VALUE;
        // All five explicit arguments are null; the method relies on the fields above instead.
        return owner.sendMessageWithAttachment(null, null, null, null, null, this);
    }
}
