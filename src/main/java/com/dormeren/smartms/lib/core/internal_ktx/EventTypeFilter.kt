/*
 * Event predicate that accepts an event when its type string exactly equals the given one, with
 * case significant.
 */
package com.dormeren.smartms.lib.core.internal_ktx

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

internal class EventTypeFilter(private val eventType: String) : (STWEvent) -> Boolean {
    override fun invoke(event: STWEvent): Boolean {
        return event.type == eventType
    }
}
