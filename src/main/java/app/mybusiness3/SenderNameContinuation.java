/*
 * Saves the suspended state of MyBusinessMainManager.getProcessSenderName. Resuming stores the
 * result and re-enters that static method with this object as its second argument.
 */
package app.mybusiness3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class SenderNameContinuation extends ContinuationImpl {
    public int label;
    /* synthetic */ public Object result;

    public SenderNameContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return MyBusinessMainManager.getProcessSenderName(null, this, null);
    }
}
