/*
 * Resumes a suspended ConversationDataProvider.updateMuteConversationByGroupId call: invokeSuspend
 * stores the result, flags label and re-enters that method through owner, passing itself as
 * continuation.
 */
package app.conversation;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OpenSessionContinuation extends ContinuationImpl {
    public int label;
    public Context context;
    public boolean forceReload;
    /**
     * owner is the target of the re-entry. The repository, context and forceReload fields are
     * never set or read in this class.
     */
    public final /* synthetic */ ConversationDataProvider owner;
    public ConversationDataProvider repository;
    public Object result;

    public OpenSessionContinuation(ConversationDataProvider conversationDataProvider, Continuation continuation) {
        super(continuation);
        this.owner = conversationDataProvider;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.updateMuteConversationByGroupId(null, null, false, this);
    }
}
