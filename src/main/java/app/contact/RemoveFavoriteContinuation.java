/*
 * Keeps the context and target phone of a suspended removeFavorite call on
 * FavoriteContactDirectory. When the coroutine resumes, it re-enters that call on the stored
 * directory.
 */
package app.contact;

import android.content.Context;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state of FavoriteContactDirectory.removeFavorite.
 */
public final class RemoveFavoriteContinuation extends ContinuationImpl {
    public final FavoriteContactDirectory this$0;

    /** Context. */
    public Context L$0;
    /** Target phone. */
    public STWPhone L$1;
    /** Suspension state. */
    public int label;
    /**
     * The value or failure the coroutine resumed with, set before removeFavorite is re-entered.
     */
    public Object result;

    public RemoveFavoriteContinuation(FavoriteContactDirectory favoriteContactDirectory, Continuation continuation) {
        super(continuation);
        this.this$0 = favoriteContactDirectory;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit tells removeFavorite this is its own resumed state, so it keeps the
        // saved context and phone.
        this.label |= Integer.MIN_VALUE;

        // Both arguments are null, so the resumed call must use L$0 and L$1.
        return this.this$0.removeFavorite(null, null, this);
    }
}
