/*
 * Keeps the query string, context and two ints of a suspended loadFavorites call on
 * FavoriteContactDirectory. When the coroutine resumes, it re-enters that call on the stored
 * directory.
 */
package app.contact;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state of FavoriteContactDirectory.loadFavorites.
 */
public final class LoadFavoritesContinuation extends ContinuationImpl {
    public final FavoriteContactDirectory this$0;

    public String L$0;
    /** Context. */
    public Context L$1;
    public int I$0;
    public int I$1;
    /** Suspension state. */
    public int label;
    public Object result;

    public LoadFavoritesContinuation(FavoriteContactDirectory favoriteContactDirectory, Continuation continuation) {
        super(continuation);
        this.this$0 = favoriteContactDirectory;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks this object as resuming, so loadFavorites reuses it and its saved fields.
        this.label |= Integer.MIN_VALUE;

        // Both int arguments are 0 here; the values the call started with are held in I$0 and I$1.
        return this.this$0.loadFavorites(null, 0, 0, this);
    }
}
