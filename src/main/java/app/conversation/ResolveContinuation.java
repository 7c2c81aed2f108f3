/*
 * Resumes a suspended ConversationDataProvider.findConversationByRecipients call: it saves the
 * delivered result, flags label and re-enters that method, passing this object as continuation.
 */
package app.conversation;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResolveContinuation extends ContinuationImpl {
    public int label;
    /**
     * This class never assigns or reads context.
     */
    public Context context;
    public Object result;
    public final /* synthetic */ ConversationDataProvider repository;

    public ResolveContinuation(ConversationDataProvider conversationDataProvider, Continuation continuation) {
        super(continuation);
        this.repository = conversationDataProvider;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR-ing in the sign bit marks a resume without disturbing the state number.
        this.label |= Integer.MIN_VALUE;
        return this.repository.findConversationByRecipients(null, null, null, this);
    }
}
