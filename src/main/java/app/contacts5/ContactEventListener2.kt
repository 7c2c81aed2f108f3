/*
 * Serves two subscriptions of ContactListViewModel3 with one listener class, chosen by kind. Kind
 * 0 treats each event as a SessionStoppedEvent and publishes a Stopped state carrying its reason
 * to the view model's session UI state. Any other kind recomputes public visibility as
 * allowed-and-enabled from the application context, stores it, and reloads the directory.
 */
package app.contacts5

import android.util.Pair
import app.callstate.Stopped
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStoppedEvent
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import kotlinx.coroutines.flow.update

class ContactEventListener2(val viewModel: ContactListViewModel3, val kind: Int) : STWEventListener<STWEvent> {

    override fun onEvent(event: STWEvent) {
        when (kind) {
            0 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ContactListViewModel", "subscribeForSessionStopped"),
                    "CONTACT", "SessionStoppedEvent"
                )
                // The cast is not checked against the event's type, so kind 0 must only receive
                // session-stopped events; any other event throws ClassCastException.
                viewModel._sessionUiEvents.update { Stopped((event as SessionStoppedEvent).reason) }

            }
            else -> {
                val isPublicVisibilityON = (STWContactApi.isPublicVisibilityAllowed(MainApplication.context)
                        && STWContactApi.isPublicVisibilityEnabled(MainApplication.context))
                viewModel.isPublicVisibilityEnabled.update { isPublicVisibilityON }

                STWLoggerHelper.LOGGER.d(
                    Pair.create("ContactListViewModel", "subscribeForPublicVisibilityUpdates"),
                    "CONTACT", " public visibility has changed : isPublicVisibilityON = $isPublicVisibilityON "
                )

                viewModel.reloadDirectory()
            }
        }

    }

}
