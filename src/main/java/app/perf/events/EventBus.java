/*
 * Keeps a registry of EventListener objects in a static CopyOnWriteArrayList shared by every
 * EventBus instance, so a listener added through one bus is visible through all of them.
 * addListener skips a listener that is already present, and removeListener skips one that is
 * absent.
 */
package app.perf.events;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;

public final class EventBus {
    public static final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    public final ConcurrentLinkedQueue pendingEvents;

    public EventBus() {
        this.pendingEvents = new ConcurrentLinkedQueue<>();
    }

    @Subscribe
    public void addListener(EventListener eventListener) {
        if (listeners.contains(eventListener)) {
            return;
        }
        listeners.add(eventListener);
    }

    @Subscribe
    public void removeListener(EventListener eventListener) {
        if (!listeners.contains(eventListener)) {
            return;
        }
        listeners.remove(eventListener);
    }
}
