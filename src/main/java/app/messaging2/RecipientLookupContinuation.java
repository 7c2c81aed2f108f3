/*
 * Holds the state of MessagingManager.removeRecipientFromConversation while it is suspended: a
 * recipient, an index, a context, a timestamp and a second manager reference. invokeSuspend stores
 * the resumed outcome and re-enters the method.
 */
package app.messaging2;

import android.content.Context;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RecipientLookupContinuation extends ContinuationImpl {
    public int index;
    public Context context;
    public STWRecipientSingle recipient;
    public MessagingManager store;
    public final MessagingManager manager;
    public long timestamp;
    public Object result;
    public int stateFlags;

    public RecipientLookupContinuation(MessagingManager messagingManager, Continuation completion) {
        super(completion);
        this.manager = messagingManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR-ing in Integer.MIN_VALUE turns a stateFlags of 1 into 0x80000001.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.manager.removeRecipientFromConversation(null, 0, null, 0L, this);
    }
}
