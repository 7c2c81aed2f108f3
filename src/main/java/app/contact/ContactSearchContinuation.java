/*
 * Saves the context, filter options and other locals of a suspended searchContacts call on
 * InternalContactApi. When the coroutine resumes, it re-enters that call on the stored instance.
 */
package app.contact;

import android.content.Context;

import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state of InternalContactApi.searchContacts.
 */
public final class ContactSearchContinuation extends ContinuationImpl {
    public final InternalContactApi this$0;

    public Object L$0;
    /** Context. */
    public Context L$1;
    /** Filter options. */
    public STWContactFilterOption L$2;
    public String L$3;
    public Integer L$4;
    public Integer L$5;
    /** Suspension state. */
    public int label;
    public Object result;

    public ContactSearchContinuation(InternalContactApi internalContactApi, Continuation continuation) {
        super(continuation);
        this.this$0 = internalContactApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit tells searchContacts that this object is resuming and not freshly passed in
        // by an outer caller.
        this.label |= Integer.MIN_VALUE;

        // All five arguments are null, so the resumed searchContacts must take its inputs from
        // this object's saved fields.
        return this.this$0.searchContacts(null, null, null, null, null, this);
    }
}
