/*
 * Suspension state for MessagingRepository2.createConversation. The creation callback, the group
 * and notify flags, an index, a Pair and two untyped slots sit in fields between pauses.
 * invokeSuspend stores the outcome, sets the sign bit and calls createConversation again with this
 * continuation.
 */
package app.messaging2;

import android.util.Pair;
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CreationConversationCallback;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConversationCreationContinuation extends ContinuationImpl {
    public CreationConversationCallback callback;
    public boolean isGroup;
    public Object first;
    public int index;
    public Pair pair;
    public Object second;
    public final MessagingRepository2 repository;
    public Object result;
    public int stateFlags;
    public boolean notify;

    public ConversationCreationContinuation(MessagingRepository2 messagingRepository2, Continuation completion) {
        super(completion);
        this.repository = messagingRepository2;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // With the sign bit set, a stateFlags value of 5 reads as 0x80000005.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.repository.createConversation(null, null, 0, null, false, null, false, this);
    }
}
