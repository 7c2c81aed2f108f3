/*
 * Holds the saved state of a suspended VisibilityHolder.forward call; resuming stores the result
 * and calls the static forward with the owner and this object.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;
import app.main.VisibilityHolder;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Suspension state for {@link VisibilityHolder#forward}.
 */
public final class ForwardContinuation extends ContinuationImpl {
    public String name;
    public Object value;
    public int state;
    public final VisibilityHolder owner;

    public ForwardContinuation(VisibilityHolder owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        // Marks the resumption by setting the sign bit of state; the name argument is passed as
        // null.
        this.state |= Integer.MIN_VALUE;
        return VisibilityHolder.forward(this.owner, null, this);
    }
}
