package app.perf.events;

/**
 * A listener registered on the shared EventBus list; EventBus only adds and removes it.
 */
public interface EventListener {
}
