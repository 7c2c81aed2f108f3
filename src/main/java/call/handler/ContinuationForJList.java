/*
 * Holds resumption state for CallHandler.buildRecipientsList$suspendImpl, with a recipients list
 * slot next to the owner and the last resumed value.
 */
package call.handler;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.ArrayList;

public final class ContinuationForJList extends ContinuationImpl {
    public final /* synthetic */ CallHandler owner;

    public Object lastResult;

    public ArrayList recipients;
    public int result;

    public ContinuationForJList(CallHandler $owner, Continuation $completion) {
        super($completion);
        this.owner = $owner;
    }

    /**
     * Stores the resumed value, sets the sign bit of result while keeping its lower bits, and
     * re-enters the owner's method with this same object.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.lastResult = $result;
        this.result |= Integer.MIN_VALUE;
        return this.owner.buildRecipientsList$suspendImpl(this);
    }
}
