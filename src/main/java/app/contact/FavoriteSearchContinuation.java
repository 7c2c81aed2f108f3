/*
 * Keeps the query text, two cursors, a result list and a LinkedHashMap of a suspended
 * searchContacts call on FavoriteContactDirectory. The resumed call continues with the same
 * cursors and partial results.
 */
package app.contact;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state of FavoriteContactDirectory.searchContacts.
 */
public final class FavoriteSearchContinuation extends ContinuationImpl {
    public final FavoriteContactDirectory this$0;

    public String L$0;
    public Cursor L$1;
    public Cursor L$2;
    public ArrayList L$3;
    public LinkedHashMap L$4;
    /** Suspension state. */
    public int label;
    public Object result;

    public FavoriteSearchContinuation(FavoriteContactDirectory favoriteContactDirectory, Continuation continuation) {
        super(continuation);
        this.this$0 = favoriteContactDirectory;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks this object as resuming, so searchContacts reuses the saved cursors and
        // collections rather than querying again.
        this.label |= Integer.MIN_VALUE;

        // The four leading arguments are null; the resumed call reads what it needs from this
        // object's fields.
        return this.this$0.searchContacts(null, null, null, null, this);
    }
}
