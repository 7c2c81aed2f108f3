/*
 * Keeps the suspension state of RoleIconDbHelper.insertAllRoleIcons between resumptions.
 */
package app.sync.suspend;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class InsertAllRoleIconsContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final RoleIconDbHelper helper;

    public InsertAllRoleIconsContinuation(RoleIconDbHelper helper, Continuation continuation) {
        super(continuation);
        this.helper = helper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the resume with the top bit of label, then re-enters insertAllRoleIcons with a
        // null first argument and this continuation, so it continues from the saved label.
        this.label |= Integer.MIN_VALUE;
        return this.helper.insertAllRoleIcons(null, this);
    }
}
