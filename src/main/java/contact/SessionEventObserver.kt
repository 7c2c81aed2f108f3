/*
 * Logs every call-session event and, once a call stops, resets the contact screen's search and
 * selection state.
 */
package contact

import android.util.Pair
import app.callstate.CallState
import app.callstate.Stopped
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

class SessionEventObserver(private val fragment: ContactFragment) {

    suspend fun onSessionEvent(event: CallState) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactFragmentKt", "initObservers"),
            "CONTACT",
            "sessionUiEvents = $event"
        )
        // On Stopped, search mode is switched off and the quick-dial view is shown only if video
        // stream sharing is allowed for this context. Selection mode then ends and the selection
        // callback receives 0. requireContext throws if the fragment is detached when the event
        // arrives.
        if (event is Stopped) {
            fragment.updateSearchView(
                false,
                shouldDisplayQuickDialView = STWCallApi.isShareVideoStreamingAllowed(fragment.requireContext()),
            )
            fragment.updateSelectionMode(false)
            fragment.handleSelectionCallback(0)
        }
    }
}
