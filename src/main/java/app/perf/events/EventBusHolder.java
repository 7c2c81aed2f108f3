/*
 * Holds one shared EventBus, created when this class is initialized.
 */
package app.perf.events;

public abstract class EventBusHolder {
    public static final EventBus bus = new EventBus();
}
