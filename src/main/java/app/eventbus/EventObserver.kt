package app.eventbus

/**
 * An observer registered on the message event bus. It receives the posted events that are
 * instances of eventType (every event when eventType is null): Java observers override onEvent,
 * Kotlin ones the typed onMessageEvent.
 */
abstract class EventObserver<T> @JvmOverloads constructor(@JvmField val eventType: Class<*>? = null) {

    open fun onEvent(event: Any?) {
        @Suppress("UNCHECKED_CAST")
        onMessageEvent(event as T)
    }

    open fun onMessageEvent(event: T) {
    }
}
