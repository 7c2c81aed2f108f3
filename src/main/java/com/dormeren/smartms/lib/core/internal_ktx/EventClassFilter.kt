/*
 * Event predicate that accepts an event when it is an instance of any listed class, subclasses
 * included; an empty array rejects every event.
 */
package com.dormeren.smartms.lib.core.internal_ktx

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

internal class EventClassFilter(private val eventTypes: Array<Class<out STWEvent>>) : (STWEvent) -> Boolean {
    override fun invoke(event: STWEvent): Boolean {
        return eventTypes.any { it.isInstance(event) }
    }
}
