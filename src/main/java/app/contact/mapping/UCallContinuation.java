/*
 * Suspension state of GroupRepository.updateItem, resumed through invokeSuspend; it keeps no
 * Context, only result and label.
 */
package app.contact.mapping;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UCallContinuation extends ContinuationImpl {
    public int label;
    public final GroupRepository outer;
    public Object result;

    public UCallContinuation(GroupRepository repo, Continuation continuation) {
        super(continuation);
        this.outer = repo;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags the call as a resumption of the suspended function
        this.label |= Integer.MIN_VALUE;
        // Calls updateItem again with this object as the continuation.
        return this.outer.updateItem(null, null, this);
    }
}
