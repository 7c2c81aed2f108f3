/*
 * Holds resumption state for the static BaseGroupCallHandler.async$suspendImpl, with a handler
 * slot next to the owner and the last resumed value.
 */
package call.handler;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationForJ extends ContinuationImpl {
    public final /* synthetic */ BaseGroupCallHandler owner;

    public Object lastResult;

    public BaseGroupCallHandler handler;
    public int result;

    public ContinuationForJ(BaseGroupCallHandler $owner, Continuation $completion) {
        super($completion);
        this.owner = $owner;
    }

    /**
     * The static method gets the owner explicitly along with this object. Before the call, the
     * resumed value is stored and result gains its sign bit.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.lastResult = $result;
        this.result |= Integer.MIN_VALUE;
        return BaseGroupCallHandler.async$suspendImpl(this.owner, this);
    }
}
