package app.voip.onetoone

import android.util.Pair
import app.callstate.Calling

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.network.voip.STWVCall

/**
 * Handles the forwarded-event subscription of the tracked call.
 */
internal class ForwardedEventHandler(
    private val event: STWEvent,
    private val owner: OneToOneCallRepository,
    private val sessionId: String?,
    private val call: STWVCall,
) {
    suspend fun handle() {
        // Only the auto-forwarded type changes state; every other event type is ignored.
        when (event.type) {
            "voip.session.auto.forwarded" -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "OneToOneRepositoryImpl",
                        "subscribeToForwardedEvent",
                    ),
                    "VOIP",
                    EVENT_FORWARDED,
                )

                // A non-null sessionId marks the call as forwarded; the participant names start
                // empty, and reconnecting is read from the call when the event arrives.
                val calling = Calling(
                    participantNames = "",
                    isCallForwarded = sessionId != null,
                    isReconnecting = call.isReconnecting,
                )
                owner.updateSessionState(calling)
            }
        }
    }

    private companion object {
        const val EVENT_FORWARDED = "VOIP_CALL_SESSION_AUTO_FORWARD"
    }
}
