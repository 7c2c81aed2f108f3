/*
 * Handles emergency events and logs every event type it gets. For the emergency-changed type, it
 * stores the new flag in the PTT settings and passes it to the repository. When a PTT call exists,
 * it first refreshes the alert state from that call's push-button state. Any other event type is
 * only logged.
 */
package ptt

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.events.EmergencyChangedEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

class EmergencyChangedHandler(
    private val context: Context,
    private val event: STWEvent,
    private val repository: PttRepository,
) {


    suspend operator fun invoke() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("PttRepository", "emergencyEventListener"),
            "VOIP_PTT",
            "eventType: " + event.type
        )
        when (event.type) {
            "voip.session.emergency_changed" -> {
                // This relies on events with this type string being EmergencyChangedEvent
                // instances; otherwise the cast throws.
                val emergency = (event as EmergencyChangedEvent).isEmergencySession
                repository.pttSettings.isEmergency = emergency
                repository.pttCall?.let {
                    val alertStateValue =
                        repository.getPttUIEventFromFloorControlStatus(context, it.pushButtonState)
                    // A null alert value leaves the previous alert state unchanged.
                    alertStateValue?.let { repository.alertState.value = it }
                    repository.updateIsSessionEmergency(emergency)
                } ?: kotlin.run {
                    repository.updateIsSessionEmergency(emergency)
                }
            }
        }
    }


}
