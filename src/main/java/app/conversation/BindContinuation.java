/*
 * Resumes a suspended MessageDataProvider.findMessageById call: invokeSuspend stores the delivered
 * result, flags label and re-enters that method, passing this object as its continuation.
 */
package app.conversation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BindContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final /* synthetic */ MessageDataProvider repository;

    public BindContinuation(MessageDataProvider messageDataProvider, Continuation continuation) {
        super(continuation);
        this.repository = messageDataProvider;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR-ing in the sign bit keeps the stored state number while flagging the call below as a
        // resume.
        this.label |= Integer.MIN_VALUE;
        return this.repository.findMessageById(null, null, this);
    }
}
