/*
 * Relays SDK emergency events both to registered STWEmergencyListener objects and to bus
 * subscribers. dispatchEvent launches a main-dispatcher coroutine that tries a chain of safe casts
 * joined by elvis operators. The first type that matches notifies listeners and may dispatch a
 * translated event, which ends the chain. The raw event is dispatched without waiting for that
 * coroutine. Callers reach the same singleton through instance, getInstance() or dispatcher.
 */
package emergency3

import app.api.EventBus
import com.dormeren.smartms.lib.core.api.emergency.STWEmergencyListener
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object EmergencyEventBus : EventBus() {
    /**
     * A HashSet, so a listener added twice is notified only once, and the notification order is
     * unspecified.
     */
    val listeners = hashSetOf<STWEmergencyListener>()

    // The names the callers reach the bus by.
    @JvmField
    val instance: EmergencyEventBus = this

    @JvmStatic
    fun getInstance(): EmergencyEventBus = this

    val dispatcher: EmergencyEventBus
        get() = this

    override fun dispatchEvent(event: STWEvent) {
        // Listener callbacks run on the main dispatcher
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.Main) {
            (event as? EmergencyEvents.EmergencyFeaturesChanged)?.apply {
                // Type strings other than these three are ignored.
                when (type) {
                    "emergency.call.features.changed" -> listeners.forEach { listener ->
                        listener.onEmergencyAmbientListeningAllowChanged(enabled)
                    }
                    "emergency.ambient.features.changed" -> listeners.forEach { listener ->
                        listener.onEmergencyAmbientListeningAllowChanged(enabled)
                    }
                    "emergency.message.features.changed" -> listeners.forEach { listener ->
                        listener.onEmergencyMessageAllowChanged(enabled)
                    }
                }
            } ?: (event as? EmergencyEvents.EmergencyAlertEvents.EmergencyAlertReceived)?.apply {
                // The alert is republished to bus subscribers as EmergencyMessageReceived before
                // listeners are told; listeners receive the id as a string.
                dispatch(EmergencyEvents.EmergencyMessageReceived(messageId))

                listeners.forEach { listener -> listener.onEmergencyMessageReceived(messageId.toString()) }
            } ?: (event as? EmergencyEvents.EmergencyAlertEvents.EmergencyAcknowledged)?.apply {
                dispatch(EmergencyEvents.EmergencyAlertAcknowledged(threadId))

                listeners.forEach { listener -> listener.onEmergencyAlertAcknowledged(threadId) }
            } ?: (event as? EmergencyEvents.EmergencyAlertEvents.EmergencyStateChanged)?.apply {
                // Only state 2 with a non-null conversationId triggers onEmergencyAlertOn. The
                // state-changed dispatch and the listener call below run for every state, even
                // with a null id.
                if (state == 2) listeners.forEach { listener ->
                    conversationId?.let { listener.onEmergencyAlertOn(it) }
                }

                dispatch(EmergencyEvents.EmergencyStateChanged(conversationId, "emergency.message.state.changed"))

                listeners.forEach { listener -> listener.onEmergencyMessageStateChanged(conversationId) }
            } ?: (event as? EmergencyEvents.EmergencyAmbientListeningEvents.EmergencyStateChanged)?.apply {
                // Works like the alert state branch, but with the ambient type string and
                // onEmergencyAmbientListeningStateChanged.
                if (state == 2) listeners.forEach { listener ->
                    conversationId?.let { listener.onEmergencyAlertOn(it) }
                }

                dispatch(
                    EmergencyEvents.EmergencyStateChanged(
                        conversationId,
                        "emergency.ambient.state.changed"
                    )
                )

                listeners.forEach { listener ->
                    listener.onEmergencyAmbientListeningStateChanged(conversationId)
                }
            } ?: (event as? EmergencyEvents.EmergencyAlertEvents.EmergencyAlertOffStatus)?.apply {
                // emergencyOffType 2 maps to the "received" string; any other value, such as 0 or
                // 1, maps to "sent".
                val statusType = if (emergencyOffType == 2) {
                    "emergency.alert.off.status.received"
                } else {
                    "emergency.alert.off.status.sent"
                }

                dispatch(
                    EmergencyEvents.EmergencyAlertOffStatus(
                        messageId,
                        statusType,
                        threadId
                    )
                )
            } ?: (event as? EmergencyEvents.EmergencyAmbientListeningEvents.EmergencyAmbientListeningOffStatus)?.apply {
                // Ambient off-status events are republished as the same EmergencyAlertOffStatus
                // type as alert ones, and no listener is called for either kind.
                val statusType = if (emergencyOffType == 2) {
                    "emergency.alert.off.status.received"
                } else {
                    "emergency.alert.off.status.sent"
                }

                dispatch(
                    EmergencyEvents.EmergencyAlertOffStatus(
                        messageId,
                        statusType,
                        threadId
                    )
                )
            } ?: (event as? EmergencyEvents.EmergencyLocationReceived)?.messageId
        }

        // Runs on the caller's thread as soon as launch returns. When the caller is on the main
        // thread, subscribers therefore get the raw event before any translated one.
        dispatch(event)
    }
}
