/*
 * Event predicate that accepts an event only when it is an instance of the one given class or a
 * subclass of it.
 */
package com.dormeren.smartms.lib.core.internal_ktx

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

internal class EventInstanceFilter(private val eventType: Class<STWEvent>) : (STWEvent) -> Boolean {
    override fun invoke(event: STWEvent): Boolean {
        return eventType.isInstance(event)
    }
}
