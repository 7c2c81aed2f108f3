/*
 * An event carrying an enabled flag, which assigns its constructor eventType to the inherited
 * STWEvent type.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

data class VoipFeatureChanged(
    val enabled: Boolean, var eventType: String
) : STWEvent() {
    init {
        type = eventType
    }
}
