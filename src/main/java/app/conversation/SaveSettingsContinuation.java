/*
 * Resumes a suspended ConversationDataProvider.findConversation call by storing the result,
 * flagging label and re-entering that method with this object as its continuation.
 */
package app.conversation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SaveSettingsContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final /* synthetic */ ConversationDataProvider repository;

    public SaveSettingsContinuation(ConversationDataProvider conversationDataProvider, Continuation continuation) {
        super(continuation);
        this.repository = conversationDataProvider;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit flags the call below as a resume; the lower bits keep the state number.
        this.label |= Integer.MIN_VALUE;
        return this.repository.findConversation(null, null, this);
    }
}
