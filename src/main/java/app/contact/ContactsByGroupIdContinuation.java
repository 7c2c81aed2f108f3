/*
 * Keeps the GroupItem and other state of a suspended getContactsByGroupId call on
 * InternalContactApi. When the coroutine resumes, it re-enters that call on the stored instance.
 */
package app.contact;

import com.dormeren.smartms.lib.core.data.sync.item.GroupItem;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state of InternalContactApi.getContactsByGroupId.
 */
public final class ContactsByGroupIdContinuation extends ContinuationImpl {
    public final InternalContactApi this$0;

    public Object L$0;
    /** Group. */
    public GroupItem L$1;

    /** Suspension state. */
    public int label;
    public Object result;

    public ContactsByGroupIdContinuation(InternalContactApi internalContactApi, Continuation continuation) {
        super(continuation);
        this.this$0 = internalContactApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the continuation as resuming, so getContactsByGroupId reuses it and its saved
        // group rather than starting over.
        this.label |= Integer.MIN_VALUE;

        // Both real arguments are null; the resumed call must rely on the fields above.
        return this.this$0.getContactsByGroupId(null, null, this);
    }
}
