/*
 * Holds the state of GroupRepository.refreshItem between suspension and resumption; invokeSuspend
 * records the outcome, then re-enters refreshItem.
 */
package app.contact.mapping;

import android.content.Context;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ZCallContinuation extends ContinuationImpl {
    /**
     * Context carried across the suspension.
     */
    public Context context;
    public int label;
    public final GroupRepository outer;
    public Object result;

    public ZCallContinuation(GroupRepository repo, Continuation continuation) {
        super(continuation);
        this.outer = repo;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags the call as a resumption of the suspended function
        this.label |= Integer.MIN_VALUE;
        // Passing this object gives the resumed refreshItem the stored result and label.
        return this.outer.refreshItem(null, null, this);
    }
}
