/*
 * Holds resumption state for the static
 * BaseGroupCallHandler.prepareCallConversationForOutgoingCall$suspendImpl, with slots for a
 * Serializable payload, two handlers and a saved Object value.
 */
package call.handler;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.Serializable;

public final class ContinuationForP extends ContinuationImpl {
    public final /* synthetic */ BaseGroupCallHandler owner;

    public Object lastResult;

    public Serializable payload;

    public BaseGroupCallHandler handler;

    public BaseGroupCallHandler otherHandler;

    public Object savedValue;
    public int result;

    public ContinuationForP(BaseGroupCallHandler $owner, Continuation $completion) {
        super($completion);
        this.owner = $owner;
    }

    /**
     * Stores the resumed value and sets the sign bit of result while keeping its lower bits, then
     * passes the owner and this object to the static method.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.lastResult = $result;
        this.result |= Integer.MIN_VALUE;
        return BaseGroupCallHandler.prepareCallConversationForOutgoingCall$suspendImpl(this.owner, this);
    }
}
