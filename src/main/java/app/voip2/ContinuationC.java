/*
 * Saved call state for CallManager.connectToSharedChannelFromAttachment. On resume it stores the
 * incoming value in result, sets label's top bit and calls that method again with null, 0 and
 * itself; context is held as a public field.
 */
package app.voip2;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationC extends ContinuationImpl {
    public Context context;
    public Object result;
    public int label;
    public final CallManager owner;

    public ContinuationC(CallManager callManager, Continuation continuation) {
        super(continuation);
        this.owner = callManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.connectToSharedChannelFromAttachment(null, 0, this);
    }
}
