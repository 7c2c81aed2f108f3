/*
 * Suspended state of MessagingManager.assignAdministrators. It holds an iterator, the current
 * recipient, an index, a timestamp, recipient and remaining lists, a context and a second manager
 * reference. invokeSuspend saves the outcome, sets the sign bit of stateFlags and calls
 * assignAdministrators again.
 */
package app.messaging2;

import android.content.Context;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle;
import kotlin.coroutines.Continuation;
import java.util.Iterator;
import java.util.List;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RecipientBatchContinuation extends ContinuationImpl {
    public Iterator iterator;
    public STWRecipientSingle recipient;
    public int index;
    public long timestamp;
    public List recipients;
    public List remaining;
    public Context context;
    public MessagingManager store;
    public final MessagingManager manager;
    public Object result;
    public int stateFlags;

    public RecipientBatchContinuation(MessagingManager messagingManager, Continuation completion) {
        super(completion);
        this.manager = messagingManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.stateFlags |= Integer.MIN_VALUE;
        // What the method returns is passed straight back, including COROUTINE_SUSPENDED.
        return this.manager.assignAdministrators(null, 0, null, 0L, this);
    }
}
