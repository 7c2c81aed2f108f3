/*
 * Keeps the state of MessagingRepository2.prepareAttachmentForUpload across suspensions. Its
 * fields hold the context, attachment, callback, stream and size while the method waits.
 * invokeSuspend stores the resumed value in result and calls the method again with this object.
 */
package app.messaging2;

import android.content.Context;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment;
import java.io.Serializable;

public final class AttachmentSendContinuation extends ContinuationImpl {

    public Object result;
    public int resumeLabel;

    public Context context;
    public Object data;
    public Attachment attachment;
    public Function2 callback;
    public Serializable stream;
    public long size;

    public final MessagingRepository2 owner;
    public Object temp;
    public AttachmentSendContinuation(final MessagingRepository2 owner, final Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object value) {
        result = value;
        // the sign bit marks a resumed call
        resumeLabel |= Integer.MIN_VALUE;
        // Explicit arguments are all null, so the saved fields are what let the method continue.
        return owner.prepareAttachmentForUpload(null, null, null, null, null, this);
    }
}
