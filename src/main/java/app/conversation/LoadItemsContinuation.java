/*
 * Resumes a suspended MessageDataProvider.isVoipSessionActive call: it saves the result, flags
 * label and re-enters that method, passing this object as continuation.
 */
package app.conversation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadItemsContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final /* synthetic */ MessageDataProvider repository;

    public LoadItemsContinuation(MessageDataProvider messageDataProvider, Continuation continuation) {
        super(continuation);
        this.repository = messageDataProvider;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit flags the call below as a resume while the low bits keep the state number.
        this.label |= Integer.MIN_VALUE;
        return this.repository.isVoipSessionActive(null, this);
    }
}
