/*
 * Saved call state for CallManager.tryToConnectToSharedChannel, with public context, key and flag
 * fields. On resume it stores the incoming value in result, sets label's top bit and calls that
 * method with four nulls and itself.
 */
package app.voip2;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationF extends ContinuationImpl {
    public Object result;
    public Boolean flag;
    public int label;
    public Context context;
    public String key;
    public final CallManager owner;

    public ContinuationF(CallManager callManager, Continuation continuation) {
        super(continuation);
        this.owner = callManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.tryToConnectToSharedChannel(null, null, null, null, this);
    }
}
