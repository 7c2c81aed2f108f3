/*
 * Holds the suspended state of MessagingRepository2.deleteConversations. It keeps two ArrayList
 * fields with matching Iterator fields, plus an input list, alive across pauses. invokeSuspend
 * records the outcome and re-enters the method with this continuation.
 */
package app.messaging2;

import android.content.Context;
import kotlin.coroutines.Continuation;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MultiIteratorContinuation extends ContinuationImpl {
    public Context context;
    public ArrayList primaryItems;
    public Iterator primaryIterator;
    public List items;
    public ArrayList secondaryItems;
    public Iterator secondaryIterator;
    public final MessagingRepository2 repository;
    public Object result;
    public int stateFlags;

    public MultiIteratorContinuation(MessagingRepository2 messagingRepository2, Continuation completion) {
        super(completion);
        this.repository = messagingRepository2;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit leaves the remaining 31 bits as they were.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.repository.deleteConversations(null, null, this);
    }
}
