/*
 * Holds resumption state for the static BaseGroupCallHandler.handleIncomingCall, with slots for
 * two handlers, an STWGroup and a text string next to the owner and the last resumed value.
 */
package call.handler;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationForN extends ContinuationImpl {
    public final /* synthetic */ BaseGroupCallHandler owner;

    public Object lastResult;

    public BaseGroupCallHandler handler;

    public BaseGroupCallHandler otherHandler;

    public STWGroup group;

    public String text;
    public int result;

    public ContinuationForN(BaseGroupCallHandler $owner, Continuation $completion) {
        super($completion);
        this.owner = $owner;
    }

    /**
     * The static method gets the owner explicitly with this object. First the resumed value is
     * stored and the sign bit of result is set, keeping its lower bits.
     */
    @Override
    public final Object invokeSuspend(Object $result) {
        this.lastResult = $result;
        this.result |= Integer.MIN_VALUE;
        return BaseGroupCallHandler.handleIncomingCall(this.owner, this);
    }
}
