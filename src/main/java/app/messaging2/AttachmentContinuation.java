/*
 * Holds the state of MessagingManager.inviteParticipantToConversation between suspensions. The
 * public fields keep that method's values while it waits. invokeSuspend re-enters the method with
 * this object so it can carry on from where it stopped.
 */
package app.messaging2;

import android.content.Context;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.data.entity.ThreadEntity;
import java.util.List;

public final class AttachmentContinuation extends ContinuationImpl {

    public Object result;
    public List list;
    public String text;
    public Object value;
    public Object attachment;
    public ThreadEntity conversation;
    public String id;
    public MessagingManager manager;
    public Context context;
    public long size;
    public int count;
    /**
     * Resume point of the owning method, kept alongside the saved fields.
     */
    public int resumeLabel;
    public final MessagingManager owner;
    public AttachmentContinuation(final MessagingManager owner, final Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        // Unlike the other holders in this package, the resumed result is stored in value, not in
        // result.
        this.value = result;
        // the sign bit marks a resumed call
        resumeLabel |= Integer.MIN_VALUE;
        // Every explicit argument is null or zero, so the call depends on this object for both the
        // saved state and the resumed value.
        return owner.inviteParticipantToConversation(null, 0, null, 0L, this);
    }
}
