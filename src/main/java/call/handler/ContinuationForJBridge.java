/*
 * Holds resumption state for the static OneToOneCallHandler.handleIncomingCall$suspendImpl, with a
 * handler slot next to the owner and the last resumed value.
 */
package call.handler;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationForJBridge extends ContinuationImpl {
    public final /* synthetic */ OneToOneCallHandler owner;

    public Object lastResult;

    public OneToOneCallHandler handler;
    public int result;

    public ContinuationForJBridge(OneToOneCallHandler $owner, Continuation $completion) {
        super($completion);
        this.owner = $owner;
    }

    /**
     * Stores the resumed value, sets the sign bit of result while keeping its lower bits, and
     * passes the owner with this object to the static method.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.lastResult = $result;
        this.result |= Integer.MIN_VALUE;
        return OneToOneCallHandler.handleIncomingCall$suspendImpl(this.owner, this);
    }
}
