package app.eventbus

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's one message event bus: observers register once, and each posted event is handed, on
 * the posting thread, to every registered observer whose event type it matches.
 */
class MessageEventBusService private constructor() {
    private val observers = CopyOnWriteArrayList<EventObserver<*>>()

    fun register(observer: EventObserver<*>) {
        observers.addIfAbsent(observer)
    }

    fun unregister(observer: EventObserver<*>) {
        observers.remove(observer)
    }

    fun post(event: Any) {
        for (observer in observers) {
            val type = observer.eventType
            if (type == null || type.isInstance(event)) {
                observer.onEvent(event)
            }
        }
    }

    companion object {
        private val instance = MessageEventBusService()

        @JvmStatic
        fun getInstance(): MessageEventBusService = instance

        @JvmStatic
        fun getDefault(): MessageEventBusService = instance
    }
}
