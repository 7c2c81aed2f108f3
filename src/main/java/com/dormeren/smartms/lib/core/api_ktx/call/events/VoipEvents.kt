/*
 * Base VoIP event that copies its constructor eventType into the inherited type.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

open class VoipEvents(val eventType: String) : STWEvent() {

    init {
        type = eventType
    }
}
