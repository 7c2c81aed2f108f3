/*
 * Saved call state for CallManager.mergeCalls, with firstCall and secondCall as public slots for
 * two STWVCall objects. On resume it stores the incoming value in result, sets label's top bit and
 * calls mergeCalls with four nulls and itself.
 */
package app.voip2;

import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationD extends ContinuationImpl {
    public STWVCall firstCall;
    public int label;
    public Object result;
    public STWVCall secondCall;
    public final CallManager owner;

    public ContinuationD(CallManager callManager, Continuation continuation) {
        super(continuation);
        this.owner = callManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.mergeCalls(null, null, null, null, this);
    }
}
