/*
 * Resumes a suspended MessageDataProvider.findMessageIdsByThread call by storing the result,
 * flagging label and calling that method again with this object as continuation.
 */
package app.conversation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchPageContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final /* synthetic */ MessageDataProvider repository;

    public FetchPageContinuation(MessageDataProvider messageDataProvider, Continuation continuation) {
        super(continuation);
        this.repository = messageDataProvider;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR-ing in the sign bit marks a resume without changing the state number held in label.
        this.label |= Integer.MIN_VALUE;
        return this.repository.findMessageIdsByThread(null, 0, this);
    }
}
