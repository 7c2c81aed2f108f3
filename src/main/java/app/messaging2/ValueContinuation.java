/*
 * Keeps the resume point and resumed value of MessageSipRequestBuilder.encryptContent between
 * suspensions. invokeSuspend re-enters encryptContent with this object.
 */
package app.messaging2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ValueContinuation extends ContinuationImpl {

    /**
     * Only the resume point and result are stored, so encryptContent saves no other working values
     * here.
     */
    public int resumeLabel;
    public Object result;
    public final MessageSipRequestBuilder owner;
    public ValueContinuation(final MessageSipRequestBuilder owner, final Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // the sign bit marks a resumed call
        resumeLabel |= Integer.MIN_VALUE;
        return owner.encryptContent(null, null, null, null, this);
    }
}
