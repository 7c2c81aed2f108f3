/*
 * Keeps the suspension state of RoleIconDbHelper.updatePhoneRoleIcons; previousOuter and map carry
 * a helper reference and a LinkedHashMap across the suspension.
 */
package app.sync.suspend;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.LinkedHashMap;

public final class MapContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public RoleIconDbHelper previousOuter;
    public LinkedHashMap map;
    public final RoleIconDbHelper helper;

    public MapContinuation(RoleIconDbHelper helper, Continuation continuation) {
        super(continuation);
        this.helper = helper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the resume with the top bit of label, then re-enters updatePhoneRoleIcons with
        // null and this continuation, so it continues from the saved label.
        this.label |= Integer.MIN_VALUE;
        return this.helper.updatePhoneRoleIcons(null, this);
    }
}
