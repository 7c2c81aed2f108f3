/*
 * Holds resumption state for CallHandler.buildRecipientsList, with slots for a handler and two
 * lists, recipients and pendingRecipients, next to the owner and the last resumed value.
 */
package call.handler;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.ArrayList;

public final class ContinuationForM extends ContinuationImpl {
    public final /* synthetic */ CallHandler owner;

    public Object lastResult;

    public ArrayList recipients;

    public CallHandler handler;

    public ArrayList pendingRecipients;
    public int result;

    public ContinuationForM(CallHandler $owner, Continuation $completion) {
        super($completion);
        this.owner = $owner;
    }

    /**
     * Stores the resumed value, sets the sign bit of result while keeping its lower bits, and
     * re-enters buildRecipientsList with this same object.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.lastResult = $result;
        this.result |= Integer.MIN_VALUE;
        return this.owner.buildRecipientsList(this);
    }
}
