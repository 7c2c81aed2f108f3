package com.dormeren.smartms.lib.core.data.provider;

import android.database.Observable;

/**
 * An {@link Observable} whose {@link #registerObserver(Object)} and {@link #unregisterObserver(Object)} accept only a
 * null argument and delegate to {@link #guardRegister()} and {@link #guardUnregister()}.
 */

public abstract class GuardedObservable extends Observable {
    /**
     * Delegates to {@link #guardRegister()}.
     *
     * @param o
     *            must be null, any other value throws {@link ClassCastException}
     *
     */
    @Override
    public final void registerObserver(Object o) {
        // Any non-null observer is rejected, so only a null argument reaches guardRegister.
        if (o != null) {
            throw new ClassCastException();
        }
        guardRegister();
    }

    /**
     * Delegates to {@link #guardUnregister()}.
     *
     * @param o
     *            must be null, any other value throws {@link ClassCastException}
     *
     */
    @Override
    public final void unregisterObserver(Object o) {
        // Any non-null observer is rejected, so only a null argument reaches guardUnregister.
        if (o != null) {
            throw new ClassCastException();
        }
        guardUnregister();
    }

    public static void guardRegister() {
        // A null observer leaves nothing to register.
    }

    public static void guardUnregister() {
        // A null observer leaves nothing to unregister.
    }
}
