/*
 * Holds resumption state for InviteGroupCallHandler.handleInviteNewParticipant, with slots for a
 * handler, an STWVCall, an STWConversation and a participant list next to the owner and the last
 * resumed value.
 */
package call.handler;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.List;

public final class ContinuationForA0 extends ContinuationImpl {
    public final /* synthetic */ InviteGroupCallHandler owner;

    public Object lastResult;

    public InviteGroupCallHandler handler;

    public STWVCall call;

    public STWConversation conversation;

    public List participants;
    public int result;

    public ContinuationForA0(InviteGroupCallHandler $owner, Continuation $completion) {
        super($completion);
        this.owner = $owner;
    }

    /**
     * Re-enters the method with null as its first argument and this object as its second. Before
     * that it stores the resumed value and sets the sign bit of result, keeping the lower bits.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.lastResult = $result;
        this.result |= Integer.MIN_VALUE;
        return this.owner.handleInviteNewParticipant(null, this);
    }
}
