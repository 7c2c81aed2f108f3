/*
 * Holds the saved state of a suspended VisibilityHolder.awaitResult call; resuming stores the
 * result in value, sets the sign bit of state and calls awaitResult again with the owner and this
 * object.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;
import app.main.VisibilityHolder;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Suspension state for {@link VisibilityHolder#awaitResult}.
 */
public final class ResultContinuation extends ContinuationImpl {
    public int state;
    public Object value;
    public final VisibilityHolder owner;

    public ResultContinuation(VisibilityHolder owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.state |= Integer.MIN_VALUE;
        return VisibilityHolder.awaitResult(this.owner, this);
    }
}
