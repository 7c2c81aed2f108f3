package app.observers;

import com.dormeren.smartms.lib.core.util.timer.SmartMSTimerObserver;

import java.util.ArrayList;

/**
 * The observers of a running SmartMS timer (the state of DradaVoManager's timer variant):
 * TimerMessageHandler tells each of them the ticks, the start, the end and the stop.
 */
public final class ObserverRegistry {
    /** Guarded by itself; walked from last to first when notified. */
    public final ArrayList<SmartMSTimerObserver> observers = new ArrayList<>();

    public final int kind;

    public ObserverRegistry(int kind) {
        this.kind = kind;
    }

    /** An observer already registered is not added twice. */
    public void addObserver(SmartMSTimerObserver observer) {
        if (observer == null) {
            return;
        }
        synchronized (observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void removeObserver(SmartMSTimerObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }
}
