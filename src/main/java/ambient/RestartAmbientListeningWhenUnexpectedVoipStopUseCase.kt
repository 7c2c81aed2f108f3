package ambient

import app.core.adapter.FeatureDispatcher
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStateEvents
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable

/**
 * Watches an outgoing ambient listening session (AmbientCallLauncher.startCall) so it is restarted
 * when the session stops unexpectedly: its stopped and closed events go to FeatureDispatcher
 * kind 15, which restarts at once, or once the connection is back for stop reason 8.
 */
class RestartAmbientListeningWhenUnexpectedVoipStopUseCase {

    fun subscribeOnAmbientListeningSession(sessionId: String): Disposable =
        STWCallApi.subscribeFor(
            arrayOf("voip.session.state_stopped", "voip.session.state_closed"),
            { event -> (event as SessionStateEvents).sessionId == sessionId },
            FeatureDispatcher(15)
        )
}
