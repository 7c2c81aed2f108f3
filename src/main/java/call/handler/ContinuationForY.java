/*
 * Holds resumption state for CallHandler.notifyGroupRecipients, with iterator and handler slots
 * next to the owner and the last resumed value.
 */
package call.handler;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Iterator;

public final class ContinuationForY extends ContinuationImpl {
    public final /* synthetic */ CallHandler owner;

    public Object lastResult;

    public Iterator iterator;

    public CallHandler handler;
    public int result;

    public ContinuationForY(CallHandler $owner, Continuation $completion) {
        super($completion);
        this.owner = $owner;
    }

    /**
     * Stores the resumed value, sets the sign bit of result while keeping its lower bits, and
     * re-enters notifyGroupRecipients with this same object.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.lastResult = $result;
        this.result |= Integer.MIN_VALUE;
        return this.owner.notifyGroupRecipients(this);
    }
}
