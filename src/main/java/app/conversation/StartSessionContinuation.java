/*
 * Resumes a suspended ConversationDataProvider.getContactsInConversation call: it stores the
 * delivered result, flags label and calls that method again with this object as continuation.
 */
package app.conversation;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StartSessionContinuation extends ContinuationImpl {
    public int label;
    /**
     * This class never assigns or reads context.
     */
    public Context context;
    public Object result;
    public final /* synthetic */ ConversationDataProvider repository;

    public StartSessionContinuation(ConversationDataProvider conversationDataProvider, Continuation continuation) {
        super(continuation);
        this.repository = conversationDataProvider;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks a resume and keeps the state number in the low bits.
        this.label |= Integer.MIN_VALUE;
        return this.repository.getContactsInConversation(null, 0, null, null, this);
    }
}
