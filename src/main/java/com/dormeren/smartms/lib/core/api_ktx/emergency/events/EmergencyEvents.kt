/*
 * Models emergency notifications as a sealed hierarchy of STWEvent subclasses. Each subclass
 * assigns the inherited type string in its init block, so listeners can route on it. Some
 * subclasses fix that string, others copy it from an eventType constructor argument, and the
 * off-status classes pick it from emergencyOffType. Nested sealed groups separate alert, call and
 * ambient listening events. Several classes share the name EmergencyStateChanged, so callers must
 * qualify them by their enclosing class.
 */
package com.dormeren.smartms.lib.core.api_ktx.emergency.events

import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyLocationReceiveEvent.Companion.EMERGENCY_LOCATION_RECEIVED
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyMessageReceivedEvent.Companion.EMERGENCY_MESSAGE_RECEIVED
import com.dormeren.smartms.lib.core.api_ktx.events.FeatureEvents
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

/**
 * Being sealed, all direct subclasses live in this file, so a when over EmergencyEvents can be
 * checked for exhaustiveness.
 */
sealed class EmergencyEvents: STWEvent() {

    /**
     * As a data class, equals and hashCode use only messageId and threadId; type is set in the
     * body and is not compared.
     */
    data class EmergencyAlertON(
        val messageId: Int,
        val threadId: String?
    ): EmergencyEvents() {
        init {
            type = "emergency.alert.on.event"
        }
    }

    /**
     * The routing string comes from the caller, so two instances with equal ids can still carry
     * different types.
     */
    data class EmergencyAlertOffStatus(
        val messageId: Int,
        val eventType: String,
        val threadId: String
    ): EmergencyEvents() {
        init {
            type = eventType
        }
    }

    /**
     * Uses the shared annotation constant so the string matches any other code keyed on
     * EMERGENCY_MESSAGE_RECEIVED.
     */
    data class EmergencyMessageReceived(
        val messageId: Int
    ): EmergencyEvents() {
        init {
            type = EMERGENCY_MESSAGE_RECEIVED
        }
    }

    data class EmergencyLocationReceived(
        val messageId: Int
    ): EmergencyEvents() {
        init {
            type = EMERGENCY_LOCATION_RECEIVED
        }
    }

    data class EmergencyStateChanged(
        val conversationId: String,
        val eventType: String
    ): EmergencyEvents() {
        init {
            type = eventType
        }
    }

    data class EmergencyAlertAcknowledged(
        val threadId: String
    ) : EmergencyEvents() {
        init {
            type = "emergency.alert.acknowledged"
        }
    }

    /**
     * Extends FeatureEvents rather than EmergencyEvents, so it is only namespaced here and is not
     * matched by a when over EmergencyEvents.
     */
    class EmergencyFeaturesChanged(val changed: Boolean, val eventType: String) : FeatureEvents(changed, eventType)

    sealed class EmergencyAlertEvents : EmergencyEvents() {
        data class EmergencyAlertReceived(
            val messageId: Int
        ) : EmergencyAlertEvents() {
            init {
                type = "emergency.alert.received"
            }
        }

        /**
         * A plain class rather than a data class, so two instances with the same conversationId
         * and state compare by identity.
         */
        class EmergencyStateChanged(
            val conversationId: String,
            val state: Int
        ) : EmergencyAlertEvents() {
            init {
                type = "emergency.alert.states.changed"
            }
        }

        class EmergencyAlertOffStatus(
            val messageId: Int,
            val threadId: String,
            val emergencyOffType: Int
        ) : EmergencyAlertEvents() {
            /**
             * Any value other than 1, such as 0 or 2, yields the received string.
             */
            init {
                // 1 marks an off status sent by this side
                type = if (emergencyOffType == 1) "emergency.alert.off_status.sent" else "emergency.alert.off_status.received"
            }
        }

        data class EmergencyAcknowledged(
            val threadId: String
        ) : EmergencyAlertEvents() {
            init {
                type = "emergency.acknowledged"
            }
        }
    }

    sealed class EmergencyCallEvents : EmergencyEvents() {
        /**
         * Carries no conversationId, unlike the alert and ambient EmergencyStateChanged classes.
         */
        class EmergencyStateChanged(val state: Int) : EmergencyCallEvents() {
            init {
                type = "emergency.call.states.changed"
            }
        }
        data class EmergencyChannelSessionUpdated(
            val param: Boolean,
            var eventType: String
        ) : EmergencyCallEvents() {
            /**
             * type stays fixed whatever eventType holds; eventType is mutable and, as a
             * constructor property of a data class, takes part in equals.
             */
            init {
                type = "emergency.channel.session.updated"
            }
        }
    }

    sealed class EmergencyAmbientListeningEvents : EmergencyEvents() {
        class EmergencyStateChanged(
            val conversationId: String,
            val state: Int
        ) : EmergencyAmbientListeningEvents() {
            init {
                type = "emergency.ambient.states.changed"
            }
        }

        class EmergencyAmbientListeningOffStatus(
            val messageId: Int,
            val threadId: String,
            val emergencyOffType: Int
        ) : EmergencyAmbientListeningEvents() {
            /**
             * As with alerts, only 1 selects the sent string; every other value maps to received.
             */
            init {
                // 1 marks an off status sent by this side
                type = if (emergencyOffType == 1) "emergency.ambient_listening.off.status.sent" else "emergency.ambient_listening.off.status.received"
            }
        }
    }

}
