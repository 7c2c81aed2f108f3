/*
 * Holds resumption state for CallHandler.handleOutgoingCallResult, with a handler slot next to the
 * owner and the last resumed value.
 */
package call.handler;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationForS extends ContinuationImpl {
    public final /* synthetic */ CallHandler owner;

    public Object lastResult;

    public CallHandler handler;
    public int result;

    public ContinuationForS(CallHandler $owner, Continuation $completion) {
        super($completion);
        this.owner = $owner;
    }

    /**
     * Stores the resumed value, sets the sign bit of result while keeping its lower bits, and
     * re-enters handleOutgoingCallResult with this object.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.lastResult = $result;
        this.result |= Integer.MIN_VALUE;
        return this.owner.handleOutgoingCallResult(this);
    }
}
