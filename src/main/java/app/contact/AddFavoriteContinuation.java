/*
 * Keeps the context and phone of an addFavorite call on FavoriteContactDirectory while it is
 * suspended. When the coroutine resumes, it re-enters that call on the stored directory.
 */
package app.contact;

import android.content.Context;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state of FavoriteContactDirectory.addFavorite.
 */
public final class AddFavoriteContinuation extends ContinuationImpl {
    /**
     * The directory on which invokeSuspend re-enters addFavorite.
     */
    public final FavoriteContactDirectory this$0;

    /** Context. */
    public Context L$0;
    /** Phone to add. */
    public STWPhone L$1;
    /** Suspension state. */
    public int label;
    /**
     * The value or failure the coroutine was resumed with, stored before addFavorite is
     * re-entered.
     */
    public Object result;

    public AddFavoriteContinuation(FavoriteContactDirectory favoriteContactDirectory, Continuation continuation) {
        super(continuation);
        this.this$0 = favoriteContactDirectory;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks this object as resuming, so addFavorite picks it up with its
        // saved fields instead of wrapping it in a fresh continuation.
        this.label |= Integer.MIN_VALUE;

        return this.this$0.addFavorite(null, null, this);
    }
}
