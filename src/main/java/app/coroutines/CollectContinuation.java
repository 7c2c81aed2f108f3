/*
 * Holds the saved state of a suspended VisibilityHolder.collect call and, when resumed, stores the
 * result and calls collect again with this object.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;
import app.lazy.LazyMarker;
import app.main.VisibilityHolder;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Suspension state for {@link VisibilityHolder#collect}.
 */
public final class CollectContinuation extends ContinuationImpl {
    public LazyMarker cache;
    public Object input;
    public int state;
    public Object value;
    public final VisibilityHolder owner;

    public CollectContinuation(VisibilityHolder owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        // Sets the sign bit of state before re-entering collect, which receives null for every
        // argument except this object.
        this.state |= Integer.MIN_VALUE;
        return this.owner.collect(null, null, null, this);
    }
}
