/*
 * Saves the context, search result, output list, iterator and partial collections of a suspended
 * convertSearchResult call. This lets the conversion pick up at the same element after each
 * suspension.
 */
package app.contact;

import android.content.Context;

import com.dormeren.smartms.lib.core.data.sync.item.SearchFullCompanyContactsResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state of InternalContactApi.convertSearchResult.
 */
public final class ConvertSearchResultContinuation extends ContinuationImpl {
    public final InternalContactApi this$0;

    /** Context. */
    public Context L$0;
    /** Search result container. */
    public SearchFullCompanyContactsResult L$1;
    /** Output list. */
    public ArrayList L$2;
    /**
     * Held across suspension together with L$5 so the resumed call keeps its partly built
     * collections.
     */
    public Collection L$3;
    /** Iterator. */
    public Iterator L$4;
    public Collection L$5;
    /** Suspension state. */
    public int label;
    public Object result;

    public ConvertSearchResultContinuation(InternalContactApi internalContactApi, Continuation continuation) {
        super(continuation);
        this.this$0 = internalContactApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks this object as resuming, so convertSearchResult reuses the saved iterator position
        // instead of restarting the conversion.
        this.label |= Integer.MIN_VALUE;

        // convertSearchResult is static, so the owning InternalContactApi is passed as its first
        // argument rather than used as the receiver.
        return InternalContactApi.convertSearchResult(this.this$0, null, null, this);
    }
}
