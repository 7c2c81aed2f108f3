/*
 * Keeps one shared notifier that passes a favorite-list-updated signal to registered listeners.
 * The notify method goes through the listeners set only, skipping null entries, and the public
 * sets are filled from outside this class.
 */
package app.process;

import com.dormeren.smartms.lib.core.api.mybusiness.STWFavoriteListUpdateListener;

import java.util.HashSet;

public final class FavoriteListNotifier {

    public static FavoriteListNotifier instance = new FavoriteListNotifier();

    public final HashSet<STWFavoriteListUpdateListener> addedListeners = new HashSet<>();
    public final HashSet<STWFavoriteListUpdateListener> listeners = new HashSet<>();

    /**
     * The field is created eagerly but is public and not final, so it can be set to null; this
     * lock then recreates it once.
     */
    public static FavoriteListNotifier getInstance() {
        synchronized (FavoriteListNotifier.class) {
            if (instance == null) {
                instance = new FavoriteListNotifier();
            }
        }

        return instance;
    }

    public final void notifyFavoriteListUpdated() {
        // Calls run in HashSet order, which is unspecified. Changing the set during this loop
        // would throw ConcurrentModificationException.
        for (STWFavoriteListUpdateListener listener : listeners) {
            if (listener != null) {
                listener.onFavoriteListUpdated();
            }
        }
    }
}
