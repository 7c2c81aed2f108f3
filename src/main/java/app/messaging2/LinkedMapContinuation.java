/*
 * Keeps the state of MessageSipRequestBuilder.buildRequest across suspensions, mainly the
 * LinkedHashMap of entries. invokeSuspend records the resumed value and re-enters buildRequest
 * with this object.
 */
package app.messaging2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import java.util.LinkedHashMap;

public final class LinkedMapContinuation extends ContinuationImpl {

    public int resumeLabel;
    public Object result;
    public MessageSipRequestBuilder store;
    /**
     * Being a LinkedHashMap, the entries keep their insertion order across the suspension.
     */
    public LinkedHashMap entries;
    public final MessageSipRequestBuilder owner;
    public LinkedMapContinuation(final MessageSipRequestBuilder owner, final Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object value) {
        result = value;
        // the sign bit marks a resumed call
        resumeLabel |= Integer.MIN_VALUE;
        return owner.buildRequest(this);
    }
}
