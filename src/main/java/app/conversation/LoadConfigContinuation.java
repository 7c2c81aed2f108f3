/*
 * Resumes a suspended ConversationDataProvider.fetchContacts call: it saves the delivered result,
 * flags label and re-enters that method, passing this object as its continuation.
 */
package app.conversation;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadConfigContinuation extends ContinuationImpl {
    public int label;
    /**
     * This class never assigns or reads context.
     */
    public Context context;
    public Object result;
    public final /* synthetic */ ConversationDataProvider repository;

    public LoadConfigContinuation(ConversationDataProvider conversationDataProvider, Continuation continuation) {
        super(continuation);
        this.repository = conversationDataProvider;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit flags a resume; the low bits keep the state number.
        this.label |= Integer.MIN_VALUE;
        return this.repository.fetchContacts(null, 0, null, null, this);
    }
}
