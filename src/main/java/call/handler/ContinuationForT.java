/*
 * Holds resumption state for BaseGroupCallHandler.isDenyToTransmitGroup and keeps only the owner,
 * the last resumed value and result.
 */
package call.handler;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationForT extends ContinuationImpl {
    public final /* synthetic */ BaseGroupCallHandler owner;

    public Object lastResult;
    public int result;

    public ContinuationForT(BaseGroupCallHandler $owner, Continuation $completion) {
        super($completion);
        this.owner = $owner;
    }

    /**
     * Stores the resumed value, sets the sign bit of result while keeping its lower bits, and
     * re-enters isDenyToTransmitGroup with this object.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.lastResult = $result;
        this.result |= Integer.MIN_VALUE;
        return this.owner.isDenyToTransmitGroup(this);
    }
}
