/*
 * Holds resumption state for PTTCallHandler.registerCall, with the same fields and the same target
 * method as ContinuationForT2.
 */
package call.handler;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationForT3 extends ContinuationImpl {
    public final /* synthetic */ PTTCallHandler owner;

    public Object lastResult;

    public PTTCallHandler handler;
    public int result;

    public ContinuationForT3(PTTCallHandler $owner, Continuation $completion) {
        super($completion);
        this.owner = $owner;
    }

    /**
     * Stores the resumed value, sets the sign bit of result while keeping its lower bits, and
     * re-enters registerCall with this same object.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.lastResult = $result;
        this.result |= Integer.MIN_VALUE;
        return this.owner.registerCall(this);
    }
}
