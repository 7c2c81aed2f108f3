/*
 * Continuation for the static CallSessionManager.fetchToken, which it re-enters with null as the
 * first argument. Integer.MIN_VALUE sets the same sign bit as 0x80000000 in the sibling
 * continuations.
 */
package app.call4;

import concurrency.ApiResultCallback;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TokenContinuation extends ContinuationImpl
{
    public int label;
    /**
     * token is not assigned by this class.
     */
    public ApiResultCallback token;
    public Object result;

    public TokenContinuation(final Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return CallSessionManager.fetchToken(null, this);
    }
}
