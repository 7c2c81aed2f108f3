/*
 * Keeps the suspension state of RoleIconDbHelper.updateRoleIconPictureTimeStamp between
 * resumptions.
 */
package app.sync.suspend;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UpdateRoleIconPictureTimeStampContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final RoleIconDbHelper helper;

    public UpdateRoleIconPictureTimeStampContinuation(RoleIconDbHelper helper, Continuation continuation) {
        super(continuation);
        this.helper = helper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the resume with the top bit of label, then re-enters
        // updateRoleIconPictureTimeStamp with 0, 0L and this continuation, so it continues from
        // the saved label.
        this.label |= Integer.MIN_VALUE;
        return this.helper.updateRoleIconPictureTimeStamp(0, 0L, this);
    }
}
