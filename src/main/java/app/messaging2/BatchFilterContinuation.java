/*
 * Stores the suspended state of MessagingManager.buildRecipientsString, including a flag, an
 * accumulator list and the source and filtered lists. invokeSuspend records the resumed outcome
 * and re-enters that method.
 */
package app.messaging2;

import kotlin.coroutines.Continuation;
import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BatchFilterContinuation extends ContinuationImpl {
    public boolean flag;
    public ArrayList accumulator;
    public List filteredItems;
    public List sourceItems;
    public final MessagingManager manager;
    public Object result;
    public int stateFlags;

    public BatchFilterContinuation(MessagingManager messagingManager, Continuation completion) {
        super(completion);
        this.manager = messagingManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Only the sign bit changes here, so a stateFlags of 0 becomes Integer.MIN_VALUE itself.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.manager.buildRecipientsString(null, null, null, null, false, this);
    }
}
