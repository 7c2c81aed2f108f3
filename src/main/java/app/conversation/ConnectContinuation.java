/*
 * Resumes a suspended ConversationDataProvider.resolveConversation call: it stores the delivered
 * result, flags label and re-enters the method with this object as its continuation.
 */
package app.conversation;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConnectContinuation extends ContinuationImpl {
    public int label;
    /**
     * This class never assigns or reads context.
     */
    public Context context;
    public Object result;
    public final /* synthetic */ ConversationDataProvider repository;

    public ConnectContinuation(ConversationDataProvider conversationDataProvider, Continuation continuation) {
        super(continuation);
        this.repository = conversationDataProvider;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit flags a resume and leaves the state number in the low bits untouched.
        this.label |= Integer.MIN_VALUE;
        return this.repository.resolveConversation(null, null, null, null, null, false, false, this);
    }
}
