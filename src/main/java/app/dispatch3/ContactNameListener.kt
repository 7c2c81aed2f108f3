/*
 * Reacts to contact events for the main screen. Kind 0 stores a changed display-name order and
 * then refreshes settings, while any other kind refreshes settings on every event it receives.
 */
package app.dispatch3

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.events.ContactEvents
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener

class ContactNameListener(
    @JvmField val owner: MainScreenViewModel,
    @JvmField val context: Context,
    @JvmField val kind: Int
) : STWEventListener<STWEvent> {
    override fun onEvent(event: STWEvent) {
        when (this.kind) {
            0 -> {
                // Kind 0 must only be registered for display-name-order events, because any other
                // event type makes this cast throw.
                val displayNameOrder = (event as ContactEvents.DisplayNameOrderEvent).displayNameOrder
                if (owner.stateHandleAlias.value != displayNameOrder) {
                    owner.stateHandleAlias.postValue(displayNameOrder)
                    owner.refreshSettings(context)
                }
            }
            else -> owner.refreshSettings(
                context
            )
        }
    }

}
