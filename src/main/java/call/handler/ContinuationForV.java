/*
 * Holds resumption state for LiveStreamCallHandler.prepareConversation, with a handler slot next
 * to the owner and the last resumed value.
 */
package call.handler;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationForV extends ContinuationImpl {
    public final /* synthetic */ LiveStreamCallHandler owner;

    public Object lastResult;

    public LiveStreamCallHandler handler;
    public int result;

    public ContinuationForV(LiveStreamCallHandler $owner, Continuation $completion) {
        super($completion);
        this.owner = $owner;
    }

    /**
     * Stores the resumed value, sets the sign bit of result while keeping its lower bits, and
     * re-enters prepareConversation with this same object.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.lastResult = $result;
        this.result |= Integer.MIN_VALUE;
        return this.owner.prepareConversation(this);
    }
}
