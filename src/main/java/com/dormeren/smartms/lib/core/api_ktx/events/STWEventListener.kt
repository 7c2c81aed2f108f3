package com.dormeren.smartms.lib.core.api_ktx.events

/**
 * Typed listener to be used for subscribing a specific type of [EventT] and will receive
 * only broadcasted events of the same type.
 *
 * @param EventT extending type of [STWEvent] to subscribe for.
 * @property onEvent action to be called for all broadcasted events matching the [EventT] type.
 */
fun interface STWEventListener <in EventT : STWEvent> {
    /**
     * EventT is contravariant ("in"), so an STWEventListener<STWEvent> can be passed where a
     * listener for a narrower subtype is expected.
     */
    fun onEvent(event: EventT)
}
