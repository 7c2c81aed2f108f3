/*
 * Wraps a listener and passes every event to it unchanged; every value of kind takes the same
 * path.
 */
package app.api

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener

internal class ForwardingEventListener(
    private val listener: STWEventListener<STWEvent>,
    private val kind: Int,
) : STWEventListener<STWEvent> {
    override fun onEvent(event: STWEvent) {
        when (kind) {
            0 -> listener.onEvent(event)
            else -> listener.onEvent(event)
        }
    }
}
