/*
 * Coroutine continuation that re-enters a suspended mapping call. When resumed, it stores the
 * result, sets the resumed flag and calls the mapper again with itself as the continuation.
 */
package app.converters;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumableCall extends ContinuationImpl {

    public int labelBits;
    public Object playWhenReady;

    public final PayloadMapper target;

    public ResumableCall(PayloadMapper mapper, Continuation completion) {
        super(completion);
        target = mapper;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        playWhenReady = result;
        // Flag the continuation as resumed
        labelBits |= Integer.MIN_VALUE;
        // The mapper is called again with a null first argument and this object, which carries the
        // stored result and label bits.
        return target.map(null, this);
    }
}
