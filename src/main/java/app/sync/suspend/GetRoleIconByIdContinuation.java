/*
 * Keeps the suspension state of RoleIconDbHelper.getRoleIconById between resumptions.
 */
package app.sync.suspend;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class GetRoleIconByIdContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final RoleIconDbHelper helper;

    public GetRoleIconByIdContinuation(RoleIconDbHelper helper, Continuation continuation) {
        super(continuation);
        this.helper = helper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the resume with the top bit of label, then re-enters getRoleIconById with id 0 and
        // this continuation, so it continues from the saved label.
        this.label |= Integer.MIN_VALUE;
        return this.helper.getRoleIconById(0, this);
    }
}
