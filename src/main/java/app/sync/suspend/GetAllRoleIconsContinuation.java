/*
 * Keeps the suspension state of RoleIconDbHelper.getAllRoleIcons between resumptions.
 */
package app.sync.suspend;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class GetAllRoleIconsContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final RoleIconDbHelper helper;

    public GetAllRoleIconsContinuation(RoleIconDbHelper helper, Continuation continuation) {
        super(continuation);
        this.helper = helper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the resume with the top bit of label, then re-enters getAllRoleIcons with this
        // object as its continuation, so it continues from the saved label using result.
        this.label |= Integer.MIN_VALUE;
        return this.helper.getAllRoleIcons(this);
    }
}
