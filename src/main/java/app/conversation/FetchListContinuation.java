/*
 * Resumes a suspended ConversationDataProvider.getGroupsWithContacts call: it stores the delivered
 * result, flags label and re-enters that method with this object as continuation.
 */
package app.conversation;

import java.util.ArrayList;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchListContinuation extends ContinuationImpl {
    /**
     * items, index and source are never set or read in this class.
     */
    public ArrayList items;
    public int index;
    public int label;
    public final /* synthetic */ ConversationDataProvider repository;
    public Object result;
    public Object source;

    public FetchListContinuation(ConversationDataProvider conversationDataProvider, Continuation continuation) {
        super(continuation);
        this.repository = conversationDataProvider;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit flags a resume while keeping the state number in the low bits.
        this.label |= Integer.MIN_VALUE;
        return this.repository.getGroupsWithContacts(null, 0, this);
    }
}
