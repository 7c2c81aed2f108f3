/*
 * Keeps listeners grouped by event class, each paired with the executor that should run it.
 * addListener files every listener under PreferenceStore.class with the default executor.
 */
package app.di2;

import app.di.PreferenceStore;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public final class ListenerRegistry implements events.Subscriber, events.Publisher {

    /**
     * The outer map is guarded by this object's lock. Because the inner map is keyed by listener,
     * adding the same listener twice keeps a single entry.
     */
    public final HashMap<Class<?>, ConcurrentHashMap<callbacks.Listener, Executor>> listeners;
    public ArrayDeque pendingQueue;
    public final Executor executor;

    public ListenerRegistry() {
        executors.DefaultExecutor defaultExecutor = executors.DefaultExecutor.INSTANCE;
        this.listeners = new HashMap<>();
        this.pendingQueue = new ArrayDeque();
        this.executor = defaultExecutor;
    }

    public final void addListener(callbacks.Listener listener) {
        Executor executor = this.executor;
        synchronized (this) {
            // null check on the executor
            executor.getClass();
            // The inner map for a key is created on the first registration for that key.
            if (!this.listeners.containsKey(PreferenceStore.class)) {
                this.listeners.put(PreferenceStore.class, new ConcurrentHashMap<>());
            }
            this.listeners.get(PreferenceStore.class).put(listener, executor);
        }
    }

}
